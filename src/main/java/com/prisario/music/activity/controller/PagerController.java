/*
 * Sets up the player screen's two-page ViewPager: page 0 is an inflated artwork page, page 1 a
 * SpectrumView drawn from visualizer FFT bytes. Both pages are built once in the constructor, and
 * the adapter only adds and removes these same two views. The hosting fragment drives it: setMusic
 * loads artwork, while setFftData and setPlayState feed the spectrum. resume re-reads the page
 * effect index from MusicPreference each time and builds a new transformer only when the index
 * differs from the one last applied.
 */
package com.prisario.music.activity.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.PlayContentFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.viewpager.ViewPager;
import com.prisario.music.view.viewpager.transform.BaseTransformer;
import com.prisario.music.view.viewpager.transform.CameraRotateTransformer;
import com.prisario.music.view.viewpager.transform.FadeScaleTransformer;
import com.prisario.music.view.viewpager.transform.PivotScaleTransformer;
import com.prisario.music.view.viewpager.transform.RotateXTransformer;
import com.prisario.music.view.viewpager.transform.RotateYLeftTransformer;
import com.prisario.music.view.viewpager.transform.RotateYRightTransformer;
import com.prisario.music.view.viewpager.transform.ScaleInTransformer;
import com.prisario.music.view.viewpager.transform.ScaleOutTransformer;
import com.prisario.music.view.viewpager.transform.ShrinkFadeTransformer;
import com.prisario.music.view.viewpager.transform.SlideTransformer;
import com.prisario.music.view.viewpager.transform.ZoomFadeTransformer;
import com.prisario.music.view.viewpager.transform.ZoomMirrorTransformer;
import com.prisario.music.view.viewpager.transform.ZoomTransformer;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

/**
 * The player's pager: page 0 the artwork, page 1 the spectrum of the visualizer data. Taps on
 * the artwork page go to the fragment; the page-turn effect is the one chosen in PageEffectDialog.
 */
public class PagerController {
    private final ViewPager viewPager;
    private final View artworkPage;
    private final ImageView artworkView;
    private final SpectrumView spectrumView;
    private final PlayContentFragment fragment;
    /**
     * -1 never matches a stored index, so the first resume always applies the effect, even when
     * the index is 0 and no transformer is used.
     */
    private int effectIndex = -1;

    public PagerController(final BaseActivity activity, ViewPager viewPager, PlayContentFragment fragment) {
        this.viewPager = viewPager;
        this.fragment = fragment;
        artworkPage = LayoutInflater.from(activity).inflate(R.layout.item_play_pager, viewPager, false);
        // Both the page and its image send taps to the fragment, so a tap lands there whether or
        // not it hits the image.
        artworkPage.setOnClickListener(fragment);
        artworkView = artworkPage.findViewById(R.id.music_play_pager_item_image);
        artworkView.setOnClickListener(fragment);
        // A long press previews the artwork and offers to save it.
        artworkView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActivityAlbumSave.start(activity, v, AudioController.getInstance().getCurrentMusic());
                return true;
            }
        });
        spectrumView = new SpectrumView(activity);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every position other than 0 gets the spectrum. The views are reused, so removing
                // a page in destroyItem and re-adding it later keeps the view's state, such as the
                // bar levels.
                View page = position == 0 ? artworkPage : spectrumView;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Index 0 is the pager's own slide; 1 to 13 follow PageEffectDialog's list.
     */
    static BaseTransformer createTransformer(int index) {
        // Any index outside 1 to 13, including 0 and negatives, returns null, which resume turns
        // into no page transformer.
        switch (index) {
            case 1: return new CameraRotateTransformer();
            case 2: return new FadeScaleTransformer();
            case 3: return new PivotScaleTransformer();
            case 4: return new RotateXTransformer();
            case 5: return new RotateYLeftTransformer();
            case 6: return new RotateYRightTransformer();
            case 7: return new ScaleInTransformer();
            case 8: return new ScaleOutTransformer();
            case 9: return new ShrinkFadeTransformer();
            case 10: return new SlideTransformer();
            case 11: return new ZoomFadeTransformer();
            case 12: return new ZoomMirrorTransformer();
            case 13: return new ZoomTransformer();
            default: return null;
        }
    }

    public void setMusic(Music music) {
        ImageLoader.loadArtwork(artworkView, music);
    }

    /**
     * Reloads the lyric views and the artwork for the playing song.
     */
    public void reloadLyrics() {
        // Instead of reloading here, it reruns the fragment's full song-change path with the
        // player's current song.
        fragment.onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    public void resetPage() {
        // False jumps to the artwork page without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Applies the page-turn effect when it changed since the last resume.
     */
    public void resume() {
        int index = MusicPreference.getInstance().getPageEffectIndex();
        if (index != effectIndex) {
            effectIndex = index;
            BaseTransformer transformer = createTransformer(index);
            viewPager.setPageTransformer(false, transformer == null ? null : transformer.asPageTransformer());
        }
    }

    public void setFftData(byte[] fft) {
        spectrumView.setFft(fft);
    }

    public void setPlayState(boolean playing) {
        spectrumView.setPlaying(playing);
    }

    /**
     * Bars of the FFT magnitudes, flat while paused.
     */
    private static class SpectrumView extends View {
        /**
         * Count of bars drawn. Each entry in levels lies between 0 and 1.
         */
        private static final int BARS = 32;
        private final float[] levels = new float[BARS];
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean playing;

        SpectrumView(Context context) {
            super(context);
            paint.setColor(0xCCFFFFFF);
        }

        void setPlaying(boolean playing) {
            this.playing = playing;
            if (!playing) {
                // Zeroing the levels drops every bar to its minimum height at once. setFft then
                // ignores data until playing is true again.
                java.util.Arrays.fill(levels, 0);
            }
            invalidate();
        }

        void setFft(byte[] fft) {
            // Fewer than 4 bytes would give at most one bin, so such data is ignored and the old
            // levels stay.
            if (!playing || fft == null || fft.length < 4) {
                return;
            }
            // fft holds real/imaginary byte pairs from index 2; each bar takes the loudest bin of its band.
            int bins = fft.length / 2 - 1;
            for (int b = 0; b < BARS; b++) {
                float max = 0;
                for (int k = 1 + b * bins / BARS; k <= (b + 1) * bins / BARS && k <= bins; k++) {
                    // The bytes are signed (-128 to 127), so a magnitude can reach about 181.
                    max = Math.max(max, (float) Math.hypot(fft[2 * k], fft[2 * k + 1]));
                }
                // Dividing by 128 maps one full-scale component to 1, and anything louder is
                // clipped to 1.
                levels[b] = Math.min(1f, max / 128f);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: a view 320px wide gives 10px per bar. Bar 0 spans x 2 to 8, leaving a 4px
            // gap before bar 1.
            float width = getWidth() / (float) BARS;
            for (int b = 0; b < BARS; b++) {
                // At least 2px, so silent bars still show as a line. A full level fills 80% of the
                // view's height.
                float height = Math.max(2, levels[b] * getHeight() * 0.8f);
                canvas.drawRect(b * width + 2, getHeight() - height, (b + 1) * width - 2, getHeight(), paint);
            }
        }
    }
}
