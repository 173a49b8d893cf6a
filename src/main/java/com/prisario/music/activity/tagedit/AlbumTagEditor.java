/*
 * Edits an album-type music set through four text fields: album, artist, genre and year.
 * bindFields fills the fields from the editable copy, isModified copies their text back into that
 * copy, and saveChanges writes it through MusicManager on a TaskRunner task. After the write, the
 * set's songs are reloaded, passed to AudioController on the UI thread, and the activity closes.
 * saveChanges checks the name already held in editSet, so it relies on isModified having copied
 * the field text first.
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

public class AlbumTagEditor extends MusicSetTagEditor {
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;
    private EditText yearEdit;

    public AlbumTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity, musicSet);
    }

    /**
     * Pulls all four fields into editSet. The year text goes through parseInt with 0 as the
     * fallback argument, so a blank field stores 0. bindFields shows any year of 0 or less as an
     * empty field, so a 0 year round-trips as blank.
     */
    private void readFields() {
        editSet.setName(EditTextUtil.getText(albumEdit, true));
        editSet.setArtist(EditTextUtil.getText(artistEdit, true));
        editSet.setGenre(EditTextUtil.getText(genreEdit, true));
        String yearText = EditTextUtil.getText(yearEdit, true);
        editSet.setYear(StringUtil.parseInt(yearText, 0));
    }


    private void onSaveDone(ArrayList<Music> musics) {
        AudioController.getInstance().updateMusics(musics);
        AudioController.getInstance().notifyStateRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    /**
     * Runs as the TaskRunner task. It overwrites the stored musicSet with editSet's values, then
     * reads the songs of the edited set. Those songs are handed to onSaveDone through
     * runOnUiThread, because that step shows a toast and finishes the activity.
     */
    private void saveSet() {
        MusicManager.getInstance().updateMusicSet(musicSet, editSet);
        ArrayList<Music> musics = MusicManager.getInstance().getMusics(editSet);
        activity.runOnUiThread(() -> onSaveDone(musics));
    }

    @Override
    public boolean isModified() {
        readFields();
        // 封面变化不会触发文本监听，需要单独比较
        if (MusicSetUtil.isDifferentPath(musicSet.getArtworkPath(), editSet.getArtworkPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void saveChanges() {
        // An empty album name blocks the save with an error toast and nothing is written.
        if (StringUtil.isEmpty(editSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        TaskRunner.execute(this::saveSet);
    }

    @Override
    protected void bindFields(LinearLayout parent) {
        albumEdit = parent.findViewById(R.id.music_edit_album);
        artistEdit = parent.findViewById(R.id.music_edit_artist);
        genreEdit = parent.findViewById(R.id.music_edit_genre);
        yearEdit = parent.findViewById(R.id.music_edit_year);
        // Text fields accept at most 120 characters and the year at most 4, for example 2019.
        EditTextUtil.setMaxLength(albumEdit, 120);
        EditTextUtil.setMaxLength(artistEdit, 120);
        EditTextUtil.setMaxLength(genreEdit, 120);
        EditTextUtil.setMaxLength(yearEdit, 4);
        albumEdit.setText(editSet.getName());
        artistEdit.setText(editSet.getArtist());
        genreEdit.setText(editSet.getGenre());
        yearEdit.setText(editSet.getYear() > 0 ? String.valueOf(editSet.getYear()) : "");
        // Listeners are added after the initial setText calls, so filling the fields does not set
        // changed; only later typing does.
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);
        yearEdit.addTextChangedListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_album;
    }
}
