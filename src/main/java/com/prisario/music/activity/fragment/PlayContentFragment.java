/*
 * Runs the player screen's content area: a ViewFlipper whose displayed child is toggled between 0
 * and 1, a PagerController for the pager, a full LyricView, and a second LyricView over the pager.
 * Playback callbacks for song changes, position, play state and FFT data are forwarded to the
 * pager and both lyric views. The search and setting buttons change icon and action with the
 * displayed child, and updateButtons keeps them in step after every switch. The displayed child is
 * saved in the instance state and restored in initViews, and equalizer events tint the setting
 * button.
 */
package com.prisario.music.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.controller.PagerController;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.ColorUtil;
import com.lb.library.ObjectUtils;
import com.lb.library.ToastUtils;

import app.core.theme.skin.SkinManager;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import app.util.MusicPreference;
import audio.effects.EqualizerManager;
import app.event.EqualizerUpdateEvent;
import app.event.PlayerSettingsChanged;
import app.module.lyric.LrcFileSaver;
import app.event.MusicUpdateEvent;

import free.download.mp3.audio.music.R;

public class PlayContentFragment extends BaseFragment2 implements View.OnClickListener {
    private LyricView lyricView;
    private LyricView pagerLyricView;
    private PagerController pager;
    private ViewFlipper flipper;
    private ImageView searchButton;
    private ImageView settingButton;
    private Music music;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    /**
     * Keeps the song for the lyric search and for matching later MusicUpdateEvents; both lyric
     * views take its lyric offset before the lyrics are loaded.
     */
    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        lyricView.setTimeOffset(music.getLyricOffset());
        pagerLyricView.setTimeOffset(music.getLyricOffset());
        LrcFileSaver.loadLyric(lyricView, music);
        LrcFileSaver.loadPagerLyric(pagerLyricView, music);
        pager.setMusic(music);
    }

    @Override
    public void reloadData() {
        pager.reloadLyrics();
    }

    /**
     * Child 0 shows the pager lyric view and effect icons with the setting button unselected.
     * Child 1 hides that view and shows the lyric setting and search icons.
     */
    private void updateButtons() {
        if (flipper.getDisplayedChild() == 0) {
            settingButton.setSelected(false);
            pagerLyricView.setVisibility(View.VISIBLE);
            settingButton.setImageResource(R.drawable.vector_sound_effect);
            searchButton.setImageResource(R.drawable.vector_jy_effect);
        } else {
            settingButton.setSelected(true);
            pagerLyricView.setVisibility(View.INVISIBLE);
            settingButton.setImageResource(R.drawable.vector_lyric_setting);
            searchButton.setImageResource(R.drawable.vector_lyric_search);
        }
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        settingButton = view.findViewById(R.id.music_play_lrc_setting);
        settingButton.setOnClickListener(this);
        searchButton = view.findViewById(R.id.music_play_lrc_search);
        searchButton.setOnClickListener(this);

        pagerLyricView = view.findViewById(R.id.music_play_pager_item_lrc);
        pagerLyricView.setOnClickListener(this);

        flipper = view.findViewById(R.id.music_play_flipper);
        ViewPager viewPager = flipper.findViewById(R.id.music_play_pager);
        // The pager must exist before onPageReset, reloadData and onPlayStateChanged run below,
        // since each of them calls it.
        pager = new PagerController(activity, viewPager, this);

        lyricView = flipper.findViewById(R.id.music_play_lrc);
        lyricView.setOnClickListener(this);

        music = AudioController.getInstance().getCurrentMusic();
        onPageReset();
        reloadData();
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        applyLyricStyle();
        // The restored child is applied before updateButtons at the end, so the icons match it.
        if (savedInstanceState != null) {
            flipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child", 0));
        }
        // The cast requires the host activity to be a MusicPlayActivity.
        if (MusicPreference.getInstance().isEffectEnabled()) {
            ((MusicPlayActivity) activity).enterEffectMode();
        }
        // Sends an event for the current effect so the setting button gets its tint without
        // waiting for the first real event.
        onEventReceived(new EqualizerUpdateEvent(EqualizerManager.getInstance().getCurrentEffect()));
        updateButtons();
    }

    /**
     * FFT frames are dropped unless the fragment is resumed and the pager exists.
     */
    public void onFftData(byte[] fft) {
        if (isResumed() && pager != null) {
            pager.setFftData(fft);
        }
    }

    /**
     * Text size is set only on the full lyric view, while both views get the lyric colour. The
     * null checks allow calls before initViews.
     */
    public void applyLyricStyle() {
        int textColor = MusicPreference.getInstance().getLyricColor();
        if (lyricView != null) {
            lyricView.setTextSize(MusicPreference.getInstance().getLyricTextSize());
            lyricView.setCurrentTextColor(textColor);
        }
        if (pagerLyricView != null) {
            pagerLyricView.setCurrentTextColor(textColor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_play_pager:
            case R.id.music_play_pager_item_image:
                flipper.setDisplayedChild(1);
                updateButtons();
                break;
            case R.id.music_play_lrc:
                flipper.setDisplayedChild(0);
                updateButtons();
                break;
            case R.id.music_play_pager_item_lrc:
                // Tapping the pager lyric view toggles between the two children.
                flipper.setDisplayedChild(flipper.getDisplayedChild() == 0 ? 1 : 0);
                updateButtons();
                break;
            case R.id.music_play_lrc_search:
                // On child 0 this button opens JYEffectActivity. On child 1 it opens the lyric
                // search, but only when the play queue has at least one song.
                if (flipper.getDisplayedChild() == 0) {
                    AndroidUtil.start(activity, JYEffectActivity.class);
                } else {
                    if (AudioController.getInstance().getQueueSize() == 0) {
                        ToastUtils.show(activity, R.string.list_is_empty);
                    } else {
                        LrcSearchDialog.newInstance(music).show(getChildFragmentManager(), null);
                    }
                }
                break;
            case R.id.music_play_lrc_setting:
                if (flipper.getDisplayedChild() == 0) {
                    ActivityEffectGroup.startEffectGroup(activity);
                } else {
                    LyricSettingDialog.newInstance().show(getHostFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onPositionChanged(AudioController.getInstance().getPosition());
        // The screen is kept on only while child 1 is displayed.
        if (flipper.getDisplayedChild() == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        pager.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This key is read back in initViews.
        outState.putInt("key_displayed_child", flipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPlayStateChanged(boolean play) {
        pager.setPlayState(play);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof EqualizerUpdateEvent) {
            // An effect id of -1 gives a white tint; any other id uses the skin's theme colour for
            // the setting button's selector.
            boolean isOn = ((EqualizerUpdateEvent) event).getEffect().getId() != -1;
            int color = isOn ? SkinManager.getInstance().getCurrentSkin().getThemeColor() : Color.WHITE;
            ImageViewCompat.setImageTintList(settingButton, ColorUtil.createSelector(color, Color.WHITE));
        } else if (event instanceof PlayerSettingsChanged) {
            applyLyricStyle();
        } else if (event instanceof MusicUpdateEvent) {
            Music music = ((MusicUpdateEvent) event).getMusic();
            // Only an update for the song currently shown changes the lyric offset.
            if (ObjectUtils.isEqual(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
                pagerLyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onPageReset() {
        pager.resetPage();
    }

    /**
     * Both lyric views follow the playback position, which onResume also pushes once to catch up.
     */
    @Override
    public void onPositionChanged(int position) {
        lyricView.setCurrentTime(position);
        pagerLyricView.setCurrentTime(position);
    }
}
