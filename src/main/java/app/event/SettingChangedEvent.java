package app.event;

/**
 * A lock screen setting changed elsewhere.
 */
public class SettingChangedEvent {
}
