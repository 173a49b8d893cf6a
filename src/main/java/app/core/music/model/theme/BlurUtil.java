package app.core.music.model.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Blurs skin pictures (a box blur run three times, close to a gaussian). Worker thread.
 */
public class BlurUtil {

    /** Pictures are blurred at this fraction of their size, then drawn stretched. */
    private static final float SCALE = 0.25f;

    /**
     * Blurs {@code source}, or the picture at {@code path} when source is null; radius 0-50, where
     * 0 gives the picture unblurred. Null when there is no picture.
     */
    public static Bitmap blur(Bitmap source, String path, int radius) {
        if (source == null && path != null) {
            source = BitmapFactory.decodeFile(path);
        }
        if (source == null || radius <= 0) {
            return source;
        }
        int w = Math.max(1, (int) (source.getWidth() * SCALE));
        int h = Math.max(1, (int) (source.getHeight() * SCALE));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, (int) (radius * SCALE));
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box pass along rows (or columns) from {@code in} to {@code out}. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, Math.min(len - 1, Math.max(0, i)), w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                int sub = in[index(line, Math.max(0, i - r), w, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
