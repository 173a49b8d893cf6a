/*
 * Applies the last saved playlist on the main thread after LoadTask has read the songs in the
 * background. It fills the queue only while the queue is still empty, putting the cursor on the
 * saved music id and seeking to the saved position, or else starting at index 0. It then marks the
 * controller loaded and runs any play() that arrived while loading.
 */
package com.prisario.music.model.player.module;

import android.util.Log;

import com.prisario.music.entity.Music;
import com.lb.library.Logger;

import java.util.Arrays;
import java.util.List;

class ApplyLastPlayTask implements Runnable {
    final LoadTask loadTask;
    final List musics;

    ApplyLastPlayTask(LoadTask loadTask, List musics) {
        this.loadTask = loadTask;
        this.musics = musics;
    }

    @Override
    public void run() {
        AudioController controller = loadTask.controller;
        if (controller.playlist.getSize() == 0) {
            // lastPlay holds the music id and the position to seek to
            if (loadTask.lastPlay != null && loadTask.lastPlay.length == 2 && loadTask.lastPlay[0] != -1) {
                if (Logger.DEBUG)
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(loadTask.lastPlay));
                Music lastPlay = new Music(loadTask.lastPlay[0]);
                PlayQueue.QueueResult result = controller.playlist.setDataAtItem(musics, lastPlay);
                // The seek only happens when the restored current track equals the Music built
                // from the saved id, so another track does not get the saved position.
                if (result.isDataChanged())
                    controller.player.playNext(controller.getCurrentMusic(), 24);
                if (loadTask.lastPlay[1] > 0) {
                    if (lastPlay.equals(controller.getCurrentMusic())) {
                        controller.seek(loadTask.lastPlay[1], false);
                    }
                }
                controller.handleResult(result);
            } else {
                PlayQueue.QueueResult result = controller.playlist.setDataAt(controller.getSetMusics(loadTask.set), 0);
                controller.handleResult(result);
            }
        }
        // loaded must be true before play() runs, because play() otherwise only sets playPending
        // again.
        controller.loaded = true;
        if (controller.playPending) {
            controller.playPending = false;
            controller.play();
        }
    }
}
