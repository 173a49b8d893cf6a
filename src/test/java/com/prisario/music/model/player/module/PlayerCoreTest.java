/*
 * Drives the app's playback stack under Robolectric. Before each test, a temporary folder gets
 * three zero-filled songs whose titles and 10 s durations are registered with the metadata and
 * MediaPlayer shadows; the library scan takes them in, and a new AudioController is started and
 * waited on. setUp clears the singletons by reflection so state does not carry between tests.
 * Private fields of BassPlayer and its engine are read the same way to reach the real MediaPlayer
 * and the player thread's looper. Time moves only through settle, waitFor and advance, which drain
 * the main and player loopers, so each command that posts work needs one of them before its effect
 * is asserted.
 */
package com.prisario.music.model.player.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.lb.library.AppHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;

import app.data.db.MusicManager;
import app.lib.music.module.player.task.TaskExecutor;
import app.player.bass.BassPlayer;
import app.playmode.PlayQueueListener;
import app.util.MusicPreference;
import audio.effects.BassBoostController;
import audio.effects.EqualizerController;
import audio.effects.EqualizerManager;
import audio.effects.LoudnessController;
import audio.effects.ReverbController;
import audio.effects.VirtualizerController;
import audio.effects.VisualizerController;
import ext.app.music.audio.core.service.PlayServiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Playback from a tap to sound through AudioController, PlayQueue, the play modes, BassPlayer and
 * the MediaPlayer engine; Robolectric's MediaPlayer shadow stands in for the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCoreTest {

    /**
     * A new folder for each test, removed afterwards, holding the song files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by start() in setUp and again in the tests that imitate a restart.
     */
    private AudioController controller;
    private List<Music> songs;
    private final Recorder recorder = new Recorder();

    /**
     * Collects what the controller reports to listeners: position ticks, events and state
     * refreshes, for later assertions.
     */
    static class Recorder implements ActivityReference {
        final List<Integer> positions = new ArrayList<>();
        final List<Object> events = new ArrayList<>();
        int refreshes;

        @Override
        public void onPositionChanged(int position) {
            positions.add(position);
        }

        @Override
        public void onEventReceived(Object event) {
            events.add(event);
        }

        @Override
        public void onStateRefresh() {
            refreshes++;
        }
    }

    @Before
    public void setUp() throws Exception {
        // AppHolder is given the application before any singleton below is built.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // The previous test's MusicManager is closed before its static field is cleared.
        MusicManager old = (MusicManager) get(MusicManager.class, null, "instance");
        if (old != null) {
            old.close();
        }
        // Clearing each class's static instance field makes its getInstance build a new object for
        // this test; AudioHelper's field is named INSTANCE instead.
        for (Class<?> type : new Class<?>[]{MusicManager.class, MusicPreference.class, AudioController.class, PlayerModule.class, RemoteControlManager.class}) {
            set(type, null, "instance", null);
        }
        set(AudioHelper.class, null, "INSTANCE", null);
        set(HeadsetPlugController.class, null, "instance", null);
        set(PlayServiceHelper.class, null, "instance", null);
        // Three 10 s songs, scanned as the library; the set read back must hold exactly the three.
        File dir = folder.newFolder("music");
        song(dir, "a.mp3", "Alpha", 10000);
        song(dir, "b.mp3", "Bravo", 10000);
        song(dir, "c.mp3", "Charlie", 10000);
        MusicManager.getInstance().scanMusic(Arrays.asList(dir.getPath()));
        songs = MusicManager.getInstance().getMusics(new MusicSet(-1));
        assertEquals(3, songs.size());
        // Every test starts from a controller whose saved queue is already applied.
        controller = start();
    }

    /**
     * Focus settings of this test's AudioHelper (simultaneous play) do not carry over.
     */
    @After
    public void tearDown() throws Exception {
        set(AudioHelper.class, null, "INSTANCE", null);
    }

    /**
     * Reflection helpers: a null target reaches a static field, as used for the singletons, and
     * setAccessible opens private fields.
     */
    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * A 100 kB file the library scan takes in, which the MediaPlayer shadow plays for durationMs.
     */
    static File song(File dir, String name, String title, int durationMs) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100000]);
        out.close();
        // The 100000 zero bytes only give the file a size. Title and duration come from the
        // shadows, keyed by this path's DataSource.
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * The first getInstance, as at app start: waits until the saved queue is applied.
     */
    private AudioController start() throws Exception {
        controller = AudioController.getInstance();
        // The listener is attached before the wait, so anything reported while loading is recorded
        // too.
        controller.addListener(recorder);
        // waitFor fails the test if loaded is not true within 5 s.
        waitFor(() -> controller.loaded);
        return controller;
    }

    /**
     * Reads BassPlayer's private executor to get the looper of the thread that runs player work,
     * so the tests can drain it like the main looper.
     */
    private Looper playerLooper() throws Exception {
        TaskExecutor executor = (TaskExecutor) get(BassPlayer.class, controller.player, "executor");
        return executor.getHandler().getLooper();
    }

    private MediaPlayer mediaPlayer() throws Exception {
        // Reaches the engine inside BassPlayer, then its private MediaPlayer, looking up the field
        // on the engine's runtime class.
        Object engine = get(BassPlayer.class, controller.player, "engine");
        return (MediaPlayer) get(engine.getClass(), engine, "player");
    }

    private ShadowMediaPlayer shadowPlayer() throws Exception {
        // The shadow exposes what was set on the player, such as the left volume the volume tests
        // read.
        return Shadow.extract(mediaPlayer());
    }

    /**
     * Runs the main and player loopers (and waits for background threads) until nothing is left.
     */
    private void settle() throws Exception {
        // Six rounds of draining both loopers with 5 ms sleeps, so work passed from one looper to
        // the other or from background threads gets several chances to run. The main clock does
        // not move here.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(playerLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms while pumping the loopers, and fails with "timed out" after 5000 ms of
        // wall time. The player looper is skipped while controller is null, because playerLooper
        // reads controller.player. A final settle lets follow-up work finish.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (controller != null) {
                shadowOf(playerLooper()).idle();
            }
            Thread.sleep(10);
        }
        settle();
    }

    /**
     * Lets ms of playback time pass, in 100 ms steps.
     */
    private void advance(long ms) throws Exception {
        // Moves the main clock forward 100 ms at a time and drains the player looper after each
        // step, so timed callbacks such as position ticks and song ends fire in order. For
        // example, advance(10500) takes 105 steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(playerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    private Music current() {
        return controller.getCurrentMusic();
    }

    private void mode(int type, int loop) {
        // PlayQueueListener.create builds the mode from a type and a loop constant; the controller
        // then uses it for the current queue.
        controller.setAudioMode(PlayQueueListener.create(type, loop));
    }

    /** A tap on the library's song at the index. */
    private void play(int index) throws Exception {
        play(songs, index);
    }

    /** A tap on the song at the index of the list: the list becomes the queue. */
    private void play(List<Music> queue, int index) throws Exception {
        // settle lets the player thread open and start the song before the caller asserts.
        controller.setQueue(queue, index);
        settle();
    }

    /** A song outside the library, at a path of the test folder. */
    private Music outside(int id, String name, String title) {
        // No file is created at this path, so the song does not exist unless the caller writes
        // one.
        Music music = new Music(id);
        music.setPath(new File(folder.getRoot(), name).getPath());
        music.setTitle(title);
        return music;
    }

    /** A song whose file the player refuses. */
    private Music broken() throws Exception {
        // The file is real, so the song exists, but the MediaPlayer shadow throws IOException when
        // this path is set as its data source.
        File file = song(folder.getRoot(), "broken.mp3", "Broken", 10000);
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("bad"));
        return outside(9001, "broken.mp3", "Broken");
    }

    /**
     * After 3000 ms of advance, the position is expected near 3000, and the check allows 2500 to
     * 3500.
     */
    @Test
    public void tapOnSongStartsItAndPositionTicks() throws Exception {
        play(1);
        assertTrue(controller.isPlaying());
        assertEquals(songs.get(1), current());
        assertTrue(mediaPlayer().isPlaying());
        advance(3000);
        int position = controller.getPosition();
        assertTrue("position " + position, position >= 2500 && position <= 3500);
        // Ticks reach the listener repeatedly during playback, and the last one is at least 2000.
        assertTrue(recorder.positions.size() >= 2);
        assertTrue(recorder.positions.get(recorder.positions.size() - 1) >= 2000);

        controller.pause();
        settle();
        assertFalse(controller.isPlaying());
        assertFalse(mediaPlayer().isPlaying());
        // Pausing stores the progress as song id and position; the position stored after about 3 s
        // of play is at least 2500.
        assertEquals(songs.get(1).getId(), MusicPreference.getInstance().getMusicProgress()[0]);
        assertTrue(MusicPreference.getInstance().getMusicProgress()[1] >= 2500);

        // A tap on the song that is current toggles it; with "replay song" on it starts again.
        play(1);
        assertTrue(controller.isPlaying());
        assertTrue(controller.getPosition() >= 2500);
        // With this preference set, a tap on the current song restarts it, so the position falls
        // under 500.
        MusicPreference.getInstance().setBoolean("preference_replay_song", true);
        play(1);
        assertTrue(controller.isPlaying());
        assertTrue("restarted at " + controller.getPosition(), controller.getPosition() < 500);
    }

    @Test
    public void nextAndPreviousFollowEachPlayMode() throws Exception {
        // With loop all the queue wraps: from 0, next gives 1, two more give 2 and then 0, and
        // previous from 0 wraps back to 2.
        mode(PlayQueueListener.TYPE_SEQUENTIAL, PlayQueueListener.LOOP_ALL);
        play(0);
        controller.playNext();
        settle();
        assertEquals(songs.get(1), current());
        assertTrue(controller.isPlaying());
        controller.playNext();
        controller.playNext();
        settle();
        assertEquals(songs.get(0), current());
        controller.playPrevious();
        settle();
        assertEquals(songs.get(2), current());
        assertTrue(controller.isPlaying());

        // Repeat one still moves on a manual next.
        mode(PlayQueueListener.TYPE_SEQUENTIAL, PlayQueueListener.LOOP_SINGLE);
        // The current song is 2, so next wraps to 0 even in repeat one.
        controller.playNext();
        settle();
        assertEquals(songs.get(0), current());

        // Shuffle visits every song once per round, and previous retraces it.
        mode(PlayQueueListener.TYPE_RANDOM, PlayQueueListener.LOOP_ALL);
        // Three songs, starting from the current one, cover all three, so none repeats in the
        // round. Previous then returns to seen.get(1), the song before the third.
        List<Music> seen = new ArrayList<>();
        seen.add(current());
        controller.playNext();
        settle();
        seen.add(current());
        controller.playNext();
        settle();
        seen.add(current());
        assertTrue(seen.containsAll(songs));
        controller.playPrevious();
        settle();
        assertEquals(seen.get(1), current());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void shufflePlayAndQueueEdits() throws Exception {
        // A null set with the songs switches to random with loop all and starts playing.
        controller.playSet(null, songs);
        settle();
        assertTrue(controller.getAudioMode().isRandom());
        assertEquals(PlayQueueListener.LOOP_ALL, controller.getAudioMode().getLoopMode());
        assertTrue(controller.isPlaying());

        // "Play next" goes right after the current song and is played next.
        File extra = song(folder.getRoot(), "d.mp3", "Delta", 10000);
        // A new song outside the library is inserted into the queue right after the playing index.
        Music delta = new Music(9100);
        delta.setPath(extra.getPath());
        controller.appendMusicToNext(delta);
        assertEquals(delta, controller.getMusicList(false).get(controller.getPlayingIndex() + 1));
        controller.playNext();
        settle();
        assertEquals(delta, current());

        // Removing the playing song moves on and keeps playing; removing every song stops.
        controller.removeMusicAt(controller.getPlayingIndex());
        settle();
        // Four songs minus the removed one leaves three, and playback goes on with another song.
        assertEquals(3, controller.getQueueSize());
        assertNotEquals(delta, current());
        assertTrue(controller.isPlaying());
        // Clearing stops the MediaPlayer itself, not only the controller's state.
        controller.clearQueue();
        settle();
        assertEquals(0, controller.getQueueSize());
        assertFalse(controller.isPlaying());
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void endOfSongAdvancesRepeatsOrStops() throws Exception {
        // 10500 ms runs past the first 10000 ms song, so its end moves to song 1 in loop all.
        mode(PlayQueueListener.TYPE_SEQUENTIAL, PlayQueueListener.LOOP_ALL);
        play(0);
        advance(10500);
        assertEquals(songs.get(1), current());
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());

        // In repeat one, 10000 ms more ends song 1 and starts it again instead of moving on.
        mode(PlayQueueListener.TYPE_SEQUENTIAL, PlayQueueListener.LOOP_SINGLE);
        advance(10000);
        assertEquals(songs.get(1), current());
        assertTrue(controller.isPlaying());

        // Repeat off: the last song ends the queue, the first is loaded and nothing plays.
        mode(PlayQueueListener.TYPE_SEQUENTIAL, PlayQueueListener.LOOP_OFF);
        // Starting at the last song, 2: its end wraps to song 0, which is loaded but not played.
        play(2);
        advance(10500);
        assertEquals(songs.get(0), current());
        assertFalse(controller.isPlaying());
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void shuffleWithRepeatOffPlaysEachSongOnceThenNextWalksANewRound() throws Exception {
        // With three 10 s songs, the second is playing after 10500 ms and the third after another
        // 10000. When the third ends, nothing plays, because each song has been played once.
        mode(PlayQueueListener.TYPE_RANDOM, PlayQueueListener.LOOP_OFF);
        play(0);
        advance(10500);
        assertNotEquals(songs.get(0), current());
        assertTrue(controller.isPlaying());
        advance(10000);
        assertTrue(controller.isPlaying());
        advance(10000);
        assertFalse(controller.isPlaying());

        // The first next after the end shuffles a new round; the next one steps through it.
        controller.playNext();
        settle();
        // A snapshot of the new round's order. The next playNext must keep this order and step to
        // the following index, wrapping modulo 3; for example, from index 2 it goes to 0.
        List<?> order = new ArrayList<>(controller.getAudioMode().getQueue());
        int at = order.indexOf(current());
        controller.playNext();
        settle();
        assertEquals(order, controller.getAudioMode().getQueue());
        assertEquals(order.get((at + 1) % 3), current());
    }

    @Test
    public void unplayableFilesAreSkipped() throws Exception {
        // The queue holds a file the player rejects, a path with no file, then a real song.
        // Starting on the rejected file shows the format toast and plays nothing.
        Music bad = broken();
        Music gone = outside(9002, "gone.mp3", "Gone");
        play(Arrays.asList(bad, gone, songs.get(0)), 0);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(free.download.mp3.audio.music.R.string.invalid_music_format, "Broken"),
                ShadowToast.getTextOfLatestToast());
        // advance(2100) is enough for each skip: first to the missing song with its own toast,
        // then to the playable one.
        advance(2100);
        assertEquals(gone, current());
        assertEquals(RuntimeEnvironment.getApplication().getString(free.download.mp3.audio.music.R.string.invalid_music_not_exists, "Gone"),
                ShadowToast.getTextOfLatestToast());
        advance(2100);
        assertEquals(songs.get(0), current());
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void anUnplayableSongReachedByPreviousIsSkippedBackwards() throws Exception {
        // The queue is song 0, the broken song, then song 1, starting at index 2. Previous lands
        // on the broken song, and its skip goes on backwards to song 0 instead of forward to song
        // 1.
        Music bad = broken();
        mode(PlayQueueListener.TYPE_SEQUENTIAL, PlayQueueListener.LOOP_ALL);
        play(Arrays.asList(songs.get(0), bad, songs.get(1)), 2);
        controller.playPrevious();
        settle();
        assertEquals(bad, current());
        advance(2100);
        assertEquals(songs.get(0), current());
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void queueAndPositionSurviveRestart() throws Exception {
        // A pause and 600 ms more precede the wait, which lasts until the set with id -9 holds
        // three songs, before the restart is imitated.
        mode(PlayQueueListener.TYPE_RANDOM, PlayQueueListener.LOOP_SINGLE);
        play(1);
        advance(3000);
        controller.pause();
        advance(600);
        waitFor(() -> MusicManager.getInstance().getMusics(new MusicSet(-9)).size() == 3);

        set(AudioController.class, null, "instance", null);
        set(MusicPreference.class, null, "instance", null);
        controller = null;
        // With the instance fields cleared, start builds a new controller, which must restore the
        // queue, the mode, the song and the paused position from storage.
        controller = start();
        assertEquals(songs, controller.getMusicList(false));
        assertTrue(controller.getAudioMode().isRandom());
        assertEquals(PlayQueueListener.LOOP_SINGLE, controller.getAudioMode().getLoopMode());
        assertEquals(songs.get(1), current());
        assertFalse(controller.isPlaying());
        int position = controller.getPosition();
        assertTrue("restored at " + position, position >= 2500 && position <= 3500);
        // Playing continues from the restored position, not from 0.
        controller.play();
        settle();
        assertTrue(controller.isPlaying());
        assertTrue(controller.getPosition() >= 2500);
    }

    @Test
    public void fadeAndGaplessSettingsShapeTheVolume() throws Exception {
        // With fade on, the left volume is still rising at 300 ms, between 0 and 0.6, and is full
        // at 1300 ms.
        controller.setFadeEnabled(true);
        play(0);
        advance(300);
        float early = shadowPlayer().getLeftVolume();
        assertTrue("fading in at " + early, early > 0f && early < 0.6f);
        advance(1000);
        assertEquals(1f, shadowPlayer().getLeftVolume(), 0.001f);
        // A faded pause keeps the MediaPlayer running while the volume falls, below 0.8 at 400 ms,
        // and stops it by 1400 ms after the pause.
        controller.pause();
        advance(400);
        assertTrue(shadowPlayer().getLeftVolume() < 0.8f);
        assertTrue(mediaPlayer().isPlaying());
        advance(1000);
        assertFalse(mediaPlayer().isPlaying());
        // The fade-out ends silent, and a play without fading is at full volume again.
        assertEquals(0f, shadowPlayer().getLeftVolume(), 0.001f);
        controller.setFadeEnabled(false);
        controller.play();
        settle();
        assertEquals(1f, shadowPlayer().getLeftVolume(), 0.001f);

        // Gapless off: each song fades in and out over the fade duration.
        controller.setFadeEnabled(false);
        controller.setGaplessPlayback(false);
        // Fade duration 3000 ms: at 1000 ms the volume is under 0.5 and at 4000 ms it is full. At
        // 8500 ms, 1500 ms before the 10000 ms end, the fade-out has brought it under 0.6.
        controller.setFadeDuration(3000);
        play(1);
        advance(1000);
        float start = shadowPlayer().getLeftVolume();
        assertTrue("edge fade-in at " + start, start > 0f && start < 0.5f);
        advance(3000);
        assertEquals(1f, shadowPlayer().getLeftVolume(), 0.001f);
        advance(4500);
        assertTrue("edge fade-out at " + shadowPlayer().getLeftVolume(), shadowPlayer().getLeftVolume() < 0.6f);

        // Gapless on again: full volume at once.
        controller.setGaplessPlayback(true);
        settle();
        assertEquals(1f, shadowPlayer().getLeftVolume(), 0.001f);

        // Replay gain without a tag uses the preamp for untagged files: -6 dB is about half.
        controller.setEffectChain(l -> l.onReplayGainModeChanged(1) | l.setPreampWithoutTag(-6f), false);
        settle();
        assertEquals(0.501f, shadowPlayer().getLeftVolume(), 0.01f);
    }

    @Test
    public void trackReplayGainComesFromTheFilesTag() throws Exception {
        // Replaces the zero-filled song with 20 blocks of 417 bytes, each beginning with the same
        // four fixed bytes, then uses jaudiotagger to add a TXXX frame with a -6.00 dB track gain.
        File file = new File(songs.get(0).getPath());
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 20; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            out.write(frame);
        }
        out.close();
        AudioFile audio = AudioFileIO.read(file);
        AbstractID3v2Tag tag = (AbstractID3v2Tag) audio.getTagOrCreateAndSetDefault();
        AbstractID3v2Frame txxx = tag.createFrame("TXXX");
        txxx.setBody(new FrameBodyTXXX((byte) 0, "REPLAYGAIN_TRACK_GAIN", "-6.00 dB"));
        tag.setField(txxx);
        // commit writes the tag into the file on disk before the song is queued.
        audio.commit();

        // With mode 1, the tagged gain gives the same 0.501 factor as the untagged preamp case
        // above, since both are −6 dB. Mode 0 brings the volume back to 1.
        controller.setEffectChain(l -> l.onReplayGainModeChanged(1), false);
        controller.setQueue(songs, 0);
        advance(2000);
        assertEquals(songs.get(0), current());
        assertEquals(0.501f, shadowPlayer().getLeftVolume(), 0.01f);
        controller.setEffectChain(l -> l.onReplayGainModeChanged(0), false);
        settle();
        assertEquals(1f, shadowPlayer().getLeftVolume(), 0.001f);
    }

    @Test
    public void favouriteToggleIsStoredAndShown() throws Exception {
        play(0);
        Music music = current();
        // The first toggle returns true and marks the same Music object the queue holds.
        assertTrue(controller.toggleFavorite(music));
        assertTrue(music.isFavorite());
        // Polls until the set with id 1 contains the song; listeners have been told to refresh by
        // then.
        waitFor(() -> MusicManager.getInstance().getMusics(new MusicSet(1)).contains(music));
        assertTrue(recorder.refreshes > 0);
        controller.toggleFavorite(music);
        waitFor(() -> MusicManager.getInstance().getMusics(new MusicSet(1)).isEmpty());
        assertFalse(current().isFavorite());
    }

    @Test
    public void sleepTimerCountsDownThenStopsOrFinishesTheSong() throws Exception {
        final List<long[]> updates = new ArrayList<>();
        PlayerModule.getInstance().addSleepListener((state, value) -> updates.add(new long[]{state, value}));
        // After-timer operation 0 with a 3000 ms timer: at 1500 ms the state is 0 with at most
        // 1600 ms left, and at 3500 ms the state is 2 and playback has stopped.
        MusicPreference.getInstance().setAfterTimerOperation(0);
        play(0);
        PlayerModule.getInstance().startSleep(3000);
        advance(1500);
        assertEquals(0, PlayerModule.getInstance().getSleepState());
        assertTrue(PlayerModule.getInstance().getSleepRemaining() <= 1600);
        assertTrue(updates.size() >= 2);
        advance(2000);
        assertEquals(2, PlayerModule.getInstance().getSleepState());
        assertFalse(controller.isPlaying());

        // Finish the current song first: the song that ends does not advance.
        MusicPreference.getInstance().setTimerAfterPlay(true);
        // With timerAfterPlay on, a 1000 ms timer is in state 1 at 1500 ms while the song keeps
        // playing. Once the song has ended, the state is 2 and nothing plays.
        controller.play();
        settle();
        PlayerModule.getInstance().startSleep(1000);
        advance(1500);
        assertEquals(1, PlayerModule.getInstance().getSleepState());
        assertTrue(controller.isPlaying());
        advance(10000);
        assertEquals(2, PlayerModule.getInstance().getSleepState());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void shakeCallsNextAndItsSensitivityFollowsTheLevel() throws Exception {
        play(0);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        RemoteControlManager.getInstance().setEnabled(true);
        // A reading of only 9.8 on z is gravity at rest and changes nothing. 25 and 20 on x and y
        // is a hard shake that calls next.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        settle();
        assertEquals(songs.get(0), current());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 20f, 9.8f}).build());
        settle();
        assertEquals(songs.get(1), current());
        assertTrue(controller.isPlaying());
        play(0);
        // Moves the main clock on so the next shake is not counted as part of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Shakes count a second apart. A 2 g shake: too weak at the lowest level, enough at the highest.
        RemoteControlManager.getInstance().setShakeLevel(0f);
        // The magnitude is sqrt(17² + 9.8²) ≈ 19.6, about 2 × 9.8, which is the 2 g shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{17f, 0f, 9.8f}).build());
        settle();
        assertEquals(songs.get(0), current());
        RemoteControlManager.getInstance().setShakeLevel(1f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{17f, 0f, 9.8f}).build());
        settle();
        assertEquals(songs.get(1), current());

        // Disabling takes the manager off the sensor manager's listeners.
        RemoteControlManager.getInstance().setEnabled(false);
        assertFalse(shadowOf(sensors).hasListener(RemoteControlManager.getInstance()));
    }

    @Test
    public void tempoAndPitchReachTheEngine() throws Exception {
        play(0);
        controller.setSpeed(1.25f, true);
        // progressToPitch(0.75) must give 2^0.5, which is 2^(6/12), shown by formatPitch as +6.
        controller.setPitch(TempoUtil.progressToPitch(0.75f), true);
        settle();
        assertEquals(1.25f, controller.getSpeed(), 0.001f);
        assertEquals(Math.pow(2, 0.5), controller.getPitch(), 0.001);
        // The last event the recorder received is the tempo change, carrying the pitch as progress
        // 0.75.
        Object event = recorder.events.get(recorder.events.size() - 1);
        assertTrue(event instanceof TempoUtil.TempoChangeEvent);
        assertEquals(0.75f, ((TempoUtil.TempoChangeEvent) event).getPitchProgress(), 0.001f);
        assertEquals("+6", TempoUtil.formatPitch(0.75f));

        // Saved values come back at start, speed as speed and pitch as pitch.
        set(AudioController.class, null, "instance", null);
        controller = null;
        controller = start();
        // Only AudioController's instance was cleared, so these values are read back through the
        // existing preferences.
        assertEquals(1.25f, controller.getSpeed(), 0.001f);
        assertEquals(Math.pow(2, 0.5), controller.getPitch(), 0.001);
    }

    @Test
    public void transientFocusLossPausesAndItsEndResumes() throws Exception {
        play(0);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Robolectric keeps the last focus request; its listener is called directly to stand in
        // for another app.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        settle();
        assertFalse(controller.isPlaying());
        assertFalse(mediaPlayer().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        settle();
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());

        // A permanent loss stays paused when focus comes back; with no screen open the app asks
        // about resuming next time a screen opens.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        settle();
        assertTrue(AudioHelper.getInstance().isShowResumeDialog());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        settle();
        assertFalse(controller.isPlaying());

        // Denied focus: nothing starts.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // With the next focus request failing, play must not start the MediaPlayer.
        controller.play();
        settle();
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void effectsGetThePlayersSessionId() throws Exception {
        // The manager puts the stored effects on the controllers as it starts: started first.
        EqualizerManager.getInstance();
        // Bass boost is switched on with strength 500 before play, so it is built on the session
        // that play opens.
        BassBoostController.setEnabled(true);
        BassBoostController.setStrength(500);
        play(0);
        int session = mediaPlayer().getAudioSessionId();
        assertNotEquals(0, session);
        // Every controller holds the playing session; bass boost, on with a strength, is built on it.
        for (Class<?> type : new Class<?>[]{BassBoostController.class, VirtualizerController.class, LoudnessController.class,
                ReverbController.class, EqualizerController.class, VisualizerController.class}) {
            // Each controller's static sessionId must equal the MediaPlayer's session.
            assertEquals(type.getSimpleName(), session, get(type, null, "sessionId"));
        }
        BassBoost bassBoost = (BassBoost) get(BassBoostController.class, null, "bassBoost");
        assertTrue(bassBoost.getEnabled());
    }
    @Test
    public void seekSavesTheProgressAndSeekByStopsAtZero() throws Exception {
        play(0);
        // seek with true stores the 4000 target as the saved progress. seekBy(−10000) from about
        // 4000 would give −6000, which is held at 0, and playback goes on.
        controller.seek(4000, true);
        settle();
        assertTrue("at " + controller.getPosition(), controller.getPosition() >= 4000 && controller.getPosition() < 4300);
        assertEquals(4000, MusicPreference.getInstance().getMusicProgress()[1]);
        controller.seekBy(-10000, true);
        settle();
        assertTrue("at " + controller.getPosition(), controller.getPosition() < 300);
        assertTrue(controller.isPlaying());
    }

    @Test
    public void addedSongsJoinTheQueueAndADragMovesThePlayingOne() throws Exception {
        controller.clearQueue();
        settle();
        // Added to an empty queue, the first song is loaded but does not play.
        controller.appendToQueue(songs.get(0));
        // Appending to an empty queue loads the song without playing it and shows a count toast.
        // Appending two more keeps the library order.
        settle();
        assertEquals("1 songs added to the queue", ShadowToast.getTextOfLatestToast());
        assertEquals(songs.get(0), current());
        assertFalse(controller.isPlaying());
        controller.appendAllToQueue(songs.subList(1, 3));
        settle();
        assertEquals("2 songs added to the queue", ShadowToast.getTextOfLatestToast());
        assertEquals(songs, controller.getMusicList(false));
        // Moving index 0 to 2 moves the playing song, and the playing index follows it to 2.
        controller.swapMusic(0, 2);
        assertEquals(songs.get(0), controller.getMusicList(false).get(2));
        assertEquals(2, controller.getPlayingIndex());
        assertEquals(songs.get(0), current());
    }

    @Test
    public void libraryChangesReachTheQueue() throws Exception {
        play(0);
        // The playing song left the library: the queue drops it and its first song plays.
        controller.filterMusics(new ArrayList<>(songs.subList(1, 3)));
        // Only songs 1 and 2 remain in the library. Playing song 0 is dropped, so the queue
        // shrinks to 2 and its first song, 1, plays.
        settle();
        assertEquals(2, controller.getQueueSize());
        assertEquals(songs.get(1), current());
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());
        // Matching by id, song 2, now at queue index 1, gets the new album.
        controller.updateAlbum(songs.get(2).getId(), "New album");
        settle();
        assertEquals("New album", controller.getMusicList(false).get(1).getAlbum());
    }

    @Test
    public void cancellingATimerThatWaitsForTheSongLetsItAdvance() throws Exception {
        MusicPreference.getInstance().setTimerAfterPlay(true);
        play(0);
        // A 500 ms timer that waits for the song's end is in SLEEP_WAITING at 600 ms. After
        // cancelling, the end at 10000 ms moves on to song 1 as usual.
        PlayerModule.getInstance().startSleep(500);
        advance(600);
        assertEquals(PlayerModule.SLEEP_WAITING, PlayerModule.getInstance().getSleepState());
        PlayerModule.getInstance().cancelSleep();
        advance(10000);
        assertEquals(PlayerModule.SLEEP_OFF, PlayerModule.getInstance().getSleepState());
        assertEquals(songs.get(1), current());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void simultaneousPlayAsksNoFocusButACallStillPauses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioHelper.getInstance().setSimultaneousPlay(true);
        play(0);
        assertTrue(mediaPlayer().isPlaying());
        // Simultaneous play asks for no focus, so the shadow has no request recorded.
        assertNull(shadowOf(audio).getLastAudioFocusRequest());

        // Registering lets the helper receive phone-state broadcasts: ringing pauses and idle
        // resumes.
        PlayServiceHelper.getInstance().register(app);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        settle();
        assertFalse(controller.isPlaying());
        assertFalse(mediaPlayer().isPlaying());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        settle();
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());

        // Another app taking the sound for a moment does not pause it.
        AudioHelper.getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The helper's listener is called directly, because there is no recorded focus request to
        // take it from.
        settle();
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void headsetAndBluetoothFollowTheirSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        play(0);
        HeadsetPlugController.getInstance().register();
        // The sticky plug broadcast right after registering only records the state.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        settle();
        assertTrue(controller.isPlaying());
        // After 2100 ms, an unplug broadcast is acted on and pauses.
        advance(2100);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        settle();
        assertFalse(controller.isPlaying());

        // Plugging in plays after 3 s when the setting is on and a screen of the app is alive.
        MusicPreference.getInstance().setBoolean("preference_headset_in_play", true);
        set(AppHolder.class, AppHolder.getInstance(), "aliveCount", 1);
        // aliveCount set to 1 by reflection stands for a live screen. Plugging in plays only after
        // 3 s: not yet at 2000 ms, playing at 3200 ms.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        advance(2000);
        assertFalse(controller.isPlaying());
        advance(1200);
        assertTrue(controller.isPlaying());
        // The becoming-noisy broadcast pauses as well.
        app.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertFalse(controller.isPlaying());

        // A car kit: play keys are ignored for 2 s after it connects; its disconnect pauses.
        controller.play();
        settle();
        // A remote device is given the car-audio device class through BluetoothClass's
        // constructor, called by reflection.
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        settle();
        // Just after the car connects, play keys are refused while playback continues; after the
        // disconnect, playback is paused and keys are accepted again.
        assertFalse(MediaSessionManager.getInstance().acceptsPlayKey());
        assertTrue(controller.isPlaying());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        settle();
        assertFalse(controller.isPlaying());
        assertTrue(MediaSessionManager.getInstance().acceptsPlayKey());
    }

    @Test
    public void otherAppsAndTheMediaSessionHearTheSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        play(1);
        Intent meta = null, state = null;
        // Scans every broadcast sent so far; the last metadata and play-state intents are kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.music.metachanged".equals(intent.getAction())) {
                meta = intent;
            } else if ("com.android.music.playstatechanged".equals(intent.getAction())) {
                state = intent;
            }
        }
        assertEquals("Bravo", meta.getStringExtra("track"));
        assertTrue(state.getBooleanExtra("playing", false));

        // The session's published metadata, as its builder last built it.
        MediaSessionManager session = MediaSessionManager.getInstance();
        // Builds the session manager's private builder to read the metadata it publishes: the
        // title, the 10000 ms duration and an album art bitmap.
        MediaMetadataCompat metadata = ((MediaMetadataCompat.Builder) get(MediaSessionManager.class, session, "metadataBuilder")).build();
        assertEquals("Bravo", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(10000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));

        // Lock screen, Bluetooth and car controls reach the player through the session's callback.
        MediaSessionCompat.Callback callback = (MediaSessionCompat.Callback) get(MediaSessionManager.class, session, "callback");
        // Through the callback, playback moves from song 1 to 2 and seeks to 5000 ms. After the
        // pause, the MediaPlayer has stopped within 1200 ms.
        callback.onSkipToNext();
        settle();
        assertEquals(songs.get(2), current());
        callback.onSeekTo(5000);
        settle();
        assertTrue(controller.getPosition() >= 5000);
        callback.onPause();
        advance(1200);
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void theFirstScreenTurnsReceiversOnAndTheLastTurnsThemOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MusicPreference.getInstance().setBoolean("preference_shake_change_music", true);
        play(0);
        // MyApplication registered the PlaybackStateHandler; the first screen comes up.
        AppHolder holder = AppHolder.getInstance();
        // Activity callbacks with null arguments imitate the first screen being created and
        // started; the shake preference and the accelerometer let the shake listener register.
        holder.onActivityCreated(null, null);
        holder.onActivityStarted(null);
        assertTrue(shadowOf(sensors).hasListener(RemoteControlManager.getInstance()));
        assertTrue(registered(HeadsetPlugController.getInstance()));
        assertTrue(registered(PlayServiceHelper.getInstance()));
        // The visualizer captures while a screen asks for it and the app is visible.
        VisualizerController.setRequester("test", true);
        // Polls VisualizerController's private visualizer until it has been created.
        waitFor(() -> get(VisualizerController.class, null, "visualizer") != null);

        // The app goes to the background: the position is saved.
        advance(2000);
        holder.onActivityStopped(null);
        settle();
        // About 2000 ms have played, so the position saved on stop is at least 1500.
        assertTrue(MusicPreference.getInstance().getMusicProgress()[1] >= 1500);
        waitFor(() -> get(VisualizerController.class, null, "visualizer") == null);
        VisualizerController.setRequester("test", false);

        // Destroying the last screen removes the sensor listener and both receivers.
        holder.onActivityDestroyed(null);
        assertFalse(shadowOf(sensors).hasListener(RemoteControlManager.getInstance()));
        assertFalse(registered(HeadsetPlugController.getInstance()));
        assertFalse(registered(PlayServiceHelper.getInstance()));
    }

    private static boolean registered(Object receiver) {
        // Compares by identity against each receiver Robolectric records as registered on the
        // application.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() == receiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playOnAnEmptyQueueFillsItWithEverySong() throws Exception {
        controller.clearQueue();
        settle();
        // play on an empty queue fills it with the library's songs in order and starts the first.
        controller.play();
        settle();
        assertEquals(songs, controller.getMusicList(false));
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void anUnreadableMediaStoreSongPlaysThroughItsContentUri() throws Exception {
        Music stored = outside(42, "unreadable.mp3", "Stored");
        // No file exists at the path, but the song is marked as in the media store. The shadow
        // knows only the content URI built from id 42, so playback succeeds only through that URI.
        stored.setInMediaStore(true);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 42);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        play(Arrays.asList(stored), 0);
        assertTrue(controller.isPlaying());
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void inAppVolumeSetsTheStreamAndHearsItsChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        final int[] heard = new int[1];
        AudioHelper.VolumeListener listener = () -> heard[0]++;
        AudioHelper.getInstance().addListener(listener);
        // Sets the music stream to half its maximum, compared with integer division. Each
        // VOLUME_CHANGED_ACTION broadcast reaches registered listeners, and none reaches a removed
        // one.
        AudioHelper.getInstance().setVolumeRatio(0.5f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        settle();
        assertEquals(1, heard[0]);
        AudioHelper.getInstance().removeListener(listener);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        settle();
        assertEquals(1, heard[0]);
    }

    @Test
    public void overlayToastShowsAndGoesAfterThreeSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The toast is a TextView added to the window manager, which is why it shows up among the
        // window views.
        new ToastHelper(app).showToast(free.download.mp3.audio.music.R.string.sleep_close);
        assertEquals(1, windows.getViews().size());
        assertEquals(app.getString(free.download.mp3.audio.music.R.string.sleep_close),
                ((android.widget.TextView) windows.getViews().get(0)).getText().toString());
        // 3100 ms on the main clock is past the three-second display, so the view has been
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(windows.getViews().isEmpty());
    }
}
