/*
 * Draws one block of text centered in the view bounds, wrapped into lines by
 * LrcNetService.breakText. draw() shrinks the font step by step until the line count fits
 * maxLines, then records the drawn area in textBounds. onTouchEvent uses that rectangle as its hit
 * area, so a click can only be recognized after at least one draw. Most LyricDrawer callbacks do
 * nothing here because the text has no timing. setClearDelayed must be called before onAttached,
 * or the 8000 ms clear is not scheduled.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DimenUtil;

import app.module.lyric.LrcNetService;

import java.util.ArrayList;
import java.util.List;

public class LyricTextDrawer implements LyricDrawer {
    private String text;
    private Paint paint;
    /**
     * Reused buffer of wrapped lines, cleared and refilled on every shrink step of drawLyrics.
     */
    private final List<String> lines;
    private float lineSpacing;
    /**
     * Hit rectangle for clicks in view coordinates, rewritten on each draw; it stays empty until a
     * draw produces text, so touches are ignored until then.
     */
    private final RectF textBounds;
    private final Rect bounds;
    /**
     * Zero or negative means no limit, which also ends the shrink loop at the first size tried.
     */
    private int maxLines = -1;
    private View.OnClickListener clickListener;
    private boolean pressed;
    private boolean clearDelayed;
    /**
     * Requested size; drawLyrics may leave the paint at a smaller size, but every frame starts
     * again from this value.
     */
    private float textSize = 32f;

    public LyricTextDrawer(String text) {
        this(text, null);
    }

    public LyricTextDrawer(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lines = new ArrayList<>();
        // Taken at the paint's default text size; calling setLineSpacing with a negative value
        // reads it again at the current size.
        this.lineSpacing = paint.getFontSpacing();
        this.textBounds = new RectF();
        this.bounds = new Rect();
    }

    @Override
    public void reset() {
    }

    @Override
    public void setScaleX(float scaleX) {
    }

    @Override
    public void onAttached(LyricView view) {
        // Clear the text after a delay when enabled
        if (clearDelayed) {
            // Scheduled once per attach and runs 8000 ms later; once the text is empty, draw
            // produces no lines and onTouchEvent ignores input.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LyricTextDrawer.this.text = "";
                    view.invalidate();
                }
            }, 8000);
        }
    }

    @Override
    public void onDetached(LyricView view) {
    }

    @Override
    public void setAlignX(int alignX) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setInterpolatorEnabled(boolean interpolator) {
    }

    /**
     * Lower end of the range the shrink loop steps through; with five steps and the last step at
     * index four, this size itself is never used.
     */
    private final float minTextSize = 12;

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
    }

    private void drawLyrics(Canvas canvas) {
        // Shrink the text size in up to five steps until the lines fit within maxLines
        float scale = 5;
        // With the default textSize 32, delta is (32 - 12) / 5 = 4, so the sizes tried are 32, 28,
        // 24, 20 and 16; if even 16 gives too many lines, the loop stops there and the extra lines
        // are cut below.
        float delta = (textSize - minTextSize) / scale;
        for (int i = 0; i < (int) scale; i++) {
            float sz = textSize - delta * i;
            paint.setTextSize(sz);
            lines.clear();
            LrcNetService.breakText(paint, text, bounds.width(), lines,
                    true);
            if (maxLines <= 0 || lines.size() <= maxLines) {
                break;
            }
        }

        int count = lines.size();
        // Lines beyond maxLines are not drawn when the smallest size still overflows.
        if (maxLines > 0 && count > maxLines) {
            count = maxLines;
        }
        // The size the loop settled on, which may be smaller than textSize.
        float size = paint.getTextSize();
        // Example: two lines at size 24 with spacing 10 give 2 * 24 + 10 = 58, so the block starts
        // 29 px above the vertical center of the bounds.
        float allHeight = count * size + lineSpacing * (count - 1);
        float baseY = bounds.centerY() - allHeight / 2f;
        float maxLineWidth = 0;
        for (int i = 0; i < count; i++) {
            String line = lines.get(i);
            float lineWidth = paint.measureText(line);
            if (maxLineWidth < lineWidth) {
                maxLineWidth = lineWidth;
            }
            // topY is the vertical middle of line i; DimenUtil.getBaseline turns it into the
            // baseline drawText needs, and each line is centered horizontally on its own width.
            float topY = baseY + i * (size + lineSpacing) + size / 2f;
            canvas.drawText(line, bounds.centerX() - lineWidth / 2f,
                    DimenUtil.getBaseline(paint, topY), paint);
        }
        // With no lines, allHeight is minus one lineSpacing, so the rectangle is empty and left at
        // the origin, and contains() rejects every touch.
        textBounds.set(0, 0, maxLineWidth, allHeight);
        if (!textBounds.isEmpty()) {
            // A negative inset grows the hit area by one lineSpacing above and below the text.
            textBounds.inset(0, -lineSpacing);
            float left = bounds.centerX() - textBounds.width() / 2f;
            float top = bounds.centerY() - textBounds.height() / 2f;
            textBounds.offsetTo(left, top);
        }
    }

    @Override
    public boolean onTouchEvent(LyricView view, MotionEvent event) {
        // Once the text is empty, for example after the delayed clear, or while the view is
        // disabled, touches pass through to other handlers.
        if (TextUtils.isEmpty(text) || !view.isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = false;
                if (clickListener != null) {
                    // A press is claimed only when a listener exists and the touch lands inside
                    // the last drawn textBounds; returning true keeps the rest of the gesture
                    // coming here.
                    pressed = textBounds.contains(event.getX(), event.getY());
                }

                if (pressed) {
                    view.postInvalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL only clears the press, and the click fires on UP alone; the UP position
                // is not checked against textBounds again.
                if (pressed && event.getAction() == MotionEvent.ACTION_UP) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
                if (pressed) {
                    pressed = false;
                    view.postInvalidate();
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void draw(Canvas canvas) {
        // Until setBounds gives a positive width there is nothing to wrap into, so nothing is
        // drawn and textBounds keeps its previous value.
        if (bounds != null && bounds.width() > 0) {
            drawLyrics(canvas);
        }
    }

    @Override
    public void setCurrentTime(long audioTimeMs) {
    }

    @Override
    public void setTextColor(int lyricColor) {
        paint.setColor(lyricColor);
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        // A negative argument selects the font spacing at the paint's current text size.
        this.lineSpacing = lineSpacing >= 0 ? lineSpacing : paint.getFontSpacing();
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void setLineSize(int lineSize) {
    }

    @Override
    public void setAnimation(int animation) {

    }

    public void setClearDelayed(boolean clearDelayed) {
        this.clearDelayed = clearDelayed;
    }
}
