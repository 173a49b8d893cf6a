/*
 * Wraps a MusicSet for selection lists. Search, equality and hashing all use one key: the set's
 * path, or its name when the path is null.
 */
package app.core.music.model.select;

import com.prisario.music.entity.MusicSet;

/**
 * A folder in a selection list; equal by the folder's path, so a selection survives reloads.
 */
public class FolderItem implements Selectable {

    private final MusicSet musicSet;

    public FolderItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean matches(String lowerCaseQuery) {
        String path = getPath();
        return path != null && path.toLowerCase().contains(lowerCaseQuery);
    }

    private String getPath() {
        // Example: a set with a null path and the name "Downloads" gets the key "Downloads" and
        // matches the query "down".
        return musicSet.getPath() != null ? musicSet.getPath() : musicSet.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FolderItem)) {
            return false;
        }
        String path = getPath();
        // Two items whose keys are both null are equal; hashCode gives both 0, which keeps the two
        // methods consistent.
        return path == null ? ((FolderItem) o).getPath() == null : path.equals(((FolderItem) o).getPath());
    }

    @Override
    public int hashCode() {
        String path = getPath();
        return path == null ? 0 : path.hashCode();
    }
}
