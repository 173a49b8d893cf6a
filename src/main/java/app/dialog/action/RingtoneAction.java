/*
 * Confirms setting one song as the ringtone. setupDialog builds a tip naming the target song and
 * the player's current song, and onConfirm hands the target song to RingtoneHelper.
 */
package app.dialog.action;

import android.app.Activity;

import app.dialog.CommonDialog;
import app.util.RingtoneHelper;
import app.util.ShareHelper;
import com.prisario.music.model.player.module.AudioController;

import free.download.mp3.audio.music.R;

public class RingtoneAction extends DialogAction {

    public RingtoneAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Activity activity = dialog.getActivity();
        dialog.setOkText(R.string.confirm);
        dialog.setTitle(R.string.dlg_ringtone);
        // The title is wrapped in spaces and quotes, and this same string goes to buildRingtoneTip
        // both inside the formatted tip and as a separate argument.
        String title = " \"" + target.getMusic().getTitle() + "\" ";
        dialog.setMessageText(ShareHelper.buildRingtoneTip(activity.getString(R.string.ringtone_tip, title), title,
                AudioController.getInstance().getCurrentMusic().getTitle()));
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        // The dialog has already been dismissed, so a missing song just ends the action.
        if (target.getMusic() == null) {
            return;
        }
        RingtoneHelper.setAsRingtone(dialog.getActivity(), target.getMusic());
    }
}
