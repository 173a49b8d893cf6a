/*
 * Turns pages about the Y axis by 90 degrees per page of offset, hinged at the middle of the edge
 * facing the current page; needsClipping returns true.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class RotateYRightTransformer extends BaseTransformer {
    @Override
    public boolean needsClipping() {
        return true;
    }

    @Override
    protected void transformPage(View view, float position) {
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }
}
