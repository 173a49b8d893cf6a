/*
 * Right pages get lerp input 1 and move right by their offset times the width. Left pages get
 * input 1 + position, lerped with 0.5, and move right by a quarter of that distance.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class ZoomMirrorTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
        float pageHeight = view.getHeight();
        float pageWidth = view.getWidth();
        float scale = position > 0 ? 1f : Math.abs(1f + position);
        float scaleFactor = lerp(scale, 0.5f);

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        view.setPivotX(0.5f * pageWidth);
        view.setPivotY(0.5f * pageHeight);
        view.setTranslationX(position > 0 ? pageWidth * position : -pageWidth * position * 0.25f);


    }
}
