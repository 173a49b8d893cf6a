/*
 * An ItemTouchHelper callback for vertical drag reordering. getMovementFlags asks the filter
 * whether the held row may move. onMove checks the target too, then updates the adapter and
 * reports the move. onSelectedChanged and clearView tell DraggableHolder rows when a drag starts
 * and ends. No swipe direction is ever offered, so swipeEnabled alone lets no row be swiped away.
 */
package com.prisario.music.view.recycle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a {@link MoveableAdapter}; rows the filter rejects (headers, ads) stay put.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    /** "Swipe" here means "may be dragged". */
    public interface SwipeFilter {
        /**
         * Receives an adapter position.
         */
        boolean canSwipe(int viewPosition);
    }

    private final SwipeFilter filter;
    /**
     * By default a long press starts a drag and swiping is off.
     */
    private boolean longPressDragEnabled = true;
    private boolean swipeEnabled;

    /** A null filter lets every row move. */
    public SwipeCallback(SwipeFilter filter) {
        this.filter = filter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    private boolean canMove(int position) {
        // A row with no adapter position, such as one being removed, never moves.
        return position != RecyclerView.NO_POSITION && (filter == null || filter.canSwipe(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean the row can't be picked up.
        if (!canMove(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // Up and down only; the swipe directions are empty.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A rejected target, such as a header, is passed over without swapping.
        if (!canMove(to)) {
            return false;
        }
        ((MoveableAdapter) recyclerView.getAdapter()).onItemMove(from, to);
        // Reports the move after the data changed, so the row animates into its new place.
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    /**
     * With empty swipe directions this is not called.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A non-idle state means a drag has started; on idle the holder is null and fails the
        // check.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DraggableHolder) {
            ((DraggableHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the interaction ends, including a cancel, after the base resets the view.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DraggableHolder) {
            ((DraggableHolder) viewHolder).onItemClear();
        }
    }
}
