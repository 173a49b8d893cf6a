package app.common.music.logic.browser;

import java.io.File;

/**
 * Turns the files of a folder into browser items; null skips a file.
 */
public abstract class ItemFactory {

    public abstract LrcItem createItem(LrcFolderItem parent, File file);
}
