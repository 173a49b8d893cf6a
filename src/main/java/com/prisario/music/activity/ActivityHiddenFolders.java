/*
 * Lists the hidden folders and songs. doInBackground fetches both from MusicManager as a pair, and
 * onLoadFinished hands the pair to the adapter and shows the empty view when the adapter has no
 * items. A state refresh reloads the list, and the toolbar item opens the screen for hiding more
 * folders.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.tuple.Pair;

import app.data.db.MusicManager;
import app.music.adapter.ArtworkLoaderAdapter;

import free.download.mp3.audio.music.R;

import java.util.List;

/**
 * The hidden folders and songs; a row's icon unhides it, the toolbar adds more.
 */
public class ActivityHiddenFolders extends BaseActivity {

    private ArtworkLoaderAdapter adapter;
    private EmptyViewController emptyView;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityHiddenFolders.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = setupToolbar(R.string.hidden_folders);
        toolbar.getMenu().add(R.string.add_hidden_folders);
        toolbar.setOnMenuItemClickListener(item -> {
            ActivityHiddenFoldersAdd.start(this);
            return true;
        });
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArtworkLoaderAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setImage(R.drawable.folder_empty_image);
        emptyView.setEmptyText(getString(R.string.no_hidden_folders));
        reloadData();
    }

    @Override
    protected Object doInBackground(Object tag) {
        return MusicManager.getInstance().getHiddenItems();
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        // The cast matches the pair that doInBackground returns.
        adapter.setData((Pair<List<MusicSet>, List<Music>>) result);
        // The adapter's count covers both folders and songs, so the empty view appears only when
        // both lists are empty.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    public void onStateRefresh() {
        // Any state refresh reloads the whole list.
        reloadData();
    }
}
