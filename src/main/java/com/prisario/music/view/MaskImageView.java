/*
 * Draws the image fading to transparent from top to bottom. onDraw collects the image in an
 * offscreen layer. A rectangle painted in DST_IN mode then keeps each pixel only as far as the
 * gradient's alpha allows: opaque at the top, clear at the bottom. onSizeChanged rebuilds the
 * gradient to span the new height.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws its image (the drawer's skin background) fading out towards the bottom.
 */
public class MaskImageView extends AppCompatImageView {

    private final Paint maskPaint = new Paint();

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maskPaint.setShader(new LinearGradient(0, 0, 0, h, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without this layer, DST_IN would also cut into whatever lies beneath the view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.restoreToCount(save);
    }
}
