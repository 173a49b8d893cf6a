/*
 * Builds a confirm dialog in code from a PopupDialogParams. It is a vertical LinearLayout with an
 * optional title, message and content view, followed by an end-aligned row of up to two buttons. A
 * null title, message, content view or button text leaves that part out. The dialog is shown
 * through DialogUtils.track so it can be closed together with the other tracked dialogs.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DimenUtil;
import com.lb.library.dialog.popup.PopupDialogParams;

/** Shows a message / confirm dialog: title, message or content view, negative and positive buttons. */
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    public static void show(Activity activity, PopupDialogParams params) {
        final Dialog dialog = DialogUtils.createDialog(activity, params.backgroundColorEnabled, params.backgroundColor);
        // The padding unit is 20dp. Message and content use half of it vertically, and the button
        // row uses half horizontally and a quarter at the bottom; at density 2.75 that gives 55,
        // 27 and 13 px.
        int padding = DimenUtil.dpToPx(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // A minimum width of 280dp keeps short messages from producing a narrow window.
        root.setMinimumWidth(DimenUtil.dpToPx(activity, 280));
        if (params.title != null) {
            root.addView(DialogUtils.createTitle(activity, params.title, params.titleColor));
        }
        if (params.message != null) {
            TextView message = new TextView(activity);
            message.setPadding(padding, padding / 2, padding, padding / 2);
            message.setTextSize(15);
            message.setTextColor(params.messageColor);
            message.setText(params.message);
            root.addView(message);
        }
        if (params.contentView != null) {
            // A view can have only one parent, so the content view is detached from any previous
            // parent first; otherwise addView throws.
            if (params.contentView.getParent() != null) {
                ((ViewGroup) params.contentView.getParent()).removeView(params.contentView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(padding, padding / 2, padding, padding / 2);
            root.addView(params.contentView, lp);
        }
        LinearLayout buttons = new LinearLayout(activity);
        // END gravity puts the buttons at the trailing edge. The negative button is added first,
        // so it sits before the positive one.
        buttons.setGravity(Gravity.END);
        buttons.setPadding(padding / 2, 0, padding / 2, padding / 4);
        addButton(activity, buttons, dialog, params.negativeText, params.negativeButtonColor,
                params.negativeButtonBackground, params.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(activity, buttons, dialog, params.positiveText, params.positiveButtonColor,
                params.positiveButtonBackground, params.positiveListener, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons);
        dialog.setContentView(root);
        // The dismiss listener runs however the dialog closes, including through DialogUtils.
        dialog.setOnDismissListener(params.dismissListener);
        // A value of 0 keeps the window's default soft input mode.
        if (params.softInputMode != 0) {
            dialog.getWindow().setSoftInputMode(params.softInputMode);
        }
        // This must come last, because track shows the dialog; content and listeners have to be in
        // place before that.
        DialogUtils.track(activity, dialog);
    }

    /** A button without listener just closes the dialog. */
    private static void addButton(Activity activity, LinearLayout parent, final Dialog dialog, String text, int color,
                                  Drawable background,
                                  final DialogInterface.OnClickListener listener, final int which) {
        // A null text means no button of that kind is added.
        if (text == null) {
            return;
        }
        Button button = DialogUtils.createButton(activity, text, color, background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, a click does not dismiss the dialog, so the listener must
                // close it if it should close. which tells the listener whether the negative or
                // positive button was clicked.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
        parent.addView(button);
    }
}
