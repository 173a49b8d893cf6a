/*
 * Turns LRC files into timed lines sorted by time. parse reads the file through readText, which
 * tries strict UTF-8 after skipping a byte-order mark and falls back to GBK. parseLines then takes
 * the offset tag, turns each row's leading time tags into one line per tag, and sorts the lines.
 * read returns a lyric's raw text through the same decoding, and both give null when the file
 * can't be read.
 */
package app.module.lyric;

import com.prisario.music.entity.Lyric;
import com.lb.library.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC files: "[mm:ss.xx]text" lines, several time tags per line allowed, and an
 * "[offset:ms]" tag that moves every line earlier (positive) or later (negative).
 */
public class LyricReader {

    /**
     * Minutes take one to three digits and seconds one or two; the fraction after '.' or ':' is
     * optional, so "[01:02]" matches as well as "[01:02.50]".
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    /**
     * Matched anywhere in the text, in any letter case, with an optional sign; parseLines uses
     * only the first match.
     */
    private static final Pattern OFFSET = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*]", Pattern.CASE_INSENSITIVE);

    /**
     * The full text of the lyric's file, or null when it can't be read.
     */
    public static String read(Lyric lyric) {
        // A lyric built without a path, such as the not-found result of the search, gives null.
        if (lyric == null || lyric.getPath() == null) {
            return null;
        }
        return readText(new File(lyric.getPath()));
    }

    /**
     * Parses the file into a lyric with the given status; null when it can't be read.
     */
    public static Lyric parse(File file, int status) {
        String text = readText(file);
        if (text == null) {
            return null;
        }
        return new Lyric(status, file.getPath(), parseLines(text));
    }

    static List<Lyric.Line> parseLines(String text) {
        int offset = 0;
        Matcher offsetMatcher = OFFSET.matcher(text);
        if (offsetMatcher.find()) {
            // The '+' is removed before parsing; e.g. "[offset:+500]" gives 500, which is
            // subtracted from every time below.
            offset = Integer.parseInt(offsetMatcher.group(1).replace("+", ""));
        }
        List<Lyric.Line> lines = new ArrayList<>();
        for (String row : text.split("\\r?\\n|\\r")) {
            Matcher matcher = TIME.matcher(row);
            List<Integer> times = new ArrayList<>();
            int end = 0;
            // Only tags that open the row, with nothing between them, count. In
            // "[00:01.00][00:05.00]Hi" both count, while a tag after the text adds no time, and a
            // row such as "[ar:Name]" has no time at all and is dropped.
            while (matcher.find() && matcher.start() == end) {
                // E.g. "[01:02.5]" gives 60000 + 2000 + 500 = 62500 ms.
                int time = Integer.parseInt(matcher.group(1)) * 60000 + Integer.parseInt(matcher.group(2)) * 1000;
                String fraction = matcher.group(3);
                if (fraction != null) {
                    // "5" is 500 ms, "05" is 50 ms, "005" is 5 ms.
                    time += Integer.parseInt(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                }
                // Clamped at 0: with offset 1000, a tag at 300 ms lands at 0 rather than -700.
                times.add(Math.max(0, time - offset));
                end = matcher.end();
            }
            String content = row.substring(end).trim();
            for (int time : times) {
                // The same text is added once per tag, so a row tagged twice appears twice, and a
                // row of tags alone gives empty lines.
                lines.add(new Lyric.Line(time, content));
            }
        }
        // Collections.sort is stable, so lines with equal times keep their file order. The
        // subtraction stays in range because times are at least 0 and three-digit minutes cap
        // them.
        Collections.sort(lines, new Comparator<Lyric.Line>() {
            @Override
            public int compare(Lyric.Line a, Lyric.Line b) {
                return a.getTime() - b.getTime();
            }
        });
        return lines;
    }

    /**
     * UTF-8 (with or without BOM), else GBK.
     */
    private static String readText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            int start = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF ? 3 : 0;
            try {
                // REPORT makes malformed bytes throw instead of turning into replacement
                // characters, and that exception is what sends non-UTF-8 files on to GBK.
                return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes, start, bytes.length - start)).toString();
            } catch (CharacterCodingException e) {
                return new String(bytes, "GBK");
            }
        } catch (IOException e) {
            Logger.logException("LyricReader", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
