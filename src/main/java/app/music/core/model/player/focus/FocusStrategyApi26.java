/*
 * Requests long-term media focus with a single AudioFocusRequest that is built in the constructor
 * and kept, so the same object goes to abandonAudioFocusRequest.
 */
package app.music.core.model.player.focus;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Focus through AudioFocusRequest (API 26+), accepting a delayed gain.
 */
@TargetApi(26)
public class FocusStrategyApi26 extends AudioFocusStrategy {
    private final AudioFocusRequest request;

    public FocusStrategyApi26(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
        // AUDIOFOCUS_GAIN asks for focus of unknown length, and the media usage and music content
        // type describe the stream to the system.
        request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(listener)
                .build();
    }

    @Override
    public int requestFocus(boolean simultaneousPlay) {
        if (simultaneousPlay) {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        int result = audioManager.requestAudioFocus(request);
        // Only a delayed answer touches pendingPlay here; a granted or failed answer leaves an
        // earlier pending play as it was.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
            pendingPlay = true;
        }
        return result;
    }

    @Override
    public void abandonFocus() {
        audioManager.abandonAudioFocusRequest(request);
    }
}
