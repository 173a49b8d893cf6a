/*
 * Defines the contract BassPlayer uses to drive an audio backend. It covers loading music, a
 * playing flag kept separate from starting and pausing output, seeking, position and state
 * reporting, speed and pitch, effects, and event callbacks.
 */
package app.player.bass;

import com.prisario.music.entity.Music;
import com.lb.library.Filter;

import app.lib.music.module.player.effect.DialogSeekBarTheme;

public interface PlayerEngine
{
    /**
     * BassPlayer sends a play-state update when pauseOutput or startOutput returns true.
     */
    boolean pauseOutput();

    boolean isOutputRunning();

    void setListener(MusicEventListener listener);

    float getPitch();

    void setPlaying(boolean playing);

    void setMusic(Music music, boolean preload);

    boolean isPlaying();

    int getDuration();

    int getPosition();

    void seekTo(int seekPosition);

    boolean startOutput();

    /**
     * BassPlayer treats state 2 as loaded, so the same music can be reused without reloading.
     */
    int getState();

    /**
     * BassPlayer passes -1f for whichever value it is not changing.
     */
    void setSpeedAndPitch(float speed, float pitch);

    float getSpeed();

    void setEffects(Filter<DialogSeekBarTheme> effects);
}
