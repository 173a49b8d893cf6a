/*
 * The AndroidX pager with nothing added; LoopViewPager builds on this type.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player's pager.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
