/*
 * Serves as the base for the settings sections. It holds the owning activity and supplies empty
 * lifecycle, event and skin-change hooks that subclasses override as needed.
 */
package app.ui.preference;

import com.prisario.music.activity.base.BaseActivity;

import app.core.theme.skin.SkinConfig;

public abstract class PreferenceHandler {
    protected final BaseActivity activity;

    public PreferenceHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public void onEvent(Object eventObject) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onSettingChanged(SkinConfig oldConfig) {
    }
}
