/*
 * Measures a square side as the smaller available size times the scale, and uses the width alone
 * when the height is unknown.
 */
package com.prisario.music.view.square;

import android.view.View;

/**
 * A square whose side is the smaller available size times the scale.
 */
public class ScaleSquare implements Squares.Square {

    private final float scale;

    public ScaleSquare(float scale) {
        this.scale = scale;
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED or zero height leaves the width as the only limit.
        int available = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED || height == 0
                ? width : Math.min(width, height);
        // Truncated to an integer. For example, 300x400 with scale 0.8 gives 240x240.
        int side = (int) (available * scale);
        return new int[]{side, side};
    }
}
