package app.permission.miui;

import android.content.Intent;

import com.lb.library.AppHolder;

/**
 * One permission's state for the settings rows: status 0 granted, 1 denied (a tip is needed),
 * 2 ask; the intent that opens its settings; the state value (op bits) it was read from.
 */
public class PermissionInfo {

    private final int status;
    private final Intent intent;
    private final int stateValue;
    private final String appName;

    private PermissionInfo(int status, Intent intent, int stateValue) {
        this.status = status;
        this.intent = intent;
        this.stateValue = stateValue;
        this.appName = AppHolder.getInstance().getApplication().getApplicationInfo()
                .loadLabel(AppHolder.getInstance().getApplication().getPackageManager()).toString();
    }

    public static PermissionInfo create(int status, Intent intent, int op, int stateValue) {
        return new PermissionInfo(status, intent, stateValue);
    }

    public static PermissionInfo create(int status, Intent intent, int op) {
        return new PermissionInfo(status, intent, op);
    }

    /** Asks for op, with no settings intent of its own. */
    public static PermissionInfo create(int op) {
        return new PermissionInfo(2, null, op);
    }

    public int getStatus() {
        return status;
    }

    public String getAppName() {
        return appName;
    }

    /** The state value, e.g. 12 | 2 for a denied overlay op. */
    public int getStateValue() {
        return stateValue;
    }

    Intent getIntent() {
        return intent;
    }
}
