/*
 * Wraps a LoopPagerAdapter in a second PagerAdapter whose count repeats the real pages LOOPS
 * times, and turns each virtual position into a real one with a modulo. It does this both when
 * pages are made and when scroll and selection events reach the registered LoopPageListeners.
 * setCurrentItem goes the other way: it takes a real position and picks the virtual copy nearest
 * the current item. State shared across these paths is the real adapter, used for the count, and a
 * dragging flag that tags selections.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager whose pages loop: the real pages are repeated over a large virtual range, so swiping
 * past the last page shows the first. Positions given to and reported by it are real ones.
 */
public class LoopViewPager extends ViewPager {

    /**
     * Receives the pager's events with positions already reduced to real ones.
     */
    public interface LoopPageListener {
        void onPageSelected(int position, boolean userInitiated);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    /** How many times the real pages are repeated. */
    private static final int LOOPS = 1000;

    /**
     * Each dispatch iterates over a copy, so a listener may add another listener from inside a
     * callback without breaking the loop.
     */
    private final List<LoopPageListener> listeners = new ArrayList<>();
    private LoopPagerAdapter adapter;
    /**
     * Set from SCROLL_STATE_DRAGGING until SCROLL_STATE_IDLE. SETTLING leaves it alone, so a
     * selection reached by the settle after a swipe still counts as user-initiated.
     */
    private boolean dragging;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (LoopPageListener l : new ArrayList<>(listeners)) {
                    l.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (LoopPageListener l : new ArrayList<>(listeners)) {
                    // A selection made while no drag is in progress, such as from setCurrentItem,
                    // reports false.
                    l.onPageSelected(toReal(position), dragging);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                }
                for (LoopPageListener l : new ArrayList<>(listeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int realCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int toReal(int virtual) {
        int count = realCount();
        // Example with 5 real pages: virtual 2503 gives real 3. A count of 0 returns 0 instead of
        // dividing by zero.
        return count == 0 ? 0 : virtual % count;
    }

    public void setAdapter(final LoopPagerAdapter adapter) {
        this.adapter = adapter;
        final PagerAdapter loop = new PagerAdapter() {
            @Override
            public int getCount() {
                int count = adapter.getCount();
                // 5 pages become 5000 virtual ones. A single page or none is not repeated, so
                // there is nothing to swipe round to.
                return count > 1 ? count * LOOPS : count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The real adapter gets the real index, so each holder keeps its real position for
                // binding and getItemPosition.
                return adapter.instantiateItem(container, toReal(position));
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The virtual position is passed through unchanged; the inner destroyItem works
                // from the holder object alone.
                adapter.destroyItem(container, position, object);
            }

            @Override
            public boolean isViewFromObject(android.view.View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.getItemPosition(object);
            }
        };
        // Changes announced by the real adapter are forwarded to the wrapper, so the pager
        // re-reads the count and asks getItemPosition for each live page.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loop.notifyDataSetChanged();
            }
        });
        // The pager itself only ever sees the wrapper and its virtual positions.
        super.setAdapter(loop);
    }

    /** Moves to the real position, the nearest way round when smooth. */
    public void setCurrentItem(int position, boolean smooth) {
        int count = realCount();
        // With no loop, real and virtual positions are the same.
        if (count <= 1) {
            super.setCurrentItem(position, smooth);
            return;
        }
        int current = getCurrentItem();
        // In the first or last copy there is no room to move both ways, so the item jumps without
        // animation to the middle copy. With 5 pages that is 5 * 500 = 2500.
        if (current < count || current >= count * (LOOPS - 1)) {
            current = count * (LOOPS / 2);
            smooth = false;
        }
        // Start of the current copy plus the real position, then shifted by one copy if that is
        // more than half the pages away. With 5 pages, current 2503 and position 0: target 2500 is
        // 3 back, beyond 5 / 2 = 2, so it becomes 2505, two pages forward past the last page.
        int target = current - current % count + position;
        if (target - current > count / 2) {
            target -= count;
        } else if (current - target > count / 2) {
            target += count;
        }
        super.setCurrentItem(target, smooth);
    }

    public void addPageListener(LoopPageListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the pager neither intercepts nor handles touches, so it cannot be
        // swiped.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
