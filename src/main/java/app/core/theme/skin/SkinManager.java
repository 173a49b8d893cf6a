/*
 * Holds one current SkinConfig, restored from the SkinStore in init and replaced by
 * applySkin(SkinConfig), which saves it, re-styles every view registered by attribute, and then
 * tells the weakly held listeners. Views are styled in two ways. A tag walk gives each
 * String-tagged view first to a listener and otherwise to applyDefault, which matches substrings
 * of the tag. An attribute registration is kept in weak maps keyed by view, so it is redone on
 * every switch.
 */
package app.core.theme.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ColorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The skin engine: holds the current skin, switches it, tells the registered listeners, and
 * styles view trees by their skin tags (plain view tags holding a String).
 */
public class SkinManager {

    /** Saves the current skin and gives it back at start; the app implements it. */
    public interface SkinStore {
        /**
         * Called from init; a null return keeps the light fallback skin.
         */
        SkinConfig loadCurrentSkin();

        void saveCurrentSkin(SkinConfig skin);
    }

    /**
     * Created on the first getInstance call.
     */
    private static SkinManager instance;

    /** Filled and emptied by ThemeHelper. */
    final List<WeakReference<SkinAwareListener>> listeners = new ArrayList<>();
    /** Views styled by a built-in attribute, re-styled on every switch: view -> key -> attr. */
    private final Map<View, Map<String, Integer>> attrViews = new WeakHashMap<>();
    /**
     * The decoration last added for each RecyclerView and key, so that a re-style can remove it
     * before adding a new one.
     */
    private final Map<View, Map<String, RecyclerView.ItemDecoration>> dividers = new WeakHashMap<>();
    private SkinStore skinStore;
    /**
     * A bare light SkinConfig until init or applySkin replaces it.
     */
    private SkinConfig currentSkin = new SkinConfig();

    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /** Takes the store and restores the skin it saved. */
    public void init(SkinStore store) {
        skinStore = store;
        // init must run before the first getCurrentSkin for the saved skin to be seen.
        SkinConfig skin = store.loadCurrentSkin();
        if (skin != null) {
            currentSkin = skin;
        }
    }

    public SkinConfig getCurrentSkin() {
        return currentSkin;
    }

    public Object getSkinStore() {
        return skinStore;
    }

    /** Makes the skin current, saves it and tells every listener. UI thread. */
    public void applySkin(SkinConfig skin) {
        // Set first because applyAttr reads currentSkin rather than taking a parameter.
        currentSkin = skin;
        if (skinStore != null) {
            skinStore.saveCurrentSkin(skin);
        }
        // Keys are copied first because a WeakHashMap may drop collected entries on any access,
        // such as the get below, which would disturb a live iteration.
        for (View view : new ArrayList<>(attrViews.keySet())) {
            Map<String, Integer> attrs = attrViews.get(view);
            if (attrs != null) {
                for (Map.Entry<String, Integer> e : attrs.entrySet()) {
                    applyAttr(view, e.getValue(), e.getKey());
                }
            }
        }
        // The copy lets a listener register or unregister during onThemeChanged; cleared
        // references are skipped here and removed only by ThemeHelper.unregister.
        for (WeakReference<SkinAwareListener> ref : new ArrayList<>(listeners)) {
            SkinAwareListener listener = ref.get();
            if (listener != null) {
                listener.onThemeChanged(skin);
            }
        }
    }

    public void applySkin(View root) {
        applySkin(root, null, null);
    }

    public void applySkin(View root, SkinAwareListener listener) {
        applySkin(root, null, listener);
    }

    /**
     * Walks the tree depth first; each view with a String tag goes to the listener, and to the
     * built-in default when the listener does not handle it. A null skin means the current one.
     */
    public void applySkin(View root, SkinConfig skin, SkinAwareListener listener) {
        if (root == null) {
            return;
        }
        // Resolved once at the root and passed down, so the whole tree uses the same skin.
        if (skin == null) {
            skin = currentSkin;
        }
        Object tag = root.getTag();
        if (tag instanceof String) {
            // The listener gets first chance, and the built-in default runs only when it returns
            // false.
            if (listener == null || !listener.applySkin(skin, tag, root)) {
                applyDefault(skin, (String) tag, root);
            }
        }
        // Children are visited whether or not the parent's tag was handled.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i), skin, listener);
            }
        }
    }

    /**
     * Styles a view by a built-in attribute (SkinTags) now and on every later switch; the key
     * lets a second call replace the first.
     */
    public void applySkin(View view, int attr, String key) {
        // Calling again with the same key replaces the attribute; calling with a different key
        // adds a second one.
        Map<String, Integer> attrs = attrViews.get(view);
        if (attrs == null) {
            attrs = new HashMap<>();
            attrViews.put(view, attrs);
        }
        attrs.put(key, attr);
        applyAttr(view, attr, key);
    }

    private void applyAttr(View view, int attr, String key) {
        SkinConfig skin = currentSkin;
        // An attribute that does not fit the view's type does nothing.
        if (attr == SkinTags.DIVIDER && view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            Map<String, RecyclerView.ItemDecoration> decorations = dividers.get(view);
            if (decorations == null) {
                decorations = new HashMap<>();
                dividers.put(view, decorations);
            }
            // Removing the earlier decoration keeps repeated switches from stacking dividers.
            RecyclerView.ItemDecoration old = decorations.get(key);
            if (old != null) {
                recyclerView.removeItemDecoration(old);
            }
            DividerItemDecoration divider = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
            // A plain ColorDrawable has no intrinsic height, so the override gives
            // DividerItemDecoration a 1-pixel line to size and draw.
            Drawable line = new ColorDrawable(skin.getSecondaryColor()) {
                @Override
                public int getIntrinsicHeight() {
                    return 1;
                }
            };
            divider.setDrawable(line);
            recyclerView.addItemDecoration(divider);
            decorations.put(key, divider);
        } else if (attr == SkinTags.EDIT_TEXT && view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(skin.getTextColor());
            editText.setHintTextColor(skin.getHintColor());
            ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(skin.getThemeColor()));
        }
    }

    /** The built-in styling of a tagged view that no listener handled. */
    private void applyDefault(SkinConfig skin, String tag, View view) {
        // Checks run in order, and the first match wins. For example, a TextView tagged
        // "themeButton" becomes "themebutton" and takes the accent, while "dividerBackground" gets
        // the background drawable, because "background" is tested before "divider".
        String name = tag.toLowerCase();
        if (name.contains("background") || name.equals("fragmentcontainer")) {
            view.setBackground(skin.getBackgroundDrawable());
        } else if (name.contains("divider")) {
            view.setBackgroundColor(skin.getSecondaryColor());
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(ColorStateList.valueOf(skin.getThemeColor()));
            ((CompoundButton) view).setTextColor(skin.getTextColor());
        } else if (view instanceof EditText) {
            // Styled once here and not registered, so it is not redone on later switches.
            applyAttr(view, SkinTags.EDIT_TEXT, tag);
        } else if (view instanceof TextView) {
            // EditText and CompoundButton are handled above, so only other TextViews reach this
            // branch. "button" or "theme" gives the accent, "message" or "hint" gives the hint
            // colour, and anything else gives the text colour.
            boolean accent = name.contains("button") || name.contains("theme");
            ((TextView) view).setTextColor(accent ? skin.getThemeColor()
                    : (name.contains("message") || name.contains("hint")) ? skin.getHintColor() : skin.getTextColor());
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            bar.setProgressTintList(ColorStateList.valueOf(skin.getThemeColor()));
            bar.setProgressBackgroundTintList(ColorStateList.valueOf(skin.getSecondaryColor()));
            bar.setIndeterminateTintList(ColorStateList.valueOf(skin.getThemeColor()));
            if (bar instanceof android.widget.SeekBar) {
                ((android.widget.SeekBar) bar).setThumbTintList(ColorStateList.valueOf(skin.getThemeColor()));
            }
        } else if (view instanceof ImageView) {
            // "select" gives a selector from hint to accent, "theme" gives the accent, "hint"
            // gives the hint colour, and anything else gives the text colour.
            ColorStateList tint = name.contains("select") ? ColorUtil.createSelector(skin.getHintColor(), skin.getThemeColor())
                    : ColorStateList.valueOf(name.contains("theme") ? skin.getThemeColor()
                    : name.contains("hint") ? skin.getHintColor() : skin.getTextColor());
            ImageViewCompat.setImageTintList((ImageView) view, tint);
        } else if (name.contains("overlay") || name.contains("theme")) {
            // Any other tagged view without these words is left unchanged.
            view.setBackgroundColor(skin.getThemeColor());
        }
    }
}
