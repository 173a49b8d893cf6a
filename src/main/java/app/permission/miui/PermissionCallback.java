package app.permission.miui;

/** The answer to a permission request. */
public interface PermissionCallback {

    void onResult(boolean granted);
}
