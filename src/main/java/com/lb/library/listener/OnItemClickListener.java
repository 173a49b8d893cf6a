/*
 * Callback for a tapped item, passing the item, its view and position.
 */
package com.lb.library.listener;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(T item, View view, int position);
}
