/*
 * Lays out a LyricView at 480 by 400 and inspects what it draws through a Canvas subclass whose
 * drawText only records strings, so no pixels are examined. The line drawer is checked for which
 * line is current at a given playing time and offset. The text drawer is checked for taps inside
 * and outside its text and for its line limit.
 */
package com.prisario.music.model.lrc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.entity.Lyric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

    /** The text drawn in full text colour, i.e. the current line. */
    private static String highlighted(View view) {
        // The check relies on the current line being painted opaque white; the first such string
        // is returned, and null means nothing was drawn in that colour.
        final List<String> lines = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == 0xFFFFFFFF) {
                    lines.add(text);
                }
            }
        });
        return lines.isEmpty() ? null : lines.get(0);
    }

    private static LyricView layout(LyricView view) {
        // Fixed exact measure specs and bounds give the view a 480 by 400 area for drawing and hit
        // tests.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 400);
        return view;
    }

    @Test
    public void syncedLinesFollowThePositionAndTheOffset() {
        LyricView view = layout(new LyricView(RuntimeEnvironment.getApplication()));
        view.setLyricDrawer(new LyricLinesDrawer(new Lyric(Lyric.STATUS_LOADED, null, Arrays.asList(
                new Lyric.Line(5000, "First"), new Lyric.Line(12000, "Second"), new Lyric.Line(20000, "Third")))));
        // The lines start at 5000, 12000 and 20000. At 1000 ms none has started, at 6000 the first
        // is current, and at 12500 the second, since 12000 ≤ 12500 < 20000.
        view.setCurrentTime(1000);
        assertEquals(null, highlighted(view));
        view.setCurrentTime(6000);
        assertEquals("First", highlighted(view));
        view.setCurrentTime(12500);
        assertEquals("Second", highlighted(view));

        // +8 s shows the lines 8 s earlier, -8 s later; the playing time itself stays.
        view.setTimeOffset(8000);
        // With the offset, the effective time is 12500 + 8000 = 20500, which is past the third
        // line's 20000 start.
        assertEquals("Third", highlighted(view));
        view.setTimeOffset(-8000);
        // 12500 − 8000 = 4500, which is before the first line, so nothing is highlighted.
        assertEquals(null, highlighted(view));
        view.setCurrentTime(14000);
        // 14000 − 8000 = 6000, which falls in the first line's span again.
        assertEquals("First", highlighted(view));
    }

    @Test
    public void messageTextTapReachesItsListenerOnlyInsideTheText() {
        LyricView view = layout(new LyricView(RuntimeEnvironment.getApplication()));
        final int[] clicks = new int[1];
        // This constructor takes a click listener; the counter records how often it fires.
        view.setLyricDrawer(new LyricTextDrawer("No lyrics, tap to search", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        }));
        // The result is discarded; the call only makes the view draw once before the taps.
        highlighted(view);
        // (240, 200) is the centre of the 480 by 400 view, where the message is. (240, 5) is at
        // the top edge, outside the text, so the tap is not handled and the count stays at 1.
        assertTrue(tap(view, 240, 200));
        assertEquals(1, clicks[0]);
        assertFalse(tap(view, 240, 5));
        assertEquals(1, clicks[0]);
    }

    private static boolean tap(View view, float x, float y) {
        // Sends a down and then an up 50 ms later at the same point, and returns only the down's
        // result, which says whether the view claimed the gesture.
        long now = SystemClock.uptimeMillis();
        boolean handled = view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return handled;
    }

    @Test
    public void messageTextDrawsNoMoreThanItsMaxLines() {
        // The drawer is drawn on its own with explicit bounds, without a view. Three
        // newline-separated lines with a limit of two yield only the first two.
        LyricTextDrawer drawer = new LyricTextDrawer("One\nTwo\nThree");
        drawer.setMaxLines(2);
        drawer.setBounds(0, 0, 480, 400);
        final List<String> drawn = new ArrayList<>();
        drawer.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("One", "Two"), drawn);
    }
}
