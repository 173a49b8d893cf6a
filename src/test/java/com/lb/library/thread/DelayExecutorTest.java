package com.lb.library.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One tag registry for every delayed-by-tag caller: a new task replaces the pending one of its
 * tag, remove and clear drop pending tasks, and tasks run on the main thread (the TAG_PLAY_NEXT
 * retry drives PlayQueue, which refuses other threads).
 */
@RunWith(RobolectricTestRunner.class)
public class DelayExecutorTest {

    @Test
    public void tagsReplaceRemoveAndClearPendingTasks() throws Exception {
        final List<String> ran = new ArrayList<>();
        DelayExecutor.execute("updateListSort", () -> ran.add("sort1"), 1500);
        DelayExecutor.execute("updateListSort", () -> ran.add("sort2"), 1500);
        DelayExecutor.execute("TAG_PLAY_NEXT", () -> ran.add("next"), 2000);
        DelayExecutor.execute("lyric_offset_7", () -> ran.add("offset"), 1500);

        // Posted from a worker thread, cancelled from another caller's name for the same tag.
        Thread worker = new Thread(() -> DelayExecutor.execute("updateWidget",
                () -> ran.add(Looper.myLooper() == Looper.getMainLooper() ? "widget-main" : "widget-worker"), 50));
        worker.start();
        worker.join();
        DelayExecutor.remove("TAG_PLAY_NEXT");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(list("widget-main"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(list("widget-main", "sort2", "offset"), ran);

        // A task that already ran leaves the registry: the tag can be used again at once.
        DelayExecutor.execute("updateListSort", () -> ran.add("sort3"), 100);
        DelayExecutor.execute("updateBlur", () -> ran.add("blur"), 100);
        DelayExecutor.clear();
        DelayExecutor.execute("updateAlpha", () -> ran.add("alpha"), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(list("widget-main", "sort2", "offset", "alpha"), ran);
    }

    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }
}
