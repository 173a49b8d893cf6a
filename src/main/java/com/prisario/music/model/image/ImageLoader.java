/*
 * Wraps Glide requests for ImageViews. The placeholder doubles as the error image. Each loading
 * method first checks whether the view's context belongs to a destroyed activity, and if so it
 * does nothing. Cover methods ask AlbumArtUtils for the URL and turn a style code into the item's
 * default cover.
 */
package com.prisario.music.model.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.image.palette.RoundTransform;

/**
 * Loads covers and pictures into ImageViews through Glide. Where a method takes an int after the
 * item, a resource id is the placeholder; a small style code (2 to 5) means the item's default
 * cover.
 */
public class ImageLoader {

    private static boolean isStyleCode(int placeholder) {
        // Android resource ids carry a nonzero package byte on top, so any int whose upper 8 bits
        // are zero is read as a style code: 3 >>> 24 is 0, while 0x7F080012 >>> 24 is 0x7F.
        return (placeholder >>> 24) == 0;
    }

    private static void load(ImageView view, String url, int placeholder) {
        Context context = view.getContext();
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadArtwork(ImageView view, Music music) {
        loadMusicCover(view, music, DefaultCover.getMusicCover());
    }

    public static void loadMusicCover(ImageView view, Music music, int placeholder) {
        // A style code becomes the song cover, whatever its value; a real resource id passes
        // through unchanged.
        load(view, AlbumArtUtils.getMusicArtUrl(music), isStyleCode(placeholder) ? DefaultCover.getMusicCover() : placeholder);
    }

    public static void loadSetCover(ImageView view, MusicSet musicSet, int placeholder) {
        // A style code here becomes the default cover for the set's type, taken from its id: -4
        // gives the artist cover.
        load(view, AlbumArtUtils.getSetArtUrl(musicSet), isStyleCode(placeholder) ? DefaultCover.getDefaultCover(musicSet.getId()) : placeholder);
    }

    /**
     * The list and grid rows load the same picture; only their views differ in size.
     */
    public static void loadSetImageForMode(ImageView view, MusicSet musicSet, int placeholder, boolean listMode) {
        loadSetCover(view, musicSet, placeholder);
    }

    public static void loadResource(ImageView view, int resId) {
        Context context = view.getContext();
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).load(resId).into(view);
    }

    public static void loadDrawable(ImageView view, Drawable drawable) {
        AlbumArtUtils.clearImage(view, drawable);
    }

    public static void loadRoundedImage(ImageView view, String path, int cornerPx, int placeholder) {
        Context context = view.getContext();
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        // asBitmap is needed because the rounding is a bitmap transformation, cornerPx wide at
        // each corner.
        Glide.with(context).asBitmap().load(path).transform(RoundTransform.getInstance(cornerPx))
                .placeholder(placeholder).error(placeholder).into(view);
    }
}
