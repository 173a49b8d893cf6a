/*
 * Calls the callback at once on touch down, then posts a repeat that calls it again and reposts
 * itself every interval while touchedView is set. Up or cancel removes the pending repeat and
 * clears touchedView, which ends the loop.
 */
package com.prisario.music.model.soundclip;

import android.view.MotionEvent;
import android.view.View;

/**
 * Fires on touch down, then again every interval while the view is held.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public interface Callback {
        void onRepeat(View v);
    }

    private final int interval;
    private final Callback callback;
    private View touchedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (touchedView != null) {
                callback.onRepeat(touchedView);
                touchedView.postDelayed(this, interval);
            }
        }
    };

    public RepeatTouchListener(int interval, Callback callback) {
        this.interval = interval;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a repeat still pending from an earlier press, so two loops never run
                // together.
                v.removeCallbacks(repeat);
                touchedView = v;
                v.setPressed(true);
                callback.onRepeat(v);
                v.postDelayed(repeat, interval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.removeCallbacks(repeat);
                // Clearing the field also stops a repeat already posted on another view, through
                // the null check in run.
                touchedView = null;
                v.setPressed(false);
                return true;
        }
        // Every event is consumed, including moves, so the view's own touch and click handling
        // never runs.
        return true;
    }
}
