/*
 * Shows a dialog for one track that offers to restore it, or, when the track's state is not 1,
 * also to delete it. newInstance stores the Music in the fragment arguments, and onCreateView
 * reads it back and picks the message and buttons from its state. onClick dismisses the dialog and
 * then routes delete to showDeleteDialog and restore to restoreInBackground, with the busy flag
 * letting only the first such tap act. The restore work runs on a pool thread and ends by asking
 * AudioController to refresh state.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.core.theme.skin.SkinConfig;
import app.dialog.action.ActionData;
import app.data.db.MusicManager;
import app.util.MusicSetUtil;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.FileUtil;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.ThreadPool;

import free.download.mp3.audio.music.R;

import java.io.File;

public class DirectoryRestoreDialog extends BaseFragment implements View.OnClickListener {
    /**
     * Set by the first delete or restore tap and never cleared, so a second quick tap cannot open
     * a second delete dialog or start a second restore.
     */
    private boolean busy;
    /**
     * Assigned in onCreateView; showDeleteDialog and restoreInBackground read it, so they depend
     * on the view having been created.
     */
    private Music music;

    /**
     * Passes the track through the fragment arguments under the "Music" key, so it is kept when
     * the fragment is recreated; onCreateView reads the same key.
     */
    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog directoryRestoreDialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        directoryRestoreDialog.setArguments(bundle);
        return directoryRestoreDialog;
    }

    /**
     * Hands the track and a directory music set from MusicSetUtil to CommonDialog with action code
     * 1. It is shown on the activity's fragment manager because onClick has just dismissed this
     * fragment.
     */
    private void showDeleteDialog() {
        ActionData actionData = new ActionData();
        actionData.setMusic(this.music);
        actionData.setMusicSet(MusicSetUtil.createMusicDirectorySet(this.activity));
        CommonDialog.newInstanceWithData(1, actionData).show(this.activity.getSupportFragmentManager(), (String) null);
    }

    /**
     * Runs on a ThreadPool executor so the database work stays off the UI thread. The branch
     * mirrors onCreateView: a track whose state is not 1 gets state 1 and a zero state time
     * written back through updateMusic. A track already at state 1 instead has its parent folder
     * un-hidden.
     */
    private void restoreInBackground() {
        ThreadPool.getExecutor().execute(new Runnable() {
            public void run() {
                if (DirectoryRestoreDialog.this.music.getState() != 1) {
                    DirectoryRestoreDialog.this.music.setState(1);
                    DirectoryRestoreDialog.this.music.setStateTime(0L);
                    MusicManager.getInstance().updateMusic(DirectoryRestoreDialog.this.music, false);
                } else {
                    // This set exists only to carry the parent folder path that setFolderHidden
                    // needs.
                    MusicSet musicSet = new MusicSet(-14);
                    musicSet.setPath(FileUtil.getParentPath(DirectoryRestoreDialog.this.music.getPath()));
                    MusicManager.getInstance().setFolderHidden(musicSet, false);
                }
                // Runs after either branch so that anything watching player state can pick up the
                // change.
                AudioController.getInstance().notifyStateRefresh();
            }
        });
    }

    /**
     * Handles two skin tags and passes all others to the base class; returning true marks the view
     * as styled. "directoryButton" gets a rounded state drawable in the theme colour with a 48 dp
     * radius. "dialogClose" gets an icon tint chosen by whether the skin is light, plus a selector
     * background in the secondary colour.
     */
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        Drawable drawable;
        if ("directoryButton".equals(obj)) {
            int radius = DimenUtil.dpToPx(view.getContext(), 48.0f);
            drawable = ColorUtils.createRoundStateDrawable(skinConfig.getThemeColor(), 587202559, radius);
        } else if (!"dialogClose".equals(obj)) {
            return super.applySkin(skinConfig, obj, view);
        } else {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.isLight() ? Integer.MIN_VALUE : -2130706433));
            drawable = ColorUtils.createSelector(0, skinConfig.getSecondaryColor());
        }
        ViewBackgroundUtils.setBackground(view, drawable);
        return true;
    }

    /**
     * Delete can only be reached when onCreateView attached its listener, which happens only when
     * the state is not 1. Close just dismisses and ignores busy.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_directory_delete) {
            if (!this.busy) {
                this.busy = true;
                dismiss();
                showDeleteDialog();
            }
        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (!this.busy) {
                this.busy = true;
                dismiss();
                restoreInBackground();
            }
        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Requires the arguments set by newInstance; a fragment built any other way has no
        // arguments here.
        this.music = (Music) getArguments().getParcelable("Music");
        View inflate = layoutInflater.inflate(R.layout.dialog_directory_restore, (ViewGroup) null);
        ((TextView) inflate.findViewById(R.id.dialog_title)).setText(new File(this.music.getPath()).getName());
        TextView textView = (TextView) inflate.findViewById(R.id.dialog_message);
        // State 1 shows the hidden-folder message and removes the delete button, leaving restore
        // and close. Any other state shows the delete message and wires up the delete button.
        if (this.music.getState() != 1) {
            textView.setText(R.string.directory_delete_tip);
            inflate.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            textView.setText(R.string.directory_hidden_tip);
            inflate.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        inflate.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_close).setOnClickListener(this);
        return inflate;
    }
}
