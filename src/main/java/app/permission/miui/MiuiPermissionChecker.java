/*
 * Reports the state of the overlay and floating-window permissions on MIUI and opens the system
 * app-permission editor for this package. checkOverlayState packs the AppOps result and, on
 * Android Q and later, the Settings.canDrawOverlays result into one bit value that it uses for
 * both the returned state and the settings intent. checkFloatingState returns its own result only
 * when AppOps denies floating windows, and otherwise defers to the parent checker. Both
 * settings-opening methods launch the same editor intent, whose target activity depends on the
 * MIUI version read from a system property.
 */
package app.permission.miui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.StringUtil;
import com.lb.library.BitUtils;
import com.lb.library.RomUtil;
import com.lb.library.AndroidUtil;

public class MiuiPermissionChecker extends PermissionChecker
{
    /**
     * Takes the MIUI version name and drops its first character before parsing. For example, "V9"
     * parses to 9 and "V12" to 12, while a null value or a one-character value gives -1.
     */
    private int getMiuiVersion()
    {
        String version = RomUtil.getProperty("ro.miui.ui.version.name");
        int miuiVersion = -1;
        if (version != null && version.length() > 1)
        {
            // Passes -1 as the default for parseInt, so the caller gets -1 for any value the
            // parser rejects.
            miuiVersion = StringUtil.parseInt(version.substring(1), -1);
        }
        return miuiVersion;
    }

    @Override
    protected PermissionInfo checkOverlayState(Context context)
    {
        int versionCode = Build.VERSION.SDK_INT;
        int stateValue;
        // With AppOps denying the overlay the value is 12, which is 8|4; otherwise it is 4.
        if (versionCode >= Build.VERSION_CODES.KITKAT && !AppOpsHelper.isOverlayAllowed(context)) {
            stateValue = 12;
        } else {
            stateValue = 4;
        }
        if (versionCode >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            // Bit 2 can only come from this Q check, because neither 12 nor 4 contains it. For
            // example, AppOps denying on Q with no overlay permission gives 12|2 = 14.
            stateValue |= 2;
        }
        // The result is state 1 only when the ROM is restricted and bit 2 is set; every other
        // combination gives 2.
        int state = RomUtil.isRestricted() && BitUtils.hasFlag(stateValue, 2) ? 1 : 2;
        return PermissionInfo.create(state, getPermissionIntent(context, stateValue), 4, stateValue);
    }

    @Override
    protected PermissionInfo checkFloatingState(Context context)
    {
        int stateValue = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppOpsHelper.isFloatingAllowed(context)) {
            stateValue = 1;
        }
        if (stateValue != 0) {
            // Returns early only on denial, with 16 used both as the intent selector and as the
            // permission type.
            return PermissionInfo.create(stateValue, getPermissionIntent(context, 16), 16);
        }
        return super.checkFloatingState(context);
    }

    @Override
    public boolean openPermissionEditor(Context context)
    {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        // Versions 6–7 and 8–9 map to two different security-center activities. Any other value,
        // including -1 and 10 or higher, leaves the intent with only its action, so the system
        // resolves it implicitly.
        switch (getMiuiVersion())
        {
            case 6:
            case 7:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                break;
            case 8:
            case 9:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                break;
        }
        // Returns whatever AndroidUtil.startActivity reports, so a missing editor activity shows
        // up as the return value.
        return AndroidUtil.startActivity(context, intent);
    }

    @Override
    public boolean openPermissionSettings(Context context)
    {
        // Opens the same editor as openPermissionEditor, so both entry points behave identically.
        return openPermissionEditor(context);
    }
}
