/*
 * Builds MusicSet entries with fixed ids, localized names and 0 as the third constructor argument,
 * and formats count labels from plural resources of the application held by AppHolder. getSetTitle
 * and getFolderDescription put those labels together. getSetPath, isDifferentPath and isSpecialSet
 * answer small questions from a set's id or from path strings. musicSetFromJson and musicSetToJson
 * convert a set to and from JSON under the same seven keys. The count formatters need AppHolder to
 * hold an application.
 */
package app.util;

import android.content.Context;

import com.prisario.music.entity.MusicSet;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.StringUtil;

import free.download.mp3.audio.music.R;

import java.io.File;

import org.json.JSONObject;

import app.browse.tree.FolderNode;

public class MusicSetUtil {

    public static MusicSet createFavoriteSet(Context context) {
        // The favorite set has positive id 1, so in MusicPreference its sort-reverse flag is the
        // shared "pref_sort_reverse1" key.
        return new MusicSet(1, context.getString(R.string.my_favorite), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    public static MusicSet createDuplicateFinderSet(Context context) {
        return new MusicSet(-17, context.getString(R.string.music_find_duplicate), 0);
    }

    public static MusicSet createHiddenFolderSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createMostPlayedSet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        // Id -3 is the id that MusicPreference checks for the "pref_sort_recent_add_*" fallbacks
        // and the "date" default sort style.
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createSongsSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.songs), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static String getSongCountLabel(int count) {
        // Gives the same result as formatSongCount.
        return formatSongCount(count);
    }

    public static String formatSongCount(int count) {
        // The count is both the printed number and the plural selector, e.g. 3 gives "3 " followed
        // by the quantity string for 3.
        return count + " " + AppHolder.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_song, count);
    }

    private static String formatAlbumCount(int count) {
        return count + " " + AppHolder.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_album, count);
    }

    public static String getFolderDescription(FolderNode folder) {
        // Counts subfolders only when the folder holds no songs, e.g. 0 songs and 2 subfolders
        // gives "2 " followed by the folder-item plural.
        int musicCount = folder.countMusic();
        if (musicCount > 0) {
            return formatSongCount(musicCount);
        }
        int folderCount = folder.countFolders();
        return folderCount + " " + AppHolder.getInstance().getApplication().getResources().getQuantityString(R.plurals.plurals_folder_item, folderCount);
    }

    public static String getSetTitle(MusicSet musicSet) {
        String title = getSongCountLabel(musicSet.getMusicCount());
        // Only id -4 puts the album count in front, joined by " · ", e.g. "5 <albums> · 40
        // <songs>".
        if (musicSet.getId() == -4) {
            int albumCount = musicSet.getAlbumCount();
            String albumLabel = formatAlbumCount(albumCount);
            title = albumLabel + " \u00b7 " + title;
        }

        return title;
    }

    public static String getSetPath(MusicSet musicSet) {
        if (musicSet.getId() == -6) {
            // For id -6 the name is read as a path, and File.getName keeps only its last segment,
            // e.g. "/sdcard/Music/Rock" gives "Rock".
            return new File(musicSet.getName()).getName();
        }
        return musicSet.getName();
    }

    /**
     * Two paths of length 0 count as the same; otherwise String.equals decides, so an empty path1
     * against a non-empty path2 counts as different.
     */
    public static boolean isDifferentPath(String path1, String path2) {
        int length1 = StringUtil.length(path1);
        int length2 = StringUtil.length(path2);
        if (length1 == 0) {
            return !(length2 == 0);
        }
        return !path1.equals(path2);
    }

    public static boolean isSpecialSet(MusicSet musicSet) {
        // True only for ids -5, -4 and -8.
        return musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
    }

    public static MusicSet musicSetFromJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 when "id" is absent, and each other field falls back to the default
            // passed to its opt call.
            MusicSet musicSet = new MusicSet(jsonObject.optInt("id"));
            musicSet.setName(jsonObject.optString("name", ""));
            musicSet.setDescription(jsonObject.optString("des", null));
            musicSet.setAlbumId(jsonObject.optLong("album_id", 0));
            musicSet.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            musicSet.setMusicCount(jsonObject.optInt("music_count", 0));
            musicSet.setAlbumCount(jsonObject.optInt("album_count", 0));
            return musicSet;
        } catch (Exception e) {
            Logger.logException("MusicSetUtil", e);

        }
        return null;
    }


    /**
     * JSONObject.put drops a key whose value is null. A null description or album path is then
     * omitted and read back as null, while a null name is read back as "".
     */
    public static String musicSetToJson(MusicSet set) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", set.getId());
            jsonObject.put("name", set.getName());
            jsonObject.put("des", set.getDescription());
            jsonObject.put("album_id", set.getAlbumId());
            jsonObject.put("album_net_path", set.getAlbumNetPath());
            jsonObject.put("music_count", set.getMusicCount());
            jsonObject.put("album_count", set.getAlbumCount());
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.logException("MusicSetUtil", e);
        }
        return null;
    }
}
