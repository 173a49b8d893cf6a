package app.util;

import android.content.ContentUris;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;

public class MediaDataSources {

    /**
     * Under scoped storage, a MediaStore track whose path can't be read is opened through its
     * content URI. If that fails, the error is logged and the plain path is tried, which can still
     * throw IOException.
     */
    public static void setExtractorSource(MediaExtractor extractor, Music audio) throws IOException {
        // Fall back to the MediaStore content URI when the file path can't be read directly
        if (SdkUtil.isScopedStorage() && audio.isInMediaStore()) {
            File file = new File(audio.getPath());
            if (!file.canRead()) {
                try {
                    // Use extractor.setDataSource(Context, Uri, Map) for URI
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId());
                    // Null means no request headers.
                    extractor.setDataSource(AppHolder.getInstance().getApplication(), uri, null);
                    return;
                } catch (Exception e) {
                    Logger.logException("SoundPlayer", e);
                }
            }
        }
        
        extractor.setDataSource(audio.getPath());
    }

    public static void setRetrieverSource(MediaMetadataRetriever retriever, Music audio) {
        // Fall back to the MediaStore content URI when the file path can't be read directly
        if (SdkUtil.isScopedStorage() && audio.isInMediaStore()) {
            File file = new File(audio.getPath());
            if (!file.canRead()) {
                try {
                    // Open through the content URI
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId());
                    retriever.setDataSource(AppHolder.getInstance().getApplication(), uri);
                    return;
                } catch (Exception e) {
                    Logger.logException("SoundPlayer", e);
                }
            }
        }
        
        retriever.setDataSource(audio.getPath());
    }

    /**
     * setDataSource can throw a checked IOException; it escapes this method without being
     * declared.
     */
    @SneakyThrows
    public static void setPlayerSource(MediaPlayer player, Music audio) {
        // Fall back to the MediaStore content URI when the file path can't be read directly
        if (SdkUtil.isScopedStorage() && audio.isInMediaStore()) {
            File file = new File(audio.getPath());
            if (!file.canRead()) {
                try {
                    // Open through the content URI
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio.getId());
                    player.setDataSource(AppHolder.getInstance().getApplication(), uri);
                    return;
                } catch (Exception e) {
                    Logger.logException("SoundPlayer", e);
                }
            }
        }

        // Also reached after a failed URI attempt, so the caller sees the path error, not the URI
        // error.
        player.setDataSource(audio.getPath());
    }
}
