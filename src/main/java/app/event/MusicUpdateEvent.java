/*
 * Carries the one song whose lyric settings changed; the reference is fixed at construction.
 */
package app.event;

import com.prisario.music.entity.Music;

/**
 * A song's lyric settings changed.
 */
public class MusicUpdateEvent {

    private final Music music;

    public MusicUpdateEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
