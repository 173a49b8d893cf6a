/*
 * Asks for long-term focus on the music stream, with the listener as the key, and abandons focus
 * with that same listener.
 */
package app.music.core.model.player.focus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Focus through the stream-based request of API levels below 26.
 */
public class LegacyFocusStrategy extends AudioFocusStrategy {

    public LegacyFocusStrategy(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public int requestFocus(boolean simultaneousPlay) {
        if (simultaneousPlay) {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        // This form of the request has no delayed answer, so this class never sets pendingPlay.
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void abandonFocus() {
        audioManager.abandonAudioFocus(listener);
    }
}
