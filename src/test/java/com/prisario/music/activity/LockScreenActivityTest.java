package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextClock;
import android.widget.ImageView;
import android.graphics.drawable.ColorDrawable;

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
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
import app.dialog.LockScreenQueueDialog;
import app.core.theme.skin.SkinManager;
import app.dialog.LrcAdjustDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.PageEffectDialog;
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
public class LockScreenActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;
    private LockScreenActivity activity;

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

    private void open() throws Exception {
        activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSongOnItsArtworkWithA24HourClockAndItsControlsAct() throws Exception {
        MusicPreference.getInstance().setLockTimeFormat(1);
        open();
        assertEquals("Alpha", text(R.id.lock_screen_title));
        assertEquals("Ann", text(R.id.lock_screen_artist));
        assertEquals("HH:mm", ((TextClock) activity.findViewById(R.id.lock_screen_time)).getFormat24Hour().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.lock_screen_background)).getDrawable());

        boolean playing = AudioController.getInstance().isPlaying();
        activity.findViewById(R.id.music_play_pause).performClick();
        settle();
        assertEquals(!playing, AudioController.getInstance().isPlaying());
        activity.findViewById(R.id.music_play_next).performClick();
        settle();
        assertEquals("Bravo", text(R.id.lock_screen_title));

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
    public void theThemeBackgroundAndThe12HourClockAreChosenInSettings() throws Exception {
        MusicPreference.getInstance().setLockTimeFormat(0);
        MusicPreference.getInstance().setInt("lock_background", 0);
        open();
        assertEquals("h:mm", ((TextClock) activity.findViewById(R.id.lock_screen_time)).getFormat24Hour().toString());
        ImageView background = activity.findViewById(R.id.lock_screen_background);
        assertNull(background.getDrawable());
        assertEquals(SkinManager.getInstance().getCurrentSkin().getThemeColor(),
                ((ColorDrawable) background.getBackground()).getColor());
    }
}
