/*
 * Lists playlists in a RecyclerView where rows can be checked and reordered by dragging a handle.
 * Pressing a row's handle starts an ItemTouchHelper drag, and each move arrives through
 * onItemMove. onItemMove swaps entries in the shared list and schedules a delayed save, which
 * renumbers every set, writes the order on a background task and then dispatches a
 * PlaylistSortEvent. When a drag ends, the holder rebinds the whole list, waiting while the
 * RecyclerView is still computing layout. Taps toggle membership in the shared selection and
 * refresh the activity title; subclasses only supply loadImage.
 */
package app.music.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.DraggableHolder;
import com.prisario.music.view.recycle.MoveableAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.CollectionUtils;
import com.lb.library.thread.DelayExecutor;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.event.PlaylistSortEvent;
import app.util.MusicSetUtil;
import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class BasePlaylistAdapter extends RecyclerView.Adapter<BasePlaylistAdapter.PlaylistHolder> implements MoveableAdapter, SkinAwareListener {
    protected final ActivityPlaylistEdit activity;
    protected LayoutInflater inflater;
    protected final MusicRecyclerView recyclerView;
    protected final List<MusicSet> musicSets;
    protected final Collection<MusicSet> selectedSets;
    /**
     * Holders use this helper only to call startDrag when a drag handle is pressed.
     */
    protected final ItemTouchHelper touchHelper;

    protected abstract void loadImage(ImageView imageView, MusicSet musicSet, int i);

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        // Returns false for every tag, so this adapter styles no views itself.
        return false;
    }

    public BasePlaylistAdapter(ActivityPlaylistEdit activityPlaylistEdit, MusicRecyclerView musicRecyclerView, ItemTouchHelper itemTouchHelper, List<MusicSet> list, Collection<MusicSet> collection) {
        this.inflater = activityPlaylistEdit.getLayoutInflater();
        this.activity = activityPlaylistEdit;
        this.recyclerView = musicRecyclerView;
        this.touchHelper = itemTouchHelper;
        this.musicSets = list;
        this.selectedSets = collection;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move with either index out of range is ignored, and no save is scheduled.
        if (CollectionUtils.isIndexInvalid(this.musicSets, fromPosition) || CollectionUtils.isIndexInvalid(this.musicSets, toPosition)) {
            return;
        }
        Collections.swap(this.musicSets, fromPosition, toPosition);
        // Saving the new order is debounced while the user keeps dragging
        DelayExecutor.execute("updateListSort", new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the delayed task runs, so it holds the order after
                // the last swap of the drag. Sort values start at 1: swapping 0 and 2 in [A, B, C]
                // gives [C, B, A], which is numbered C=1, B=2, A=3.
                final ArrayList arrayList = new ArrayList(BasePlaylistAdapter.this.musicSets);
                int index = 0;
                while (index < arrayList.size()) {
                    ((MusicSet) arrayList.get(index)).setSort(index + 1);
                    index++;
                }
                // The database write and the sort event both run on a background task, after the
                // renumbering has finished.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().updateSetSort(arrayList);
                        AudioController.getInstance().dispatchEvent(new PlaylistSortEvent());
                    }
                });
            }
        }, 1500L);
    }

    @Override
    public void onBindViewHolder(PlaylistHolder playlistHolder, int i) {
        SkinManager.getInstance().applySkin(playlistHolder.itemView, this);
        playlistHolder.bind(this.musicSets.get(i), i);
    }

    protected PlaylistHolder createViewHolder(View view) {
        return new PlaylistHolder(view);
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(this.inflater.inflate(R.layout.activity_playlist_edit_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.musicSets);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so during a drag an id stays with the slot rather than with the
        // playlist.
        return i;
    }

    public class PlaylistHolder extends RecyclerView.ViewHolder implements DraggableHolder, View.OnClickListener, View.OnTouchListener {
        public ImageView checkBox;
        public ImageView dragHandle;
        public ImageView albumView;
        public MusicSet musicSet;
        public TextView titleView;
        public TextView extraView;
        /**
         * Calling notifyDataSetChanged while the RecyclerView computes layout throws an
         * IllegalStateException. So this task reposts itself every 100 ms until layout is done,
         * removing its pending post first so that at most one copy is queued.
         */
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (!BasePlaylistAdapter.this.recyclerView.isComputingLayout()) {
                    BasePlaylistAdapter.this.notifyDataSetChanged();
                    return;
                }
                BasePlaylistAdapter.this.recyclerView.removeCallbacks(this);
                BasePlaylistAdapter.this.recyclerView.postDelayed(this, 100L);
            }
        };

        public PlaylistHolder(View view) {
            super(view);
            this.checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            this.checkBox.setClickable(false);
            this.dragHandle = (ImageView) view.findViewById(R.id.music_item_drag);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.extraView = (TextView) view.findViewById(R.id.music_item_extra);
            this.itemView.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
            // Rebinding everything after the drop refreshes rows whose contents were swapped
            // during the drag.
            this.refreshTask.run();
        }

        @Override
        public void onItemSelected() {
            // The row is dimmed while it is dragged, and onItemClear restores full opacity.
            this.itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet musicSet, int i) {
            this.musicSet = musicSet;
            loadCover(musicSet, i);
            this.titleView.setText(musicSet.getName());
            this.extraView.setText(MusicSetUtil.getSongCountLabel(musicSet.getMusicCount()));
            // The checkbox state comes from the shared selection, so recycled rows show the
            // correct state.
            this.checkBox.setSelected(BasePlaylistAdapter.this.selectedSets.contains(musicSet));
        }

        public void loadCover(MusicSet musicSet, int i) {
            BasePlaylistAdapter.this.loadImage(this.albumView, musicSet, i);
        }

        @Override
        public void onClick(View view) {
            // The checkbox is flipped first, then the shared selection is made to match it, and
            // finally the title is refreshed.
            this.checkBox.setSelected(!this.checkBox.isSelected());
            if (this.checkBox.isSelected()) {
                BasePlaylistAdapter.this.selectedSets.add(this.musicSet);
            } else {
                BasePlaylistAdapter.this.selectedSets.remove(this.musicSet);
            }
            BasePlaylistAdapter.this.activity.updateTitle();
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only a press on the handle is handled, and that press is consumed even when no drag
            // starts. A drag starts only if an item animator exists and is not running.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator itemAnimator = BasePlaylistAdapter.this.recyclerView.getItemAnimator();
                if (itemAnimator != null && !itemAnimator.isRunning()) {
                    BasePlaylistAdapter.this.touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }
}
