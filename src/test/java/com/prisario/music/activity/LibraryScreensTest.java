package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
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
import com.prisario.music.view.recycle.MoveableAdapter;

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
import app.dialog.NewPlaylistDialog;
import app.menu.PlaylistMenu;
import app.util.ClickThrottle;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search, the playlist picker, the song picker and the playlist edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryScreensTest {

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
        song(dir, "Charlie", "Ann", "North");
        song(dir, "Alpha", "Ben", "South");
        song(dir, "Bravo", "Ann", "North");
        MusicManager.getInstance().scanMusic(Collections.singletonList(dir.getPath()));
    }

    private static void song(File dir, String title, String artist, String album) throws Exception {
        File file = new File(dir, title + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100 * 1024]);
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

    private static List<String> songsOf(MusicSet set) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusics(set)) {
            titles.add(music.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static MusicSet playlist(String name) {
        for (MusicSet set : MusicManager.getInstance().getMusicSets(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return null;
    }

    private static void clickItem(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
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

    @Test
    public void searchFindsByTitleArtistAndAlbumAndAnEmptyQueryListsNothing() throws Exception {
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        EditText query = search.findViewById(R.id.search_edit_text);
        assertTrue(titles(list).isEmpty());
        query.setText("alp");
        settle();
        assertEquals(Collections.singletonList("Alpha"), titles(list));
        query.setText("ANN");
        settle();
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(list));
        query.setText("south");
        settle();
        assertEquals(Collections.singletonList("Alpha"), titles(list));
        query.setText("");
        settle();
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void aSearchResultTappedPlaysWithTheQueueTheSettingChooses() throws Exception {
        MusicPreference.getInstance().setInt("queue_for_searching", 1);
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("north");
        settle();
        rowOf(list, "Charlie").performClick();
        settle();
        assertEquals("Charlie", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Bravo", "Charlie"), queue());

        MusicPreference.getInstance().setInt("queue_for_searching", 0);
        rowOf(list, "Bravo").performClick();
        settle();
        assertEquals("Bravo", AudioController.getInstance().getCurrentMusic().getTitle());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), queue());
    }

    @Test
    public void aSongGoesToAChosenPlaylistAndToANewOne() throws Exception {
        MusicManager.getInstance().createPlaylist("Gym");
        ActivitySearch search = open(ActivitySearch.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recyclerview);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("alpha");
        settle();
        rowOf(list, "Alpha").performLongClick();
        settle();
        MusicMenuDialog menu = shown(MusicMenuDialog.class, search.getSupportFragmentManager());
        clickText(menu.getDialog().getWindow().getDecorView(), search.getString(R.string.add_to_list));
        settle();
        ActivityPlaylistSelect select = next(search, ActivityPlaylistSelect.class);
        clickItem(select, "Gym");
        settle();
        assertTrue(select.isFinishing());
        assertEquals(Collections.singletonList("Alpha"), songsOf(playlist("Gym")));

        ActivityPlaylistSelect.start(search, MusicManager.getInstance().getMusics(new MusicSet(-1)));
        select = next(search, ActivityPlaylistSelect.class);
        clickItem(select, select.getString(R.string.new_list));
        settle();
        NewPlaylistDialog create = shown(NewPlaylistDialog.class, select.getSupportFragmentManager());
        ((EditText) create.getDialog().findViewById(R.id.new_playlist_edittext)).setText("Party");
        create.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), songsOf(playlist("Party")));
    }

    @Test
    public void librarySongsPickedAreAddedToThePlaylist() throws Exception {
        MusicSet gym = MusicManager.getInstance().createPlaylist("Gym");
        ActivitySearch host = open(ActivitySearch.class, new Intent());
        ActivityMusicSelect.startForSet(host, gym);
        ActivityMusicSelect select = next(host, ActivityMusicSelect.class);
        RecyclerView list = select.findViewById(R.id.recyclerview);
        ((EditText) select.findViewById(R.id.search_edit_text)).setText("ann");
        settle();
        assertNotNull(rowOf(list, "Bravo"));
        assertEquals(null, rowOf(list, "Alpha"));
        rowOf(list, "Bravo").performClick();
        rowOf(list, "Charlie").performClick();
        settle();
        clickMenu((Toolbar) select.findViewById(R.id.toolbar), R.string.add);
        settle();
        assertTrue(select.isFinishing());
        assertEquals(Arrays.asList("Bravo", "Charlie"), songsOf(playlist("Gym")));
    }

    @Test
    public void playlistsDraggedKeepTheirNewOrder() throws Exception {
        MusicManager.getInstance().createPlaylist("One");
        MusicManager.getInstance().createPlaylist("Two");
        ActivitySearch host = open(ActivitySearch.class, new Intent());
        new PlaylistMenu(host).onItemClick(null, null, 0, 0);
        ActivityPlaylistEdit edit = next(host, ActivityPlaylistEdit.class);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        List<MusicSet> before = MusicManager.getInstance().getMusicSets(false);
        int one = before.indexOf(playlist("One"));
        int two = before.indexOf(playlist("Two"));
        assertEquals(one + 1, two);
        ((MoveableAdapter) list.getAdapter()).onItemMove(one, two);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        settle();
        List<MusicSet> after = MusicManager.getInstance().getMusicSets(false);
        assertEquals(two, after.indexOf(playlist("One")));
        assertEquals(one, after.indexOf(playlist("Two")));
    }
}
