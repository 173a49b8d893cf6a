package app.lib.music.module.player.effect;

/**
 * The engine's audio parameter block: the fade volume, the replay-gain mode with its two preamps,
 * and the playback range. Each setter returns whether the value changed; the engine re-applies its
 * output gain when a filter reports a change.
 */
public class DialogSeekBarTheme
{
    private float volume = 1f;
    private int replayGainMode;
    private float preampWithTag;
    private float preampWithoutTag;
    private float rangeStart;
    private float rangeEnd;

    public boolean setVolume(float volume)
    {
        boolean changed = this.volume != volume;
        this.volume = volume;
        return changed;
    }

    /**
     * 0 none, 1 track, 2 album.
     */
    public boolean onReplayGainModeChanged(int mode)
    {
        boolean changed = replayGainMode != mode;
        replayGainMode = mode;
        return changed;
    }

    public boolean setPreampWithTag(float db)
    {
        boolean changed = preampWithTag != db;
        preampWithTag = db;
        return changed;
    }

    public boolean setPreampWithoutTag(float db)
    {
        boolean changed = preampWithoutTag != db;
        preampWithoutTag = db;
        return changed;
    }

    public boolean setPlaybackRange(float start, float end)
    {
        boolean changed = rangeStart != start || rangeEnd != end;
        rangeStart = start;
        rangeEnd = end;
        return changed;
    }

    /**
     * The linear output gain: the fade volume times the replay-gain factor, at most 1. No
     * replay-gain tag is read from the files, so with replay gain on every file gets the preamp
     * for files without a tag.
     */
    public float getGain()
    {
        float gain = volume;
        if (replayGainMode != 0)
        {
            gain *= (float) Math.pow(10, preampWithoutTag / 20f);
        }
        return Math.min(1f, gain);
    }
}
