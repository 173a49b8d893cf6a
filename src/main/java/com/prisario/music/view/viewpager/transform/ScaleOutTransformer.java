/*
 * Scales each page uniformly by 1 minus its offset about the middle of its outer edge, so position
 * -0.25 gives scale 0.75 pinned at the left edge.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class ScaleOutTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float positio) {
        view.setPivotX(positio < 0 ? 0
                : view.getWidth());
        view.setPivotY((float) view.getHeight() / 2);
        float scale;
        scale = positio < 0 ? positio + 1
                : 1 - positio;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
