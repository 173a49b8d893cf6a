/*
 * Random play order kept as a private shuffled copy of the queue: randomCursor walks that copy,
 * and each move maps the entry found there back to its index in the caller's list through the
 * player's areItemsEqual. startIndex marks where the current round began; reaching it again
 * reshuffles under loop all or manual skips, or ends the round under loop off, after which
 * queueExhausted makes the next call reshuffle. The copy only matches the caller's list while each
 * change is reported through the queue hooks.
 */
package app.playmode;

import android.util.Log;

import com.lb.library.CollectionUtils;
import com.lb.library.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomPlayMode<T> extends PlayQueueListener<T> {

    private final List<T> queue;
    private final Random random;
    private int startIndex;
    private int randomCursor;
    /**
     * Counts previous() steps not yet undone by next(); while it is positive, a forward step that
     * reaches startIndex does not reshuffle.
     */
    private int backSteps;
    private boolean queueExhausted;

    public RandomPlayMode(int loopMode) {
        super(TYPE_RANDOM, loopMode);
        random = new Random();
        queue = new ArrayList<>();
    }

    private int indexOf(List<T> queue, T e) {
        int index = CollectionUtils.indexOf(queue, input -> isSameItem(e, input));
        // Falls back to 0 when the item is absent, so a missing item maps to the first entry.
        return index == -1 ? 0 : index;
    }

    private boolean isSameItem(Object a, Object b) {
        return player.areItemsEqual(b, a);
    }

    private void reshuffleQueue(List<T> queue, int queueCursor) {
        int size = queue.size();
        if (size <= 2) {
            randomCursor = startIndex = 0;
            return;
        }
        // Lists of two or fewer are not shuffled and both cursors go to 0. Otherwise the first
        // size minus max(size / 3, 1) entries and the rest are shuffled as separate blocks, then
        // rotation puts the old first entry at queueCursor; for example size 9 splits 6 and 3, and
        // with cursor 4 both cursors become 4.
        int half = size - Math.max(size / 3, 1);
        shuffleRange(queue, 0, half);
        shuffleRange(queue, half, size);
        java.util.Collections.rotate(queue, queueCursor);
        randomCursor = startIndex = queueCursor;
        if (Logger.DEBUG){
            Log.e("jdoe","reshuffleQueue :"+ this.queue  +" mRandomCursor:"+randomCursor);
        }
    }

    private void shuffleRange(List<T> source, int from, int to) {
        int i = to;
        while (i > from + 1) {
            i--;
            // The swap partner is drawn from [from, i), never i itself; a range of fewer than two
            // entries is left unchanged.
            int index = random.nextInt(i - from) + from;
            T tmp = source.get(i);
            source.set(i, source.get(index));
            source.set(index, tmp);
        }
    }

    @Override
    public List<T> getQueue() {
        return queue;
    }

    @Override
    public MoveResult next(List<T> nowPlaying, int queueCursor, boolean autoComplete) {
        boolean first = backSteps == 0;
        if (!first) {
            backSteps--;
        }
        if (Logger.DEBUG){
            Log.e("jdoe","moveToNext mRandomCursor1:"+queue.get(randomCursor));
        }
        boolean endofQueue = false;
        // A round that ended under loop off is reshuffled here without advancing, and the entry at
        // the new randomCursor is returned.
        if (queueExhausted) {
            queueExhausted = false;
            reshuffleQueue(queue, queueCursor);
        } else {
            int lastIndex = nowPlaying.size() - 1;
            // Loop single under autoComplete with nothing pending matches neither branch, so
            // randomCursor stays and the same item repeats.
            if (counter.hasPending() || loopMode == LOOP_ALL || !autoComplete) {
                counter.decrement();
                randomCursor = ++randomCursor % nowPlaying.size();
                // Coming back to startIndex on a fresh forward step means the order has been
                // walked through once, so a new order is drawn.
                if (first && randomCursor == startIndex) {
                    reshuffleQueue(queue, queueCursor);
                }
            } else if (loopMode == LOOP_OFF) {
                // Loop off ends the round on a one-item list or when the next step would come
                // back to startIndex.
                if (lastIndex == 0 || (randomCursor + 1) % nowPlaying.size() == startIndex) {
                    queueExhausted = true;
                    endofQueue = true;
                } else {
                    randomCursor = ++randomCursor % nowPlaying.size();
                }
            }

        }
        if (Logger.DEBUG){
            Log.e("jdoe","moveToNext mRandomCursor2:"+queue.get(randomCursor));
        }
        return new MoveResult(indexOf(nowPlaying, queue.get(randomCursor)), endofQueue);
    }

    @Override
    public MoveResult previous(List<T> nowPlaying, int queueCursor) {
        backSteps++;
        randomCursor--;
        if (randomCursor < 0) {
            // Wraps below 0 to the last position; backSteps records the step for next().
            randomCursor = nowPlaying.size() - 1;
        }
        return new MoveResult(indexOf(nowPlaying, queue.get(randomCursor)), false);
    }

    @Override
    public void onQueueAdded(List<T> queue, List<T> items, int queueCursor, T cursorElement) {
        super.onQueueAdded(queue, items, queueCursor, cursorElement);
        queueExhausted = false;
        if (Logger.DEBUG){
            Log.e("jdoe","onQueueAdded1 :"+ this.queue  +" mRandomCursor:"+randomCursor);
        }
        this.queue.addAll(items);
        // Only entries after randomCursor are shuffled, so entries already played keep their
        // places and new items mix with the upcoming ones; for example cursor 2 in an order of 5
        // plus 3 new items shuffles positions 3 to 7.
        shuffleRange(this.queue, randomCursor + 1, this.queue.size());
        if (Logger.DEBUG){
            Log.e("jdoe","onQueueAdded2 :"+ this.queue  +" mRandomCursor:"+randomCursor);
        }
    }

    @Override
    public void onQueueAddedNext(List<T> queue, List<T> items, int queueCursor, T cursorElement) {
        super.onQueueAddedNext(queue, items, queueCursor, cursorElement);
        queueExhausted = false;
        if (Logger.DEBUG){
            Log.e("jdoe","onQueueAddedForNext1 :"+ this.queue  +" mRandomCursor:"+randomCursor);
        }
        int pos = 0;
        if (!this.queue.isEmpty()){
            pos = randomCursor + 1;
        }
        // Inserted unshuffled right after randomCursor, or at 0 into an empty order, so they are
        // the next entries reached.
        this.queue.addAll(pos,items);
        if (Logger.DEBUG){
            Log.e("jdoe","onQueueAddedForNext2 :"+ this.queue  +" mRandomCursor:"+randomCursor);
        }
    }

    @Override
    public void onQueueCleared(List<T> queue, int queueCursor, T cursorElement) {
        super.onQueueCleared(queue, queueCursor, cursorElement);
        queueExhausted = false;
        this.queue.clear();
        this.randomCursor = 0;
    }

    @Override
    public void onQueueItemRemoved(List<T> queue, int removedIndex, T removedItem) {
        super.onQueueItemRemoved(queue, removedIndex, removedItem);
        if (!this.queue.isEmpty()) {
            // randomCursor moves to the removed item's place in the order, or to 0 when it is
            // absent; the entry itself stays in the order.
            randomCursor = indexOf(this.queue, removedItem);
        }
    }

    /**
     * Also drops one entry of the order per removed item, then points randomCursor at the current
     * item.
     */
    @Override
    public void onItemsRemoved(List<T> queue, List<T> removed, int queueCursor, T cursorElement) {
        super.onItemsRemoved(queue, removed, queueCursor, cursorElement);
        if (queue.isEmpty()) {
            return;
        }
        for (T item : removed) {
            int index = CollectionUtils.indexOf(this.queue, input -> isSameItem(item, input));
            if (index != -1) {
                this.queue.remove(index);
            }
        }
        // This runs after the per-item calls made by super, so the cursor they set is replaced;
        // startIndex is then clamped, for example from 5 to 3 when the order shrinks to 4.
        randomCursor = indexOf(this.queue, cursorElement);
        startIndex = Math.min(startIndex, this.queue.size() - 1);
    }

    @Override
    public void onQueueInitialized(List<T> queue, int queueCursor, T cursorElement) {
        queueExhausted = false;
        this.queue.clear();
        // The current item goes first and the rest follow in queue order; positions 1 onward are
        // shuffled, and rotating by queueCursor moves the current item to queueCursor. For example
        // [A,B,C,D] with cursor 2 may become [C,B,D,A] after the shuffle and [D,A,C,B] after
        // rotation.
        this.queue.add(cursorElement);
        for (int i = 0, size = queue.size(); i < size; ++i) {
            if (i != queueCursor) {
                this.queue.add(queue.get(i));
            }
        }
        this.shuffleRange(this.queue, 1, this.queue.size());
        java.util.Collections.rotate(this.queue, queueCursor);
        this.startIndex = queueCursor;
        this.randomCursor = queueCursor;
        if (Logger.DEBUG){
            Log.e("jdoe","onQueueInitialized1 :"+ this.queue  +" mRandomCursor:"+randomCursor);
        }
    }

    @Override
    public void onQueueChanged(List<T> queue, List<T> oldQueue, int queueCursor, T cursorElement) {
        super.onQueueChanged(queue, oldQueue, queueCursor, cursorElement);
        // An empty new queue clears the order; otherwise the order is rebuilt around
        // cursorElement.
        if (queue.isEmpty()) {
            onQueueCleared(queue, queueCursor, cursorElement);
        } else {
            onQueueInitialized(queue, queueCursor, cursorElement);
        }
    }

    @Override
    public void onQueueMoved(List<T> queue, int fromPosition, int toPosition) {
        // Only the base counter reset runs; the shuffled order is kept as it is.
        super.onQueueMoved(queue, fromPosition, toPosition);
    }

}
