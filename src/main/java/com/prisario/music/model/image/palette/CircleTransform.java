/*
 * Glide transformation that center-crops a bitmap to the requested size and then paints it into a
 * circle on a new ARGB_8888 bitmap. INSTANCE is the shared object used by AlbumArtUtils, and the
 * constant cacheKey feeds the disk cache key.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class CircleTransform extends com.bumptech.glide.load.resource.bitmap.CenterCrop {

    public static final CircleTransform INSTANCE = new CircleTransform();

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = super.transform(pool, toTransform, outWidth, outHeight);
        if (result == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The circle's center uses width/2 and height/2, and its radius uses only width/2, all
        // with integer division; e.g. a 101-pixel width gives x 50 and radius 50. Pixels outside
        // the circle stay transparent on the new bitmap.
        canvas.drawCircle(result.getWidth() / 2, result.getHeight() / 2, result.getWidth() / 2, paint);
        return output;
    }

    public String cacheKey() {
        return "CircleTransformation.com.prisario.music.model.image";
    }
}
