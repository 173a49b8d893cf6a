/*
 * Confirms and deletes one music set. setupDialog closes the dialog for a missing set or a
 * negative id, and otherwise names the set in the message. onConfirm shows a waiting indicator,
 * deletes the set in the database on the TaskRunner thread and then refreshes the player state.
 */
package app.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ToastUtils;

import app.dialog.CommonDialog;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;

import free.download.mp3.audio.music.R;

public class DeleteMusicSetAction extends DialogAction {

    public DeleteMusicSetAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        MusicSet musicSet = target.getMusicSet();
        // DialogAction.create sends only sets with positive ids here. This check also rejects a
        // missing set or a negative id when the class is constructed directly.
        if (musicSet == null || musicSet.getId() < 0) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        dialog.setTitle(R.string.delete);
        dialog.setMessageText(context.getString(R.string.list_delete_msg, musicSet.getName()));
        dialog.setOkText(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        final Activity activity = dialog.getActivity();
        // The indicator is shown before the background work starts, so it covers the whole delete.
        showWaiting(activity);
        // The set delete, toast and refresh all run on the TaskRunner thread. Only the indicator
        // dismiss is posted to the main thread, by dismissWaiting.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().deleteMusicSet(target.getMusicSet());
                dismissWaiting();
                ToastUtils.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyStateRefresh();
            }
        });
    }
}
