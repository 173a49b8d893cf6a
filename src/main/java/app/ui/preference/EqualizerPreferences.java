/*
 * Wires the ten-band equalizer switch. When EffectSupport reports support for type 1, the switch
 * starts checked if the current band type is 1, and each change flips the band type. Otherwise the
 * switch and its divider are hidden and no listener is attached.
 */
package app.ui.preference;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import audio.effects.EqualizerManager;
import audio.effects.EffectSupport;

import free.download.mp3.audio.music.R;

public class EqualizerPreferences extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener {

    public EqualizerPreferences(BaseActivity activity) {
        super(activity);
        PreferenceItemView itemView = activity.findViewById(R.id.preference_use_ten_bands);
        // Only the supported branch registers the listener, so onPreferenceChanged can fire only
        // on devices where the row is visible.
        if (EffectSupport.isSupported(1)) {
            itemView.setDefaultValue(EqualizerManager.getInstance().getBandType() == 1);
            itemView.setOnPreferenceChangedListener(this);
        } else {
            itemView.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        if (item.getId() == R.id.preference_use_ten_bands) {
            // The checked value is not read here: each change event toggles the stored band type
            // once, whichever way the switch moved.
            EqualizerManager.getInstance().toggleBandType();
        }
    }
}
