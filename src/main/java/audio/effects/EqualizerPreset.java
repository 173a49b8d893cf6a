package audio.effects;

import android.content.Context;

import free.download.mp3.audio.music.R;

/**
 * The sound-effect preset the equalizer uses: 0 electronic tube, 1 3D rotation, 2 low tone, 3
 * surround sound, 4 magic sound, 5 live treble, -1 none.
 */
public class EqualizerPreset {
    private static final int[] NAMES = {R.string.equalizer_effect_electronic_tube, R.string.equalizer_effect_3d_rotate,
            R.string.equalizer_effect_tone_low, R.string.equalizer_effect_surround_sound,
            R.string.equalizer_effect_magic_sound, R.string.equalizer_effect_Live_treble};
    private final Effect effect;

    EqualizerPreset(int id) {
        effect = new Effect(id);
    }

    public Effect getEffect() {
        return effect;
    }

    public static class Effect {
        private final int id;

        Effect(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Empty for no preset.
         */
        public String getName(Context context) {
            return id >= 0 && id < NAMES.length ? context.getString(NAMES[id]) : "";
        }
    }
}
