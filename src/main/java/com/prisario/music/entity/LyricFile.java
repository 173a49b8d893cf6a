/*
 * Holds a lyric file's display name and path, and carries them across a Parcel.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric file on the device, as the lyric lists show it.
 */
public class LyricFile implements Parcelable {

    private String name;
    private String path;

    public LyricFile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Derived from the path on each call; a path with no separator, such as a.lrc, gives null,
     * while /x/a.lrc gives /x.
     */
    public String getDirectory() {
        return new File(path).getParent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below.
        dest.writeString(name);
        dest.writeString(path);
    }

    protected LyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LyricFile> CREATOR = new Creator<LyricFile>() {
        @Override
        public LyricFile createFromParcel(Parcel in) {
            return new LyricFile(in);
        }

        @Override
        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
}
