package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import com.lb.library.AppHolder;

import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import app.dialog.MusicMenuDialog;
import app.dialog.CommonDialog;
import app.dialog.MusicSetMenuDialog;
import app.util.ClickThrottle;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tag editing of songs and albums, and the duplicate finder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TagEditAndDuplicatesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        // The screens open inside a started app, as if the launcher had run first.
        AppHolder.getInstance().setInitialized(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        File dir = folder.newFolder("Music");
        song(dir, "Charlie", "Ann", "North", 3);
        song(dir, "Alpha", "Ben", "South", 1);
        song(dir, "Bravo", "Ann", "North", 2);
        song(dir, "Alpha again", "Ben", "South", 1);
        MusicManager.getInstance().scanMusic(Collections.singletonList(dir.getPath()));
    }

    /** Songs of the same content are duplicates. */
    private static void song(File dir, String title, String artist, String album, int content) throws Exception {
        File file = new File(dir, title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        byte[] data = new byte[100 * 1024];
        Arrays.fill(data, (byte) content);
        out.write(data);
        out.close();
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen the given activity asked to start. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static <T extends DialogFragment> T shown(Class<T> type, FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Music music : AudioController.getInstance().getMusicList(false)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static void clickMenu(Toolbar toolbar, int title) {
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (toolbar.getMenu().getItem(i).getTitle().toString().equals(toolbar.getContext().getString(title))) {
                assertTrue(toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0));
                return;
            }
        }
        throw new AssertionError("no menu item " + toolbar.getContext().getString(title));
    }

    private static List<String> library() {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusics(new MusicSet(-1))) {
            titles.add(music.getTitle() + "/" + music.getArtist() + "/" + music.getAlbum());
        }
        Collections.sort(titles);
        return titles;
    }

    private static MusicSet album(String name) {
        for (MusicSet set : MusicManager.getInstance().getMusicSets(-5)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aSongsTagsEditedShowInTheLibraryTheQueueAndTheSearch() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("bravo");
        settle();
        rowOf(list, "Bravo").performClick();
        settle();
        rowOf(list, "Bravo").performLongClick();
        settle();
        MusicMenuDialog menu = shown(MusicMenuDialog.class, search.getSupportFragmentManager());
        clickText(menu.getDialog().getWindow().getDecorView(), search.getString(R.string.edit_tags));
        settle();
        ActivityEditTags edit = next(search, ActivityEditTags.class);
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        type(edit, R.id.music_edit_name, "");
        clickMenu(toolbar, R.string.ok);
        settle();
        assertFalse("a song needs a title", edit.isFinishing());
        type(edit, R.id.music_edit_name, "Bravo Two");
        type(edit, R.id.music_edit_artist, "Dee");
        type(edit, R.id.music_edit_genre, "Pop");
        clickMenu(toolbar, R.string.ok);
        settle();
        assertTrue(edit.isFinishing());
        assertTrue(library().toString(), library().contains("Bravo Two/Dee/North"));
        assertEquals("Bravo Two", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals("Dee", AudioController.getInstance().getCurrentMusic().getArtist());
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("dee");
        settle();
        assertNotNull(rowOf(list, "Bravo Two"));
    }

    @Test
    public void anAlbumsTagsEditedReachAllItsSongsAndTheQueue() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("charlie");
        settle();
        rowOf(list, "Charlie").performClick();
        settle();
        MusicSetMenuDialog.newInstance(album("North"), false).show(search.getSupportFragmentManager(), null);
        settle();
        MusicSetMenuDialog menu = shown(MusicSetMenuDialog.class, search.getSupportFragmentManager());
        clickText(menu.getDialog().getWindow().getDecorView(), search.getString(R.string.edit_tags));
        settle();
        ActivityEditTags edit = next(search, ActivityEditTags.class);
        type(edit, R.id.music_edit_album, "Northern");
        type(edit, R.id.music_edit_year, "1999");
        clickMenu((Toolbar) edit.findViewById(R.id.toolbar), R.string.ok);
        settle();
        assertTrue(edit.isFinishing());
        assertNull(album("North"));
        assertNotNull(album("Northern"));
        assertEquals(2, MusicManager.getInstance().getMusics(album("Northern")).size());
        assertTrue(library().toString(), library().contains("Bravo/Ann/Northern"));
        assertEquals("Northern", AudioController.getInstance().getCurrentMusic().getAlbum());
    }

    @Test
    public void duplicatesAreFoundAndOneIsDeleted() throws Exception {
        ActivityDuplicatedFinder finder = open(ActivityDuplicatedFinder.class, new Intent());
        RecyclerView list = finder.findViewById(R.id.recyclerview);
        for (int i = 0; i < 20 && list.getChildCount() == 0; i++) {
            settle();
        }
        assertEquals(Arrays.asList("Alpha", "Alpha again"), titles(list));
        assertTrue(((Toolbar) finder.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0));
        ActivityEdit edit = next(finder, ActivityEdit.class);
        RecyclerView editList = edit.findViewById(R.id.recyclerview);
        rowOf(editList, "Alpha again").performClick();
        settle();
        edit.findViewById(R.id.main_info_more).performClick();
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickItem(popup.getContentView(), edit.getString(R.string.delete));
        settle();
        shown(CommonDialog.class, edit.getSupportFragmentManager()).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertFalse(library().toString(), library().contains("Alpha again/Ben/South"));
        assertTrue(library().contains("Alpha/Ben/South"));
        assertEquals(Collections.singletonList("Alpha"), titles(list));
    }

    private static void clickItem(View root, String text) {
        ListView list = root instanceof ListView ? (ListView) root : null;
        if (list == null) {
            list = find(root, ListView.class);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
