/*
 * Hosts one LyricDrawer and passes it size, text style, touches, attach state and drawing. The
 * view keeps its own copies of time, offset, text size and color, so a drawer set later is brought
 * up to date at once in setLyricDrawer. The drawer is always given currentTime + timeOffset, never
 * the raw time. Attach and detach are paired: a drawer replaced while the view is attached is
 * detached first, and a new drawer is attached only if the view already is.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one LyricDrawer. The playing time it is given is shifted by the song's lyric offset
 * before it reaches the drawer.
 */
public class LyricView extends View {
    private LyricDrawer drawer;
    /**
     * Stored apart from currentTime so that changing either one recomputes the sum sent to the
     * drawer.
     */
    private int timeOffset;
    private int currentTime;
    private float textSize;
    private int textColor = 0xFFFFFFFF;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default of 16 sp, converted to pixels with the display's scaled density; at a scaled
        // density of 2.0 it becomes 32 px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
    }

    public void setLyricDrawer(LyricDrawer drawer) {
        // Detaches the old drawer only when the view is attached, matching the onAttached call
        // that drawer received.
        if (this.drawer != null && isAttachedToWindow()) {
            this.drawer.onDetached(this);
        }
        this.drawer = drawer;
        if (drawer != null) {
            drawer.setTextSize(textSize);
            drawer.setTextColor(textColor);
            // Bounds are inset by padding. Before layout getWidth() is 0, so with a right padding
            // of 8 the right edge is -8 until onSizeChanged sets real bounds.
            drawer.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            drawer.setCurrentTime(currentTime + timeOffset);
            if (isAttachedToWindow()) {
                drawer.onAttached(this);
            }
        }
        invalidate();
    }

    /**
     * A positive offset shows the lines earlier.
     */
    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
        // Re-sends the stored time so the new offset reaches the drawer at once.
        setCurrentTime(currentTime);
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        if (drawer != null) {
            // For example, a time of 10000 with an offset of 500 sends 10500, so lines appear
            // earlier.
            drawer.setCurrentTime(currentTime + timeOffset);
            invalidate();
        }
    }

    /**
     * The size in sp.
     */
    public void setTextSize(int textSize) {
        // The argument is in sp; the field holds the converted pixel size.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics());
        if (drawer != null) {
            drawer.setTextSize(this.textSize);
            invalidate();
        }
    }

    public void setCurrentTextColor(int textColor) {
        this.textColor = textColor;
        if (drawer != null) {
            drawer.setTextColor(textColor);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawer != null) {
            drawer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drawer gets the touch first; if it declines, default View handling runs.
        if (drawer != null && drawer.onTouchEvent(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawer != null) {
            drawer.onAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The drawer is detached before super, while the view still reports itself as attached.
        if (drawer != null) {
            drawer.onDetached(this);
        }
        super.onDetachedFromWindow();
    }
}
