/*
 * Drives one system Equalizer at a time. open attaches it to an audio session, and apply maps the
 * ten user bands, plus this engine's curve, onto however many bands the device offers. Levels set
 * through setBandLevel or setBandLevels go into the static array and are applied at once, or at
 * the next successful open.
 */
package app.music.feature.media.effects.equalizer;

import android.media.audiofx.Equalizer;

import com.lb.library.Logger;

/**
 * Ten equalizer bands (31 Hz to 16 kHz) over the system equalizer of an audio session. Each
 * device band takes the level of the nearest of the ten bands, plus the preset's offset.
 */
public class EqualizerEngine {
    /**
     * The user's ten band levels in millibel, shared by every engine.
     */
    public static final int[] bandValues = new int[10];
    private static final int[] FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    private final int preset;
    private final int[] curve;
    private Equalizer equalizer;
    /**
     * Stays -1 until the first successful open.
     */
    private int sessionId = -1;

    EqualizerEngine(int preset, int[] curve) {
        this.preset = preset;
        this.curve = curve;
    }

    private void apply() {
        if (equalizer == null) {
            return;
        }
        try {
            short[] range = equalizer.getBandLevelRange();
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // getCenterFreq is in milliHertz; e.g. 60000 becomes 60 Hz, nearest to 62, index
                // 1. On a tie the lower band wins, because only a strictly smaller distance
                // replaces it.
                int hz = equalizer.getCenterFreq(band) / 1000;
                int nearest = 0;
                for (int i = 1; i < FREQUENCIES.length; i++) {
                    if (Math.abs(FREQUENCIES[i] - hz) < Math.abs(FREQUENCIES[nearest] - hz)) {
                        nearest = i;
                    }
                }
                // A user level of 1200 plus a curve offset of 600 gives 1800, which becomes
                // range[1] when that is lower.
                int level = Math.max(range[0], Math.min(range[1], bandValues[nearest] + curve[nearest]));
                equalizer.setBandLevel(band, (short) level);
            }
        } catch (Exception e) {
            Logger.logException("EqualizerEngine", e);
        }
    }

    public void open(int sessionId) {
        try {
            // A call for the same session keeps the equalizer and only re-enables and reapplies
            // it.
            if (equalizer == null || this.sessionId != sessionId) {
                release();
                equalizer = new Equalizer(1000, sessionId);
                this.sessionId = sessionId;
            }
            equalizer.setEnabled(true);
            apply();
        } catch (Exception e) {
            Logger.logException("EqualizerEngine", e);
            // After a failure equalizer is null, so apply and later level changes do nothing until
            // an open succeeds.
            release();
        }
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * In Hz.
     */
    public int getCenterFrequency(int band) {
        return FREQUENCIES[band];
    }

    public int getBandCount() {
        return FREQUENCIES.length;
    }

    public int getPreset() {
        return preset;
    }

    public void setBandLevel(int band, int level) {
        bandValues[band] = level;
        apply();
    }

    public void setBandLevels(int[] levels) {
        // levels needs at least ten entries; passing bandValues itself only reapplies.
        if (levels != bandValues) {
            System.arraycopy(levels, 0, bandValues, 0, bandValues.length);
        }
        apply();
    }
}
