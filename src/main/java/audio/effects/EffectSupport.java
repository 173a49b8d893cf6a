package audio.effects;

import android.media.audiofx.AudioEffect;

import com.lb.library.Logger;

import java.util.UUID;

/**
 * What the device's audio effects support.
 */
public class EffectSupport {

    /**
     * Feature 1: the ten-band equalizer, which maps its bands onto the system equalizer.
     */
    public static boolean isSupported(int feature) {
        return feature == 1 && isSupported(AudioEffect.EFFECT_TYPE_EQUALIZER);
    }

    public static boolean isSupported(UUID type) {
        try {
            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                if (type.equals(descriptor.type)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException("EffectSupport", e);
        }
        return false;
    }
}
