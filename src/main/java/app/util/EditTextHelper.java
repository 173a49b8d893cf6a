/*
 * Styles an EditText: it tints the background while the field has focus, and sets a highlight
 * color from a color and a clamped alpha.
 */
package app.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import app.core.theme.skin.SkinManager;

public class EditTextHelper {

    public static void tintOnFocus(EditText editText, int tint) {
        // Replaces any focus listener already set on the view.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A view without a background gives a null drawable; the resulting exception is
                // caught and printed, leaving the view untinted.
                try {
                    Drawable drawable = v.getBackground();
                    if (hasFocus) {
                        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        drawable.clearColorFilter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setHighlightAlpha(EditText editText, int color, float alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 1) alpha = 1;
        // For 0.3 this gives (int) 76.5 = 76; the color's own alpha bits are masked off before the
        // new alpha is added in the top byte.
        int a = (int) (alpha * 255);
        int highlightColor = (a << 24) + (color & 0xFFFFFF);
        editText.setHighlightColor(highlightColor);
    }

    public static void setDefaultHighlight(EditText editText) {
        setHighlightAlpha(editText, SkinManager.getInstance().getCurrentSkin().getThemeColor(), 0.3F);
    }
}
