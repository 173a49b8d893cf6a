/*
 * Pool-thread step of saveSkinCopy. It prepares the skin, shows a failure toast and stops if that
 * fails, and otherwise posts ApplySkinOnUiRunnable to apply it. The field copy holds the config
 * that was current when the task was made, used there only for its theme color.
 */
package com.prisario.music.activity;

import com.lb.library.ToastUtils;

import app.core.theme.skin.SkinConfig;
import app.core.music.model.theme.SkinTheme;

import free.download.mp3.audio.music.R;

class SaveSkinTask implements Runnable {
    final ActivityTheme activity;
    final SkinTheme skin;
    final SkinConfig copy;

    SaveSkinTask(ActivityTheme activity, SkinTheme skin, SkinConfig copy) {
        this.activity = activity;
        this.skin = skin;
        this.copy = copy;
    }

    @Override
    public void run() {
        if (!skin.prepare(activity)) {
            ToastUtils.show(activity, R.string.failed);
            return;
        }
        activity.runOnUiThread(new ApplySkinOnUiRunnable(this));
    }
}
