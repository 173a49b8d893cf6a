/*
 * Shared base for the album, artist and genre editors. The static create picks a subclass from the
 * set id, and the constructor keeps the original set plus a copy that receives every edit. inflate
 * adds the subclass layout, wires the cover image and then calls bindFields. A tap on the cover
 * opens ArtworkDialog, and artwork events that match this set update only the copy.
 */
package com.prisario.music.activity.tagedit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;
import com.lb.library.StringUtil;

import app.dialog.ArtworkDialog;
import app.event.ArtworkUpdateTask;

import free.download.mp3.audio.music.R;
import com.lb.library.ObjectUtils;

public abstract class MusicSetTagEditor extends TagEditor implements View.OnClickListener {
    private ImageView coverView;
    /**
     * The set as passed in. It stays unedited so artwork paths can be compared against it and
     * incoming artwork events matched to it.
     */
    protected final MusicSet musicSet;
    /**
     * Copy that receives every edit; subclasses save it over musicSet.
     */
    protected final MusicSet editSet;

    public MusicSetTagEditor(ActivityEditTags activity, MusicSet musicSet) {
        super(activity);
        this.musicSet = musicSet;
        this.editSet = musicSet.copy();
    }

    /**
     * 按歌曲集类型（专辑、艺术家、流派）创建对应的编辑器，其他类型返回 null
     */
    public static MusicSetTagEditor create(ActivityEditTags activity, MusicSet musicSet) {
        // Ids -5, -4 and -8 select the album, artist and genre editors. Any other id returns null,
        // which callers have to handle.
        if (musicSet.getId() == -5) {
            return new AlbumTagEditor(activity, musicSet);
        } else if (musicSet.getId() == -4) {
            return new ArtistTagEditor(activity, musicSet);
        } else if (musicSet.getId() == -8) {
            return new GenreTagEditor(activity, musicSet);
        }
        return null;
    }

    private void refreshCover() {
        ImageLoader.loadSetCover(coverView, editSet, 5);
    }

    @Override
    public void inflate(LinearLayout parent) {
        // The layout is attached to parent first, so the cover and the subclass fields can be
        // looked up in parent afterwards.
        activity.getLayoutInflater().inflate(getLayoutId(), parent, true);
        coverView = parent.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        refreshCover();
        bindFields(parent);
    }

    @Override
    public void onArtworkChanged(Object extra) {
        if (extra instanceof ArtworkUpdateTask) {
            ArtworkUpdateTask task = (ArtworkUpdateTask) extra;
            ArtworkRequest request = task.getRequest();
            String path = task.getPath();
            // Only music-set requests for this same set are taken. The new path goes into editSet
            // alone, and isModified then sees it as a different artwork path.
            if (request.isMusicSetRequest() && ObjectUtils.isEqual(((MusicSetArtworkRequest) request).getMusicSet(), musicSet)) {
                editSet.setArtworkPath(path);
                refreshCover();
            }
        }
    }

    protected abstract void bindFields(LinearLayout parent);

    protected abstract int getLayoutId();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_edit_cover) {
            // The request is built for the original musicSet, the same object onArtworkChanged
            // matches incoming tasks against.
            MusicSetArtworkRequest request = (MusicSetArtworkRequest) ArtworkRequest.forMusicSet(musicSet);
            request.setAutoSave(false);
            request.setApplyToAll(false);
            ArtworkDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
