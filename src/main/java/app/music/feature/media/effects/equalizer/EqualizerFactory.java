package app.music.feature.media.effects.equalizer;

/**
 * Builds the equalizer engine of a sound-effect preset: 0 electronic tube, 1 3D rotation, 2 low
 * tone, 3 surround sound, 4 magic sound, 5 live treble; any other value is flat.
 */
public class EqualizerFactory {
    /**
     * Each preset's offsets in millibel, added to the user's ten band levels.
     */
    private static final int[][] CURVES = {
            {300, 200, 100, 0, 0, 0, -100, -100, 0, 100},
            {200, 100, 0, -100, 0, 100, 200, 200, 100, 0},
            {600, 500, 400, 200, 0, 0, 0, 0, 0, 0},
            {300, 200, 0, -100, -200, -100, 0, 200, 300, 300},
            {400, 200, 0, 200, 400, 200, 0, 200, 400, 200},
            {0, 0, 0, 0, 0, 100, 300, 500, 600, 600},
    };

    public static EqualizerEngine create(int preset) {
        return new EqualizerEngine(preset, preset >= 0 && preset < CURVES.length ? CURVES[preset] : new int[10]);
    }
}
