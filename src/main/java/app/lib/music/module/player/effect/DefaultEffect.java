/*
 * Each time it is applied, copies the saved replay-gain mode and both preamps from MusicPreference
 * into the parameter block.
 */
package app.lib.music.module.player.effect;

import com.lb.library.Filter;

import app.util.MusicPreference;

/**
 * Fills the parameter block with the saved replay-gain mode and preamps.
 */
public class DefaultEffect implements Filter<DialogSeekBarTheme>
{
    @Override
    public boolean accept(DialogSeekBarTheme theme)
    {
        MusicPreference preference = MusicPreference.getInstance();
        // Missing keys fall back to mode 0 (no replay gain) and 0 dB preamps.
        theme.onReplayGainModeChanged(preference.getInt("replay_gain_mode", 0));
        theme.setPreampWithTag(preference.getFloat("preamp_with_tag", 0f));
        theme.setPreampWithoutTag(preference.getFloat("preamp_without_tag", 0f));
        // Returns true whatever the setters report, so the engine re-applies its output gain after
        // every pass.
        return true;
    }
}
