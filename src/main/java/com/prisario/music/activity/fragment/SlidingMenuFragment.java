/*
 * Drives the side drawer menu: it shows library track, album and artist counts, the sleep-timer
 * status and the active equalizer preset name, and opens the matching screen for each tapped row.
 * initViews binds the views, primes every label from current state, and registers with the host
 * drawer (only when the host is MainActivity), the PlayerModule sleep listeners and the EventBus;
 * onDestroyView undoes all three registrations. Counts flow from reloadData through refreshWith to
 * loadData, whose array onDataLoaded writes into the three count labels. The equalizer label is
 * refreshed from both the Otto subscriber and onEventReceived.
 */
package com.prisario.music.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.otto.Subscribe;

import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.QueueListActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.model.player.module.PlayerModule;
import com.prisario.music.view.MaskImageView;
import com.lb.library.AndroidUtil;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinConfig;
import app.core.event.EventBus;
import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import audio.effects.EqualizerPreset;
import audio.effects.EqualizerManager;
import app.event.EqualizerUpdateEvent;
import app.event.HiddenFolderEvent;
import app.util.AdManager;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

/**
 * Implements the click, sleep-timer and drawer callbacks itself; of the drawer callbacks only
 * onDrawerOpened does any work.
 */
public class SlidingMenuFragment extends BaseFragment2 implements View.OnClickListener, PlayerModule.SleepListener, DrawerLayout.DrawerListener {
    private View albumMenuItem;
    private TextView albumCountText;
    private TextView artistCountText;
    private TextView equalizerTipsText;
    /**
     * Its animation is replayed every time the drawer finishes opening.
     */
    private AppWallSidebarAnimLayout giftWallLayout;
    /**
     * Stays null unless the host is MainActivity, which is why onDestroyView checks it before
     * removing the listener.
     */
    private DrawerLayout drawerLayout;
    private TextView sleepSurplusText;
    private ImageView titleImage;
    private TextView trackCountText;

    @Override
    public void reloadData() {
        // The tag is null because loadData ignores its tag argument.
        refreshWith(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    /**
     * Index order here is what onDataLoaded reads: 0 tracks, 1 albums, 2 artists. Reordering one
     * without the other swaps the displayed counts.
     */
    @Override
    protected Object loadData(Object tag) {
        // track, album and artist counts
        return new int[]{MusicManager.getInstance().getCount(-1), MusicManager.getInstance().getCount(-5), MusicManager.getInstance().getCount(-4)};
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        this.giftWallLayout = (AppWallSidebarAnimLayout) rootView.findViewById(R.id.sliding_gift_wall);
        // With any other host no drawer listener is added, so the gift wall animation is never
        // started from this fragment.
        if (this.activity instanceof MainActivity) {
            this.drawerLayout = ((MainActivity) this.activity).getDrawerLayout();
            this.drawerLayout.addDrawerListener(this);
        }
        this.albumMenuItem = rootView.findViewById(R.id.sliddingmenu_album);
        this.titleImage = (ImageView) rootView.findViewById(R.id.sliding_title);
        this.trackCountText = (TextView) rootView.findViewById(R.id.sliding_track_count);
        this.albumCountText = (TextView) rootView.findViewById(R.id.sliding_album_count);
        this.artistCountText = (TextView) rootView.findViewById(R.id.sliding_artist_count);
        rootView.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_giftwall).setOnClickListener(this);
        rootView.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        this.sleepSurplusText = (TextView) rootView.findViewById(R.id.slidingmenu_sleep_surplus_time);
        this.equalizerTipsText = (TextView) rootView.findViewById(R.id.sliding_menu_equalizer_tips);
        initPlayerState();
        // Registers first and then pushes the current state, so the label is correct before the
        // first timer callback arrives.
        PlayerModule.getInstance().addSleepListener(this);
        updateSleepTimer(PlayerModule.getInstance().getSleepState(), PlayerModule.getInstance().getSleepRemaining());
        // Defaults to showing the row; the synthetic event runs through onEventReceived, which
        // only changes the row when rootView is non-null.
        boolean showHiddenFolders = MusicPreference.getInstance().getBoolean("show_hidden_folders", true);
        onEventReceived(new HiddenFolderEvent(showHiddenFolders));
        reloadData();
        // Synthetic event that fills the equalizer label once at start; onEqualizerChanged writes
        // the label only when the event reports a preset or enabled change.
        onEqualizerChanged(new EqualizerUpdateEvent(true, false, false, false));
        // Registered last, after every field used by the handlers has been assigned.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        // Assumes the three-element array built by loadData; any other shape throws here.
        int[] counts = (int[]) result;
        // Index 0 is tracks, 1 albums, 2 artists, matching loadData's array.
        this.trackCountText.setText(String.valueOf(counts[0]));
        this.albumCountText.setText(String.valueOf(counts[1]));
        this.artistCountText.setText(String.valueOf(counts[2]));
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        // The image theme is checked before dark, so an image theme that is also dark still gets a
        // transparent row and a title dimmed to 0.8 alpha.
        if (skinConfig.isImageTheme()) {
            this.albumMenuItem.setBackgroundColor(0);
            this.titleImage.setAlpha(0.8f);
        } else if (skinConfig.isDark()) {
            // ARGB 0x05FFFFFF: white at alpha 5 of 255, a faint lightening on dark skins.
            this.albumMenuItem.setBackgroundColor(100663295);
            this.titleImage.setAlpha(1.0f);
        } else {
            // ARGB 0x1A000000: black at alpha 26 of 255, a faint shade on light skins.
            this.albumMenuItem.setBackgroundColor(436207616);
            this.titleImage.setAlpha(1.0f);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.giftWallLayout.playAnimation();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void updateSleepTimer(int state, long value) {
        // State 0 shows the formatted remaining time in value, 1 shows the chosen end action, 2
        // clears the label, and any other state leaves it unchanged.
        switch (state) {
            case 0:
                this.sleepSurplusText.setText(DurationFormatter.formatDuration(value));
                return;
            case 1:
                // An after-timer preference of 0 selects the stop text; every other value selects
                // the exit text.
                this.sleepSurplusText.setText(MusicPreference.getInstance().getAfterTimerOperation() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
                return;
            case 2:
                this.sleepSurplusText.setText("");
                return;
            default:
                return;
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Claims every view tagged "leftBackground" by returning true, even when it is not a
        // MaskImageView, so the base class never styles those views; other tags fall through to
        // super.
        if ("leftBackground".equals(tag)) {
            if (view instanceof MaskImageView) {
                ((MaskImageView) view).setImageDrawable(skinConfig.getBackgroundDrawable());
            }
            return true;
        } else if (super.applySkin(skinConfig, tag, view)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onClick(View v) {
        // Every branch returns right away; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.slidingmenu_drive:
                ActivityDriveMode.open(this.activity);
                return;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(this.activity, ActivityEqualizer.class);
                return;
            case R.id.slidingmenu_giftwall:
                com.prisario.appwall.AppWallManager.getInstance().showAppWall(getContext());
                return;
            case R.id.slidingmenu_hidden_folders:
                // Hidden folders and the queue open only from inside the callback handed to the ad
                // helper, not directly on click.
                AdManager.showFeaturesAdWithCallback(this.activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ActivityHiddenFolders.start(SlidingMenuFragment.this.activity);
                    }
                });
                return;
            case R.id.slidingmenu_queue:
                AdManager.showFeaturesAdWithCallback(this.activity, true, new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.start(SlidingMenuFragment.this.activity, QueueListActivity.class);
                    }
                });
                return;
            case R.id.slidingmenu_quit:
                // Exit happens only inside the callback given to showExitInterstitial.
                AdManager.showExitInterstitial(this.activity, new Runnable() {
                    @Override
                    public void run() {
                        new AppExitHelper().exit();
                    }
                });
                return;
            case R.id.slidingmenu_scan:
                AndroidUtil.start(this.activity, ScanMusicActivity.class);
                return;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(this.activity, SettingActivity.class);
                return;
            case R.id.slidingmenu_skin:
                AndroidUtil.start(this.activity, ActivityTheme.class);
                return;
            case R.id.slidingmenu_sleep:
                // Started through the activity with request code 20, so the result goes to the
                // activity's onActivityResult, not this fragment's.
                this.activity.startActivityForResult(new Intent(this.activity, ActivitySleep.class), 20);
                return;
            case R.id.slidingmenu_widget:
                AndroidUtil.start(this.activity, ActivityWidget.class);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations made in initViews so the bus, the player and the drawer stop
        // calling into a fragment whose views are gone.
        EventBus.getInstance().unregister(this);
        PlayerModule.getInstance().removeSleepListener(this);
        if (this.drawerLayout != null) {
            this.drawerLayout.removeDrawerListener(this);
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerUpdateEvent event) {
        // The preset is looked up on every event but used only when the equalizer is enabled; a
        // disabled equalizer clears the label.
        EqualizerPreset preset = EqualizerManager.getInstance().getCurrentPreset();
        // Events that change neither the preset nor the enabled state leave the label as it is.
        if (event.isPresetChanged() || event.isEnabledChanged()) {
            if (EqualizerManager.getInstance().isEnabled()) {
                this.equalizerTipsText.setText(preset.getEffect().getName(this.activity));
            } else {
                this.equalizerTipsText.setText("");
            }
        }
    }

    @Override
    public void onEventReceived(Object value) {
        super.onEventReceived(value);
        // Handles HiddenFolderEvent and EqualizerUpdateEvent after super; any other value is
        // ignored here.
        if (value instanceof HiddenFolderEvent) {
            if (this.rootView != null) {
                // The row is hidden when the event says not to show hidden folders, so true shows
                // it and false hides it.
                ViewBackgroundUtils.setHidden(this.rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFolderEvent) value).isShowHiddenFolders());
            }
        } else if (!(value instanceof EqualizerUpdateEvent)) {
        } else {
            // Unlike onEqualizerChanged, this branch refreshes the label on every
            // EqualizerUpdateEvent without checking which flags changed.
            if (EqualizerManager.getInstance().isEnabled()) {
                this.equalizerTipsText.setText(EqualizerManager.getInstance().getCurrentPreset().getEffect().getName(this.activity));
            } else {
                this.equalizerTipsText.setText("");
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
}
