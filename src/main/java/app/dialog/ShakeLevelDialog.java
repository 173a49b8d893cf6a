/*
 * Lets the user pick a shake sensitivity on a seek bar and saves it as a fraction of the bar's
 * maximum. The bar starts from the stored level. The minus and plus buttons move it one step,
 * reset moves it to the middle, and the number label follows every progress change. OK writes the
 * fraction to MusicPreference, passes it to RemoteControlManager, dispatches a ShakeLevelEvent
 * through AudioController, then closes.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.RemoteControlManager;
import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtils;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinConfig;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

public class ShakeLevelDialog extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView numberText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    public boolean applySkin(SkinConfig config, Object obj, View view) {
        if ("dialogImageThemeButton".equals(obj)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.getThemeColor()));
                ViewBackgroundUtils.setBackground(view, ColorUtils.createSelector(0, config.getBackgroundColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(obj)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(config.getThemeColor());
                seekBar.setProgressDrawable(ColorUtils.createProgressDrawable(config.getBackgroundColor(), config.getThemeColor(), 4));
            }
            return true;
        }
        return super.applySkin(config, obj, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // The 1.0f forces float division, so with a max of 10 and progress 7 the saved
                // level is 0.7 rather than 0.
                saveShakeLevel(1.0f * seekBar.getProgress() / seekBar.getMax());
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Reset goes to half the max, truncated: a max of 9 gives step 4.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                break;
            case R.id.shake_level_minus:
                // Steps are clamped to 0 and the max, so tapping at either end leaves the value
                // unchanged.
                seekBar.setProgress(Math.max(0, seekBar.getProgress() - 1), false);
                break;
            case R.id.shake_level_plus:
                seekBar.setProgress(Math.min(seekBar.getMax(), seekBar.getProgress() + 1), false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        numberText = view.findViewById(R.id.shake_level_number);
        seekBar = view.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float shakeLevel = MusicPreference.getInstance().getShakeLevel();
        // The stored fraction turns back into a step by multiplying and truncating: 0.5 with a max
        // of 10 gives step 5.
        seekBar.setProgress((int) (shakeLevel * seekBar.getMax()), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows progress plus one, so the steps read from 1 to max + 1 rather than from
        // 0.
        numberText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The preference and RemoteControlManager both hold the new value before the event is
     * dispatched.
     */
    private void saveShakeLevel(float newLevel) {
        MusicPreference.getInstance().setShakeLevel(newLevel);
        RemoteControlManager.getInstance().setShakeLevel(newLevel);
        AudioController.getInstance().dispatchEvent(new ShakeLevelEvent());
    }

    /**
     * Carries no data; receivers learn only that the level changed.
     */
    public static class ShakeLevelEvent {
    }

}
