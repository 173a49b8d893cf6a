/*
 * Shows a full-screen guide overlay that swallows every touch, fills in two sample music rows and
 * slides them in opposite directions until the guide button removes it. The two rows are kept in
 * fields so the lifecycle methods can reach them: onStart clears any running animation and starts
 * fresh ones, and onStop clears them. initViews must run before onStart, because both lifecycle
 * methods use the rows without a null check.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseFragment2;

import free.download.mp3.audio.music.R;

public class GuideFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Sample row that slides downward; secondItem slides upward. Both are set in initViews.
     */
    private View firstItem;
    private View secondItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consume all touches so they don't reach the views behind the guide
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        firstItem = view.findViewById(R.id.gide_item_1);
        secondItem = view.findViewById(R.id.gide_item_2);
        TextView firstArtistView = view.findViewById(R.id.music_item_artist);
        // Both sample rows show a song count of zero, built as "0 " followed by the localized
        // songs string.
        firstArtistView.setText("0 " + getString(R.string.songs));
        TextView secondArtistView = view.findViewById(R.id.music_item_artist_2);
        secondArtistView.setText("0 " + getString(R.string.songs));
        // The guide button is the only way out: onClick removes this fragment.
        view.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    /**
     * Builds two looping translations measured in each row's own height. A from-Y of 0 and a to-Y
     * of -1 move the second row up by its full height, and +1 moves the first row down by its full
     * height. Each pass lasts 1500 ms after a 2000 ms offset. Without a repeat mode, each pass
     * jumps back to its start.
     */
    protected void startArrowAnimations() {
        TranslateAnimation upAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        upAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The animation only ends through clearAnimation.
        upAnimation.setRepeatCount(Animation.INFINITE);
        upAnimation.setDuration(1500L);
        upAnimation.setStartOffset(2000L);
        TranslateAnimation downAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        downAnimation.setDuration(1500L);
        downAnimation.setRepeatCount(Animation.INFINITE);
        downAnimation.setStartOffset(2000L);
        firstItem.startAnimation(downAnimation);
        secondItem.startAnimation(upAnimation);
    }

    @Override
    public void onClick(View v) {
        removeSelf();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first means a second onStart never leaves an older animation attached when the
        // new one begins.
        firstItem.clearAnimation();
        secondItem.clearAnimation();
        startArrowAnimations();
    }

    @Override
    public void onStop() {
        // Stops the endless animations while the guide is not visible; onStart restarts them.
        firstItem.clearAnimation();
        secondItem.clearAnimation();
        super.onStop();
    }
}
