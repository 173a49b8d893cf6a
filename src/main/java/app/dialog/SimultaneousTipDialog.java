/*
 * Shows a one-button tip dialog whose message is built from the simultaneous_play_dialog_msg
 * strings. Its header image gets a square ratio that depends on night mode. The only click
 * listener is on the OK button, and it closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.Squares;
import com.lb.library.ColorUtils;
import com.lb.library.SdkUtil;
import com.lb.library.DimenUtil;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

public class SimultaneousTipDialog extends BaseFragment implements View.OnClickListener {
    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    private SquareImageView image;

    @Override
    protected void updateImageSquare(boolean newState) {
        // The null check skips calls made before onCreateView has found the image. The ratio is
        // taken from the nightMode field: 0.24 when it is true, 0.3 otherwise.
        if (image != null)
            image.setSquare(Squares.create(0, nightMode ? 0.24f : 0.3f));
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        if ("dialogButtonOK".equals(obj)) {
            int radius = DimenUtil.dpToPx(view.getContext(), 4.0f);
            // The OK button gets a theme-colored fill with 4dp rounded corners, converted to
            // pixels.
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundStateDrawable(skinConfig.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        } else if ("dialogImage".equals(obj)) {
            view.setBackgroundColor(skinConfig.getThemeColor());
            return true;
        }
        return super.applySkin(skinConfig, obj, view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        image = view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Newer systems get both messages, numbered 1 and 2 on separate lines. Older ones get only
        // the second message, unnumbered.
        String message = SdkUtil.isNewerSystem()
                ? "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" + activity.getString(R.string.simultaneous_play_dialog_msg_2)
                : activity.getString(R.string.simultaneous_play_dialog_msg_2);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        // Called once here so the image has its shape as soon as the view is created.
        updateImageSquare(nightMode);
        return view;
    }
}
