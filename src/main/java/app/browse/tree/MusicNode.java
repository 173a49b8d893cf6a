/*
 * Leaf of the browse tree that carries the Music entity it was built from; isDirectory reports
 * false.
 */
package app.browse.tree;

import com.prisario.music.entity.Music;

/**
 * 文件树中的音乐文件节点（叶子节点）。
 * 持有对应的 {@link Music} 实体引用。
 */
public class MusicNode extends FileNode {

    /** 关联的 Music 实体对象 */
    private Music music;

    public MusicNode(FolderNode parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }
}
