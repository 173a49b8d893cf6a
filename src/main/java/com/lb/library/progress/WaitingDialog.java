/*
 * Builds a spinner-and-text row in code, puts it into a dialog from DialogUtils.createDialog and
 * registers that dialog with DialogUtils.track for the activity.
 */
package com.lb.library.progress;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.DimenUtil;
import com.lb.library.dialog.DialogUtils;

/** A non-cancelable spinner with a message; closed by DialogUtils.dismissDialog. */
public final class WaitingDialog {

    private WaitingDialog() {
    }

    public static void show(Activity activity, String message) {
        Dialog dialog = DialogUtils.createDialog(activity, false, 0);
        // Neither the back key nor a tap outside can cancel it.
        dialog.setCancelable(false);
        // A padding of 20 dp on every side, reused as the gap between the spinner and the text.
        int padding = DimenUtil.dpToPx(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setPadding(padding, 0, 0, 0);
        text.setText(message);
        root.addView(text);
        dialog.setContentView(root);
        DialogUtils.track(activity, dialog);
    }
}
