/*
 * Lists backup files and restores the one the user picks. onLoadData returns the backup files.
 * onDataLoaded fills two parallel lists, one of File objects and one of display labels, that share
 * positions. A tap closes the list, shows a waiting dialog and runs the restore through
 * TaskRunner. On success the queue is rebuilt from the music set with id -1; success or not, the
 * waiting dialog is dismissed and a result toast is shown.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.LayoutUtil;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.WaitingDialog;

import core.common.locale.AppLocale;
import app.data.backup.BackupManager;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecoveryListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    /**
     * Index-aligned with backupNames, so a list position picks the matching file.
     */
    private final List<File> backupFiles = new ArrayList<>();

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<String> backupNames = new ArrayList<>();

    @Override
    protected int calcHeight(Configuration configuration) {
        // Portrait uses 60% of screen height and landscape 45% of screen width. On a 1080 × 2400
        // portrait screen this gives 1440.
        return (int) (LayoutUtil.isPortrait(configuration) ? LayoutUtil.getScreenHeight(activity) * 0.6f : LayoutUtil.getScreenWidth(activity) * 0.45f);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        emptyView = view.findViewById(R.id.music_add_empty);
        ListView listView = view.findViewById(R.id.music_add_listview);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter = new ArrayAdapter<String>(activity, R.layout.dialog_recovery_list_item, R.id.item_text, backupNames) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // Skins every row view that getView returns, whether newly inflated or recycled.
                SkinManager.getInstance().applySkin(itemView, RecoveryListDialog.this);
                return itemView;
            }
        });
        showLoadingState();
        return view;
    }

    @Override
    protected void showLoadingState() {
        // The loading text goes into the empty view, which the ListView shows while there are no
        // rows.
        emptyView.setText(R.string.common_loading);
        super.showLoadingState();
    }

    @Override
    protected Object onLoadData(Object parameter) {
        return BackupManager.getBackupFiles();
    }

    @Override
    protected void onDataLoaded(Object parameter, Object data) {
        // Skips the update when no adapter has been created.
        if (null == adapter) {
            return;
        }
        // Both lists are cleared and refilled in the same pass so their positions stay aligned.
        List<File> list = (List<File>) data;
        this.backupFiles.clear();
        this.backupFiles.addAll(list);
        this.backupNames.clear();
        String backup = activity.getString(R.string.list_backup) + " - ";
        String format = activity.getString(R.string.time_format);
        SimpleDateFormat sdf = new SimpleDateFormat(format, AppLocale.getLocale());
        for (File file : list) {
            // Each label is the backup prefix followed by the file's last-modified time, formatted
            // with the time_format pattern in the app's locale.
            backupNames.add(backup + sdf.format(new Date(file.lastModified())));
        }
        adapter.notifyDataSetChanged();
        // Switches the empty view from loading to the no-backups text, which the ListView shows
        // only while the list is empty.
        emptyView.setText(R.string.list_backup_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // Looks up the file by the clicked position in backupFiles.
        File file = backupFiles.get(position);
        WaitingDialog.show(activity, ((BMusicActivity) activity).getString(R.string.list_recovering));
        // The restore runs through TaskRunner instead of inside the click handler.
        TaskRunner.execute(() -> restoreBackup(file));
    }

    private void restoreBackup(File file) {
        boolean success = BackupManager.restore(activity, file);
        if (success) {
            // After a successful restore, the queue is replaced with the tracks of the set built
            // with id -1, starting at index 0.
            AudioController.getInstance().setQueue(MusicManager.getInstance().getMusics(new MusicSet(-1)), 0);
            AudioController.getInstance().notifyStateRefresh();
        }
        // Dismisses the waiting dialog whether the restore succeeded or failed, before the result
        // toast.
        DialogUtils.dismissDialog();
        ToastUtils.show(activity, success ? R.string.list_recovery_succeed : R.string.list_recovery_failed);
    }
}
