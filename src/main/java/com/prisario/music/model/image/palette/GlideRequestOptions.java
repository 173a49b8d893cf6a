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

/**
 * The overrides only narrow the return type, so chained calls keep GlideRequestOptions. Each cast
 * holds only while the superclass returns an object of this class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * GlideRequestManager.x creates instances to wrap options of other types.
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
    public GlideRequestOptions d0(boolean value) {
        return (GlideRequestOptions)super.d0(value);
    }

    @Override
    public GlideRequestOptions e0(Transformation<Bitmap> m) {
        return (GlideRequestOptions)super.e0(m);
    }

    @Override
    public GlideRequestOptions i0(boolean value) {
        return (GlideRequestOptions)super.i0(value);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        return (GlideRequestOptions)super.apply(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions)super.b();
    }

    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions)super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions i(int resId) {
        return (GlideRequestOptions)super.i(resId);
    }

    @Override
    public GlideRequestOptions N() {
        // Returns this directly instead of the superclass result, so the chain stays on this
        // instance.
        super.N();
        return this;
    }

    @Override
    public GlideRequestOptions O() {
        return (GlideRequestOptions)super.O();
    }

    @Override
    public GlideRequestOptions P() {
        return (GlideRequestOptions)super.P();
    }

    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions)super.Q();
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions)super.override(width, height);
    }

    @Override
    public GlideRequestOptions U(int resId) {
        return (GlideRequestOptions)super.U(resId);
    }

    @Override
    public GlideRequestOptions V(Drawable drawable) {
        return (GlideRequestOptions)super.V(drawable);
    }
}
