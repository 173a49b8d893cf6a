/*
 * Sizes the image view from a Squares.Square rule: onMeasure asks the rule for {width, height} and
 * hands both to the normal ImageView measure as exact sizes.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView sized by its {@link Squares.Square}; square by default.
 */
public class SquareImageView extends AppCompatImageView {

    /**
     * Ratio 1 makes the height equal the width, so a width spec of 300 gives 300 by 300.
     */
    private Squares.Square square = Squares.create(0, 1f);

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(Squares.Square square) {
        this.square = square;
        // The rule alone decides the size, so swapping it needs a new measure pass.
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
