/*
 * Edits the tags of one song: title, album, artist, genre and its cover. inflate fills the four
 * fields from a copy of the song before attaching the text watcher. isModified reads the fields
 * back into that copy and checks the artwork path. saveChanges requires all four values before a
 * TaskRunner task stores the copy with MusicManager; back on the UI thread the edited song goes to
 * AudioController, a toast is shown and the activity finishes. Cover choices arrive through
 * onArtworkChanged and touch only the copy.
 */
package com.prisario.music.activity.tagedit;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.EditTextUtil;
import com.lb.library.StringUtil;
import com.lb.library.ToastUtils;

import app.dialog.ArtworkDialog;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.event.ArtworkUpdateTask;

import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;
import com.lb.library.ObjectUtils;

/**
 * 单曲标签编辑器
 *
 */
public class MusicTagEditor extends TagEditor implements View.OnClickListener {
    private EditText nameEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText genreEdit;
    private ImageView coverView;
    /**
     * Original song, used to compare artwork, to match artwork events and to build the artwork
     * request.
     */
    private final Music music;
    /**
     * Copy that holds all edits; it is what gets saved and handed to AudioController.
     */
    private final Music editMusic;

    public MusicTagEditor(ActivityEditTags activity, Music music) {
        super(activity);
        this.music = music;
        this.editMusic = music.copy();
    }

    /**
     * This is the only place field text reaches editMusic. saveChanges reads editMusic without
     * calling it, so it checks the values from the last isModified call.
     */
    private void readFields() {
        editMusic.setAlbum(EditTextUtil.getText(albumEdit, true));
        editMusic.setTitle(EditTextUtil.getText(nameEdit, true));
        editMusic.setArtist(EditTextUtil.getText(artistEdit, true));
        editMusic.setGenre(EditTextUtil.getText(genreEdit, true));
    }


    private void onSaveDone() {
        AudioController.getInstance().updateMusic(editMusic);
        AudioController.getInstance().notifyStateRefresh();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    /**
     * Runs as the TaskRunner task. The UI work in onSaveDone is posted with runOnUiThread because
     * it shows a toast and finishes the activity.
     */
    private void saveInBackground() {
        MusicManager.getInstance().updateMusic(editMusic, true);
        activity.runOnUiThread(this::onSaveDone);
    }

    private void refreshCover() {
        ImageLoader.loadMusicCover(coverView, editMusic, 5);
    }


    @Override
    public boolean isModified() {
        readFields();
        // A new cover sets editMusic's path in onArtworkChanged rather than through a text field,
        // so it is caught by comparing paths.
        if (MusicSetUtil.isDifferentPath(music.getArtworkPath(), editMusic.getArtworkPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void inflate(LinearLayout parent) {
        activity.getLayoutInflater().inflate(R.layout.layout_tag_edit_music, parent, true);
        nameEdit = parent.findViewById(R.id.music_edit_name);
        albumEdit = parent.findViewById(R.id.music_edit_album);
        artistEdit = parent.findViewById(R.id.music_edit_artist);
        genreEdit = parent.findViewById(R.id.music_edit_genre);
        EditTextUtil.setMaxLength(nameEdit, 120);
        EditTextUtil.setMaxLength(albumEdit, 120);
        EditTextUtil.setMaxLength(artistEdit, 120);
        EditTextUtil.setMaxLength(genreEdit, 120);
        nameEdit.setText(editMusic.getTitle());
        albumEdit.setText(editMusic.getAlbum());
        artistEdit.setText(editMusic.getArtist());
        genreEdit.setText(editMusic.getGenre());
        // Attached after the setText calls, so the initial fill leaves changed false.
        nameEdit.addTextChangedListener(this);
        albumEdit.addTextChangedListener(this);
        artistEdit.addTextChangedListener(this);
        genreEdit.addTextChangedListener(this);
        coverView = parent.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        refreshCover();
    }

    @Override
    public void onArtworkChanged(Object extra) {
        if (extra instanceof ArtworkUpdateTask) {
            ArtworkUpdateTask task = (ArtworkUpdateTask) extra;
            ArtworkRequest request = task.getRequest();
            String path = task.getPath();
            // Accepts only a music request for this same song; other tasks, such as set artwork,
            // are ignored.
            if (request.isMusicRequest() && ObjectUtils.isEqual(((MusicArtworkRequest) request).getMusic(), music)) {
                editMusic.setArtworkPath(path);
                refreshCover();
            }
        }
    }

    @Override
    public void saveChanges() {
        // Any empty value among album, title, artist and genre stops the save with an error toast.
        // For example, clearing only the genre field is enough to block it.
        if (StringUtil.isEmpty(editMusic.getAlbum()) || StringUtil.isEmpty(editMusic.getTitle()) || StringUtil.isEmpty(editMusic.getArtist()) || StringUtil.isEmpty(editMusic.getGenre())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        TaskRunner.execute(this::saveInBackground);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover) {
            // Unlike the set editors, only autoSave is turned off here; applyToAll is left as the
            // request was created.
            ArtworkRequest request = ArtworkRequest.create(music);
            request.setAutoSave(false);
            ArtworkDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
