package com.prisario.music.activity.base;

import com.prisario.music.entity.Music;

/**
 * Listener of AudioController: screens, fragments and dialogs that follow the player. Every
 * method is a no-op by default, so each implementer overrides only what it shows.
 */
public interface ActivityReference {

    default void onQueueChanged() {
    }

    default void onEventReceived(Object event) {
    }

    default void onPlayStateChanged(boolean playing) {
    }

    default void onPositionChanged(int position) {
    }

    default void onMusicChanged(Music music) {
    }

    /**
     * The queue or the library changed (AudioController.notifyStateRefresh): queue lists reload.
     */
    default void onStateRefresh() {
        reloadQueue();
    }

    default void reloadData() {
    }

    default void reloadQueue() {
    }

    default void onServiceConnected() {
    }

    default void onPlayModeChanged(int playMode) {
    }

    default void loadMusicSets() {
    }
}
