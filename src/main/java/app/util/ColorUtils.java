package app.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * 将颜色转换为带透明度的颜色
     * @param color 原颜色
     * @param alpha 透明度：范围为0~1
     * @return 带透明度的颜色
     */
    public static int withAlpha(int color, float alpha) {
        if (alpha < 0) alpha = 0;
        if (alpha > 1) alpha = 1;
        // Truncates, e.g. 0.5 gives 127 (0x7F).
        int a = (int) (alpha * 255);
        // The low 24 bits are masked, so adding the shifted alpha never carries into RGB.
        return (a << 24) + (color & 0xFFFFFF);
    }

    /**
     * 是否是浅色
     * @param color 颜色值，Color类中的值
     * @return true：是浅色，false：深色
     */
    public static boolean isLightColor(int color) {
        // All three channels must be at least 204; alpha is ignored.
        return Color.red(color) >= 204 && Color.green(color) >= 204 && Color.blue(color) >= 204;
    }
}
