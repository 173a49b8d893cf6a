/*
 * Builds index letters from the list's names and gives them to the index bar, then serves as the
 * bar's touch listener. updateIndex collects song titles or set names. update derives each letter
 * and the data index where it first appears. A touched letter is turned into that first index,
 * converted to an adapter position, and scrolled to. release detaches the listener and drops the
 * view references, after which touches are ignored.
 */
package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drives a list's index bar: the letters of the rows' names when the list is in name order, and
 * a touch on a letter scrolls to the first row with it (data index mapped through the converter,
 * so header and ad rows are skipped).
 */
public class IndexBarController implements RecyclerIndexBar.OnLetterTouchListener {

    private RecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private PositionConverter converter;
    /**
     * Parallel lists: letters[i] first appears at data index firstIndexes[i].
     */
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> firstIndexes = new ArrayList<>();

    /**
     * The controller registers itself on the bar, so release should be called to undo that.
     */
    public IndexBarController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        if (indexBar != null) {
            indexBar.setOnLetterTouchListener(this);
        }
    }

    public void setSectionHelper(PositionConverter converter) {
        this.converter = converter;
    }

    public void updateIndex(MusicSet set, List<Music> musics) {
        List<String> names = new ArrayList<>();
        if (musics != null) {
            for (Music music : musics) {
                names.add(music.getTitle());
            }
        }
        update(names);
    }

    public void updateIndex(int setId, List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        if (sets != null) {
            for (MusicSet set : sets) {
                names.add(set.getName());
            }
        }
        update(names);
    }

    /** Letters in order of first use; none when the names are not in letter order. */
    private void update(List<String> names) {
        // Cleared first, so a failed order check below leaves both lists empty.
        letters.clear();
        firstIndexes.clear();
        for (int i = 0; i < names.size(); i++) {
            String letter = letterOf(names.get(i));
            int last = letters.size() - 1;
            // Consecutive names with the same letter keep only the first index of the run.
            if (last >= 0 && letters.get(last).equals(letter)) {
                continue;
            }
            // "#" on either side never counts as out of order. Names Apple, 1x, Bob give A at 0, #
            // at 1 and B at 2, while Bob, Apple fails on B then A.
            boolean outOfOrder = !"#".equals(letter) && last >= 0 && !"#".equals(letters.get(last))
                    && letters.get(last).compareTo(letter) > 0;
            // A letter coming back after another run, such as a second "#" run, also means the
            // list isn't sorted. The index is dropped and the bar hides.
            if (letters.contains(letter) || outOfOrder) {
                letters.clear();
                firstIndexes.clear();
                break;
            }
            letters.add(letter);
            firstIndexes.add(i);
        }
        if (indexBar != null) {
            // A copy is passed because this list is cleared on the next update.
            indexBar.setLetters(new ArrayList<>(letters));
        }
    }

    private static String letterOf(String name) {
        if (name != null && name.trim().length() > 0) {
            // Uses the first non-blank character, uppercased. Only A to Z become letters; digits,
            // other characters, blank names and null names give "#".
            char c = Character.toUpperCase(name.trim().charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    /** The adapter position of the first row under the letter. */
    int getPosition(int letterIndex) {
        int index = firstIndexes.get(letterIndex);
        // Without a converter, the data index is used as the adapter position.
        return converter != null ? converter.toAdapterPosition(index) : index;
    }

    @Override
    public void onLetterTouched(int letterIndex) {
        // The bar already clamps the index to be at least 0, so only the upper bound is checked.
        // Nothing happens after release.
        if (recyclerView == null || letterIndex >= firstIndexes.size()) {
            return;
        }
        int position = getPosition(letterIndex);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // A LinearLayoutManager puts the row at the very top. Other managers only scroll until the
        // row is visible.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Must be balanced with the constructor so the bar stops calling into this controller.
     */
    public void release() {
        if (indexBar != null) {
            indexBar.setOnLetterTouchListener(null);
        }
        recyclerView = null;
        indexBar = null;
    }
}
