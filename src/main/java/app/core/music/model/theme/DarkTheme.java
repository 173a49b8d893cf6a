package app.core.music.model.theme;

import android.content.Context;

/**
 * Dark mode (type 99). It remembers the index, and for image skins the picture, of the skin it
 * returns to when dark mode is left.
 */
public class DarkTheme extends GradientTheme {

    DarkTheme(int themeIndex, int themeColor) {
        super(themeIndex, themeColor, 0, 0);
        this.type = TYPE_DARK;
    }

    @Override
    SkinTheme newInstance(int type) {
        return new DarkTheme(themeIndex, themeColor);
    }

    @Override
    public boolean prepare(Context context) {
        gradientStartColor = themeColor;
        gradientEndColor = themeColor;
        light = false;
        backgroundColor = 0xFF121212;
        primaryColor = backgroundColor;
        return true;
    }
}
