package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Hands out GlideRequestBuilder, so chains started with as, f, k, l or o keep the narrowed type.
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(b, this, resourceClass, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> f() {
        return (GlideRequestBuilder)super.f();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder)super.k();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> l() {
        return (GlideRequestBuilder)super.l();
    }

    @Override
    public GlideRequestBuilder<File> o() {
        return (GlideRequestBuilder)super.o();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String s) {
        return (GlideRequestBuilder)super.load(s);
    }

    @Override
    protected void x(RequestOptions options) {
        // Options that are not GlideRequestOptions are applied onto a new GlideRequestOptions. The
        // stored options are therefore always of that type, and its casts hold.
        super.x(options instanceof GlideRequestOptions ? options : new GlideRequestOptions().apply(options));
    }
}
