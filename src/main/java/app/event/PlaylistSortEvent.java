package app.event;

/**
 * The user playlists were reordered.
 */
public class PlaylistSortEvent {
}
