/*
 * Asks whether to delete songs, then deletes either their library records only or the records
 * together with their files. The target is read from ActionData in priority order: one song, then
 * one music set, then a song list. directoryDelete forces file deletion and hides the extra
 * control; otherwise the dialog's delete-select icon decides. For a set, its songs are loaded on
 * the TaskRunner thread and the delete resumes on the main thread. Both delete paths end with a
 * toast, removal of the songs from the player and a refresh of the calling activity.
 */
package app.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;

import app.dialog.CommonDialog;
import filetask.model.TaskModel;
import filetask.core.TaskListeners;
import filetask.core.TaskResult;
import filetask.core.callback.DeleteCallback;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.module.file.MusicDeleteModel;
import app.module.file.MusicDeleter;

import free.download.mp3.audio.music.R;

import java.util.List;

public class DeleteAction extends DialogAction {

    /**
     * Fixed at construction. When true, it selects the directory-delete title and the file
     * message, and files are always removed.
     */
    private boolean directoryDelete;

    public DeleteAction(ActionData data, boolean directoryDelete) {
        super(data);
        this.directoryDelete = directoryDelete;
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Context context = dialog.getActivity();
        String content;
        // The message follows whichever target field is found first. A one-song list reuses the
        // single-song wording, while a list of 3 gets the count message with 3.
        if (target.getMusic() != null) {
            content = context.getString(directoryDelete ? R.string.delete_file_tip : R.string.delete_song_tip, target.getMusic().getTitle());
        } else if (target.getMusicSet() != null) {
            content = context.getString(R.string.dlg_delete_album_tip, target.getMusicSet().getName());
        } else {
            List<Music> list = target.getMusics();
            if (list.size() == 1) {
                content = dialog.getString(R.string.delete_song_tip, list.get(0).getTitle());
            } else {
                content = dialog.getString(R.string.delete_x_songs, list.size());
            }
        }
        dialog.setMessageText(content);
        if (!directoryDelete) {
            dialog.setTitle(R.string.delete);
        } else {
            dialog.setTitle(R.string.directory_delete);
        }
        if (!directoryDelete) {
            // The extra control is shown only for ordinary deletes, and onConfirm reads its
            // selected state to decide whether files are removed.
            dialog.setExtraVisible(true);
        }
        dialog.setOkText(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog dialog) {

    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        if (target.getMusicSets() != null) { // lists of music sets are not handled here

        } else {
            boolean remove;
            // Directory deletes always remove files; otherwise file removal follows whether the
            // delete icon was selected.
            if (directoryDelete || dialog.getDeleteSelectIcon().isSelected()) {
                remove = true;
            } else {
                remove = false;
            }
            List<Music> list;
            if (target.getMusic() != null) {
                list = CollectionUtils.asList(target.getMusic());
            } else if (target.getMusicSet() != null) {
                Activity activity = dialog.getActivity();
                TaskRunner.execute(() -> loadAndDelete(remove, activity));
                return;
            } else {
                list = target.getMusics();
            }
            Activity activity = dialog.getActivity();
            if (remove) {
                deleteFiles(activity, list);
            } else {
                deleteRecords(activity, list);
            }
        }
    }

    /**
     * Runs on the TaskRunner thread. The query result is posted through the main handler, so the
     * delete and its UI steps start on the main thread.
     */
    private void loadAndDelete(boolean deleteFiles, Activity activity) {
        List<Music> list = MusicManager.getInstance().getMusics(target.getMusicSet());
        MainHandler.getInstance().post(() ->
                performDelete(deleteFiles, activity, list));
    }

    private void performDelete(boolean remove, Activity activity, List list) {
        if (remove) {
            deleteFiles(activity, list);
        } else {
            deleteRecords(activity, list);
        }
    }

    /**
     * Hands the songs to MusicDeleter. The DeleteCallback receives each task result, and the
     * OnComplete listener receives the full result list with a code.
     */
    private void deleteFiles(Activity activity, final List<Music> musics) {
        MusicDeleter.delete(musics, new DeleteCallback() {
            @Override
            public void onTaskResult(Context context, TaskResult<? extends TaskModel> result, boolean ok) {
                super.onTaskResult(context, result, ok);
                Music music = ((MusicDeleteModel) result.getModel()).getMusic();
                // Each song's state is set from the outcome, 2 when ok and 0 otherwise, and is
                // then saved through MusicManager.
                music.setState(ok ? 2 : 0);
                MusicManager.getInstance().updateMusic(music);
            }
        }, new TaskListeners.OnComplete() {
            @Override
            public void onComplete(List<TaskResult<? extends TaskModel>> taskResults, int code) {
                ToastUtils.show(activity, R.string.delete_success);
                // The player drops the songs, then the host refreshes: ActivityEdit reloads its
                // data and ActivityMusicSetEdit removes its selection.
                AudioController.getInstance().removeMusics(musics);
                if (activity instanceof ActivityEdit) {
                    ((ActivityEdit) activity).reloadData();
                } else if (activity instanceof ActivityMusicSetEdit) {
                    ((ActivityMusicSetEdit) activity).deleteSelected();
                }
            }
        });
    }

    private void deleteRecords(final Activity activity, final List<Music> musics) {
        // For a records-only delete, states are reset to 0 on the caller's thread before the
        // database delete runs on TaskRunner. The UI steps are then posted back to the main
        // thread.
        showWaiting(activity);
        for (Music music : musics) {
            music.setState(0);
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().deleteMusics(musics);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaiting();
                        ToastUtils.show(activity, R.string.delete_success);
                        AudioController.getInstance().removeMusics(musics);
                        if (activity instanceof ActivityEdit) {
                            ((ActivityEdit) activity).reloadData();
                        } else if (activity instanceof ActivityMusicSetEdit) {
                            ((ActivityMusicSetEdit) activity).deleteSelected();
                        }
                    }
                });
            }
        });
    }
}
