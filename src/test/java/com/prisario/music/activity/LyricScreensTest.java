package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import app.lib.music.module.player.task.TaskExecutor;
import app.dialog.LrcEditDialog;
import app.dialog.LrcFileDialog;
import app.dialog.LrcSearchDialog;
import app.module.lyric.LrcNetService;
import app.util.ClickThrottle;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LyricScreensTest {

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
        // The songs sit on the device storage, where the lyric file browser starts.
        dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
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
        final List<String> lines = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == MusicPreference.getInstance().getLyricColor()) {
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

    /** The first view under root whose text is the given one. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing the text, or null. */
    private static View findRow(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View row(Activity screen, String text) {
        View row = findRow(screen, text);
        assertNotNull("no row " + text, row);
        return row;
    }

    private static void clickLatestDialogButton(String text) throws Exception {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        settle();
    }

    /** Opens the lyric search dialog from the player's lyric page. */
    private LrcSearchDialog openLyricSearch() throws Exception {
        if (!activity.findViewById(R.id.music_play_lrc).isShown()) {
            activity.findViewById(R.id.music_play_pager_item_lrc).performClick();
        }
        activity.findViewById(R.id.music_play_lrc_search).performClick();
        settle();
        LrcSearchDialog dialog = shown(LrcSearchDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    private static String storedLyricPath() {
        Music alpha = MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(RuntimeEnvironment.getApplication())).get(0);
        return alpha.getLyricPath();
    }

    @Test
    public void aLyricFileIsPickedRenamedUnlinkedAndDeleted() throws Exception {
        File lyrics = dir;
        File live = new File(lyrics, "Alpha live.lrc");
        write(live, "[00:00.00]Live line\n");
        open();

        // Lyric search -> the song's lyric list -> browse: storage, the song's folder, the file.
        openLyricSearch().getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        ActivityLyricList list = next(ActivityLyricList.class);
        row(list, "Alpha live.lrc");
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        ActivityLrcBrowser browser = next(ActivityLrcBrowser.class);
        for (String step : new String[]{browser.getString(R.string.internal_storage), "Music"}) {
            row(browser, step).performClick();
            settle();
        }
        row(browser, "Alpha live.lrc").performClick();
        settle();
        assertTrue(browser.isFinishing());
        assertTrue(list.isFinishing());
        assertEquals(live.getPath(), storedLyricPath());
        assertEquals(live.getPath(), AudioController.getInstance().getCurrentMusic().getLyricPath());

        // Rename from the lyric list: the song follows the file.
        list = Robolectric.buildActivity(ActivityLyricList.class, new Intent(activity, ActivityLyricList.class)
                .putExtra("KEY_MUSIC", AudioController.getInstance().getCurrentMusic())).setup().get();
        settle();
        row(list, "Alpha live.lrc").performLongClick();
        settle();
        LrcFileDialog menu = shown(LrcFileDialog.class, list.getSupportFragmentManager());
        menu.getDialog().findViewById(R.id.lyric_rename).performClick();
        settle();
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Alpha live")).setText("Alpha studio");
        clickLatestDialogButton(list.getString(R.string.ok).toUpperCase());
        File studio = new File(lyrics, "Alpha studio.lrc");
        assertTrue(studio.isFile());
        assertFalse(live.exists());
        assertEquals(studio.getPath(), storedLyricPath());
        settle();
        row(list, "Alpha studio.lrc");
        assertEquals(studio.getPath(), AudioController.getInstance().getCurrentMusic().getLyricPath());

        // Unlink in the lyric search dialog.
        openLyricSearch().getDialog().findViewById(R.id.lrc_search_reset).performClick();
        settle();
        assertNull(storedLyricPath());

        // Delete from the lyric list after a confirmation.
        row(list, "Alpha studio.lrc").performLongClick();
        settle();
        shown(LrcFileDialog.class, list.getSupportFragmentManager()).getDialog().findViewById(R.id.lyric_delete).performClick();
        settle();
        clickLatestDialogButton(list.getString(R.string.ok));
        assertFalse(studio.exists());
        // The list reloads on a worker after the delete task and the path update.
        for (int i = 0; i < 5 && findRow(list, "Alpha studio.lrc") != null; i++) {
            settle();
        }
        assertNull(findRow(list, "Alpha studio.lrc"));
    }

    @Test
    public void lyricTextTypedByHandIsSavedAndShown() throws Exception {
        open();
        LrcSearchDialog search = openLyricSearch();
        View add = search.getDialog().findViewById(R.id.dialog_button_search_edit);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        settle();
        LrcEditDialog edit = shown(LrcEditDialog.class);
        assertNotNull(edit);
        ((EditText) edit.getDialog().findViewById(R.id.lrc_edit_input)).setText("[00:00.00]Typed line\n[09:00.00]Later\n");
        edit.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        File saved = new File(LrcNetService.getLyricPath(null, "Alpha"));
        assertTrue(saved.isFile());
        assertEquals(saved.getPath(), storedLyricPath());
        seek(2000);
        assertEquals("Typed line", highlighted(activity.findViewById(R.id.music_play_lrc)));
    }
}
