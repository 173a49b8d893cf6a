/*
 * Per-song popup that offers actions on one Music item: adding to a playlist, ringtone, album and
 * artist views, artwork, details, equalizer, hiding, sharing and deleting. onMenuItemClick
 * dismisses the popup, then either starts an action and returns, or breaks out of the switch. A
 * break happens only when the play queue is empty, and it ends in the list_is_empty toast.
 * Database work for the album and artist lookups and for hiding runs through TaskRunner. The
 * lookups return to the UI thread with runOnUiThread before starting an activity.
 */
package app.menu;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;

import app.dialog.ArtworkDialog;
import app.dialog.CommonDialog;
import app.dialog.MusicDetailDialog;
import app.dialog.action.ActionData;
import app.util.ShareHelper;
import base.popup.MenuItem2;
import base.popup.PopupMenu;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MusicItemMenu extends PopupMenu<BaseActivity> {

    /**
     * Song the menu acts on. It is set once in the constructor and read by every action.
     */
    private Music music;

    public MusicItemMenu(BaseActivity activity, Music music) {
        super(activity, true);
        this.music = music;
    }

    /**
     * Marks the song hidden in the database, then removes it from AudioController. It is called
     * only from the TaskRunner job in onMenuItemClick, so the success toast is shown from that
     * job.
     */
    private void hide() {
        MusicManager.getInstance().setMusicHidden(music, true);
        AudioController.getInstance().removeMusic(music);
        ToastUtils.show(activity, R.string.succeed);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.add_to_list:
                // Most actions check the queue size first. A break skips to the empty-queue toast
                // after the switch, while a return after a started action bypasses that toast.
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                ActivityPlaylistSelect.start(activity, music);
                return;
            case R.string.dlg_ringtone_2: {
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                ActionData actionData = new ActionData();
                actionData.setMusic(music);
                // The ringtone action passes code 6 with an ActionData holding the song. Delete
                // below passes 1 with the same ActionData shape.
                CommonDialog.newInstanceWithData(6, actionData).show(activity.getSupportFragmentManager(), null);
                return;
            }
            case R.string.dlg_more_view_album:
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                // The set lookup runs through TaskRunner, and the result is handed to
                // runOnUiThread before ActivityAlbumMusic starts.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final MusicSet musicSet = MusicManager.getInstance().findMusicSet(-5, music.getAlbumId());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, musicSet, true);
                            }
                        });
                    }
                });
                return;
            case R.string.dlg_more_view_artist:
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The artist view follows the same path as the album view but looks the
                        // set up by the song's artist id with a different first argument.
                        final MusicSet musicSet = MusicManager.getInstance().findMusicSet(-4, music.getArtistId());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityAlbumMusic.start(activity, musicSet, true);
                            }
                        });
                    }
                });
                return;
            case R.string.dlg_manage_artwork:
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                ArtworkDialog.newInstance(ArtworkRequest.create(music)).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.details:
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                MusicDetailDialog.newInstance(music, activity.getResources().getString(R.string.details)).show(activity.getSupportFragmentManager(), null);
                return;
            // Equalizer, hide and delete do not check the queue, so they work even when it is
            // empty.
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                return;
            case R.string.hide_music:
                // Hiding writes to the database, so it is handed to TaskRunner rather than run in
                // the click handler.
                TaskRunner.execute(() -> hide());
                return;
            case R.string.delete: {
                ActionData actionData = new ActionData();
                actionData.setMusic(music);
                CommonDialog.newInstanceWithData(1, actionData).show(activity.getSupportFragmentManager(), null);
                return;
            }
            case R.string.dlg_share_music:
                if (AudioController.getInstance().getQueueSize() == 0) {
                    break;
                }
                ShareHelper.shareMusic(activity, music);
                return;
            // Unknown ids return without showing the empty-queue toast.
            default:
                return;
        }
        // Reached only when the play queue is empty
        ToastUtils.show(activity, R.string.list_is_empty);
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        // Rows appear in the order added here, and each id must have a matching case in
        // onMenuItemClick.
        items.add(MenuItem2.create(R.string.add_to_list));
        items.add(MenuItem2.create(R.string.equalizer));
        items.add(MenuItem2.create(R.string.dlg_more_view_album));
        items.add(MenuItem2.create(R.string.dlg_more_view_artist));
        items.add(MenuItem2.create(R.string.details));
        items.add(MenuItem2.create(R.string.dlg_manage_artwork));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2));
        items.add(MenuItem2.create(R.string.hide_music));
        items.add(MenuItem2.create(R.string.dlg_share_music));
        items.add(MenuItem2.create(R.string.delete));
        return items;
    }
}
