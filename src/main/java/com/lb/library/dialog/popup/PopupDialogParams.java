package com.lb.library.dialog.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Fields of a message / confirm dialog; shown by ConfirmDialog.show. */
public class PopupDialogParams {

    public int backgroundColor;
    public boolean backgroundColorEnabled;
    public int titleColor;
    public int messageColor;
    public int positiveButtonColor;
    public int negativeButtonColor;
    public int neutralButtonColor;
    public Drawable positiveButtonBackground;
    public Drawable negativeButtonBackground;

    public String title;
    public String message;
    /** Shown below the message when set. */
    public View contentView;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnDismissListener dismissListener;
    /** Window soft input mode, 0 to leave the default. */
    public int softInputMode;

    public static PopupDialogParams create(Context context) {
        return new PopupDialogParams();
    }
}
