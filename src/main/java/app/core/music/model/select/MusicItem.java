package app.core.music.model.select;

import com.prisario.music.entity.Music;

/**
 * A song in a selection list; equal by the song's id, so a selection survives reloads.
 */
public class MusicItem implements Selectable {

    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * The title or the artist contains the query.
     */
    @Override
    public boolean matches(String lowerCaseQuery) {
        return (music.getTitle() != null && music.getTitle().toLowerCase().contains(lowerCaseQuery))
                || (music.getArtist() != null && music.getArtist().toLowerCase().contains(lowerCaseQuery));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicItem && music.equals(((MusicItem) o).music);
    }

    @Override
    public int hashCode() {
        return music.hashCode();
    }
}
