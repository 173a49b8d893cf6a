/* Small working replacement for the maker's image-crop library (a uCrop-shaped API it wraps, which the app does not ship): CropActivity centre-crops the picked image to the asked aspect ratio and maximum size, with no crop UI. */
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImageCropper {

    static final String EXTRA_INPUT = "crop_input";
    static final String EXTRA_OUTPUT = "crop_output";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";
    static final String EXTRA_MAX_BITMAP_SIZE = "crop_max_bitmap_size";

    private final Intent intent = new Intent();

    /** Decoding limits of the source image. */
    public static class CropOptions {
        private int maxBitmapSize;

        /** The replacement decodes no larger than the asked result, so the screen height is not needed. */
        public void setScreenHeight(int screenHeight) {
        }

        /** Longest side, in pixels, the source is decoded at (0 = no limit). */
        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }
    }

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public ImageCropper withOptions(CropOptions options) {
        intent.putExtra(EXTRA_MAX_BITMAP_SIZE, options.maxBitmapSize);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The written file, from the result intent of a successful crop. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }
}
