/*
 * Pool-thread step after the selected skin is deleted. For a type-99 config the store restores the
 * copy; otherwise the copy is prepared, and if that fails a toast is shown and nothing is applied.
 * On success it posts ApplySkinCopyOnUiRunnable, which reads these fields.
 */
package com.prisario.music.activity;

import com.lb.library.ToastUtils;

import app.core.theme.skin.SkinConfig;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.music.model.theme.SkinTheme;

import free.download.mp3.audio.music.R;

class SaveSkinCopyTask implements Runnable {
    final ActivityTheme activity;
    final SkinConfig config;
    final ThemeSkinStore store;
    final SkinTheme copy;

    SaveSkinCopyTask(ActivityTheme activity, SkinConfig config, ThemeSkinStore store, SkinTheme copy) {
        this.activity = activity;
        this.config = config;
        this.store = store;
        this.copy = copy;
    }

    @Override
    public void run() {
        // The type-99 path does not check for failure and always continues to the UI step.
        if (config.getType() == 99) {
            store.restoreSkin(true, activity, copy);
        } else if (!copy.prepare(activity)) {
            ToastUtils.show(activity, R.string.failed);
            return;
        }
        activity.runOnUiThread(new ApplySkinCopyOnUiRunnable(this));
    }
}
