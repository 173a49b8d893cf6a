/*
 * Confirms and clears a music set. setupDialog fills in the text: a generic message for set id -9,
 * and a message naming the set for any other set. onConfirm clears set -9 by emptying the player
 * queue directly. Other sets are cleared in the database on the TaskRunner thread, and then the
 * waiting indicator is dismissed and the player is updated on the main thread.
 */
package app.dialog.action;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.MainHandler;

import app.dialog.CommonDialog;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

public class ClearPlaylistAction extends DialogAction {

    public ClearPlaylistAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        MusicSet musicSet = target.getMusicSet();
        // Without a set there is nothing to clear, so the dialog closes before any text is set.
        if (musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        dialog.setOkText(R.string.clear);
        if (musicSet.getId() == -9) {
            dialog.setTitle(R.string.clear);
            dialog.setMessage(R.string.clear_message);
        } else {
            String title = ShareHelper.getPlaylistName(context, musicSet);
            // If the playlist name comes back empty, the generic clear-playlist title is used
            // instead.
            if (TextUtils.isEmpty(title)) {
                dialog.setTitle(R.string.clear_playlist);
            } else {
                dialog.setTitle(title);
            }
            dialog.setMessageText(context.getString(R.string.clear_playlist_message, musicSet.getName()));
        }
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        MusicSet musicSet = target.getMusicSet();
        // onConfirm relies on setupDialog having found a set, because a missing set closes the
        // dialog there.
        if (musicSet.getId() == -9) {
            AudioController.getInstance().clearQueue();
        } else {
            showWaiting(dialog.getActivity());
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicManager.getInstance().clearMusicSet(musicSet);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaiting();
                            // After set 1 is cleared, the player gets setAllFavorites(false)
                            // instead of a plain state refresh.
                            if (musicSet.getId() == 1) {
                                AudioController.getInstance().setAllFavorites(false);
                            } else {
                                AudioController.getInstance().notifyStateRefresh();
                            }
                        }
                    });
                }
            });
        }
    }
}
