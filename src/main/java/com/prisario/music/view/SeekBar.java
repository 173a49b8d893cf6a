package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar with a tinted thumb, a range that may start below zero (mapped onto 0..max-min), and
 * an option that lets only a drag of the thumb move it.
 */
public class SeekBar extends AppCompatSeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private boolean clickDirectly = true;
    private boolean ignoring;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    /** The bar spans max - min steps; e.g. -15..15 gives progress 0..30. */
    public void setRange(int min, int max) {
        setMax(max - min);
    }

    /** Moves the thumb in code; animate slides it there. */
    public void updateProgress(int progress, boolean animate) {
        setProgress(progress, animate);
    }

    /** False: a tap beside the thumb does nothing, only dragging the thumb moves it. */
    public void setClickDirectly(boolean clickDirectly) {
        this.clickDirectly = clickDirectly;
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener == null ? null : new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickDirectly) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Rect thumb = getThumb() == null ? new Rect() : new Rect(getThumb().getBounds());
                thumb.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
                thumb.inset(-thumb.width(), -getHeight());
                ignoring = !thumb.contains((int) event.getX(), (int) event.getY());
            }
            if (ignoring) {
                return isEnabled();
            }
        }
        return super.onTouchEvent(event);
    }
}
