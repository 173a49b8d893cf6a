package app.core.theme.skin;

import android.content.res.ColorStateList;

import com.lb.library.ColorUtil;

/**
 * Colours of select boxes by theme mode (0 light, 1 dark, 2 image).
 */
public class SkinUtils {

    public static int getUncheckedColor(int themeMode) {
        return themeMode == 0 ? 0x61000000 : 0x80FFFFFF;
    }

    public static int getDisabledColor(int themeMode) {
        return themeMode == 0 ? 0x1F000000 : 0x33FFFFFF;
    }

    /** The accent used on a toolbar that has no colour of its own. */
    public static int getThemeColor(boolean night) {
        return night ? 0xFFFFFFFF : 0xDE000000;
    }

    /** Unselected boxes in the unchecked colour, selected ones in the accent. */
    public static ColorStateList getSelectBoxTint(SkinConfig skin) {
        return ColorUtil.createSelector(getUncheckedColor(skin.getThemeMode()), skin.getThemeColor());
    }
}
