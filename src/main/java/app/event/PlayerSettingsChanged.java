package app.event;

/**
 * The lyric text size or colour changed.
 */
public class PlayerSettingsChanged {
}
