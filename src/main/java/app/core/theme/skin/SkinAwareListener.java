package app.core.theme.skin;

import android.view.View;

/**
 * Told when the skin changes, and asked to style each view of its tree that carries a skin tag.
 */
public interface SkinAwareListener {

    /** The whole skin changed; re-skin the view tree. */
    default void onThemeChanged(SkinConfig skin) {
    }

    /**
     * Styles one tagged view. Returns true when handled; false lets the engine apply its built-in
     * default for the tag.
     */
    boolean applySkin(SkinConfig skin, Object tag, View view);
}
