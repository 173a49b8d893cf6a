/*
 * Carries the new value of the hidden-folders switch to listeners; the value is fixed once built.
 */
package app.event;

/**
 * The "show hidden folders" switch changed.
 */
public class HiddenFolderEvent {

    private final boolean showHiddenFolders;

    public HiddenFolderEvent(boolean showHiddenFolders) {
        this.showHiddenFolders = showHiddenFolders;
    }

    public boolean isShowHiddenFolders() {
        return showHiddenFolders;
    }
}
