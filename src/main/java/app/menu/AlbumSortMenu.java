/*
 * Popup that lets the user choose how albums are ordered. createItems reads the stored album sort
 * style and reverse flag to decide which rows show a check mark. onMenuItemClick maps the tapped
 * row to a style key and a flag, and setSort writes both to MusicPreference. It then asks
 * AudioController to refresh so the new order is used. Each style key written here must match the
 * text that createItems compares, or no row appears checked.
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

public class AlbumSortMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {

    public AlbumSortMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The popup is closed before the switch, so any row closes it. Ids with no case fall
        // through and change nothing.
        dismiss();
        switch (item.getId()) {
            case R.string.sort_title:
                setSort("album", false);
                break;
            case R.string.sort_title_reverse:
                setSort("album", true);
                break;
            case R.string.sort_reverse_all:
                // A null style keeps the current style and only flips the flag. For example, style
                // year with reverse false becomes year with reverse true.
                setSort(null, !MusicPreference.getInstance().isAlbumSortReverse());
                break;
            case R.string.sort_artist:
                setSort("artist", false);
                break;
            case R.string.sort_year:
                setSort("year", false);
                break;
            case R.string.sort_add_time:
                // The stored key is the literal text max(date), and createItems must compare
                // exactly the same text.
                setSort("max(date)", false);
                break;
            case R.string.sort_track_number:
                setSort("music_count", false);
                break;
        }
    }

    /**
     * The style is written only when it is non-null, but the reverse flag is always written.
     * Picking a fixed style such as artist therefore also clears an earlier reverse.
     */
    private void setSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreference.getInstance().setAlbumSortStyle(style);
        }
        MusicPreference.getInstance().setAlbumSortReverse(reverse);
        AudioController.getInstance().notifyStateRefresh();
    }

    @Override
    protected List<MenuItem2> createItems() {
        String style = MusicPreference.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreference.getInstance().isAlbumSortReverse();
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createHeader(R.string.sort_by));
        // The title and reverse-title rows share the album style and differ only by the flag. The
        // other rows ignore the flag, so year stays checked whether or not it is reversed.
        items.add(MenuItem2.createChecked(R.string.sort_title, "album".equals(style) && !reverse));
        items.add(MenuItem2.createChecked(R.string.sort_title_reverse, "album".equals(style) && reverse));
        items.add(MenuItem2.createChecked(R.string.sort_year, "year".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_artist, "artist".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_track_number, "music_count".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_add_time, "max(date)".equals(style)));
        // This row has no check state because it toggles the order rather than selecting one.
        items.add(MenuItem2.create(R.string.sort_reverse_all));
        return items;
    }
}
