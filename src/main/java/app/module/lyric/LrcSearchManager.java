package app.module.lyric;

import com.prisario.music.entity.Lyric;
import com.prisario.music.entity.Music;
import com.lb.library.MainHandler;

import app.data.db.TaskRunner;
import app.util.StoragePaths;

import java.io.File;

/**
 * Finds a song's lyric on the device: the path stored for the song, else "<audio name>.lrc"
 * beside the audio file, else "<title>.lrc" in the lyrics folder.
 */
public class LrcSearchManager {

    public static void search(final LrcSearchRequest request, final LrcSearchListener listener) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final Lyric lyric = find(request.getMusic());
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!listener.canLoadLyric(request)) {
                            return;
                        }
                        if (lyric == null) {
                            listener.onLyricFailed(request);
                        } else {
                            listener.onLyricLoaded(request, lyric);
                        }
                    }
                });
            }
        });
    }

    /**
     * The lyric found (status 0 or 5), one with status 1 and no lines when there is none, or
     * null when the file could not be read.
     */
    static Lyric find(Music music) {
        String stored = music.getLyricPath();
        if (stored != null) {
            if (stored.startsWith("NONE") || !new File(stored).isFile()) {
                return new Lyric(Lyric.STATUS_NOT_FOUND, null, null);
            }
            return LyricReader.parse(new File(stored), Lyric.STATUS_LOADED);
        }
        if (music.getPath() != null) {
            String path = music.getPath();
            int dot = path.lastIndexOf('.');
            File sidecar = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc");
            if (sidecar.isFile()) {
                return LyricReader.parse(sidecar, Lyric.STATUS_SEARCHED);
            }
        }
        File saved = new File(LrcNetService.getLyricPath(music, music.getTitle()));
        if (saved.isFile()) {
            return LyricReader.parse(saved, Lyric.STATUS_SEARCHED);
        }
        return new Lyric(Lyric.STATUS_NOT_FOUND, null, null);
    }
}
