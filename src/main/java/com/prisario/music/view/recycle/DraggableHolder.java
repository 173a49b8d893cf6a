package com.prisario.music.view.recycle;

/**
 * A row that can be dragged: told when the drag picks it up and when it is let go.
 */
public interface DraggableHolder {

    void onItemSelected();

    void onItemClear();
}
