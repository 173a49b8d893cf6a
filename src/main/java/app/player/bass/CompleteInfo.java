/*
 * Holds the result of a finished track for BassPlayer to pass to its PlayerListener: the music,
 * whether the engine was still playing at completion, and an error code.
 */
package app.player.bass;

import com.prisario.music.entity.Music;

public class CompleteInfo
{
    private boolean playing;
    private int error;
    private Music music;

    public static CompleteInfo create(Music music, boolean playing, int error)
    {
        CompleteInfo info = new CompleteInfo();
        info.setPlayingWhenComplete(playing);
        info.setError(error);
        info.setMusic(music);
        return info;
    }

    public int getError()
    {
        return error;
    }

    public Music getMusic()
    {
        return music;
    }

    public boolean hasError()
    {
        // Any non-zero error code counts as an error.
        return error != 0;
    }

    public boolean isPlayingWhenComplete()
    {
        return playing;
    }

    public void setError(int error)
    {
        this.error = error;
    }

    public void setMusic(Music music)
    {
        this.music = music;
    }

    public void setPlayingWhenComplete(boolean playing)
    {
        this.playing = playing;
    }

    @Override
    public String toString()
    {
        // Prints the music's path rather than the whole Music object.
        return "CompleteInfo{" +
                "isPlayingWhenComplete=" + playing +
                ", error=" + error +
                ", mMusic=" + music.getPath() +
                '}';
    }
}
