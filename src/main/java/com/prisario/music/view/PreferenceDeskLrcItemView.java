package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.model.lrc.desk.DeskLyricManager;

import app.permission.miui.FloatWindowPermission;
import app.util.MusicPreference;
import free.download.mp3.audio.music.R;

/**
 * The desktop-lyrics row. Turning it on first needs the overlay permission; the request uses
 * code 20, which DeskLrcPreferences checks when the screen starts again.
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Re-reads the state: on only while stored on and the permission is held. */
    public void refresh() {
        setSelected(MusicPreference.getInstance().isShowDesktopLyrics() && FloatWindowPermission.hasPermission(getContext()));
    }

    @Override
    public void onClick(View v) {
        if (!isSelected() && !FloatWindowPermission.hasPermission(getContext()) && getContext() instanceof Activity) {
            FloatWindowPermission.requestPermission((Activity) getContext(), getContext().getString(R.string.float_window_permission_tip), 20);
            return;
        }
        super.onClick(v);
        DeskLyricManager.getInstance().setDeskLyricEnabled(isSelected());
    }
}
