/*
 * Plays the queue in list order, computing each index from queueCursor alone with no state beyond
 * the inherited counter.
 */
package app.playmode;

import java.util.List;

public class SequentialPlayMode<T> extends PlayQueueListener<T> {

    public SequentialPlayMode(int loopMode) {
        super(TYPE_SEQUENTIAL, loopMode);
    }

    @Override
    public MoveResult next(List<T> queue, int queueCursor, boolean autoComplete) {
        int size = queue.size();
        int lastIndex = size - 1;
        boolean endofQueue = false;
        int index;
        // Pending items, loop all and manual skips advance and wrap past the end: size 5 with
        // cursor 4 gives index 0 and endOfQueue false.
        if (counter.hasPending() || loopMode == LOOP_ALL || !autoComplete) {
            counter.decrement();
            index = queueCursor + 1;
            if (index > lastIndex) {
                index = 0;
            }
        } else if (loopMode == LOOP_OFF) {
            // Under autoComplete, loop off stops at the last item or on a one-item list, returning
            // 0 with endOfQueue true.
            if (lastIndex == 0) {
                index = 0;
                endofQueue = true;
            } else if (queueCursor == lastIndex) {
                index = 0;
                endofQueue = true;
            } else {
                index = queueCursor + 1;
            }
        } else {
            // Loop single under autoComplete stays on queueCursor.
            index = queueCursor;
        }

        return new MoveResult(index, endofQueue);
    }

    @Override
    public MoveResult previous(List<T> queue, int queueCursor) {
        int index = queueCursor - 1;
        if (index < 0) {
            index = queue.size() - 1;
        }
        return new MoveResult(index, false);
    }

}
