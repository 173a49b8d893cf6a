package com.prisario.music.view.recycle;

/**
 * An adapter whose rows can be reordered; each call moves one row by one step.
 */
public interface MoveableAdapter {

    void onItemMove(int from, int to);
}
