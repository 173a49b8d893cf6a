package com.prisario.music.model.player.module;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.lb.library.AppHolder;

import app.music.core.model.player.artwork.ArtworkConfig;

/**
 * Publishes a newly loaded song to the media session: first with the default art, then with its
 * own artwork once Glide has it, if the song is still current.
 */
class PlayerNotifier {

    void onMusicLoaded(final Music music, int duration) {
        MediaSessionManager.getInstance().setMusic(music, null);
        Glide.with(AppHolder.getInstance().getApplication()).asBitmap().load(AlbumArtUtils.getMusicArtUrl(music))
                .into(new CustomTarget<Bitmap>(ArtworkConfig.maxSize, ArtworkConfig.maxSize) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
                            MediaSessionManager.getInstance().setMusic(music, resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * The media session position is set by AudioController itself; nothing else in the app
     * follows the time outside the screens.
     */
    void onProgressChanged(int position, int duration) {
    }
}
