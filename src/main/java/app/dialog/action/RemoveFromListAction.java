/*
 * Removes songs from a music set after confirmation. setupDialog needs a set plus either a song or
 * a list, and words the message for one song or for a count. onConfirm does the removal on the
 * TaskRunner thread, picking the removal method by set id, then shows a toast and refreshes the
 * player.
 */
package app.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;

import app.dialog.CommonDialog;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.util.List;

public class RemoveFromListAction extends DialogAction {

    public RemoveFromListAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Music music = target.getMusic();
        MusicSet musicSet = target.getMusicSet();
        List<Music> list = target.getMusics();
        // Missing targets close the dialog before any text is set, so no confirmation is offered.
        if ((music == null && list == null) || musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        // A one-item list is worded like a single song. A list of 4 instead gets the count
        // message, with the formatted count in lower case.
        if (music == null && list.size() == 1) {
            music = list.get(0);
        }
        String message;
        if (music != null) {
            message = context.getString(R.string.remove_song_from_list_msg, music.getTitle());
        } else {
            message = context.getString(R.string.remove_songs_from_list_msg, MusicSetUtil.formatSongCount(list.size()).toLowerCase());
        }
        dialog.setMessageText(message);
        dialog.setTitle(R.string.remove);
        dialog.setOkText(R.string.remove);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        final Activity activity = dialog.getActivity();
        showWaiting(activity);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicSet musicSet = target.getMusicSet();
                List<Music> list;
                // When both are set, the list takes priority here, while setupDialog prefers the
                // single song for its message.
                if (target.getMusics() != null) {
                    list = target.getMusics();
                } else {
                    // With no list, the single song is wrapped into a one-element list so every
                    // removal call takes a list.
                    list = CollectionUtils.asList(target.getMusic());
                }
                // Positive ids are playlists, and songs are removed by playlist id. Ids -11 and -2
                // use the most-played and recently-played removals. Any other id changes nothing but
                // still reports success.
                if (musicSet.getId() > 0) {
                    MusicManager.getInstance().removeFromPlaylist(list, musicSet.getId());
                    // For playlist 1, each song's favourite flag is also cleared and pushed to the
                    // player.
                    if (musicSet.getId() == 1) {
                        for (Music music : list) {
                            // The flag is cleared on the in-memory objects, which updateMusics
                            // then passes to the player.
                            music.setFavorite(false);
                        }
                        AudioController.getInstance().updateMusics(list);
                    }
                } else if (musicSet.getId() == -11) {
                    MusicManager.getInstance().removeFromMostPlayed(list);
                } else if (musicSet.getId() == -2) {
                    MusicManager.getInstance().removeFromRecentPlayed(list);
                }
                // This runs on the TaskRunner thread; dismissWaiting posts the dismiss to the
                // main thread.
                dismissWaiting();
                ToastUtils.show(activity, R.string.succeed);
                AudioController.getInstance().notifyStateRefresh();
            }
        });
    }
}
