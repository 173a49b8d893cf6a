package app.player.bass;

import com.prisario.music.entity.Music;

/**
 * Player to controller callbacks, delivered on the main looper by BassPlayer.PlayerHandler.
 */
public interface PlayerListener
{
    void onPlayStateChanged(boolean play);

    void onProgressChanged(int position, int duration);

    void onCompleted(CompleteInfo info);

    void onMusicLoaded(Music music);
}
