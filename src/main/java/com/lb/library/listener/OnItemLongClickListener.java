/*
 * Callback for a long-pressed item, passing the item, its view and position.
 */
package com.lb.library.listener;

import android.view.View;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(T item, View view, int position);
}
