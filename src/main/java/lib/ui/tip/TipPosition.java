package lib.ui.tip;

import android.view.Gravity;

/** Where a tip sits in the window: gravity and vertical offset (px) from that edge. */
public class TipPosition {

    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offsetY;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
