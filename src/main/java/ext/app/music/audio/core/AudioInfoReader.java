package ext.app.music.audio.core;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prisario.music.entity.Music;
import com.lb.library.Logger;

import app.util.MediaDataSources;

/**
 * Reads a file's bit rate and sample rate from its first track. Runs on a worker thread.
 */
public class AudioInfoReader {
    private static final AudioInfoReader instance = new AudioInfoReader();
    private volatile boolean enabled = true;

    public static AudioInfoReader getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {bitRate, sampleRate}; -1 for a value that is unknown or while reading is off.
     */
    public int[] readBitRateAndSampleRate(Music music) {
        int[] info = {-1, -1};
        if (!enabled) {
            return info;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            MediaDataSources.setExtractorSource(extractor, music);
            if (extractor.getTrackCount() > 0) {
                MediaFormat format = extractor.getTrackFormat(0);
                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    info[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
        } catch (Exception e) {
            Logger.logException("AudioInfoReader", e);
        } finally {
            extractor.release();
        }
        return info;
    }
}
