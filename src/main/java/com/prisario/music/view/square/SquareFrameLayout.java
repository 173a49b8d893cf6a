/*
 * Sizes the layout from a Squares.Square rule instead of the parent's specs: onMeasure asks the
 * rule for {width, height} and measures the children as a FrameLayout fixed at exactly that size.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout sized by its {@link Squares.Square}; square by default.
 */
public class SquareFrameLayout extends FrameLayout {

    /**
     * With ratio 1 the height copies the width, so a width spec of 300 gives a 300 by 300 box.
     */
    private Squares.Square square = Squares.create(0, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(Squares.Square square) {
        this.square = square;
        // The size comes only from the rule, so a new rule needs a fresh measure pass to take
        // effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = square.measure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY pins both sides to the rule's numbers whatever the incoming modes were.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
    }
}
