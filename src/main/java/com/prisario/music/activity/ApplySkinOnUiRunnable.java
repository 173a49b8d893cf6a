/*
 * UI-thread step of SaveSkinTask. It makes the prepared skin the edited one and syncs the bars,
 * takes over the config's theme color when it differs from its original, applies the skin, and
 * marks a separate copy as current in the adapter.
 */
package com.prisario.music.activity;

import app.core.theme.skin.SkinManager;

class ApplySkinOnUiRunnable implements Runnable {
    final SaveSkinTask task;

    ApplySkinOnUiRunnable(SaveSkinTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.themeSkin = task.skin;
        task.activity.syncSeekBars(task.skin);

        if (task.copy.getThemeColor() != task.copy.getOriginalThemeColor()) {
            task.skin.setThemeColor(task.copy.getThemeColor());
        }
        SkinManager.getInstance().applySkin(task.skin);
        task.activity.adapter.setCurrentTheme(task.skin.copy(false));
    }
}
