/*
 * Builds the more popup for the songs picked in the edit screen and turns each choice into an
 * action. A click closes the popup, then either shares the songs or opens a confirm dialog that
 * carries them.
 */
package base.module.music.popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.CommonDialog;
import app.dialog.action.ActionData;
import app.util.ShareHelper;
import base.popup.MenuItem2;
import base.popup.PopupMenu;
import free.download.mp3.audio.music.R;

/**
 * "More" actions on the songs selected in the edit screen: share, remove from the playlist or
 * the recently or most played list, and delete.
 */
public class EditMorePopup extends PopupMenu<BaseActivity> {

    private final MusicSet musicSet;
    private final List<Music> selected;

    public EditMorePopup(BaseActivity activity, MusicSet musicSet, List<Music> selected) {
        // False puts off init until musicSet is assigned below, because createItems reads it and
        // would see null inside the super constructor.
        super(activity, false);
        this.musicSet = musicSet;
        // Copied, so changes to the caller's list after the popup opens don't change what the
        // actions work on.
        this.selected = new ArrayList<>(selected);
        init();
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.share));
        // Remove is offered only for a set whose id is above 1 or is -2 or -11. With no set, only
        // share and delete appear.
        if (musicSet != null && (musicSet.getId() > 1 || musicSet.getId() == -2 || musicSet.getId() == -11)) {
            items.add(MenuItem2.create(R.string.remove));
        }
        items.add(MenuItem2.create(R.string.delete));
        return items;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        ActionData actionData = new ActionData();
        actionData.setMusics(selected);
        switch (item.getId()) {
            case R.string.share:
                ShareHelper.shareMusics(activity, selected);
                break;
            case R.string.remove:
                // Delete takes the songs alone: with a set it would delete all the set's songs.
                actionData.setMusicSet(musicSet);
                CommonDialog.newInstanceWithData(2, actionData).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.delete:
                // Dialog kind 1 gets only the songs, while remove above uses kind 2 with the set
                // added.
                CommonDialog.newInstanceWithData(1, actionData).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }
}
