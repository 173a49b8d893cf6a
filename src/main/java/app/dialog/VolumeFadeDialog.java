/*
 * Lets the user choose a volume fade length in whole seconds, where zero means gapless playback.
 * onCreateView sets the seek bar from saved preferences, and the label follows the bar. Confirm
 * writes both preferences, passes the duration to AudioController and sends a GaplessChangedEvent;
 * cancel only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.theme.skin.SkinConfig;
import app.event.GaplessChangedEvent;
import app.util.MusicPreference;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtils;

import free.download.mp3.audio.music.R;

public class VolumeFadeDialog extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView fadeText;
    private SeekBar fadeSeek;

    /**
     * Localized word for seconds, read once in onCreateView and added after the number in the
     * label.
     */
    private String unitText;

    public static VolumeFadeDialog newInstance() {
        return new VolumeFadeDialog();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only the label follows the bar; nothing is saved until confirm.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.fadeText.setText(progress + " " + this.unitText);
    }

    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        if (!"dialogSeekBar".equals(obj)) {
            return super.applySkin(skinConfig, obj, view);
        }
        if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skinConfig.getThemeColor());
            seekBar.setProgressDrawable(ColorUtils.createProgressDrawable(skinConfig.getSecondaryColor(), skinConfig.getThemeColor(), 4));
        }
        return true;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.dialog_confirm) {
            dismiss();
            // The bar counts seconds, while the preference and the player use milliseconds, so 5
            // becomes 5000. Gapless is stored as true exactly when the duration is 0, matching how
            // onCreateView reads the two back.
            int progress = this.fadeSeek.getProgress() * 1000;
            MusicPreference.getInstance().setInt("fade_duration", progress);
            MusicPreference.getInstance().setBoolean("gapless_playback", progress == 0);
            AudioController.getInstance().setFadeDuration(progress);
            AudioController.getInstance().dispatchEvent(new GaplessChangedEvent());
        } else if (view.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_volume_fade_duration, (ViewGroup) null);
        this.fadeText = (TextView) inflate.findViewById(R.id.fade_duration_text);
        this.unitText = this.activity.getString(R.string.seconds);
        // Gapless on, which is the default, forces the bar to 0 whatever duration is stored.
        // Otherwise the stored milliseconds, 3000 by default, are cut to whole seconds, so 3500
        // shows as 3.
        boolean gapless = MusicPreference.getInstance().getBoolean("gapless_playback", true);
        int seconds = gapless ? 0 : MusicPreference.getInstance().getInt("fade_duration", 3000) / 1000;
        SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.fade_duration_seek);
        this.fadeSeek = seekBar;
        seekBar.setOnSeekBarChangeListener(this);
        this.fadeSeek.setProgress(seconds);
        inflate.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return inflate;
    }
}
