package audio.effects;

import com.prisario.music.model.player.module.AudioController;

import app.core.event.EventBus;
import app.event.EqualizerUpdateEvent;
import app.util.MusicPreference;

/**
 * Facade over the static effect controllers. It hands the player's audio session id to every
 * controller, keeps the equalizer settings, and announces their changes.
 */
public class EqualizerManager {
    private static EqualizerManager instance;
    private int editDepth;
    private boolean editChanged;

    /**
     * At start the saved settings go to every controller, as the equalizer screen sets them.
     */
    private EqualizerManager() {
        boolean enabled = isEnabled();
        MusicPreference pref = MusicPreference.getInstance();
        EqualizerController.setBandLevels(EffectSettings.getBandValues());
        EqualizerController.setEnabled(enabled);
        BassBoostController.setStrength(pref.getInt("bass_boost_strength", 0));
        BassBoostController.setEnabled(enabled);
        VirtualizerController.setStrength(pref.getInt("virtualizer_strength", 0));
        VirtualizerController.setEnabled(enabled);
        LoudnessController.setTargetGain(pref.getInt("loudness_gain", 0));
        LoudnessController.setEnabled(enabled);
        ReverbController.setPreset(pref.getInt("reverb_preset", 0));
        ReverbController.setEnabled(enabled);
    }

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
        }
        return instance;
    }

    private void postUpdate(EqualizerUpdateEvent event) {
        if (editDepth > 0) {
            editChanged = true;
            return;
        }
        EventBus.getInstance().post(event);
        AudioController.getInstance().dispatchEvent(event);
    }

    /**
     * The player's audio session id; -1 for none.
     */
    public void setSessionId(int sessionId) {
        EqualizerController.setSessionId(sessionId);
        BassBoostController.setSessionId(sessionId);
        VirtualizerController.setSessionId(sessionId);
        LoudnessController.setSessionId(sessionId);
        ReverbController.setSessionId(sessionId);
        VisualizerController.setSessionId(sessionId);
    }

    /**
     * Between beginEdit and endEdit, changes are announced once, at the end.
     */
    public void beginEdit() {
        editDepth++;
    }

    public void endEdit() {
        if (--editDepth == 0 && editChanged) {
            editChanged = false;
            postUpdate(new EqualizerUpdateEvent(true, true, false, false));
        }
    }

    public void release() {
        EqualizerController.release();
        BassBoostController.release();
        VirtualizerController.release();
        LoudnessController.release();
        ReverbController.release();
        VisualizerController.stopVisualizer();
    }

    public boolean isEnabled() {
        return MusicPreference.getInstance().getBoolean("equalizer_enabled", false);
    }

    public EqualizerPreset getCurrentPreset() {
        return new EqualizerPreset(EqualizerController.getCurrentPreset());
    }

    public EqualizerPreset.Effect getCurrentEffect() {
        return getCurrentPreset().getEffect();
    }

    public void selectPreset(int preset, boolean notify) {
        EqualizerController.selectPreset(preset);
        EffectSettings.setEqualizerPreset(preset);
        if (notify) {
            postUpdate(new EqualizerUpdateEvent(true, false, false, false));
        }
    }

    /**
     * The first flag is false at the only caller; the preset is cleared either way.
     */
    public void clearPreset(boolean reset, boolean notify) {
        selectPreset(-1, notify);
    }

    /**
     * 1: ten bands.
     */
    public int getBandType() {
        return MusicPreference.getInstance().getInt("equalizer_band_type", 1);
    }

    public void toggleBandType() {
        MusicPreference.getInstance().setInt("equalizer_band_type", getBandType() == 1 ? 0 : 1);
    }
}
