/*
 * Models one entry of a browsable folder tree. Each node keeps a link to its parent folder, a
 * path, a display name and the chain of names from the root down to itself, and subclasses mark
 * themselves as folder or music through isDirectory.
 */
package app.browse.tree;

import com.lb.library.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件树节点抽象基类。
 * 表示目录树中的一个条目（文件夹或音乐），通过 parent 引用构成树结构，
 * nameChain 记录从根到当前节点的名称链。
 */
public abstract class FileNode {

    /** 所属父节点；根节点的 parent 为 {@code null} */
    private FolderNode parent;

    /** 文件或文件夹的绝对路径 */
    private String path;

    /**
     * 从根节点到当前节点的名称链。
     * 构造时复制父节点的名称链并追加自身名称，最后一项随 {@link #setName(String)} 更新。
     */
    private final List<String> nameChain = new ArrayList<>();

    private String name;

    /**
     * The chain is copied from the parent when the node is built, so renaming an ancestor later
     * does not reach it.
     */
    public FileNode(FolderNode parent) {
        this.parent = parent;
        if (parent != null) {
            nameChain.addAll(parent.getNameChain());
        }
        nameChain.add(name);
    }

    public FolderNode getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    public List<String> getNameChain() {
        return nameChain;
    }

    public String getName() {
        return name;
    }

    /**
     * 返回当前节点是否为文件夹。
     *
     * @return {@code true} 为目录节点（{@link FolderNode}），{@code false} 为音频文件节点（{@link MusicNode}）
     */
    public abstract boolean isDirectory();

    /**
     * Equality uses the path alone, so a folder node and a music node with the same path compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileNode)) return false;
        FileNode node = (FileNode) o;
        return ObjectUtils.isEqual(path, node.path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
        // Replaces this node's own slot at the end of the chain; that slot holds null until the
        // first call, because name is unset when the constructor adds it.
        nameChain.set(nameChain.size() - 1, name);
    }

}
