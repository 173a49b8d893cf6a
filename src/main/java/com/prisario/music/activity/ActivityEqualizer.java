/*
 * Equalizer settings screen. Band levels live in the shared static EqualizerEngine.bandValues
 * array: each change updates the array, applies it through EqualizerController and stores it with
 * EffectSettings. The switch turns the equalizer and the four other effects on or off together and
 * saves that in MusicPreference. Four plain sliders save their progress under their preference key
 * and pass it to their controller. An EqualizerUpdateEvent is sent after a reset, a switch change
 * or the end of a band drag, which is what makes the effect list screen refresh its header.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar;

import app.event.EqualizerUpdateEvent;
import app.music.adapter.EqualizerAdapter;
import app.music.feature.media.effects.equalizer.EqualizerEngine;
import app.util.MusicPreference;
import audio.effects.BassBoostController;
import audio.effects.EffectSettings;
import audio.effects.EqualizerController;
import audio.effects.LoudnessController;
import audio.effects.ReverbController;
import audio.effects.VirtualizerController;

import free.download.mp3.audio.music.R;

import java.util.Arrays;

/**
 * The equalizer: on/off, one slider per band, reset, bass boost and virtualizer strength,
 * loudness gain and reverb preset.
 */
public class ActivityEqualizer extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private EqualizerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.getMenu().add(R.string.equalizer_reset);
        toolbar.setOnMenuItemClickListener(item -> {
            // The array is zeroed first because the next two calls read it to apply and to store
            // the levels.
            Arrays.fill(EqualizerEngine.bandValues, 0);
            EqualizerController.setBandLevels(EqualizerEngine.bandValues);
            EffectSettings.setBandValues(EqualizerEngine.bandValues);
            adapter.resetAll();
            // Reset sends the same event as the end of a band drag.
            AudioController.getInstance().dispatchEvent(new EqualizerUpdateEvent(false, false, true, false));
            return true;
        });
        final MusicPreference pref = MusicPreference.getInstance();
        // The equalizer is off until the user has turned it on.
        boolean enabled = pref.getBoolean("equalizer_enabled", false);
        adapter = new EqualizerAdapter(this);
        adapter.setSeekListener(this);
        adapter.setBandCount(EqualizerController.getBandCount());
        adapter.setEnabled(enabled);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        SwitchCompat switchView = findViewById(R.id.equalizer_switch);
        switchView.setChecked(enabled);
        // One switch drives all five effects and greys out the band sliders to match.
        switchView.setOnCheckedChangeListener((b, checked) -> {
            pref.setBoolean("equalizer_enabled", checked);
            EqualizerController.setEnabled(checked);
            BassBoostController.setEnabled(checked);
            VirtualizerController.setEnabled(checked);
            LoudnessController.setEnabled(checked);
            ReverbController.setEnabled(checked);
            adapter.setEnabled(checked);
            AudioController.getInstance().dispatchEvent(new EqualizerUpdateEvent(false, true, false, false));
        });
        // Each key serves both as the preference key and, through the id, as the choice of
        // controller.
        bindStrength(R.id.equalizer_bass, "bass_boost_strength");
        bindStrength(R.id.equalizer_virtualizer, "virtualizer_strength");
        bindStrength(R.id.equalizer_loudness, "loudness_gain");
        bindStrength(R.id.equalizer_reverb, "reverb_preset");
    }

    private void bindStrength(final int id, final String key) {
        android.widget.SeekBar seekBar = findViewById(id);
        // An unsaved value starts at 0; the listener is attached after this, so the initial
        // setProgress is not saved again.
        seekBar.setProgress(MusicPreference.getInstance().getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar s, int progress, boolean fromUser) {
                // Only user drags are saved and applied.
                if (!fromUser) {
                    return;
                }
                MusicPreference.getInstance().setInt(key, progress);
                if (id == R.id.equalizer_bass) {
                    BassBoostController.setStrength(progress);
                } else if (id == R.id.equalizer_virtualizer) {
                    VirtualizerController.setStrength(progress);
                } else if (id == R.id.equalizer_loudness) {
                    LoudnessController.setTargetGain(progress);
                } else {
                    ReverbController.setPreset(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar s) {
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // The band index is read from the slider's tag.
        int band = (Integer) seekBar.getTag(R.id.seek_bar_index);
        // Progress becomes a fraction of the slider's range before conversion: 50 of 100 gives
        // 0.5. The float cast matters, because integer division would give 0 for everything below
        // the maximum.
        int level = EqualizerController.toLevel(progress / (float) seekBar.getMax());
        // The shared array is updated, then the one band is applied and the whole array stored.
        EqualizerEngine.bandValues[band] = level;
        EqualizerController.setBandLevel(band, level);
        EffectSettings.setBandValues(EqualizerEngine.bandValues);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The event is sent once per gesture, when the drag ends, rather than on every step.
        AudioController.getInstance().dispatchEvent(new EqualizerUpdateEvent(false, false, true, false));
    }
}
