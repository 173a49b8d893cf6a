/*
 * Holds what TipManager.show reads to draw one bubble: the host activity, the text, and background
 * and position settings. These start at their own defaults until replaced through the setters.
 */
package lib.ui.tip;

import android.app.Activity;

/** A short message bubble over an activity; shown by TipManager.show. */
public class Tip {

    /**
     * Package-private so TipManager reads the fields directly.
     */
    final Activity activity;
    String message;
    TipBackground background = new TipBackground();
    TipPosition position = new TipPosition();

    public Tip(Activity activity) {
        this.activity = activity;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBackground(TipBackground background) {
        this.background = background;
    }

    public void setPosition(TipPosition position) {
        this.position = position;
    }
}
