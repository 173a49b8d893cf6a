/*
 * Builds a popup that lets the user pick how playlists are ordered. The choice is stored in
 * MusicPreference as a sort key string under "playlist_sort" and a reverse flag under
 * "playlist_sort_reverse". createItems reads both values to decide which entry shows as checked.
 * onMenuItemClick maps the tapped item's string resource id back to a key and writes it through
 * savePlaylistSort, which then asks AudioController to refresh.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;

import base.popup.PopupMenu;
import base.popup.MenuItem2;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {
    public PlaylistSortMenu(BaseActivity baseActivity) {
        super(baseActivity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        int titleId = item.getId();
        if (titleId == R.string.sort_default) {
            // Every fixed-order choice passes false, so picking one clears any reverse flag set
            // earlier.
            savePlaylistSort("default", false);
        } else if (titleId == R.string.sort_title) {
            savePlaylistSort("name", false);
        } else if (titleId == R.string.sort_title_reverse) {
            savePlaylistSort("name", true);
        } else if (titleId == R.string.sort_track_number) {
            savePlaylistSort("amount", false);
        } else if (titleId == R.string.sort_add_time) {
            savePlaylistSort("date", false);
        } else if (titleId == R.string.sort_reverse_all) {
            // Passing null keeps the stored key and only flips the flag; for example, with "date"
            // stored and the flag false, this leaves "date" in place and sets the flag to true.
            savePlaylistSort(null, !MusicPreference.getInstance().getBoolean("playlist_sort_reverse", false));
        }
    }

    private void savePlaylistSort(String playlistSort, boolean reverse) {
        if (playlistSort != null) {
            MusicPreference.getInstance().setString("playlist_sort", playlistSort);
        }
        MusicPreference.getInstance().setBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyStateRefresh();
    }

    @Override
    protected List<MenuItem2> createItems() {
        String playlistSort = MusicPreference.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreference.getInstance().getBoolean("playlist_sort_reverse", false);
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createHeader(R.string.sort_by));
        items.add(MenuItem2.createChecked(R.string.sort_default, "default".equals(playlistSort)));
        // Title and reverse title share the key "name" and differ only by the flag, while the
        // other keys show as checked whatever the flag holds.
        items.add(MenuItem2.createChecked(R.string.sort_title, "name".equals(playlistSort) && !reverse));
        items.add(MenuItem2.createChecked(R.string.sort_title_reverse, "name".equals(playlistSort) && reverse));
        items.add(MenuItem2.createChecked(R.string.sort_add_time, "date".equals(playlistSort)));
        items.add(MenuItem2.createChecked(R.string.sort_track_number, "amount".equals(playlistSort)));
        items.add(MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
