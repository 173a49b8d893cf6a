/*
 * Lets the user tick songs and add them to the playlist passed in the intent. The song list loads
 * in the background, and the search field narrows the adapter with a lower-cased query. The
 * toolbar's add item collects the ticked songs and writes them on a worker thread. It then
 * finishes on the UI thread with a toast that tells whether the add succeeded.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ToastUtils;

import app.core.music.model.select.MusicItem;
import app.core.music.model.select.Selectable;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.music.adapter.FolderAdapter;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks library songs (filtered by the search field) and adds them to a playlist.
 */
public class ActivityMusicSelect extends BaseActivity implements TextWatcher {

    private FolderAdapter adapter;
    private MusicSet musicSet;

    public static void startForSet(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        // The result is true when the base check is true or when no playlist came with the intent;
        // addSelected calls musicSet.getId(), so it needs musicSet to be set.
        return super.parseIntent(bundle) || musicSet == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = setupToolbar(R.string.select_musics);
        toolbar.getMenu().add(R.string.add);
        toolbar.setOnMenuItemClickListener(item -> {
            addSelected();
            return true;
        });
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderAdapter(this);
        adapter.setMode(1, "");
        recyclerView.setAdapter(adapter);
        final EditText searchEdit = findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        findViewById(R.id.search_edit_clear).setOnClickListener(v -> searchEdit.setText(""));
        reloadData();
    }

    @Override
    protected Object doInBackground(Object tag) {
        // Loads the full list; the query is applied in the adapter, not here.
        return MusicManager.getInstance().getMusics(new MusicSet(-1));
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        adapter.setMusics((List<Music>) result);
    }

    private void addSelected() {
        final List<Music> musics = new ArrayList<>();
        // Each selected item is cast to MusicItem to get its song.
        for (Selectable item : adapter.getSelected()) {
            musics.add(((MusicItem) item).getMusic());
        }
        // With nothing ticked, shows a toast and stays open without touching the database.
        if (musics.isEmpty()) {
            ToastUtils.show(this, R.string.nothing_selected);
            return;
        }
        // The database write runs off the UI thread; the toast and finish are posted back because
        // views may only be touched on the UI thread.
        TaskRunner.execute(() -> {
            // added picks the toast: succeed when true, list_contains_music when false.
            final boolean added = MusicManager.getInstance().addMusicsToSet(musics, musicSet.getId());
            // Raised before the screen closes, so listeners of the controller can refresh.
            AudioController.getInstance().notifyStateRefresh();
            runOnUiThread(() -> {
                ToastUtils.show(this, added ? R.string.succeed : R.string.list_contains_music);
                finish();
            });
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lower-cases the query before passing it; the text is not trimmed.
        adapter.setQuery(s.toString().toLowerCase());
    }
}
