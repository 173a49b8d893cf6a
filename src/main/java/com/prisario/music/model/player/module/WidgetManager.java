/*
 * Listens for screen-off broadcasts and play-state changes only while the lock-screen preference
 * is on. When the screen goes off while music is playing, it starts LockScreenActivity by class
 * name in a new task. refresh must be called after the preference changes. It registers or
 * unregisters only when the state differs, so repeated calls do nothing.
 */
package com.prisario.music.model.player.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lb.library.AppHolder;

import app.util.MusicPreference;

/**
 * The lock-screen player switch: while MusicPreference.isLockScreen holds, the screen going off
 * while music plays opens the lock-screen player.
 */
public class WidgetManager extends BroadcastReceiver implements PlayStateDispatcher.PlayStateListener {
    private static final WidgetManager instance = new WidgetManager();
    private boolean registered;
    private boolean playing;

    public static WidgetManager getInstance() {
        return instance;
    }

    public void refresh() {
        Context context = AppHolder.getInstance().getApplication();
        boolean enabled = MusicPreference.getInstance().isLockScreen();
        if (enabled && !registered) {
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            PlayStateDispatcher.getInstance().addListener(this);
            // Seeds the flag from the player, because the dispatcher reports only later changes.
            playing = AudioController.getInstance().isPlaying();
        } else if (!enabled && registered) {
            context.unregisterReceiver(this);
            PlayStateDispatcher.getInstance().removeListener(this);
        }
        // Set after either branch, so this field always mirrors the preference value last seen.
        registered = enabled;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && playing) {
            // The context here is the one the receiver was registered with, the application, not
            // an activity, so FLAG_ACTIVITY_NEW_TASK is required to start an activity.
            context.startActivity(new Intent().setClassName(context, "com.prisario.music.activity.LockScreenActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
