/*
 * Tests the sleep timer screen under Robolectric. setUp clears the static singletons for
 * preferences, audio control and the player module by reflection, builds the activity and keeps
 * its remaining-time label. pick clicks a list row and drains the main looper. wait moves the main
 * looper's clock forward by whole seconds. The countdown ticks and the timer's end both run only
 * when wait advances the main looper, so all timing in these tests goes through it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.AppHolder;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.PlayerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The sleep timer screen starts, shows and cancels a countdown, and its end action runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {

    private ActivitySleep activity;
    private TextView remaining;

    @Before
    public void setUp() throws Exception {
        // The instance field of each singleton is nulled, so the sleep state and preferences do
        // not carry over between tests.
        for (Class<?> type : new Class<?>[]{MusicPreference.class, AudioController.class, PlayerModule.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        activity = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        remaining = (TextView) activity.findViewById(R.id.sleep_remaining);
    }

    private void pick(int position) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void presetCountsDownLiveAndCancels() {
        // The label is empty while no timer runs.
        assertEquals("", remaining.getText().toString());
        // Row 0 starts a ten-minute timer, as the 10:00 below shows.
        pick(0);
        // Picking a preset sets RESULT_OK on the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PlayerModule.SLEEP_COUNTING, PlayerModule.getInstance().getSleepState());
        assertEquals("10:00", remaining.getText().toString());
        // 10:00 less 61 s leaves 08:59, so the label updates while the screen is open.
        wait(61);
        assertEquals("08:59", remaining.getText().toString());
        activity.findViewById(R.id.sleep_cancel).performClick();
        assertEquals(PlayerModule.SLEEP_OFF, PlayerModule.getInstance().getSleepState());
        // Cancelling turns the state off and empties the label.
        assertEquals("", remaining.getText().toString());
        // Cancelled: nothing runs at the old end time.
        wait(600);
        assertEquals("", remaining.getText().toString());
    }

    @Test
    public void customMinutesAndTheEndAction() {
        // The stop option stores end operation 0.
        activity.findViewById(R.id.sleep_end_stop).performClick();
        assertEquals(0, MusicPreference.getInstance().getAfterTimerOperation());
        activity.findViewById(R.id.sleep_after_play).performClick();
        // The "after play" option is stored as a separate flag.
        assertTrue(MusicPreference.getInstance().isTimerAfterPlay());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The last row opens a dialog for custom minutes.
        pick(list.getCount() - 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText minutes = SettingActivityTest.find(dialog.getWindow().getDecorView(), EditText.class, null);
        minutes.setText("2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two minutes entered show as 02:00.
        assertEquals("02:00", remaining.getText().toString());
        // Nothing plays, so at the end the timer stops at once instead of waiting for the song.
        wait(121);
        assertEquals(PlayerModule.SLEEP_OFF, PlayerModule.getInstance().getSleepState());
        assertEquals("", remaining.getText().toString());
        // The end action leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
