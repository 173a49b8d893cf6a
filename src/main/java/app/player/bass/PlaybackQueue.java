package app.player.bass;

import com.prisario.music.entity.Music;

/**
 * The player's current music and the positions shown while the engine catches up. Read and
 * written from the main thread and the player thread.
 */
public class PlaybackQueue
{
    private volatile Music current;
    private volatile int seekPosition = -1;
    private volatile int pendingPosition = -1;
    private volatile boolean startPending;

    public Music getCurrent()
    {
        return current;
    }

    /**
     * A new current music reads as position 0 until its load finishes.
     */
    public void setCurrent(Music current)
    {
        this.current = current;
        startPending = true;
    }

    public void setSeekPosition(int seekPosition)
    {
        this.seekPosition = seekPosition;
    }

    public int getPendingPosition()
    {
        return pendingPosition;
    }

    public void setPendingPosition(int pendingPosition)
    {
        this.pendingPosition = pendingPosition;
    }

    public boolean isStartPending()
    {
        return startPending;
    }

    public void setNeedsReload(boolean needsReload)
    {
        startPending = needsReload;
    }

    /**
     * Drops the positions and the start flag; the current music stays.
     */
    public void clear()
    {
        seekPosition = -1;
        pendingPosition = -1;
        startPending = false;
    }
}
