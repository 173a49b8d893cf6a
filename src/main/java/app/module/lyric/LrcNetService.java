package app.module.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.lb.library.Logger;
import com.lb.library.http.HttpClient;
import com.prisario.music.model.image.fetch.HttpStringFetcher;

import app.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyric files in the app's lyrics folder, and the text wrap the lyric drawers use.
 */
public class LrcNetService {

    /**
     * The web search the lyric search page shows and fetch asks; the query is appended.
     */
    public static String searchUrl = "https://www.google.com/search?q=";

    private static final Pattern LINK = Pattern.compile("href=\"([^\"]+)\"");
    private static final Pattern LRC_LINE = Pattern.compile("\\[\\d+:\\d+");

    /**
     * Asks the web search for "lyrics name.lrc artist" and returns the text of the first result
     * link (of the first ten) that serves LRC lines, or null.
     */
    public static String fetch(Music music, String name) {
        try {
            String query = "lyrics " + name + ".lrc";
            if (music != null && !TextUtils.isEmpty(music.getArtist())) {
                query += " " + music.getArtist();
            }
            String page = HttpClient.execute(new HttpStringFetcher(searchUrl + URLEncoder.encode(query, "UTF-8")));
            if (page == null) {
                return null;
            }
            Matcher matcher = LINK.matcher(page);
            for (int tries = 0; tries < 10 && matcher.find(); ) {
                String link = matcher.group(1).replace("&amp;", "&");
                // Result links may come wrapped as "/url?q=<address>&...".
                if (link.startsWith("/url?q=")) {
                    int end = link.indexOf('&');
                    link = URLDecoder.decode(link.substring(7, end < 0 ? link.length() : end), "UTF-8");
                }
                if (!link.startsWith("http") || link.startsWith(searchUrl)) {
                    continue;
                }
                tries++;
                String content = HttpClient.execute(new HttpStringFetcher(link));
                if (content != null && LRC_LINE.matcher(content).find()) {
                    return content;
                }
            }
        } catch (IOException e) {
            Logger.logException("LrcNetService", e);
        }
        return null;
    }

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
