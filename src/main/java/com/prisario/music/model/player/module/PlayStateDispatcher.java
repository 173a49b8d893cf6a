/*
 * A process-wide singleton that passes each play or pause change to its registered listeners, in
 * the order they were added.
 */
package com.prisario.music.model.player.module;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes every play-state change on to the components that follow it outside the screens.
 */
public class PlayStateDispatcher {
    private static final PlayStateDispatcher instance = new PlayStateDispatcher();
    /**
     * addListener skips duplicates, so each listener is called once per dispatch.
     */
    private final List<PlayStateListener> listeners = new ArrayList<>();

    public static PlayStateDispatcher getInstance() {
        return instance;
    }

    public void addListener(PlayStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(boolean playing) {
        // Iterates over a copy, so a listener can add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (PlayStateListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(playing);
        }
    }

    public interface PlayStateListener {
        void onPlayStateChanged(boolean playing);
    }
}
