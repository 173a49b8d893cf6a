/*
 * Edits an artist-type music set whose only text field is the set name, shown as the artist.
 * bindFields fills that field from the editable copy, and isModified reads it back and compares
 * the artwork. saveChanges rejects an empty name, otherwise it writes through MusicManager on a
 * TaskRunner task. The updated songs then reach AudioController on the UI thread before the
 * activity closes.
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

public class ArtistTagEditor extends MusicSetTagEditor {
    private EditText artistEdit;


    public ArtistTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity, musicSet);
    }

    private void readFields() {
        editSet.setName(EditTextUtil.getText(artistEdit, true));
    }


    private void onSaveDone(ArrayList<Music> musics) {
        AudioController.getInstance().updateMusics(musics);
        AudioController.getInstance().notifyStateRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    /**
     * Writes musicSet's record with editSet's values and fetches the songs of the edited set. It
     * then posts them to onSaveDone on the UI thread.
     */
    private void saveSet() {
        MusicManager.getInstance().updateMusicSet(musicSet, editSet);
        ArrayList<Music> musics = MusicManager.getInstance().getMusics(editSet);
        activity.runOnUiThread(() -> onSaveDone(musics));
    }

    @Override
    public boolean isModified() {
        readFields();
        if (MusicSetUtil.isDifferentPath(musicSet.getArtworkPath(), editSet.getArtworkPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void saveChanges() {
        // editSet's name is refreshed only by readFields inside isModified, so this check sees the
        // field text as of the last isModified call.
        if (StringUtil.isEmpty(editSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        TaskRunner.execute(this::saveSet);
    }

    @Override
    protected void bindFields(LinearLayout parent) {
        artistEdit = parent.findViewById(R.id.music_edit_artist);
        EditTextUtil.setMaxLength(artistEdit, 120);
        artistEdit.setText(editSet.getName());
        // The listener is added after setText, so the initial fill does not mark the editor
        // changed.
        artistEdit.addTextChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_artist;
    }

}
