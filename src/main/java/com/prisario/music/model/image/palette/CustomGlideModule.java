/*
 * Configures the app-wide Glide instance: it adds the PaletteBitmapTranscoder and sets cache sizes
 * and the log level.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public class CustomGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Lets requests built with as(PaletteColors.class) decode a Bitmap and then turn it into
        // PaletteColors.
        registry.register(Bitmap.class, PaletteColors.class, new PaletteBitmapTranscoder(glide));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // 52428800 bytes is 50 MiB, used for both the memory cache and the bitmap pool.
        builder.setMemoryCache(new LruResourceCache(52428800));
        builder.setBitmapPool(new LruBitmapPool(52428800));
        builder.setLogLevel(Log.ERROR);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off Glide's lookup of modules declared in the manifest.
        return false;
    }
}
