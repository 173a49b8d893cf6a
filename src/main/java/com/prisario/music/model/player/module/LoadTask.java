/*
 * Runs on a pool thread: it reads the songs of the given set and posts an ApplyLastPlayTask with
 * them to the main thread, where the queue change happens.
 */
package com.prisario.music.model.player.module;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.MainHandler;

import java.util.List;

class LoadTask implements Runnable {
    final AudioController controller;
    final MusicSet set;
    final int[] lastPlay;

    LoadTask(AudioController controller, MusicSet set, int[] lastPlay) {
        this.controller = controller;
        this.set = set;
        this.lastPlay = lastPlay;
    }

    @Override
    public void run() {
        List<Music> results = controller.getSetMusics(set);
        MainHandler.getInstance().post(new ApplyLastPlayTask(this, results));
    }
}
