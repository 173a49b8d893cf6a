/*
 * Handles the OK press of the rename popup. It checks the typed name, builds the new path in the
 * same directory with a .lrc suffix and refuses a name already taken. It then asks MusicDeleter to
 * rename, passing a RenameResultCallback that carries this listener and the target file.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisario.music.entity.LyricFile;
import com.lb.library.EditTextUtil;
import com.lb.library.ToastUtils;

import app.module.file.MusicDeleter;

import free.download.mp3.audio.music.R;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {
    /**
     * Held so later steps can reach the dialog's activity and its lyricFile.
     */
    final LrcFileDialog fileDialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameClickListener(LrcFileDialog lrcFileDialog, EditText editText, LyricFile lyricFile) {
        this.fileDialog = lrcFileDialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String input = EditTextUtil.getText(editText, false);
        if (TextUtils.isEmpty(input)) {
            ToastUtils.show(fileDialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        // Empty input shows a toast and keeps the popup open, but the name clash is checked only
        // after the popup closes. Typing "song" for a file in /a gives /a/song.lrc.
        dialog.dismiss();
        final File file = new File(lyricFile.getDirectory(), input + ".lrc");
        if (file.exists()) {
            ToastUtils.show(fileDialog.activity, R.string.name_exist);
            return;
        }
        MusicDeleter.rename(lyricFile, file.getAbsolutePath(), new RenameResultCallback(this, file));
    }
}
