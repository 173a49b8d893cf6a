/*
 * Artwork request for one music set, adding an apply-to-all flag to the base auto-save flag. Both
 * flags and the set travel through a Parcel, and the set supplies the search name and artwork
 * path.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

/**
 * Apply-to-all also gives every song of the set the new cover; only albums (-5), artists (-4)
 * and genres (-8) offer it.
 */
public class MusicSetArtworkRequest extends ArtworkRequest {

    private final MusicSet musicSet;
    /**
     * Starts false; it is stored and parcelled whatever the set type.
     */
    private boolean applyToAll;

    MusicSetArtworkRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    private MusicSetArtworkRequest(Parcel in) {
        super(in);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        // Must mirror writeToParcel: the auto-save byte (read in super), then the set, then this
        // byte.
        applyToAll = in.readByte() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public boolean isApplyToAllSupported() {
        int id = musicSet.getId();
        // Only these three type ids qualify; folders (-6) and every playlist id return false.
        return id == -5 || id == -4 || id == -8;
    }

    @Override
    public boolean isMusicSetRequest() {
        return true;
    }

    @Override
    public String getArtworkPath() {
        return musicSet.getArtworkPath();
    }

    @Override
    public String getSearchName() {
        // The set's name alone is the search text, with no artist added as for songs.
        return musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(musicSet, flags);
        dest.writeByte((byte) (applyToAll ? 1 : 0));
    }

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
