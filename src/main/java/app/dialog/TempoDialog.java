/*
 * Lets the user adjust playback pitch and speed with two seek bars. Each bar position becomes a
 * fraction of its maximum, which TempoUtil turns into both the label text and the value sent to
 * AudioController; only user drags send values. TempoState events move the bars back in line with
 * the player, and this also happens once at creation from the current state. The two reset buttons
 * set pitch or speed to 1.0.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.theme.skin.SkinConfig;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.TempoUtil;
import com.prisario.music.view.SeekBar;

import free.download.mp3.audio.music.R;

public class TempoDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar pitchSeek;
    private SeekBar speedSeek;
    private TextView pitchText;
    private TextView speedText;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    /**
     * Turns off dimming behind the dialog while a bar is dragged; onStopTrackingTouch turns it
     * back on.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        setDimEnabled(false);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        setDimEnabled(true);
    }

    /**
     * Any bar other than the pitch bar is treated as the speed bar. The pitch fraction is progress
     * over 24, so 12 gives 0.5, and speed uses progress over 20. Labels update on every change,
     * including setProgress calls from onEventReceived. AudioController is only told when fromUser
     * is true, so syncing from an event does not loop back into the player.
     */
    @SuppressLint({"SetTextI18n"})
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float fraction = ((float) progress) / ((float) seekBar.getMax());
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            this.pitchText.setText(this.activity.getString(R.string.equalizer_pitch) + ": " + TempoUtil.formatPitch(fraction));
            if (fromUser) {
                AudioController.getInstance().setPitch(TempoUtil.progressToPitch(fraction), true);
                return;
            }
            return;
        }
        this.speedText.setText(this.activity.getString(R.string.equalizer_speed) + ": " + TempoUtil.formatSpeed(fraction) + " x");
        if (fromUser) {
            AudioController.getInstance().setSpeed(TempoUtil.progressToSpeed(fraction), true);
        }
    }

    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        if (!"seekbar".equals(obj)) {
            return super.applySkin(skinConfig, obj, view);
        }
        ((SeekBar) view).setThumbColor(skinConfig.getThemeColor());
        return true;
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_tempo, (ViewGroup) null);
        this.pitchText = (TextView) inflate.findViewById(R.id.popup_text_pitch);
        this.speedText = (TextView) inflate.findViewById(R.id.popup_text_speed);
        this.pitchSeek = (SeekBar) inflate.findViewById(R.id.popup_seek_pitch);
        // These maxima fix the step counts: 25 pitch positions (0 to 24) and 21 speed positions (0
        // to 20).
        this.pitchSeek.setMax(24);
        this.pitchSeek.setOnSeekBarChangeListener(this);
        this.speedSeek = (SeekBar) inflate.findViewById(R.id.popup_seek_speed);
        this.speedSeek.setMax(20);
        this.speedSeek.setOnSeekBarChangeListener(this);
        inflate.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        inflate.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        inflate.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Syncs both bars to the current state right away; this must come after the setMax calls,
        // because progress is scaled by getMax.
        onEventReceived(TempoUtil.getTempoState());
        return inflate;
    }

    /**
     * The reset branches only tell the player 1.0; this method never moves the bars itself, and
     * they follow only through onEventReceived.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.popup_refresh_pitch) {
            AudioController.getInstance().setPitch(1.0f, true);
        } else if (id == R.id.popup_refresh_speed) {
            AudioController.getInstance().setSpeed(1.0f, true);
        }
    }

    /**
     * Turns a stored fraction back into a step: a speed fraction of 0.25 with max 20 gives
     * progress 5. A bar is only moved when its flag says it changed, and not while the user is
     * pressing it, so the thumb is not pulled away under a finger.
     */
    public void onEventReceived(Object obj) {
        super.onEventReceived(obj);
        if (obj instanceof TempoUtil.TempoState) {
            TempoUtil.TempoState state = (TempoUtil.TempoState) obj;
            if (state.isSpeedChanged() && !this.speedSeek.isPressed()) {
                this.speedSeek.setProgress(Math.round(state.getSpeedProgress() * ((float) this.speedSeek.getMax())));
            }
            if (state.isPitchChanged() && !this.pitchSeek.isPressed()) {
                this.pitchSeek.setProgress(Math.round(state.getPitchProgress() * ((float) this.pitchSeek.getMax())));
            }
        }
    }
}
