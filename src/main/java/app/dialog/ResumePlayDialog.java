/*
 * Asks whether to resume playback and offers an extra check box. When ticked, pressing either
 * button sets the resume_play_dialog preference to false. The static resumeShown flag is true from
 * the time the content view is built until it is destroyed, and show() checks it so a second copy
 * is not shown while one is up. applySkin styles the tagged views from the skin config, and a
 * switch to a dark background closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ColorUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinConfig;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

public class ResumePlayDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shared by all instances: set in onCreateContentView, cleared in onDestroyView, and read by
     * show() to skip duplicate shows.
     */
    public static boolean resumeShown;
    /**
     * The view's selected state is the check box value. It is toggled by tapping the row and read
     * by both buttons.
     */
    private ImageView extraCheck;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected float getWidthRatio() {
        return 0.6f;
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        // Each matched tag returns true so the base skin logic is skipped; any other tag falls
        // through to super.
        if ("dialogResumePlayIcon".equals(tag)) {
            boolean isDark = config.isDark();
            ((ImageView) view).setImageResource(isDark ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            boolean isLight = config.isLight();
            // The alpha byte sets transparency: light skins use black at 0x4D (77/255, about 30%), others
            // use white at 0x66 (102/255, 40%).
            int textColorSecondary = isLight ? 0x4D000000 : 0x66FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColorSecondary);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector(textColorSecondary, config.getThemeColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            boolean isLight = config.isLight();
            // The message text is a little stronger than the check box: black at 0x80 (128/255,
            // about 50%) on light skins, white at 0x99 (153/255, 60%) otherwise.
            int textColorSecondary = isLight ? 0x80000000 : 0x99FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColorSecondary);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector(textColorSecondary, config.getThemeColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(tag)) {
            // The cancel button gets a faint fill at 0x0D (about 5%) black or 0x33 (20%) white.
            // Its text is 0x8A (138/255, about 54%) black on light skins and opaque white
            // otherwise.
            int textColor = config.isLight() ? 0x1A000000 : 0x1AFFFFFF;
            int backgroundColor = config.isLight() ? 0x0D000000 : 0x33FFFFFF;
            int radius = DimenUtil.dpToPx(view.getContext(), 48.0f);
            int buttonTextColor = config.isLight() ? 0x8A000000 : 0xFFFFFFFF;
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundStateDrawable(backgroundColor, textColor, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(buttonTextColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            // The resume button uses the theme color as its fill, with the same 48dp corner radius
            // converted to pixels for this device.
            int radius = DimenUtil.dpToPx(view.getContext(), 48.0f);
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundStateDrawable(config.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        extraCheck = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        resumeShown = true;
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_extra_layout:
                // Tapping anywhere on the extra row toggles the box, not only tapping the image.
                extraCheck.setSelected(!extraCheck.isSelected());
                break;
            case R.id.dialog_button_cancel:
                this.dismiss();
                // The preference is written only when the box is ticked; leaving it clear keeps
                // whatever value was stored before.
                if (extraCheck.isSelected()) {
                    MusicPreference.getInstance().setBoolean("resume_play_dialog", false);
                }
                break;
            case R.id.dialog_button_ok:
                this.dismiss();
                if (extraCheck.isSelected()) {
                    MusicPreference.getInstance().setBoolean("resume_play_dialog", false);
                }
                // OK closes the dialog, saves the choice if ticked, then starts playback. Cancel
                // does the same without playing.
                AudioController.getInstance().play();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag once the view is gone lets a later show() go through.
        resumeShown = false;
    }

    @Override
    public void onBackgroundChanged(boolean isDarkMode) {
        super.onBackgroundChanged(isDarkMode);
        // Moving to dark mode closes the dialog. The state-loss variant avoids the failure that a
        // normal dismiss hits after the state has been saved.
        if (isDarkMode)
            this.dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // While any instance has a live view, further calls do nothing, so this method puts at
        // most one prompt on screen.
        if (!resumeShown) {
            super.show(manager, tag);
        }
    }
}
