/*
 * Draws and edits a colour held as hue, saturation and value in the hsv array. The top 85% of the
 * height holds a square, drawn over 95% of that area. Its shader multiplies a white-to-black
 * vertical gradient by a white-to-hue horizontal one. The bottom 15% is a hue rainbow. A gesture's
 * down event decides which part it edits for the whole gesture. Each touch event after that
 * updates hsv, redraws and reports the new colour to the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A free colour picker: a saturation/value square for the hue chosen on the strip below it.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at hue 0 with full saturation and value, which is pure red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private OnColorChangedListener listener;
    /**
     * Fixed on ACTION_DOWN, so a drag that crosses the boundary keeps editing the part it started
     * in.
     */
    private boolean touchingHue;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private float hueTop() {
        // The hue strip starts at 85% of the height: a 200 px view has its strip from 170 to 200
        // and the square from 0 to 161.5.
        return getHeight() * 0.85f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float top = hueTop();
        // The square's tint is the pure hue, whatever the current saturation and value.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader value = new LinearGradient(0, 0, 0, top * 0.95f, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, w, 0, 0xFFFFFFFF, hueColor, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, w, top * 0.95f, paint);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, …, 300 and 360 % 360 = 0, so both ends are red and the strip
            // is a closed rainbow.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, w, getHeight(), paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(4);
        // Saturation maps to x and value inversely to y, the same mapping onTouchEvent uses, so
        // the ring sits under the finger.
        canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * top * 0.95f, 12, paint);
        // An 8 px wide marker at hue/360 of the width.
        canvas.drawRect(hsv[0] / 360f * w - 4, top, hsv[0] / 360f * w + 4, getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only x is clamped here; y is clamped below, and only for the value.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingHue = y >= hueTop();
        }
        if (touchingHue) {
            // Scaling by 359.9 keeps the hue below 360, the upper limit HSVToColor accepts: x
            // equal to the width gives 359.9.
            hsv[0] = x / getWidth() * 359.9f;
        } else {
            hsv[1] = x / getWidth();
            // y at the square's bottom, 0.95 × hueTop, gives value 0; touches above the top clamp
            // to value 1.
            hsv[2] = 1 - Math.max(0, Math.min(1, y / (hueTop() * 0.95f)));
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(Color.HSVToColor(hsv));
        }
        return true;
    }
}
