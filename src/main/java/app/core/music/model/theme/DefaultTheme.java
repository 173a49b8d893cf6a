package app.core.music.model.theme;

/**
 * The built-in skin the app starts with, gradient skin 0.
 */
public class DefaultTheme extends GradientTheme {

    DefaultTheme() {
        super(0, ThemeSkinStore.DEFAULT_COLOR, ThemeSkinStore.DEFAULT_COLOR, ThemeSkinStore.DEFAULT_COLOR);
    }

    @Override
    SkinTheme newInstance(int type) {
        return new DefaultTheme();
    }
}
