package app.permission.miui;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.Logger;

import java.lang.reflect.Method;

/** App-op checks MIUI uses for the overlay and the background pop-up permission. */
final class AppOpsHelper {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;
    /** MIUI's "start in background" op. */
    private static final int OP_BACKGROUND_START_ACTIVITY = 10021;

    private AppOpsHelper() {
    }

    static boolean isOverlayAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        Integer mode = checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        return mode == null || mode == AppOpsManager.MODE_ALLOWED;
    }

    /** True when the op cannot be read. */
    static boolean isFloatingAllowed(Context context) {
        Integer mode = checkOp(context, OP_BACKGROUND_START_ACTIVITY);
        return mode == null || mode == AppOpsManager.MODE_ALLOWED;
    }

    /** The op's mode for this app, or null when it cannot be read. */
    private static Integer checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
        } catch (Exception e) {
            Logger.logException("AppOpsHelper", e);
            return null;
        }
    }
}
