package com.prisario.music.model.download;

import app.core.download.DownloadManager;
import app.core.download.DownloadTaskListener;
import app.util.StoragePaths;

import java.io.File;

/**
 * Skin image downloads: where a URL's file lives and in which state it is.
 */
public class DownloadHelper {

    /**
     * 0: not downloaded, 1: queued, 2: downloading, 3: ready (a url that is not http is local).
     */
    public static int getState(String savePath, String url) {
        if (url == null || !url.startsWith("http")) {
            return 3;
        }
        int state = DownloadManager.getState(url);
        if (state != 0) {
            return state;
        }
        return new File(getFilePath(savePath, url)).isFile() ? 3 : 0;
    }

    /**
     * The skin folder plus the URL's file name; the file is named by the URL alone, so the
     * group does not change it.
     */
    public static String getFilePath(String savePath, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return StoragePaths.skinDir + name;
    }

    public static void download(String url, DownloadTaskListener listener) {
        DownloadManager.download(url, new File(getFilePath(null, url)), listener);
    }
}
