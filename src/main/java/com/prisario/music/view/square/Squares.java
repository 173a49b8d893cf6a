package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rules for square-ish views.
 */
public class Squares {

    /** Works out the measured size from the measure specs: {width, height}. */
    public interface Square {
        int[] measure(int widthMeasureSpec, int heightMeasureSpec);
    }

    /** Mode 0: the height is the width times the ratio. */
    public static Square create(int mode, final float ratio) {
        return new Square() {
            @Override
            public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                return new int[]{width, (int) (width * ratio)};
            }
        };
    }
}
