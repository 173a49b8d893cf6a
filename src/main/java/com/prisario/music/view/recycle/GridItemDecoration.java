/*
 * Gives each cell half the padding on every side, so neighbouring cells are a full padding apart.
 * The top inset of first-row cells is replaced with paddingTop.
 */
package com.prisario.music.view.recycle;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even padding around grid cells, with extra space above the first row.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;
    private final int paddingTop;

    public GridItemDecoration(int padding, int paddingTop) {
        this.padding = padding;
        this.paddingTop = paddingTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An odd padding loses 1 here; for example, 9 gives 4 per side.
        int half = padding / 2;
        outRect.set(half, half, half, half);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any manager other than GridLayoutManager counts as one column, so only the first item
        // gets the top space.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        // The first row is taken as the adapter positions below the span count; for example, 3
        // columns gives positions 0, 1 and 2.
        if (parent.getChildAdapterPosition(view) < spanCount) {
            outRect.top = paddingTop;
        }
    }
}
