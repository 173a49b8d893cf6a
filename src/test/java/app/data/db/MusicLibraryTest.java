package app.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AppHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.data.backup.BackupManager;
import app.playlist.PlaylistLimitStore;
import app.util.MusicPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MusicManager manager;
    private static int created;

    @Before
    public void setUp() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        reset(MusicManager.class);
        reset(MusicPreference.class);
        manager = MusicManager.getInstance();
    }

    static void reset(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Writes an audio file of the given size whose tags the retriever shadow reports.
     */
    static File audio(File dir, String name, int size, String title, String artist, String album, int durationMs) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(1600000000000L + 1000L * ++created);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    static List<String> titles(List<Music> musics) {
        List<String> list = new ArrayList<>();
        for (Music music : musics) {
            list.add(music.getTitle());
        }
        return list;
    }

    /**
     * Four songs in /music (one tiny, one short), one in /music/secret, one in /other.
     */
    private File library() throws IOException {
        File root = folder.getRoot();
        File music = new File(root, "music");
        audio(music, "b.mp3", 300000, "Bravo", "Zed", "Two", 200000);
        audio(music, "a.mp3", 100000, "alpha", "Amy", "One", 180000);
        audio(music, "c.flac", 900000, "Charlie", "Amy", "One", 240000);
        audio(music, "tiny.mp3", 1000, "Tiny", "Amy", "One", 200000);
        audio(music, "short.mp3", 100000, "Short", "Amy", "One", 30000);
        audio(new File(music, "secret"), "d.mp3", 200000, "Delta", "Zed", "Two", 190000);
        audio(new File(root, "other"), "e.mp3", 200000, "Echo", "Zed", "Two", 190000);
        new File(music, "notes.txt").createNewFile();
        return music;
    }

    @Test
    public void folderScanAppliesSizeAndDurationFiltersAndHiddenFolders() throws Exception {
        File music = library();
        MusicPreference.getInstance().setIgnore60secondsMusic(true);
        assertEquals(4, manager.scanMusic(Collections.singletonList(music.getPath())));
        MusicSet songs = new MusicSet(-1);
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie", "Delta"), titles(manager.getMusics(songs)));
        Music alpha = manager.getMusics(songs).get(0);
        assertEquals("Amy", alpha.getArtist());
        assertEquals(180000, alpha.getDuration());
        assertFalse(alpha.isInMediaStore());

        MusicSet secret = new MusicSet(-6);
        secret.setPath(new File(music, "secret").getPath());
        manager.setFolderHidden(secret, true);
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie"), titles(manager.getMusics(songs)));
        assertEquals(Collections.singletonList("Delta"), titles(manager.getMusics(new MusicSet(-14))));
        manager.setFolderHidden(secret, false);
        assertEquals(4, manager.getCount(-1));

        // A rescan with the filters off keeps ids and takes the small files in.
        MusicPreference.getInstance().setIgnore50KMusic(false);
        MusicPreference.getInstance().setIgnore60secondsMusic(false);
        manager.scanMusic(Collections.singletonList(music.getPath()));
        assertEquals(alpha.getId(), manager.getMusics(songs).get(0).getId());
        assertEquals(6, manager.getCount(-1));
    }

    @Test
    public void songsOfASetFollowEachSortOrder() throws Exception {
        File music = library();
        MusicPreference.getInstance().setIgnore60secondsMusic(true);
        manager.scanMusic(Arrays.asList(music.getPath(), new File(folder.getRoot(), "other").getPath()));
        MusicPreference pref = MusicPreference.getInstance();
        MusicSet songs = new MusicSet(-1);
        pref.setSortStyle(-1, "title");
        assertEquals(Arrays.asList("alpha", "Bravo", "Charlie", "Delta", "Echo"), titles(manager.getMusics(songs)));
        pref.setSortReverse(-1, true);
        assertEquals(Arrays.asList("Echo", "Delta", "Charlie", "Bravo", "alpha"), titles(manager.getMusics(songs)));
        pref.setSortReverse(-1, false);
        pref.setSortStyle(-1, "size");
        assertEquals(Arrays.asList("alpha", "Delta", "Echo", "Bravo", "Charlie"), titles(manager.getMusics(songs)));
        pref.setSortStyle(-1, "artist");
        assertEquals("Amy", manager.getMusics(songs).get(0).getArtist());
        pref.setSortStyle(-1, "folder_path");
        assertEquals("Delta", manager.getMusics(songs).get(3).getTitle());
        pref.setSortStyle(-1, "album");
        List<String> albums = new ArrayList<>();
        for (Music m : manager.getMusics(songs)) {
            albums.add(m.getAlbum());
        }
        assertEquals(Arrays.asList("One", "One", "Two", "Two", "Two"), albums);
        pref.setSortStyle(-1, "date");
        assertEquals(Arrays.asList("Bravo", "alpha", "Charlie", "Delta", "Echo"), titles(manager.getMusics(songs)));
        // Recently added keeps the newest songs up to the list limit.
        pref.setInt("playlist_limit_index", 7);
        pref.setInt("playlist_limit_custom", 2);
        assertEquals(2, PlaylistLimitStore.getLimit());
        assertEquals(Arrays.asList("Delta", "Echo"), titles(manager.getMusics(new MusicSet(-3))));
        pref.setSortStyle(-1, "sort");
        assertTrue(manager.randomizeSet(-1));
        assertEquals(5, manager.getMusics(songs).size());

        // Albums and artists group the songs; an album's songs use its own sort.
        List<MusicSet> albumSets = manager.getMusicSets(-5);
        assertEquals(Arrays.asList("One", "Two"), Arrays.asList(albumSets.get(0).getName(), albumSets.get(1).getName()));
        assertEquals(2, albumSets.get(0).getMusicCount());
        assertEquals(Arrays.asList("alpha", "Charlie"), titles(manager.getMusics(albumSets.get(0))));
        MusicSet zed = manager.getMusicSets(-4).get(1);
        assertEquals("Zed", zed.getName());
        assertEquals(3, zed.getMusicCount());
        assertEquals(1, manager.getSetsOf(zed.getKey()).size());
        assertEquals(2, manager.getCount(-5));
    }

    @Test
    public void playlistCreateRenameAddRemoveReorderDelete() throws Exception {
        manager.scanMusic(Collections.singletonList(library().getPath()));
        List<Music> all = manager.getMusics(new MusicSet(-1));
        MusicSet list = manager.createPlaylist("Road");
        assertTrue(manager.isPlaylistExist("Road"));
        manager.renamePlaylist(list, "Trip");
        assertFalse(manager.isPlaylistExist("Road"));
        assertTrue(manager.isPlaylistExist("Trip"));

        MusicPreference.getInstance().setSortStyle(list.getId(), "sort");
        MusicPreference.getInstance().setPlaylistAddPosition(1);
        assertTrue(manager.addMusicsToSet(all.subList(0, 2), list.getId()));
        assertFalse(manager.addMusicsToSet(all.subList(0, 1), list.getId()));
        MusicPreference.getInstance().setPlaylistAddPosition(0);
        assertTrue(manager.addMusicsToSet(all.subList(2, 4), list.getId()));
        assertEquals(Arrays.asList("Charlie", "Delta", "alpha", "Bravo"), titles(manager.getMusics(list)));

        manager.removeFromPlaylist(Collections.singletonList(all.get(2)), list.getId());
        ArrayList<Music> order = manager.getMusics(list);
        Collections.reverse(order);
        manager.saveOrder(order, list.getId());
        assertEquals(Arrays.asList("Bravo", "alpha", "Delta"), titles(manager.getMusics(list)));

        List<MusicSet> playlists = manager.getMusicSets(true);
        assertEquals(Arrays.asList(1, list.getId()), Arrays.asList(playlists.get(0).getId(), playlists.get(1).getId()));
        assertEquals(3, playlists.get(1).getMusicCount());
        manager.deleteMusicSet(list);
        assertEquals(0, manager.getMusicSets(false).size());
    }

    @Test
    public void favouriteToggleMarksTheSongAndFillsSetOne() throws Exception {
        manager.scanMusic(Collections.singletonList(library().getPath()));
        Music bravo = manager.getMusics(new MusicSet(-1)).get(1);
        manager.insertFavorite(bravo.getId(), 1);
        manager.insertFavorite(bravo.getId(), 1);
        assertTrue(manager.getMusics(new MusicSet(-1)).get(1).isFavorite());
        assertEquals(Collections.singletonList("Bravo"), titles(manager.getMusics(new MusicSet(1))));
        manager.deleteFavorite(bravo.getId(), 1);
        assertFalse(manager.getMusics(new MusicSet(-1)).get(1).isFavorite());
        assertTrue(manager.getMusics(new MusicSet(1)).isEmpty());
    }

    @Test
    public void backupThenRestoreBringsBackPlaylistsByPath() throws Exception {
        manager.scanMusic(Collections.singletonList(library().getPath()));
        List<Music> all = manager.getMusics(new MusicSet(-1));
        MusicSet list = manager.createPlaylist("Road");
        MusicPreference.getInstance().setSortStyle(list.getId(), "sort");
        manager.addMusicsToSet(Arrays.asList(all.get(2), all.get(0)), list.getId());
        manager.insertFavorite(all.get(1).getId(), 1);
        assertTrue(BackupManager.backup(RuntimeEnvironment.getApplication()));
        assertFalse(BackupManager.isBackupRunning());

        manager.deleteMusicSet(list);
        manager.deleteFavorite(all.get(1).getId(), 1);
        List<File> files = BackupManager.getBackupFiles();
        assertEquals(1, files.size());
        assertTrue(BackupManager.restore(RuntimeEnvironment.getApplication(), files.get(0)));
        MusicSet restored = manager.getMusicSets(false).get(0);
        assertEquals("Road", restored.getName());
        MusicPreference.getInstance().setSortStyle(restored.getId(), "sort");
        assertEquals(Arrays.asList("Charlie", "alpha"), titles(manager.getMusics(restored)));
        assertEquals(Collections.singletonList("Bravo"), titles(manager.getMusics(new MusicSet(1))));
        assertFalse(BackupManager.restore(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "missing.json")));
    }
}
