/*
 * Draws a skin tile's download state as a round overlay sized to the view's shorter side: a
 * translucent dark disc with either a white down arrow or a white progress arc. setState and
 * setProgress only store their value and invalidate, so onDraw repaints from the fields alone;
 * state 3 removes the view from layout instead.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download state of a skin tile: 0 not downloaded (a download arrow; a tap starts it), 1 started,
 * 2 downloading (a ring filled by the progress), 3 ready (hidden).
 */
public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // GONE rather than INVISIBLE, so a ready tile gives up the space and stops taking taps,
        // and any other state brings it back.
        setVisibility(state == 3 ? GONE : VISIBLE);
        invalidate();
    }

    /** 0..1 of the download. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius keeps a tenth of the size as margin, enough for half the stroke of a twelfth:
        // a 120 px view gives r 48 and a stroke of 10.
        float r = size / 2f - size / 10f;
        paint.setStrokeWidth(size / 12f);
        paint.setColor(0x80000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        if (state == 0) {
            canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
            canvas.drawLine(cx - r / 3, cy + r / 6, cx, cy + r / 2, paint);
            canvas.drawLine(cx + r / 3, cy + r / 6, cx, cy + r / 2, paint);
        } else {
            rect.set(cx - r * 0.7f, cy - r * 0.7f, cx + r * 0.7f, cy + r * 0.7f);
            // The arc starts at the top (-90 degrees) and sweeps clockwise; progress is clamped to
            // 0..1, so 0.25 draws a quarter ring and out-of-range values draw empty or full.
            canvas.drawArc(rect, -90, 360 * Math.max(0f, Math.min(1f, progress)), false, paint);
        }
    }
}
