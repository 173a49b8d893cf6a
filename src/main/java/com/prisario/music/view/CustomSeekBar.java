/*
 * Wraps AppCompatSeekBar so that listeners receive a CustomSeekBar instead of a plain SeekBar. The
 * setOnSeekBarChangeListener overload registers one platform listener that forwards all three
 * callbacks with this view as the bar.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar whose listener receives this type (the skin screen's alpha and blur bars).
 */
public class CustomSeekBar extends AppCompatSeekBar {

    public interface SeekBarListener {
        void onStartTrackingTouch(CustomSeekBar bar);

        void onProgressChanged(CustomSeekBar bar, int progress, boolean fromUser);

        void onStopTrackingTouch(CustomSeekBar bar);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parameter type differs, so this overloads the inherited method rather than overriding
     * it; either call replaces the previous adapter. The listener must be non-null, since every
     * callback calls it.
     */
    public void setOnSeekBarChangeListener(final SeekBarListener listener) {
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards this view instead of the seekBar argument, so handlers need no cast.
                listener.onProgressChanged(CustomSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(CustomSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(CustomSeekBar.this);
            }
        });
    }
}
