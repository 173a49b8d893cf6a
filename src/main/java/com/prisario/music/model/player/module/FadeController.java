/*
 * Drives player volume through a FadeListener using a tick posted every 100 ms on the given
 * Handler. fadeIn starts a one-second ramp up. fadeOutAndPause starts a one-second ramp down that
 * ends in onStop. While gaplessDisabled is set, the tick also fades in at the start and out at the
 * end of each track. The tick estimates the playback position as basePosition plus the real time
 * elapsed since baseElapsedTime, so setPlaybackPosition or fadeIn must be called whenever playback
 * starts or seeks. Fields read by the tick are guarded by lock, and listener calls are made after
 * the lock is released.
 */
package com.prisario.music.model.player.module;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;

import com.lb.library.progress.ProgressMath;

import app.util.MusicPreference;

public class FadeController {
  public interface FadeListener {
    void onStart();

    void onStop();

    void onVolumeChanged(float volume);
  }

  private final Handler handler;
  private final FadeListener listener;
  private final Object lock = new Object();

  private boolean fadeEnabled;
  private boolean gaplessDisabled;
  private long basePosition;
  private long duration;
  private long baseElapsedTime;
  private int fadeDuration;
  private long fadeStartTime;
  /**
   * 0 is idle, 1 is fading in (set by fadeIn), 2 is fading out (set by fadeOutAndPause).
   */
  private int fadeState;

  /**
   * Last reported volume in thousandths; -1 forces the next tick to report.
   */
  private int lastVolume = -1;

  private final Runnable fadeRunnable =
      new Runnable() {
        private final AccelerateInterpolator interpolator = new AccelerateInterpolator();

        @Override
        public void run() {
          boolean step = false;
          int i = 1;
          float volume;
          synchronized (lock) {
            // The tick stops rescheduling itself only when there are no track-edge fades and no
            // ramp in progress.
            if (!gaplessDisabled && fadeState == 0) {
              return;
            }
            // Rescheduled before the volume is computed, so every tick that passes the check above
            // posts the next one.
            handler.postDelayed(this, 100);
            long ts = basePosition + (SystemClock.elapsedRealtime() - baseElapsedTime);
            volume = 1f;

            if (gaplessDisabled) {
              // The edge window is at most half the track, so the start and end fades cannot
              // overlap; a 4000 ms track with a 3000 ms fadeDuration gets 2000 ms windows.
              long duration = Math.min(fadeDuration, FadeController.this.duration / 2);
              if (ts >= 0 && ts < duration) {
                // Near the start, the played share of the window goes through an
                // AccelerateInterpolator, so volume rises slowly at first; near the end, the
                // remaining share of the window is used linearly.
                volume = interpolator.getInterpolation(ProgressMath.toFraction(0, duration, ts));
              } else {
                long remaining = FadeController.this.duration - ts;
                if (remaining >= 0 && remaining < duration) {
                  volume = ProgressMath.toFraction(0, duration, remaining);
                }
              }
            }

            if (fadeState == 1) {
              long delta = SystemClock.elapsedRealtime() - fadeStartTime;
              // For one second after fadeIn, the edge volume is scaled by the elapsed share of
              // that second; after that, fadeState returns to idle.
              if (delta >= 0 && delta <= 1000) {
                volume *= ProgressMath.toFraction(0, 1000, delta);
              } else {
                fadeState = 0;
              }
            } else if (fadeState == 2) {
              long delta = SystemClock.elapsedRealtime() - fadeStartTime;
              // Past 1000 ms the fade-out is finished: the volume stays silent, and onStop runs
              // after the lock is released.
              if (delta < 0 || delta > 1000) {
                fadeState = 0;
                step = true;
                volume = 0;
              } else {
                volume *= 1 - ProgressMath.toFraction(0, 1000, delta);
              }
            }
            // Rounded to thousandths, so ticks that change the volume by less than that do not
            // call onVolumeChanged.
            int newVolume = Math.round(volume * 1000);
            if (lastVolume != newVolume) {
              lastVolume = newVolume;
            } else {
              i = 0;
            }
          }

          if (i != 0) {
            listener.onVolumeChanged(volume);
          }
          if (step) {
            listener.onStop();
          }
        }
      };

  public FadeController(Handler handler, FadeListener listener) {
    this.handler = handler;
    this.listener = listener;
    MusicPreference preference = MusicPreference.getInstance();
    fadeEnabled = preference.isVolumeFade();
    // These preference keys give only the initial state; later changes come through
    // updateFadeDuration, setGaplessPlayback and setFadeEnabled.
    gaplessDisabled = !preference.getBoolean("gapless_playback", true);
    fadeDuration = preference.getInt("fade_duration", 3000);
  }

  public void stop() {
    // Cancels any pending tick and reports stop at once, without a fade-out.
    handler.removeCallbacks(fadeRunnable);
    listener.onStop();
  }

  public void setPlaybackPosition(int position, int duration) {
    synchronized (lock) {
      basePosition = position;
      this.duration = duration;
      // Rebasing here keeps the tick's position estimate aligned after a seek.
      baseElapsedTime = SystemClock.elapsedRealtime();
    }
  }

  public void fadeOutAndPause() {
    handler.removeCallbacks(fadeRunnable);
    // Without volume fade, the pause is reported immediately.
    if (fadeEnabled) {
      synchronized (lock) {
        fadeState = 2;
        fadeStartTime = SystemClock.elapsedRealtime();
      }
      handler.post(fadeRunnable);
    } else {
      listener.onStop();
    }
  }

  public void fadeIn(int position, int duration) {
    synchronized (lock) {
      if (fadeEnabled) {
        fadeState = 1;
      }
      fadeStartTime = SystemClock.elapsedRealtime();
      // Resetting lastVolume makes the first tick report its volume even if it equals the value
      // from before the pause.
      lastVolume = -1;
      basePosition = position;
      this.duration = duration;
      baseElapsedTime = SystemClock.elapsedRealtime();
    }
    // A tick is needed whenever a ramp or an edge fade may change the volume.
    if (fadeEnabled || gaplessDisabled) {
      handler.removeCallbacks(fadeRunnable);
      handler.post(fadeRunnable);
    } else {
      // No tick runs, so a volume left silent by an earlier fade-out is restored here.
      listener.onVolumeChanged(1f);
    }
    // Reported at once, while the ramp itself proceeds over later ticks.
    listener.onStart();
  }

  public void updateFadeDuration(int duration, boolean updateVolume) {
    synchronized (lock) {
      fadeDuration = duration;
      // A positive duration turns edge fades on and zero or less turns them off, replacing the
      // earlier gapless setting.
      gaplessDisabled = duration > 0;
    }
    handler.removeCallbacks(fadeRunnable);
    // With edge fades on, a tick starts here only when updateVolume is true; otherwise the volume
    // stays as it is until the next fadeIn.
    if (gaplessDisabled) {
      if (updateVolume) {
        handler.post(fadeRunnable);
      }
    } else {
      // With edge fades off, full volume is restored at once.
      listener.onVolumeChanged(1f);
    }
  }

  public void setGaplessPlayback(boolean gaplessPlayback, boolean updateVolume) {
    synchronized (lock) {
      gaplessDisabled = !gaplessPlayback;
    }
    handler.removeCallbacks(fadeRunnable);
    if (gaplessDisabled) {
      if (updateVolume) {
        handler.post(fadeRunnable);
      }
    } else {
      listener.onVolumeChanged(1F);
    }
  }

  public void setFadeEnabled(boolean fadeEnabled) {
    // Takes effect at the next fadeIn or fadeOutAndPause; a ramp already running continues.
    this.fadeEnabled = fadeEnabled;
  }
}
