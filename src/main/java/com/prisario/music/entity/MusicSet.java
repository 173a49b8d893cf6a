/*
 * Describes a song group and identifies it by its id together with a per-type key. For example,
 * two album sets differ by album id, while all favourites sets count as one. getKey picks the
 * field that forms the key from the id, and equals and hashCode both build on it, which keeps them
 * consistent. copy and copyFrom duplicate all thirteen fields including the id, and the Parcel
 * methods transfer the same fields in one fixed order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of songs: a playlist (1 = favourites, >1 user lists) or a built-in set with a negative
 * id (-1 songs, -2 recently played, -3 recently added, -4 artist, -5 album, -6 folder, -8 genre,
 * -9 saved queue, -11 most played, -14 hidden folders, -16 music directory, -17 duplicates).
 * Two sets are equal when id and instance key (see {@link #getKey()}) are equal.
 */
public class MusicSet implements Parcelable {

    /**
     * Decides both the kind of set and, through getKey, which field makes one instance distinct
     * from another.
     */
    private int id;
    private String name;
    private String description;
    private String path;
    private long albumId;
    private String albumNetPath;
    private String artist;
    private String genre;
    private int year;
    private int musicCount;
    private int albumCount;
    private String artworkPath;
    private int sort;

    public MusicSet() {
    }

    /**
     * Leaves the key fields unset, so for keyed types the key starts out null or, for albums, the
     * text 0.
     */
    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int musicCount) {
        this.id = id;
        this.name = name;
        this.musicCount = musicCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The folder of a -6 or -14 set.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * What tells instances of one type apart: the path for -6/-14, the album id for -5, the name
     * for -4/-8; null for playlists and entry sets.
     */
    public String getKey() {
        // For example, an album set with albumId 7 has the key 7 and a folder set keys on its
        // path; a -4 set with a null name has a null key and so matches any other -4 set whose
        // name is null.
        switch (id) {
            case -6:
            case -14:
                return path;
            case -5:
                // The album id is turned into text so every key type compares with String.equals.
                return String.valueOf(albumId);
            case -4:
            case -8:
                return name;
            default:
                return null;
        }
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public MusicSet copy() {
        // Passing the id to the constructor is redundant with copyFrom but harmless, since
        // copyFrom sets it again.
        MusicSet set = new MusicSet(id);
        set.copyFrom(this);
        return set;
    }

    public void copyFrom(MusicSet set) {
        // The id is copied too, so after copyFrom this instance takes on the source's identity and
        // equality.
        id = set.id;
        name = set.name;
        description = set.description;
        path = set.path;
        albumId = set.albumId;
        albumNetPath = set.albumNetPath;
        artist = set.artist;
        genre = set.genre;
        year = set.year;
        musicCount = set.musicCount;
        albumCount = set.albumCount;
        artworkPath = set.artworkPath;
        sort = set.sort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet set = (MusicSet) o;
        String key = getKey();
        // A null key only matches a null key; two folder sets with the same path are equal even if
        // their names or counts differ.
        return id == set.id && (key == null ? set.getKey() == null : key.equals(set.getKey()));
    }

    @Override
    public int hashCode() {
        String key = getKey();
        // Combines the id and the key the same way equals does; an album set with albumId 7 gives
        // 31 times -5 plus 55, the hash of the text 7, which is -100.
        return 31 * id + (key == null ? 0 : key.hashCode());
    }

    @Override
    public String toString() {
        // Shows only the id and name, so two unequal folder sets with the same name print alike.
        return "MusicSet{id=" + id + ", name=" + name + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(path);
        dest.writeLong(albumId);
        dest.writeString(albumNetPath);
        dest.writeString(artist);
        dest.writeString(genre);
        dest.writeInt(year);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeString(artworkPath);
        dest.writeInt(sort);
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        path = in.readString();
        albumId = in.readLong();
        albumNetPath = in.readString();
        artist = in.readString();
        genre = in.readString();
        year = in.readInt();
        musicCount = in.readInt();
        albumCount = in.readInt();
        artworkPath = in.readString();
        sort = in.readInt();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
