package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even space around grid cells: half the spacing on each side of a cell, plus padding at the
 * list's edge.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int padding;

    public SpaceItemDecoration(int space) {
        this(space, 0);
    }

    public SpaceItemDecoration(int spacing, int padding) {
        this.spacing = spacing;
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
        if (padding != 0 && parent.getPaddingLeft() != padding - half) {
            parent.setPadding(padding - half, padding - half, padding - half, padding - half);
            parent.setClipToPadding(false);
        }
    }
}
