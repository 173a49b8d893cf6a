package app.music.core.model.player.artwork;

/**
 * Artwork larger than maxSize pixels on either side is left out of the media session metadata.
 */
public class ArtworkConfig {
    public static int maxSize = 1024;
}
