/*
 * Holds one center-crop transformation, shared by the cover requests that use it.
 */
package com.prisario.music.model.image.option;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Shared Glide transformations for cover requests.
 */
public class ImageOptions {

    public static final Transformation<Bitmap> DEFAULT = new CenterCrop();
}
