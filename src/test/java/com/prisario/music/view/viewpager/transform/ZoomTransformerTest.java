/*
 * Checks ZoomTransformer's page transformer on a 400px page. To the right it shrinks with
 * position, down to a floor of 0.5, and shifts left. To the left it keeps full scale.
 */
package com.prisario.music.view.viewpager.transform;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomTransformerTest {

    @Test
    public void rightPageShrinksAndDriftsBackButNotBelowHalf() {
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 400, 400);
        ViewPager.PageTransformer transformer = new ZoomTransformer().asPageTransformer();

        // A scale of 0.75 equals 1 minus the position of 0.25.
        transformer.transformPage(page, 0.25f);
        assertEquals(0.75f, page.getScaleX(), 0.001f);
        assertEquals(-25f, page.getTranslationX(), 0.001f);

        // 1 minus 0.9 would give 0.1, but the scale stops at 0.5.
        transformer.transformPage(page, 0.9f);
        assertEquals(0.5f, page.getScaleY(), 0.001f);

        transformer.transformPage(page, -0.5f);
        assertEquals(1f, page.getScaleX(), 0.001f);
        // The shift of -200 equals the position of -0.5 times the 400px width.
        assertEquals(-200f, page.getTranslationX(), 0.001f);
    }
}
