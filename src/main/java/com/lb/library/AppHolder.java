/*
 * Keeps two counts of the process's activities from lifecycle callbacks and tells every registered
 * listener after each callback. Listeners get one snapshot holding the event and both counts. init
 * must run first: it registers the callbacks and resets the counts, the flag and the listeners.
 * Service events come in through notifyServiceStateChanged and take the same dispatch path without
 * changing any count.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application and counts its activities. Listeners hear every change as an
 * {@link ActivityState}: events 1 created, 2 started, 3 resumed, 4 paused, 5 stopped,
 * 6 destroyed, 7 service started, 8 service stopped.
 */
public class AppHolder implements Application.ActivityLifecycleCallbacks {

    public interface ActivityStateListener {
        void onStateChanged(ActivityState state);
    }

    public static class ActivityState {
        private final int event;
        private final int aliveCount;
        private final int visibleCount;

        ActivityState(int event, int aliveCount, int visibleCount) {
            this.event = event;
            this.aliveCount = aliveCount;
            this.visibleCount = visibleCount;
        }

        public int getEvent() {
            return event;
        }

        /** Activities created and not yet destroyed. */
        public int getAliveCount() {
            return aliveCount;
        }

        /** Activities started and not yet stopped. */
        public int getVisibleCount() {
            return visibleCount;
        }

        /**
         * Returns the same number as getAliveCount.
         */
        public int getCreatedCount() {
            return aliveCount;
        }
    }

    private static final AppHolder INSTANCE = new AppHolder();

    /**
     * Copy-on-write, so a listener can add another during a dispatch without breaking the loop;
     * the new listener misses that event.
     */
    private final List<ActivityStateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private boolean initialized;
    private int aliveCount;
    private int visibleCount;

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    /** Called from Application.onCreate; a new application (process, or test) starts from zero. */
    public void init(Application application) {
        // Calling again with the same application keeps the counts and listeners as they are.
        if (this.application == application) {
            return;
        }
        if (this.application != null) {
            // Detaches from the previous application so its callbacks no longer move the counts.
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        initialized = false;
        aliveCount = 0;
        visibleCount = 0;
        // Listeners from before are dropped and must register again after init.
        listeners.clear();
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public int getActivityCount() {
        return aliveCount;
    }

    /** True once the entry activity has started this process. */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void addActivityStateListener(ActivityStateListener listener) {
        listeners.add(listener);
    }

    /** The play service raises events 7 (started) and 8 (stopped). */
    public void notifyServiceStateChanged(boolean started) {
        dispatch(started ? 7 : 8);
    }

    private void dispatch(int event) {
        // One snapshot goes to every listener, taken after the count changed. For example, the
        // first activity created gives event 1, alive 1, visible 0.
        ActivityState state = new ActivityState(event, aliveCount, visibleCount);
        for (ActivityStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        aliveCount++;
        dispatch(1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleCount++;
        dispatch(2);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume and pause change no count.
        dispatch(3);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(4);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0, so a stop for an activity started before init cannot make the count
        // negative.
        visibleCount = Math.max(0, visibleCount - 1);
        dispatch(5);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The same clamp applies to destroyed activities.
        aliveCount = Math.max(0, aliveCount - 1);
        dispatch(6);
    }
}
