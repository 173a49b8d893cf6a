/*
 * Turns pages about the Y axis by -90 degrees per page of offset, hinged at the top of the edge
 * facing the current page; needsClipping returns true.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class RotateYLeftTransformer extends BaseTransformer {
    @Override
    public boolean needsClipping() {
        return true;
    }

    @Override
    protected void transformPage(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }
}
