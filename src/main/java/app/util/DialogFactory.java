package app.util;

import android.content.Context;

import com.lb.library.dialog.common.CommonDialogParams;
import com.lb.library.dialog.popup.PopupDialogParams;

import common.skin.SkinConfig;
import common.skin.SkinManager;

import java.util.List;

public class DialogFactory {

    /**
     * The skin is read on every call, so dialogs built after a skin change use the new colours.
     */
    public static CommonDialogParams createDialogBuilder(Context context) {
        CommonDialogParams builder = CommonDialogParams.create(context, null);
        SkinConfig skin = SkinManager.getInstance().getCurrentSkin();

        builder.backgroundColor = skin.getDialogBackgroundColor();               // Background colour
        builder.backgroundColorEnabled = true;
        builder.titleColor = skin.getDialogTextColor();               // Title Color
        builder.messageColor = skin.getDialogTextColor();               // Message Text color

        // Button Text Colours
        int themeColor = skin.getThemeColor();
        // All three buttons get the theme colour as text colour.
        builder.neutralButtonColor = themeColor;
        builder.positiveButtonColor = themeColor;
        builder.negativeButtonColor = themeColor;

        // Button Background
        builder.positiveButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getPressedColor());
        builder.negativeButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getPressedColor());

        return builder;
    }

    /**
     * Builds on createDialogBuilder, so the skin colours are already set; items is stored as
     * given.
     */
    public static CommonDialogParams createNamedDialog(Context context, String title, List<String> items) {
        CommonDialogParams builder = createDialogBuilder(context);
        builder.title = title;
        builder.items = items;
        return builder;
    }

    public static PopupDialogParams createPopupDialog(Context context) {
        PopupDialogParams builder = PopupDialogParams.create(context);
        SkinConfig skin = SkinManager.getInstance().getCurrentSkin();

        builder.backgroundColor = skin.getDialogBackgroundColor();
        builder.backgroundColorEnabled = true;

        // Button text colors follow the theme color
        int themeColor = skin.getThemeColor();
        builder.negativeButtonColor = themeColor;
        builder.positiveButtonColor = themeColor;
        builder.neutralButtonColor = themeColor;

        builder.titleColor = skin.getDialogTextColor();
        // Popup messages use the secondary text colour, unlike createDialogBuilder.
        builder.messageColor = skin.getDialogSecondaryTextColor();

        builder.positiveButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getPressedColor());
        builder.negativeButtonBackground = com.lb.library.ColorUtils.createSelector(0, skin.getPressedColor());

        return builder;
    }
}
