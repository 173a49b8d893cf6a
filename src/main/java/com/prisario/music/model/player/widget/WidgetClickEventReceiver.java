/*
 * Turns widget button broadcasts into player commands: onReceive compares the intent action
 * against fixed strings and calls AudioController, or WidgetUtils for the skin. An intent with no
 * action, such as the one from createClickIntent, matches no branch and does nothing.
 */
package com.prisario.music.model.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.Logger;

import app.playmode.DefaultQueueListener;

/**
 * 广播接收器，用来接收AppWidget中按钮点击的Action
 */
public class WidgetClickEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Logger.DEBUG) {
            Log.e("lebing", "onReceive :" + action);
        }
        if ("music_action_play_pause".equals(action)) {
            AudioController.getInstance().playOrPause();
        } else if ("music_action_previous".equals(action)) {
            AudioController.getInstance().playPrevious();
        } else if ("music_action_next".equals(action)) {
            AudioController.getInstance().playNext();
        } else if ("opraton_action_change_mode".equals(action)) {
            AudioController.getInstance().setAudioMode(DefaultQueueListener.nextMode());
        } else if ("ACTION_MODE_RANDOM".equals(action)) {
            AudioController.getInstance().setAudioMode(DefaultQueueListener.nextRandomMode());
        } else if ("ACTION_MODE_LOOP".equals(action)) {
            AudioController.getInstance().setAudioMode(DefaultQueueListener.nextLoopMode());
        } else if ("opraton_action_change_favourite".equals(action)) {
            // A song passed in the intent wins; widget button intents carry none, so the current
            // song is toggled.
            Music music = intent.getParcelableExtra("music_action_data");
            if (music == null) {
                music = AudioController.getInstance().getCurrentMusic();
            }
            AudioController.getInstance().toggleFavorite(music);
        } else if ("music_action_change_music2".equals(action)) {
            // -1 marks a missing index; other values must be below the queue size before setQueue
            // is called with a null first argument.
            int index = intent.getIntExtra("music_action_data", -1);
            if (index != -1 && index < AudioController.getInstance().getQueueSize()) {
                AudioController.getInstance().setQueue(null, index);
            }
        } else if ("music_action_change_widget_skin".equals(action)) {
            // Missing data falls back to style 1; the widgets are redrawn right away so the new
            // background shows.
            WidgetUtils.cycleBackground(intent.getIntExtra("music_action_data", 1));
            AudioController.getInstance().updateWidget();
        }
    }
}
