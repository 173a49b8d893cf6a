/*
 * Builds the item list for a set-list tab from its set id and reacts to a tap. Sort opens a sort
 * menu chosen by the id, "view as" opens ViewAsMenu, and select opens ActivityMusicSetEdit. Each
 * follow-up menu opens at the same anchor view.
 */
package app.menu;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import base.popup.MenuItem2;
import base.popup.PopupMenu;
import free.download.mp3.audio.music.R;

/**
 * The "more" menu of a set-list tab (albums, artists, genres, folders): sort, view as, select.
 */
public class MusicSetPopupMenu extends PopupMenu<BaseActivity> {

    private final int setId;
    /**
     * The sets shown in the tab, passed on to the selection screen.
     */
    private final List<MusicSet> sets;

    public MusicSetPopupMenu(BaseActivity activity, int setId, List<MusicSet> sets) {
        super(activity, false);
        this.setId = setId;
        this.sets = sets;
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        // Folders are always shown as a list.
        if (setId != -6) {
            items.add(MenuItem2.createSubMenu(R.string.view_as));
        }
        items.add(MenuItem2.create(R.string.select));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // The popup closes before any follow-up menu opens at the same anchor.
        dismiss();
        switch (item.getId()) {
            case R.string.sort_by:
                // -4 picks ArtistSortMenu, -8 GenreSortMenu and -6 SongSortMenu; any other id
                // falls through to AlbumSortMenu.
                if (setId == -4) {
                    new ArtistSortMenu(activity).show(anchorView);
                } else if (setId == -8) {
                    new GenreSortMenu(activity).show(anchorView);
                } else if (setId == -6) {
                    new SongSortMenu(activity).show(anchorView);
                } else {
                    new AlbumSortMenu(activity).show(anchorView);
                }
                break;
            case R.string.view_as:
                // The set id goes along so ViewAsMenu knows which tab to change.
                new ViewAsMenu(activity, setId).show(anchorView);
                break;
            case R.string.select:
                // With a null or empty list, select does nothing and no selection screen is
                // opened.
                if (sets != null && !sets.isEmpty()) {
                    ActivityMusicSetEdit.start(activity, setId, sets, null);
                }
                break;
        }
    }
}
