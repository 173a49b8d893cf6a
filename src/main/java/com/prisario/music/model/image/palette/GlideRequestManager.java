/*
 * RequestManager subclass that returns GlideRequestBuilder from each request-starting method and
 * converts stored default options into GlideRequestOptions. as creates the builder directly from
 * the glide and context fields held by the superclass; the other overrides cast what the
 * superclass returns.
 */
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
 * Hands out GlideRequestBuilder, so chains started with as, asBitmap, asDrawable, asGif, asFile
 * or load keep the narrowed type.
 */
public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Typed requests start here, e.g. as(PaletteColors.class) for the transcoder registered in
        // CustomGlideModule.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast relies on the superclass building this request through as, which is overridden
        // above.
        return (GlideRequestBuilder)super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder)super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder)super.asGif();
    }

    @Override
    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder)super.asFile();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder)super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options of another class are copied onto a fresh GlideRequestOptions, so the stored
        // options are always that type.
        super.setRequestOptions(options instanceof GlideRequestOptions ? options : new GlideRequestOptions().apply(options));
    }
}
