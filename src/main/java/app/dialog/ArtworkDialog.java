/*
 * Lets the user replace, reset or reuse the artwork of a song or a set of songs, then writes the
 * choice to the database and tells the player. The dialog takes an ArtworkRequest from its
 * arguments. Reset and album-artwork picks go straight to applyArtwork. Gallery and online picks
 * first store the request in PreferenceUtils and start another activity with request code 10 or
 * 12. The host activity must pass those results to the static onActivityResult, which turns a
 * gallery pick into a square crop (code 11), reads the stored request back and applies the result.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ColorUtil;
import com.lb.library.ColorUtils;
import com.lb.library.FileUtil;
import com.lb.library.Logger;
import com.lb.library.LayoutUtil;
import com.lb.library.PreferenceUtils;
import com.lb.library.thread.ThreadUtils;
import com.lb.library.ViewBackgroundUtils;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.event.ArtworkUpdateTask;


import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

import java.io.File;

public class ArtworkDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Stays hidden until onDataLoaded finds album artwork for the song; only then does it get a
     * click listener.
     */
    private View albumArtworkView;
    private ImageView applyAllCheckbox;
    /**
     * Path found by the album artwork query; stays null when the query finds nothing, so it is
     * only used after the row has been made clickable.
     */
    private String albumArtworkPath;
    /**
     * Read from the arguments in onCreateContentView; every click handler relies on it.
     */
    private ArtworkRequest artworkRequest;

    /**
     * The request travels as a Parcelable argument under KEY_ARTWORK_REQUEST, the same key
     * onCreateContentView reads.
     */
    public static ArtworkDialog newInstance(ArtworkRequest artworkRequest) {
        ArtworkDialog managerArtworkDialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", artworkRequest);
        managerArtworkDialog.setArguments(bundle);
        return managerArtworkDialog;
    }

    // 10: image picked from the gallery, 11: cropped image, 12: image chosen online
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            // The cropper is set up and started inside runOnUiThread, so the crop activity is
            // launched from the main thread whichever thread delivers this result.
            activity.runOnUiThread(() -> {
                // Screen width is used as both the maximum width and the maximum height, so with
                // the 1:1 ratio below the crop is square and no larger than the width, e.g. at
                // most 1080x1080 on a screen 1080 pixels wide.
                int size = LayoutUtil.getScreenWidth(activity);
                ImageCropper.CropOptions cropOptions = new ImageCropper.CropOptions();
                cropOptions.setScreenHeight(LayoutUtil.getScreenHeight(activity));
                // The crop is written to a fresh file from AlbumArtUtils; under code 11 that
                // file's path becomes the new artwork path.
                ImageCropper cropper = ImageCropper.of(data.getData(), Uri.fromFile(AlbumArtUtils.createImageFile(false)));
                cropper.withAspectRatio(1.0f, 1.0f);
                cropper.withMaxResultSize(size, size);
                cropper.withOptions(cropOptions);
                cropper.start(activity, 11);
            });
        } else if (requestCode == 11) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            Uri uri = ImageCropper.getOutput(data);
            if (uri == null) {
                return;
            }
            // The dialog instance is gone by now, so the request comes from the copy onClick
            // stored before leaving; if none is found, applyArtwork stops at its null check.
            ArtworkRequest artworkRequest = (ArtworkRequest) PreferenceUtils.get("KEY_ARTWORK_REQUEST", true);
            String path = uri.getPath();
            applyArtwork(artworkRequest, path);
        } else if (requestCode == 12) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            // The online picker returns its choice as the "imageUrl" string extra, which is passed
            // on unchanged as the artwork value.
            String stringExtra = data.getStringExtra("imageUrl");
            if (stringExtra == null) {
                return;
            }
            applyArtwork((ArtworkRequest) PreferenceUtils.get("KEY_ARTWORK_REQUEST", true), stringExtra);
        }
    }


    /**
     * The second argument is a file path or URL string, or null when the user chose reset.
     * Requests that need no database change only dispatch an ArtworkUpdateTask; the others run
     * updateAlbumData, which is moved onto TaskRunner when called on the main thread and runs
     * inline otherwise.
     */
    private static void applyArtwork(final ArtworkRequest artworkRequest, final String bitmap) {
        if (artworkRequest == null) {
            return;
        }
        if (!artworkRequest.needsDatabaseUpdate()) {
            AudioController.getInstance().dispatchEvent(new ArtworkUpdateTask(artworkRequest, bitmap));
        } else if (ThreadUtils.isMainThread()) {
            TaskRunner.execute(() -> updateAlbumData(artworkRequest, bitmap));
        } else {
            updateAlbumData(artworkRequest, bitmap);
        }
    }

    /**
     * Steps run in a fixed order: note the current artwork path, write the new path, notify the
     * player, then delete the old file only if no stored entry still refers to it.
     */
    private static void updateAlbumData(ArtworkRequest artworkRequest, String path) {
        if (Logger.DEBUG) {
            Log.e("DialogManageArtwork", "updateAlbumData :" + path);
        }
        // Taken before the database write so the previous file is still known when deciding
        // whether to delete it.
        String oldPath = artworkRequest.getArtworkPath();
        if (artworkRequest.isMusicRequest()) {
            Music music = ((MusicArtworkRequest) artworkRequest).getMusic();
            MusicManager.getInstance().updateMusicArtwork(music, path);
            AudioController.getInstance().onMusicArtworkChanged(music.getId(), path);
        } else if (artworkRequest.isMusicSetRequest()) {
            MusicSetArtworkRequest set = (MusicSetArtworkRequest) artworkRequest;
            MusicSet musicSet = set.getMusicSet();
            // With applyToAll the player is told about every song in the set. Without it, it only
            // gets a general state refresh.
            MusicManager.getInstance().updateMusicSetArtwork(musicSet, path, set.isApplyToAll());
            if (set.isApplyToAll()) {
                AudioController.getInstance().onMusicListArtworkChanged(MusicManager.getInstance().getMusics(musicSet), path);
            } else {
                AudioController.getInstance().notifyStateRefresh();
            }
        }
        // delete the replaced artwork file once nothing refers to it
        if (oldPath != null && !MusicManager.getInstance().isArtworkInUse(oldPath)) {
            FileUtil.delete(new File(oldPath));
        }
    }

    @Override
    protected Object onLoadData(Object obj) {
        // The cast is valid because onCreateContentView starts this load key only for music
        // requests; any other key goes to the base class.
        if ("LOAD_ALBUM_ARTWORK".equals(obj)) {
            MusicArtworkRequest managerArtworkRequestForMusic = (MusicArtworkRequest) artworkRequest;
            return MusicManager.getInstance().queryArtworkPath(-5, managerArtworkRequestForMusic.getMusic().getAlbum());
        }
        return super.onLoadData(obj);
    }

    @Override
    protected void onDataLoaded(Object obj, Object data) {
        super.onDataLoaded(obj, data);
        // The assignment and the null check are one step: a null result leaves the row hidden and
        // without a listener.
        if ("LOAD_ALBUM_ARTWORK".equals(obj) && (albumArtworkPath = (String) data) != null) {
            albumArtworkView.setVisibility(View.VISIBLE);
            albumArtworkView.setOnClickListener(this);
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        if ("dialogSelectBox".equals(obj)) {
            // The checkbox tint uses the text color at alpha 128 (about half of 255) when
            // unchecked and the theme color when checked; returning true skips the default
            // skinning.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector(androidx.core.graphics.ColorUtils.setAlphaComponent(skinConfig.getTextColor(), 128), skinConfig.getThemeColor()));
            return true;
        } else if ("dialogTitle".equals(obj) && view.isClickable()) {
            // A clickable title gets a pressed-state background, then still goes through the
            // default skinning below.
            ViewBackgroundUtils.setBackground(view, ColorUtils.createSelector(0, skinConfig.getSecondaryColor()));
        }
        return super.applySkin(skinConfig, obj, view);
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            artworkRequest = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_manager_artwork, null);
        inflate.findViewById(R.id.album_from_net).setOnClickListener(this);
        inflate.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        inflate.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkView = inflate.findViewById(R.id.album_from_album_artwork);
        applyAllCheckbox = (ImageView) inflate.findViewById(R.id.apply_all_checkbox);
        // Music requests start the album artwork lookup. Set requests may instead show the
        // apply-to-all row, but only if the request supports it.
        if (this.artworkRequest.isMusicRequest()) {
            startLoad("LOAD_ALBUM_ARTWORK");
        } else if (artworkRequest.isMusicSetRequest()) {
            MusicSetArtworkRequest set = (MusicSetArtworkRequest) artworkRequest;
            if (set.isApplyToAllSupported()) {
                View findViewById = inflate.findViewById(R.id.album_apply_all);
                findViewById.setVisibility(View.VISIBLE);
                findViewById.setOnClickListener(this);
                TextView textView = (TextView) inflate.findViewById(R.id.album_apply_all_type);
                int setId = set.getMusicSet().getId();
                int textRes;
                // The label depends on the set id: -5 picks the album text, -4 the artist text and
                // -8 the genre text. Any other id returns early, leaving the row visible with the
                // layout's own label.
                if (setId == -5) {
                    textRes = R.string.album_apply_all_album;
                } else if (setId == -4) {
                    textRes = R.string.album_apply_all_artist;
                } else if (setId != -8) {
                    return inflate;
                } else {
                    textRes = R.string.album_apply_all_genre;
                }
                textView.setText(textRes);
            }
        }
        return inflate;
    }

    @Override
    public void onClick(View view) {
        // Apply-all only flips the checkbox and copies the new state into the request, and the
        // dialog stays open. For example, tapping an unselected box sets applyToAll to true.
        if (view.getId() == R.id.album_apply_all) {
            boolean applyAll = !applyAllCheckbox.isSelected();
            applyAllCheckbox.setSelected(applyAll);
            if (artworkRequest.isMusicSetRequest()) {
                ((MusicSetArtworkRequest) artworkRequest).setApplyToAll(applyAll);
                return;
            }
            return;
        }
        // All other buttons close the dialog before acting.
        dismiss();
        if (view.getId() == R.id.album_from_reset) {
            applyArtwork(artworkRequest, null);
        } else if (view.getId() == R.id.album_from_album_artwork) {
            applyArtwork(artworkRequest, albumArtworkPath);
        } else {
            // Saved before leaving because the result arrives at the static onActivityResult,
            // which has no dialog instance and reads the request back from this key.
            PreferenceUtils.put("KEY_ARTWORK_REQUEST", artworkRequest);
            if (view.getId() == R.id.album_from_net) {
                ActivityAlbumGetter.open(activity, artworkRequest.getSearchName(), 12);
            } else if (view.getId() == R.id.album_from_gallery) {
                Intent intent = new Intent("android.intent.action.PICK", null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 10);
            }
        }
    }
}
