/*
 * Checks SwipeCallback as an ItemTouchHelper callback over a four-row RecyclerView whose row 0 is
 * a header. The SwipeFilter refuses position 0, so the header gets no movement flags and cannot be
 * a drop target. Dragging a data row swaps adapter items through MoveableAdapter.onItemMove and
 * tells the DraggableHolder when it is picked up and released. Holder records those calls as
 * strings, and Adapter keeps its rows in a list that the test reads back.
 */
package com.prisario.music.view.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeCallbackTest {

    /**
     * Records "selected" and "clear" in the order the callback calls them, so the test checks both
     * that they happen and their order.
     */
    static class Holder extends RecyclerView.ViewHolder implements DraggableHolder {
        final List<String> events = new ArrayList<>();

        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            events.add("selected");
        }

        @Override
        public void onItemClear() {
            events.add("clear");
        }
    }

    /**
     * Row 0 is "header". onItemMove swaps the two entries, which for neighbouring rows gives the
     * same list as moving one of them.
     */
    static class Adapter extends RecyclerView.Adapter<Holder> implements MoveableAdapter {
        final List<String> items = new ArrayList<>(Arrays.asList("header", "a", "b", "c"));

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onItemMove(int from, int to) {
            Collections.swap(items, from, to);
        }
    }

    @Test
    public void dragMovesItemsAndTellsTheHolderButNeverOverTheHeader() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        SwipeCallback callback = new SwipeCallback(new SwipeCallback.SwipeFilter() {
            @Override
            public boolean canSwipe(int viewPosition) {
                // Only position 0, the header, is refused.
                return viewPosition > 0;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        // Measuring and laying out at 400x800 binds the rows, so findViewHolderForAdapterPosition
        // has holders to return.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 800);
        Holder header = (Holder) recyclerView.findViewHolderForAdapterPosition(0);
        Holder a = (Holder) recyclerView.findViewHolderForAdapterPosition(1);
        Holder b = (Holder) recyclerView.findViewHolderForAdapterPosition(2);

        // Zero flags come from the filter refusing position 0, which means the header cannot be
        // dragged.
        assertEquals(0, callback.getMovementFlags(recyclerView, header));
        assertTrue(callback.getMovementFlags(recyclerView, a) != 0);

        // Called directly with the drag state, this reaches the holder's onItemSelected and gives
        // the first recorded event.
        callback.onSelectedChanged(a, ItemTouchHelper.ACTION_STATE_DRAG);
        // Holder a is at position 1 and b at 2, so the swap gives header, b, a, c.
        assertTrue(callback.onMove(recyclerView, a, b));
        assertEquals(Arrays.asList("header", "b", "a", "c"), adapter.items);
        // A move onto the header is refused and the list is left unchanged, so the header stays
        // first.
        assertFalse(callback.onMove(recyclerView, b, header));
        assertEquals("header", adapter.items.get(0));
        // Releasing the row adds "clear" after "selected".
        callback.clearView(recyclerView, a);
        assertEquals(Arrays.asList("selected", "clear"), a.events);
    }
}
