package app.permission.miui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

/**
 * The overlay (float window) permission: a request opens the system screen and is remembered by
 * its request code until the caller checks the result on return.
 */
public final class FloatWindowPermission {

    private static int pendingRequestCode = -1;

    private FloatWindowPermission() {
    }

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Shows the tip, then opens the overlay permission screen. */
    public static void requestPermission(Activity activity, String tip, int requestCode) {
        ToastUtils.show(activity, tip);
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        if (AndroidUtil.startActivity(activity, intent)) {
            pendingRequestCode = requestCode;
        }
    }

    /** When requestCode is the pending request, clears it and reports whether the permission is now held. */
    public static void checkPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequestCode == requestCode) {
            pendingRequestCode = -1;
            callback.onResult(hasPermission(activity));
        }
    }
}
