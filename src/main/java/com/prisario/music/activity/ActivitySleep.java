/*
 * Controls the player's sleep timer. The list shows the preset minutes plus a last custom row, and
 * a choice is passed to startSleep in milliseconds. The checkbox and radio group write straight to
 * preferences. The screen registers as a sleep listener in initView and removes itself in
 * onDestroy; in between, updateSleepTimer shows the countdown, the after-play text or nothing,
 * depending on the state.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.model.player.module.PlayerModule;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer: preset or custom minutes, whether to finish the current song, what to do at the
 * end, the live countdown and cancel.
 */
public class ActivitySleep extends BaseActivity implements PlayerModule.SleepListener {

    /**
     * Preset lengths in minutes; row i starts MINUTES[i], and the row after the last preset opens
     * the custom dialog.
     */
    private static final int[] MINUTES = {10, 15, 20, 30, 45, 60, 90, 120};
    private TextView remainingView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sleep_timer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        remainingView = findViewById(R.id.sleep_remaining);
        final MusicPreference pref = MusicPreference.getInstance();
        CheckBox afterPlay = findViewById(R.id.sleep_after_play);
        afterPlay.setChecked(pref.isTimerAfterPlay());
        afterPlay.setOnCheckedChangeListener((b, checked) -> pref.setTimerAfterPlay(checked));
        RadioGroup endAction = findViewById(R.id.sleep_end_action);
        // A stored value of 0 checks the stop option and any other value checks exit; a change
        // writes 0 for stop and 1 otherwise.
        endAction.check(pref.getAfterTimerOperation() == 0 ? R.id.sleep_end_stop : R.id.sleep_end_exit);
        endAction.setOnCheckedChangeListener((g, id) -> pref.setAfterTimerOperation(id == R.id.sleep_end_stop ? 0 : 1));
        findViewById(R.id.sleep_cancel).setOnClickListener(v -> PlayerModule.getInstance().cancelSleep());
        List<String> items = new ArrayList<>();
        for (int minutes : MINUTES) {
            items.add(getString(R.string.sleep_minutes, minutes));
        }
        items.add(getString(R.string.sleep_custom));
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // The 8 presets take positions 0 to 7, so position 8 is the custom row.
            if (position < MINUTES.length) {
                start(MINUTES[position]);
            } else {
                showCustomDialog();
            }
        });
        PlayerModule.getInstance().addSleepListener(this);
        // Shows the current state at once instead of waiting for the first listener call.
        updateSleepTimer(PlayerModule.getInstance().getSleepState(), PlayerModule.getInstance().getSleepRemaining());
    }

    private void showCustomDialog() {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle(R.string.sleep_custom).setView(editText)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    try {
                        // Input beyond the int range also throws NumberFormatException and starts
                        // nothing.
                        start(Integer.parseInt(editText.getText().toString()));
                    } catch (NumberFormatException e) {
                        // Nothing typed: no timer.
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void start(int minutes) {
        // Zero or negative minutes do nothing; 45 becomes 45 * 60000 = 2,700,000 ms. The long
        // literal keeps large inputs such as 100000 minutes (6,000,000,000 ms) from overflowing
        // int.
        if (minutes > 0) {
            PlayerModule.getInstance().startSleep(minutes * 60000L);
            // RESULT_OK is set only when a timer was started.
            setResult(RESULT_OK);
        }
    }

    @Override
    public void updateSleepTimer(int state, long value) {
        // State 0 formats value as a duration, state 1 shows the after-play text, and any other
        // state clears the view.
        if (state == 0) {
            remainingView.setText(DurationFormatter.formatDuration(value));
        } else if (state == 1) {
            remainingView.setText(R.string.sleep_after_play);
        } else {
            remainingView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so timer updates no longer reach this screen.
        PlayerModule.getInstance().removeSleepListener(this);
        super.onDestroy();
    }
}
