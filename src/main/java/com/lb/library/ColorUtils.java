/*
 * Builds Drawables in code: GradientDrawable shapes with rounded corners, an optional stroke, or a
 * two-colour gradient, plus composites made from those shapes. createStateDrawable wraps a normal
 * drawable and a pressed drawable in a StateListDrawable that matches pressed, then selected, then
 * any other state. The selector and round-state builders both go through it. The progress builder
 * layers a clipped shape over a background shape and gives them the ids ProgressBar looks up.
 */
package com.lb.library;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/** Drawable factory: state backgrounds, rounded and stroked shapes, progress drawables. */
public final class ColorUtils {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /**
     * An empty state set matches every state, so it must be added last, because StateListDrawable
     * uses the first entry that matches, in insertion order.
     */
    private static final int[] STATE_NORMAL = {};

    private ColorUtils() {
    }

    /** A colour background that shows pressed when pressed or selected. */
    public static Drawable createSelector(int normal, int pressed) {
        return createStateDrawable(new ColorDrawable(normal), new ColorDrawable(pressed));
    }

    /**
     * Builds a single-colour rounded rectangle with the radius in pixels; a radius of 0 gives
     * square corners.
     */
    public static Drawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded rect filled with a left-to-right gradient, inset by inset px. */
    public static Drawable createRoundDrawable(int radius, int inset, int startColor, int endColor) {
        // The corner radius goes on the gradient shape. The InsetDrawable then shrinks its drawn
        // bounds by inset on all four sides.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        return new InsetDrawable(drawable, inset);
    }

    /** A rounded rect of color; pressed, the overlay colour is drawn over it. */
    public static Drawable createRoundStateDrawable(int color, int pressedOverlay, int radius) {
        Drawable normal = createRoundDrawable(radius, color);
        // The pressed look stacks two copies of the same rounded shape, so a translucent overlay
        // tints the base colour instead of replacing it. For example, an overlay of 0x33000000
        // (alpha 51 of 255) darkens the base by about a fifth.
        Drawable pressed = new LayerDrawable(new Drawable[]{createRoundDrawable(radius, color),
                createRoundDrawable(radius, pressedOverlay)});
        return createStateDrawable(normal, pressed);
    }

    public static Drawable createStrokeDrawable(int radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /** For ProgressBar/SeekBar: a background layer and a clipped progress layer. */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, int radius) {
        // ClipDrawable shows a share of the shape set by its level (0 to 10000), starting from the
        // start edge. ProgressBar sets that level from its progress, so half progress gives level
        // 5000 and shows half the shape.
        Drawable progress = new ClipDrawable(createRoundDrawable(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{createRoundDrawable(radius, bgColor), progress});
        // Index 0 is drawn first, so the track sits under the fill. The standard ids let
        // ProgressBar and SeekBar find each layer.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed and selected both map to the pressed drawable. A view that is pressed and
        // selected at once matches this first entry.
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_SELECTED, pressed);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }
}
