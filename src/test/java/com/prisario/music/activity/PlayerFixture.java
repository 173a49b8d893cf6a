/*
 * Adds a playing queue and player-screen helpers on top of the library LibraryFixture builds.
 * JUnit runs a superclass's @Before methods first, so queueSongs finds the songs already stored.
 * It fixes every media source at 200000 ms, queues the songs set from its first song and then
 * drains the loopers. Most helpers end with settle(), because the player's work lands on a looper
 * named "player" as well as the main one. Tests call open() before text(), shown() or the activity
 * field. highlighted() reads what a view paints by drawing it into a recording Canvas.
 */
package com.prisario.music.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.data.db.MusicManager;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The library of LibraryFixture, every song 200 s long to the player, queued from Alpha, for the
 * player screen and its lyric and artwork dialogs.
 */
abstract class PlayerFixture extends LibraryFixture {

    protected ActivityController<MusicPlayActivity> controller;
    protected MusicPlayActivity activity;

    @Before
    public void queueSongs() throws Exception {
        // MediaInfo takes a duration and a prepare delay, both in ms, so each song lasts 200 s and
        // has a delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        List<Music> songs = MusicManager.getInstance().getMusics(MusicSetUtil.createSongsSet(RuntimeEnvironment.getApplication()));
        AudioController.getInstance().setMusicWithSet(MusicSetUtil.createSongsSet(RuntimeEnvironment.getApplication()), songs, songs.get(0), 0);
        settle();
    }

    protected static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Runs the main looper and the players' own loopers while the worker threads post back. */
    protected static void settle() throws InterruptedException {
        // There are fifteen rounds, each followed by a real 20 ms sleep. Work posted by another
        // thread in one round is picked up in a later one, and each post may queue more work on
        // the player looper.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if ("player".equals(looper.getThread().getName())) {
                    shadowOf(looper).idle();
                }
            }
            Thread.sleep(20);
        }
    }

    /** Seeks, then lets the player's one-second progress tick report the new position. */
    protected static void seek(int position) throws Exception {
        AudioController.getInstance().seek(position, true);
        settle();
        // Advancing the main looper's clock by 1000 ms lets the delayed progress tick fire. The
        // settle() after it lets the tick's own posts land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
    }

    protected void open() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before findViewById is called.
        controller = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        activity = controller.get();
        settle();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected <T extends DialogFragment> T shown(Class<T> type) {
        return shownAnywhere(type, activity.getSupportFragmentManager());
    }

    /** The line the lyric view draws in its current-line colour (white by default). */
    protected static String highlighted(View view) {
        return highlighted(view, MusicPreference.getInstance().getLyricColor());
    }

    /** The text size, in px, of the line highlighted() last found. */
    protected static float highlightedSize;

    protected static String highlighted(View view, final int color) {
        final List<String> lines = new ArrayList<>();
        // The Canvas has no bitmap. Only the four-argument String drawText is overridden, so text
        // drawn through other overloads is not recorded.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The colour must match on all ARGB bits. ArrayList.add always returns true, so
                // only the first match sets highlightedSize. A draw with no match leaves the
                // previous size in place.
                if (paint.getColor() == color && lines.add(text) && lines.size() == 1) {
                    highlightedSize = paint.getTextSize();
                }
            }
        });
        return lines.isEmpty() ? null : lines.get(0);
    }

    protected static void press(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and the point (5, 5) in the view's own coordinates, with
        // the up 50 ms later, so the view sees a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
