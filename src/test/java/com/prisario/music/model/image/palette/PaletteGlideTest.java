/*
 * Checks that Glide, asked for PaletteColors, turns a cover file into colours, that a missing file
 * ends in failure, and that ImageLoader's rounded loading and AlbumArtUtils' file locations
 * behave. Each test writes a solid-colour 64 by 64 PNG into the app cache and hands it to a
 * loader. It then drains the main looper until the target or view holds a result, because Glide
 * delivers results to targets and views on the main thread. Glide is torn down after every test,
 * so each test gets a new Glide instance.
 */
package com.prisario.music.model.image.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.prisario.music.model.image.ImageLoader;

import app.util.StoragePaths;
import free.download.mp3.audio.music.R;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Glide finds CustomGlideModule, whose transcoder turns a cover into PaletteColors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteGlideTest {

    /**
     * Records whichever outcome Glide reports. colors stays null and failed stays false until a
     * callback arrives, and await polls exactly these two fields.
     */
    static class Result extends CustomTarget<PaletteColors> {
        PaletteColors colors;
        boolean failed;

        @Override
        public void onResourceReady(PaletteColors resource, Transition<? super PaletteColors> transition) {
            colors = resource;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            failed = true;
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }

        /**
         * Polls at most 500 times with 10 ms sleeps, about five seconds, draining the main looper
         * each round so Glide's posted callbacks can run. On timeout it returns quietly and leaves
         * the failure to the assertions.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 500 && colors == null && !failed; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    /**
     * The file name carries the colour in hex, so each colour gets its own file; for example
     * Color.rgb(200, 40, 40) is 0xFFC82828 and gives cover_ffc82828.png. The quality argument has
     * no effect on PNG, which is lossless.
     */
    static File writeCover(Context context, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), "cover_" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @After
    public void tearDown() {
        // Resets the Glide singleton so the next test builds a new instance instead of reusing
        // this test's requests and caches.
        Glide.tearDown();
    }

    @Test
    public void coverLoadsWithPaletteColours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cover = writeCover(context, Color.rgb(200, 40, 40));
        Result result = new Result();
        // as(PaletteColors.class) makes Glide look for a transcoder whose output is PaletteColors.
        // The path string is the model Glide loads from.
        GlideApp.with(context).as(PaletteColors.class).load(cover.getAbsolutePath()).into(result);
        result.await();
        assertNotNull(result.colors);
        // The worked numbers for the check below: 200 × 0.8 = 160 and 40 × 0.8 = 32.
        assertTrue(result.colors.hasBitmap());
        // The dominant colour is the cover's colour scaled by 0.8.
        assertEquals(Color.rgb(160, 32, 32), result.colors.getDominantColor());
    }

    @Test
    public void missingCoverFailsAndEmptyColoursFallBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Result result = new Result();
        // This file is never written, so the request must end in onLoadFailed and set failed
        // before await gives up.
        GlideApp.with(context).as(PaletteColors.class).load(new File(context.getCacheDir(), "none.png").getAbsolutePath()).into(result);
        result.await();
        assertTrue(result.failed);
        // The empty instance stands in when there is no cover: it has no bitmap and fixed dominant
        // and accent colours.
        PaletteColors empty = PaletteColors.empty();
        assertFalse(empty.hasBitmap());
        assertEquals(0xFF757575, empty.getDominantColor());
        assertEquals(Color.WHITE, empty.getAccentColor());
    }

    @Test
    public void roundedThumbnailsCutTheirCornersAndPickedArtHasItsFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File cover = writeCover(context, Color.rgb(40, 200, 40));
        ImageView view = new ImageView(context);
        // Gives the view a size up front, because Glide waits for a view's size before it loads
        // into it.
        view.layout(0, 0, 64, 64);
        ImageLoader.loadRoundedImage(view, cover.getPath(), 16, R.drawable.default_pic_v);
        // Polls the same way as Result.await, up to about five seconds, until the view shows a
        // decoded BitmapDrawable instead of the placeholder.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // With a 16 px radius, the corner pixel falls outside the rounded shape and is fully
        // transparent, while the centre keeps the cover colour.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.rgb(40, 200, 40), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));

        // A picked image is cropped into the images folder (GIFs marked), a background into the cache.
        File image = AlbumArtUtils.createImageFile(true);
        // Only the parent folder and the name suffix are checked; the test does not look at
        // whether the files exist.
        assertEquals(new File(StoragePaths.imagesDir), image.getParentFile());
        assertTrue(image.getName().endsWith("_gif"));
        assertEquals(context.getCacheDir(), AlbumArtUtils.createOutputFile().getParentFile());
    }
}
