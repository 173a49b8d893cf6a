package com.prisario.music.model.player.module;

/**
 * The lock-screen player switch. The lock-screen activity that would follow
 * MusicPreference.isLockScreen is not part of the app yet, so a change has nothing to refresh.
 */
public class WidgetManager {
    private static final WidgetManager instance = new WidgetManager();

    public static WidgetManager getInstance() {
        return instance;
    }

    public void refresh() {
    }
}
