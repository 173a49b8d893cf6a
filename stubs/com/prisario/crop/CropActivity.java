/* Small working replacement for the maker's image-crop library (a uCrop-shaped API it wraps, which the app does not ship): CropActivity centre-crops the picked image to the asked aspect ratio and maximum size, with no crop UI. */
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import com.lb.library.Logger;
import com.lb.library.thread.ThreadPool;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Crops on a worker, then finishes with RESULT_OK and the output uri, or RESULT_CANCELED when it fails. */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        final Intent intent = getIntent();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = crop(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent data = new Intent();
                        data.putExtra(ImageCropper.EXTRA_OUTPUT, (Uri) intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT));
                        setResult(ok ? RESULT_OK : RESULT_CANCELED, data);
                        finish();
                    }
                });
            }
        });
    }

    private boolean crop(Intent intent) {
        Uri input = intent.getParcelableExtra(ImageCropper.EXTRA_INPUT);
        Uri output = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(input, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return false;
            }
            int rotation = readRotation(input);
            int width = rotation % 180 == 0 ? bounds.outWidth : bounds.outHeight;
            int height = rotation % 180 == 0 ? bounds.outHeight : bounds.outWidth;
            // The centred crop rectangle in source pixels, then the result size within the maximum.
            float aspect = intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_X, 0) / intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_Y, 1);
            float cropW = width;
            float cropH = height;
            if (aspect > 0) {
                if (cropW / cropH > aspect) {
                    cropW = cropH * aspect;
                } else {
                    cropH = cropW / aspect;
                }
            }
            int maxW = intent.getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, 0);
            int maxH = intent.getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, 0);
            float scale = 1f;
            if (maxW > 0) {
                scale = Math.min(scale, maxW / cropW);
            }
            if (maxH > 0) {
                scale = Math.min(scale, maxH / cropH);
            }
            int outW = Math.max(1, Math.round(cropW * scale));
            int outH = Math.max(1, Math.round(cropH * scale));
            // Subsample while the crop stays at least the result size and the source fits the bitmap limit.
            int maxBitmap = intent.getIntExtra(ImageCropper.EXTRA_MAX_BITMAP_SIZE, 0);
            int longest = Math.max(width, height);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while ((cropW / (options.inSampleSize * 2) >= outW && cropH / (options.inSampleSize * 2) >= outH)
                    || (maxBitmap > 0 && longest / options.inSampleSize > maxBitmap)) {
                options.inSampleSize *= 2;
            }
            Bitmap source = decode(input, options);
            if (source == null) {
                return false;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            float decodedScale = (float) source.getWidth() / width;
            int w = Math.min(source.getWidth(), Math.round(cropW * decodedScale));
            int h = Math.min(source.getHeight(), Math.round(cropH * decodedScale));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            Bitmap result = Bitmap.createScaledBitmap(cropped, outW, outH, true);
            // Callers hand a file uri for the output.
            OutputStream out = new FileOutputStream(output.getPath());
            try {
                return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.logException("CropActivity", e);
            return false;
        }
    }

    /** Degrees the image must turn to stand upright, from its EXIF orientation. */
    private int readRotation(Uri uri) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return new ExifInterface(in).getRotationDegrees();
        } finally {
            in.close();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
