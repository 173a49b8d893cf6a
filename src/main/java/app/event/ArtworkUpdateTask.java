package app.event;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * Artwork picked for a request that needs no database write (the tag editor keeps it until save).
 */
public class ArtworkUpdateTask {

    private final ArtworkRequest request;
    private final String path;

    public ArtworkUpdateTask(ArtworkRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getPath() {
        return path;
    }
}
