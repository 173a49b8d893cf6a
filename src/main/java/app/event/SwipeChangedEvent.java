package app.event;

/**
 * The "swipe to change songs" switch changed.
 */
public class SwipeChangedEvent {

    private final boolean enabled;

    public SwipeChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
