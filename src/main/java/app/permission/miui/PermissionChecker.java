package app.permission.miui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.lb.library.AndroidUtil;
import com.lb.library.RomUtil;

/**
 * Permission states the settings rows ask for: op 4 overlay (lock screen), 16 background pop-up,
 * 32 notifications. Stock Android needs the overlay permission only to start screens from the
 * background (Q and later); MIUI has its own checker.
 */
public class PermissionChecker {

    private static PermissionChecker instance;

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = RomUtil.isMiui() ? new MiuiPermissionChecker() : new PermissionChecker();
        }
        return instance;
    }

    public PermissionInfo getPermissionInfo(Context context, int op) {
        switch (op) {
            case 4:
                return checkOverlayState(context);
            case 16:
                return checkFloatingState(context);
            default:
                boolean granted = op != 32 || NotificationManagerCompat.from(context).areNotificationsEnabled();
                return PermissionInfo.create(granted ? 0 : 2, getPermissionIntent(context, op), op);
        }
    }

    protected PermissionInfo checkOverlayState(Context context) {
        return backgroundStartState(context, 4);
    }

    protected PermissionInfo checkFloatingState(Context context) {
        return backgroundStartState(context, 16);
    }

    private PermissionInfo backgroundStartState(Context context, int op) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(context);
        return PermissionInfo.create(granted ? 0 : 2, getPermissionIntent(context, op), op);
    }

    /** Starts the info's settings screen, else the general one. */
    public boolean openPermissionSettings(Context context, PermissionInfo info) {
        if (info.getIntent() != null && AndroidUtil.startActivity(context, info.getIntent())) {
            return true;
        }
        return openPermissionSettings(context);
    }

    public boolean openPermissionSettings(Context context) {
        return openPermissionEditor(context);
    }

    /** The app's details page in the system settings. */
    public boolean openPermissionEditor(Context context) {
        return AndroidUtil.startActivity(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** The settings screen for op 32 (notifications), else the overlay permission screen. */
    protected Intent getPermissionIntent(Context context, int stateOrOp) {
        if (stateOrOp == 32 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        if (stateOrOp != 32 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }
}
