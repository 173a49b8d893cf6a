package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages of a {@link LoopViewPager}, made and bound as holders at their real position; the pager
 * repeats them.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public static class LoopPageHolder {
        public final View itemView;
        int position;

        public LoopPageHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The real position this page shows. */
        public int getPosition() {
            return position;
        }
    }

    private final List<LoopPageHolder> holders = new ArrayList<>();

    public abstract LoopPageHolder createHolder(int position);

    public abstract void bindHolder(LoopPageHolder holder);

    /** True when the holder's page no longer shows the data at its position and needs a rebind. */
    public abstract boolean needsRebind(LoopPageHolder holder);

    /** The pages alive now. */
    public Collection<LoopPageHolder> getHolders() {
        return holders;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LoopPageHolder holder = createHolder(position);
        holder.position = position;
        bindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LoopPageHolder holder = (LoopPageHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((LoopPageHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(Object object) {
        LoopPageHolder holder = (LoopPageHolder) object;
        if (holder.position >= getCount() || needsRebind(holder)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
