/*
 * Full-screen viewer for one album-art image whose URL arrives in the launching intent, with a
 * button that saves that image to the gallery. start() builds the intent and opens the screen with
 * a shared-element transition, and initView() reads the URL, wires the clicks and calls
 * loadImage(). Glide shows the image, and its listener moves saveState from loading to ok or
 * error. onClick() acts on the save button only in the ok state: it switches to saving and runs
 * saveImage() on a ThreadPool thread, which downloads the file, saves it and shows a tip with the
 * result.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;


import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.player.module.DurationFormatter;
import com.lb.library.AppHolder;
import com.lb.library.ColorUtil;
import com.lb.library.DimenUtil;
import com.lb.library.ExceptionUtils;
import com.lb.library.Logger;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.ThreadPool;

import free.download.mp3.audio.music.R;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import lib.ui.tip.Tip;
import lib.ui.tip.TipBackground;
import lib.ui.tip.TipManager;
import lib.ui.tip.TipPosition;

import java.io.File;
import java.util.Arrays;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private ImageView imageView;
    private ProgressBar progressBar;
    private View saveButton;
    private View cancelButton;

    // 0:loading 1:error 2:ok 3:saving
    private int saveState;
    /**
     * Passed unchanged to both the display request and the file download in saveImage().
     */
    private String imageUrl;
    /**
     * Chooses the GIF request in loadImage() and is passed to the gallery save.
     */
    private boolean isGif;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void refreshSkin() {
        super.refreshSkin();
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Only the two button views tagged by these strings get the custom pill background. Every
        // other tag goes to the base skin handling.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int height = DimenUtil.dpToPx(this, 50);
            int space = DimenUtil.dpToPx(this, 1.5f);
            GradientDrawable day = new GradientDrawable();
            day.setStroke(space, Color.WHITE);
            // A 50dp radius is larger than half the height of any button shorter than 100dp, so
            // the corners round fully into a pill.
            day.setCornerRadius(height);
            // Fill is black at alpha 0x26, about 15% opacity.
            day.setColor(0x26000000);
            Drawable background;
            if (Build.VERSION.SDK_INT >= 21) {
                // RoundRectShape takes eight values, an x and a y radius for each of the four
                // corners, all set to the same height.
                float[] radii = new float[8];
                Arrays.fill(radii, height);
                RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
                ShapeDrawable masker = new ShapeDrawable(roundRectShape);
                // Ripple tint is white at alpha 0x1a. The rounded mask keeps the ripple inside the
                // pill outline.
                background = new RippleDrawable(ColorStateList.valueOf(0x1affffff), day, masker);
            } else {
                GradientDrawable night = new GradientDrawable();
                // The white alpha is 255, and 255 × 0.8 = 204, so max(0x1a, 204) gives a stroke
                // alpha of 204 (0xcc).
                night.setStroke(space, androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, Math.max(0x1a, (int) (Color.alpha(Color.WHITE) * 0.8f))));
                night.setCornerRadius(height);
                night.setColor(0x26000000);
                background = ColorUtil.createSelector(day, night);
            }
            view.setBackground(background);
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("KEY_IMAGE_URL");
        imageUrl = url;
        // A null URL counts as not a GIF. The test is a case-sensitive suffix match and does not
        // need a dot before "gif".
        isGif = url != null && url.endsWith("gif");
        if (Logger.DEBUG) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        this.progressBar = findViewById(R.id.album_save_progress);
        this.imageView = findViewById(R.id.album_save_image);
        // Must equal the name passed to makeSceneTransitionAnimation in start(), or the
        // shared-element transition cannot pair the views.
        imageView.setTransitionName("ActivityAlbumSave");
        this.saveButton = findViewById(R.id.album_save_button);
        this.saveButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.album_save_cancel);
        this.cancelButton.setOnClickListener(this);
        // A tap anywhere on the root outside the buttons closes the screen, the same as cancel.
        rootView.setOnClickListener(v -> onCancelClick(v));
        loadImage();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The progress bar and both buttons are hidden before finish(). The exit then runs with no
        // enter animation and album_save_out as the exit animation.
        ViewBackgroundUtils.setHidden(progressBar, true);
        ViewBackgroundUtils.setHidden(saveButton, true);
        ViewBackgroundUtils.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View v) {
        // Cancel works in every state. A save tap is ignored while loading (0) or saving (3),
        // shows a toast after a load error (1), and starts a save only when ok (2).
        int id = v.getId();
        if (id == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        if (saveState == 0) {
            return;
        }
        if (saveState == 1) {
            ToastUtils.show(this, R.string.album_load_failed);
            return;
        }
        if (saveState == 3) {
            return;
        }
        // saveState is set to saving before the task is queued, so a second tap made before the
        // save completes hits the state-3 check and is ignored.
        saveState = 3;

        ThreadPool.getExecutor().execute(() -> saveImage());
    }

    /**
     * Runs on a ThreadPool thread, because get() blocks until the file is fetched. Load and save
     * failures both end in the load-failed tip, and state returns to 2 either way, so the user can
     * try again.
     */
    private void saveImage() {
        // Returns at once if the activity was destroyed before the queued task started.
        if (isDestroyed()) {
            return;
        }

        File file = null;
        try {
            // Any exception leaves file null, which is reported as a failure below.
            file = Glide.with(this).asFile().load(imageUrl).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Application app = AppHolder.getInstance().getApplication();
        String path = null;
        if (file != null) {
            // A null path from saveToGallery is treated as a failed save, the same as a failed
            // download.
            path = DurationFormatter.saveToGallery(app, file, isGif);
        }
        String message;
        if (path != null) {
            message = getString(R.string.saved_to) + " " + path;
        } else {
            message = getString(R.string.album_load_failed);
        }
        Tip tip = new Tip(this);
        tip.setMessage(message);
        TipBackground style = new TipBackground();
        style.setColor(0xff262626);
        style.setRadius(DimenUtil.dpToPx(this, 24));
        style.setPadding(DimenUtil.dpToPx(this, 6));
        tip.setBackground(style);
        TipPosition params = new TipPosition();
        params.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Places the tip 92dp (74 + 18) above the bottom edge, centred horizontally.
        params.setOffsetY(DimenUtil.dpToPx(this, 74 + 18));
        tip.setPosition(params);
        TipManager.show(tip);
        saveState = 2;
    }

    private void loadImage() {
        // Each load resets to state 0 and disables the save button until a listener calls
        // onLoadFinished().
        startLoading();
        saveButton.setEnabled(false);
        saveState = 0;
        ViewBackgroundUtils.setHidden(progressBar, false);
        RequestBuilder requestBuilder;
        RequestListener listener;
        if (isGif) {
            // The placeholder and error drawables are the same image. DATA keeps the unmodified
            // source bytes in Glide's disk cache.
            requestBuilder = Glide.with(this).asGif().load(imageUrl).placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.DATA);
            listener = new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    onLoadFinished(false);
                    // Returning false lets Glide go on and show the error drawable in the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    onLoadFinished(true);
                    return false;
                }
            };
        } else {
            // For static images, dontTransform() shows the image without any scaling
            // transformation applied.
            requestBuilder = Glide.with(this).load(imageUrl).placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform();
            listener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (Logger.DEBUG) {
                        Log.e("ActivityAlbumSave", "onLoadFailed :" + ExceptionUtils.describe(e));
                    }
                    onLoadFinished(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onLoadFinished(true);
                    // Returning false lets Glide set the loaded drawable into imageView as usual.
                    return false;
                }
            };
        }
        requestBuilder
                .listener(listener)
                .into(imageView);
    }

    private void onLoadFinished(boolean success) {
        stopLoading();
        ViewBackgroundUtils.setHidden(progressBar, true);
        saveState = success ? 2 : 1;
        // The button is enabled after a failure too, so a tap can reach the state-1 branch in
        // onClick() and show the load-failed toast.
        saveButton.setEnabled(true);
    }

    /**
     * Puts the art URL from AlbumArtUtils under the key that initView() reads. The shared element
     * is the caller's view, under the transition name set on imageView.
     */
    public static void start(Activity activity, View view, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        String url = AlbumArtUtils.getMusicArtUrl(music);
        intent.putExtra("KEY_IMAGE_URL", url);
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, "ActivityAlbumSave").toBundle());
    }
}
