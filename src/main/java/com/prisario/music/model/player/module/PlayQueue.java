/*
 * Keeps an ordered play queue and a cursor into it, with cursorData caching the item at the cursor
 * so callers can tell whether the current item changed. Most mutators run only on the main thread,
 * since checkWorkThread throws elsewhere, and each reports a QueueResult: dataChanged means the
 * current item changed and queueChanged means the list contents changed. A PlayQueueListener, the
 * play-mode object bound to the QueueHost, is told about each change and chooses the next and
 * previous index. shuffle and setQueueListener swap in a new listener.
 */
package com.prisario.music.model.player.module;

import android.util.Log;

import com.lb.library.CollectionUtils;
import com.lb.library.Logger;
import com.lb.library.ObjectUtils;
import com.lb.library.thread.ThreadUtils;

import app.playmode.DefaultQueueListener;
import app.playmode.PlayQueueListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayQueue<T> {
	private final QueueHost<T> source;
	private final List<T> data;
	private int cursor;
	private T cursorData;
	private PlayQueueListener<T> queueListener;

	public PlayQueue(QueueHost<T> source) {
		this.source = source;
		data = new ArrayList<>();
		queueListener = DefaultQueueListener.currentMode();
		queueListener.setPlayer(source);
	}

	private void checkWorkThread() {
		if (!ThreadUtils.isMainThread()) {
			throw new IllegalThreadStateException("Cannot run in work thread!");
		}
	}

	private void reload() {
		data.clear();
		setCursor(0);
		queueListener.onQueueCleared(data, cursor, cursorData);
	}

	/**
	 * Any out-of-range index falls back to 0, and cursorData becomes null when the list is empty;
	 * with three items, setCursor(-1) selects index 0.
	 */
	private void setCursor(int cursor) {
		if (CollectionUtils.isIndexInvalid(data, cursor)) {
			cursor = 0;
			this.cursor = cursor;
			cursorData = data.isEmpty() ? null : data.get(cursor);
		} else {
			this.cursor = cursor;
			cursorData = data.get(cursor);
		}
	}

	/**
	 * A position out of range selects the first item.
	 */
	public QueueResult setDataAt(List<T> list, int position) {
		checkWorkThread();
		// If the contents are equal, only the cursor moves, and the listener gets onQueueInitialized
		// instead of onQueueChanged.
		boolean dataChanged = !CollectionUtils.isEqual(data, list);
		if (dataChanged) {
			data.clear();
			data.addAll(list);
		}
		setCursor(position);
		T current = cursorData;
		if (dataChanged) {
			queueListener.onQueueChanged(data, null, cursor, current);
		} else {
			queueListener.onQueueInitialized(data, cursor, current);
		}
		return QueueResult.create(true, dataChanged);
	}

	public QueueResult setDataAtItem(List<T> list, T item) {
		// An item not in the list gives indexOf -1, which Math.max turns into position 0.
		return setDataAt(list, Math.max(0, list.indexOf(item)));
	}

	/**
	 * Replaces the play-mode listener, then starts at a random index. An empty input leaves an
	 * empty queue with a null current item and sends no listener call, yet still reports both
	 * flags true.
	 */
	public QueueResult shuffle(List<T> list, PlayQueueListener<T> listener) {
		queueListener = listener;
		queueListener.setPlayer(source);
		boolean empty = CollectionUtils.size(list) == 0;
		data.clear();
		if (empty) {
			setCursor(0);
		} else {
			data.addAll(list);
			setCursor(new Random().nextInt(data.size()));
			queueListener.onQueueChanged(data, null, cursor, cursorData);
		}
		if (Logger.DEBUG) {
			Log.e("kestrel", "shuffle mCursor:" + cursor + "mCursorData:" + cursorData);
		}
		return QueueResult.create(true, true);
	}

	public int size() {
		return data.size();
	}

	/**
	 * The cursor follows the item it pointed at: with cursor 2, swap(2, 5) moves the cursor to 5.
	 * Same or invalid indexes return EMPTY, and succeed is false.
	 */
	public QueueResult swap(int oldindex, int newindex) {
		checkWorkThread();
		if (oldindex == newindex || CollectionUtils.isIndexInvalid(data, oldindex) || CollectionUtils.isIndexInvalid(data, newindex)) {
			return QueueResult.EMPTY;
		}
		Collections.swap(data, oldindex, newindex);
		queueListener.onQueueMoved(data, oldindex, newindex);
		if (cursor == oldindex) {
			setCursor(newindex);
		} else if (cursor == newindex) {
			setCursor(oldindex);
		}
		return QueueResult.create(false, false);
	}

	/**
	 * Passes each queue element equal to data to the consumer together with data. When the current
	 * item is among them, setCursor re-reads cursorData from the list.
	 */
	public QueueResult updateEqualItems(T data, PairConsumer<T> consumer) {
		checkWorkThread();
		if (data == null || this.data.isEmpty()) {
			return QueueResult.EMPTY;
		}
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < this.data.size(); i++) {
			if (data.equals(this.data.get(i))) {
				indexes.add(i);
			}
		}
		boolean dataChanged = indexes.contains(cursor);
		boolean queueChanged = !indexes.isEmpty();
		for (int i : indexes) {
			consumer.accept(this.data.get(i), data);
		}
		if (dataChanged) {
			setCursor(cursor);
		}
		return QueueResult.create(dataChanged, queueChanged);
	}

	/**
	 * Matches every queue element against every given item, so the cost is size times items. No
	 * listener is told, and queueChanged is always false.
	 */
	public QueueResult updateItems(List<T> items, PairConsumer<T> consumer) {
		checkWorkThread();
		if (items == null || items.isEmpty() || this.data.isEmpty()) {
			return QueueResult.EMPTY;
		}
		T current = getCurrent();
		boolean dataChanged = current != null && items.contains(current);
		for (int i = 0; i < this.data.size(); i++) {
			for (int j = 0; j < items.size(); j++) {
				if (ObjectUtils.isEqual(items.get(j), this.data.get(i))) {
					consumer.accept(this.data.get(i), items.get(j));
				}
			}
		}
		if (dataChanged) {
			setCursor(cursor);
		}
		return QueueResult.create(dataChanged, false);
	}

	/**
	 * An add to an empty queue selects the new item and reports dataChanged.
	 */
	public QueueResult add(T data) {
		checkWorkThread();
		boolean empty = this.data.isEmpty();
		this.data.add(data);
		if (empty) {
			setCursor(0);
		}
		queueListener.onQueueAdded(this.data, CollectionUtils.asList(data), cursor, cursorData);
		return QueueResult.create(empty, true);
	}

	public QueueResult addAll(List<T> list) {
		checkWorkThread();
		if (list == null || list.isEmpty()) {
			return QueueResult.create(false, false);
		}
		boolean empty = data.isEmpty();
		data.addAll(list);
		if (empty) {
			setCursor(0);
		}
		queueListener.onQueueAdded(data, list, cursor, cursorData);
		return QueueResult.create(empty, true);
	}

	/**
	 * Inserts just after the cursor, so the cursor and current item stay put; with cursor 1 in
	 * four items, the new item lands at index 2. At the last index it is appended, which is the
	 * same spot.
	 */
	public QueueResult addNext(T data) {
		checkWorkThread();
		if (this.data.isEmpty()) {
			this.data.add(data);
			setCursor(0);
			queueListener.onQueueAddedNext(this.data, CollectionUtils.asList(data), cursor, cursorData);
			return QueueResult.create(true, true);
		}
		if (cursor == size() - 1) {
			this.data.add(data);
		} else {
			this.data.add(cursor + 1, data);
		}
		queueListener.onQueueAddedNext(this.data, CollectionUtils.asList(data), cursor, cursorData);
		return QueueResult.create(false, true);
	}

	public QueueResult addAllNext(List<T> list) {
		checkWorkThread();
		if (data.isEmpty()) {
			data.addAll(list);
			setCursor(0);
			queueListener.onQueueAddedNext(data, list, cursor, cursorData);
			return QueueResult.create(true, true);
		}
		if (cursor == size() - 1) {
			data.addAll(list);
		} else {
			data.addAll(cursor + 1, list);
		}
		queueListener.onQueueAddedNext(data, list, cursor, cursorData);
		return QueueResult.create(false, true);
	}

	/**
	 * Removes every element not in list; the removed ones are collected for the listener. If the
	 * current item survives, the cursor follows it without dataChanged: [A,B,C] at C, keeping
	 * [B,C], moves the cursor to 1. If it is removed, indexOf gives -1, setCursor falls back to 0
	 * and dataChanged is true.
	 */
	public QueueResult retainAll(List<T> list) {
		checkWorkThread();
		if (data.isEmpty() || CollectionUtils.size(list) == 0) {
			return QueueResult.EMPTY;
		}
		T current = getCurrent();

		// Lookups go through a HashSet, so elements need consistent equals and hashCode.
		Set<T> changeSet = new HashSet<>(list);
		List<T> changeData = new ArrayList<>();
		CollectionUtils.removeIf(data, changeData, t -> !changeSet.contains(t));
		boolean queueChanged = !changeData.isEmpty();
		boolean dataChanged = false;
		if (queueChanged) {
			int position = data.indexOf(current);
			if (cursor != position) {
				dataChanged = position == -1;
				setCursor(position);
			}
			queueListener.onItemsRemoved(data, changeData, cursor, cursorData);
		}
		return QueueResult.create(dataChanged, queueChanged);
	}

	/**
	 * reload only empties the queue and moves the cursor to 0, then sends onQueueCleared.
	 */
	public QueueResult reloadIfNotEmpty() {
		checkWorkThread();
		if (data.isEmpty()) {
			return QueueResult.EMPTY;
		}
		reload();
		return QueueResult.create(true, true);
	}

	public PlayQueueListener<T> getQueueListener() {
		return queueListener;
	}

	public T getCurrent() {
		return cursorData;
	}

	public int getCursor() {
		return cursor;
	}

	/**
	 * Returns the backing list itself, so changes made through it skip the listener and the
	 * cursor.
	 */
	public List<T> getData() {
		return data;
	}

	public int getSize() {
		return data.size();
	}

	public QueueResult moveToNext(boolean playAll) {
		checkWorkThread();
		if (Logger.DEBUG) {
			Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
			Log.e("AudioPlayerQueue", "moveToNext useMode->" + playAll);
		}
		if (data.isEmpty()) {
			return QueueResult.EMPTY;
		}
		int oldCursor = cursor;
		// The listener picks the next index. At the end of the queue succeed is false, and
		// dataChanged still says whether the cursor moved.
		PlayQueueListener.MoveResult moveResult = queueListener.next(data, cursor, playAll);
		setCursor(moveResult.getIndex());
		if (moveResult.isEndOfQueue()) {
			QueueResult queueResult = new QueueResult();
			queueResult.succeed = false;
			queueResult.dataChanged = oldCursor != cursor;
			queueResult.queueChanged = false;
			return queueResult;
		} else {
			return QueueResult.create(true, false);
		}
	}

	public QueueResult moveToPrevious() {
		checkWorkThread();
		if (data.isEmpty()) {
			return QueueResult.EMPTY;
		}
		PlayQueueListener.MoveResult moveResult = queueListener.previous(data, cursor);
		setCursor(moveResult.getIndex());
		return QueueResult.create(true, false);
	}

	public QueueResult removeAt(int position) {
		return removeIf((data, index) -> position == index);
	}

	/**
	 * Each removed item at or before the cursor's original index lowers the cursor by one. In
	 * [A,B,C,D] with cursor 2, removing A gives cursor 1, still C; removing C itself gives 1,
	 * which is B. Removing index 0 while at 0 gives -1, which setCursor turns into 0.
	 */
	public QueueResult removeIf(IndexedPredicate<T> predicate) {
		checkWorkThread();
		if (predicate == null || data.isEmpty()) {
			return QueueResult.EMPTY;
		}
		T current = getCurrent();

		List<T> removeData = new ArrayList<>();
		AtomicInteger originalIndex = new AtomicInteger(0);
		AtomicInteger index = new AtomicInteger(cursor);
		CollectionUtils.removeIf(data, removeData, data -> {
			Integer value = originalIndex.get();
			boolean match = predicate.test(data, value);
			if (match) {
				if (value <= index.get()) {
					index.set(index.decrementAndGet());
				}
			}
			originalIndex.set(originalIndex.incrementAndGet());
			return match;
		});
		boolean dataChanged = index.get() != cursor;
		boolean queueChanged = !removeData.isEmpty();
		if (dataChanged) {
			setCursor(index.get());
		}
		// The listener is called even when nothing matched. The returned dataChanged compares the
		// current items, not the indexes.
		queueListener.onItemsRemoved(data, removeData, cursor, cursorData);
		return QueueResult.create(!ObjectUtils.isEqual(current, getCurrent()), queueChanged);
	}

	public QueueResult removeAll(List<T> list) {
		return removeIf((t, index) -> list.contains(t));
	}

	/**
	 * An item not in the queue is appended and selected, and the listener gets onQueueAdded. An
	 * item already present is only selected, and dataChanged is true when the cursor moves.
	 */
	public QueueResult selectItem(T item) {
		checkWorkThread();
		boolean empty = data.isEmpty();
		int index = data.indexOf(item);
		boolean dataChanged, queueChanged;
		if (index == -1) {
			dataChanged = queueChanged = true;
			data.add(item);
			index = data.size() - 1;
		} else {
			dataChanged = empty || cursor != index;
			queueChanged = false;
		}
		if (dataChanged) {
			setCursor(index);
		}
		if (queueChanged) {
			queueListener.onQueueAdded(data, CollectionUtils.asList(item), cursor, cursorData);
		}
		return QueueResult.create(dataChanged, queueChanged);
	}

	/**
	 * Binds the new listener to the host and replays the current queue to it when the queue is not
	 * empty.
	 */
	public void setQueueListener(PlayQueueListener<T> queueListener) {
		this.queueListener = queueListener;
		queueListener.setPlayer(source);
		if (!data.isEmpty()) {
			queueListener.onQueueChanged(data, null, cursor, cursorData);
		}
	}

	/**
	 * An invalid index selects 0. The listener is always told through onQueueInitialized, even
	 * when the cursor is unchanged.
	 */
	public QueueResult moveTo(int newCursor) {
		checkWorkThread();
		setCursor(newCursor);
		T current = cursorData;
		queueListener.onQueueInitialized(data, cursor, current);
		return QueueResult.create(true, false);
	}

	public interface PairConsumer<T> {
		void accept(T t, T data);
	}

	public interface IndexedPredicate<T> {
		boolean test(T data, int index);
	}

	public static class QueueResult {
		/**
		 * EMPTY keeps all three flags false, so succeed is false, unlike any result from create.
		 */
		public static final QueueResult EMPTY;
		private boolean succeed;
		private boolean dataChanged;
		private boolean queueChanged;

		static {
			EMPTY = new QueueResult();
		}

		public static QueueResult create(boolean dataChanged, boolean queueChanged) {
			QueueResult r = new QueueResult();
			r.succeed = true;
			r.dataChanged = dataChanged;
			r.queueChanged = queueChanged;
			return r;
		}

		public boolean isDataChanged() {
			return dataChanged;
		}

		public boolean isQueueChanged() {
			return queueChanged;
		}

		public boolean isSucceed() {
			return succeed;
		}

		@Override
		public String toString() {
			return "QueueResult{" +
					"succeed=" + succeed +
					", dataChanged=" + dataChanged +
					", queueChanged=" + queueChanged +
					'}';
		}
	}
}
