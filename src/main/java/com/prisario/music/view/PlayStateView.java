/*
 * Draws three bars whose heights follow phase-shifted sine waves, in the skin's theme colour.
 * While visible and attached, it redraws itself every 50 ms. setVisibility resets the start time,
 * so each showing begins the animation from the same phase.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.core.theme.skin.SkinManager;

/**
 * The "now playing" bars of a list row, bouncing in the theme colour while shown.
 */
public class PlayStateView extends View {

    /**
     * Time is counted in 600 ms units, and |sin(π t)| repeats once per unit, so a 0.4 offset puts
     * a bar 240 ms apart from its neighbour.
     */
    private static final float[] PHASES = {0f, 0.4f, 0.8f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows and starts the bars, or hides and stops them. */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startTime = System.currentTimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(SkinManager.getInstance().getCurrentSkin().getThemeColor());
        // Three bars with two equal gaps make five slots: a 20 px view gets 4 px bars at x 0, 8
        // and 16.
        float barWidth = getWidth() / (PHASES.length * 2f - 1);
        float time = (System.currentTimeMillis() - startTime) / 600f;
        for (int i = 0; i < PHASES.length; i++) {
            double wave = Math.abs(Math.sin(Math.PI * (time + PHASES[i])));
            // The bar top moves between 80% and 10% of the height, so a bar is 20% tall at wave 0
            // and 90% tall at wave 1.
            float top = getHeight() * (float) (0.8 - 0.7 * wave);
            float left = i * 2 * barWidth;
            canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
        }
        // The redraw loop stops when hidden or detached; a later setVisibility(VISIBLE) starts it
        // again through invalidate.
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateDelayed(50);
        }
    }
}
