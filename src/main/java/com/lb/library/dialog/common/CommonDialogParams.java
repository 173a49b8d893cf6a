package com.lb.library.dialog.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;

import java.util.List;

/** Fields of a list dialog; shown by ListDialog.show. */
public class CommonDialogParams {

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
    public List<String> items;
    /** The checked row, -1 for none. */
    public int checkedIndex = -1;
    /** Check-mark drawable of the rows, 0 for the platform one. */
    public int checkDrawable;
    public AdapterView.OnItemClickListener itemClickListener;

    public static CommonDialogParams create(Context context, Object unused) {
        return new CommonDialogParams();
    }
}
