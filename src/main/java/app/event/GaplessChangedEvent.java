package app.event;

/**
 * The fade duration dialog stored a duration and the gapless state that follows it.
 */
public class GaplessChangedEvent {
}
