package app.event;

/**
 * The fade duration changed.
 */
public class EffectChangedEvent {
}
