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

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.ListView;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.AppHolder;
import com.prisario.crop.CropActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.desk.DeskLyricManager;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import app.lib.music.module.player.task.TaskExecutor;
import app.dialog.ArtworkDialog;
import app.dialog.LrcAdjustDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.PageEffectDialog;
import app.dialog.TempoDialog;
import app.util.ClickThrottle;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicPlayActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;
    private ActivityController<MusicPlayActivity> controller;
    private MusicPlayActivity activity;

    private static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        reset(MusicManager.class, "instance");
        reset(MusicPreference.class, "instance");
        reset(AudioController.class, "instance");
        reset(AudioHelper.class, "INSTANCE");
        Field registered = AppExitHelper.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Application app = RuntimeEnvironment.getApplication();
        // The launcher has set the process up before the player opens.
        AppHolder.getInstance().setInitialized(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        dir = folder.newFolder("Music");
        song("Alpha", "Ann");
        song("Bravo", "Ben");
        // Alpha's lyric sits beside its audio file.
        write(new File(dir, "Alpha.lrc"), "[00:05.00]First\n[00:12.00]Second\n[00:20.00]Third\n");
        MusicManager.getInstance().scanMusic(java.util.Collections.singletonList(dir.getPath()));
        List<Music> songs = MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(app));
        AudioController.getInstance().setMusicWithSet(MusicSetUtil.createSongsSet(app), songs, songs.get(0), 0);
        settle();
    }

    private void song(String title, String artist) throws Exception {
        File file = new File(dir, title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100 * 1024]);
        out.close();
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "North");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Runs the main looper and the player's own looper while the worker threads post back. */
    private static void settle() throws Exception {
        Object executor = get(get(AudioController.getInstance(), "player"), "executor");
        Looper player = ((TaskExecutor) executor).getHandler().getLooper();
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(player).idle();
            Thread.sleep(20);
        }
    }

    /** Seeks, then lets the player's one-second progress tick report the new position. */
    private static void seek(int position) throws Exception {
        AudioController.getInstance().seek(position, true);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        activity = controller.get();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends DialogFragment> T shown(Class<T> type, FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
            T child = shown(type, fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        return shown(type, activity.getSupportFragmentManager());
    }

    /** The line the lyric view draws in its current-line colour (white by default). */
    private static String highlighted(View view) {
        return highlighted(view, MusicPreference.getInstance().getLyricColor());
    }

    private static String highlighted(View view, final int color) {
        final List<String> lines = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == color) {
                    lines.add(text);
                }
            }
        });
        return lines.isEmpty() ? null : lines.get(0);
    }

    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void showsThePlayingSongAndItsControlsAct() throws Exception {
        open();
        assertEquals("Alpha", text(R.id.music_play_title));
        assertEquals("Ann", text(R.id.music_play_artist));
        boolean playing = AudioController.getInstance().isPlaying();
        activity.findViewById(R.id.music_play_pause).performClick();
        settle();
        assertEquals(!playing, AudioController.getInstance().isPlaying());

        activity.findViewById(R.id.music_play_next).performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals("Bravo", text(R.id.music_play_title));
        activity.findViewById(R.id.music_play_previous).performClick();
        settle();
        assertEquals("Alpha", text(R.id.music_play_title));

        Object mode = AudioController.getInstance().getAudioMode();
        activity.findViewById(R.id.music_play_mode).performClick();
        settle();
        assertNotEquals(mode, AudioController.getInstance().getAudioMode());

        View favourite = activity.findViewById(R.id.music_play_favorite);
        favourite.performClick();
        settle();
        assertTrue(favourite.isSelected());
        assertTrue(MusicManager.getInstance().getMusics(MusicSetUtil.createFavoriteSet(activity))
                .contains(AudioController.getInstance().getCurrentMusic()));

        SeekBar seekBar = activity.findViewById(R.id.music_play_progress);
        seekBar.setProgress(60000);
        SeekBar.OnSeekBarChangeListener listener = activity;
        listener.onStartTrackingTouch(seekBar);
        listener.onStopTrackingTouch(seekBar);
        settle();
        assertEquals(60000, AudioController.getInstance().getPosition(), 1000);
    }

    @Test
    public void syncedLyricsFollowThePositionAndTheOffsetDialogShiftsThem() throws Exception {
        open();
        seek(6000);
        View lyrics = activity.findViewById(R.id.music_play_lrc);
        // The small lyric line switches to the full lyric page.
        activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        settle();
        assertTrue(lyrics.isShown());
        assertEquals("First", highlighted(lyrics));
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
        for (int i = 0; i < 70; i++) {
            press(forward);
        }
        settle();
        assertEquals(7000, AudioController.getInstance().getCurrentMusic().getLyricOffset());
        assertEquals("Third", highlighted(lyrics));
        adjust.getDialog().findViewById(R.id.lrc_time_undo).performClick();
        settle();
        assertEquals("Second", highlighted(lyrics));
    }

    @Test
    public void thePageEffectChosenInItsDialogTurnsThePlayerPages() throws Exception {
        open();
        PageEffectDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        settle();
        PageEffectDialog dialog = shown(PageEffectDialog.class);
        RecyclerView list = dialog.getDialog().findViewById(R.id.shuffle_setting_recycler);
        list.scrollToPosition(13);
        settle();
        list.findViewHolderForAdapterPosition(13).itemView.performClick();
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(13, MusicPreference.getInstance().getPageEffectIndex());

        controller.pause().resume();
        settle();
        ViewPager pager = activity.findViewById(R.id.music_play_pager);
        View spectrum = pager.getChildAt(1);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 4f);
        // The zoom effect grows the page coming in from the right.
        assertTrue(String.valueOf(spectrum.getScaleX()), spectrum.getScaleX() < 1f);
        pager.endFakeDrag();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheGalleryBecomesTheSongsArtworkCroppedSquare() throws Exception {
        File picture = new File(dir, "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        open();

        // More -> "Manage artwork" -> gallery.
        activity.findViewById(R.id.music_play_more).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (activity.getString(R.string.dlg_manage_artwork).equals(((TextView) item).getText().toString())) {
                items.performItemClick(item, i, i);
            }
        }
        settle();
        ArtworkDialog artwork = shown(ArtworkDialog.class);
        assertNotNull(artwork);
        artwork.getDialog().findViewById(R.id.album_from_gallery).performClick();
        settle();
        ShadowActivity player = shadowOf(activity);
        ShadowActivity.IntentForResult pick = player.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        player.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();

        // The crop screen (stand-in) answers with the cropped file.
        ShadowActivity.IntentForResult crop = player.getNextStartedActivityForResult();
        assertEquals(11, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        settle();
        assertTrue(cropper.isFinishing());
        player.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();

        Music alpha = MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(activity)).get(0);
        assertNotNull(alpha.getArtworkPath());
        FileInputStream in = new FileInputStream(alpha.getArtworkPath());
        Bitmap saved = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(alpha.getArtworkPath(), AudioController.getInstance().getCurrentMusic().getArtworkPath());
    }

    @Test
    public void theDesktopLyricSwitchedOnInLyricSettingsShowsInTheBackgroundAndLocks() throws Exception {
        reset(DeskLyricManager.class, "instance");
        ShadowSettings.setCanDrawOverlays(true);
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
        int before = windows.getViews().size();

        // The app goes to the background: the floating lyric shows the playing line.
        controller.pause().stop();
        settle();
        assertEquals(before + 1, windows.getViews().size());
        ViewGroup window = (ViewGroup) windows.getViews().get(windows.getViews().size() - 1);
        View lyric = window.getChildAt(0);
        lyric.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY));
        lyric.layout(0, 0, 720, 144);
        // In the first preset colour, white.
        assertEquals("First", highlighted(lyric, 0xFFFFFFFF));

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
    public void theTempoDialogChangesTheSpeedAndItsResetBringsTheBarBack() throws Exception {
        open();
        activity.findViewById(R.id.music_play_tempo).performClick();
        settle();
        TempoDialog tempo = shown(TempoDialog.class);
        assertNotNull(tempo);
        SeekBar speed = tempo.getDialog().findViewById(R.id.popup_seek_speed);
        int middle = speed.getProgress();
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle();
        assertTrue(String.valueOf(AudioController.getInstance().getSpeed()), AudioController.getInstance().getSpeed() > 1f);

        tempo.getDialog().findViewById(R.id.popup_refresh_speed).performClick();
        settle();
        assertEquals(1f, AudioController.getInstance().getSpeed(), 0.001f);
        assertEquals(middle, speed.getProgress());
    }

    @Test
    public void theFullScreenVisualizerSwitchesAndKeepsItsStyleOnTapAndClosesOnTheBackground() throws Exception {
        open();
        activity.findViewById(R.id.music_play_visualizer).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVisualizerFull.class.getName(), intent.getComponent().getClassName());
        ActivityVisualizerFull full = Robolectric.buildActivity(ActivityVisualizerFull.class, intent).setup().get();
        settle();
        int style = MusicPreference.getInstance().getGlVisualizer();
        full.findViewById(R.id.glvisualizer).performClick();
        assertNotEquals(style, MusicPreference.getInstance().getGlVisualizer());
        full.findViewById(R.id.glvisualizer_full).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void theLockScreenShowsTheSongOnItsArtworkWithA24HourClockAndItsControlsAct() throws Exception {
        MusicPreference.getInstance().setLockTimeFormat(1);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        settle();
        assertEquals("Alpha", ((TextView) activity.findViewById(R.id.lock_screen_title)).getText().toString());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.lock_screen_artist)).getText().toString());
        assertEquals("HH:mm", ((TextClock) activity.findViewById(R.id.lock_screen_time)).getFormat24Hour().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.lock_screen_background)).getDrawable());

        boolean playing = AudioController.getInstance().isPlaying();
        activity.findViewById(R.id.music_play_pause).performClick();
        settle();
        assertEquals(!playing, AudioController.getInstance().isPlaying());
        activity.findViewById(R.id.music_play_next).performClick();
        settle();
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.lock_screen_title)).getText().toString());

        activity.findViewById(R.id.lock_screen_queue).performClick();
        settle();
        LockScreenQueueDialog queue = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LockScreenQueueDialog) {
                queue = (LockScreenQueueDialog) fragment;
            }
        }
        assertNotNull(queue);
        RecyclerView list = queue.getDialog().findViewById(R.id.dialog_recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.lock_screen_unlock).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLockScreenThemeBackgroundAndThe12HourClockAreChosenInSettings() throws Exception {
        MusicPreference.getInstance().setLockTimeFormat(0);
        MusicPreference.getInstance().setInt("lock_background", 0);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        settle();
        assertEquals("h:mm", ((TextClock) activity.findViewById(R.id.lock_screen_time)).getFormat24Hour().toString());
        ImageView background = activity.findViewById(R.id.lock_screen_background);
        assertNull(background.getDrawable());
        assertEquals(SkinManager.getInstance().getCurrentSkin().getThemeColor(),
                ((ColorDrawable) background.getBackground()).getColor());
    }

    private File picture() throws Exception {
        File picture = new File(dir, "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    private static String tip(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAlbumSaveScreenShowsTheArtSavesItToTheGalleryAndCancelCloses() throws Exception {
        // The gallery's content provider is played by the resolver shadow.
        org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setNextDatabaseIdForInserts(7);
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < 20; i++) {
            resolver.registerOutputStream(Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i), gallery);
        }
        Intent intent = new Intent().putExtra("KEY_IMAGE_URL", picture().getPath());
        ActivityAlbumSave save = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        ImageView image = save.findViewById(R.id.album_save_image);
        View button = save.findViewById(R.id.album_save_button);
        for (int i = 0; i < 100 && !button.isEnabled(); i++) {
            settle();
        }
        assertTrue(button.isEnabled());
        assertNotNull(image.getDrawable());
        button.performClick();
        String message = null;
        for (int i = 0; i < 100 && (message = tip(save)) == null; i++) {
            settle();
        }
        assertTrue(message, message.startsWith(save.getString(R.string.saved_to) + " "));
        assertTrue(message, message.endsWith(".jpg"));
        assertEquals(picture().length(), gallery.size());
        save.findViewById(R.id.album_save_cancel).performClick();
        assertTrue(save.isFinishing());
    }
}
