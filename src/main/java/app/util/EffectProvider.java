/*
 * Returns a newly built list of seven effect entries, each pairing a name string, an icon, a
 * blurred icon and a color resource.
 */
package app.util;

import app.model.effect.EffectItem;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class EffectProvider {

    public static List<EffectItem> getEffects() {
        List<EffectItem> effects = new ArrayList<>();

        // List position follows the numbered resources, so effect_1 is index 0 and effect_7 is
        // index 6; adding an effect means adding all four resources with the same number.
        effects.add(new EffectItem(R.string.effect_1, R.drawable.effect_icon_1, R.drawable.effect_icon_blur_1, R.color.effect_color_1));
        effects.add(new EffectItem(R.string.effect_2, R.drawable.effect_icon_2, R.drawable.effect_icon_blur_2, R.color.effect_color_2));
        effects.add(new EffectItem(R.string.effect_3, R.drawable.effect_icon_3, R.drawable.effect_icon_blur_3, R.color.effect_color_3));
        effects.add(new EffectItem(R.string.effect_4, R.drawable.effect_icon_4, R.drawable.effect_icon_blur_4, R.color.effect_color_4));
        effects.add(new EffectItem(R.string.effect_5, R.drawable.effect_icon_5, R.drawable.effect_icon_blur_5, R.color.effect_color_5));
        effects.add(new EffectItem(R.string.effect_6, R.drawable.effect_icon_6, R.drawable.effect_icon_blur_6, R.color.effect_color_6));
        effects.add(new EffectItem(R.string.effect_7, R.drawable.effect_icon_7, R.drawable.effect_icon_blur_7, R.color.effect_color_7));

        return effects;
    }
}
