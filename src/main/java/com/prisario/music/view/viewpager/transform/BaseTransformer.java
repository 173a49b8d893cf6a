package com.prisario.music.view.viewpager.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page-turn effects of the player's pager. Each effect moves one page by its offset from the
 * centre: 0 is the current page, -1 a page to the left and 1 a page to the right.
 */
public abstract class BaseTransformer {

    protected abstract void transformPage(View page, float position);

    /**
     * True when the effect draws a page outside its own bounds, so the pager must not clip it.
     */
    protected boolean needsClipping() {
        return false;
    }

    protected static float lerp(float value, float min) {
        return Math.max(min, value);
    }

    /**
     * The pager's entry: hand this to ViewPager.setPageTransformer.
     */
    public ViewPager.PageTransformer asPageTransformer() {
        return new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                BaseTransformer.this.transformPage(page, position);
            }
        };
    }
}
