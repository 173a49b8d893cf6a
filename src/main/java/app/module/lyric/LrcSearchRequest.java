package app.module.lyric;

import com.prisario.music.entity.Music;

/**
 * A lyric search for one song; requests for the same song are equal.
 */
public class LrcSearchRequest {

    private final Music music;

    public LrcSearchRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LrcSearchRequest && music.equals(((LrcSearchRequest) o).music);
    }

    @Override
    public int hashCode() {
        return music.hashCode();
    }
}
