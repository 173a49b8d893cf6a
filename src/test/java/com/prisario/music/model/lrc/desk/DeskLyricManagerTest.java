/*
 * Drives the desktop-lyrics singleton through enable, show, lock, hide and disable. Each step is
 * checked against the stored preferences and against the overlay views that Robolectric's window
 * manager shadow records. Overlays are allowed and the lock preference is cleared first, so the
 * run starts unlocked.
 */
package com.prisario.music.model.lrc.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.lb.library.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.util.MusicPreference;

@RunWith(RobolectricTestRunner.class)
public class DeskLyricManagerTest {

    /**
     * Returns the views currently added through the application's window manager, so the list size
     * is the number of lyric overlays on screen.
     */
    private static List<View> windows(Application app) {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return shadow.getViews();
    }

    @Test
    public void showsOnlyInTheBackgroundWhenEnabledAndLocksAgainstTouches() {
        Application app = RuntimeEnvironment.getApplication();
        // AppHolder is given the application before any singleton below is obtained.
        AppHolder.getInstance().init(app);
        ShadowSettings.setCanDrawOverlays(true);
        MusicPreference.getInstance().setDeskLrcLock(false);
        DeskLyricManager manager = DeskLyricManager.getInstance();
        // A one-element array lets the anonymous listener store a value that the test then reads.
        final boolean[] selected = new boolean[1];
        manager.addListener(new DeskLyricManager.DeskLyricListener() {
            @Override
            public void setDeskSelectEnabled(boolean value) {
                selected[0] = value;
            }

            @Override
            public void onDeskLyricStateChanged(boolean shown) {
            }
        });

        // Enabling both notifies listeners with true and stores the preference.
        manager.setDeskLyricEnabled(true);
        assertTrue(selected[0]);
        assertTrue(MusicPreference.getInstance().isShowDesktopLyrics());
        // Enabled but not yet made visible, nothing is on screen.
        assertEquals(0, windows(app).size());

        manager.setLyricVisible(true);
        assertEquals(1, windows(app).size());
        View window = windows(app).get(0);
        // Unlocked, the window's flags lack FLAG_NOT_TOUCHABLE, so touches reach it.
        assertEquals(0, ((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Locking stores the preference and changes the layout params of the window already shown.
        // The test rereads them from the same view rather than from a new one.
        manager.setLocked(true);
        assertTrue(MusicPreference.getInstance().isDeskLrcLock());
        assertTrue((((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // Hiding removes the window and showing again re-adds it. Disabling while visible removes
        // it too, so disable wins over visibility.
        manager.setLyricVisible(false);
        assertEquals(0, windows(app).size());
        manager.setLyricVisible(true);
        manager.setDeskLyricEnabled(false);
        assertEquals(0, windows(app).size());
    }
}
