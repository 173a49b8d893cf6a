package com.prisario.music.model.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a loaded cover in the view; a failed or cleared load shows the default music cover.
 */
public class CoverImageTarget extends CustomViewTarget<ImageView, Drawable> {

    public CoverImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageResource(DefaultCover.getMusicCover());
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
        view.setImageResource(DefaultCover.getMusicCover());
    }
}
