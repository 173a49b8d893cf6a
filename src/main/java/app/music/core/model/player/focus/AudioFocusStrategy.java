package app.music.core.model.player.focus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for the player. A request answered "delayed" leaves a pending
 * play, so the later focus gain starts playback.
 */
public abstract class AudioFocusStrategy {
    protected final AudioManager audioManager;
    protected final AudioManager.OnAudioFocusChangeListener listener;
    protected boolean pendingPlay;

    AudioFocusStrategy(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * With simultaneous play no focus is requested, so other apps keep playing, and the answer is
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    public abstract int requestFocus(boolean simultaneousPlay);

    public abstract void abandonFocus();

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public boolean isPendingPlay() {
        return pendingPlay;
    }

    public void clearPendingPlay() {
        pendingPlay = false;
    }
}
