package core.app.music.view.album.cover;

/**
 * Artwork sizes in pixels: covers are requested LARGE, and a LARGE bitmap is shrunk to SMALL
 * before its palette is computed.
 */
public class CoverSize {

    public static final int LARGE = 500;
    public static final int SMALL = 100;
}
