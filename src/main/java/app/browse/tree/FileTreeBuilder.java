/*
 * Builds and refreshes the folder tree shown to the user. createRoot makes a fixed root whose
 * children are the device storage paths. buildChildren later fills a folder with its subfolders
 * from a real directory listing and its tracks from a path-to-music map, then sorts folders ahead
 * of tracks by name. Each refresh replaces a folder's whole child list and marks it loaded, and
 * refreshFolders does this one level deeper for every folder in a list.
 */
package app.browse.tree;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.lb.library.CollectionUtils;
import com.lb.library.storage.StorageHelper;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 文件目录树节点工厂类。
 * 负责从媒体库数据和物理文件系统构建 {@link FolderNode} / {@link MusicNode} 树结构。
 */
public class FileTreeBuilder {

    /** 节点排序：文件夹优先，同类型按名称忽略大小写排序 */
    private static final Comparator<FileNode> nodeOrder = new Comparator<FileNode>() {
        @Override
        public int compare(FileNode o1, FileNode o2) {
            // Folders sort before music nodes; within the same kind, names compare ignoring case,
            // so "abc" and "ABC" tie.
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            }
            if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            }
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    /**
     * 创建文件浏览树的根节点，子节点为系统中各个存储根目录。
     */
    public static FolderNode createRoot(Context context) {
        List<String> storageRoots = StorageHelper.getStoragePaths(context);
        int rootCount = CollectionUtils.size(storageRoots);
        // The root has a null parent and the path "/", is marked loaded at once and owns the
        // storage list, so buildChildren never rescans it.
        FolderNode root = new FolderNode(null);
        root.setPath("/");
        root.setRoot(true);
        root.setLoaded(true);
        root.setName(context.getString(R.string.music_directory));
        List<FileNode> children = new ArrayList<>(rootCount);
        root.setChildren(children);
        for (int i = 0; i < storageRoots.size(); i++) {
            String path = storageRoots.get(i);
            FolderNode node = new FolderNode(root);
            node.setPath(path);
            // Labels follow position: index 0 is internal storage, index 1 the SD card label, and
            // later indexes append i - 1, so a third path reads as the SD card label followed by 1
            // and a fourth by 2.
            node.setName(i == 0 ? context.getString(R.string.internal_storage) : (i == 1 ? context.getString(R.string.sd_card) : context.getString(R.string.sd_card) + (i - 1)));
            // Only the first path gets the internal storage icon; every other path gets the SD
            // card icon.
            node.setIconResId(i == 0 ? R.drawable.vector_internal_storage : R.drawable.vector_sd_card);
            children.add(node);
        }
        return root;
    }

    /**
     * 刷新指定文件夹的子节点列表，结合媒体库数据和物理文件扫描结果。
     */
    public static void refreshChildren(FolderNode folder, Map<String, List<Music>> folderMusicMap) {
        folder.setChildren(buildChildren(folder, folderMusicMap));
    }

    /**
     * 构建某文件夹下的直接子节点。
     * - 扫描文件系统，为每个非隐藏的子目录添加文件夹节点；
     * - 按 {@code musicMap} 中的路径映射添加音乐文件节点；
     * - 隐藏目录的内容不加载。
     */
    private static List<FileNode> buildChildren(FolderNode folderNode, Map<String, List<Music>> musicMap) {
        // 根节点的 children 已在创建时设置，直接返回
        if (folderNode.isRoot()) {
            // Returning the existing list keeps refreshChildren from swapping the root's storage
            // entries for a disk listing of "/".
            return folderNode.getChildren();
        }
        List<FileNode> children = new ArrayList<>();
        File file = new File(folderNode.getPath());
        // 跳过隐藏目录
        if (!file.isHidden()) {
            if (file.isDirectory()) {
                String[] subFiles = file.list();
                if (subFiles != null) {
                    for (String name : subFiles) {
                        File subFile = new File(file, name);
                        if (subFile.isHidden()) {
                            continue;
                        }
                        // Plain files on disk are not added here; tracks come only from the map
                        // below, keyed by this folder's exact path string, so a file missing from
                        // the map stays invisible.
                        if (subFile.isDirectory()) {
                            FolderNode child = new FolderNode(folderNode);
                            child.setPath(subFile.getAbsolutePath());
                            child.setName(subFile.getName());
                            children.add(child);
                        }
                    }
                }

                List<Music> musicList = musicMap.get(folderNode.getPath());
                if (musicList != null) {
                    for (Music music : musicList) {
                        MusicNode child = new MusicNode(folderNode);
                        child.setPath(music.getPath());
                        child.setName(new File(music.getPath()).getName());
                        child.setMusic(music);
                        children.add(child);
                    }
                }
            }
            Collections.sort(children, nodeOrder);
        }
        // A hidden or missing folder still ends up marked loaded, with an empty child list.
        folderNode.setLoaded(true);
        return children;
    }

    /**
     * 刷新节点列表中每个文件夹节点的直接子节点。
     */
    public static void refreshFolders(List<FileNode> children, Map<String, List<Music>> folderMusicMap) {
        // Only the direct children of each folder are rebuilt; music nodes in the list are skipped
        // and deeper levels keep their old lists.
        for (FileNode fileNode : children) {
            if (fileNode.isDirectory()) {
                FolderNode folderNode = (FolderNode) fileNode;
                folderNode.setChildren(buildChildren(folderNode, folderMusicMap));
            }
        }
    }


}
