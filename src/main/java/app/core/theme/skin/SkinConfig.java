package app.core.theme.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.util.ColorUtils;

/**
 * The resolved colours of one skin, as the views read them. The theme model (SkinTheme) fills the
 * fields when it prepares a skin; a bare SkinConfig is the light fallback used before any skin is
 * loaded.
 */
public class SkinConfig {

    public static final int TYPE_COLOR = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_DARK = 99;

    protected int type = TYPE_COLOR;
    protected int themeColor = 0xFF0CCF8D;
    protected int originalThemeColor = 0xFF0CCF8D;
    protected int backgroundColor = 0xFFFFFFFF;
    /** Colour behind the toolbar and status bar; 0 (transparent) on image skins. */
    protected int primaryColor = 0xFF0CCF8D;
    protected int gradientStartColor = 0xFF0CCF8D;
    protected int gradientEndColor = 0xFF0CCF8D;
    /** Light background with dark content. */
    protected boolean light = true;
    protected Drawable backgroundDrawable;

    public int getType() {
        return type;
    }

    /** The effective accent: buttons, thumbs, the selected state. */
    public int getThemeColor() {
        return themeColor;
    }

    /** The skin's own accent, before the user chose another. */
    public int getOriginalThemeColor() {
        return originalThemeColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable != null ? backgroundDrawable : new ColorDrawable(backgroundColor);
    }

    /** Text and icons on the background. */
    public int getTextColor() {
        return light ? 0xDE000000 : 0xFFFFFFFF;
    }

    /** Hints, subtitles and inactive icons. */
    public int getHintColor() {
        return light ? 0x8A000000 : 0x99FFFFFF;
    }

    /** Translucent lines, tracks and pressed overlays. */
    public int getSecondaryColor() {
        return light ? 0x1A000000 : 0x1AFFFFFF;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    /** Text on theme-coloured buttons. */
    public int getButtonTextColor() {
        return 0xFFFFFFFF;
    }

    public boolean isLight() {
        return light;
    }

    public boolean isDark() {
        return !light;
    }

    /** Dark toolbar content: the toolbar colour is light, or the toolbar is transparent over a light background. */
    public boolean isLightToolbar() {
        return primaryColor == 0 ? light : ColorUtils.isLightColor(primaryColor);
    }

    /** The toolbar has a colour of its own (not transparent, not the background). */
    public boolean hasColoredToolbar() {
        return primaryColor != 0 && primaryColor != backgroundColor;
    }

    public boolean isImageTheme() {
        return type == TYPE_IMAGE;
    }

    /** A solid or gradient background. */
    public boolean isColorSkin() {
        return type != TYPE_IMAGE;
    }

    /** 0 light, 1 dark, 2 image. */
    public int getThemeMode() {
        return isImageTheme() ? 2 : (light ? 0 : 1);
    }
}
