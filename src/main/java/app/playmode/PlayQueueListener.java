/*
 * Base of the play order strategies: create returns RandomPlayMode for TYPE_RANDOM and
 * SequentialPlayMode for any other type, and each instance fixes its type and loop mode. The queue
 * owner calls next and previous to get a MoveResult index into its list, and calls the onQueue
 * hooks after each change so subclasses can keep their own state in step. The shared PlayCounter
 * counts items added to play next; while it is positive, next advances even under loop single or
 * loop off.
 */
package app.playmode;

import android.util.Log;

import com.prisario.music.model.player.module.QueueHost;
import com.lb.library.Logger;

import java.util.List;

public abstract class PlayQueueListener<T> {

    // play order types
    public static final int TYPE_RANDOM = 0;
    public static final int TYPE_SEQUENTIAL = 1;

    // loop modes
    public static final int LOOP_SINGLE = 0;
    public static final int LOOP_ALL = 1;
    public static final int LOOP_OFF = 2;

    protected final PlayCounter counter;
    protected QueueHost player;

    protected final int type;
    protected final int loopMode;

    PlayQueueListener(int type, int loopMode) {
        this.type = type;
        this.loopMode = loopMode;
        counter = new PlayCounter();
    }

    public static <T> PlayQueueListener<T> create(int type, int loopMode) {
        return type == TYPE_RANDOM ? new RandomPlayMode<>(loopMode)
                : new SequentialPlayMode<>(loopMode);
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getType() {
        return type;
    }

    public List getQueue() {
        return null;
    }

    public boolean isRandom() {
        return type == TYPE_RANDOM;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PlayQueueListener<?> that = (PlayQueueListener<?>) o;

        // Two modes are equal when class, type and loop mode match; the counter, player and any
        // order list are not compared.
        return type == that.type
                && loopMode == that.loopMode;
    }

    public abstract MoveResult next(List<T> queue, int queueCursor, boolean autoComplete);

    public abstract MoveResult previous(List<T> queue, int queueCursor);

    public void onQueueAdded(List<T> queue, List<T> items, int queueCursor, T cursorElement) {
    }

    public void onQueueAddedNext(List<T> queue, List<T> items, int cursor, T element) {
        int size = queue.size();
        int itemsSize = items.size();
        if (itemsSize > 0) {
            // When the queue holds exactly as many items as were added, one fewer is counted:
            // adding 3 with queue size 3 adds 2, while with queue size 10 it adds 3.
            counter.add(size == itemsSize ? itemsSize - 1 : itemsSize);
        }
    }

    public void onQueueCleared(List<T> queue, int queueCursor, T cursorElement) {
        counter.reset();
    }

    public void onQueueItemRemoved(List<T> queue, int removedIndex, T removedItem) {
    }

    public void onQueueInitialized(List<T> queue, int queueCursor, T cursorElement) {
    }

    /**
     * Items taken out of the queue: each is passed to onQueueItemRemoved, or onQueueCleared runs
     * when the queue is left empty.
     */
    public void onItemsRemoved(List<T> queue, List<T> removed, int queueCursor, T cursorElement) {
        if (queue.isEmpty()) {
            onQueueCleared(queue, queueCursor, cursorElement);
            return;
        }
        for (T item : removed) {
            // Each removed item is reported with index -1.
            onQueueItemRemoved(queue, -1, item);
        }
    }

    public void onQueueChanged(List<T> queue, List<T> oldQueue, int queueCursor, T cursorElement) {
        counter.reset();
    }

    public void onQueueMoved(List<T> queue, int fromPosition, int toPosition) {
        counter.reset();
    }

    /**
     * RandomPlayMode compares items through this host, so it must be set before that mode's moves
     * or queue callbacks run.
     */
    public void setPlayer(QueueHost player) {
        this.player = player;
    }

    /**
     * index is a position in the caller's queue; endOfQueue is true only when loop off has
     * finished the list.
     */
    public static class MoveResult {
        private final int index;
        private final boolean endOfQueue;

        public MoveResult(int index, boolean endOfQueue) {
            this.index = index;
            this.endOfQueue = endOfQueue;
        }

        public int getIndex() {
            return index;
        }

        public boolean isEndOfQueue() {
            return endOfQueue;
        }
    }

    protected static class PlayCounter {

        private int count;

        public void add(int size) {
            count += size;
            if (Logger.DEBUG){
                Log.e("jdoe","append :"+count );
            }
        }

        public void reset() {
            if (count > 0) {
                count = 0;
            }
        }

        /**
         * count never goes below zero, so next calls made after the pending items are used up
         * leave it at 0.
         */
        public void decrement() {
            if (count > 0) {
                count--;
            }
        }

        public boolean hasPending() {
            return count > 0;
        }
    }
}
