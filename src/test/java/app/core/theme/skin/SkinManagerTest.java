/*
 * Tests, under Robolectric, how SkinManager restyles a view tree from its view tags, how it offers
 * tags to a SkinAwareListener, how a skin switch reaches listeners registered through ThemeHelper,
 * and how a RecyclerView divider is kept once per key. The singleton SkinManager and the
 * ThemeHelper registration carry over between steps of the same test, so the first test
 * unregisters its listener before checking that no further notice arrives.
 */
package app.core.theme.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /**
     * A non-light skin whose background and theme colors differ from each other and from every
     * default, so each assertion can tell which of the two colors a view received.
     */
    private static class DarkConfig extends SkinConfig {
        DarkConfig() {
            light = false;
            backgroundColor = 0xFF121212;
            themeColor = 0xFFFF0000;
        }
    }

    /**
     * Records every tag it is offered and the last skin announced to it. It handles only
     * "themeOverlay", painting that view with the skin's theme color and returning true, and
     * returns false for every other tag.
     */
    private static class Listener implements SkinAwareListener {
        final List<Object> tags = new ArrayList<>();
        SkinConfig changedTo;

        @Override
        public void onThemeChanged(SkinConfig skin) {
            changedTo = skin;
        }

        @Override
        public boolean applySkin(SkinConfig skin, Object tag, View view) {
            tags.add(tag);
            if ("themeOverlay".equals(tag)) {
                view.setBackgroundColor(skin.getThemeColor());
                return true;
            }
            return false;
        }
    }

    @Test
    public void applyingASkinRestylesTheTreeByTagsAndTellsTheListeners() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setTag("titleColor");
        FrameLayout inner = new FrameLayout(context);
        View background = new View(context);
        background.setTag("activityBackgroundColor");
        View overlay = new View(context);
        overlay.setTag("themeOverlay");
        TextView untagged = new TextView(context);
        untagged.setTextColor(0xFF00FF00);
        root.addView(title);
        root.addView(inner);
        inner.addView(background);
        inner.addView(overlay);
        inner.addView(untagged);

        final Listener listener = new Listener();
        SkinManager.getInstance().applySkin(root, new DarkConfig(), listener);

        // Under the dark skin the "titleColor" text turns white. The untagged TextView keeps the
        // green it was given, so untagged views are not restyled.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFF121212, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(0xFF00FF00, untagged.getCurrentTextColor());
        // Three tagged views, three offers: title, background and overlay are each offered to the
        // listener, and the untagged view is never offered.
        assertEquals(3, listener.tags.size());

        // The overload without a view reaches only registered listeners, so the listener has to be
        // registered before the switch.
        ThemeHelper.register(listener);
        DarkConfig next = new DarkConfig();
        SkinManager.getInstance().applySkin(next);
        // assertSame checks that listeners and getCurrentSkin receive the very object passed in,
        // not a copy.
        assertSame(next, listener.changedTo);
        assertSame(next, SkinManager.getInstance().getCurrentSkin());

        ThemeHelper.unregister(listener);
        // Cleared first, so that a value left over from the previous switch cannot make the
        // assertNull below pass.
        listener.changedTo = null;
        SkinManager.getInstance().applySkin(new SkinConfig());
        assertNull(listener.changedTo);
    }

    @Test
    public void reapplyingADividerUnderTheSameKeyReplacesIt() {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The same key is applied twice on purpose. The count of 1 below shows that the second
        // call replaces the first decoration instead of stacking a new one.
        SkinManager.getInstance().applySkin(recyclerView, SkinTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
        SkinManager.getInstance().applySkin(recyclerView, SkinTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
        assertEquals(1, recyclerView.getItemDecorationCount());
        // A skin switch restyles it in place rather than adding another.
        SkinManager.getInstance().applySkin(new DarkConfig());
        assertEquals(1, recyclerView.getItemDecorationCount());
    }
}
