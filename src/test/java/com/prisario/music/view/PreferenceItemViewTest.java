/*
 * Checks that a checkable preference row built from attributes starts selected from its default,
 * flips on click, writes the new value to MusicPreference under its key and reports it once to its
 * listener. A second row built from the same attributes then shows the stored false rather than
 * the default true.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;

import com.lb.library.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.MusicPreference;

@RunWith(RobolectricTestRunner.class)
public class PreferenceItemViewTest {

    @Test
    public void clickTogglesStoresUnderTheKeyAndTellsTheListener() {
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // The key names the stored boolean, and the default of true is what a row shows while
        // nothing is stored under that key yet.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Gapless playback")
                .addAttribute(android.R.attr.key, "gapless_playback")
                .addAttribute(android.R.attr.defaultValue, "true")
                .addAttribute(android.R.attr.checkable, "true")
                .build();
        PreferenceItemView item = new PreferenceItemView(RuntimeEnvironment.getApplication(), attrs);
        assertTrue(item.isSelected());
        final List<Boolean> changes = new ArrayList<>();
        item.setOnPreferenceChangedListener(new PreferenceItemView.OnPreferenceChangedListener() {
            @Override
            public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
                changes.add(isChecked);
            }
        });

        // One click goes from true to false, so the selection, the stored value and the single
        // listener call all read false. Reading the store with a default of true proves a value
        // was written.
        item.performClick();
        assertFalse(item.isSelected());
        assertFalse(MusicPreference.getInstance().getBoolean("gapless_playback", true));
        assertEquals(1, changes.size());
        assertFalse(changes.get(0));

        // A stored value wins over the default.
        PreferenceItemView again = new PreferenceItemView(RuntimeEnvironment.getApplication(), attrs);
        assertFalse(again.isSelected());
    }
}
