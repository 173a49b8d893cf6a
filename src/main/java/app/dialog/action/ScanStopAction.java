/*
 * Asks whether to stop a music scan. Confirming calls stopScan when the dialog's context is a
 * ScanMusicActivity.
 */
package app.dialog.action;

import android.content.Context;

import com.prisario.music.activity.ScanMusicActivity;

import app.dialog.CommonDialog;

import free.download.mp3.audio.music.R;

public class ScanStopAction extends DialogAction {
    public ScanStopAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        dialog.setTitle(R.string.exit);
        dialog.setMessage(R.string.scan_interrupt);
        dialog.setOkText(R.string.exit);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        // Only a ScanMusicActivity host can stop the scan; from any other context, confirming has
        // no effect.
        Context context = dialog.getContext();
        if (context instanceof ScanMusicActivity) {
            ((ScanMusicActivity) context).stopScan();
        }
    }
}
