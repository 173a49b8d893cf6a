/*
 * Reads screen size, orientation and layout direction from a context's resources and
 * configuration.
 */
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    public static int getScreenWidth(Context context) {
        // Returns pixels from the current display metrics, which follow the configuration, so
        // width and height swap after rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        // Returns the configuration's value in dp; it is not converted from the pixel width.
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static boolean isLandscape(Configuration configuration) {
        // Matches only ORIENTATION_LANDSCAPE, so isLandscape and isPortrait can both be false for
        // an undefined orientation.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isRtl(Context context) {
        // Uses the configuration's layout direction rather than any individual view's resolved
        // direction.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
