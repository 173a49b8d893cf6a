/*
 * Styles an Activity's system bars. It can size a placeholder view to the status bar height, let
 * content draw behind transparent bars, set light-icon flags and bar colours, or hide the bars.
 * setTranslucent and setBarStyle read the decor view's current system UI flags, add or clear bits,
 * and write them back, so flags from earlier calls survive. setFullScreen overwrites the flags
 * instead.
 */
package com.lb.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/** Status and navigation bar styling for screens drawn behind a transparent status bar. */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /** Sizes the placeholder view to the status bar's height. */
    public static void applyStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params is left unchanged.
        if (params != null) {
            params.height = getStatusBarHeight(view);
            // Calling setLayoutParams again makes the new height take effect in the next layout.
            view.setLayoutParams(params);
        }
    }

    private static int getStatusBarHeight(View view) {
        // Looks up the platform's own status_bar_height dimension by name. An id of 0 means it was
        // not found, and the height becomes 0.
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the content draw behind the status bar (and the navigation bar). */
    public static void setTranslucent(Activity activity, boolean navigation, boolean status) {
        Window window = activity.getWindow();
        // Starts from the current flags so bits set by other calls are kept.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (status) {
            // LAYOUT_STABLE keeps the insets constant as the bars show and hide. LAYOUT_FULLSCREEN
            // lays the content out under the status bar.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The window must draw the system bar backgrounds for the transparent status bar
            // colour to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (navigation) {
            // Here HIDE_NAVIGATION is a layout flag only: content extends under the navigation
            // bar, and the bar stays visible.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Light (dark-icon) flags and colours of the navigation and status bars; colour 0 is transparent. */
    public static void setBarStyle(Activity activity, boolean lightNavigation, int navigationColor,
                                   boolean lightStatus, int statusColor) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status icons exist from API 23 and light navigation icons from API 26. Each
            // bit is cleared when its flag is false, so a previous light style is undone; for
            // example, lightStatus false on API 30 removes SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
            flags = lightStatus ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = lightNavigation ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
        // The status colour is always applied, so 0 makes it transparent. The navigation colour is
        // applied only when non-zero; otherwise the current colour stays.
        window.setStatusBarColor(statusColor);
        if (navigationColor != 0) {
            window.setNavigationBarColor(navigationColor);
        }
    }

    public static void setStatusBarColor(Window window, int navigationColor, int color) {
        // A null window does nothing.
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    /** Hides the system bars. */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Replaces the existing flags rather than merging them. IMMERSIVE_STICKY lets a swipe
        // reveal the bars briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
