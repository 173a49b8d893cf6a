/*
 * Robolectric tests that drive the music player's screens the way a user would: they click views,
 * send key and touch events, and then check both the widgets and the shared singletons
 * (AudioController, MusicPreference and MusicManager). Each test runs on the PlayerFixture base,
 * which provides the `activity` and `controller` fields and helpers such as open, settle, seek and
 * shown. Player, preference and effect state is global, so tests set any preferences they need
 * before calling open(), and some reset singletons by reflection to get a fresh start. Almost
 * every click is followed by settle() before any assertion.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertNull;
import android.widget.TextClock;
import android.widget.ImageView;
import android.graphics.drawable.ColorDrawable;
import app.dialog.LockScreenQueueDialog;
import app.core.theme.skin.SkinManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.desk.DeskLyricManager;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.data.db.MusicManager;
import app.dialog.ArtworkDialog;
import app.dialog.LrcAdjustDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.PageEffectDialog;
import app.dialog.TempoDialog;
import app.util.MusicPreference;
import app.util.MusicSetUtil;
import app.music.feature.media.effects.equalizer.EqualizerEngine;
import audio.effects.BassBoostController;
import audio.effects.EqualizerController;
import audio.effects.EqualizerManager;
import audio.effects.LoudnessController;
import audio.effects.ReverbController;
import audio.effects.VirtualizerController;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The fixed 360 x 640 dp xhdpi configuration gives a density of 2, so the pixel sizes asserted
 * below are twice the sp values: 17 sp becomes 34 px and 20 sp becomes 40 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicPlayActivityTest extends PlayerFixture {

    /**
     * Runs before every test and writes a three-line synced lyric for Alpha into the fixture's
     * `rock` directory. Its lines start at 5 s, 12 s and 20 s, so seeking to 6000 ms lands on
     * First and 13000 ms lands on Second.
     */
    @Before
    public void lyricBesideAlpha() throws Exception {
        write(new File(rock, "Alpha.lrc"), "[00:05.00]First\n[00:12.00]Second\n[00:20.00]Third\n");
    }

    /** Play/pause flips the playing state, then next brings Bravo to the screen's title. */
    private static void pauseThenNext(Activity screen, int title) throws Exception {
        // The state is read first, so the check is that it flips, whichever way playback started.
        boolean playing = AudioController.getInstance().isPlaying();
        screen.findViewById(R.id.music_play_pause).performClick();
        settle();
        assertEquals(!playing, AudioController.getInstance().isPlaying());
        // Next from Alpha must give Bravo, so the queue order begins Alpha, Bravo. The title view
        // id is passed in so that the player and the lock screen can share this check.
        screen.findViewById(R.id.music_play_next).performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals("Bravo", ((TextView) screen.findViewById(title)).getText().toString());
    }

    @Test
    public void showsThePlayingSongAndItsControlsAct() throws Exception {
        open();
        assertEquals("Alpha", text(R.id.music_play_title));
        assertEquals("Ben", text(R.id.music_play_artist));
        // After this Bravo is current, so a single previous click should return to Alpha.
        pauseThenNext(activity, R.id.music_play_title);
        activity.findViewById(R.id.music_play_previous).performClick();
        settle();
        assertEquals("Alpha", text(R.id.music_play_title));

        // The mode is kept as a plain Object because the test only checks that one click changes
        // it.
        Object mode = AudioController.getInstance().getAudioMode();
        activity.findViewById(R.id.music_play_mode).performClick();
        settle();
        assertNotEquals(mode, AudioController.getInstance().getAudioMode());

        View favourite = activity.findViewById(R.id.music_play_favorite);
        favourite.performClick();
        settle();
        assertTrue(favourite.isSelected());
        // Selection of the button alone is not enough: the current song must also be stored in the
        // favourite set.
        assertTrue(MusicManager.getInstance().getMusics(MusicSetUtil.createFavoriteSet(activity))
                .contains(AudioController.getInstance().getCurrentMusic()));

        SeekBar seekBar = activity.findViewById(R.id.music_play_progress);
        // The progress is in milliseconds: 60000 means one minute into the song.
        seekBar.setProgress(60000);
        // The activity itself is the seek bar listener. Its start and stop tracking callbacks are
        // called by hand around the new progress to stand in for a user's drag.
        SeekBar.OnSeekBarChangeListener listener = activity;
        listener.onStartTrackingTouch(seekBar);
        listener.onStopTrackingTouch(seekBar);
        settle();
        // A tolerance of 1000 ms allows for playback moving on between the seek and the read.
        assertEquals(60000, AudioController.getInstance().getPosition(), 1000);
    }

    @Test
    public void syncedLyricsFollowThePositionAndTheOffsetDialogShiftsThem() throws Exception {
        open();
        // 6000 ms falls between the 5 s and 12 s lines, so First should be highlighted.
        seek(6000);
        View lyrics = activity.findViewById(R.id.music_play_lrc);
        // The small lyric line switches to the full lyric page.
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        settle();
        assertTrue(lyrics.isShown());
        assertEquals("First", highlighted(lyrics));
        // 13000 ms is past 12 s but not yet 20 s, which gives Second.
        seek(13000);
        assertEquals("Second", highlighted(lyrics));

        // Lyric settings, then its offset row, then +100 ms held for 7 steps: +0.7 s.
        activity.findViewById(R.id.music_play_lrc_setting).performClick();
        settle();
        LyricSettingDialog settings = shown(LyricSettingDialog.class);
        assertNotNull(settings);
        settings.getDialog().findViewById(R.id.lyric_adjust_settings).performClick();
        settle();
        LrcAdjustDialog adjust = shown(LrcAdjustDialog.class);
        assertNotNull(adjust);
        View forward = adjust.getDialog().findViewById(R.id.lrc_time_forward);
        // Seventy presses of 100 ms each add up to the 7000 ms asserted below.
        for (int i = 0; i < 70; i++) {
            press(forward);
        }
        settle();
        assertEquals(7000, AudioController.getInstance().getCurrentMusic().getLyricOffset());
        // With the offset applied, 13000 + 7000 = 20000 reaches Third's [00:20.00] line.
        assertEquals("Third", highlighted(lyrics));
        // After undo the highlight returns to Second, so the position plus the remaining offset is
        // below 20000 again.
        adjust.getDialog().findViewById(R.id.lrc_time_undo).performClick();
        settle();
        assertEquals("Second", highlighted(lyrics));
    }

    @Test
    public void lyricSettingsChangeTheLyricTextSizeAndColour() throws Exception {
        open();
        seek(6000);
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        activity.findViewById(R.id.music_play_lrc_setting).performClick();
        settle();
        LyricSettingDialog settings = shown(LyricSettingDialog.class);
        SeekBar size = settings.getDialog().findViewById(R.id.lyric_seek_bar);
        // One DPAD_RIGHT key press moves the size bar by one step, from which 17 sp is expected.
        size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The last swatch of the colour row, purple.
        View colors = settings.getDialog().findViewById(R.id.lyric_color_select);
        // A single ACTION_UP event near the right edge, 5 px in from it and 5 px down, picks the
        // last swatch. The down and event times are 0 and the meta state is 0.
        colors.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, colors.getWidth() - 5, 5, 0));
        settle();
        assertEquals(17, MusicPreference.getInstance().getLyricTextSize());
        assertEquals(0xff9c27b0, MusicPreference.getInstance().getLyricColor());
        // The highlighted line is matched by its colour as well as its text, so the new colour
        // must reach the drawn lyric and not only the preference.
        assertEquals("First", highlighted(activity.findViewById(R.id.music_play_lrc), 0xff9c27b0));
        // 17 sp at xhdpi.
        assertEquals(34f, highlightedSize, 0.01f);
    }

    @Test
    public void theSoundEffectPickedFromTheCoverPageShowsBehindThePlayer() throws Exception {
        open();
        View effect = activity.findViewById(R.id.music_play_effect);
        // The effect view starts hidden and should appear only after an effect is chosen.
        assertEquals(View.GONE, effect.getVisibility());
        activity.findViewById(R.id.music_play_lrc_search).performClick();
        ListView list = next(activity, JYEffectActivity.class).findViewById(R.id.listview);
        // Picks the row at position 1 of the list on the effect screen that this click opened.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Cycles the player through pause and resume, so visibility is checked once the screen is
        // in front again.
        controller.pause().resume();
        settle();
        assertEquals(View.VISIBLE, effect.getVisibility());

        // A preset chosen from the effect button tints it; the equalizer's switch and reset
        // leave the player standing.
        ImageView setting = activity.findViewById(R.id.music_play_lrc_setting);
        setting.performClick();
        RecyclerView presets = next(activity, ActivityEffectGroup.class).findViewById(R.id.recyclerview);
        // Uses the fourth preset (adapter child 3) on the group effect screen.
        presets.getChildAt(3).findViewById(R.id.group_effect_item_use).performClick();
        settle();
        // After a preset is applied, the setting icon's tint must equal the current skin's theme
        // colour.
        assertEquals(SkinManager.getInstance().getCurrentSkin().getThemeColor(), ImageViewCompat.getImageTintList(setting).getDefaultColor());
        // There are no asserts from here on: the steps pass as long as switching on and resetting
        // throw nothing.
        ActivityEqualizer equalizer = open(ActivityEqualizer.class, null);
        ((SwitchCompat) equalizer.findViewById(R.id.equalizer_switch)).setChecked(true);
        clickMenu((Toolbar) equalizer.findViewById(R.id.toolbar), R.string.equalizer_reset);
        settle();
    }

    /** The effects set on the equalizer screen are put on the player's session after a restart. */
    @Test
    public void savedSoundEffectsReachThePlayerAfterARestart() throws Exception {
        // The equalizer screen is opened directly, with no player screen shown.
        ActivityEqualizer screen = open(ActivityEqualizer.class, null);
        ((SwitchCompat) screen.findViewById(R.id.equalizer_switch)).setChecked(true);
        settle();
        RecyclerView bands = screen.findViewById(R.id.recyclerview);
        for (View bar : new View[]{screen.findViewById(R.id.equalizer_bass), screen.findViewById(R.id.equalizer_virtualizer),
                screen.findViewById(R.id.equalizer_loudness), screen.findViewById(R.id.equalizer_reverb),
                bands.getChildAt(1).findViewById(R.id.equalizer_item_seek)}) {
            // One DPAD_RIGHT press each on the bass, virtualizer, loudness and reverb bars and on
            // the second band's bar.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        int strength = ((SeekBar) screen.findViewById(R.id.equalizer_bass)).getProgress();
        int level = EqualizerEngine.bandValues[1];
        // Both values must be above zero, so the checks after the restart cannot pass just by
        // matching the reset zeros.
        assertTrue(strength > 0 && level > 0);

        // A new process: the effects start off and the bands flat.
        for (Class<?> type : new Class<?>[]{EqualizerController.class, BassBoostController.class,
                VirtualizerController.class, LoudnessController.class, ReverbController.class}) {
            // Each controller's static setEnabled is called by reflection to turn the effect off,
            // as in a fresh process.
            type.getMethod("setEnabled", boolean.class).invoke(null, false);
        }
        Arrays.fill(EqualizerEngine.bandValues, 0);
        // Clears the EqualizerManager singleton so that the next app instance builds it again from
        // saved settings.
        reset(EqualizerManager.class, "instance");
        freshApp();
        queueSongs();
        // The live effect objects are private static fields and are read by reflection.
        BassBoost bass = ReflectionHelpers.getStaticField(BassBoostController.class, "bassBoost");
        Virtualizer virtualizer = ReflectionHelpers.getStaticField(VirtualizerController.class, "virtualizer");
        LoudnessEnhancer loudness = ReflectionHelpers.getStaticField(LoudnessController.class, "enhancer");
        PresetReverb reverb = ReflectionHelpers.getStaticField(ReverbController.class, "presetReverb");
        // EqualizerController's static field holds a wrapper object, and the platform Equalizer is
        // that wrapper's own "equalizer" field.
        Equalizer equalizer = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(EqualizerController.class, "equalizer"), "equalizer");
        // Each is built on the session the player's engine hands out.
        for (AudioEffect on : new AudioEffect[]{bass, virtualizer, loudness, reverb, equalizer}) {
            assertTrue(on.getEnabled());
        }
        // The same one-step strength is expected from bass, virtualizer and loudness alike, all
        // read back from the saved settings.
        assertEquals(strength, bass.getRoundedStrength());
        assertEquals(strength, virtualizer.getRoundedStrength());
        assertEquals(strength, loudness.getTargetGain(), 0f);
        // A single step on the reverb bar is expected to select PRESET_SMALLROOM.
        assertEquals(PresetReverb.PRESET_SMALLROOM, reverb.getPreset());
        // The band level set before the restart must be back in the shared band array.
        assertEquals(level, EqualizerEngine.bandValues[1]);
    }

    @Test
    public void thePageEffectChosenInItsDialogTurnsThePlayerPages() throws Exception {
        open();
        PageEffectDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        settle();
        PageEffectDialog dialog = shown(PageEffectDialog.class);
        RecyclerView list = dialog.getDialog().findViewById(R.id.shuffle_setting_recycler);
        // The row is scrolled into view first, because findViewHolderForAdapterPosition returns
        // null for positions with no bound holder.
        list.scrollToPosition(13);
        settle();
        list.findViewHolderForAdapterPosition(13).itemView.performClick();
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        // The chosen index is stored only once OK is clicked.
        assertEquals(13, MusicPreference.getInstance().getPageEffectIndex());

        // A pause and resume lets the pager come up again with the stored effect.
        controller.pause().resume();
        settle();
        ViewPager pager = activity.findViewById(R.id.music_play_pager);
        // Child 1 is the page to the right of the current one.
        View spectrum = pager.getChildAt(1);
        pager.beginFakeDrag();
        // Dragging left by a quarter of the pager's width starts bringing the next page in,
        // partway through the transform.
        pager.fakeDragBy(-pager.getWidth() / 4f);
        // The zoom effect grows the page coming in from the right.
        assertTrue(String.valueOf(spectrum.getScaleX()), spectrum.getScaleX() < 1f);
        pager.endFakeDrag();
    }

    /**
     * Scans the whole songs set and returns the first song whose title matches exactly, or null if
     * none does. The song is looked up fresh from MusicManager so the test sees stored changes
     * such as a new artwork path.
     */
    private static Music song(String title) {
        for (Music song : MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(RuntimeEnvironment.getApplication()))) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        return null;
    }

    /**
     * Native graphics mode is used so that the picked picture is really decoded and cropped, and
     * the saved file has true pixel sizes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheGalleryBecomesTheSongsArtworkCroppedSquare() throws Exception {
        open();
        // More -> "Manage artwork" -> gallery.
        activity.findViewById(R.id.music_play_more).performClick();
        // The More button opens a popup, and its content view is a ListView of menu rows.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter to read its text. Every row whose text
            // matches the artwork entry is clicked, since the loop does not stop at the first
            // match.
            View item = items.getAdapter().getView(i, null, items);
            if (activity.getString(R.string.dlg_manage_artwork).equals(((TextView) item).getText().toString())) {
                items.performItemClick(item, i, i);
            }
        }
        settle();
        pickAndCrop(activity, picture());

        Music alpha = song("Alpha");
        assertNotNull(alpha.getArtworkPath());
        FileInputStream in = new FileInputStream(alpha.getArtworkPath());
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        // The saved picture is 200 x 200, so the crop is square.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The player's current song holds the same path as the stored Alpha, so the change reaches
        // the playing copy too.
        assertEquals(alpha.getArtworkPath(), AudioController.getInstance().getCurrentMusic().getArtworkPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureBecomesTheSetsArtworkAndWithApplyToAllEachOfItsSongs() throws Exception {
        open();
        // Album South (Alpha) without "apply to all": only the set.
        setMenu(activity, set(-5, "South"), R.string.dlg_manage_artwork);
        pickAndCrop(activity, picture());
        assertNotNull(set(-5, "South").getArtworkPath());
        // Without apply to all, the song in the album keeps no artwork of its own.
        assertNull(song("Alpha").getArtworkPath());

        // Album North (Bravo, Charlie) with it: the set and both songs.
        setMenu(activity, set(-5, "North"), R.string.dlg_manage_artwork);
        // The apply-all option is clicked before the picture is picked, so the crop applies to
        // each song in the set.
        shown(ArtworkDialog.class).getDialog().findViewById(R.id.album_apply_all).performClick();
        pickAndCrop(activity, picture());
        String north = set(-5, "North").getArtworkPath();
        assertNotNull(north);
        // North gets its own file, separate from South's.
        assertNotEquals(set(-5, "South").getArtworkPath(), north);
        assertEquals(north, song("Bravo").getArtworkPath());
        assertEquals(north, song("Charlie").getArtworkPath());
        // Alpha is in South, so North's apply to all must leave it alone.
        assertNull(song("Alpha").getArtworkPath());
    }

    @Test
    public void theDesktopLyricSwitchedOnInLyricSettingsShowsInTheBackgroundAndLocks() throws Exception {
        // Clears the DeskLyricManager singleton by reflection so that a new one is built with the
        // size and alpha set below.
        Field instance = DeskLyricManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The desktop lyric needs overlay permission, which is granted through the Robolectric
        // settings shadow.
        ShadowSettings.setCanDrawOverlays(true);
        MusicPreference.getInstance().setDeskLrcSize(20);
        MusicPreference.getInstance().setDeskLrcAlpha(0.5f);
        open();
        seek(6000);
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        activity.findViewById(R.id.music_play_lrc_setting).performClick();
        settle();
        View desk = shown(LyricSettingDialog.class).getDialog().findViewById(R.id.lyric_desk_select);
        desk.performClick();
        settle();
        assertTrue(desk.isSelected());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The window count is taken before going to the background, so exactly one added window
        // can be found.
        int before = windows.getViews().size();

        // The app goes to the background: the floating lyric shows the playing line.
        controller.pause().stop();
        settle();
        assertEquals(before + 1, windows.getViews().size());
        // The floating lyric is the last window added.
        ViewGroup window = (ViewGroup) windows.getViews().get(windows.getViews().size() - 1);
        View lyric = window.getChildAt(0);
        // The window view is measured and laid out by hand at 720 x 144 px (360 x 72 dp at density
        // 2), so the lyric has a size to draw at.
        lyric.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY));
        lyric.layout(0, 0, 720, 144);
        // In the first preset colour, white.
        assertEquals("First", highlighted(lyric, 0xFFFFFFFF));
        // The stored size (20 sp at xhdpi) and transparency.
        assertEquals(40f, highlightedSize, 0.01f);
        assertEquals(0.5f, window.getAlpha(), 0.001f);

        // The second child of the window is the lock control. Locking sets FLAG_NOT_TOUCHABLE, so
        // touches pass through the lyric.
        window.getChildAt(1).performClick();
        assertTrue(MusicPreference.getInstance().isDeskLrcLock());
        assertTrue((((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // Back in front, it goes away.
        controller.start().resume();
        settle();
        assertEquals(before, windows.getViews().size());
    }

    @Test
    public void theTempoDialogChangesTheSpeedAndPitchAndTheirResetsBringTheBarsBack() throws Exception {
        open();
        activity.findViewById(R.id.music_play_tempo).performClick();
        settle();
        TempoDialog tempo = shown(TempoDialog.class);
        assertNotNull(tempo);
        SeekBar speed = tempo.getDialog().findViewById(R.id.popup_seek_speed);
        // The bar's progress is saved first so that the reset can be checked against this middle
        // position.
        int middle = speed.getProgress();
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        // The speed value is the failure message; one step right must make playback faster than
        // normal.
        assertTrue(String.valueOf(AudioController.getInstance().getSpeed()), AudioController.getInstance().getSpeed() > 1f);

        tempo.getDialog().findViewById(R.id.popup_refresh_speed).performClick();
        settle();
        // The speed reset gives 1x and puts the bar back where it started.
        assertEquals(1f, AudioController.getInstance().getSpeed(), 0.001f);
        assertEquals(middle, speed.getProgress());

        // One step up of 24 is one semitone.
        SeekBar pitch = tempo.getDialog().findViewById(R.id.popup_seek_pitch);
        pitch.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        // The expected factor is 2^(1/12), about 1.0595, one semitone up.
        assertEquals(Math.pow(2, 1 / 12.0), AudioController.getInstance().getPitch(), 0.001);
        // The pitch is also saved to preferences.
        assertEquals(AudioController.getInstance().getPitch(), MusicPreference.getInstance().getPlayPitch(), 0.001f);
        tempo.getDialog().findViewById(R.id.popup_refresh_pitch).performClick();
        settle();
        assertEquals(1f, AudioController.getInstance().getPitch(), 0.001f);
        // After the reset the bar is at 12 and the pitch is 1, so progress 12 is the unshifted
        // middle.
        assertEquals(12, pitch.getProgress());
    }

    @Test
    public void theFullScreenVisualizerSwitchesAndKeepsItsStyleOnTapAndClosesOnTheBackground() throws Exception {
        open();
        activity.findViewById(R.id.music_play_visualizer).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds the
        // visualizer activity itself from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVisualizerFull.class.getName(), intent.getComponent().getClassName());
        ActivityVisualizerFull full = Robolectric.buildActivity(ActivityVisualizerFull.class, intent).setup().get();
        settle();
        int style = MusicPreference.getInstance().getGlVisualizer();
        // A tap on the visualizer moves the stored style on.
        full.findViewById(R.id.glvisualizer).performClick();
        assertNotEquals(style, MusicPreference.getInstance().getGlVisualizer());
        // Tapping the full-screen background closes the activity.
        full.findViewById(R.id.glvisualizer_full).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void theLockScreenShowsTheSongOnItsArtworkWithA24HourClockAndItsControlsAct() throws Exception {
        // Format 1 should give the "HH:mm" 24-hour pattern checked below.
        MusicPreference.getInstance().setLockTimeFormat(1);
        // Stored on when the app starts, a playing song opens the lock screen as the screen goes off.
        MusicPreference.getInstance().setLockScreen(true);
        AudioController.getInstance().play();
        open();
        screenOff();
        // This local `activity` is the lock screen, and it hides the fixture's player field, which
        // is reached as this.activity.
        LockScreenActivity activity = next(this.activity, LockScreenActivity.class);
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.lock_screen_title)).getText().toString());
        assertEquals("Ben", ((TextView) activity.findViewById(R.id.lock_screen_artist)).getText().toString());
        assertEquals("HH:mm", ((TextClock) activity.findViewById(R.id.lock_screen_time)).getFormat24Hour().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.lock_screen_background)).getDrawable());

        // The same play/pause and next checks run against the lock screen's title view.
        pauseThenNext(activity, R.id.lock_screen_title);

        activity.findViewById(R.id.lock_screen_queue).performClick();
        settle();
        LockScreenQueueDialog queue = shown(LockScreenQueueDialog.class, activity.getSupportFragmentManager());
        RecyclerView list = queue.getDialog().findViewById(R.id.dialog_recycler);
        // The queue dialog lists all three queued songs.
        assertEquals(3, list.getAdapter().getItemCount());

        activity.findViewById(R.id.lock_screen_unlock).performClick();
        assertTrue(activity.isFinishing());

        // Paused, or the setting off, nothing opens; switched on while playing, it opens at once.
        AudioController.getInstance().pause();
        screenOff();
        assertNull(shadowOf(activity).getNextStartedActivity());
        SettingActivity settings = open(SettingActivity.class, null);
        // This click switches the stored lock-screen setting off, since it was on.
        settings.findViewById(R.id.preference_lock_screen).performClick();
        AudioController.getInstance().play();
        screenOff();
        // Playing, but with the setting off, still opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Switched back on, the next screen-off event starts the lock screen from the settings
        // screen.
        settings.findViewById(R.id.preference_lock_screen).performClick();
        screenOff();
        next(settings, LockScreenActivity.class);
        // Off again: the receiver does not outlive this test's application.
        settings.findViewById(R.id.preference_lock_screen).performClick();
    }

    /**
     * Settles before the broadcast so earlier work is done, then settles again so the receiver's
     * response has run before callers check for a started activity.
     */
    private static void screenOff() throws Exception {
        settle();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
    }

    @Test
    public void theLockScreenThemeBackgroundAndThe12HourClockAreChosenInSettings() throws Exception {
        // Format 0 sets the clock's 24-hour slot to the 12-hour pattern "h:mm".
        MusicPreference.getInstance().setLockTimeFormat(0);
        // Background choice 0 means no image: the view keeps no drawable and shows a plain
        // theme-coloured background.
        MusicPreference.getInstance().setInt("lock_background", 0);
        // Built directly, with no screen-off broadcast, because only its look is checked.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        settle();
        assertEquals("h:mm", ((TextClock) activity.findViewById(R.id.lock_screen_time)).getFormat24Hour().toString());
        ImageView background = activity.findViewById(R.id.lock_screen_background);
        assertNull(background.getDrawable());
        assertEquals(SkinManager.getInstance().getCurrentSkin().getThemeColor(),
                ((ColorDrawable) background.getBackground()).getColor());
    }

    /**
     * Returns the text of the last view added to the window's decor if that view is a TextView,
     * and null otherwise. The album save test polls this to catch the message shown after saving.
     */
    private static String tip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumSaveScreenShowsTheArtSavesItToTheGalleryAndCancelCloses() throws Exception {
        // The save screen receives the picture's file path as its image extra.
        Intent intent = new Intent().putExtra("KEY_IMAGE_URL", picture().getPath());
        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        ImageView image = save.findViewById(R.id.album_save_image);
        View button = save.findViewById(R.id.album_save_button);
        // The save button is polled for up to 100 settle rounds, since it becomes enabled only
        // once the image has loaded.
        for (int i = 0; i < 100 && !button.isEnabled(); i++) {
            settle();
        }
        assertTrue(button.isEnabled());
        assertNotNull(image.getDrawable());
        button.performClick();
        String message = null;
        // The confirmation message is polled for in the same way, for up to 100 rounds.
        for (int i = 0; i < 100 && (message = tip(save)) == null; i++) {
            settle();
        }
        // The message is the "saved to" text, a space, and then a name ending in .jpg.
        assertTrue(message, message.startsWith(save.getString(R.string.saved_to) + " "));
        assertTrue(message, message.endsWith(".jpg"));
        // The saved image is read back from MediaStore as row 1 of external images, the only image
        // this test inserts.
        InputStream gallery = save.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        // The stored image has the same number of bytes as the source picture.
        assertEquals(picture().length(), gallery.readAllBytes().length);
        gallery.close();
        save.findViewById(R.id.album_save_cancel).performClick();
        assertTrue(save.isFinishing());
    }
}
