/*
 * Shows its children as a shrunken copy of a full-screen layout. onMeasure measures the children
 * at display size and works out a scale from the space this view was given. onLayout places the
 * children at display size. dispatchDraw shrinks them by that scale and centres them horizontally.
 * When interception is on, this view takes every touch.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Hosts a live preview: the children are laid out at full-screen size and drawn scaled down to
 * fit; with interception on, touches never reach them.
 */
public class ScaleRelativeLayout extends RelativeLayout {

    /**
     * When true, this view claims every gesture and consumes it.
     */
    private boolean interceptTouchEvent;
    /**
     * Set on each measure pass and read by dispatchDraw; it stays at or below 1, so children are
     * never enlarged.
     */
    private float scale = 1f;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouchEvent = intercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Taking the smaller ratio makes both sides fit, and a height of 0 leaves only the width
        // to decide. For example, 540x960 on a 1080x1920 display gives 0.5.
        scale = Math.min(1f, Math.min((float) width / metrics.widthPixels,
                height == 0 ? 1f : (float) height / metrics.heightPixels));
        // Children are measured as exactly the display size, whatever space this view has.
        super.onMeasure(MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.EXACTLY));
        // This view keeps the size it was given, so its children are larger than it until
        // dispatchDraw scales them.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The given bounds are ignored, and children are laid out as if this view filled the
        // screen from its origin.
        super.onLayout(changed, 0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Centres the scaled content horizontally and aligns it to the top. For example, a width
        // of 600 with 1080 * 0.5 = 540 gives an offset of 30.
        canvas.translate((getWidth() - getResources().getDisplayMetrics().widthPixels * scale) / 2f, 0);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children, so none of its events reach them.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
