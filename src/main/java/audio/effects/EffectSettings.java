package audio.effects;

import app.util.MusicPreference;

/**
 * The saved sound-effect preset of the equalizer, -1 for none.
 */
public class EffectSettings {

    public static int getEqualizerPreset() {
        return MusicPreference.getInstance().getInt("equalizer_preset", -1);
    }

    static void setEqualizerPreset(int preset) {
        MusicPreference.getInstance().setInt("equalizer_preset", preset);
    }
}
