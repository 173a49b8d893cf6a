/*
 * Popup that switches one screen, chosen by targetId, between list and grid layout. createItems
 * checks the entry matching the mode MusicPreference holds for that target, and a tap saves the
 * new mode for the same target and tells the MainActivity to update.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import base.popup.MenuItem2;
import base.popup.PopupMenu;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ViewAsMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    private final int targetId;

    public ViewAsMenu(BaseActivity baseActivity, int targetId) {
        super(baseActivity, false);
        this.targetId = targetId;
        init();
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        int titleId = item.getId();
        if (titleId == R.string.view_as_list) {
            // Stored modes are 0 for list and 1 for grid, matching the checks in createItems.
            saveViewMode(0);
        } else if (titleId == R.string.view_as_grid) {
            saveViewMode(1);
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        ArrayList<MenuItem2> items = new ArrayList<>();
        // A stored mode other than 0 or 1 leaves both entries unchecked.
        int viewMode = MusicPreference.getInstance().getViewAs(this.targetId);
        items.add(MenuItem2.createHeader(R.string.view_as));
        items.add(MenuItem2.createChecked(R.string.view_as_list, viewMode == 0));
        items.add(MenuItem2.createChecked(R.string.view_as_grid, viewMode == 1));
        return items;
    }

    private void saveViewMode(int viewMode) {
        // The host activity must be a MainActivity, since it is cast to one after saving; any
        // other BaseActivity would throw ClassCastException here.
        MusicPreference.getInstance().setViewAs(this.targetId, viewMode);
        ((MainActivity) this.activity).onViewModeChanged();
    }
}
