/*
 * Base for browser entries. The parent is fixed at construction; the title and path are set
 * afterwards.
 */
package app.common.music.logic.browser;

/**
 * A file or folder in the folder browser; equal by path.
 */
public abstract class LrcItem {

    private final LrcFolderItem parent;
    private String title;
    private String path;

    public LrcItem(LrcFolderItem parent) {
        this.parent = parent;
    }

    public LrcFolderItem getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public abstract boolean isFolder();

    @Override
    public boolean equals(Object o) {
        // Only the path counts, so a file item and a folder item with the same path are equal. An
        // item with a null path equals nothing, not even itself.
        return o instanceof LrcItem && path != null && path.equals(((LrcItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
