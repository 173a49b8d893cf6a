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
    private float trackGain = Float.NaN;
    private float albumGain = Float.NaN;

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
     * The REPLAYGAIN track and album gains (dB) of the loaded file, NaN where it has no tag.
     */
    public void setTagGains(float track, float album)
    {
        trackGain = track;
        albumGain = album;
    }

    /**
     * The linear output gain: the fade volume times the replay-gain factor, at most 1. Album mode
     * falls back to the track gain; a file with neither tag gets the preamp for untagged files.
     */
    public float getGain()
    {
        float gain = volume;
        if (replayGainMode != 0)
        {
            float tag = replayGainMode == 2 && !Float.isNaN(albumGain) ? albumGain : trackGain;
            gain *= (float) Math.pow(10, (Float.isNaN(tag) ? preampWithoutTag : tag + preampWithTag) / 20f);
        }
        return Math.min(1f, gain);
    }
}
