/*
 * Runs a text search over songs. Each text change reloads with the trimmed query as the tag. The
 * background task loads the song list once, caches it in allMusics, and filters it with search. A
 * finished load is dropped unless its query still matches the field, so an older search can't
 * overwrite a newer one. A tap plays from either the cached list or the shown results; a long tap
 * opens the song menu.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import com.lb.library.listener.OnItemClickListener;
import com.lb.library.listener.OnItemLongClickListener;

import app.data.db.MusicManager;
import app.dialog.MusicMenuDialog;
import app.music.adapter.MusicListAdapter;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the library's songs by title, artist and album. A tap plays the song with all songs or
 * with the results as the queue, as the "queue for searching" setting says.
 */
public class ActivitySearch extends BaseActivity implements TextWatcher, OnItemClickListener<Music>, OnItemLongClickListener<Music> {

    private EditText searchEdit;
    private MusicListAdapter adapter;
    private EmptyViewController emptyView;
    /**
     * Cache for doInBackground; onMusicListChanged clears it so the next search reloads.
     */
    private List<Music> allMusics;

    public static void start(Context context) {
        AndroidUtil.start(context, ActivitySearch.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        setupToolbar(0);
        searchEdit = findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        findViewById(R.id.search_edit_clear).setOnClickListener(v -> searchEdit.setText(""));
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicListAdapter(this, getLayoutInflater());
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        reloadData();
    }

    @Override
    protected Object doInBackground(Object tag) {
        // Set on the background thread and read on the UI thread in onItemClick.
        if (allMusics == null) {
            allMusics = MusicManager.getInstance().getMusics(new MusicSet(-1));
        }
        return search(allMusics, (String) tag);
    }

    /**
     * The songs whose title, artist or album holds the query, case ignored; none for an empty query.
     */
    static List<Music> search(List<Music> musics, String query) {
        List<Music> result = new ArrayList<>();
        // An empty or null query returns no songs, not all of them.
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        // The query is lower-cased once and each field in contains, so "BeAt" matches "beat it".
        String q = query.toLowerCase();
        for (Music music : musics) {
            if (contains(music.getTitle(), q) || contains(music.getArtist(), q) || contains(music.getAlbum(), q)) {
                result.add(music);
            }
        }
        return result;
    }

    private static boolean contains(String text, String query) {
        // A null field never matches.
        return text != null && text.toLowerCase().contains(query);
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        // Drops stale results: after typing "ab" then "abc", the result tagged "ab" arrives while
        // the field says "abc" and is ignored.
        if (!TextUtils.equals((String) tag, searchEdit.getText().toString().trim())) {
            return;
        }
        adapter.setMusicList((List<Music>) result);
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    public void reloadData() {
        // Trimming means " rock " and "rock" run the same search and pass the tag check in
        // onLoadFinished.
        loadData(searchEdit.getText().toString().trim());
    }

    @Override
    public void onMusicListChanged() {
        // Dropping the cache makes the next doInBackground read the changed song list.
        allMusics = null;
        reloadData();
    }

    @Override
    public void onMusicChanged(Music music) {
        adapter.setPlayingMusic(music);
    }

    @Override
    public void onItemClick(Music music, View view, int position) {
        // A setting of 0 queues the cached full list; any other value, or no cache yet, queues the
        // results shown.
        boolean all = MusicPreference.getInstance().getQueueForSearching() == 0 && allMusics != null;
        AudioController.getInstance().setMusicWithSet(new MusicSet(-1), all ? allMusics : adapter.getMusicList(), music,
                MusicPreference.getInstance().isTrackClickOperation() ? 1 : 2);
    }

    @Override
    public void onItemLongClick(Music music, View view, int position) {
        MusicMenuDialog.newInstance(music, new MusicSet(-1)).show(getSupportFragmentManager(), null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        reloadData();
    }
}
