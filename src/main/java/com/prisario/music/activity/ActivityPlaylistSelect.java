/*
 * Adds songs to a playlist that the user picks or creates. The songs come either from a static
 * list set by start before launch, or from a MusicSet in the intent whose songs load in the
 * background. The same background pass loads the playlists. Row 0 opens the new-playlist dialog,
 * and the other rows map to playlists shifted by one and go to onPlaylistCreated, which adds the
 * songs and closes with RESULT_OK.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.ToastUtils;

import app.data.db.MusicManager;
import app.dialog.NewPlaylistDialog;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the playlist that songs go to, or creates a new one. The first row is "new playlist".
 * Answers RESULT_OK once the songs are added.
 */
public class ActivityPlaylistSelect extends BaseActivity implements AdapterView.OnItemClickListener {

    /** The songs to add; handed over here rather than in the intent, as a queue can be long. */
    private static List<Music> pendingMusics;
    private List<Music> musics;
    private List<MusicSet> playlists;
    private ListView listView;

    public static void start(Activity activity, Music music) {
        start(activity, Collections.singletonList(music));
    }

    /**
     * Passes the set itself, whose songs are read in doInBackground; it uses startActivity, so the
     * caller gets no result.
     */
    public static void start(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, List<Music> musics) {
        start(activity, musics, 0);
    }

    /**
     * Copies the list into the static field that initView reads; the shorter overloads use request
     * code 0.
     */
    public static void start(Activity activity, List<Music> musics, int requestCode) {
        pendingMusics = new ArrayList<>(musics);
        activity.startActivityForResult(new Intent(activity, ActivityPlaylistSelect.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_text_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Takes the pending songs once and clears the static field so a later launch can't reuse
        // them.
        if (musics == null) {
            musics = pendingMusics;
            pendingMusics = null;
        }
        setupToolbar(R.string.add_to_list);
        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // The tag is the intent's set, or null when the songs came through pendingMusics.
        loadData(getIntent().getParcelableExtra("KEY_MUSIC_SET"));
    }

    @Override
    protected Object doInBackground(Object tag) {
        // A set in the tag replaces any pending songs with that set's songs.
        if (tag != null) {
            musics = MusicManager.getInstance().getMusics((MusicSet) tag);
        }
        return MusicManager.getInstance().getMusicSets(true);
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        playlists = (List<MusicSet>) result;
        List<String> names = new ArrayList<>();
        // Row 0 is the "new list" entry, so playlist i sits at row i + 1.
        names.add(getString(R.string.new_list));
        for (MusicSet set : playlists) {
            names.add(set.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            NewPlaylistDialog.newInstance(0).show(getSupportFragmentManager(), null);
        } else {
            // Shifts back by one, so row 3 maps to playlists.get(2).
            onPlaylistCreated(playlists.get(position - 1));
        }
    }

    /**
     * Adds the songs to the chosen (or just created) playlist and closes.
     */
    public void onPlaylistCreated(MusicSet set) {
        // With no songs, shows a toast and leaves the screen open.
        if (musics == null || musics.isEmpty()) {
            ToastUtils.show(this, R.string.list_is_empty);
            return;
        }
        // Runs on the calling thread.
        boolean added = MusicManager.getInstance().addMusicsToSet(musics, set.getId());
        ToastUtils.show(this, added ? R.string.succeed : R.string.list_contains_music);
        // RESULT_OK is set even when addMusicsToSet returns false.
        setResult(RESULT_OK);
        finish();
    }
}
