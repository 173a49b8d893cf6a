/*
 * Converts dp and sp to whole pixels using the context's display metrics, and finds a text
 * baseline for vertically centred drawing.
 */
package com.lb.library;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public final class DimenUtil {

    private DimenUtil() {
    }

    /**
     * Rounds to the nearest pixel; for example, 20dp at density 2.75 gives 55px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * sp values also follow the user's font scale, so the result can change with system settings.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /** The baseline that centres the paint's text vertically on centerY. */
    public static float getBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive. For example, ascent -30 and descent 8 at
        // centerY 100 give 100 - (-22)/2 = 111.
        return centerY - (fm.ascent + fm.descent) / 2;
    }
}
