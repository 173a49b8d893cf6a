package com.prisario.music.activity;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric's extractor with sample times: a track's samples are its KEY_MAX_INPUT_SIZE byte
 * reads, sharing its KEY_DURATION evenly; seekTo moves to the sample holding the time.
 */
@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor extends ShadowMediaExtractor {

    private int sampleSize() {
        return getTrackFormat(getSampleTrackIndex()).getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
    }

    private long sampleUs() {
        List<?> tracks = ReflectionHelpers.getField(this, "tracks");
        byte[] data = ReflectionHelpers.getField(tracks.get(getSampleTrackIndex()), "sampleData");
        // Ceiling division, so a short final chunk still counts as a sample: 1000 bytes at size
        // 300 gives (1000 + 299) / 300 = 4 samples, and a 4,000,000 us duration gives 1,000,000 us
        // each.
        int count = (data.length + sampleSize() - 1) / sampleSize();
        return getTrackFormat(getSampleTrackIndex()).getLong(MediaFormat.KEY_DURATION) / count;
    }

    private int[] positions() {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    @Implementation
    protected long getSampleTime() {
        // Integer division floors the byte read position to the sample it falls in: position 600
        // with size 300 and 1,000,000 us per sample reports 2,000,000 us.
        return positions()[getSampleTrackIndex()] / sampleSize() * sampleUs();
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // Seeking to 2,500,000 us floors to sample 2, so the read position becomes 600, the start
        // of that sample.
        positions()[getSampleTrackIndex()] = (int) (timeUs / sampleUs()) * sampleSize();
    }
}
