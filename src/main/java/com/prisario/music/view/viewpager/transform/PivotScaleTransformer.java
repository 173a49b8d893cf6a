/*
 * Shrinks page width by 1 minus its offset, pinning left pages at their left edge and right pages
 * at their right edge.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class PivotScaleTransformer extends BaseTransformer {
    @Override
    protected void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setScaleX(position < 0 ? 1 + position : 1 - position);
    }
}
