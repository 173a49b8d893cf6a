/*
 * Holds a renamed set as it was before the rename and as it is after. Both references are fixed at
 * construction.
 */
package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A set was renamed.
 */
public class MusicSetUpdateEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetUpdateEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
