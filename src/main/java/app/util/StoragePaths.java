/*
 * Fixed folder paths under the external storage root, computed once when the class loads; each
 * ends in a slash so a file name can be appended directly.
 */
package app.util;

import android.os.Environment;

public class StoragePaths {

    public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();

    public static final String lyricsDir = externalRoot + "/MusicPlayer/lyrics/";

    public static final String musicDir = externalRoot + "/MusicBottomTab/musics/";

    public static final String imagesDir = externalRoot + "/MusicPlayer/images/";

    public static final String backupsDir = externalRoot + "/MusicPlayer/backups/";

    public static final String skinDir = externalRoot + "/MusicPlayer/skin/";
}
