/*
 * Resolves a snapshot of selected music sets into songs off the UI thread, then hands them to the
 * activity. An empty result shows a toast and stops; otherwise handleMenuAction is posted with the
 * clicked view's id and is skipped if the activity has been destroyed by then.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.DurationFormatter;
import com.lb.library.ToastUtils;

import free.download.mp3.audio.music.R;

import java.util.List;

class MusicSetTask implements Runnable {

    final ActivityMusicSetEdit activity;
    final List musicSets;
    final boolean includeHidden;
    final View view;

    MusicSetTask(ActivityMusicSetEdit activity, List musicSets, boolean includeHidden, View view) {
        this.activity = activity;
        this.musicSets = musicSets;
        this.includeHidden = includeHidden;
        this.view = view;
    }

    @Override
    public void run() {
        final List<Music> musicList = DurationFormatter.getMusics(musicSets, includeHidden);
        if (musicList.isEmpty()) {
            ToastUtils.show(activity, R.string.select_musics_empty);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    // The id of the clicked button chooses the action that handleMenuAction takes.
                    activity.handleMenuAction(view.getId(), musicList);
                }
            }
        });
    }
}
