/*
 * Browses the file system one folder level at a time. init builds the root synchronously from the
 * storage volumes. scan lists a folder's files on a pool thread, turns each into an item through
 * the factory, sorts them, then on the main thread stores them on the folder, asks the filter, and
 * hands the folder to the listener, which makes it current. handleBack rescans the current
 * folder's parent object, so the scroll position saved on that object is still there. After
 * release, no further results are delivered.
 */
package app.common.music.logic.browser;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lb.library.AppHolder;
import com.lb.library.MainHandler;
import com.lb.library.thread.ThreadPool;

import app.browse.tree.FileNode;
import app.browse.tree.FileTreeBuilder;
import app.browse.tree.FolderNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Walks the file system one folder at a time, off the main thread, starting from the storage
 * volumes. Keeps the scroll position of each level.
 */
public class FolderScanner {

    /**
     * Returns true to refuse entering the folder; its children are already listed.
     */
    public interface FolderFilter {
        /**
         * Called on the main thread. Never called for the root, so parent is never null here; a
         * refused folder keeps its new children but does not become current.
         */
        boolean reject(LrcFolderItem parent, LrcFolderItem folder);
    }

    /**
     * Folders come before files, then titles compare case-insensitively; for example, folder "b"
     * sorts before file "A". The first item's title must be set, or compareToIgnoreCase throws.
     */
    private static final Comparator<LrcItem> ORDER = new Comparator<LrcItem>() {
        @Override
        public int compare(LrcItem a, LrcItem b) {
            if (a.isFolder() != b.isFolder()) {
                return a.isFolder() ? -1 : 1;
            }
            return a.getTitle().compareToIgnoreCase(b.getTitle());
        }
    };

    private final ItemFactory factory;
    private FolderScanListener listener;
    private FolderFilter folderFilter;
    private Activity activity;
    /**
     * Changed only by init and deliver; handleBack and the scroll methods read it.
     */
    private LrcFolderItem currentFolder;
    /**
     * Set by release and never cleared; deliver checks it, because worker results can arrive after
     * release.
     */
    private boolean released;

    public FolderScanner(ItemFactory factory) {
        this.factory = factory;
    }

    public void setListener(FolderScanListener listener) {
        this.listener = listener;
    }

    public void setFolderFilter(FolderFilter folderFilter) {
        this.folderFilter = folderFilter;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the root: the storage volumes.
     */
    public void init() {
        FolderNode rootNode = FileTreeBuilder.createRoot(AppHolder.getInstance().getApplication());
        LrcFolderItem root = new LrcFolderItem(null);
        root.setTitle(rootNode.getName());
        root.setPath(rootNode.getPath());
        List<LrcItem> children = new ArrayList<>();
        for (FileNode node : rootNode.getChildren()) {
            LrcFolderItem item = new LrcFolderItem(root);
            item.setTitle(node.getName());
            item.setPath(node.getPath());
            // The cast expects every volume node to be a FolderNode; any other node type throws
            // ClassCastException.
            item.setIconRes(((FolderNode) node).getIconResId());
            children.add(item);
        }
        root.setChildren(children);
        // Unlike scan, init sets the current folder directly, without the released or finishing
        // checks.
        currentFolder = root;
        if (listener != null) {
            listener.onFolderLoaded(root, false);
        }
    }

    /**
     * Lists the folder's items and makes it the current folder, unless the filter refuses it.
     */
    public void scan(final LrcFolderItem folder, final boolean restoreScroll) {
        // The root's children were built by init and are not on disk, so the root is delivered at
        // once on the calling thread, with no listing and no filter.
        if (folder.isRoot()) {
            deliver(folder, restoreScroll);
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<LrcItem> children = new ArrayList<>();
                // listFiles gives null when the path is not a readable directory; the folder then
                // gets an empty child list.
                File[] files = new File(folder.getPath()).listFiles();
                if (files != null) {
                    for (File file : files) {
                        LrcItem item = factory.createItem(folder, file);
                        if (item != null) {
                            children.add(item);
                        }
                    }
                }
                Collections.sort(children, ORDER);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Children are stored before the filter runs, so the filter can inspect
                        // them.
                        folder.setChildren(children);
                        if (folderFilter != null && folderFilter.reject(folder.getParent(), folder)) {
                            return;
                        }
                        deliver(folder, restoreScroll);
                    }
                });
            }
        });
    }

    private void deliver(LrcFolderItem folder, boolean restoreScroll) {
        // With no activity attached, only release stops delivery.
        if (released || (activity != null && activity.isFinishing())) {
            return;
        }
        currentFolder = folder;
        if (listener != null) {
            listener.onFolderLoaded(folder, restoreScroll);
        }
    }

    public LrcFolderItem getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Goes up a level; false at the root.
     */
    public boolean handleBack() {
        if (currentFolder == null || currentFolder.isRoot()) {
            return false;
        }
        // The load is asynchronous, so true means a load was started, not that the parent is
        // already shown. restoreScroll lets the listener reapply the parent's saved position.
        scan(currentFolder.getParent(), true);
        return true;
    }

    public void saveScrollPosition(LinearLayoutManager layoutManager) {
        if (currentFolder == null) {
            return;
        }
        // When no row is shown this is RecyclerView.NO_POSITION (-1); restoreScrollPosition then
        // skips the restore.
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        currentFolder.savedPosition = position;
        // Example: if row 12 is first and scrolled 30px above the top, the offset is -30, and
        // scrollToPositionWithOffset(12, -30) brings it back.
        currentFolder.savedOffset = view == null ? 0 : view.getTop();
    }

    public void restoreScrollPosition(LinearLayoutManager layoutManager) {
        // A folder that never saved a position has 0 from the int default, so it opens scrolled to
        // the top.
        if (currentFolder != null && currentFolder.savedPosition >= 0) {
            layoutManager.scrollToPositionWithOffset(currentFolder.savedPosition, currentFolder.savedOffset);
        }
    }

    public void release() {
        // Worker tasks already running still finish; deliver drops their results.
        released = true;
        listener = null;
        activity = null;
    }
}
