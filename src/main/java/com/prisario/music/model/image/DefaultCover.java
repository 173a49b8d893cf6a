/*
 * Maps a set type, a flag or a name to a drawable id for a placeholder cover. Folder covers come
 * from a three-entry table: either its first entry or one chosen by a hash.
 */
package com.prisario.music.model.image;

import free.download.mp3.audio.music.R;

/**
 * Placeholder covers, picked by set type or by a hash of a folder's name or path.
 */
public class DefaultCover {

    private static final int[] FOLDER_COVERS = {R.drawable.default_cover_folder,
            R.drawable.default_cover_folder_2, R.drawable.default_cover_folder_3};

    /**
     * -4 artist, -5 album, -6 folder, -8 genre; every other id is a playlist.
     */
    public static int getDefaultCover(int setId) {
        switch (setId) {
            case -4:
                return R.drawable.default_cover_artist;
            case -5:
                return R.drawable.default_cover_album;
            case -6:
                return getFolderCover();
            case -8:
                return R.drawable.default_cover_genre;
            default:
                return R.drawable.default_cover_playlist;
        }
    }

    public static int getDefaultCover(boolean isFolder) {
        return isFolder ? getFolderCover() : getMusicCover();
    }

    public static int getPathCover(String path) {
        return getSetCover(path);
    }

    public static int getSetCover(String name) {
        // A null name counts as hash 0 and gets the first folder cover; paths and names share this
        // same hashing.
        return getFolderCover(name == null ? 0 : name.hashCode());
    }

    public static int getMusicCover() {
        return R.drawable.default_cover_music;
    }

    public static int getFolderCover() {
        return FOLDER_COVERS[0];
    }

    public static int getFolderCover(int hash) {
        // hash % 3 lies in -2..2 and abs turns it into 0..2, so negative hashes stay in range: a
        // hash of -7 gives -1, so index 1.
        return FOLDER_COVERS[Math.abs(hash % FOLDER_COVERS.length)];
    }
}
