/*
 * Shows songs as a folder tree. A background load groups songs by parent path into folderMusics,
 * fills visibleMusics from set -1, and rebuilds the current folder's children; the UI thread then
 * shows that folder. Opening a folder saves the scroll position on the node being left, builds the
 * child from the same map and shows it, and back goes to the parent and restores its saved
 * position. The map and set are locked on folderMusics because both the background load and UI
 * clicks use them. Tapping a song restores it, opens its menu or plays it, depending on
 * visibleMusics and the tapped view.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;

import app.browse.tree.FileNode;
import app.browse.tree.FileNodeListener;
import app.browse.tree.FileTreeBuilder;
import app.browse.tree.FolderNode;
import app.browse.tree.MusicNode;
import app.data.db.MusicManager;
import app.dialog.DirectoryRestoreDialog;
import app.dialog.MusicMenuDialog;
import app.music.adapter.DirectoryAdapter;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Browses the storage folders and the songs in them. Hidden and removed songs are listed too and
 * offer to be restored; back walks up the tree.
 */
public class ActivityMusicDirectory extends BaseActivity implements FileNodeListener {

    /**
     * Songs keyed by folder path; the whole map is replaced on each load, under a lock on itself.
     */
    private final Map<String, List<Music>> folderMusics = new HashMap<>();
    /**
     * Songs from set -1; a song in the tree but not here opens the restore dialog instead of
     * playing.
     */
    private final Set<Music> visibleMusics = new HashSet<>();
    /**
     * initView builds a root only while this is null, so a later initView keeps the folder the
     * user is in.
     */
    private FolderNode current;
    private DirectoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityMusicDirectory.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbar = setupToolbar(0);
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DirectoryAdapter(this, getLayoutInflater());
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        if (current == null) {
            current = FileTreeBuilder.createRoot(this);
        }
        reloadData();
    }

    @Override
    protected Object doInBackground(Object tag) {
        Map<String, List<Music>> map = new HashMap<>();
        // The map is built outside the lock so the lock is held only for the swap below.
        for (Music music : MusicManager.getInstance().getMusics(new MusicSet(-16))) {
            String folder = FileUtil.getParentPath(music.getPath());
            List<Music> list = map.get(folder);
            if (list == null) {
                list = new ArrayList<>();
                map.put(folder, list);
            }
            list.add(music);
        }
        // The swap and tree refresh take the same lock as onNodeClick, so a click never reads a
        // half-filled map or set.
        synchronized (folderMusics) {
            folderMusics.clear();
            folderMusics.putAll(map);
            visibleMusics.clear();
            visibleMusics.addAll(MusicManager.getInstance().getMusics(new MusicSet(-1)));
            // Only the current folder and its direct children are refreshed here; deeper folders
            // are refreshed when they are opened in onNodeClick.
            FileTreeBuilder.refreshChildren(current, folderMusics);
            FileTreeBuilder.refreshFolders(current.getChildren(), folderMusics);
        }
        return current;
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        // doInBackground returned the folder current at that time, so if the user has since moved
        // to another folder the result is dropped.
        if (result == current) {
            show(current);
        }
    }

    @Override
    public void onStateRefresh() {
        reloadData();
    }

    private void show(FolderNode folder) {
        current = folder;
        toolbar.setTitle(folder.getName());
        adapter.setItems(folder.getChildren());
        // Restores the row and pixel offset saved when this folder was left.
        layoutManager.scrollToPositionWithOffset(folder.getSavedPosition(), folder.getSavedOffset());
    }

    @Override
    public void onNodeClick(FileNode node, View view) {
        if (node.isDirectory()) {
            // Saves the first visible row and its top offset on the folder being left, so back can
            // return to it; the offset is 0 when no row is laid out.
            View first = layoutManager.getChildAt(0);
            current.setSavedPosition(layoutManager.findFirstVisibleItemPosition());
            current.setSavedOffset(first == null ? 0 : first.getTop());
            FolderNode folder = (FolderNode) node;
            synchronized (folderMusics) {
                // A folder's children are built once; its subfolders are refreshed on every visit.
                if (!folder.isLoaded()) {
                    FileTreeBuilder.refreshChildren(folder, folderMusics);
                }
                FileTreeBuilder.refreshFolders(folder.getChildren(), folderMusics);
            }
            show(folder);
            return;
        }
        Music music = ((MusicNode) node).getMusic();
        if (!visibleMusics.contains(music)) {
            DirectoryRestoreDialog.newInstance(music).show(getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.music_item_menu) {
            MusicMenuDialog.newInstance(music, MusicSetUtil.createMusicDirectorySet(this)).show(getSupportFragmentManager(), null);
        } else {
            // retainAll drops hidden or removed songs, so only visible songs of this folder form
            // the queue.
            List<Music> musics = current.getMusicList(null);
            musics.retainAll(visibleMusics);
            AudioController.getInstance().setMusicWithSet(MusicSetUtil.createMusicDirectorySet(this), musics, music,
                    MusicPreference.getInstance().isTrackClickOperation() ? 1 : 2);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        adapter.setPlayingMusic(music);
    }

    @Override
    public void onBackPressed() {
        // Back moves up one folder until the root, whose parent is null, then closes as usual.
        if (current.getParent() != null) {
            show(current.getParent());
        } else {
            super.onBackPressed();
        }
    }
}
