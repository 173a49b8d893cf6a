/*
 * An adapter base that forwards RecyclerView's three calls to typed abstract methods. The item
 * count is the data count, and creation and binding go to onCreateItem and onBindItem with
 * ItemViewHolder.
 */
package com.prisario.music.view.recycle;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter over a data list whose rows are all {@link ItemViewHolder}s.
 */
public abstract class RecycleHolders extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Taken as the row count directly, with no extra header or footer rows.
     */
    public abstract int getDataCount();

    public abstract ItemViewHolder onCreateItem(ViewGroup parent, int viewType);

    public abstract void onBindItem(ItemViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder comes from onCreateItem, which is what makes the cast in onBindViewHolder
        // hold.
        return onCreateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter position is passed on unchanged as the data position.
        onBindItem((ItemViewHolder) holder, position);
    }
}
