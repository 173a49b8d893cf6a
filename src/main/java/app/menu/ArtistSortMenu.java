/*
 * Popup that chooses how artists are ordered. It stores a style key and a reverse flag through
 * MusicPreference's artist sort setters and then triggers an AudioController refresh. createItems
 * rebuilds the check marks from the same two stored values, so the keys artist, music_count and
 * album_count must match in both methods.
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

public class ArtistSortMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {

    public ArtistSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                setSort("artist", false);
                break;
            case R.string.sort_title_reverse:
                setSort("artist", true);
                break;
            case R.string.sort_reverse_all:
                // Null keeps the stored style and inverts only the current reverse flag.
                setSort(null, !MusicPreference.getInstance().isArtistSortReverse());
                break;
            case R.string.sort_track_number:
                setSort("music_count", false);
                break;

            // Sorting by album count is offered only in this menu and not in the album or genre
            // menus.
            case R.string.sort_album_number:
                setSort("album_count", false);
                break;
        }
    }

    /**
     * The reverse flag is always overwritten, so every fixed style except reverse-title resets the
     * order to not reversed.
     */
    private void setSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreference.getInstance().setArtistSortStyle(style);
        }
        MusicPreference.getInstance().setArtistSortReverse(reverse);
        AudioController.getInstance().notifyStateRefresh();
    }

    @Override
    protected List<MenuItem2> createItems() {
        String style = MusicPreference.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreference.getInstance().isArtistSortReverse();
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createHeader(R.string.sort_by));
        // Only the title rows depend on the flag. For example, style artist with reverse true
        // checks only the reverse-title row.
        items.add(MenuItem2.createChecked(R.string.sort_title, "artist".equals(style) && !reverse));
        items.add(MenuItem2.createChecked(R.string.sort_title_reverse, "artist".equals(style) && reverse));
        items.add(MenuItem2.createChecked(R.string.sort_track_number, "music_count".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_album_number, "album_count".equals(style)));
        // This row is unchecked; tapping it inverts whatever flag is stored.
        items.add(MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
