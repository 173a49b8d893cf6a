/*
 * Base for confirmation dialogs. A subclass fills in a CommonDialog in setupDialog and acts in
 * onConfirm or onCancel, reading its targets from the shared ActionData. create maps an action id
 * to a subclass, and the helpers show and dismiss a shared waiting indicator around background
 * work.
 */
package app.dialog.action;

import android.app.Activity;

import com.lb.library.MainHandler;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.WaitingDialog;
import com.lb.library.thread.ThreadUtils;

import app.dialog.CommonDialog;

import free.download.mp3.audio.music.R;

public abstract class DialogAction {

    protected ActionData target;

    public DialogAction(ActionData target) {
        this.target = target;
    }

    /**
     * Ids 1 to 6 map to the subclasses below, and any other id returns null. For id 1, a set whose
     * id is -16 turns on directoryDelete.
     */
    public static DialogAction create(int id, ActionData data) {
        if (id == 1) {
            return new DeleteAction(data, data.getMusicSet() != null && data.getMusicSet().getId() == -16);
        } else if (id == 5) {
            return new ScanStopAction(data);
        } else if (id == 2) {
            return new RemoveFromListAction(data);
        } else if (id == 4) {
            return new ClearPlaylistAction(data);
        } else if (id == 6) {
            return new RingtoneAction(data);
        } else if (id == 3) {
            // Id 3 deletes the set itself only when the set's id is positive; otherwise the songs
            // are deleted as for id 1, but never in directory mode.
            if (data.getMusicSet() == null || data.getMusicSet().getId() <= 0) {
                return new DeleteAction(data, false);
            } else {
                return new DeleteMusicSetAction(data);
            }
        }
        return null;
    }

    // Dismisses the waiting indicator, always on the main thread.
    protected void dismissWaiting() {
        if (ThreadUtils.isMainThread()) {
            DialogUtils.dismissDialog();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissDialog();
                }
            });
        }
    }

    public abstract void setupDialog(CommonDialog dialog);

    public abstract void onCancel(CommonDialog dialog);

    public abstract void onConfirm(CommonDialog dialog);

    protected void showWaiting(Activity activity) {
        WaitingDialog.show(activity, activity.getString(R.string.common_waiting));
    }
}
