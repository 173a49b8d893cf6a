package com.prisario.music.model.player.module;

import java.util.Locale;

import app.util.MusicPreference;

/**
 * Maps the tempo dialog's bar fraction (0..1) to speed and pitch and back. Speed runs from 0.5x to
 * 1.5x, pitch from 12 semitones down to 12 up; both are stored as ratios, 1 by default.
 */
public class TempoUtil {

    public static float progressToSpeed(float progress) {
        return 0.5f + progress;
    }

    public static float speedToValue(float speed) {
        return speed - 0.5f;
    }

    public static String formatSpeed(float progress) {
        return String.format(Locale.US, "%.2f", progressToSpeed(progress));
    }

    public static float progressToPitch(float progress) {
        return (float) Math.pow(2, (24 * progress - 12) / 12);
    }

    public static float pitchToValue(float pitch) {
        return (float) ((Math.log(pitch) / Math.log(2) * 12 + 12) / 24);
    }

    /**
     * In semitones, e.g. "+3", "0", "-5".
     */
    public static String formatPitch(float progress) {
        int semitones = Math.round(24 * progress - 12);
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /**
     * The saved speed and pitch, both marked changed.
     */
    public static TempoState getTempoState() {
        MusicPreference preference = MusicPreference.getInstance();
        return new TempoState(speedToValue(preference.getPlaySpeed()), pitchToValue(preference.getPlayPitch()), 3);
    }

    /**
     * which: 1 speed changed, 2 pitch changed, 3 both.
     */
    public static class TempoState {
        private final float speedProgress;
        private final float pitchProgress;
        private final int which;

        public TempoState(float speedProgress, float pitchProgress, int which) {
            this.speedProgress = speedProgress;
            this.pitchProgress = pitchProgress;
            this.which = which;
        }

        public boolean isSpeedChanged() {
            return (which & 1) != 0;
        }

        public float getSpeedProgress() {
            return speedProgress;
        }

        public boolean isPitchChanged() {
            return (which & 2) != 0;
        }

        public float getPitchProgress() {
            return pitchProgress;
        }
    }

    /**
     * Sent through AudioController.dispatchEvent after a speed or pitch change.
     */
    public static class TempoChangeEvent extends TempoState {
        public TempoChangeEvent(float speedProgress, float pitchProgress, int which) {
            super(speedProgress, pitchProgress, which);
        }
    }
}
