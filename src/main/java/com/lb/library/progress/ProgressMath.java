package com.lb.library.progress;

/** Maps values in a range to fractions and back. */
public final class ProgressMath {

    private ProgressMath() {
    }

    /** (value - min) / (max - min), clamped to [0, 1]. */
    public static float toFraction(float min, float max, float value) {
        float fraction = (value - min) / (max - min);
        return Math.max(0f, Math.min(1f, fraction));
    }

    public static float toValue(float min, float max, float fraction) {
        return min + (max - min) * fraction;
    }
}
