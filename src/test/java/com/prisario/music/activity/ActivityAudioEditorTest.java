/*
 * Tests drive the audio editor under Robolectric on a fake song held by the shadow media
 * extractor. open writes 25 samples of 512 bytes to a temporary file, registers them as a single
 * 10 s track for that path, and starts the editor with a Music extra that points at the file. hold
 * presses a range button and runs the main looper for a while, so the repeated steps happen. text
 * reads the range labels. The tests then check that a bad range is refused and that the saved cut
 * matches the samples byte for byte. open also replaces the activity and the samples field that
 * cut compares against, so a test that reopens must do so before it cuts.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AppHolder;
import com.prisario.music.entity.Music;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The audio editor picks a range with held buttons, refuses an end before the start and
 * saves the samples of the range to a new file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class ActivityAudioEditorTest {

    /**
     * Each test gets a fresh folder for its song file, and the folder is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityAudioEditor activity;
    /**
     * The bytes written to the song and registered as its track; cut compares the saved file
     * against a slice of them.
     */
    private byte[] samples;

    @Before
    public void setUp() throws Exception {
        // AppHolder gets the Robolectric application before any activity is built.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        // MPEG audio by default; otherAudioIsCutThroughTheMuxer opens again with AAC.
        open("audio/mpeg");
    }

    /** Opens the editor on a 10 s song of 25 samples of 512 bytes, 0.4 s each. */
    private void open(String mime) throws Exception {
        // The mime length goes into the name ("audio/mpeg" gives 10, "audio/mp4a-latm" gives 15),
        // so a second open in the same test asks newFile for a different name instead of one that
        // already exists.
        File song = folder.newFile("Tune" + mime.length());
        samples = new byte[25 * 512];
        for (int i = 0; i < samples.length; i++) {
            // Each byte mixes its offset with its sample number, so samples differ from one
            // another and a slice taken at the wrong offset fails: byte 0 is 0, while byte 512 is
            // 3585 cast to byte, which is 1.
            samples[i] = (byte) (i * 7 + i / 512);
        }
        FileOutputStream out = new FileOutputStream(song);
        out.write(samples);
        out.close();
        MediaFormat format = MediaFormat.createAudioFormat(mime, 44100, 2);
        // A 512-byte maximum input matches the sample size, so each read returns one whole sample.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 512);
        // 10,000,000 µs is 10 s; 10 s over 25 samples gives the 0.4 s per sample used in the range
        // arithmetic.
        format.setLong(MediaFormat.KEY_DURATION, 10000000L);
        // The track is keyed by the file path, so the extractor returns these samples when the
        // editor opens this song.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, samples);
        Music music = new Music(1);
        music.setTitle("Tune");
        music.setPath(song.getPath());
        // The Music duration is in milliseconds and agrees with the track's 10 s.
        music.setDuration(10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioEditor.class).putExtra("KEY_MUSIC", music);
        activity = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
    }

    /** Holds the button down for the given time; it steps at once, then every 100 ms. */
    private void hold(int id, int millis) {
        View button = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Both events carry the same down time; the up event's time is millis later, which matches
        // the span the looper has run.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by millis runs each repeat step scheduled in that span: 50 ms
        // allows only the immediate step, and 150 ms allows the steps at 0 and 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        // One half-second step still reads 00:00, so the label shows whole seconds.
        hold(R.id.editor_start_plus, 50);
        assertTrue(text(R.id.editor_start), text(R.id.editor_start).contains("00:00"));
        // 1950 ms gives steps at 0, 100 … 1900 ms, which is 20 steps.
        hold(R.id.editor_start_plus, 1950);
        // 20 steps of half a second.
        assertTrue(text(R.id.editor_start), text(R.id.editor_start).contains("00:10"));
        // The end is still at the full length, so the start is no longer before the end.
        assertTrue(text(R.id.editor_end), text(R.id.editor_end).contains("00:10"));
        // After the reset, the assertions below see only toasts raised by these two clicks.
        ShadowToast.reset();
        activity.findViewById(R.id.editor_save).performClick();
        assertEquals(activity.getString(R.string.audio_editor_range_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.editor_preview).performClick();
        assertEquals(activity.getString(R.string.audio_editor_range_error), ShadowToast.getTextOfLatestToast());
        // list() returns null when the public music directory was never created; both null and
        // empty mean nothing was written.
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).list();
        assertTrue(files == null || files.length == 0);
    }

    @Test
    public void theRangeIsSavedToAShorterFile() throws Exception {
        cut(".mp3");
    }

    @Test
    public void otherAudioIsCutThroughTheMuxer() throws Exception {
        // The test expects an .m4a output when the source is this AAC mime.
        open("audio/mp4a-latm");
        cut(".m4a");
    }

    /** Cuts 1 s to 9 s: samples 2 (0.8 s) to 22 (8.8 s), the ones holding the range. */
    private void cut(String extension) throws Exception {
        // Two steps on each side move the start from 0 s to 1 s and the end from 10 s to 9 s.
        hold(R.id.editor_start_plus, 150);
        hold(R.id.editor_end_minus, 150);
        assertTrue(text(R.id.editor_start), text(R.id.editor_start).contains("00:01"));
        assertTrue(text(R.id.editor_end), text(R.id.editor_end).contains("00:09"));
        ShadowToast.reset();
        activity.findViewById(R.id.editor_save).performClick();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Saving finishes off the main thread, so the loop alternates looper runs and 20 ms sleeps
        // until a toast appears, for at most 200 rounds.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        String[] files = dir.list();
        // Exactly one file, so the save wrote nothing else.
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].startsWith("Tune_") && files[0].endsWith(extension));
        byte[] cut = Files.readAllBytes(new File(dir, files[0]).toPath());
        // Bytes 1024 up to but not including 11776 are samples 2 to 22: sample 2 spans 0.8–1.2 s
        // and holds 1 s, and sample 22 spans 8.8–9.2 s and holds 9 s.
        assertArrayEquals(Arrays.copyOfRange(samples, 2 * 512, 23 * 512), cut);
    }
}
