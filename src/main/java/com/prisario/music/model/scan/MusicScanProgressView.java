/*
 * Draws a faint full ring in the color with its alpha reduced, then a solid arc over it. When
 * stopped, the arc is a full circle. While running, it is a quarter arc that turns once every 1.5
 * s. Each frame schedules the next one about 16 ms later.
 */
package com.prisario.music.model.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scan ring: a faint circle with an arc that turns while the scan runs.
 */
public class MusicScanProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int color = 0xFF0CCF8D;
    private boolean running;
    private long startTime;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startAnimation() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/20 of the smaller side, and the radius leaves room for it. For a 200 px
        // view the stroke is 10 and r is 90, so the ring stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        rect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStrokeWidth(stroke);
        // ANDing keeps the RGB and limits alpha to 0x33; an opaque color draws at about 20% alpha.
        paint.setColor(color & 0x33FFFFFF);
        canvas.drawOval(rect, paint);
        paint.setColor(color);
        // For example, 750 ms after start gives 180°. The -90 below makes 0° start at the top.
        float angle = running ? (System.currentTimeMillis() - startTime) % 1500 / 1500f * 360f : 0f;
        canvas.drawArc(rect, angle - 90, running ? 90 : 360, false, paint);
        // Redraws stop once running is false, because no further frame is posted.
        if (running) {
            postInvalidateDelayed(16);
        }
    }
}
