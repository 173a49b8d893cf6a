/*
 * Edits two ReplayGain preamp values, stored as "preamp_with_tag" and "preamp_without_tag", using
 * seek bars mapped onto the -15 dB..+15 dB range. Moving a bar only updates its label. OK stores
 * both values in MusicPreference and hands them to the audio effect chain, Cancel discards them,
 * and Reset moves both bars to their middle. onCreateView reads the saved values back to position
 * the bars.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtils;
import com.lb.library.progress.ProgressMath;

import app.util.MusicPreference;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

import java.util.HashMap;
import java.util.Map;

public class ReplayGainPreampDialog extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView withTagText;
    private SeekBar withTagSeek;
    private TextView withoutTagText;
    private SeekBar withoutTagSeek;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label value is rounded to one decimal: 3.46 becomes 34.6, rounds to 35 and shows as
        // "+3.5dB". Only positive values get a "+"; negative values carry their own minus sign,
        // and zero shows as "0.0dB".
        float value = Math.round(ProgressMath.toValue(-15.0f, 15.0f, (float) progress / seekBar.getMax()) * 10.0f) / 10.0f;
        String text = (value > 0.0f ? "+" : "") + value + "dB";
        if (seekBar == this.withTagSeek) {
            this.withTagText.setText(text);
        } else if (seekBar == this.withoutTagSeek) {
            this.withoutTagText.setText(text);
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object viewTag, View view) {
        // Views tagged "dialogSeekBar" are handled here and reported as handled even when the view
        // is not a SeekBar. Every other tag goes to the base class.
        if (!"dialogSeekBar".equals(viewTag)) {
            return super.applySkin(skinConfig, viewTag, view);
        }
        if (view instanceof SeekBar) {
            SeekBar dialogSeekBar = (SeekBar) view;
            dialogSeekBar.setThumbColor(skinConfig.getThemeColor());
            dialogSeekBar.setProgressDrawable(ColorUtils.createProgressDrawable(skinConfig.getSecondaryColor(), skinConfig.getThemeColor(), 4));
        }
        return true;
    }

    // Maps the seek bar position onto the -15dB..+15dB preamp range.
    private float getPreampValue(SeekBar seekBar) {
        return ProgressMath.toValue(-15.0f, 15.0f, (float) seekBar.getProgress() / seekBar.getMax());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            case R.id.dialog_button_ok:
                // The stored values come from the raw bar positions, not the rounded labels, so
                // they can carry more than one decimal. They are persisted before they are applied
                // to the effect chain.
                final float valueWithTag = getPreampValue(this.withTagSeek);
                final float valueWithoutTag = getPreampValue(this.withoutTagSeek);
                Map<String, Object> map = new HashMap<>();
                map.put("preamp_with_tag", valueWithTag);
                map.put("preamp_without_tag", valueWithoutTag);
                MusicPreference.getInstance().putValues(map);
                AudioController.getInstance().setEffectChain(r -> {
                    // Both setters are called before the OR is evaluated, so neither is skipped;
                    // the lambda reports true if either value changed.
                    boolean changedWithTag = r.setPreampWithTag(valueWithTag);
                    boolean changedWithoutTag = r.setPreampWithoutTag(valueWithoutTag);
                    return changedWithTag || changedWithoutTag;
                }, false);
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // Half of max is the middle of the bar, fraction 0.5; with an odd max, integer
                // division rounds down.
                this.withTagSeek.setProgress(this.withTagSeek.getMax() / 2);
                this.withoutTagSeek.setProgress(this.withoutTagSeek.getMax() / 2);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        this.withTagText = (TextView) view.findViewById(R.id.with_tag_text);
        this.withoutTagText = (TextView) view.findViewById(R.id.without_tag_text);
        this.withTagSeek = (SeekBar) view.findViewById(R.id.with_tag_seek);
        this.withTagSeek.setOnSeekBarChangeListener(this);
        this.withoutTagSeek = (SeekBar) view.findViewById(R.id.without_tag_seek);
        this.withoutTagSeek.setOnSeekBarChangeListener(this);
        // Stored values default to 0.0 and are turned back into a fraction of the range; the cast
        // to int truncates the resulting progress.
        float preampWithTag = ProgressMath.toFraction(-15.0f, 15.0f, MusicPreference.getInstance().getFloat("preamp_with_tag", 0.0f));
        this.withTagSeek.updateProgress((int) (preampWithTag * this.withTagSeek.getMax()), false);
        float preampWithoutTag = ProgressMath.toFraction(-15.0f, 15.0f, MusicPreference.getInstance().getFloat("preamp_without_tag", 0.0f));
        this.withoutTagSeek.updateProgress((int) (preampWithoutTag * this.withoutTagSeek.getMax()), false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }
}
