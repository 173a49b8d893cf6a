package app.core.music.model.theme;

import android.content.Context;

/**
 * A built-in colour skin (indexes 0-9): a light background under a toolbar in a two-colour
 * gradient; the accent is the start colour.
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
            primaryColor = startColor;
        }
        return true;
    }
}
