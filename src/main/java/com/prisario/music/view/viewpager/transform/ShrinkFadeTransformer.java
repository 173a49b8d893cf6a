/*
 * Shrinks neighboring pages toward a floor of 0.85, shifts them sideways by their shrink margins,
 * and fades them from full to half opacity as they shrink.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class ShrinkFadeTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
        if (position >= -1 || position <= 1) {
            final float height = view.getHeight();
            final float scale = Math.max(0.85f, 1 - Math.abs(position));
            final float vertMargin = height * (1 - scale) / 2;
            final float horzMargin = view.getWidth() * (1 - scale) / 2;
            view.setPivotY(height * 0.5f);

            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
            // Maps scale 0.85..1 onto alpha 0.5..1: scale 0.9 gives 0.5 + 0.05 / 0.15 * 0.5, about
            // 0.67.
            view.setAlpha(0.5f + (scale - 0.85f) / (1 - 0.85f) * 0.5f);
        }
    }
}
