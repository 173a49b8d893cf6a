/*
 * Holds what PermissionManager.requestPermissions needs, built through Builder; the fields are
 * package-private, so only this package reads them.
 */
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.popup.PopupDialogParams;

/** A runtime permission request; the dialog params, when set, carry the rationale. */
public final class PermissionRequest {

    final Activity activity;
    final int requestCode;
    /**
     * The array is kept as passed, and the varargs array goes straight to the system request.
     */
    final String[] permissions;
    final PopupDialogParams dialogParams;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        dialogParams = builder.dialogParams;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        /**
         * Optional; while it is null, requestPermissions skips the rationale dialog and asks the
         * system at once.
         */
        private PopupDialogParams dialogParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogParams(PopupDialogParams dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
