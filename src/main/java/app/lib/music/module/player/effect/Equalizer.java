package app.lib.music.module.player.effect;

import com.lb.library.Filter;

/**
 * Not an audio equalizer: carries the fade volume (0..1) into the parameter block.
 */
public class Equalizer implements Filter<DialogSeekBarTheme>
{
    private float volume;

    public Equalizer(float volume)
    {
        this.volume = volume;
    }

    public void setVolume(float volume)
    {
        this.volume = volume;
    }

    @Override
    public boolean accept(DialogSeekBarTheme theme)
    {
        return theme.setVolume(volume);
    }
}
