package com.prisario.music.model.image.palette;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for typed requests: Glide.with narrowed to GlideRequestManager (GeneratedAppGlideModuleImpl
 * makes Glide build that class).
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
