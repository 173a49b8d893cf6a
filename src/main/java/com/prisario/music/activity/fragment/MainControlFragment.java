/*
 * Runs the mini player bar: a looping pager with one page per queued song, pause, next and queue
 * buttons, and a progress bar. musicList is rebuilt in place from AudioController by reloadQueue.
 * When the audio mode is random it comes from the mode's own queue, and syncPagerPosition then
 * keeps the pager on the current song. Controller callbacks for song, position, play state and
 * queue mode update this shared state. A user swipe sends the chosen song back to the controller.
 * The callbacks that use progressBar and pauseButton expect initViews to have run.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.ColorUtils;

import app.dialog.PlayQueueDialog;
import app.util.MusicPreference;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.event.MusicListChangedEvent;
import app.event.SwipeChangedEvent;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class MainControlFragment extends BaseFragment2
        implements View.OnClickListener, LoopViewPager.LoopPageListener {
    /**
     * Read from the "swipe_change_songs" preference, which defaults to true. A SwipeChangedEvent
     * updates it, and the pager is enabled only while it is true.
     */
    private boolean swipeToChangeSongs;
    /**
     * True while the audio mode is random; musicList then comes from the mode's queue instead of
     * the play list.
     */
    private boolean useAlternateList;
    /**
     * Final and changed only in place, so the adapter always reads the same list object.
     */
    private final List<Music> musicList = new ArrayList<>();
    private Music currentMusic;

    private LoopViewPager controlPager;
    private ControlPagerAdapter pagerAdapter;
    private ImageView pauseButton;
    private SeekBar progressBar;
    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    /**
     * Starts from the controller's playing index. If that index is in range but points at a
     * different song, as happens when musicList is the random queue, it falls back to the position
     * of currentMusic. For example, index 0 with list [B,A] and current A gives 1. indexOf returns
     * the first match, so in a doubled list [A,B,A,B] song B maps to 1. An out-of-range index is
     * passed on unchanged.
     */
    private void syncPagerPosition() {
        int position = AudioController.getInstance().getPlayingIndex();
        if (position >= 0 && position < this.musicList.size() && !this.musicList.get(position).equals(this.currentMusic)) {
            position = this.musicList.indexOf(this.currentMusic);
        }
        this.controlPager.setCurrentItem(position, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            this.currentMusic = music;
            // The progress bar's maximum is the song's duration, so onPositionChanged values are
            // in the same unit.
            this.progressBar.setMax(this.currentMusic.getDuration());
            // A song whose id is -1 also resets the bar to zero.
            if (music.getId() == -1) {
                this.progressBar.setProgress(0);
            }
            syncPagerPosition();
            // Rebinds every live page to the song at its position, without using needsRebind.
            for (LoopPagerAdapter.LoopPageHolder holder : this.pagerAdapter.getHolders()) {
                ((ControlPageHolder) holder).bind(this.musicList.get(holder.getPosition()), this.pagerAdapter.canSwipe());
            }
        }
    }

    /**
     * The list is never empty: an empty queue becomes one placeholder page. Two songs [A,B] become
     * [A,B,A,B]. The UI update is skipped until initViews has created the adapter.
     */
    @Override
    public void reloadQueue() {
        // Read even when the alternate list is used.
        List<Music> playQueue = AudioController.getInstance().getMusicList(false);
        this.musicList.clear();
        List<Music> actualList = this.useAlternateList ? AudioController.getInstance().getAudioMode().getQueue() : playQueue;
        this.musicList.addAll(actualList);
        if (this.musicList.isEmpty()) {
            this.musicList.add(Music.empty());
        } else if (this.musicList.size() == 2) {
            // A two-song list is doubled so the looping pager gets four pages
            for (int i = 0; i < 2; i++) {
                this.musicList.add(this.musicList.get(i));
            }
        }
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
            syncPagerPosition();
            // Resets the progress bar to the controller's position after the list changes.
            onPositionChanged(AudioController.getInstance().getPosition());
        }
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The fields read by canSwipe are set before the adapter is built and bound.
        this.swipeToChangeSongs = MusicPreference.getInstance().getBoolean("swipe_change_songs", true);
        this.currentMusic = AudioController.getInstance().getCurrentMusic();
        this.useAlternateList = AudioController.getInstance().getAudioMode().isRandom();
        this.controlPager = rootView.findViewById(R.id.main_control_pager);
        this.pagerAdapter = new ControlPagerAdapter(inflater);
        this.controlPager.setAdapter(this.pagerAdapter);
        this.controlPager.addPageListener(this);
        this.controlPager.setEnabled(this.swipeToChangeSongs);
        this.progressBar = rootView.findViewById(R.id.main_music_progress);
        // Disabled so the bar only shows progress and cannot be dragged to seek.
        this.progressBar.setEnabled(false);
        rootView.findViewById(R.id.main_control_next).setOnClickListener(this);
        rootView.findViewById(R.id.main_control_queue).setOnClickListener(this);
        this.pauseButton = rootView.findViewById(R.id.main_control_pause);
        this.pauseButton.setOnClickListener(this);
        // pauseButton must be assigned before this call, which sets its selected state.
        // reloadQueue comes last because it only updates the pages once the adapter exists.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        reloadQueue();
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        if (this.pagerAdapter != null) {
            // Rebinding every page calls bindHolder, which applies the skin to each page again.
            this.pagerAdapter.notifyDataSetChanged();
        }
        if (this.progressBar != null) {
            // The bar's background track color depends on whether the skin is light; the progress
            // uses the theme color.
            this.progressBar.setProgressDrawable(ColorUtils.createProgressDrawable(skinConfig.isLight() ? 436207616 : 452984831, skinConfig.getThemeColor(), 0));
        }
    }

    @Override
    public void onPageSelected(int position, boolean userInitiated) {
        // Pages changed by code are ignored; only a user swipe changes the song.
        if (userInitiated) {
            // The first user swipe turns the swipe hint off for good in preferences and swaps the
            // hint text back to artist names.
            if (this.pagerAdapter.swipeEnabled) {
                MusicPreference.getInstance().setSwipeHintEnabled(false);
                this.pagerAdapter.setSwipeEnabled(false);
            }
            // Finds the swiped page's song in the controller's full list with
            // DurationFormatter.indexOf and passes that index to setQueue.
            AudioController.getInstance().setQueue(null, DurationFormatter.indexOf(AudioController.getInstance().getMusicList(true), this.musicList.get(position)));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Views tagged "mainProgressBar" or "artworkImage" are skinned here and reported as
        // handled with true; other tags go to the base class.
        if ("mainProgressBar".equals(tag)) {
            ((ProgressBar) view).setProgressDrawable(ColorUtils.createProgressDrawable(skinConfig.isLight() ? 536870912 : 553648127, skinConfig.getThemeColor(), 0));
            return true;
        }
        if ("artworkImage".equals(tag)) {
            view.setBackgroundColor(skinConfig.isLight() ? 637534208 : 654311423);
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.main_control_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.main_control_queue:
                PlayQueueDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the page titles, pager position and progress up to date with the controller on
        // each resume.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPositionChanged(AudioController.getInstance().getPosition());
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        this.pauseButton.setSelected(playing);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicListChangedEvent) {
            reloadQueue();
        } else if (event instanceof SwipeChangedEvent) {
            this.swipeToChangeSongs = ((SwipeChangedEvent) event).isEnabled();
            if (this.controlPager != null) {
                this.controlPager.setEnabled(this.swipeToChangeSongs);
                // Swapping between the swipe hint and artist names depends on swipeToChangeSongs
                // through canSwipe.
                this.pagerAdapter.refreshArtists();
            }
        }
    }

    @Override
    public void onQueueModeChanged() {
        // If the mode flipped, the list is rebuilt. If it did not change, the list is rebuilt only
        // while the alternate list is in use, and normal mode returns early.
        boolean queueMode = AudioController.getInstance().getAudioMode().isRandom();
        if (this.useAlternateList != queueMode) {
            this.useAlternateList = queueMode;
        } else if (!this.useAlternateList) {
            return;
        }
        reloadQueue();
    }

    @Override
    public void onPositionChanged(int position) {
        this.progressBar.setProgress(position);
    }

    /**
     * One pager page showing artwork, title and artist. Tapping it opens MusicPlayActivity with
     * the "key_from_main_control" extra and request code 1.
     */
    private class ControlPageHolder extends LoopPagerAdapter.LoopPageHolder implements View.OnClickListener {
        ImageView artwork;
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        /**
         * The song last bound to this page. needsRebind compares it with the list entry at this
         * page's position.
         */
        Music music;

        ControlPageHolder(View itemView) {
            super(itemView);
            this.artwork = itemView.findViewById(R.id.artwork);
            this.titleView = itemView.findViewById(R.id.item_main_control_title);
            this.artistView = itemView.findViewById(R.id.item_main_control_artist);
            this.titleView.setHorizontalScrollable(false);
            this.artistView.setHorizontalScrollable(false);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MainControlFragment.this.activity, MusicPlayActivity.class);
            intent.putExtra("key_from_main_control", true);
            MainControlFragment.this.startActivityForResult(intent, 1);
        }

        /**
         * Unlike bind, this falls back to the literal "Artist" when no song has been bound yet.
         */
        void updateArtistText(boolean canSwipe) {
            if (canSwipe) {
                this.artistView.setText(R.string.sliding_to_swtich);
            } else {
                this.artistView.setText(this.music != null ? this.music.getArtist() : "Artist");
            }
        }

        /**
         * Shows the swipe hint in place of the artist whenever canSwipe is true.
         */
        void bind(Music music, boolean canSwipe) {
            this.music = music;
            ImageLoader.loadArtwork(this.artwork, music);
            this.titleView.setText(music.getTitle());
            if (canSwipe) {
                this.artistView.setText(R.string.sliding_to_swtich);
            } else {
                this.artistView.setText(music.getArtist());
            }
        }
    }

    private class ControlPagerAdapter extends LoopPagerAdapter {
        private LayoutInflater inflater;
        /**
         * Starts from the stored swipe-hint preference and is turned off by the first user swipe.
         */
        private boolean swipeEnabled;

        ControlPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.swipeEnabled = MusicPreference.getInstance().isSwipeHintEnabled();
        }

        /**
         * The hint shows only when it has not been dismissed, swiping is on and there is more than
         * one page. A single song, or the one placeholder page of an empty queue, gives a count of
         * 1, so no hint is shown.
         */
        private boolean canSwipe() {
            return this.swipeEnabled && MainControlFragment.this.swipeToChangeSongs && getCount() > 1;
        }

        public void refreshArtists() {
            boolean swipeEnabled = canSwipe();
            for (LoopPageHolder holder : getHolders()) {
                ((ControlPageHolder) holder).updateArtistText(swipeEnabled);
            }
        }

        public void setSwipeEnabled(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
            refreshArtists();
        }

        @Override
        public int getCount() {
            // Never zero after reloadQueue, which adds a placeholder page to an empty queue.
            return MainControlFragment.this.musicList.size();
        }

        @Override
        public LoopPageHolder createHolder(int position) {
            return new ControlPageHolder(this.inflater.inflate(R.layout.item_main_control_pager, null));
        }

        @Override
        public boolean needsRebind(LoopPageHolder pageHolder) {
            ControlPageHolder holder = (ControlPageHolder) pageHolder;
            return !MainControlFragment.this.musicList.get(pageHolder.getPosition()).equals(holder.music);
        }

        @Override
        public void bindHolder(LoopPageHolder holder) {
            // The skin is applied before binding so the page's views take the current colors.
            SkinManager.getInstance().applySkin(holder.itemView);
            Music music = MainControlFragment.this.musicList.get(holder.getPosition());
            ((ControlPageHolder) holder).bind(music, canSwipe());
        }
    }
}
