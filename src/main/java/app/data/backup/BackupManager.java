/*
 * Writes every set from getMusicSets(true), each as MusicSetUtil's JSON plus a "musics" array of
 * song paths, into a timestamped {"playlists": [...]} file in the backups folder. getBackupFiles
 * lists those files, and restore reads one back. Restore indexes the library's songs by path and
 * the existing playlists by name, then reuses or creates each set and adds the songs it can still
 * find.
 */
package app.data.backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.db.MusicManager;
import app.util.MusicSetUtil;
import app.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backs up the playlists (with Favourites) and their songs, by path, to a JSON file in the
 * backups folder, and restores them from such a file.
 */
public class BackupManager {

    /**
     * Volatile so that another thread polling isBackupRunning sees the change; it is reset in
     * finally on success and failure alike.
     */
    private static volatile boolean backupRunning;

    public static boolean isBackupRunning() {
        return backupRunning;
    }

    public static boolean backup(Context context) {
        backupRunning = true;
        try {
            MusicManager manager = MusicManager.getInstance();
            JSONArray playlists = new JSONArray();
            for (MusicSet set : manager.getMusicSets(true)) {
                JSONObject item = new JSONObject(MusicSetUtil.musicSetToJson(set));
                JSONArray paths = new JSONArray();
                for (Music music : manager.getMusics(set)) {
                    // Only paths are kept, and restore matches songs by them.
                    paths.put(music.getPath());
                }
                item.put("musics", paths);
                playlists.put(item);
            }
            File dir = new File(StoragePaths.backupsDir);
            // The mkdirs result is ignored; if the folder is missing, the FileOutputStream throws
            // and backup returns false.
            dir.mkdirs();
            // Locale.US keeps the digits of the timestamp ASCII whatever the device locale.
            String name = "playlist_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".json";
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                out.write(new JSONObject().put("playlists", playlists).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a JSON error, is logged and reported as false.
            Logger.logException("BackupManager", e);
            return false;
        } finally {
            backupRunning = false;
        }
    }

    /**
     * The backup files, newest first.
     */
    public static List<File> getBackupFiles() {
        File[] files = new File(StoragePaths.backupsDir).listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                // Only regular files ending in .json are listed; a missing folder makes listFiles
                // return null, giving an empty list.
                if (file.isFile() && file.getName().endsWith(".json")) {
                    list.add(file);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending modification time.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    /**
     * Recreates the backed-up playlists (a playlist with the same name takes the songs) and adds
     * the songs still in the library, matched by path.
     */
    public static boolean restore(Context context, File file) {
        try {
            InputStream in = new FileInputStream(file);
            byte[] bytes;
            try {
                // The whole file is read into memory at its current length.
                bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
            } finally {
                in.close();
            }
            MusicManager manager = MusicManager.getInstance();
            Map<String, Music> byPath = new HashMap<>();
            // When two songs share a path, the later one replaces the earlier in the map.
            for (Music music : manager.getMusics(new MusicSet(-16))) {
                byPath.put(music.getPath(), music);
            }
            Map<String, MusicSet> byName = new HashMap<>();
            for (MusicSet set : manager.getMusicSets(false)) {
                // When two playlists share a name, the last one listed wins.
                byName.put(set.getName(), set);
            }
            JSONArray playlists = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("playlists");
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject item = playlists.getJSONObject(i);
                MusicSet backup = MusicSetUtil.musicSetFromJson(item.toString());
                // A set whose id is 1 is used as read from the file; any other set goes to the
                // existing playlist with its name, or to a newly created one.
                MusicSet set = backup.getId() == 1 ? backup : byName.get(backup.getName());
                if (set == null) {
                    set = manager.createPlaylist(backup.getName());
                }
                JSONArray paths = item.getJSONArray("musics");
                List<Music> musics = new ArrayList<>();
                for (int j = 0; j < paths.length(); j++) {
                    // Paths no longer in the library are skipped.
                    Music music = byPath.get(paths.getString(j));
                    if (music != null) {
                        musics.add(music);
                    }
                }
                manager.addMusicsToSet(musics, set.getId());
            }
            return true;
        } catch (Exception e) {
            // An exception stops the remaining playlists, while those already restored are kept.
            Logger.logException("BackupManager", e);
            return false;
        }
    }
}
