package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.desk.DeskLyricManager;
import com.prisario.music.view.PreferenceDeskLrcItemView;

import app.permission.miui.FloatWindowPermission;
import app.permission.miui.PermissionCallback;

import free.download.mp3.audio.music.R;

/**
 * Desktop lyrics section. It keeps its row in step with the overlay permission and the enabled
 * state.
 */
public class DeskLrcPreferences extends PreferenceHandler {
    private PreferenceDeskLrcItemView deskLrcPref;

    public DeskLrcPreferences(BaseActivity activity) {
        super(activity);
        deskLrcPref = activity.findViewById(R.id.preference_show_desk_lrc);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, back from the overlay settings, with request code 20. Desktop
        // lyrics are enabled only when the callback reports the permission as granted.
        FloatWindowPermission.checkPermissionResult(activity, 20, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    DeskLyricManager.getInstance().setDeskLyricEnabled(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the row on resume, so any change made while away is shown.
        deskLrcPref.refresh();
    }
}
