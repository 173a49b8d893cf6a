package app.model.effect;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One entry of the sound-effect picker: its name, icon, blurred icon and colour.
 */
public class EffectItem {
    public final int nameRes;
    public final int iconRes;
    public final int blurIconRes;
    public final int colorRes;

    public EffectItem(@StringRes int nameRes, @DrawableRes int iconRes, @DrawableRes int blurIconRes, @ColorRes int colorRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.blurIconRes = blurIconRes;
        this.colorRes = colorRes;
    }
}
