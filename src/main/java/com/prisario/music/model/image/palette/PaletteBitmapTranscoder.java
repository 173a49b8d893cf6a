/*
 * Turns a decoded Bitmap into PaletteColors by extracting a Palette, and wraps the result in a
 * PaletteResource tied to Glide's bitmap pool.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import core.app.music.view.album.cover.CoverSize;

public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteColors> {

    private final BitmapPool bitmapPool;

    public PaletteBitmapTranscoder(Glide glide) {
        this.bitmapPool = glide.getBitmapPool();
    }

    @Override
    public Resource<PaletteColors> transcode(Resource<Bitmap> toTranscode, Options options) {
        Bitmap bitmap = toTranscode.get();
        Bitmap thumbnailBitmap = null;
        Palette palette;
        // Only a width exactly equal to CoverSize.LARGE takes this branch, whatever the height,
        // and the pooled SMALL square becomes the scaled bitmap. Any other size keeps a null
        // thumbnail, so hasScaledBitmap reports false.
        if (bitmap.getWidth() == CoverSize.LARGE) {
            // 大图先裁成小图再取色
            thumbnailBitmap = TransformationUtils.centerCrop(bitmapPool, bitmap, CoverSize.SMALL, CoverSize.SMALL);
            palette = new Palette.Builder(thumbnailBitmap).generate();
        } else {
            palette = new Palette.Builder(bitmap).generate();
        }
        PaletteColors result = new PaletteColors(bitmap, thumbnailBitmap, palette);
        // When Glide recycles the resource, only the full bitmap goes back to the pool.
        return new PaletteResource(result, bitmapPool);
    }
}
