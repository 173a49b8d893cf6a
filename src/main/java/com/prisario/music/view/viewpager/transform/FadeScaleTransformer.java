package com.prisario.music.view.viewpager.transform;

import android.view.View;

/**
 * 溶解加放大的效果
 */
public class FadeScaleTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
        // The scale falls to 0 one page out. For example, 0.6 at -0.4 or 0.4.
        float scale = position < 0 ? 1 + position
                        : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Pages more than one page away are hidden; nearer ones fade as they shrink.
        view.setAlpha((position < -1f || position > 1f) ? 0f :
                        scale);
    }
}
