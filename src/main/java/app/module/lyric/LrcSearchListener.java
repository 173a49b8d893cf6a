package app.module.lyric;

import com.prisario.music.entity.Lyric;

/**
 * Receives the result of {@link LrcSearchManager#search}, on the main thread.
 */
public interface LrcSearchListener {

    /**
     * False drops the result, e.g. when the song is no longer current.
     */
    boolean canLoadLyric(LrcSearchRequest request);

    void onLyricLoaded(LrcSearchRequest request, Lyric lyric);

    void onLyricFailed(LrcSearchRequest request);
}
