/*
 * Mirrors AudioController's queue in a QueueAdapter, reloading the whole list on every queue
 * change and marking the playing song when the song changes. Every edit goes to AudioController:
 * drags call swapMusic, the row icons remove or toggle favourite, and a plain tap plays through
 * setQueue. The two toolbar items are refused with a toast while the list is empty.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ToastUtils;
import com.lb.library.listener.OnItemClickListener;
import com.lb.library.listener.OnItemLongClickListener;

import app.dialog.CommonDialog;
import app.dialog.MusicMenuDialog2;
import app.dialog.action.ActionData;
import app.music.adapter.QueueAdapter;

import free.download.mp3.audio.music.R;

/**
 * The play queue on a screen of its own: tap plays, drag reorders, the row icons remove and
 * favourite, a long press opens the row's menu; the toolbar adds the queue to a playlist or clears it.
 */
public class QueueListActivity extends BaseActivity implements OnItemClickListener<Music>, OnItemLongClickListener<Music> {

    private QueueAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = setupToolbar(R.string.widget_name_list);
        // Ids 1 and 2 are matched in the listener below; any id other than 1 is treated as clear.
        toolbar.getMenu().add(0, 1, 0, R.string.add_to_list);
        toolbar.getMenu().add(0, 2, 0, R.string.clear);
        toolbar.setOnMenuItemClickListener(item -> {
            if (adapter.getItemCount() == 0) {
                ToastUtils.show(this, R.string.list_is_empty);
            } else if (item.getItemId() == 1) {
                ActivityPlaylistSelect.start(this, AudioController.getInstance().getMusicList(false));
            } else {
                // Clearing asks first, through CommonDialog type 4 with MusicSet(-9) carried in
                // ActionData.
                ActionData actionData = new ActionData();
                actionData.setMusicSet(new MusicSet(-9));
                CommonDialog.newInstanceWithData(4, actionData).show(getSupportFragmentManager(), null);
            }
            return true;
        });
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QueueAdapter(this, getLayoutInflater());
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
        recyclerView.setAdapter(adapter);
        // Only up and down drags are enabled; the swipe directions are 0, so swiping is off and
        // onSwiped has nothing to handle.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // The queue is swapped first, then the adapter is told of the move. Returning true
                // accepts each step, so dragging across three rows makes three adjacent swaps.
                AudioController.getInstance().swapMusic(from.getAdapterPosition(), to.getAdapterPosition());
                adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
        reloadQueue();
    }

    @Override
    public void onItemClick(Music music, View view, int position) {
        if (view.getId() == R.id.music_item_remove) {
            AudioController.getInstance().removeMusic(music);
        } else if (view.getId() == R.id.music_item_favorite) {
            AudioController.getInstance().toggleFavorite(music);
        } else {
            // A tap anywhere else on the row plays the queue from the tapped position.
            AudioController.getInstance().setQueue(null, position);
        }
    }

    @Override
    public void onItemLongClick(Music music, View view, int position) {
        MusicMenuDialog2.newInstance(music).show(getSupportFragmentManager(), null);
    }

    @Override
    public void reloadQueue() {
        // The whole list is replaced on each reload rather than updated item by item.
        adapter.setMusics(AudioController.getInstance().getMusicList(false));
    }

    @Override
    public void onQueueChanged() {
        reloadQueue();
    }

    @Override
    public void onMusicChanged(Music music) {
        adapter.setPlayingMusic(music);
    }
}
