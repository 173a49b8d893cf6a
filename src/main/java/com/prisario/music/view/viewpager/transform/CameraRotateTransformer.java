/*
 * Rotates each page about a vertical axis through its top center, by 30 degrees per page of
 * offset, and shifts it sideways by rotationOffset. That helper rotates a shared static Camera by
 * the absolute angle and centres the resulting Matrix on the page. It then maps the corner (width,
 * height) and returns the width lost by the rotation, signed by its direction.
 */
package com.prisario.music.view.viewpager.transform;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

public class CameraRotateTransformer extends BaseTransformer {

    private static final Matrix matrix = new Matrix();
    private static final Camera camera = new Camera();
    private static final float[] points = new float[2];

    // Horizontal shift that keeps the rotated page's edge in place
    protected static final float rotationOffset(float rotationY, int width, int height) {
        final Matrix matrix = CameraRotateTransformer.matrix;
        float halfX = 0.5f * width;
        float halfY = 0.5f * height;

        matrix.reset();
        final Camera camera = CameraRotateTransformer.camera;
        // Save and restore keep each call's rotation from adding onto the shared Camera.
        camera.save();
        camera.rotateY(Math.abs(rotationY));
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-halfX, -halfY);
        matrix.postTranslate(halfX, halfY);
        float[] temp = points;
        temp[0] = width;
        temp[1] = height;
        matrix.mapPoints(temp);
        return (width - temp[0]) * (rotationY > 0.0f ? 1.0f : -1.0f);
    }

    @Override
    protected void transformPage(View page, float position ) {
        // Position -0.5 gives 15 degrees, and +0.5 gives -15.
        float angle = position < 0.0f ? 30.0f : -30.0f;
        float rotation = angle * Math.abs(position);
        int width = page.getWidth();
        int height = page.getHeight();
        page.setTranslationX(rotationOffset(rotation, width, height));
        page.setPivotX(0.5f * width);
        page.setPivotY(0);
        page.setRotationY(rotation);
    }
}
