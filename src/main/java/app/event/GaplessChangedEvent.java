package app.event;

/**
 * Gapless playback was switched off by a fade duration change.
 */
public class GaplessChangedEvent {
}
