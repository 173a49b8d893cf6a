package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * What the artwork dialog changes the cover of: one song or one set. Auto-save (on by default)
 * writes the chosen cover to the database; without it the choice is only broadcast.
 */
public abstract class ArtworkRequest implements Parcelable {

    private boolean autoSave = true;

    ArtworkRequest() {
    }

    ArtworkRequest(Parcel in) {
        autoSave = in.readByte() != 0;
    }

    public static ArtworkRequest create(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest forMusicSet(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet);
    }

    public boolean isMusicRequest() {
        return false;
    }

    public boolean isMusicSetRequest() {
        return false;
    }

    public boolean needsDatabaseUpdate() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public abstract String getArtworkPath();

    public abstract String getSearchName();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (autoSave ? 1 : 0));
    }
}
