/*
 * Carries the songs or music sets a dialog action works on, as a single item or a list. Setters
 * return the same object so they can be chained while building it, and the actions choose their
 * behaviour by which fields are non-null.
 */
package app.dialog.action;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

public class ActionData {

    private Music music;
    private List<Music> musics;
    private MusicSet musicSet;
    private List<MusicSet> musicSets;

    public Music getMusic() {
        return music;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public List<MusicSet> getMusicSets() {
        return musicSets;
    }

    public ActionData setMusic(Music music) {
        this.music = music;
        return this;
    }

    public ActionData setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public ActionData setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }
}
