/*
 * Edits a genre-type music set through a single field that holds the set name. The field is filled
 * from editSet in bindFields and read back in isModified. saveChanges refuses an empty name;
 * otherwise a TaskRunner task stores the change with MusicManager and reloads the set's songs.
 * Back on the UI thread it updates AudioController, shows a toast and finishes the activity.
 */
package com.prisario.music.activity.tagedit;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.EditTextUtil;
import com.lb.library.StringUtil;
import com.lb.library.ToastUtils;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;

public class GenreTagEditor extends MusicSetTagEditor {
    private EditText genreEdit;


    public GenreTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity, musicSet);
    }

    /**
     * Writes the field text into editSet's name; this runs only from isModified.
     */
    private void readFields() {
        editSet.setName(EditTextUtil.getText(genreEdit, true));
    }


    private void onSaveDone(ArrayList<Music> musics) {
        AudioController.getInstance().updateMusics(musics);
        AudioController.getInstance().notifyStateRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    private void saveSet() {
        MusicManager.getInstance().updateMusicSet(musicSet, editSet);
        ArrayList<Music> musics = MusicManager.getInstance().getMusics(editSet);
        activity.runOnUiThread(() -> onSaveDone(musics));
    }

    @Override
    public boolean isModified() {
        readFields();
        // Artwork is compared by path between the original set and the copy; only the base class's
        // onArtworkChanged sets the copy's path.
        if (MusicSetUtil.isDifferentPath(musicSet.getArtworkPath(), editSet.getArtworkPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void saveChanges() {
        if (StringUtil.isEmpty(editSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        TaskRunner.execute(this::saveSet);
    }

    @Override
    protected void bindFields(LinearLayout parent) {
        genreEdit = parent.findViewById(R.id.music_edit_genre);
        EditTextUtil.setMaxLength(genreEdit, 120);
        // The initial text is set before the listener is attached, so changed stays false until
        // the user edits.
        genreEdit.setText(editSet.getName());
        genreEdit.addTextChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_genre;
    }

}
