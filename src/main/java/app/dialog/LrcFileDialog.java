/*
 * Offers rename and delete actions for one lyric file, which arrives as a parcelable argument. A
 * tap on either button dismisses this dialog first and then opens a confirm popup built by
 * DialogFactory. Delete removes the file through MusicDeleter. On success it updates the stored
 * lyric path through LrcFileSaver, then notifies open lyric-list screens and refreshes lyric
 * browsers. Rename hands its input to RenameClickListener, which chains into RenameResultCallback
 * and RenameSuccessRunnable, and those read this dialog's activity and lyricFile fields.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ColorUtils;
import com.lb.library.EditTextUtil;
import com.lb.library.FileUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.dialog.ConfirmDialog;
import com.lb.library.dialog.popup.PopupDialogParams;

import app.module.file.MusicDeleter;
import app.module.lyric.LrcFileSaver;
import app.core.theme.skin.SkinTags;
import app.util.DialogFactory;
import filetask.core.TaskListeners;
import filetask.core.TaskResult;
import filetask.model.TaskModel;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class LrcFileDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Package-visible because the rename classes read it. It is set from the arguments in
     * onCreateContentView and stays null if none were given.
     */
    LyricFile lyricFile;

    public static LrcFileDialog newInstance(LyricFile lyricFile) {
        LrcFileDialog dialog = new LrcFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", lyricFile);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * 显示确定删除对话框
     */
    private void confirmDelete(final LyricFile lyricFile) {
        // The popup is shown on the activity, because onClick has already dismissed this dialog.
        PopupDialogParams builder = DialogFactory.createPopupDialog(activity);
        builder.title = activity.getString(R.string.delete);
        builder.message = activity.getString(R.string.delete_file_tip, lyricFile.getName());
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The popup closes before deletion starts. succeed counts successful tasks, and
                // any positive count is treated as success.
                dialogInterface.dismiss();
                MusicDeleter.delete(lyricFile, new TaskListeners.ResultListener() {
                    @Override
                    public void onResult(List<TaskResult<? extends TaskModel>> results, int succeed) {
                        if (Logger.DEBUG) {
                            Log.e("devuser", "onResult :" + succeed + " succeed:" + results.size());
                        }
                        if (succeed > 0) {
                            // Null is passed as the new path for the deleted file. The Runnable
                            // carries the toast and the screen notifications.
                            LrcFileSaver.updateLyricPath(lyricFile.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(activity, R.string.delete_success);
                                    // Walks the AudioController listeners and skips nulls. Lyric
                                    // lists get the old path with null, browsers reload their
                                    // folder, and other listeners are ignored.
                                    for (ActivityReference weakReference : AudioController.getInstance().getListeners()) {
                                        if (weakReference != null) {
                                            if (weakReference instanceof ActivityLyricList) {
                                                ((ActivityLyricList) weakReference).onLyricChanged(LrcFileDialog.this.lyricFile.getPath(), null);
                                            } else if (weakReference instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) weakReference).refreshFolder();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        ConfirmDialog.show(activity, builder);
    }


    private void showRenameDialog(final LyricFile lyricFile) {
        // The edit box gets the dialog edit-text skin and a 120-character limit, and is prefilled
        // with the file name without its extension. The name is fully selected so typing replaces
        // it.
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        SkinManager.getInstance().applySkin(editText, SkinTags.EDIT_TEXT, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setMaxLength(editText, 120);
        editText.setText(FileUtil.getNameWithoutExtension(lyricFile.getPath()));
        Selection.selectAll(editText.getText());
        KeyboardUtil.showSoftInput(editText, activity);
        PopupDialogParams builder = DialogFactory.createPopupDialog(activity);
        builder.title = activity.getString(R.string.rename);
        builder.contentView = editText;
        builder.softInputMode = 37;
        // RenameClickListener checks the name and starts the rename. It takes this dialog so later
        // steps can reach its activity and lyricFile.
        DialogInterface.OnClickListener renameListener = new RenameClickListener(this, editText, lyricFile);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        };

        // The button labels are upper-cased here, unlike the delete popup.
        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = renameListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelListener;
        // Hides the keyboard however the popup closes, pairing with the showSoftInput call above.
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideSoftInput(editText, activity);
            }
        };
        ConfirmDialog.show(activity, builder);

    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object skinTag, View view) {
        if ("dialogTextButton".equals(skinTag)) {
            ((TextView) view).setTextColor(skinConfig.getThemeColor());
            ViewBackgroundUtils.setBackground(view, ColorUtils.createSelector(0, skinConfig.getSecondaryColor()));
            return true;
        }
        return super.applySkin(skinConfig, skinTag, view);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read here, so lyricFile is null until the content view is built.
            lyricFile = getArguments().getParcelable("LyricFile");
        }
        View view = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        view.findViewById(R.id.lyric_rename).setOnClickListener(this);
        view.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any tap closes this sheet first; only rename and delete open a follow-up popup.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            confirmDelete(lyricFile);
        }
    }

}
