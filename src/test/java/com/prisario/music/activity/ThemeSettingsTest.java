/*
 * Drives SettingActivity under Robolectric with native graphics and checks that the dark-mode row,
 * the accent colour dialog and the page effect dialog change the skin held by the SkinManager
 * singleton, and what ThemeSkinStore saves. Each test starts from a reset app, gives SkinManager a
 * new ThemeSkinStore and only then builds the activity. Every tap is followed by settleClock so
 * posted work and fragment transactions finish before anything is asserted. Results are read back
 * through current(), and a second ThemeSkinStore reloads the saved skin to prove it was persisted.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.prisario.music.activity.LibraryFixture.settleClock;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.PreferenceItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.music.model.theme.DarkTheme;
import app.core.music.model.theme.DefaultTheme;
import app.core.music.model.theme.SkinTheme;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.theme.skin.SkinManager;
import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;


/**
 * The appearance rows of Settings → Interface: the dark switch, the accent colour and the page
 * effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSettingsTest {

    /**
     * Application context for every ThemeSkinStore made here, including the fresh stores that
     * reload what was saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by the restart test, so row() always searches the newest activity.
     */
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Gives each test the same starting point: the dark row unselected and the skin's own
        // accent in use, which the first assertions of several tests depend on.
        LibraryFixture.freshApp();
        // Must run before the activity is built, so the screen starts from a manager backed by a
        // store that a later ThemeSkinStore can load from.
        SkinManager.getInstance().init(new ThemeSkinStore(app));
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settleClock();
    }

    /**
     * Returns null when the id is not in the current activity's layout.
     */
    private PreferenceItemView row(int id) {
        return activity.findViewById(id);
    }

    /**
     * Throws ClassCastException if the manager holds a skin that is not a SkinTheme.
     */
    private static SkinTheme current() {
        return (SkinTheme) SkinManager.getInstance().getCurrentSkin();
    }

    /** Taps the row, then gives the view of the dialog it opened. */
    private View dialog(int rowId, Class<? extends Fragment> type) throws InterruptedException {
        row(rowId).performClick();
        // The dialog fragment is attached only after queued work runs, so its view can be looked
        // up only after this settle.
        settleClock();
        return LibraryFixture.attached(type, activity.getSupportFragmentManager()).getView();
    }

    // The dark row switches to the dark variant and back to the skin it came from.
    @Test
    public void darkRowTogglesDarkAndLight() throws Exception {
        PreferenceItemView dark = row(R.id.preference_dark_mode);
        assertFalse(dark.isSelected());
        dark.performClick();
        settleClock();
        // The switch must replace the skin, report dark, mark the row and be saved, as the
        // reloading store shows.
        assertTrue(current() instanceof DarkTheme);
        assertTrue(current().isDark());
        assertTrue(dark.isSelected());
        assertTrue(new ThemeSkinStore(app).loadCurrentSkin() instanceof DarkTheme);

        // The second tap goes back to DefaultTheme because setUp began from the default skin.
        dark.performClick();
        settleClock();
        assertTrue(current() instanceof DefaultTheme);
        assertTrue(current().isLight());
        assertFalse(dark.isSelected());
    }

    // A picture skin (index above 9) goes dark and comes back as the same picture.
    @Test
    public void darkRowReturnsToThePictureSkin() throws Exception {
        // Entry 0 of the store's skins is the picture used; prepare must succeed before the skin
        // can be applied.
        SkinTheme picture = new ThemeSkinStore(app).loadSkins(app).get(0);
        assertTrue(picture.prepare(app));
        SkinManager.getInstance().applySkin(picture);
        settleClock();
        PreferenceItemView dark = row(R.id.preference_dark_mode);
        dark.performClick();
        settleClock();
        assertTrue(current() instanceof DarkTheme);
        dark.performClick();
        settleClock();
        // Returning from dark must give back an equal skin with its background image, not the
        // default.
        assertEquals(picture, current());
        assertTrue(current().isImageTheme());
        assertNotNull(current().getBackgroundDrawable());
    }

    // Dark mode kept over a restart still leads back to the bundled picture it came from.
    @Test
    public void darkModeAfterRestartReturnsToTheBundledPicture() throws Exception {
        // Uses entry 1, a different picture from the previous test.
        SkinTheme picture = new ThemeSkinStore(app).loadSkins(app).get(1);
        assertTrue(picture.prepare(app));
        SkinManager.getInstance().applySkin(picture);
        row(R.id.preference_dark_mode).performClick();
        settleClock();
        assertTrue(current() instanceof DarkTheme);

        // Simulates a restart: the manager is re-initialised from a new store and a new activity
        // is built, so only what was saved can lead back to the picture.
        SkinManager.getInstance().init(new ThemeSkinStore(app));
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settleClock();
        PreferenceItemView dark = row(R.id.preference_dark_mode);
        // The row starts selected because the saved skin is the dark one.
        assertTrue(dark.isSelected());
        dark.performClick();
        settleClock();
        assertEquals(picture, current());
        assertNotNull(current().getImageSource());
        assertFalse(dark.isSelected());
    }

    @Test
    public void accentDialogAppliesAPresetOnOkOnly() throws Exception {
        View dialog = dialog(R.id.preference_accent_color, AccentColorDialog.class);
        RecyclerView grid = dialog.findViewById(R.id.accent_color_recycler);
        // One tile for each preset plus one extra last tile, which opens the free picker.
        assertEquals(ThemeSkinStore.ACCENT_COLORS.length + 1, grid.getAdapter().getItemCount());
        assertTrue(dialog.findViewById(R.id.accent_color_default_select).isSelected());
        // Picking a tile only changes the dialog's own selection and clears the default marker;
        // nothing is applied yet.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertFalse(dialog.findViewById(R.id.accent_color_default_select).isSelected());
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        settleClock();
        // Cancel discards the pick, so the accent stays at the skin's own value.
        assertEquals(0xFF0CCF8D, current().getThemeColor());

        dialog = dialog(R.id.preference_accent_color, AccentColorDialog.class);
        grid = dialog.findViewById(R.id.accent_color_recycler);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settleClock();
        assertEquals(ThemeSkinStore.ACCENT_COLORS[3], current().getThemeColor());
        assertEquals(ThemeSkinStore.ACCENT_COLORS[3], new ThemeSkinStore(app).loadCurrentSkin().getThemeColor());

        // "Default" gives the skin's own accent back.
        dialog = dialog(R.id.preference_accent_color, AccentColorDialog.class);
        // Now that a preset accent is in use, the reopened dialog no longer marks the default.
        assertFalse(dialog.findViewById(R.id.accent_color_default_select).isSelected());
        dialog.findViewById(R.id.accent_color_default_text).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settleClock();
        assertEquals(0xFF0CCF8D, current().getThemeColor());
    }

    // The last tile opens the free picker; a touch on it picks the colour.
    @Test
    public void accentDialogFreePickerSetsTheTouchedColour() throws Exception {
        View dialog = dialog(R.id.preference_accent_color, AccentColorDialog.class);
        RecyclerView grid = dialog.findViewById(R.id.accent_color_recycler);
        // Index ACCENT_COLORS.length is the last position, the extra tile counted in the grid
        // size.
        grid.findViewHolderForAdapterPosition(ThemeSkinStore.ACCENT_COLORS.length).itemView.performClick();
        ViewFlipper flipper = dialog.findViewById(R.id.accent_color_flipper);
        // The flipper moves to its second child, the picker page, and the previous button appears
        // to go back.
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_button_previous).getVisibility());
        View picker = dialog.findViewById(R.id.accent_color_picker);
        // Gives the picker a real 400 by 400 size so the touch at (390, 10) lands inside it, near
        // its top-right corner.
        picker.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the test relies on it alone choosing a colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 390, 10, 0));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settleClock();
        int picked = current().getThemeColor();
        assertNotEquals(0xFF0CCF8D, picked);
        // Unsigned shift keeps just the alpha byte: 0xFF123456 >>> 24 is 0xFF, so the picked
        // colour must be fully opaque.
        assertEquals(0xFF, picked >>> 24);
    }

    @Test
    public void pageEffectIsStoredOnOk() throws Exception {
        View dialog = dialog(R.id.preference_page_effect, PageEffectDialog.class);
        RecyclerView list = dialog.findViewById(R.id.shuffle_setting_recycler);
        // The page effect list has 14 entries.
        assertEquals(14, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        settleClock();
        // Tapping position 4 then OK stores 4 as the page effect index.
        assertEquals(4, MusicPreference.getInstance().getPageEffectIndex());
    }
}
