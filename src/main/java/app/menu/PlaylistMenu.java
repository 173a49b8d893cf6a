/*
 * Overflow menu for the playlist list. It offers selecting playlists, a sort submenu, creating a
 * list, backup, restoring from a backup and deleting empty playlists. Backup and empty-list
 * deletion run through TaskRunner and report the result with a toast. The sort entry opens a
 * PlaylistSortMenu at the same anchor this menu used.
 */
package app.menu;

import android.widget.AdapterView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ToastUtils;

import app.dialog.NewPlaylistDialog;
import app.dialog.RecoveryListDialog;
import base.popup.MenuItem2;
import base.popup.PopupMenu;
import app.data.backup.BackupManager;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistMenu extends PopupMenu<BaseActivity> implements AdapterView.OnItemClickListener {

    public PlaylistMenu(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getId()) {
            case R.string.list_backup:
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A backup that is already running counts as a failure. Short-circuit
                        // evaluation means backup is not called at all in that case.
                        boolean success = !BackupManager.isBackupRunning() && BackupManager.backup(activity.getApplicationContext());
                        ToastUtils.show(activity, success ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                });
                return;
            case R.string.list_recovery:
                // Restoring is handled entirely by RecoveryListDialog; the menu only opens it.
                RecoveryListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.sort_by:
                // anchorView comes from the base class, so the sort submenu reuses the anchor of
                // this menu.
                new PlaylistSortMenu(activity).show(anchorView);
                return;
            case R.string.new_list:
                // Argument 0 is passed to NewPlaylistDialog, while MusicSetMenu's rename passes 1
                // with a set.
                NewPlaylistDialog.newInstance(0).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.list_delete_empty:
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // success becomes true once any playlist is deleted. For example, if lists
                        // 2 and 5 are empty and list 3 is not, two are deleted and delete_success
                        // is shown.
                        boolean success = false;
                        MusicManager musicManager = MusicManager.getInstance();
                        // Only user playlists (id above 1) are removed when they hold no music
                        for (MusicSet musicSet : musicManager.getMusicSets(false)) {
                            if (musicSet.getId() > 1 && musicSet.getMusicCount() == 0) {
                                MusicManager.getInstance().deleteMusicSet(musicSet);
                                success = true;
                            }
                        }
                        if (success) {
                            ToastUtils.show(activity, R.string.delete_success);
                            // The refresh runs only when something was deleted; otherwise only the
                            // failure toast appears.
                            AudioController.getInstance().notifyStateRefresh();
                        } else {
                            ToastUtils.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                });
                return;
            case R.string.select:
                // Opens the editor with the same getMusicSets(false) list that the empty-list
                // cleanup walks.
                ActivityPlaylistEdit.start(activity, MusicManager.getInstance().getMusicSets(false));
                return;
        }
    }

    @Override
    protected List<MenuItem2> createItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.select));
        // Created as a submenu row; its click opens PlaylistSortMenu rather than sorting directly.
        items.add(MenuItem2.createSubMenu(R.string.sort_by));
        items.add(MenuItem2.create(R.string.new_list));
        items.add(MenuItem2.create(R.string.list_backup));
        items.add(MenuItem2.create(R.string.list_recovery));
        items.add(MenuItem2.create(R.string.list_delete_empty));
        return items;
    }
}
