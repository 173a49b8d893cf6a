/*
 * Applies the prepared theme through SkinManager on the UI thread, then gives the adapter a fresh
 * copy so its check marks refresh.
 */
package app.music.adapter;

import app.core.theme.skin.SkinManager;

class ThemeApplyUiTask implements Runnable {
    final ThemeApplyTask task;

    ThemeApplyUiTask(ThemeApplyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SkinManager.getInstance().applySkin(task.theme);
        task.adapter.setCurrentTheme(task.theme.copy(false));
    }
}
