package app.player.bass;

import com.prisario.music.entity.Music;

/**
 * Engine to player events, delivered on the player thread.
 */
public interface MusicEventListener
{
    /**
     * error 0 means the track ended normally; 1 file not found, 2 unsupported format, 3 the
     * stream died (replay the same track).
     */
    void onPlayCompleted(Music music, int error);

    /**
     * position is the start position, -1 for none.
     */
    void onMusicLoaded(Music music, int position);

    /**
     * The stream was released or recreated.
     */
    void onMusicRemoved(Music music);
}
