package app.core.music.model.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.util.ColorUtils;

/**
 * A built-in colour skin (indexes 0-9): a two-colour gradient behind the whole screen.
 */
public class GradientTheme extends SkinTheme {

    int startColor;
    int endColor;

    GradientTheme(int themeIndex, int themeColor, int startColor, int endColor) {
        super(TYPE_COLOR, themeIndex, themeColor);
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    @Override
    SkinTheme newInstance(int type) {
        return new GradientTheme(themeIndex, themeColor, startColor, endColor);
    }

    @Override
    SkinTheme copyInto(SkinTheme copy, boolean prepared) {
        if (copy instanceof GradientTheme) {
            ((GradientTheme) copy).startColor = startColor;
            ((GradientTheme) copy).endColor = endColor;
        }
        return super.copyInto(copy, prepared);
    }

    @Override
    public boolean prepare(Context context) {
        super.prepare(context);
        if (type == TYPE_COLOR) {
            gradientStartColor = startColor;
            gradientEndColor = endColor;
            // Pale gradients carry dark content; the others white content, dialogs in the start colour.
            light = ColorUtils.isLightColor(startColor) && ColorUtils.isLightColor(endColor);
            backgroundColor = light ? 0xFFFFFFFF : startColor;
            primaryColor = 0;
        }
        return true;
    }

    /** The gradient fills the screen; the toolbar is transparent over it. */
    @Override
    public Drawable getBackgroundDrawable() {
        if (type != TYPE_COLOR) {
            return super.getBackgroundDrawable();
        }
        return new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{startColor, endColor});
    }
}
