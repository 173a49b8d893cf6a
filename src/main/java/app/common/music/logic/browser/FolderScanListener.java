package app.common.music.logic.browser;

/**
 * Told, on the main thread, that a folder's items were listed and it became the current folder.
 */
public interface FolderScanListener {

    void onFolderLoaded(LrcFolderItem folder, boolean restoreScroll);
}
