package com.prisario.music.model.player.module;

import com.prisario.music.entity.Music;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.thread.ThreadPool;

import app.data.db.MusicManager;

import java.util.List;

/**
 * Saves the queue as set -9, which LoadTask restores at the next start. saveQueue is called on the
 * main thread after every queue change; a burst of changes is written once, in the background.
 */
class SessionHolder {

    void saveQueue() {
        final List<Music> musics = AudioController.getInstance().getMusicList(false);
        DelayExecutor.execute("SessionHolder", new Runnable() {
            @Override
            public void run() {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().saveOrder(musics, -9);
                    }
                });
            }
        }, 500);
    }
}
