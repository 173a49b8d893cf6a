/*
 * Checks, requests and reports runtime permissions through the AndroidX compat calls.
 * requestPermissions asks the system directly unless some permission needs a rationale and the
 * request carries dialog params; in that case it shows a confirm dialog whose positive button
 * makes the system request. The host passes the system's answer to dispatchResult, which splits it
 * into granted and denied lists for each PermissionCallbacks receiver.
 */
package com.lb.library.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.ConfirmDialog;
import com.lb.library.dialog.popup.PopupDialogParams;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions: check, request (with a rationale dialog first when the system asks for one), dispatch results. */
public final class PermissionManager {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private PermissionManager() {
    }

    /**
     * True only if every permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(final PermissionRequest request) {
        // OR over all permissions: one permission that wants a rationale is enough to show the
        // dialog.
        boolean rationale = false;
        for (String perm : request.permissions) {
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(request.activity, perm);
        }
        PopupDialogParams params = request.dialogParams;
        // With no params there is no rationale to show, so the request goes straight to the
        // system.
        if (!rationale || params == null) {
            ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            return;
        }
        // Button texts left null fall back to the platform OK and Cancel strings; the params
        // object is changed in place, so later uses of it keep these texts and the listener.
        if (params.positiveText == null) {
            params.positiveText = request.activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = request.activity.getString(android.R.string.cancel);
        }
        // Only the positive button is wired here; the negative listener stays whatever the caller
        // set, so Cancel makes no system request from this code.
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
            }
        };
        ConfirmDialog.show(request.activity, params);
    }

    /** Hands the granted and the denied permissions of a result to every receiver that takes PermissionCallbacks. */
    public static void dispatchResult(int requestCode, String[] perms, int[] results, Object... receivers) {
        // Sorted by index: results[i] belongs to perms[i], so results needs at least as many
        // entries as perms. For example, [A, B] with [GRANTED, DENIED] gives granted [A] and
        // denied [B].
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < perms.length; i++) {
            (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perms[i]);
        }
        // Receivers of other types are skipped; each callback runs only when its list is
        // non-empty, so a result where everything is granted calls onPermissionsGranted alone.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
