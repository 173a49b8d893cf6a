/*
 * Keeps an optional empty view's visibility in step with the adapter's item count. A data observer
 * on the current adapter re-checks on full changes, inserts and removes. setAdapter moves the
 * observer from the old adapter to the new one. setEmptyView applies the state at once.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view while its adapter has no rows.
 */
public class MusicRecyclerView extends RecyclerView {

    /**
     * Shown while the list has no rows; hidden otherwise.
     */
    private View emptyView;

    /**
     * Only notifications that can change the count are handled; moves and range changes keep it
     * the same.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering first stops the old adapter updating this view. It also keeps a
            // repeated setAdapter with the same adapter from registering the observer twice, which
            // throws IllegalStateException.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Applies the state at once, as a new adapter may already hold rows.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // A missing adapter counts as empty.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
