/*
 * Callback for a click on a file tree node, given together with the clicked view.
 */
package app.browse.tree;

import android.view.View;

public interface FileNodeListener {

    void onNodeClick(FileNode fileNode, View view);
}
