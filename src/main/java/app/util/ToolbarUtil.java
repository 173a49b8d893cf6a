package app.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.theme.skin.SkinManager;

/** Colours a toolbar's title, navigation, overflow, menu icons and action words for the current skin. */
public class ToolbarUtil {

    public static void applyToolbar(Toolbar toolbar) {
        int color = SkinManager.getInstance().getCurrentSkin().isLightToolbar() ? 0xDE000000 : 0xFFFFFFFF;
        toolbar.setTitleTextColor(color);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), color);
            // action views that show a word (search, more, restore) take the same colour
            if (menu.getItem(i).getActionView() instanceof TextView) {
                ((TextView) menu.getItem(i).getActionView()).setTextColor(color);
            }
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
