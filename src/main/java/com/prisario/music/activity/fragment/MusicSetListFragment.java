/*
 * Lists music sets of one kind, chosen by the setId argument, with ad slots mixed into the
 * positions by AdPositionAdapter. Items appear in a grid or a vertical list depending on the
 * per-set view preference, and the folder list (-6) is always a list. loadData builds the set list
 * (for the playlist tab, four generated sets plus the stored playlists), and onDataLoaded hands it
 * to SetAdapter, the index bar and the empty-state view. Tapping an item opens its screen after
 * saving the scroll position to preferences, and onDataLoaded and onResume restore it.
 * Hidden-folder and playlist events trigger a reload.
 */
package com.prisario.music.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.SpaceItemDecoration;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecycleHolders;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.PreferenceUtils;
import com.lb.library.StringUtil;
import com.lb.library.ViewBackgroundUtils;

import app.dialog.MusicSetMenuDialog;
import app.menu.PlaylistMenu;
import app.menu.MusicSetPopupMenu;
import app.util.AdManager;
import app.util.AdPositionAdapter;
import app.util.ClickThrottle;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import app.event.HiddenFolderEvent;
import app.event.PlaylistChangedEvent;
import app.event.PlaylistSortEvent;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSetListFragment extends BaseFragment2 {

    /**
     * Maps adapter positions, which include ad slots, to data positions. getItemCount,
     * getItemViewType, onBindViewHolder and the grid span lookup all go through it.
     */
    private AdPositionAdapter sectionHelper;

    private class SetListResult {
        List<MusicSet> sets;
    }

    /**
     * Read from the "setId" argument in initViews; -5 when there are no arguments. It selects
     * which sets load, the view preference and the item layout.
     */
    public int setId;

    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyStateHelper;
    private SetAdapter adapter;
    private IndexBarController indexBarController;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Spacing is 16 dp in landscape and 8 dp otherwise, applied both as the decoration and as side
     * padding, with 8 dp at top and bottom. Each call adds a new decoration, so callers remove the
     * previous one first, as updateLayoutManager and onConfigurationChanged do.
     */
    private void applyItemSpacing() {
        int spacing = DimenUtil.dpToPx(activity, landscape ? 16 : 8);
        int padding = DimenUtil.dpToPx(activity, 8);
        itemDecoration = new SpaceItemDecoration(spacing, padding);
        recyclerView.setPadding(spacing, padding, spacing, padding);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * The id is stored under "setId", which initViews reads back with a default of -5.
     */
    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The keys do not include setId, so every instance of this fragment shares one saved position.
     * GridLayoutManager extends LinearLayoutManager, so the restore also applies in grid mode.
     */
    private void restoreScrollPosition() {
        Object lastPosition = PreferenceUtils.get("FragmentAlbum_lastPosition", true);
        Object lastOffset = PreferenceUtils.get("FragmentAlbum_lastOffset", true);
        if (lastPosition != null && lastOffset != null) {
            int adapterIndex = ((Integer) lastPosition).intValue();
            int scrollOffset = ((Integer) lastOffset).intValue();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(adapterIndex, scrollOffset);
            }
        }
    }

    /**
     * The first attached child gives the adapter position and its top offset. For example, item 12
     * scrolled 40 px above the top saves 12 and -40, and restoring calls
     * scrollToPositionWithOffset(12, -40). Exactly position 0 at offset 0 is not written, so an
     * older saved value stays in place.
     */
    private void saveScrollPosition() {
        View firstItemView = this.layoutManager.getChildAt(0);
        if (firstItemView != null) {
            int offsetTop = firstItemView.getTop();
            int position = this.layoutManager.getPosition(firstItemView);
            if (offsetTop != 0 || position != 0) {
                PreferenceUtils.put("FragmentAlbum_lastOffset", offsetTop);
                PreferenceUtils.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void reloadData() {
        refreshWith(null);
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle arguments =getArguments();
        if(arguments!=null){
            this.setId=arguments.getInt("setId",-5);
        }else{
            this.setId=-5;
        }
        this.sectionHelper = new AdPositionAdapter(activity,true);
        this.recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        this.adapter = new SetAdapter(inflater);
        // Stable ids are the positions themselves (see getItemId).
        this.adapter.setHasStableIds(true);
        // This must follow the adapter's creation because it calls adapter.setGridMode.
        updateLayoutManager();
        this.recyclerView.setAdapter(this.adapter);
        this.emptyStateHelper = new EmptyViewController(this.recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        this.emptyStateHelper.setImageVisible(true);
        this.emptyStateHelper.setButtonVisible(true);
        this.emptyStateHelper.setButtonText(this.activity.getString(R.string.rescan_library));
        this.emptyStateHelper.setButtonClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 AndroidUtil.start(MusicSetListFragment.this.activity, ScanMusicActivity.class);
            }
        });
        // The list shows as loading until onDataLoaded clears the state.
        this.emptyStateHelper.setLoading(true);
        RecyclerIndexBar indexBar = (RecyclerIndexBar) rootView.findViewById(R.id.recyclerview_index);
        this.indexBarController = new IndexBarController(this.recyclerView, indexBar);
        this.indexBarController.setSectionHelper(this.sectionHelper);
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object object) {
        emptyStateHelper.setLoading(false);
        SetListResult result = (SetListResult) object;
        if (adapter != null) {
            adapter.setSets(result.sets);
            if (adapter.getItemCount() == 0) {
                emptyStateHelper.showEmpty();
            } else {
                emptyStateHelper.hideEmpty();
            }
            // The index bar gets the raw sets, not the ad-adjusted positions.
            indexBarController.updateIndex(setId, result.sets);
        }
        // Restoring happens after the adapter holds the data, so the saved position can exist in
        // the list.
        this.restoreScrollPosition();
    }

    @Override
    public void onThemeChanged(SkinConfig config) {
        super.onThemeChanged(config);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFloatingButtonUpdate(CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        super.onFloatingButtonUpdate(fab, locationView);
        if (fab != null) {
            // The floating button follows the list only when the shuffle-button preference is on
            // for this setId; otherwise it is detached from any list.
            if (MusicPreference.getInstance().isShuffleButtonVisibleAt(setId)) {
                fab.attachToRecyclerView(recyclerView, null);
            } else {
                fab.attachToRecyclerView(null, null);
            }
        }
    }

    @Override
    protected SetListResult loadData(Object tag) {
        SetListResult result = new SetListResult();
        // the playlist tab: favourites, the smart lists, then the user's playlists
        if (setId == 1) {
            // Each generated set is refreshed via refreshSetInfo before it is listed, and the
            // stored playlists follow them.
            result.sets = new ArrayList<>();
            for (MusicSet set : new MusicSet[]{MusicSetUtil.createFavoriteSet(activity), MusicSetUtil.createRecentAddSet(activity),
                    MusicSetUtil.createRecentPlaySet(activity), MusicSetUtil.createMostPlayedSet(activity)}) {
                MusicManager.getInstance().refreshSetInfo(set);
                result.sets.add(set);
            }
            result.sets.addAll(MusicManager.getInstance().getMusicSets(false));
            return result;
        }
        // The folder entries below are added to the list returned here, so it must be mutable.
        result.sets = MusicManager.getInstance().getMusicSets(setId);
        // the folder list also offers the directory and hidden-folder entries
        if (setId == -6) {
            if (MusicPreference.getInstance().getBoolean("show_directory", true)) {
                result.sets.add(MusicSetUtil.createMusicDirectorySet(activity));
            }
            if (MusicPreference.getInstance().getBoolean("show_hidden_folders", true)) {
                result.sets.add(MusicSetUtil.createHiddenFolderSet(activity));
            }
        }
        MusicManager.getInstance().resetQueryState(-1);
        return result;
    }

    public void updateLayoutManager() {
        if (this.recyclerView != null) {
            // The folder list (-6) ignores the view preference and always uses the list layout
            // (viewAs 0); a value of 1 selects the grid.
            int viewAs = this.setId == -6 ? 0 :  MusicPreference.getInstance().getViewAs(setId);
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            if (viewAs == 1) {
                applyItemSpacing();
                // The grid has 3 columns in landscape and 2 in portrait. An ad slot spans the
                // whole row, so in portrait an ad takes both columns and the next set starts a new
                // row.
                final GridLayoutManager lm = new GridLayoutManager(this.activity, this.landscape ? 3 : 2);
                lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int index) {
                        return MusicSetListFragment.this.sectionHelper.isAdItem(index) ? lm.getSpanCount() : 1;
                    }
                });
                this.layoutManager = lm;
                this.adapter.setGridMode(true);
            } else {
                // List mode drops the grid padding; the grid decoration was already removed above.
                this.recyclerView.setPadding(0, 0, 0, 0);
                this.layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
                this.adapter.setGridMode(false);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    /**
     * Other lists open MusicSetPopupMenu over the adapter's current sets.
     */
    public void showSetMenu(View view) {
        // the playlist tab has the playlist list's own menu
        if (setId == 1) {
            new PlaylistMenu(this.activity).show(view);
            return;
        }
        new MusicSetPopupMenu(this.activity, this.setId, this.adapter.sets).show(view);
    }

    /**
     * gridMode chooses the item layout and view type. It is set before items are created, and
     * onConfigurationChanged and applySkin read it.
     */
    private class SetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MusicSet> sets;
        private LayoutInflater inflater;
        private boolean gridMode;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            // The data count is expanded by the ad slots that sectionHelper places among the sets.
            return sectionHelper.getIndexWithAds(CollectionUtils.size(sets));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // 5000 marks an ad slot
            if (sectionHelper.isAdItem(position)) {
                return 5000;
            }
            // Grid items use type 2, and list items use the default type from the base adapter.
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad holders are bound once in onCreateViewHolder, so binding skips them.
            if (holder.getItemViewType() == 5000) {
                return;
            }
            SkinManager.getInstance().applySkin(holder.itemView,
                MusicSetListFragment.this);
            SetViewHolder setHolder = (SetViewHolder) holder;
            // The adapter position is converted to a data position so that ad slots are skipped
            // when indexing sets.
            MusicSet musicSet = this.sets.get(sectionHelper.toDataPosition(position));
            int textPadding = 0;
            if (musicSet.getId() == -6) {
                // The default folder cover is chosen by a hash of the folder name, so the same
                // folder always gets the same placeholder.
                ImageLoader.loadSetCover(setHolder.coverView, musicSet, DefaultCover.getFolderCover(
                    StringUtil.getHash(musicSet.getName())));
            } else {
                ImageLoader.loadSetImageForMode(setHolder.coverView, musicSet, DefaultCover.getDefaultCover(musicSet.getId()), !gridMode);
            }
            // Entries -14 and -16 (the hidden-folder and directory entries, by their click
            // targets) hide the subtitle, menu and detail views and pad the title by 12 dp
            // instead. Views are reused, so every bind sets these values again.
            boolean hasBg = musicSet.getId() == -14
                || musicSet.getId() == -16;
            if (hasBg) {
                textPadding = DimenUtil.dpToPx( MusicSetListFragment.this.activity, 12);
            }
            setHolder.titleView.setPadding(0, 0, textPadding, 0);
            ViewBackgroundUtils.setHidden(setHolder.artistView, hasBg);
            ViewBackgroundUtils.setHidden(setHolder.menuButton, hasBg);
            if (setHolder.detailView != null) {
                ViewBackgroundUtils.setHidden(setHolder.detailView, hasBg);
            }
            if (musicSet.getId() == -6) {
                // For a folder, the title is the last path segment and the subtitle is the full
                // path; for example, a/b/Rock shows "Rock" over "a/b/Rock".
                setHolder.titleView.setText(new File(musicSet.getName()).getName());
                setHolder.artistView.setText(musicSet.getName());
                setHolder.detailView.setText( MusicSetUtil.getSetTitle(musicSet));
                setHolder.detailView.setVisibility(View.VISIBLE);
            } else {
                setHolder.titleView.setText(musicSet.getName());
                setHolder.artistView.setText( MusicSetUtil.getSetTitle(musicSet));
                if (setHolder.detailView != null) {
                    setHolder.detailView.setVisibility(View.GONE);
                }
            }
            setHolder.menuButton.setOnClickListener(setHolder);
            // The holder keeps the bound set for its click handlers.
            setHolder.musicSet = musicSet;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                // The ad container is built from the native banner layout and bound once with the
                // current skin.
                AdPositionAdapter.AdViewHolder holder = new AdPositionAdapter.AdViewHolder(sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
                holder.bindAd(SkinManager.getInstance().getCurrentSkin());
                return holder;
            }
            // Grid mode takes precedence. Otherwise the folder list (-6) uses the folder row and
            // every other list uses the album row.
            int layoutId = this.gridMode ? R.layout.fragment_album_grid_item :MusicSetListFragment.this.setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
            return new SetViewHolder(this.inflater.inflate(layoutId, parent, false));
        }
    }

    private class SetViewHolder extends RecycleHolders.ItemViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MusicSet musicSet;
        ImageView coverView;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView detailView;

        public SetViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(R.id.music_item_image);
            this.menuButton = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.detailView = (TextView) itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The menu button shares this listener with the item view, so it is handled first,
            // with throttling, and returns before the navigation below.
            if (v == this.menuButton) {
                if (ClickThrottle.isClickAllowed()) {
                    MusicSetMenuDialog.newInstance(this.musicSet, false).show( MusicSetListFragment.this.getHostFragmentManager(), null);
                }
                return;
            }
            // The position is saved before leaving, so the restore in onResume can return to it.
            MusicSetListFragment.this.saveScrollPosition();
            if (this.musicSet.getId() == -16) {
                ActivityMusicDirectory.start( MusicSetListFragment.this.activity);
            } else if (this.musicSet.getId() == -6) {
                ActivityAlbumMusic.start( MusicSetListFragment.this.activity, this.musicSet, false);
            } else if (this.musicSet.getId() == -14) {
                ActivityHiddenFolders.start( MusicSetListFragment.this.activity);
            } else {
                ActivityAlbumMusic.start( MusicSetListFragment.this.activity, this.musicSet, false);
            }
            // A features ad is requested after each item navigation.
            AdManager.showFeaturesAd(MusicSetListFragment.this.activity, true);
        }

        @Override
        public boolean onLongClick(View v) {
            // The directory and hidden-folder entries are not editable. The long click is consumed
            // either way.
            if (!(this.musicSet.getId() == -14
                || this.musicSet.getId() == -16)) {
                 ActivityMusicSetEdit.start( MusicSetListFragment.this.activity,  MusicSetListFragment.this.setId,  MusicSetListFragment.this.adapter.sets, this.musicSet);
            }
            return true;
        }
    }

    @Override
    public boolean applySkin(SkinConfig config, Object object, View view) {
        // "albumShapeBg" gets a 4 dp rounded background whose colour depends on whether the skin
        // is light. "musicItemBg" gets one only in grid mode. The base class still handles every
        // key afterwards.
        if ("albumShapeBg".equals(object)) {
            int radius = DimenUtil.dpToPx(view.getContext(), 4);
            int color = config.isLight() ? -1710619 : 452984831;
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundDrawable(radius, color));
        } else if ("musicItemBg".equals(object) && this.adapter.gridMode) {
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundDrawable( (float) DimenUtil.dpToPx( this.activity, 4), SkinManager.getInstance().getCurrentSkin().isLight() ? 436207616 : 452984831));
        }
        return super.applySkin(config, object, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only grid mode depends on orientation, through the 16/8 dp spacing and the 3/2 columns,
        // so the decoration is rebuilt and the span count is reset after the base call.
        if (this.adapter != null && this.adapter.gridMode) {
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            applyItemSpacing();
            if (this.layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) this.layoutManager).setSpanCount(landscape ? 3 : 2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Both helpers were created in initViews and are released here.
        this.sectionHelper.release();
        this.indexBarController.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.restoreScrollPosition();
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // These events can change which sets exist or their order, so the list reloads.
        if (event instanceof HiddenFolderEvent || event instanceof PlaylistChangedEvent || event instanceof PlaylistSortEvent) {
            this.refreshWith(null);
        }
    }
}
