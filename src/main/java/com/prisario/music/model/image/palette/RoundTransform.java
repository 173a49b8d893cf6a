/*
 * Glide transformation that center-crops to the requested size and then redraws the result with
 * rounded corners. getInstance keeps one object per radius in CACHE, and the radius is part of
 * cacheKey, so each radius has its own disk cache key.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class RoundTransform extends com.bumptech.glide.load.resource.bitmap.CenterCrop {

    private static final SparseArray<RoundTransform> CACHE = new SparseArray<>();
    private int radius;

    private RoundTransform(int radius) {
        this.radius = radius;
    }

    /**
     * Repeated calls with the same radius return the same instance, e.g. two getInstance(8) calls
     * share one object.
     */
    public static RoundTransform getInstance(int radius) {
        RoundTransform transformation = CACHE.get(radius);
        if (transformation == null) {
            transformation = new RoundTransform(radius);
            CACHE.put(radius, transformation);
        }
        return transformation;
    }

    /**
     * Returns null when the crop gave null; otherwise draws the whole source, clipped to a rounded
     * rectangle, onto a bitmap of the same size.
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }
        // Falls back to a new bitmap when pool.get gives null.
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
        // radius is used for both corner axes, in pixels of the cropped bitmap.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    public String cacheKey() {
        // e.g. radius 8 gives a key ending in "-8".
        return "RoundTransform.com.prisario.music.model.image-" + radius;
    }
}
