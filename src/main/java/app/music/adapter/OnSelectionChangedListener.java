/*
 * Callback through which MusicEditAdapter reports the size of its selection after each change.
 */
package app.music.adapter;

public interface OnSelectionChangedListener {
    void onSelectionCountChanged(int count);
}
