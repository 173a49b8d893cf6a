/*
 * Presents the replay gain settings: a mode chosen from none, track and album, and a preamp value
 * edited in ReplayGainPreampDialog. The mode is stored under "replay_gain_mode" as the list index,
 * and the summary is derived back from that stored int. After a choice, onReplayGainModeSelected
 * saves it, passes the new mode to AudioController through setEffectChain, and redraws the
 * summary.
 */
package app.ui.preference;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.common.CommonDialogParams;

import app.dialog.ReplayGainPreampDialog;
import app.util.DialogFactory;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ReplayGainPreference extends PreferenceHandler implements View.OnClickListener {
    private final PreferenceItemView replayGainModeItem;

    /**
     * The value is stored before updateReplayGainSummary runs, because the summary reads the
     * stored int rather than the position passed in.
     */
    private void onReplayGainModeSelected(AdapterView<?> adapterView, View view, int position, long id) {
        DialogUtils.dismissDialog();
        MusicPreference.getInstance().setInt("replay_gain_mode", position);
        // The lambda delivers the chosen position to each listener's onReplayGainModeChanged.
        AudioController.getInstance().setEffectChain(listener -> listener.onReplayGainModeChanged(position), false);
        updateReplayGainSummary();
    }

    public ReplayGainPreference(BaseActivity baseActivity) {
        super(baseActivity);
        this.replayGainModeItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_replay_gain_mode);
        this.replayGainModeItem.setOnClickListener(this);
        baseActivity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        updateReplayGainSummary();
    }

    private void updateReplayGainSummary() {
        int textRes;
        int mode = MusicPreference.getInstance().getInt("replay_gain_mode", 0);
        // A stored 1 shows track and a stored 2 shows album; anything else, including the default
        // 0, shows none.
        if (mode == 1) {
            textRes = R.string.replay_gain_track;
        } else {
            textRes = mode == 2 ? R.string.replay_gain_album : R.string.replay_gain_none;
        }
        this.replayGainModeItem.setSummeryOn(this.activity.getString(textRes));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_replay_gain_mode) {
            List<String> arrayList = new ArrayList<>(2);
            arrayList.add(this.activity.getString(R.string.replay_gain_none));
            arrayList.add(this.activity.getString(R.string.replay_gain_track));
            arrayList.add(this.activity.getString(R.string.replay_gain_album));
            CommonDialogParams createDialogBuilder = DialogFactory.createDialogBuilder(this.activity);
            createDialogBuilder.title = this.activity.getString(R.string.replay_gain_mode);
            createDialogBuilder.items = arrayList;
            // Uses the same default of 0 as the summary, so an unset mode checks the none row; row
            // order matches the stored values 0, 1 and 2.
            createDialogBuilder.checkedIndex = MusicPreference.getInstance().getInt("replay_gain_mode", 0);
            createDialogBuilder.checkDrawable = R.drawable.vector_single_check_selector;
            createDialogBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Forwards to onReplayGainModeSelected, so all handling of a choice sits in
                    // one method.
                    ReplayGainPreference.this.onReplayGainModeSelected(adapterView, view, i, j);
                }
            };
            ListDialog.show(this.activity, createDialogBuilder);
        } else if (view.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(this.activity.getSupportFragmentManager(), null);
        }
    }
}
