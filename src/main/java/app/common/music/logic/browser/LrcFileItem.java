package app.common.music.logic.browser;

/**
 * A file of the browser.
 */
public class LrcFileItem extends LrcItem {

    public LrcFileItem(LrcFolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isFolder() {
        return false;
    }
}
