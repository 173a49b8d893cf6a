/*
 * Popup that sets how the songs inside one MusicSet are ordered, stored in MusicPreference under
 * that set's id. createItems checks the row that matches the stored style and reverse flag, and
 * adds a default (track) row only for set id -5. applySort stores the choice and then picks a
 * follow-up. The sort key triggers a database shuffle, an id at or below 0 gets only a refresh,
 * and any other set re-reads its songs and saves the new order. Database work runs through
 * TaskRunner. show can open the popup as a drop-down under the anchor instead of using the base
 * placement.
 */
package app.menu;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AppHolder;
import com.lb.library.ToastUtils;

import base.popup.MenuItem2;
import base.popup.PopupMenu;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSetSortMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {

    /**
     * Set being ordered; its id is the key for every preference read and write.
     */
    private final MusicSet set;
    /**
     * When true, a Sort by header row starts the list.
     */
    private final boolean showSortBy;
    /**
     * When true, show opens the popup directly below the anchor.
     */
    private final boolean dropDown;

    public MusicSetSortMenu(BaseActivity activity, MusicSet musicSet) {
        // Defaults to showing the header and using the base placement.
        this(activity, musicSet, true);
    }

    public MusicSetSortMenu(BaseActivity activity, MusicSet musicSet, boolean showSortBy) {
        this(activity, musicSet, showSortBy, false);
    }

    public MusicSetSortMenu(BaseActivity activity, MusicSet musicSet, boolean showSortBy, boolean dropDown) {
        super(activity, false);
        this.set = musicSet;
        this.showSortBy = showSortBy;
        this.dropDown = dropDown;
        // init runs after all three fields are set, because createItems reads set and showSortBy.
        init();
    }

    /**
     * A null style keeps the stored style and writes only the reverse flag, which affects which
     * branch runs below.
     */
    private static void applySort(final String style, boolean reverse, final MusicSet set) {
        if (style != null) {
            MusicPreference.getInstance().setSortStyle(set.getId(), style);
        }
        MusicPreference.getInstance().setSortReverse(set.getId(), reverse);
        Runnable runnable;
        // The key sort means random order: the database shuffles the set. A false result shows
        // list_is_empty instead of refreshing.
        if ("sort".equals(style)) {
            runnable = () -> {
                if (!MusicManager.getInstance().randomizeSet(set.getId())) {
                    ToastUtils.show(AppHolder.getInstance().getApplication(), R.string.list_is_empty);
                } else {
                    AudioController.getInstance().notifyStateRefresh();
                }
            };
        } else if (set.getId() <= 0) {
            AudioController.getInstance().notifyStateRefresh();
            return;
        } else {
            // Stored playlists keep their order in the database, so save the newly sorted list
            runnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Music> musicList = MusicManager.getInstance().getMusics(set);
                    MusicManager.getInstance().saveOrder(musicList, set.getId());
                    AudioController.getInstance().notifyStateRefresh();
                }
            };
        }
        TaskRunner.execute(runnable);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_default:
                // The default row exists only for set -5, so any other id returns without storing
                // anything.
                if (this.set.getId() != -5) {
                    return;
                }
                // MediaStore's track column name serves as the style key, and createItems compares
                // against the same constant.
                applySort(MediaStore.Audio.AudioColumns.TRACK, false, set);
                break;
            case R.string.sort_title:
                applySort("title", false, set);
                break;
            case R.string.sort_title_reverse:
                applySort("title", true, set);
                break;
            case R.string.sort_reverse:
                // Inverts the stored flag for this set only; other sets keep their own flags.
                applySort(null, !MusicPreference.getInstance().isSortReverse(set.getId()), set);
                break;
            case R.string.sort_artist:
                applySort("artist", false, set);
                break;
            case R.string.sort_album:
                applySort("album", false, set);
                break;
            case R.string.sort_folder:
                applySort("folder_path", false, set);
                break;
            case R.string.sort_add_time:
                applySort("date", false, set);
                break;
            case R.string.sort_size:
                applySort("size", false, set);
                break;
            case R.string.sort_random:
                applySort("sort", false, set);
                break;
            case R.string.sort_year:
                applySort("year", false, set);
                break;
        }
    }

    @Override
    public void show(View anchor) {
        // popupWindow is the base class window, and the drop-down path skips super.show and its
        // placement.
        if (dropDown) {
            popupWindow.showAsDropDown(anchor);
        } else {
            super.show(anchor);
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        String style = MusicPreference.getInstance().getSortStyle(set.getId());
        boolean reverse = MusicPreference.getInstance().isSortReverse(set.getId());
        List<MenuItem2> items = new ArrayList<>();
        if (showSortBy) {
            items.add(MenuItem2.createHeader(R.string.sort_by));
        }
        // This matches the -5 check in onMenuItemClick, which ignores the default row for any
        // other set.
        if (set.getId() == -5) {
            items.add(MenuItem2.createChecked(R.string.sort_default, MediaStore.Audio.AudioColumns.TRACK.equals(style)));
        }
        // Title and reverse-title share the title style and differ only by the flag; every other
        // row ignores the flag.
        items.add(MenuItem2.createChecked(R.string.sort_title, "title".equals(style) && !reverse));
        items.add(MenuItem2.createChecked(R.string.sort_title_reverse, "title".equals(style) && reverse));
        items.add(MenuItem2.createChecked(R.string.sort_year, "year".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_artist, "artist".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_album, "album".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_folder, "folder_path".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_add_time, "date".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_size, "size".equals(style)));
        items.add(MenuItem2.createChecked(R.string.sort_random, "sort".equals(style)));
        items.add(MenuItem2.create(R.string.sort_reverse));
        return items;
    }
}
