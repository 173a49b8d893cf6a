/*
 * Checks that LoopViewPager over a three-page LoopPagerAdapter wraps around. Stepping forward from
 * the last page lands on the first, and asking for the last page from the first goes one page
 * back. A listener records each selected position, so the test checks the order of selections as
 * well as the current item. A second test checks that FadeScaleTransformer's page transformer sets
 * alpha to 0.5 for a page half way off.
 */
package com.prisario.music.view.viewpager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.prisario.music.view.viewpager.transform.FadeScaleTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    @Test
    public void pagerWrapsFromTheLastPageToTheFirstAndBack() {
        final LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication(), null);
        // Three pages. Each holder wraps a new TextView that bindHolder labels with the holder's
        // position.
        pager.setAdapter(new LoopPagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public LoopPageHolder createHolder(int position) {
                return new LoopPageHolder(new TextView(pager.getContext()));
            }

            @Override
            public void bindHolder(LoopPageHolder holder) {
                ((TextView) holder.itemView).setText("page " + holder.getPosition());
            }

            @Override
            public boolean needsRebind(LoopPageHolder holder) {
                return false;
            }
        });
        final List<Integer> selected = new ArrayList<>();
        // Only onPageSelected is recorded. The scroll callbacks are left empty.
        pager.addPageListener(new LoopViewPager.LoopPageListener() {
            @Override
            public void onPageSelected(int position, boolean userInitiated) {
                selected.add(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Gives the pager a 300x100 size before any page is selected.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 100);

        pager.setCurrentItem(2, false);
        // The current item is read back instead of assumed to be 2, and the later check compares
        // against this value.
        int last = pager.getCurrentItem();
        // One page on from the last real page is the first one.
        pager.setCurrentItem(last + 1);
        // And the nearest way from the first page to the last is one page back.
        pager.setCurrentItem(2, true);
        assertEquals(last, pager.getCurrentItem());
        // Two pages back from the last page is page 0, which is the fourth selection.
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        // The expected selections, in order, are 2 at the start, 0 after wrapping forward, 2 after
        // wrapping back, and 0 after the final step.
        assertEquals(Integer.valueOf(2), selected.get(0));
        assertEquals(Integer.valueOf(0), selected.get(1));
        assertEquals(Integer.valueOf(2), selected.get(2));
        assertEquals(Integer.valueOf(0), selected.get(3));
    }

    @Test
    public void theFadeScaleEffectFadesAPageHalfWayOut() {
        View page = new View(RuntimeEnvironment.getApplication());
        new FadeScaleTransformer().asPageTransformer().transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
    }
}
