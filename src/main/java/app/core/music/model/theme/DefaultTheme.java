package app.core.music.model.theme;

/**
 * The built-in skin the app starts with, gradient skin 0: white, with the default accent.
 */
public class DefaultTheme extends GradientTheme {

    DefaultTheme() {
        super(0, ThemeSkinStore.DEFAULT_COLOR, 0xFFFFFFFF, 0xFFFFFFFF);
    }

    @Override
    SkinTheme newInstance(int type) {
        return new DefaultTheme();
    }
}
