/*
 * Flips pages about their horizontal midline by -180 degrees per page of offset; at position 0.6
 * the angle is -108, beyond 90, so alpha drops to 0.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class RotateXTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
        float rotation = -180 * position;
        view.setAlpha(rotation > 90 || rotation < -90 ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }
}
