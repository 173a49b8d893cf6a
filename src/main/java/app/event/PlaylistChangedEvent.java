package app.event;

/**
 * The "show directory" switch changed.
 */
public class PlaylistChangedEvent {

    private final boolean showDirectory;

    public PlaylistChangedEvent(boolean showDirectory) {
        this.showDirectory = showDirectory;
    }
}
