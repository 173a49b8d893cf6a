/*
 * Leaves the current and left pages at full size and in place. A page coming from the right is
 * shifted left by its offset times the page width, fading and growing from 0.75 as it arrives.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class ScaleInTransformer extends BaseTransformer {

    @Override
    protected boolean needsClipping() {
        return true;
    }

    @Override
    protected void transformPage(View view, float position) {
        if (position <= 0) {
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // Position 0.4 gives 0.75 + 0.6 * 0.25 = 0.9.
            final float scale = 0.75f + (1 - Math.abs(position)) * 0.25f;
            view.setAlpha(1 - position);
            view.setPivotY(view.getHeight() * 0.5f);
            view.setTranslationX(view.getWidth() * -position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
