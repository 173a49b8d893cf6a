/*
 * Bundles the app's music-stream volume control, media-button registration and audio-focus
 * reactions into one lazily created singleton tied to the application context. An
 * AudioFocusStrategy picked by SDK level owns the AudioManager and focus requests, and calls back
 * into onAudioFocusChange, which pauses or resumes AudioController. Two flags, autoPlayIfFocus and
 * showResumeDialog, carry state between focus events and later calls such as shouldAutoPlay and
 * reset. Volume listeners share one broadcast receiver that exists only while at least one
 * listener is registered.
 */
package com.prisario.music.model.player.module;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.prisario.music.service.MediaButtonReceiver;

import com.lb.library.AppHolder;
import com.lb.library.SdkUtil;
import com.lb.library.Logger;

import app.music.core.model.player.focus.AudioFocusStrategy;
import app.music.core.model.player.focus.FocusStrategyApi26;
import app.music.core.model.player.focus.LegacyFocusStrategy;
import app.util.MusicPreference;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AudioHelper implements AudioManager.OnAudioFocusChangeListener {
	@SuppressLint("StaticFieldLeak")
	private static AudioHelper INSTANCE;
	private final List<VolumeListener> listeners;
	private VolumeChangeReceiver volumeReceiver;
	private boolean mediaButtonRegistered = false;
	private boolean showResumeDialog;
	/**
	 * Set on a transient loss while playing; together with lastMuteTime it decides whether
	 * regaining focus resumes playback.
	 */
	private boolean autoPlayIfFocus = false;
	private long lastMuteTime;
	private PrepareCallback resumeCallback;
	private boolean simultaneousPlay;
	private final ComponentName mediaButtonComponent;
	private final AudioFocusStrategy audioFocusStrategy;

	private AudioHelper(Context context) {
		this.mediaButtonComponent = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
		listeners = new ArrayList<>();
		simultaneousPlay = MusicPreference.getInstance().getBoolean("simultaneous_play", false);
		// API 26 and above use FocusStrategyApi26, older releases LegacyFocusStrategy; both get
		// this object as their focus-change listener.
		audioFocusStrategy = Build.VERSION.SDK_INT >= 26 ? new FocusStrategyApi26(context, this) : new LegacyFocusStrategy(context, this);
	}

	/**
	 * Keeps the receiver's registration in step with the listener list: it is registered when the
	 * first listener arrives and unregistered when the last one leaves, so it is never registered
	 * twice.
	 */
	private void updateVolumeReceiver() {
		if (!listeners.isEmpty()) {
			if (volumeReceiver == null) {
				volumeReceiver = new VolumeChangeReceiver();
				IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
				AppHolder.getInstance().getApplication().registerReceiver(volumeReceiver, filter);
			}
		} else if (volumeReceiver != null) {
			AppHolder.getInstance().getApplication().unregisterReceiver(volumeReceiver);
			volumeReceiver = null;
		}
	}

	public static AudioHelper getInstance() {
		if (INSTANCE == null) {
			synchronized (AudioHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new AudioHelper(AppHolder.getInstance().getApplication());
				}
			}
		}
		return INSTANCE;
	}

	public void abandonAudioFocus() {
		audioFocusStrategy.abandonFocus();
	}

	/**
	 * Duplicate listeners are ignored, so each listener is called once per volume broadcast.
	 */
	public void addListener(VolumeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			updateVolumeReceiver();
		}
	}

	public void adjustVolume(boolean raise) {
		audioFocusStrategy.getAudioManager().adjustSuggestedStreamVolume(raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
	}

	private Handler handler;

	/**
	 * Adjusts once at once, then repeats on the main looper: the first repeat comes after 600 ms
	 * and each later one after 400 ms, until stopRepeatVolume is called. Message code 2 means
	 * raise and 1 means lower. A new call clears pending messages, so only one direction repeats
	 * at a time.
	 */
	public void startRepeatVolume(boolean raise) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					adjustVolume(msg.what == 2);
					handler.sendEmptyMessageDelayed(msg.what, 400);
				}
			};
		} else {
			handler.removeCallbacksAndMessages(null);
		}
		adjustVolume(raise);
		handler.sendEmptyMessageDelayed(raise ? 2 : 1, 600);
	}

	public void stopRepeatVolume() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Below API 28 this calls AudioManager's hidden disableSafeMediaVolume through reflection. Any
	 * failure is swallowed and printed only in debug builds.
	 */
	public void disableSafeMediaVolume() {
		if (Build.VERSION.SDK_INT < 28) {
			try {
				Method disableSafeMediaVolume = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
				disableSafeMediaVolume.setAccessible(true);
				disableSafeMediaVolume.invoke(audioFocusStrategy.getAudioManager());
			} catch (Exception e) {
				if (Logger.DEBUG) e.printStackTrace();
			}
		}
	}

	public int getVolume() {
		return audioFocusStrategy.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * For example, stream volume 5 with a maximum of 15 gives about 0.33.
	 */
	public float getVolumeRatio() {
		return (float) this.getVolume() / this.getMaxVolume();
	}

	public int getMaxVolume() {
		return audioFocusStrategy.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Because && binds tighter than ||, this reads as (autoPlayIfFocus and the last transient loss
	 * was under 300000 ms, five minutes, ago) or a play request is still pending in the strategy.
	 */
	public boolean shouldAutoPlay() {
		return autoPlayIfFocus && (SystemClock.elapsedRealtime() - this.lastMuteTime < 300000L) || audioFocusStrategy.isPendingPlay();
	}

	public boolean isShowResumeDialog() {
		return showResumeDialog;
	}

	public void notifyVolumeChanged() {
		for (VolumeListener listener : this.listeners) {
			if (listener != null) {
				listener.onVolumeChanged();
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (Logger.DEBUG) {
			Log.e("AudioHelper", "onAudioFocusChange:" + focusChange);
		}
		switch (focusChange) {
			// On regain, playback resumes only if shouldAutoPlay holds; with simultaneous play on,
			// no play call is made, but the pending state is still cleared.
			case AudioManager.AUDIOFOCUS_GAIN:
				if (shouldAutoPlay()) {
					if (!simultaneousPlay) {
						AudioController.getInstance().play();
					}
					audioFocusStrategy.clearPendingPlay();
					autoPlayIfFocus = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				// A permanent loss drops any pending resume and gives focus back. When no activity
				// is counted and the resume_play_dialog preference (default true) is on,
				// showResumeDialog is raised for later use.
				if (autoPlayIfFocus) {
					autoPlayIfFocus = false;
				}
				audioFocusStrategy.clearPendingPlay();
				abandonAudioFocus();
				if (!simultaneousPlay) {
					AudioController.getInstance().pauseWithoutSlide();
					if (AppHolder.getInstance().getActivityCount() == 0) {
						if (MusicPreference.getInstance().getBoolean("resume_play_dialog", true)) {
							showResumeDialog = true;
						}
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// The timestamp is taken only on the first transient loss while playing, so
				// repeated losses do not extend the five-minute resume window.
				if (!autoPlayIfFocus && AudioController.getInstance().isPlaying()) {
					autoPlayIfFocus = true;
					lastMuteTime = SystemClock.elapsedRealtime();
				}
				if (!simultaneousPlay) {
					AudioController.getInstance().pauseWithoutSlide();
				}
				audioFocusStrategy.clearPendingPlay();
				break;
			case -100:
				// Pauses even when simultaneous play is enabled
				if (!autoPlayIfFocus && AudioController.getInstance().isPlaying()) {
					autoPlayIfFocus = true;
					lastMuteTime = SystemClock.elapsedRealtime();
				}
				AudioController.getInstance().pauseWithoutSlide();
				audioFocusStrategy.clearPendingPlay();
				break;
			case -101:
				// Resumes playback if it was interrupted and focus is granted again
				if (shouldAutoPlay() && requestAudioFocus()) {
					AudioController.getInstance().play();
					audioFocusStrategy.clearPendingPlay();
					autoPlayIfFocus = false;
				}
				break;
		}
		if (Logger.DEBUG) {
			Log.e("AudioHelper", "onAudioFocusChange->autoPlayIfFocus:" + autoPlayIfFocus + " mShowResumeDialog:" + showResumeDialog);
		}
	}

	public void registerMediaButton() {
		// When SdkUtil.needsReregister returns true, unregistering first clears the flag so the
		// registration below runs again.
		if (SdkUtil.needsReregister()) {
			unregisterMediaButton();
		}
		if (!mediaButtonRegistered) {
			try {
				audioFocusStrategy.getAudioManager().registerMediaButtonEventReceiver(mediaButtonComponent);
				mediaButtonRegistered = true;
			} catch (Exception e) {
				if (Logger.DEBUG) {
					Log.e("AudioHelper", e.getMessage());
				}
			}
		}
	}

	public void removeListener(VolumeListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
			updateVolumeReceiver();
		}
	}

	/**
	 * Returns true only when the strategy reports AUDIOFOCUS_REQUEST_GRANTED; the
	 * simultaneous-play setting is passed on to the strategy.
	 */
	public boolean requestAudioFocus() {
		if (resumeCallback != null) {
			resumeCallback.prepare();
		}
		return audioFocusStrategy.requestFocus(simultaneousPlay) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Clears both resume flags and any pending play, then abandons focus, so a later focus gain
	 * will not restart playback.
	 */
	public void reset() {
		if (showResumeDialog) {
			showResumeDialog = false;
		}
		if (autoPlayIfFocus) {
			autoPlayIfFocus = false;
		}
		audioFocusStrategy.clearPendingPlay();
		abandonAudioFocus();
	}

	public void setShowResumeDialog(boolean showResumeDialog) {
		this.showResumeDialog = showResumeDialog;
	}

	/**
	 * When simultaneous play is turned off during playback, focus is requested again under the new
	 * setting.
	 */
	public void setSimultaneousPlay(boolean simultaneousPlay) {
		this.simultaneousPlay = simultaneousPlay;
		if (!simultaneousPlay && AudioController.getInstance().isPlaying()) {
			requestAudioFocus();
		}
	}

	public void setVolume(int volume) {
		setVolumeWithFlags(volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public void setVolumeWithFlags(int volume, int flags) {
		disableSafeMediaVolume();
		audioFocusStrategy.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
	}

	/**
	 * The product is truncated: 0.5 of a maximum of 15 sets volume 7.
	 */
	public void setVolumeRatio(float volume) {
		this.setVolume((int) (volume * this.getMaxVolume()));
	}

	public void unregisterMediaButton() {
		if (mediaButtonRegistered) {
			// The flag is cleared before the call, so the receiver counts as unregistered even if
			// the call throws.
			mediaButtonRegistered = false;
			try {
				audioFocusStrategy.getAudioManager().unregisterMediaButtonEventReceiver(mediaButtonComponent);
			} catch (Exception e) {
				if (Logger.DEBUG) {
					Log.e("AudioHelper", e.getMessage());
				}
			}
		}
	}

	private class VolumeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyVolumeChanged();
		}
	}

	public interface PrepareCallback {
		void prepare();
	}

	public interface VolumeListener {
		void onVolumeChanged();
	}
}
