package app.common.music.logic.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the browser. The root (no parent) lists the storage volumes.
 */
public class LrcFolderItem extends LrcItem {

    private List<LrcItem> children = new ArrayList<>();
    private int iconRes;
    int savedPosition;
    int savedOffset;

    public LrcFolderItem(LrcFolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    public List<LrcItem> getChildren() {
        return children;
    }

    void setChildren(List<LrcItem> children) {
        this.children = children;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * 0 means the default folder icon.
     */
    public int getIconRes() {
        return iconRes;
    }

    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isRoot() {
        return getParent() == null;
    }
}
