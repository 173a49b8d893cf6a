/*
 * Draws a window of lyric lines around the current index, centred in the bounds and clipped to
 * them. setCurrentTime turns a time into an index through the lyric, and draw lays out lines from
 * that index using the text size, spacing and line limit. Several LyricDrawer settings, such as
 * scale, alignment, max lines and animation, are accepted and ignored.
 */
package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.lb.library.DimenUtil;
import com.prisario.music.entity.Lyric;

/**
 * Draws the lines of a synced lyric: the line the playing time is in sits in the middle in the
 * text colour, the lines before and after it fade above and below.
 */
public class LyricLinesDrawer implements LyricDrawer {
    private final Lyric lyric;
    private final Paint paint;
    private final Rect bounds;
    /**
     * -1 before the first line or after reset; setCurrentTime fills it from the lyric.
     */
    private int currentIndex = -1;
    /**
     * Negative means unset, and draw then uses half the text size as spacing.
     */
    private float lineSpacing = -1;
    /**
     * 0 means no limit beyond what fits the height.
     */
    private int lineSize;
    private int textColor = 0xFFFFFFFF;

    public LyricLinesDrawer(Lyric lyric) {
        this.lyric = lyric;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.bounds = new Rect();
    }

    @Override
    public void reset() {
        currentIndex = -1;
    }

    @Override
    public void setScaleX(float scaleX) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void onAttached(LyricView view) {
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

    @Override
    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    @Override
    public boolean onTouchEvent(LyricView view, MotionEvent event) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds.width() <= 0 || lyric.size() == 0) {
            return;
        }
        // Text size 40 with spacing unset gives a line height of 40 + 20 = 60.
        float lineHeight = paint.getTextSize() + (lineSpacing >= 0 ? lineSpacing : paint.getTextSize() / 2f);
        // Before the first line starts, the first line waits in the middle, not yet highlighted.
        int center = Math.max(currentIndex, 0);
        // Lines that fit on each side of the centre: 300 px high at 60 per line gives 2. lineSize
        // caps the total, so lineSize 1 gives side 0 and lineSize 5 gives side 2.
        int side = (int) (bounds.height() / lineHeight / 2f);
        if (lineSize > 0) {
            side = Math.min(side, (lineSize - 1) / 2);
        }
        canvas.save();
        canvas.clipRect(bounds);
        for (int i = Math.max(0, center - side); i <= Math.min(lyric.size() - 1, center + side); i++) {
            // Other lines keep the colour's RGB at half alpha (0x80).
            paint.setColor(i == currentIndex ? textColor : (textColor & 0x00FFFFFF) | 0x80000000);
            float y = bounds.centerY() + (i - center) * lineHeight;
            canvas.drawText(lyric.get(i).getText(), bounds.centerX(), DimenUtil.getBaseline(paint, y), paint);
        }
        canvas.restore();
    }

    @Override
    public void setCurrentTime(long audioTimeMs) {
        // The lyric does the lookup; the index is stored and used on the next draw.
        currentIndex = lyric.findIndex((int) audioTimeMs);
    }

    @Override
    public void setMaxLines(int maxLines) {
    }

    @Override
    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }

    @Override
    public void setAnimation(int animation) {
    }
}
