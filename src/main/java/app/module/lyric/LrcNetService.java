package app.module.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.lb.library.Logger;

import app.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Lyric files in the app's lyrics folder, and the text wrap the lyric drawers use.
 */
public class LrcNetService {

    /**
     * The lyrics folder plus the title made safe as a file name, plus ".lrc".
     */
    public static String getLyricPath(Music music, String title) {
        String name = TextUtils.isEmpty(title) ? String.valueOf(music.getId()) : title;
        return StoragePaths.lyricsDir + name.replaceAll("[\\\\/:*?\"<>|]", "_").trim() + ".lrc";
    }

    /**
     * Writes the text as UTF-8, creating the folder; false on failure.
     */
    public static boolean saveLyric(String text, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Logger.logException("LrcNetService", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A fetched lyric is kept only when it holds the text the user copied from the page.
     */
    public static boolean isValidLyric(String copied, String content) {
        return !TextUtils.isEmpty(copied) && !TextUtils.isEmpty(content) && content.contains(copied.trim());
    }

    /**
     * Splits the text into lines no wider than width, at line breaks and, where a line is too
     * long, at the last space that fits (or anywhere when wordWrap is false or no space fits).
     */
    public static void breakText(Paint paint, String text, int width, List<String> out, boolean wordWrap) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (String paragraph : text.split("\n")) {
            String rest = paragraph;
            while (rest.length() > 0) {
                int count = width <= 0 ? rest.length() : Math.max(1, paint.breakText(rest, true, width, null));
                if (count < rest.length() && wordWrap) {
                    int space = rest.lastIndexOf(' ', count);
                    if (space > 0) {
                        count = space + 1;
                    }
                }
                out.add(rest.substring(0, count).trim());
                rest = rest.substring(count);
            }
            if (paragraph.length() == 0) {
                out.add("");
            }
        }
    }
}
