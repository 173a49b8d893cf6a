/*
 * Builds the menu for one set's page and routes each tap. Sort opens MusicSetSortMenu at the same
 * anchor, and select opens the edit screen for the set. Share loads the set's songs on a
 * ThreadPool thread, then shares them on the main thread. Clear hands the set to a confirmation
 * dialog. The clear item is offered only when the set id is positive.
 */
package app.menu;

import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.thread.ThreadPool;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.DurationFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.CommonDialog;
import app.dialog.action.ActionData;
import app.util.ShareHelper;
import base.popup.MenuItem2;
import base.popup.PopupMenu;
import free.download.mp3.audio.music.R;

/**
 * The "more" menu of a set's page: sort its songs, select them, share them, clear a playlist.
 */
public class MusicSetPopupMenu2 extends PopupMenu<BaseActivity> {

    /**
     * The set this page shows; its id decides whether clear is offered.
     */
    private final MusicSet musicSet;

    public MusicSetPopupMenu2(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        items.add(MenuItem2.create(R.string.select));
        items.add(MenuItem2.create(R.string.share));
        // Playlists and favourites (set id 1) can be emptied.
        if (musicSet.getId() > 0) {
            items.add(MenuItem2.create(R.string.clear));
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.sort_by:
                new MusicSetSortMenu(activity, musicSet, true).show(anchorView);
                break;
            case R.string.select:
                ActivityEdit.start(activity, musicSet, null);
                break;
            case R.string.share:
                // Loading the songs runs on ThreadPool's executor, off the main thread; the share
                // itself is posted back through MainHandler.
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<Music> list = DurationFormatter.getMusics(Collections.singletonList(musicSet), false);
                        // An empty set stops here with a toast, and nothing is shared.
                        if (list.isEmpty()) {
                            ToastUtils.show(activity, R.string.list_is_empty);
                            return;
                        }
                        // The list is final so this posted runnable can capture it.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.shareMusics(activity, list);
                            }
                        });
                    }
                });
                break;
            case R.string.clear:
                // Clearing is not done here: the set goes to a CommonDialog built with code 4 and
                // shown on the activity's fragment manager.
                CommonDialog.newInstanceWithData(4, new ActionData().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }
}
