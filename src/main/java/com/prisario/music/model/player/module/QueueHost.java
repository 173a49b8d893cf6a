package com.prisario.music.model.player.module;

/**
 * Decides item identity for the play modes.
 */
public interface QueueHost<T> {
    boolean areItemsEqual(T a, T b);
}
