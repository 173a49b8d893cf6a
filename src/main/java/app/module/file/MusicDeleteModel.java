package app.module.file;

import com.prisario.music.entity.Music;

import filetask.model.TaskModel;

/**
 * The file task of deleting one song's file.
 */
public class MusicDeleteModel extends TaskModel {

    private final Music music;

    public MusicDeleteModel(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
