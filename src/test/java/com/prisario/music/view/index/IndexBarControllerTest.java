/*
 * Drives IndexBarController with a RecyclerView and a RecyclerIndexBar to check two things.
 * Touching a letter on the bar scrolls the list to that letter's first song, with positions
 * shifted by a header row and an ad row that AdPositionAdapter accounts for. The bar is hidden
 * when titles are not in name order. The layout manager is swapped for one that records the
 * requested position in scrolledTo instead of scrolling, so the test reads the target directly.
 */
package com.prisario.music.view.index;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.AdPositionAdapter;

@RunWith(RobolectricTestRunner.class)
public class IndexBarControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Starts at -1 and holds the last adapter position passed to scrollToPositionWithOffset.
     */
    private int scrolledTo = -1;

    /**
     * Builds Music entities with only the title set, kept in the given order, since the order
     * decides whether the index is shown.
     */
    private List<Music> songs(String... titles) {
        List<Music> list = new ArrayList<>();
        for (String title : titles) {
            Music music = new Music();
            music.setTitle(title);
            list.add(music);
        }
        return list;
    }

    /**
     * Sends a down and then an up at the same point. The x of 5 lies inside the 20px-wide bar, so
     * only y picks the letter.
     */
    private void touch(View bar, float y) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void letterScrollsToItsFirstRowPastTheHeaderAndTheAdRow() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void scrollToPositionWithOffset(int position, int offset) {
                scrolledTo = position;
            }
        });
        RecyclerIndexBar bar = new RecyclerIndexBar(context, null);
        // The 300px height is what the touch heights below are measured against.
        bar.layout(0, 0, 20, 300);
        // One header row, and the ad before data index 12.
        AdPositionAdapter sectionHelper = new AdPositionAdapter(context, false);
        sectionHelper.setHeaderCount(1);
        IndexBarController controller = new IndexBarController(recyclerView, bar);
        controller.setSectionHelper(sectionHelper);

        // In name order: "1st" is under #, A runs from data index 1 to 5, B from 6 to 13, and C
        // from 14 to 17.
        List<Music> list = songs("1st", "Abba", "Abc", "Alpha", "Amen", "Ant", "Beat", "Bell", "Blue",
                "Blur", "Bold", "Bond", "Boom", "Box", "Cat", "Cold", "Cool", "Cry");
        controller.updateIndex(new MusicSet(-1), list);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Four letters over 300px: #, A, B, C.
        touch(bar, 10);
        // With four letters, each band is 75px. A y of 10 falls in the # band, whose first row is
        // data 0, which the header shifts to 1.
        assertEquals(1, scrolledTo);
        touch(bar, 100);
        // A y of 100 falls in the 75 to 150 band, which is A. Its first row is data 1, plus 1
        // header, giving 2.
        assertEquals(2, scrolledTo);
        touch(bar, 160);
        // A y of 160 falls in the B band, 150 to 225. Its first row is data 6, which lies before
        // the ad at 12, so only the header is added, giving 7.
        assertEquals(7, scrolledTo);
        // "Cat" is data index 14, after the ad row: 14 + 1 ad + 1 header.
        touch(bar, 290);
        assertEquals(16, scrolledTo);
    }

    @Test
    public void listNotInNameOrderHasNoIndex() {
        RecyclerIndexBar bar = new RecyclerIndexBar(context, null);
        IndexBarController controller = new IndexBarController(new RecyclerView(context), bar);
        // "Cat" comes before "Abba", so the list is unsorted from its first pair.
        controller.updateIndex(new MusicSet(-1), songs("Cat", "Abba", "Bell"));
        assertEquals(View.GONE, bar.getVisibility());
        // This list is sorted until its last title, so the order check must cover the whole list,
        // not only its start.
        controller.updateIndex(new MusicSet(-1), songs("Abba", "Bell", "Abc"));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
