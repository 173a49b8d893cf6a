/*
 * A linear manager that keeps its own auto-measure flag and catches an IndexOutOfBoundsException
 * thrown during a layout pass.
 */
package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.Logger;

/**
 * LinearLayoutManager that honours setAutoMeasureEnabled and survives the "inconsistency
 * detected" crash when the data changes during a layout.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Starts true, and RecyclerView reads it through isAutoMeasureEnabled when measuring.
     */
    private boolean autoMeasure = true;

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void setAutoMeasureEnabled(boolean enabled) {
        // Only stores the flag; the base setter isn't called, so isAutoMeasureEnabled alone
        // reports it.
        this.autoMeasure = enabled;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return autoMeasure;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            if (Logger.DEBUG) {
                Logger.logException("WrapContentLinearLayoutManager", e);
            }
        }
    }
}
