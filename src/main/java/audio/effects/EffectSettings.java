package audio.effects;

import app.util.MusicPreference;

/**
 * The saved sound-effect preset of the equalizer, -1 for none, and the saved band levels.
 */
public class EffectSettings {

    public static int getEqualizerPreset() {
        return MusicPreference.getInstance().getInt("equalizer_preset", -1);
    }

    static void setEqualizerPreset(int preset) {
        MusicPreference.getInstance().setInt("equalizer_preset", preset);
    }

    /**
     * The ten band levels in millibel.
     */
    public static int[] getBandValues() {
        int[] values = new int[10];
        for (int i = 0; i < values.length; i++) {
            values[i] = MusicPreference.getInstance().getInt("equalizer_band_" + i, 0);
        }
        return values;
    }

    public static void setBandValues(int[] values) {
        for (int i = 0; i < values.length; i++) {
            MusicPreference.getInstance().setInt("equalizer_band_" + i, values[i]);
        }
    }
}
