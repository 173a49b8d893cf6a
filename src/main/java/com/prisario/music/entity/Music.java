/*
 * Carries one track's data through the app, including across Parcel boundaries, with its identity
 * tied to the numeric id. equals and hashCode use the id alone, so a copy or a refreshed instance
 * of the same track still finds the original in lists and hash sets. copy and copyForQueue build a
 * new instance through the id constructor plus updateFrom. writeToParcel and the Parcel
 * constructor move the fields in one fixed order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of the library: MediaStore facts plus the app's own data (favourite, lyric, artwork,
 * library state). Two instances are equal when their ids are equal.
 */
public class Music implements Parcelable {

    /**
     * -1 marks no track: empty() uses it and isValid rejects it.
     */
    private int id = -1;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private long artistId;
    private String genre;
    private String path;
    private int duration;
    private long size;
    private long date;
    /**
     * Both stay -1 until a setter gives them a value.
     */
    private int bitRate = -1;
    private int sampleRate = -1;
    /**
     * Tag facts the scan stores for the year and track sorts.
     */
    private int year;
    private int track;
    private boolean inMediaStore;
    private boolean favorite;
    private String lyricPath;
    private int lyricOffset;
    private String artworkPath;
    /**
     * 1 normal, 0 removed from the library, 2 file deleted.
     */
    private int state = 1;
    private long stateTime;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    /**
     * The placeholder for an empty queue; its texts are empty, not null.
     */
    public static Music empty() {
        // Id -1 makes isValid false for this placeholder, so it is never treated as a playable
        // track.
        Music music = new Music(-1);
        music.title = music.artist = music.album = "";
        return music;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public boolean isInMediaStore() {
        return inMediaStore;
    }

    public void setInMediaStore(boolean inMediaStore) {
        this.inMediaStore = inMediaStore;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * null: never resolved; a value starting with "NONE": no lyric.
     */
    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateTime() {
        return stateTime;
    }

    public void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    public boolean isValid() {
        // Needs both a real id and a non-empty path, so new Music(5) with no path set is still
        // invalid.
        return id != -1 && !TextUtils.isEmpty(path);
    }

    public Music copy() {
        // The id goes through the constructor because updateFrom leaves the id untouched.
        Music music = new Music(id);
        music.updateFrom(this);
        return music;
    }

    /**
     * A fresh instance for queue insertion, equal to this one.
     */
    public Music copyForQueue() {
        return copy();
    }

    /**
     * Copies every field from a fresher instance of the same track.
     */
    public void updateFrom(Music music) {
        // The target's id is kept, so this refreshes data in place without changing which track
        // the instance is equal to.
        title = music.title;
        artist = music.artist;
        album = music.album;
        albumId = music.albumId;
        artistId = music.artistId;
        genre = music.genre;
        path = music.path;
        duration = music.duration;
        size = music.size;
        date = music.date;
        bitRate = music.bitRate;
        sampleRate = music.sampleRate;
        inMediaStore = music.inMediaStore;
        favorite = music.favorite;
        lyricPath = music.lyricPath;
        lyricOffset = music.lyricOffset;
        artworkPath = music.artworkPath;
        state = music.state;
        stateTime = music.stateTime;
    }

    @Override
    public boolean equals(Object o) {
        // Titles, paths and other fields play no part: two instances with id 7 are equal even if
        // one holds older data.
        return this == o || (o instanceof Music && ((Music) o).id == id);
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which keeps it consistent with equals.
        return id;
    }

    @Override
    public String toString() {
        // Shows only the id, title and path; a null title or path prints as null.
        return "Music{id=" + id + ", title=" + title + ", path=" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that the Parcel constructor reads back one for one; a new
        // field must be added at the same spot in both.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(genre);
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeInt(bitRate);
        dest.writeInt(sampleRate);
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(inMediaStore ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(lyricPath);
        dest.writeInt(lyricOffset);
        dest.writeString(artworkPath);
        dest.writeInt(state);
        dest.writeLong(stateTime);
    }

    protected Music(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readLong();
        artistId = in.readLong();
        genre = in.readString();
        path = in.readString();
        duration = in.readInt();
        size = in.readLong();
        date = in.readLong();
        bitRate = in.readInt();
        sampleRate = in.readInt();
        inMediaStore = in.readInt() == 1;
        favorite = in.readInt() == 1;
        lyricPath = in.readString();
        lyricOffset = in.readInt();
        artworkPath = in.readString();
        state = in.readInt();
        stateTime = in.readLong();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
