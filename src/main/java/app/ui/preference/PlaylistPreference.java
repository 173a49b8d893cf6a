/*
 * Manages two playlist settings: where newly added songs are placed, and the track limit. The
 * add-position value is read and written through MusicPreference using a two-row list dialog, and
 * its tip is redrawn after each choice. The track-limit tip comes from PlaylistLimitStore and is
 * refreshed whenever a LimitEvent reaches onEvent. The constructor posts one itself so the tip is
 * filled from the start. The limit itself is edited in PlaylistLimitDialog, which is shown as a
 * fragment.
 */
package app.ui.preference;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import app.util.ClickThrottle;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.common.CommonDialogParams;

import app.dialog.PlaylistLimitDialog;
import app.util.DialogFactory;
import app.util.MusicPreference;

import app.playlist.PlaylistLimitStore;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPreference extends PreferenceHandler implements View.OnClickListener {
    private PreferenceItemView addPositionItem;
    private PreferenceItemView trackLimitItem;

    public PlaylistPreference(BaseActivity baseActivity) {
        super(baseActivity);
        this.addPositionItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_playlist_add_position);
        this.addPositionItem.setOnClickListener(this);
        updateAddPositionSummary();
        this.trackLimitItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_playlist_track_limit);
        this.trackLimitItem.setOnClickListener(this);
        // Calls onEvent directly with a fresh event, so the same refresh path fills the tip at
        // construction.
        onEvent(new PlaylistLimitStore.LimitEvent());
    }

    private void updateAddPositionSummary() {
        int textRes;
        int playlistAddPosition = MusicPreference.getInstance().getPlaylistAddPosition();
        // Only 0 (top) and 1 (end) have texts; any other stored value returns early and leaves the
        // previous tip in place.
        if (playlistAddPosition == 0) {
            textRes = R.string.add_music_position_top;
        } else if (playlistAddPosition != 1) {
            return;
        } else {
            textRes = R.string.add_music_position_end;
        }
        this.addPositionItem.setTips(textRes);
    }

    private void showAddPositionDialog() {
        List<String> arrayList = new ArrayList<>(2);
        arrayList.add(this.activity.getString(R.string.add_music_position_top));
        arrayList.add(this.activity.getString(R.string.add_music_position_end));
        CommonDialogParams createDialogBuilder = DialogFactory.createDialogBuilder(this.activity);
        createDialogBuilder.items = arrayList;
        // The row index equals the stored value: row 0 is top and row 1 is end.
        createDialogBuilder.checkedIndex = MusicPreference.getInstance().getPlaylistAddPosition();
        createDialogBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                DialogUtils.dismissDialog();
                // The chosen row index is stored directly, then the tip is rebuilt from the stored
                // value.
                MusicPreference.getInstance().setPlaylistAddPosition(i);
                PlaylistPreference.this.updateAddPositionSummary();
            }
        };
        ListDialog.show(this.activity, createDialogBuilder);
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        if (obj instanceof PlaylistLimitStore.LimitEvent) {
            this.trackLimitItem.setTips(PlaylistLimitStore.getLimitTip(this.activity));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_playlist_track_limit) {
            // Only the add-position branch is throttled; the limit dialog opens on every click.
            PlaylistLimitDialog.newInstance().show(this.activity.getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.preference_playlist_add_position && ClickThrottle.isClickAllowed()) {
            showAddPositionDialog();
        }
    }
}
