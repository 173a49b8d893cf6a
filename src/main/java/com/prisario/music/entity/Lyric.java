package com.prisario.music.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded, parsed LRC for one track: its status, the file it came from and its lines sorted by
 * time.
 */
public class Lyric {

    /**
     * Read from the path stored for the song.
     */
    public static final int STATUS_LOADED = 0;
    public static final int STATUS_NOT_FOUND = 1;
    public static final int STATUS_FAILED = 2;
    /**
     * Found by the automatic search.
     */
    public static final int STATUS_SEARCHED = 5;

    private final int status;
    private final String path;
    private final List<Line> lines;
    private int currentIndex = -1;

    public Lyric(int status, String path, List<Line> lines) {
        this.status = status;
        this.path = path;
        this.lines = lines == null ? new ArrayList<Line>() : lines;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public int size() {
        return lines.size();
    }

    public Line get(int index) {
        return lines.get(index);
    }

    /**
     * The index of the last line starting at or before the position, or -1.
     */
    public int findIndex(int positionMs) {
        int low = 0;
        int high = lines.size() - 1;
        int index = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= positionMs) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public static class Line {
        private final int time;
        private final String text;

        public Line(int time, String text) {
            this.time = time;
            this.text = text;
        }

        public int getTime() {
            return time;
        }

        public String getText() {
            return text;
        }
    }
}
