/*
 * Shows the songs of one MusicSet in a RecyclerView, with an optional first row (a HeaderView of
 * sub-sets or a shuffle-all row), ad rows placed by AdPositionAdapter, an index bar, and a
 * location view pointing at the playing song. initViews reads the set, builds the adapter and
 * empty view according to the set id, and then calls reloadData. loadData fetches the songs from
 * MusicManager, and onDataLoaded hands them to the adapter, index bar and header. The adapter and
 * holders read the fragment's musicSet, sectionHelper and headerView, so all three are set before
 * the adapter is created. Row taps pass a copy of the list to AudioController, and moves in sets
 * with positive ids are swapped and saved through MusicOrderSaver.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.HeaderView;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DraggableHolder;
import com.prisario.music.view.recycle.MoveableAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.SwipeCallback;
import com.lb.library.AndroidUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.dialog.MusicMenuDialog;
import app.menu.MusicSetPopupMenu2;
import app.util.AdPositionAdapter;
import app.util.MusicPreference;
import app.util.MusicSetUtil;
import app.data.db.MusicManager;
import app.module.music.model.data.MusicOrderSaver;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSetFragment extends BaseFragment2 {
    private MusicRecyclerView recyclerView;
    private HeaderView headerView;
    private MusicSet musicSet;
    private EmptyViewController emptyView;
    private MusicAdapter adapter;
    private IndexBarController indexBarController;
    private AdPositionAdapter sectionHelper;
    private RecyclerLocationView locationView;

    /**
     * Stores the set under the "set" key, which readMusicSetArgument reads back when the view is
     * built.
     */
    public static MusicSetFragment newInstance(final MusicSet musicSet) {
        final MusicSetFragment fragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to the songs set when there are no arguments or no "set" parcelable, so musicSet
     * is never null once initViews has run.
     */
    private MusicSet readMusicSetArgument() {
        Bundle bundle = getArguments();
        MusicSet musicSet = null;
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createSongsSet(activity);
        }
        return musicSet;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Relies on initViews having created adapter and musicSet. The playing row is re-marked at
     * once, and for sets with id -2 or -11 the whole list is also reloaded 500 ms later through
     * the recycler view.
     */
    @Override
    public void onMusicChanged(Music music) {
        adapter.updatePlayingItem(music);
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null)
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500);
        }
    }

    /**
     * Starts a load with a null tag; loadData and onDataLoaded here never read the tag, so every
     * reload fetches the whole set.
     */
    @Override
    public void reloadData() {
        refreshWith(null);
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = readMusicSetArgument();
        // The second argument is false only for the set with id -1.
        sectionHelper = new AdPositionAdapter(activity, musicSet.getId() != -1);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Only the set with id -4 gets a HeaderView, and it must exist before the adapter is built
        // because getHeaderCount and shouldShowHeader read headerView.
        if (musicSet.getId() == -4) {
            headerView = new HeaderView(activity);
        }
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Tells sectionHelper how many rows come before the songs, so its header checks and its
        // position conversions in both directions take the first row into account.
        sectionHelper.setHeaderCount(adapter.getHeaderCount());
        // Stable ids are used only for negative ids, matching getItemId, which returns the
        // position for those sets.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Ids -1 and -3 offer a library rescan from the empty view, while positive ids offer
        // adding songs to this set.
        if (musicSet.getId() == -1 || musicSet.getId() == -3) {
            emptyView.setHintVisible(true);
            emptyView.setButtonText(activity.getString(R.string.rescan_library));
            emptyView.setButtonVisible(true);
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtil.start(activity, ScanMusicActivity.class);
                }
            });
        } else if (musicSet.getId() > 0) {
            emptyView.setButtonVisible(true);
            emptyView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMusicSelect.startForSet(activity, musicSet);
                }
            });
        }
        // Id -3, -2, -11 and every positive id get the empty-playlist text; all other ids get the
        // general empty text.
        if (musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() == 1 || musicSet.getId() > 0) {
            emptyView.setEmptyText(activity.getString(R.string.music_empty_playlist));
        } else {
            emptyView.setEmptyText(activity.getString(R.string.music_empty));
        }

        // The loading state lasts until onDataLoaded clears it.
        emptyView.setLoading(true);
        // For positive ids, ads are turned off and a swipe helper is attached whose filter accepts
        // every position. This keeps exactly one row (the shuffle row) ahead of the songs, which
        // onItemMove assumes.
        if (musicSet.getId() > 0) {
            sectionHelper.setAdsEnabled(false);
            new ItemTouchHelper(new SwipeCallback(new SwipeCallback.SwipeFilter() {
                @Override
                public boolean canSwipe(int viewPosition) {
                    return true;
                }
            })).attachToRecyclerView(recyclerView);
        }
        // The index bar shares sectionHelper, so its index positions follow the same header and ad
        // offsets as the adapter.
        indexBarController = new IndexBarController(recyclerView, view.findViewById(R.id.recyclerview_index));
        indexBarController.setSectionHelper(sectionHelper);
        locationView = activity.findViewById(R.id.recyclerview_location);
        // The location view comes from the activity. Under a LibraryFragment it is not attached
        // here, and setupLocationView is public so it can be attached later.
        if (!(getParentFragment() instanceof LibraryFragment)) {
            setupLocationView();
        }
        // Loading starts last, so every view and the adapter exist when the data arrives.
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object tag, Object result) {
        emptyView.setLoading(false);
        // result is the ListResult that loadData returned.
        ListResult listResult = (ListResult) result;
        adapter.setMusics(listResult.musics);
        // setMusics resets playingPosition to -1, so the current song is marked again right after.
        adapter.updatePlayingItem(AudioController.getInstance().getCurrentMusic());
        // The stored count is the plain list size. getItemCount goes through
        // sectionHelper.getIndexWithAds, so it adds header and ad rows, and is 0 for an empty list.
        musicSet.setMusicCount(CollectionUtils.size(listResult.musics));
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        // The index is built from adapter.musics, the list that was just set.
        indexBarController.updateIndex(musicSet, adapter.musics);
        // Only id -4 has a headerView, and loadData fills sets only for that id.
        if (headerView != null) {
            headerView.setSets(listResult.sets);
        }
    }

    /**
     * Rebinding every row runs onBindViewHolder, which applies the current skin to each row again.
     */
    @Override
    public void onThemeChanged(SkinConfig attributes) {
        super.onThemeChanged(attributes);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the set id to a page id, whose shuffle-button preference decides whether the floating
     * button follows this list. Examples: id -5 with an empty path gives -5, and with a path gives
     * -4; id -7 or 0 gives -1; id -2, -3 or 5 gives 1.
     */
    @Override
    public void onFloatingButtonUpdate(CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        super.onFloatingButtonUpdate(fab, locationView);
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }
        if (fab != null) {
            // page id whose shuffle button preference applies to this set
            int pageId;
            if (musicSet.getId() == -5) {
                if (TextUtils.isEmpty(musicSet.getPath())) {
                    pageId = -5;
                } else {
                    pageId = -4;
                }
            } else if (musicSet.getId() == -4) {
                pageId = -4;
            } else if (musicSet.getId() == -8) {
                pageId = -8;
            } else if (musicSet.getId() == -6) {
                pageId = -6;
            } else if (musicSet.getId() != -3 && musicSet.getId() != -2 && musicSet.getId() != -11 && musicSet.getId() < 1) {
                pageId = -1;
            } else {
                pageId = 1;
            }
            if (MusicPreference.getInstance().isShuffleButtonVisibleAt(pageId)) {
                fab.attachToRecyclerView(recyclerView, musicSet);
            } else {
                // Passing nulls detaches the button from any list.
                fab.attachToRecyclerView(null, null);
            }
        }
    }

    /**
     * playingPosition is an adapter position, so header and ad rows are already counted in it.
     */
    public void setupLocationView() {
        if (locationView != null) {
            locationView.attachTo(recyclerView);
            locationView.setPosition(adapter.playingPosition);
        }
    }

    public void detachLocationView() {
        if (locationView != null) {
            locationView.detachFrom(recyclerView);
        }
    }

    /**
     * Sub-sets are only fetched for id -4, so sets stays null for every other id.
     */
    @Override
    protected ListResult loadData(Object tag) {
        ListResult listResult = new ListResult();
        listResult.musics = MusicManager.getInstance().getMusics(musicSet);
        if (musicSet.getId() == -4) {
            listResult.sets = MusicManager.getInstance().getSetsOf(musicSet.getKey());
        }
        return listResult;
    }

    public void showMusicSetMenu(View itemView) {
        new MusicSetPopupMenu2(activity, musicSet).show(itemView);
    }

    /**
     * sectionHelper, the index bar and the location view are released before the base class tears
     * down the view.
     */
    @Override
    public void onDestroyView() {
        sectionHelper.release();
        indexBarController.release();
        detachLocationView();
        super.onDestroyView();
    }

    /**
     * Binds one song row. Tapping the row plays the list, the menu button opens a song menu, and
     * for negative set ids a long press opens the editor.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DraggableHolder, View.OnLongClickListener {
        TextView titleView, extraView, durationView;
        ImageView coverImage;
        PlayStateView stateView;
        View menuButton;
        Music music;

        public MusicViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            durationView = itemView.findViewById(R.id.music_item_duration);
            stateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            if (musicSet.getId() < 0) itemView.setOnLongClickListener(this);
        }

        /**
         * Drag feedback: the row is dimmed to 0.8 alpha while it is selected and restored to full
         * opacity when it is released.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean isPlayItem) {
            this.music = music;
            ImageLoader.loadArtwork(coverImage, music);
            titleView.setText(music.getTitle());
            extraView.setText(music.getArtist());
            durationView.setText(DurationFormatter.format(music.getDuration()));
            updatePlayState(isPlayItem);
        }

        /**
         * The playing row shows the state view in place of the duration.
         */
        public void updatePlayState(boolean isPlayItem) {
            if (isPlayItem) {
                stateView.setVisibility(true);
                durationView.setVisibility(View.GONE);
            } else {
                stateView.setVisibility(false);
                durationView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog.newInstance(music, musicSet).show(getHostFragmentManager(), null);
            } else {
                // AudioController gets a copy, so later swaps in onItemMove or a new list from
                // setMusics do not change the queue.
                ArrayList<Music> list = new ArrayList<>(adapter.musics);
                // The chosen play mode passes 1 and opens MusicPlayActivity; otherwise it passes 2
                // and stays on this screen.
                if (MusicPreference.getInstance().isTrackClickOperation()) {
                    AudioController.getInstance().setMusicWithSet(musicSet, list, music, 1);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    AudioController.getInstance().setMusicWithSet(musicSet, list, music, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            ActivityEdit.start(activity, musicSet, music);
            return true;
        }
    }

    /**
     * Maps adapter positions to view types and songs through sectionHelper, and tracks the playing
     * row as an adapter position.
     */
    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoveableAdapter {
        private List<Music> musics;
        /**
         * count is the plain song count shown in the shuffle row; playingPosition is -1 when no
         * row is playing.
         */
        private int count, playingPosition = -1;
        private LayoutInflater inflater;
        private MusicOrderSaver orderSaver;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.orderSaver = new MusicOrderSaver();
        }

        /**
         * Positions are shifted down by one to skip the single shuffle row. Example: dragging from
         * adapter position 3 to 4 swaps songs 2 and 3, and if the playing row was 3 it becomes 4.
         * Every accepted move saves a copy of the new order under the set id.
         */
        @Override
        public void onItemMove(int startPosition, int endPosition) {
            startPosition--;
            endPosition--;

            if (musics != null && startPosition > -1 && startPosition < getItemCount() && endPosition < getItemCount() && endPosition > -1) {
                if (playingPosition == startPosition + 1) {
                    playingPosition = endPosition + 1;
                } else if (playingPosition == endPosition + 1) {
                    playingPosition = startPosition + 1;
                }
                Collections.swap(musics, startPosition, endPosition);
                ArrayList<Music> copy = new ArrayList<>(musics);
                orderSaver.saveOrder(copy, musicSet.getId());
            }
        }

        /**
         * Returns 1 whenever shouldShowHeader is true, because that already covers a non-null
         * headerView.
         */
        public int getHeaderCount() {
            return headerView == null && !shouldShowHeader() ? 0 : 1;
        }

        /**
         * Id -2 shows the first row only when the host is not MainActivity.
         */
        public boolean shouldShowHeader() {
            return headerView != null || musicSet.getId() == -6 || musicSet.getId() == 1
                    || (musicSet.getId() == -2 && !(activity instanceof MainActivity)) || musicSet.getId() == -3
                    || musicSet.getId() == -11 || musicSet.getId() > 1;
        }

        @Override
        public int getItemCount() {
            return sectionHelper.getIndexWithAds(CollectionUtils.size(musics));
        }

        /**
         * For negative ids the position itself is the stable id declared in initViews.
         */
        @Override
        public long getItemId(int position) {
            if (musicSet.getId() < 0) {
                return position;
            }
            return super.getItemId(position);
        }

        // 4: album header, 1: shuffle row, 2: music item, 5000: native ad
        @Override
        public int getItemViewType(int position) {
            if (sectionHelper.isHeaderPosition(position)) {
                if (shouldShowHeader()) {
                    return headerView != null ? 4 : 1;
                }
                return 2;
            } else if (sectionHelper.isAdItem(position)) {
                return 5000;
            }
            return 2;
        }

        /**
         * Keeps the given list itself, not a copy, and clears the playing mark. Callers must call
         * updatePlayingItem afterwards, as onDataLoaded does.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            playingPosition = -1;
            count = CollectionUtils.size(musics);
            notifyDataSetChanged();
        }

        /**
         * Rebinds only the old and new playing rows and skips positions outside the item range.
         * The boolean payload is not read here: the default payload overload calls the
         * two-argument onBindViewHolder, so each row is fully rebound.
         */
        void setPlayingPosition(int position) {
            int oldPosition = playingPosition;
            if (oldPosition == position) return;
            playingPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition, false);
            }
            if (playingPosition >= 0 && playingPosition < getItemCount()) {
                notifyItemChanged(playingPosition, true);
            }
        }

        /**
         * The song is found with indexOf, so it is matched by Music.equals. The resulting data
         * index is converted to an adapter position before it is stored.
         */
        void updatePlayingItem(Music music) {
            int index = musics == null || musics.isEmpty() ? -1 : musics.indexOf(music);
            index = sectionHelper.toAdapterPosition(index);
            setPlayingPosition(index);
            // The shared location view is moved only while it is attached to this fragment's
            // recycler view.
            if (locationView != null && locationView.getRecyclerView() == recyclerView) {
                locationView.setPosition(index);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == 5000) {
                ((AdPositionAdapter.AdViewHolder) holder).bindAd(SkinManager.getInstance().getCurrentSkin());
            } else {
                // Every row except ad rows gets the current skin; the HeaderView row (type 4) has
                // nothing more to bind.
                SkinManager.getInstance().applySkin(holder.itemView);
                if (holder.getItemViewType() == 4) return;
                if (holder.getItemViewType() == 1) {
                    ((ShuffleViewHolder) holder).bindCount(count);
                } else {
                    // The adapter position is converted back to a data index so that header and ad
                    // rows are skipped.
                    Music music = musics.get(sectionHelper.toDataPosition(position));
                    ((MusicViewHolder) holder).bind(music, position == playingPosition);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                return new AdPositionAdapter.AdViewHolder(sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            // Type 4 reuses the single HeaderView's view, so at most one such holder should ever
            // be created.
            if (viewType == 4) return new HeaderViewHolder(headerView.getView());
            if (viewType == 1)
                return new ShuffleViewHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }
    }

    /**
     * The shuffle-all row shows the song count and plays the whole set; for set ids of 1 and above
     * it also offers adding songs.
     */
    private class ShuffleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView countView;
        private ImageView addButton;

        ShuffleViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.music_item_shuffle_count);
            addButton = itemView.findViewById(R.id.music_item_shuffle_add);
            addButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bindCount(int count) {
            countView.setText("(" + count + ")");
            addButton.setVisibility(musicSet.getId() == 1 || musicSet.getId() > 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v == addButton) {
                ActivityMusicSelect.startForSet(activity, musicSet);
            } else {
                // An empty list shows a toast; otherwise a copy of the list is handed to playSet.
                List<Music> musics = new ArrayList<>(adapter.musics);
                if (musics.size() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                } else {
                    AudioController.getInstance().playSet(musicSet, musics);
                }
            }
        }
    }

    /**
     * Wraps the HeaderView's view; it has no fields because binding happens through
     * headerView.setSets.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Carries the results of loadData to onDataLoaded; sets stays null unless the set id is -4.
     */
    private class ListResult {
        List<Music> musics;
        List<MusicSet> sets;
    }
}
