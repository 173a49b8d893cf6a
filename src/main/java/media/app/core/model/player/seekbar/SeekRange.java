package media.app.core.model.player.seekbar;

import com.lb.library.Filter;

import app.lib.music.module.player.effect.DialogSeekBarTheme;

/**
 * Writes a playback range into the parameter block. The engine does not act on the range, so no
 * gain is re-applied.
 */
public class SeekRange implements Filter<DialogSeekBarTheme>
{
    private final float start;
    private final float end;

    public SeekRange(float start, float end)
    {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean accept(DialogSeekBarTheme theme)
    {
        theme.setPlaybackRange(start, end);
        return false;
    }
}
