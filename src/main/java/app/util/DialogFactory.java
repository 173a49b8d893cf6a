/*
 * Produces dialog parameter objects already colored from the skin SkinManager holds at call time,
 * so a dialog built after a skin change picks up the new colors. createNamedDialog reuses
 * createDialogBuilder and only adds a title and an item list. createPopupDialog styles a popup the
 * same way but shows its message in the skin's hint color instead of the text color.
 */
package app.util;

import android.content.Context;

import com.lb.library.dialog.common.CommonDialogParams;
import com.lb.library.dialog.popup.PopupDialogParams;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import java.util.List;

public class DialogFactory {

    public static CommonDialogParams createDialogBuilder(Context context) {
        CommonDialogParams builder = CommonDialogParams.create(context, null);
        SkinConfig skin = SkinManager.getInstance().getCurrentSkin();

        builder.backgroundColor = skin.getBackgroundColor();               // Background colour
        builder.backgroundColorEnabled = true;
        builder.titleColor = skin.getTextColor();               // Title Color
        builder.messageColor = skin.getTextColor();               // Message Text color

        // Button Text Colours
        int themeColor = skin.getThemeColor();
        builder.neutralButtonColor = themeColor;
        builder.positiveButtonColor = themeColor;
        builder.negativeButtonColor = themeColor;

        // Button Background
        builder.positiveButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getSecondaryColor());
        builder.negativeButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getSecondaryColor());

        return builder;
    }

    public static CommonDialogParams createNamedDialog(Context context, String title, List<String> items) {
        CommonDialogParams builder = createDialogBuilder(context);
        builder.title = title;
        // The list reference is stored as is, so a null or empty list reaches the dialog
        // unchanged.
        builder.items = items;
        return builder;
    }

    public static PopupDialogParams createPopupDialog(Context context) {
        PopupDialogParams builder = PopupDialogParams.create(context);
        SkinConfig skin = SkinManager.getInstance().getCurrentSkin();

        builder.backgroundColor = skin.getBackgroundColor();
        builder.backgroundColorEnabled = true;

        // Button text colors follow the theme color
        int themeColor = skin.getThemeColor();
        builder.negativeButtonColor = themeColor;
        builder.positiveButtonColor = themeColor;
        builder.neutralButtonColor = themeColor;

        builder.titleColor = skin.getTextColor();
        builder.messageColor = skin.getHintColor();

        builder.positiveButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getSecondaryColor());
        builder.negativeButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getSecondaryColor());

        return builder;
    }
}
