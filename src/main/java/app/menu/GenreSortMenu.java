/*
 * Popup that chooses how genres are ordered. It uses raw MusicPreference keys rather than
 * dedicated setters. The keys genre_sort and genre_sort_reverse, and the default style genres,
 * must be spelled identically in setSort, onMenuItemClick and createItems, or a choice would be
 * saved under one key and read from another.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;

import base.popup.MenuItem2;
import base.popup.PopupMenu;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class GenreSortMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {

    public GenreSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                setSort("genres", false);
                break;
            case R.string.sort_title_reverse:
                setSort("genres", true);
                break;
            case R.string.sort_reverse_all:
                // The flag is read with the same false default that createItems uses, so the first
                // toggle sets it to true.
                setSort(null, !MusicPreference.getInstance().getBoolean("genre_sort_reverse", false));
                break;
            case R.string.sort_track_number:
                setSort("music_count", false);
                break;
        }
    }

    private void setSort(String style, boolean reverse) {
        if (style != null) {
            // Only a non-null style is written; the reverse-all row passes null so that only the
            // flag changes.
            MusicPreference.getInstance().setString("genre_sort", style);
        }
        MusicPreference.getInstance().setBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyStateRefresh();
    }

    @Override
    protected List<MenuItem2> createItems() {
        // With nothing stored, the style reads as genres and the flag as false, so Sort by title
        // shows checked by default.
        String style = MusicPreference.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreference.getInstance().getBoolean("genre_sort_reverse", false);
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createHeader(R.string.sort_by));
        items.add(MenuItem2.createChecked(R.string.sort_title, "genres".equals(style) && !reverse));
        items.add(MenuItem2.createChecked(R.string.sort_title_reverse, "genres".equals(style) && reverse));
        // The track-count row ignores the flag, so it stays checked after a reverse toggle.
        items.add(MenuItem2.createChecked(R.string.sort_track_number, "music_count".equals(style)));
        items.add(MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
