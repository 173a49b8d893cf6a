package app.event;

/**
 * The play queue changed; type 0 means it was reordered.
 */
public class MusicListChangedEvent {

    private final int type;

    public MusicListChangedEvent(int type) {
        this.type = type;
    }
}
