/*
 * Builds ColorStateList and StateListDrawable objects for the selected, checked, pressed, disabled
 * and normal states. Both types use the first state set that matches a view, so each builder lists
 * the specific states first. The empty normal set matches anything, so it goes last.
 */
package com.lb.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Colour state lists and state drawables. */
public final class ColorUtil {

    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    /**
     * Empty, so it matches every state; STATE_DEFAULT is the same array.
     */
    public static final int[] STATE_NORMAL = {};
    public static final int[] STATE_DEFAULT = STATE_NORMAL;

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    /**
     * The negative attribute matches when the view is not enabled.
     */
    private static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};

    private ColorUtil() {
    }

    /** normal, and the selected colour for the selected, checked and pressed states. */
    public static ColorStateList createSelector(int normal, int selected) {
        // A view that is pressed but not selected matches the pressed entry and gets the selected
        // colour; a view in none of these states falls through to normal.
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_CHECKED, STATE_PRESSED, STATE_NORMAL},
                new int[]{selected, selected, selected, normal});
    }

    /** As above, with the disabled colour first. */
    public static ColorStateList createSelector(int normal, int selected, int disabled) {
        // Disabled comes first, so a disabled view shows the disabled colour even when it is
        // selected.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_CHECKED, STATE_PRESSED, STATE_NORMAL},
                new int[]{disabled, selected, selected, selected, normal});
    }

    public static ColorStateList createEnabledStateList(int disabled, int enabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL}, new int[]{disabled, enabled});
    }

    public static Drawable createSelector(Drawable selected, Drawable normal) {
        return createSelector(selected, normal, null);
    }

    /** selected (also pressed) and normal drawables; a disabled one when not null. */
    public static Drawable createSelector(Drawable selected, Drawable normal, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Added first, so a disabled view that is also pressed still shows the disabled drawable.
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_PRESSED, selected);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    /** drawableRes holds {normal, selected}. */
    public static Drawable createSelector(Context context, int[] drawableRes) {
        // Index 1 is the selected drawable and index 0 the normal one; for {a, b}, b shows when
        // selected or pressed.
        return createSelector(context.getDrawable(drawableRes[1]), context.getDrawable(drawableRes[0]));
    }
}
