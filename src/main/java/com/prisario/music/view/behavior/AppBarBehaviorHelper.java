/*
 * Walks the coordinator layout's direct children. On each AppBarLayout it installs a drag callback
 * whose canDrag answers the fixed flag. Only direct children are checked. Each call replaces the
 * callback set by the previous one.
 */
package com.prisario.music.view.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Lets the app bar of a coordinator layout be dragged (collapsed by touch) or not.
 */
public class AppBarBehaviorHelper {

    public static void setScrollEnabled(CoordinatorLayout layout, final boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AppBarLayout) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
                // An existing AppBarLayout.Behavior is reused so its scroll state is kept.
                // Otherwise a new one is created.
                AppBarLayout.Behavior behavior = params.getBehavior() instanceof AppBarLayout.Behavior
                        ? (AppBarLayout.Behavior) params.getBehavior() : new AppBarLayout.Behavior();
                // enabled is captured, so changing it later needs another call.
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return enabled;
                    }
                });
                // Attaches the behaviour; this matters when a new one was just created.
                params.setBehavior(behavior);
            }
        }
    }
}
