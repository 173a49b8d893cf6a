/*
 * UI-thread step of SaveSkinCopyTask. It makes the prepared copy the activity's edited skin and
 * syncs the bars, applies it unless the config type is 99, then marks SkinManager's current skin
 * in the list and scrolls to it.
 */
package com.prisario.music.activity;

import app.core.theme.skin.SkinManager;
import app.core.music.model.theme.SkinTheme;

class ApplySkinCopyOnUiRunnable implements Runnable {
    final SaveSkinCopyTask task;

    ApplySkinCopyOnUiRunnable(SaveSkinCopyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.themeSkin = task.copy;
        task.activity.syncSeekBars(task.copy);

        if (task.config.getType() != 99) {
            SkinManager.getInstance().applySkin(task.copy);
        }
        task.activity.adapter.setCurrentTheme((SkinTheme) SkinManager.getInstance().getCurrentSkin());
        task.activity.layoutManager.scrollToPositionWithOffset(task.activity.adapter.getCurrentPosition(), 0);
    }
}
