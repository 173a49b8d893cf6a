/*
 * Artwork request for a single song. It carries the song through a Parcel after the base class's
 * auto-save flag, and it takes its search name and artwork path straight from the song.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

public class MusicArtworkRequest extends ArtworkRequest {

    private final Music music;

    MusicArtworkRequest(Music music) {
        this.music = music;
    }

    private MusicArtworkRequest(Parcel in) {
        super(in);
        // Reads in the order writeToParcel writes: the base flag first, inside super, then the
        // song.
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusicRequest() {
        return true;
    }

    @Override
    public String getArtworkPath() {
        return music.getArtworkPath();
    }

    /**
     * The web search looks for "title artist".
     */
    @Override
    public String getSearchName() {
        // A null title or artist shows up as the text "null", as Java string concatenation does.
        return music.getTitle() + " " + music.getArtist();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(music, flags);
    }

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
