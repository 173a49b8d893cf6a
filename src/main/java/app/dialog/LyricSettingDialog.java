/*
 * Dialog for lyric display settings: text size via a seek bar, color via a color picker, a
 * desktop-lyrics toggle and a link to the timing adjustment dialog. Size and color changes are
 * saved in MusicPreference, then a PlayerSettingsChanged event is dispatched through
 * AudioController. The dialog registers with DeskLyricManager when its view is built and
 * unregisters in onDestroy; the manager reports the toggle state back through
 * setDeskSelectEnabled. Turning desktop lyrics on needs the float window permission; if it is
 * missing, it is requested with code 15 and onResume enables the lyrics once that request reports
 * it granted.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.desk.DeskLyricManager;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.lb.library.ColorUtil;
import com.lb.library.ColorUtils;
import com.lb.library.ViewBackgroundUtils;

import app.event.PlayerSettingsChanged;
import app.permission.miui.FloatWindowPermission;
import app.permission.miui.PermissionCallback;
import app.util.MusicPreference;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinUtils;

import free.download.mp3.audio.music.R;

public class LyricSettingDialog extends BaseDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, DeskLyricManager.DeskLyricListener {
    /**
     * Null until the content view is built, and showOffset does nothing while it is null.
     */
    private TextView adjustText;

    private View deskSelectView;

    public static LyricSettingDialog newInstance() {
        return new LyricSettingDialog();
    }

    /**
     * Converts the offset from milliseconds to seconds with an explicit sign. For example, 1500
     * shows "+1.5s" and -500 shows "-0.5s", where the minus comes from the float itself. Zero
     * shows the normal-timing string instead.
     */
    private void showOffset(int offset) {
        TextView textView = adjustText;
        if (textView != null) {
            if (offset == 0) {
                textView.setText(R.string.lrc_time_normal);
            } else {
                StringBuilder builder;
                if (offset < 0) {
                    builder = new StringBuilder();
                } else {
                    builder = new StringBuilder();
                    builder.append("+");
                }
                builder.append(offset / 1000.0f);
                builder.append("s");
                textView.setText(builder.toString());
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dimming is turned off while the thumb is dragged and turned back on when the drag ends.
        setDimEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDimEnabled(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Keeps the offset text in step with whichever song is playing.
        showOffset(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are saved, so the setProgress call in onCreateContentView does
        // not write the preference back.
        if (fromUser) {
            // the seek bar covers text sizes 14..22
            int lyricTextSize = progress + 14;
            // An unchanged size skips both the write and the event. For example, progress 4 gives
            // size 18, and nothing is sent if 18 is already stored.
            if (lyricTextSize != MusicPreference.getInstance().getLyricTextSize()) {
                MusicPreference.getInstance().setLyricTextSize(lyricTextSize);
                AudioController.getInstance().dispatchEvent(new PlayerSettingsChanged());
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        MusicPreference.getInstance().setLyricColor(color);
        AudioController.getInstance().dispatchEvent(new PlayerSettingsChanged());
    }

    @Override
    public boolean applySkin(SkinConfig config, Object obj, View view) {
        if ("lyricSettingsSeek".equals(obj)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtils.createProgressDrawable(config.getSecondaryColor(), config.getThemeColor(), 8));
            seekBar.setThumbColor(config.getThemeColor());
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector(SkinUtils.getUncheckedColor(config.getThemeMode()), config.getThemeColor(), SkinUtils.getDisabledColor(config.getThemeMode())));
            return true;
        } else {
            return super.applySkin(config, obj, view);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        SeekBar seekBar;
        View inflate = layoutInflater.inflate(R.layout.dialog_lyric_setting, null);
        seekBar = inflate.findViewById(R.id.lyric_seek_bar);
        int lyricTextSize = MusicPreference.getInstance().getLyricTextSize();
        // A maximum of 8, shifted by 14, matches the 14..22 range. For example, a stored size of
        // 16 gives progress 2.
        seekBar.setMax(8);
        seekBar.setProgress(lyricTextSize - 14);
        seekBar.setOnSeekBarChangeListener(this);
        ColorSelectView colorSelectView = (ColorSelectView) inflate.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(MusicPreference.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);
        deskSelectView = inflate.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);
        adjustText = inflate.findViewById(R.id.lyric_adjust_text);
        inflate.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        ViewBackgroundUtils.setSelected(deskSelectView, MusicPreference.getInstance().isShowDesktopLyrics());
        // Fills the offset text for the current song straight away, without waiting for the next
        // song change.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        // Paired with removeListener in onDestroy so the manager keeps no reference to a destroyed
        // dialog.
        DeskLyricManager.getInstance().addListener(this);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lyric_desk_select) {
            DeskLyricManager manager;
            boolean enabled;
            // An unselected toggle means the user is turning desktop lyrics on, which is the only
            // case that needs the permission; turning them off never asks.
            if(!view.isSelected()) {
                if (!FloatWindowPermission.hasPermission(getContext())) {
                    // Code 15 must match the check in onResume, which finishes enabling the lyrics
                    // after the user responds.
                    FloatWindowPermission.requestPermission(activity, ((BMusicActivity)activity).getString(R.string.float_window_permission_tip), 15);
                    return;
                }
                manager = DeskLyricManager.getInstance();
                enabled = true;
            }else {
                manager = DeskLyricManager.getInstance();
                enabled = false;
            }
            manager.setDeskLyricEnabled(enabled);
        } else if (view.getId() == R.id.lyric_adjust_settings) {
            dismiss();
            // The adjustment dialog opens in the same parent fragment manager after this one is
            // dismissed.
            LrcAdjustDialog.newInstance().show(getParentFragmentManager(), null);
        }
    }

    @Override
    public void setDeskSelectEnabled(boolean selected) {
        if (deskSelectView != null) {
            ViewBackgroundUtils.setSelected(deskSelectView, selected);
        }
    }

    @Override
    public void onDestroy() {
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the result of a permission request made from onClick is picked
        // up when the user comes back.
        FloatWindowPermission.checkPermissionResult(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    DeskLyricManager.getInstance().setDeskLyricEnabled(true);
                }
            }
        });
    }

    @Override
    public void onDeskLyricStateChanged(boolean shown) {
    }
}
