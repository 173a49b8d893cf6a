/*
 * Runs on a pool thread and prepares the theme with the adapter's activity. On success it moves to
 * the UI thread through ThemeApplyUiTask; on failure it shows a failure toast.
 */
package app.music.adapter;

import com.lb.library.ToastUtils;

import app.core.music.model.theme.SkinTheme;

import free.download.mp3.audio.music.R;

class ThemeApplyTask implements Runnable {
    final ThemeAdapter adapter;
    final SkinTheme theme;

    ThemeApplyTask(ThemeAdapter themeAdapter, SkinTheme theme) {
        this.adapter = themeAdapter;
        this.theme = theme;
    }

    @Override
    public void run() {
        if (!theme.prepare(adapter.activity)) {
            ToastUtils.show(adapter.activity, R.string.failed);

        } else {
            adapter.activity.runOnUiThread(new ThemeApplyUiTask(this));
        }
    }
}
