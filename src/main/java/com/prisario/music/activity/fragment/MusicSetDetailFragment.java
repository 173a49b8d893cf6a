/*
 * Shows the detail screen for one music set: a collapsing header with cover, title, subtitle and
 * total duration, and a child list fragment with the set's songs. The set comes from the fragment
 * arguments and is passed as the tag of refreshWith, so loadData refreshes it and sums its song
 * durations, and onDataLoaded fills the header from that result. An app-bar offset listener fades
 * the expanded title in and the info block out as the header collapses. Header buttons
 * shuffle-play the set, open the child list's menu or open the artwork dialog. Rename events
 * update the titles in place.
 */
package com.prisario.music.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.behavior.AppBarBehaviorHelper;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.LayoutUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.thread.DelayExecutor;

import app.dialog.ArtworkDialog;
import app.util.AppBarStateListener;
import app.util.ClickThrottle;
import app.util.ColorUtils;
import app.util.MusicSetUtil;
import app.util.ToolbarUtil;

import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import app.event.MusicSetUpdateEvent;

import free.download.mp3.audio.music.R;

/**
 * The musicSet field starts as the argument set and is replaced by the refreshed set in
 * onDataLoaded; clicks and events read it.
 */
public class MusicSetDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView albumImage;
    private TextView titleView;
    private TextView artistView;
    private TextView durationView;
    private MusicSet musicSet;
    private ConstraintLayout infoLayout;

    /**
     * Carries the refreshed set and the summed duration from loadData to onDataLoaded.
     */
    private class DetailResult {
        MusicSet musicSet;
        long totalDuration;
    }

    /**
     * The set travels as a Parcelable under "KEY_MUSIC_SET", which getMusicSetArg reads back.
     */
    public static MusicSetDetailFragment newInstance(MusicSet set) {
        MusicSetDetailFragment fragment = new MusicSetDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no arguments or no stored set, this falls back to the set built by
     * MusicSetUtil.createSongsSet, so callers always get a set.
     */
    private MusicSet getMusicSetArg() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? (MusicSet) bundle.getParcelable("KEY_MUSIC_SET") : null;
        return set == null ? MusicSetUtil.createSongsSet(activity) : set;
    }

    /**
     * Keeps the cover square at a share of the screen width: 0.36 in landscape and 0.46 in
     * portrait. For example, a 1080 px portrait width gives (int)(1080 × 0.46) = 496 px per side.
     * It is called again from onConfigurationChanged because the share changes with orientation.
     */
    private void updateAlbumSize() {
        if (this.albumImage != null) {
            int albumSize = (int) (((float) LayoutUtil.getScreenWidth(this.activity)) * (LayoutUtil.isLandscape(this.activity) ? 0.36f : 0.46f));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.albumImage.getLayoutParams();
            layoutParams.width = albumSize;
            layoutParams.height = albumSize;
            this.albumImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    public void reloadData() {
        // The current set is the tag, and loadData receives it back as its argument.
        refreshWith(this.musicSet);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // musicSet must be set before the child fragment is created and before reloadData, because
        // both read it.
        this.musicSet = getMusicSetArg();
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        this.toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSetDetailFragment.this.activity.onBackPressed();
            }
        });
        this.toolbar.inflateMenu(R.menu.menu_fragment_music);
        this.toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        ToolbarUtil.applyToolbar(this.toolbar);
        this.coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        this.albumImage = (ImageView) rootView.findViewById(R.id.set_album);
        this.titleView = (TextView) rootView.findViewById(R.id.set_title);
        this.artistView = (TextView) rootView.findViewById(R.id.set_artist);
        this.durationView = (TextView) rootView.findViewById(R.id.set_duration);
        updateAlbumSize();
        rootView.findViewById(R.id.set_artwork).setOnClickListener(this);
        rootView.findViewById(R.id.set_shuffle).setOnClickListener(this);
        rootView.findViewById(R.id.set_more).setOnClickListener(this);
        this.infoLayout = (ConstraintLayout) rootView.findViewById(R.id.set_info);

        // The collapsed title uses the skin text colour as is; the offset listener below derives
        // the expanded title colour from the same value.
        final int textColor = SkinManager.getInstance().getCurrentSkin().getTextColor();
        this.collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        this.collapsingToolbar.setCollapsedTitleTextColor(textColor);
        this.appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        this.appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.OffsetState state) {
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                super.onOffsetChanged(appBarLayout, verticalOffset);
                int value = Math.abs(verticalOffset);
                float progress = 0.0f;
                float total = (float) appBarLayout.getTotalScrollRange();
                if (total > 0.0f) {
                    progress = ((float) Math.abs(value)) / total;
                }
                MusicSetDetailFragment.this.collapsingToolbar.setExpandedTitleColor(ColorUtils.withAlpha(textColor, progress));
                MusicSetDetailFragment.this.infoLayout.setAlpha(1.0f - progress);
            }
        });
        // The child list fragment is only committed while the fragment has a host, so
        // getChildFragment stays null until it is added.
        if (getHost() != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.main_child_fragment_container, MusicSetFragment.newInstance(this.musicSet), MusicSetFragment.class.getSimpleName());
            transaction.commit();
            this.activity.onFragmentChanged();
        }
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object object) {
        DetailResult result = (DetailResult) object;
        this.musicSet = result.musicSet;
        ImageLoader.loadSetCover(this.albumImage, this.musicSet, DefaultCover.getDefaultCover(this.musicSet.getId()));
        this.toolbar.setTitle(MusicSetUtil.getSetPath(this.musicSet));
        this.titleView.setText(MusicSetUtil.getSetPath(this.musicSet));
        this.artistView.setText(MusicSetUtil.getSetTitle(this.musicSet));
        this.durationView.setText(DurationFormatter.format(result.totalDuration));
        this.collapsingToolbar.setTitle(this.toolbar.getTitle());
        // An empty set turns off header scrolling, so the header cannot collapse over an empty
        // list.
        AppBarBehaviorHelper.setScrollEnabled(this.coordinatorLayout, this.musicSet.getMusicCount() > 0);
    }

    @Override
    public void onFloatingButtonUpdate(CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        super.onFloatingButtonUpdate(fab, locationView);
        if (this.rootView != null) {
            // The work is posted to the root view so it runs after pending work on the view, such
            // as attaching the child fragment. The getHost check skips it if the fragment has
            // detached by then.
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (MusicSetDetailFragment.this.getHost() != null) {
                        BaseFragment2 fragment = MusicSetDetailFragment.this.getChildFragment();
                        if (fragment != null) {
                            // The child receives a null button, so it only updates the location
                            // view; with no child, the location view is hidden.
                            fragment.onFloatingButtonUpdate(null, locationView);
                        } else {
                            locationView.setAllowShown(false);
                        }
                    }
                }
            });
        }
    }

    public void collapseAppBar() {
        this.appBarLayout.setExpanded(false, false);
    }

    public BaseFragment2 getChildFragment() {
        return (BaseFragment2) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    /**
     * The tag is the set passed to refreshWith. Durations are summed as long values, so a large
     * library cannot overflow an int total.
     */
    @Override
    protected DetailResult loadData(Object tag) {
        DetailResult detailResult = new DetailResult();
        detailResult.musicSet = (MusicSet) tag;
        MusicManager.getInstance().refreshSetInfo(detailResult.musicSet);
        long totalDuration = 0;
        for (Music music : MusicManager.getInstance().getMusics(this.musicSet)) {
            totalDuration += (long) music.getDuration();
        }
        detailResult.totalDuration = totalDuration;
        return detailResult;
    }

    @Override
    public void onClick(View view) {
        // The search click is throttled by ClickThrottle so that repeated taps open the search
        // activity at most once.
        if (view.getId() == R.id.menu_search) {
            if (ClickThrottle.isClickAllowed()) {
                ActivitySearch.start(this.activity);
            }
        } else if (view.getId() == R.id.set_more && this.musicSet != null && this.musicSet.getMusicCount() != 0) {
            BaseFragment2 child = getChildFragment();
            if (child instanceof MusicSetFragment) {
                ((MusicSetFragment) child).showMusicSetMenu(view);
            }
        } else if (view.getId() == R.id.set_shuffle && this.musicSet != null && this.musicSet.getMusicCount() != 0) {
            AudioController.getInstance().playSet(this.musicSet, null);
        } else if (view.getId() == R.id.set_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.forMusicSet( this.musicSet)).show(this.activity.getSupportFragmentManager(), null);
        } else {
            ToastUtils.show(this.activity, R.string.list_is_empty);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateAlbumSize();
    }

    @Override
    public void onDestroyView() {
        // The shared DelayExecutor is cleared before the base class tears the view down.
        DelayExecutor.clear();
        super.onDestroyView();
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicSetUpdateEvent) {
            MusicSetUpdateEvent musicSetUpdateEvent = (MusicSetUpdateEvent) event;
            MusicSet oldSet = musicSetUpdateEvent.getOldSet();
            MusicSet newSet = musicSetUpdateEvent.getNewSet();
            // A match on either the old or the new set counts, so the update applies whether this
            // screen still holds the pre-rename set or already holds the renamed one. Only the
            // name is copied, and only the titles are refreshed.
            if (oldSet.equals(this.musicSet) || newSet.equals(this.musicSet)) {
                this.musicSet.setName(newSet.getName());
                this.toolbar.setTitle(MusicSetUtil.getSetPath(this.musicSet));
                this.titleView.setText(MusicSetUtil.getSetPath(this.musicSet));
                this.collapsingToolbar.setTitle(this.toolbar.getTitle());
            }
        }
    }
}
