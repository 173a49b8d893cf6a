/*
 * Receives the rename outcome. When at least one task succeeded, it moves the lyric link from the
 * old path to the new file's path through LrcFileSaver, passing RenameSuccessRunnable for the
 * follow-up.
 */
package app.dialog;

import app.module.lyric.LrcFileSaver;
import filetask.core.TaskListeners;
import filetask.core.TaskResult;
import filetask.model.TaskModel;

import java.io.File;
import java.util.List;

class RenameResultCallback extends TaskListeners.ResultListener {
    final RenameClickListener clickListener;
    final File file;

    RenameResultCallback(RenameClickListener renameClickListener, File file) {
        this.clickListener = renameClickListener;
        this.file = file;
    }

    @Override
    public void onResult(List<TaskResult<? extends TaskModel>> results, int succeed) {
        // A zero count does nothing, and no message is shown.
        if (succeed > 0) {
            LrcFileSaver.updateLyricPath(clickListener.lyricFile.getPath(), file.getPath(), new RenameSuccessRunnable(this));
        }
    }
}
