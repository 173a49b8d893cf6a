/*
 * Turns the app bar's raw vertical offset into three states and calls onStateChanged only when the
 * state differs from the last one seen, starting from IDLE.
 */
package app.util;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    private OffsetState currentState = OffsetState.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        OffsetState newState;
        if (verticalOffset == 0) {
            newState = OffsetState.EXPANDED;
            if (currentState != newState) onStateChanged(appBarLayout, newState);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            newState = OffsetState.COLLAPSED;
            if (currentState != newState) onStateChanged(appBarLayout, newState);
        } else {
            newState = OffsetState.IDLE;
            if (currentState != newState) onStateChanged(appBarLayout, newState);
        }
        currentState = newState;
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState state);

    /** 位置标定 */
    public enum OffsetState { EXPANDED, COLLAPSED, IDLE }
}
