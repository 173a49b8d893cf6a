/*
 * Thin wrappers over View setters, plus a recursive enable or disable that also dims the root
 * view.
 */
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/** View state helpers: background, visibility, enabled and selected state. */
public final class ViewBackgroundUtils {

    private ViewBackgroundUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setHidden(View view, boolean hidden) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no space in layout.
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public static void setVisible(View view, boolean visible) {
        setHidden(view, !visible);
    }

    /** Enables or disables the view and its children; a disabled view is dimmed. */
    public static void setEnabled(View view, boolean enabled) {
        // Alpha is set only on the root; its children are dimmed with it because they draw inside
        // it.
        view.setAlpha(enabled ? 1f : 0.5f);
        setEnabledTree(view, enabled);
    }

    private static void setEnabledTree(View view, boolean enabled) {
        // Walks the subtree depth-first, because setEnabled on a ViewGroup does not reach its
        // children.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledTree(group.getChildAt(i), enabled);
            }
        }
    }

    public static boolean isEnabled(View view) {
        // Reads only this view's own flag, not its children's.
        return view.isEnabled();
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }
}
