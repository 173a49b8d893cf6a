/*
 * Holds a decoded bitmap, an optional smaller copy and the Palette taken from it, and derives UI
 * colors from the palette with fallbacks. Both color getters darken a swatch with scaleColor;
 * EMPTY is a shared instance with all fields null.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.lb.library.Logger;

import java.util.List;

public class PaletteColors {
    /**
     * With no palette, EMPTY yields white as the accent, 0xFF757575 as the dominant color, and
     * false from hasBitmap.
     */
    private static final PaletteColors EMPTY = new PaletteColors(null, null, null);
    private final Bitmap scaledBitmap;
    private final Bitmap bitmap;
    private final Palette palette;


    public PaletteColors(Bitmap bitmap, Bitmap scaledBitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
        this.scaledBitmap = scaledBitmap;
    }


    private static int scaleColor(int color, float scale) {
        // Multiplies each channel and truncates, and the result is always opaque; e.g. 0xFF8040 at
        // 0.8 gives red 204, green 102, blue 51.
        return Color.rgb((int) (Color.red(color) * scale), (int) (Color.green(color) * scale), (int) (Color.blue(color) * scale));
    }

    public static PaletteColors empty() {
        return EMPTY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Palette getPalette() {
        return palette;
    }

    public int getAccentColor() {
        if (palette != null) {
            // Prefers the vibrant swatch, then the first swatch in the list, then white when the
            // palette has none.
            Palette.Swatch swatch = palette.getSwatchForTarget(Target.VIBRANT);
            if (swatch == null) {
                List<Palette.Swatch> swatches = palette.getSwatches();
                if (swatches.isEmpty()) {
                    return Color.WHITE;
                }
                swatch = swatches.get(0);
            }

            int color = swatch.getRgb();
            float[] hsv = new float[3];
            Color.colorToHSV(scaleColor(color, 0.8f), hsv);
            // Keeps the hue and saturation of the darkened color but forces brightness to full.
            hsv[2] = 1;
            return Color.HSVToColor(hsv);
        }
        return Color.WHITE;
    }

    public Bitmap getScaledBitmap() {
        return scaledBitmap;
    }

    public int getDominantColor() {
        try {
            // Tries the dominant swatch first, then the first listed; no swatch or any exception
            // ends in the grey fallback, with the trace printed only when Logger.DEBUG is set.
            if (palette != null) {
                Palette.Swatch swatch = palette.getDominantSwatch();
                if (swatch == null) {
                    List<Palette.Swatch> swatches = palette.getSwatches();
                    if (!swatches.isEmpty()) {
                        swatch = swatches.get(0);
                    }
                }
                if (swatch != null) {
                    return scaleColor(swatch.getRgb(), 0.8f);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return 0xFF757575;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public boolean hasScaledBitmap() {
        return scaledBitmap != null && !scaledBitmap.isRecycled();
    }
}
