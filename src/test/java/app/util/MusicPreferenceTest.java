/*
 * Writes view, shuffle-button, sort and float settings through MusicPreference, rebuilds it with
 * restart and reads them back. Ids never written (view 4, shuffle position 1) are checked to give
 * 0 and visible. After clearSort, id -5 is checked to read "track" and not reversed again. Each
 * restart forces the next instance to load from the stored files.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lb.library.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Settings written through MusicPreference are read back after the process restarts. */
@RunWith(RobolectricTestRunner.class)
public class MusicPreferenceTest {

    @Test
    public void valuesSurviveRestartAndRemovalReachesFallbacks() throws Exception {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        MusicPreference preference = restart();
        preference.setViewAs(3, 2);
        preference.setShuffleButtonVisibleAt(2, false);
        preference.setSortStyle(-5, "album");
        preference.setSortReverse(-5, true);
        // The floats go in as one map through putValues and are read back one by one with getFloat
        // under the same keys.
        Map<String, Object> values = new HashMap<>();
        values.put("preamp_with_tag", 2.5f);
        values.put("preamp_without_tag", -3.5f);
        preference.putValues(values);

        preference = restart();
        assertEquals(2, preference.getViewAs(3));
        assertEquals(0, preference.getViewAs(4));
        assertFalse(preference.isShuffleButtonVisibleAt(2));
        assertTrue(preference.isShuffleButtonVisibleAt(1));
        assertEquals("album", preference.getSortStyle(-5));
        assertTrue(preference.isSortReverse(-5));
        assertEquals(2.5f, preference.getFloat("preamp_with_tag", 0f), 0f);
        assertEquals(-3.5f, preference.getFloat("preamp_without_tag", 0f), 0f);

        // Removing the per-id values sends the next reads back to the built-in defaults.
        preference.clearSort(-5);
        preference = restart();
        assertEquals("track", preference.getSortStyle(-5));
        assertFalse(preference.isSortReverse(-5));
    }

    /**
     * Waits for pending writes, then drops the singleton and the loaded preference files, so the
     * next instance reads from disk as a new process would.
     */
    private static MusicPreference restart() throws Exception {
        // QueuedWork is not public API, so its waitToFinish is reached by reflection.
        Method waitToFinish = Class.forName("android.app.QueuedWork").getDeclaredMethod("waitToFinish");
        waitToFinish.setAccessible(true);
        waitToFinish.invoke(null);
        // sSharedPrefsCache is a static map inside ContextImpl; it can still be null if nothing
        // has loaded preferences, hence the check.
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        Object map = cache.get(null);
        if (map != null) {
            ((Map<?, ?>) map).clear();
        }
        // With the instance field nulled, getInstance builds a new object instead of returning the
        // one holding the old values in memory.
        Field instance = MusicPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return MusicPreference.getInstance();
    }
}
