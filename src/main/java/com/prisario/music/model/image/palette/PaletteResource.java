/*
 * Glide Resource wrapper around PaletteColors that measures and recycles through the full bitmap
 * only.
 */
package com.prisario.music.model.image.palette;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public class PaletteResource implements Resource<PaletteColors> {

    private final PaletteColors resource;
    private final BitmapPool bitmapPool;

    public PaletteResource(PaletteColors resource, BitmapPool bitmapPool) {
        this.resource = resource;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public void recycle() {
        // Only the full bitmap goes back to the pool; the scaled bitmap and the palette are left
        // alone.
        bitmapPool.put(resource.getBitmap());
    }

    @Override
    public PaletteColors get() {
        return resource;
    }

    @Override
    public int getSize() {
        // Reports the byte size of the full bitmap, which Glide counts against the memory cache
        // limit.
        return Util.getBitmapByteSize(resource.getBitmap());
    }

    @Override
    public Class<PaletteColors> getResourceClass() {
        return PaletteColors.class;
    }

}
