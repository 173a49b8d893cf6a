/*
 * A folder in the browse tree. It holds the mixed list of subfolder and music children, whether
 * that list has been built, the icon and root flags used for storage entries, and a saved list
 * position and offset for when the folder is shown again. The child list and the loaded flag are
 * read and written under the node's own lock, while the counting and music-list helpers walk
 * whatever list is current.
 */
package app.browse.tree;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件树中的文件夹节点。
 * 持有子节点列表（{@link FileNode} 混合类型），以及已加载标志、图标资源、位置等状态。
 */
public class FolderNode extends FileNode {

    /** 子节点列表；加载前为 {@code null} */
    private List<FileNode> children;

    /** 子节点是否已加载 */
    private boolean loaded;

    /** 文件夹图标的资源 ID，根据存储类型（内部/SD 卡）不同而不同 */
    private int iconResId;

    /** 是否为根节点 */
    private boolean root;

    /** 保存的滚动位置 */
    private int savedPosition;

    /** 保存的列表项偏移 */
    private int savedOffset;

    public FolderNode(FolderNode parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public int getIconResId() {
        return iconResId;
    }

    public List<FileNode> getChildren() {
        synchronized (this) {
            return children;
        }
    }

    /**
     * Counts music nodes among the children; gives 0 while children is still null before the first
     * load.
     */
    public int countMusic() {
        int count = 0;
        if (children != null) {
            for (FileNode node : children) {
                if (!node.isDirectory()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Collects the Music of each music child in child order, skipping null entries, then appends
     * filterMusic if it is absent; with children A and B, passing C gives [A, B, C] and passing A
     * gives [A, B].
     */
    public List<Music> getMusicList(Music filterMusic) {
        List<Music> list = new ArrayList<>();
        if (children != null) {
            for (FileNode node : children) {
                if (!node.isDirectory()) {
                    Music music = ((MusicNode) node).getMusic();
                    if (music != null) {
                        list.add(music);
                    }
                }
            }
        }
        if (filterMusic != null && !list.contains(filterMusic)) {
            list.add(filterMusic);
        }
        return list;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public int getSavedOffset() {
        return savedOffset;
    }

    /**
     * Counts subfolder children; gives 0 before the first load.
     */
    public int countFolders() {
        int count = 0;
        if (children != null) {
            for (FileNode node : children) {
                if (node.isDirectory()) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isLoaded() {
        synchronized (this) {
            return loaded;
        }
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public void setLoaded(boolean loaded) {
        synchronized (this) {
            this.loaded = loaded;
        }
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setChildren(List<FileNode> children) {
        synchronized (this) {
            this.children = children;
        }
    }

    public void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }

    public void setSavedOffset(int savedOffset) {
        this.savedOffset = savedOffset;
    }
}
