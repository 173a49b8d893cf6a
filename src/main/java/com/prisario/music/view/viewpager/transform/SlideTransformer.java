/*
 * Offsets pages right of the current one left by their position times the width, while left pages
 * keep their normal placement.
 */
package com.prisario.music.view.viewpager.transform;

import android.view.View;

public class SlideTransformer extends BaseTransformer {

    @Override
    protected void transformPage(View view, float position) {
        view.setTranslationX(position < 0 ? 0 : -view.getWidth() * position);
    }
}
