/*
 * Shows the fixed COLORS presets as evenly spaced dots and tracks the chosen one in color. onDraw
 * splits the width into one cell per preset and rings the dot that equals color. A tap selects the
 * cell under the finger when it lifts and reports that colour to the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of preset lyric colours as dots; the chosen one is ringed.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {0xffffdb65, 0xffffffff, 0xff0ccf8d, 0xff2196f3, 0xfff44336, 0xffe91e63, 0xff9c27b0};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A value passed to setColor that is not in COLORS is kept, but no dot is ringed.
     */
    private int color = COLORS[0];
    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COLORS.length;
        // With 7 presets, a 350 × 50 view has 50 px cells, dots of radius 15, and a ring of radius
        // 20.25 with a 3 px stroke.
        float radius = Math.min(cell, getHeight()) * 0.3f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = cell * (i + 0.5f);
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            // Exact ARGB match; a colour differing only in alpha gets no ring.
            if (COLORS[i] == color) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius * 0.2f);
                canvas.drawCircle(cx, cy, radius * 1.35f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release selects, so a drag along the row picks the dot where the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / getWidth() * COLORS.length);
            // The index is clamped because a release at or past the edges gives an out-of-range
            // cell: x equal to the width gives 7, which becomes 6.
            setColor(COLORS[Math.max(0, Math.min(COLORS.length - 1, index))]);
            if (listener != null) {
                listener.onColorChanged(color);
            }
        }
        return true;
    }
}
