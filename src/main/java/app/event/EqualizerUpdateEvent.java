/*
 * Tells listeners about an equalizer change. The one-argument constructor takes the effect as
 * given and leaves both change flags false. The four-argument one reads the current effect from
 * the EqualizerManager singleton when the event is built, and records the preset and enabled
 * flags.
 */
package app.event;

import audio.effects.EqualizerManager;
import audio.effects.EqualizerPreset;

/**
 * The equalizer changed: the current effect (id -1 when off), and which parts changed.
 */
public class EqualizerUpdateEvent {

    private EqualizerPreset.Effect effect;
    private boolean presetChanged;
    private boolean enabledChanged;

    public EqualizerUpdateEvent(EqualizerPreset.Effect effect) {
        this.effect = effect;
    }

    public EqualizerUpdateEvent(boolean presetChanged, boolean enabledChanged, boolean bandsChanged, boolean bandTypeChanged) {
        this.effect = EqualizerManager.getInstance().getCurrentEffect();
        this.presetChanged = presetChanged;
        this.enabledChanged = enabledChanged;
    }

    public EqualizerPreset.Effect getEffect() {
        return effect;
    }

    public boolean isPresetChanged() {
        return presetChanged;
    }

    public boolean isEnabledChanged() {
        return enabledChanged;
    }
}
