/*
 * Final RequestOptions subclass whose overrides call the superclass and cast the result back, so
 * option chains keep the GlideRequestOptions type. GlideRequestManager stores default options only
 * as this class and copies any other options into a new instance through apply.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * GlideRequestManager.setRequestOptions creates instances to wrap options of other types.
     */
    public GlideRequestOptions() {
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions)super.priority(priority);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        return (GlideRequestOptions)super.set(option, value);
    }

    @Override
    public GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions)super.signature(signature);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float multiplier) {
        return (GlideRequestOptions)super.sizeMultiplier(multiplier);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean value) {
        // true skips the memory cache for requests using these options.
        return (GlideRequestOptions)super.skipMemoryCache(value);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.transform(transformation);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean value) {
        return (GlideRequestOptions)super.useAnimationPool(value);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        // Copies every setting of options onto this object; GlideRequestManager.setRequestOptions
        // calls it on a fresh instance.
        return (GlideRequestOptions)super.apply(options);
    }

    @Override
    public GlideRequestOptions centerCrop() {
        // Scales the image to fill the requested size and crops the overflow evenly from the
        // centre.
        return (GlideRequestOptions)super.centerCrop();
    }

    @Override
    public GlideRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy is a GlideRequestOptions and the cast
        // holds.
        return (GlideRequestOptions)super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions)super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        // Chooses which of the source data and the transformed resource are written to the disk
        // cache.
        return (GlideRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        // Controls how the decoder shrinks large images toward the requested size before any
        // transformation.
        return (GlideRequestOptions)super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions error(int resId) {
        return (GlideRequestOptions)super.error(resId);
    }

    @Override
    public GlideRequestOptions lock() {
        // lock returns this directly instead of casting, so the locked object is the same
        // instance.
        super.lock();
        return this;
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        // The optional variants apply their crop only to resource types that can be transformed
        // and skip the others instead of failing.
        return (GlideRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions)super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions)super.optionalCircleCrop();
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        // Width and height are in pixels.
        return (GlideRequestOptions)super.override(width, height);
    }

    @Override
    public GlideRequestOptions placeholder(int resId) {
        return (GlideRequestOptions)super.placeholder(resId);
    }

    @Override
    public GlideRequestOptions placeholder(Drawable drawable) {
        // The int overload takes a drawable resource id; this one takes a ready Drawable.
        return (GlideRequestOptions)super.placeholder(drawable);
    }
}
