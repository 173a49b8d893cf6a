/*
 * Popup for one or more selected music sets. It offers sharing all their songs and, when exactly
 * one set is selected, renaming it. The popup opens at the top of the screen, lifted above the
 * anchor by an estimate of its height based on the number of rows. Sharing gathers the songs on a
 * ThreadPool worker and posts the share back through MainHandler.
 */
package app.menu;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.DurationFormatter;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.thread.ThreadPool;

import app.dialog.NewPlaylistDialog;
import app.util.ShareHelper;
import base.popup.MenuItem2;
import base.popup.PopupMenu;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSetMenu extends PopupMenu<BaseActivity> {

    private List<MusicSet> musicSets;

    public MusicSetMenu(BaseActivity activity, List<MusicSet> musicSets) {
        // init runs only after musicSets is assigned, and createItems reads that field to decide
        // whether the rename row appears.
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }


    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.share:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Songs from every set are collected on the worker. An empty result shows
                        // the select_musics_empty toast there and shares nothing.
                        final List<Music> list = DurationFormatter.getMusics(musicSets, true);
                        if (list.isEmpty()) {
                            ToastUtils.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // More than one song uses the multi-song share. Exactly one uses
                                // the single-song share, so list.get(0) runs only when the size is
                                // 1.
                                if (list.size() > 1) {
                                    ShareHelper.shareMusics(activity, list);
                                } else {
                                    ShareHelper.shareMusic(activity, list.get(0));
                                }
                            }
                        });
                    }
                });
                break;
            case R.string.rename:
                // The rename row exists only when there is exactly one set, so get(0) is that set;
                // the emptiness check guards the call anyway.
                if (!musicSets.isEmpty()) {
                    NewPlaylistDialog.newInstanceForSet(musicSets.get(0), 1).show(activity.getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Pins the popup to the top and to the side that matches the layout direction: left for
        // right-to-left, right otherwise.
        return Gravity.TOP | (LayoutUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        // Shift the popup above the anchor by the height of its rows
        int height = DimenUtil.dpToPx(activity, 48.0F) * (musicSets.size() == 1 ? 2 : 1) + 10;
        anchor.getLocationOnScreen(location);
        // The x coordinate is forced to 0 and only y follows the anchor.
        location[0] = 0;
        location[1] -= height;
        return location;
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        if (musicSets.size() == 1) {
            items.add(MenuItem2.create(R.string.rename));
        }
        items.add(MenuItem2.create(R.string.share));
        return items;
    }
}
