/*
 * Enlarges pages by their offset about the center and fades them by the same amount, so position
 * 0.5 gives scale 1.5 and alpha 0.5. Pages more than one away are hidden.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

/**
 * 放大加溶解的效果
 */
public class ZoomFadeTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
        float scale = 1f + Math.abs(position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha((position < -1f || position > 1f) ? 0f :
                        1f - (scale - 1f));
        if (position == -1f) {
            view.setTranslationX(view.getWidth() * -1);
        }
    }
}
