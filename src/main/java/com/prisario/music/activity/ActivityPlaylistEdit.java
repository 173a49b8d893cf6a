/*
 * Edits a list of playlists passed in the intent. The adapter is given this activity's musicSets
 * and selectedSets, plus an ItemTouchHelper with swipe turned off. The toolbar either toggles
 * select-all or deletes the selection. Deleting updates the in-memory list and the UI at once,
 * then removes each playlist from the database on a worker thread and notifies the controller.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.SwipeCallback;
import com.lb.library.ToastUtils;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.music.adapter.PlaylistEditAdapter;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Playlists to reorder by dragging, select and delete.
 */
public class ActivityPlaylistEdit extends BaseActivity {

    /**
     * Passed to the adapter along with musicSets; a LinkedHashSet keeps the order in which sets
     * were picked, which is the order deleteSelected deletes them in.
     */
    private final Set<MusicSet> selectedSets = new LinkedHashSet<>();
    /**
     * Read once from the intent; this same list object goes to the adapter, so removals here show
     * there after notifyDataSetChanged.
     */
    private ArrayList<MusicSet> musicSets;
    private PlaylistEditAdapter adapter;
    private Toolbar toolbar;

    public static void start(Context context, List<MusicSet> sets) {
        Intent intent = new Intent(context, ActivityPlaylistEdit.class);
        intent.putParcelableArrayListExtra("KEY_MUSIC_SETS", new ArrayList<>(sets));
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (musicSets == null) {
            musicSets = getIntent().getParcelableArrayListExtra("KEY_MUSIC_SETS");
        }
        toolbar = setupToolbar(0);
        toolbar.getMenu().add(0, 1, 0, R.string.select);
        toolbar.getMenu().add(0, 2, 0, R.string.delete);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                // Select toggles: when every playlist is already selected it clears them all;
                // otherwise it selects all, so 2 of 5 picked becomes 5 of 5.
                if (selectedSets.size() == musicSets.size()) {
                    selectedSets.clear();
                } else {
                    selectedSets.addAll(musicSets);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
            } else {
                deleteSelected();
            }
            return true;
        });
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Swipe is off, so the helper handles only drag moves.
        SwipeCallback swipeCallback = new SwipeCallback(null);
        swipeCallback.setSwipeEnabled(false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        adapter = new PlaylistEditAdapter(this, recyclerView, touchHelper, musicSets, selectedSets);
        recyclerView.setAdapter(adapter);
        updateTitle();
    }

    /**
     * Shows how many playlists are selected.
     */
    public void updateTitle() {
        int count = selectedSets.size();
        // Uses the singular string for exactly one; 0, 2 and more use the plural string.
        toolbar.setTitle(count == 1 ? getString(R.string.item_selected, count) : getString(R.string.items_selected, count));
    }

    private void deleteSelected() {
        if (selectedSets.isEmpty()) {
            ToastUtils.show(this, R.string.nothing_selected);
            return;
        }
        // Copied first, because selectedSets is cleared below before the worker reads the sets.
        final List<MusicSet> sets = new ArrayList<>(selectedSets);
        musicSets.removeAll(sets);
        selectedSets.clear();
        adapter.notifyDataSetChanged();
        updateTitle();
        // The database deletes run after the UI already shows the playlists gone.
        TaskRunner.execute(() -> {
            for (MusicSet set : sets) {
                MusicManager.getInstance().deleteMusicSet(set);
            }
            AudioController.getInstance().notifyStateRefresh();
        });
    }
}
