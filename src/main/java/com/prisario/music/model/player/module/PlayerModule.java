package com.prisario.music.model.player.module;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.core.music.model.exit.AppExitHelper;
import app.util.MusicPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep timer. It counts down once a second on the main looper. When it runs out it either
 * waits for the current song to end (AudioController.armSleepTimer, then stopSleep on completion)
 * or runs the end action at once: 0 stops playback, anything else exits the app.
 */
public class PlayerModule {
    /**
     * Sleep states: counting down, waiting for the end of the song, off.
     */
    public static final int SLEEP_COUNTING = 0, SLEEP_WAITING = 1, SLEEP_OFF = 2;
    private static PlayerModule instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SleepListener> listeners = new ArrayList<>();
    private int sleepState = SLEEP_OFF;
    private long endTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getSleepRemaining();
            if (remaining > 0) {
                notifySleep(SLEEP_COUNTING, remaining);
                handler.postDelayed(this, Math.min(1000, remaining));
            } else if (MusicPreference.getInstance().isTimerAfterPlay() && AudioController.getInstance().isPlaying()) {
                sleepState = SLEEP_WAITING;
                notifySleep(SLEEP_WAITING, 0);
                AudioController.getInstance().armSleepTimer();
            } else {
                stopSleep();
            }
        }
    };

    public static PlayerModule getInstance() {
        if (instance == null) {
            instance = new PlayerModule();
        }
        return instance;
    }

    private void notifySleep(int state, long value) {
        for (SleepListener listener : new ArrayList<>(listeners)) {
            listener.updateSleepTimer(state, value);
        }
    }

    private void turnOff() {
        handler.removeCallbacks(tick);
        sleepState = SLEEP_OFF;
        notifySleep(SLEEP_OFF, 0);
    }

    public void startSleep(long delay) {
        cancelSleep();
        sleepState = SLEEP_COUNTING;
        endTime = SystemClock.elapsedRealtime() + delay;
        tick.run();
    }

    /**
     * The timer has finished: turn it off and run the end action.
     */
    public void stopSleep() {
        turnOff();
        if (MusicPreference.getInstance().getAfterTimerOperation() == 0) {
            AudioController.getInstance().pause();
        } else {
            new AppExitHelper().exit();
        }
    }

    /**
     * Turns the timer off without the end action; a timer waiting for the end of the song also
     * disarms AudioController, so that song advances as usual.
     */
    public void cancelSleep() {
        boolean armed = sleepState == SLEEP_WAITING;
        turnOff();
        if (armed) {
            AudioController.getInstance().cancelPendingActions();
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        sleepState = SLEEP_OFF;
    }

    public void addSleepListener(SleepListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSleepListener(SleepListener listener) {
        listeners.remove(listener);
    }

    public int getSleepState() {
        return sleepState;
    }

    public long getSleepRemaining() {
        return sleepState == SLEEP_COUNTING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    public interface SleepListener {
        void updateSleepTimer(int state, long value);
    }
}
