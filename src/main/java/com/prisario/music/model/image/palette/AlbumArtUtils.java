/*
 * Static helpers for album art: they pick the image source for a Music or MusicSet, build
 * timestamp-named files, and start Glide loads into views or PaletteColors targets. Each load
 * returns early when the context is a destroyed BaseActivity. The two PaletteColors loads go
 * through GlideApp, so the Bitmap-to-PaletteColors transcoder registered in CustomGlideModule is
 * used.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.LayoutUtil;

import app.util.StoragePaths;
import com.lb.library.AppHolder;
import app.core.theme.skin.SkinManager;
import free.download.mp3.audio.music.R;

import java.io.File;

public class AlbumArtUtils {


    /**
     * Names the file after the current time in milliseconds, adding "_gif" when gif is set; mkdirs
     * creates the images directory on first use, and the file itself is not created.
     */
    public static File createImageFile(boolean gif) {
        String filename = String.valueOf(System.currentTimeMillis());
        if (gif) {
            filename += "_gif";
        }
        new File(StoragePaths.imagesDir).mkdirs();
        return new File(StoragePaths.imagesDir, filename);
    }

    public static File createOutputFile() {
        String filename = String.valueOf(System.currentTimeMillis());
        return new File(AppHolder.getInstance().getApplication().getCacheDir(), filename);
    }


    public static String getMusicArtUrl(Music music) {
        if (!TextUtils.isEmpty(music.getArtworkPath())) {
            return music.getArtworkPath();
        }
        return "content://media/external/audio/albumart/" + music.getAlbumId();
    }

    public static String getSetArtUrl(MusicSet musicSet) {
        if (!TextUtils.isEmpty(musicSet.getArtworkPath())) {
            return musicSet.getArtworkPath();
        } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            return "content://media/external/audio/albumart/" + musicSet.getAlbumId();
        }
        return "";
    }

    public static boolean isViewRequestPending(ImageView view) {
        // Reads the Request stored under this tag id; anything else, including no tag, counts as
        // not pending.
        Object o = view.getTag(R.id.glide_custom_view_target_tag);
        if (o instanceof Request) {
            return ((Request) o).isRunning();
        }
        return false;
    }

    public static boolean isActivityDestroyed(Context context) {
        // Only BaseActivity contexts are checked; any other context, such as an application
        // context, reports false and lets the load go ahead.
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    public static void clearImage(ImageView view, Drawable drawable) {
        if (AlbumArtUtils.isActivityDestroyed(view.getContext())) {
            return;
        }
        // Clearing cancels a pending Glide load for the view, so it cannot later overwrite the
        // drawable set next.
        Glide.with(view.getContext()).clear(view);
        view.setImageDrawable(drawable);
    }

    public static void loadRoundedImage(ImageView imageView, int resId, int radius) {
        Context context = imageView.getContext();
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).asBitmap()
                .load(resId)
                .transform(RoundTransform.getInstance(radius))
                .into(imageView);
    }

    public static void loadCircleImage(ImageView imageView, int resId) {
        Context context = imageView.getContext();
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).asBitmap()
                .load(resId)
                .transform(CircleTransform.INSTANCE)
                .into(imageView);
    }

    public static void loadMusicArt(Context context, Music music, com.bumptech.glide.request.target.CustomViewTarget<? extends View, PaletteColors> target) {
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        // The screen width is used for both sides, so the art is decoded as a square of that size
        // before the circle crop.
        int size = LayoutUtil.getScreenWidth(context);
        GlideApp.with(context)
                .as(PaletteColors.class)
                .load(AlbumArtUtils.getMusicArtUrl(music))
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transform(CircleTransform.INSTANCE)
                .override(size, size)
                .into(target);
    }

    public static void loadAlbumArt(ImageView imageView, String albumArt) {
        Context context = imageView.getContext();
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        // A light skin gets the black placeholder and error icons; DATA caching stores only the
        // fetched source bytes, and dontTransform leaves the image uncropped.
        boolean blackIcons = SkinManager.getInstance().getCurrentSkin().isLight();
        Glide.with(context)
                .load(albumArt)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(blackIcons ? R.drawable.vector_album_place_black : R.drawable.vector_album_place)
                .error(blackIcons ? R.drawable.vector_album_error_black : R.drawable.vector_album_error)
                .dontTransform()
                .into(imageView);
    }

    public static void loadMusicBitmap(Context context, Music music, com.bumptech.glide.request.target.Target<PaletteColors> target) {
        if (AlbumArtUtils.isActivityDestroyed(context)) {
            return;
        }
        GlideApp.with(context)
                .as(PaletteColors.class)
                .load(AlbumArtUtils.getMusicArtUrl(music))
                .centerInside()
                .into(target);
    }


}
