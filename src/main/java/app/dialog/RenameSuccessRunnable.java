/*
 * Finishes a successful rename. It shows a toast, sets the LyricFile's name and path to the new
 * file, and notifies open lyric lists and lyric browsers registered with AudioController.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ToastUtils;

import free.download.mp3.audio.music.R;

class RenameSuccessRunnable implements Runnable {
    final RenameResultCallback resultCallback;

    RenameSuccessRunnable(RenameResultCallback renameResultCallback) {
        this.resultCallback = renameResultCallback;
    }

    @Override
    public void run() {
        ToastUtils.show(resultCallback.clickListener.fileDialog.activity, R.string.rename_success);
        RenameResultCallback renameResultCallback = resultCallback;
        // This LyricFile is the object the dialog holds, so after these two setters the dialog's
        // lyricFile also reports the new name and path.
        renameResultCallback.clickListener.lyricFile.setName(renameResultCallback.file.getName());
        resultCallback.clickListener.lyricFile.setPath(resultCallback.file.getPath());
        // Skips null entries; lyric lists get paths read from the LyricFile, browsers reload their
        // folder, and other listeners are ignored.
        for (ActivityReference weakReference : AudioController.getInstance().getListeners()) {
            if (weakReference != null) {
                if (weakReference instanceof ActivityLyricList) {
                    ((ActivityLyricList) weakReference).onLyricChanged(resultCallback.clickListener.fileDialog.lyricFile.getPath(), resultCallback.clickListener.lyricFile.getPath());
                } else if (weakReference instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) weakReference).refreshFolder();
                }
            }
        }
    }
}
