/*
 * Shows the player's current queue in a dialog whose list, count label and playing highlight
 * follow AudioController callbacks. QueueAdapter holds the list returned by
 * AudioController.getMusicList and a playing position. Rows are reordered by dragging a handle.
 * Each drag step swaps the entries in the adapter and asks the controller to swap the same
 * positions. One MusicListChangedEvent is dispatched when the drag ends, and the needsSync flag
 * links the drag steps to that final event. The dialog registers as a controller listener when its
 * view is created and unregisters in onDestroyView, so callbacks reach it only while its views
 * exist.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.DraggableHolder;
import com.prisario.music.view.recycle.MoveableAdapter;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.RecycleHolders;
import com.prisario.music.view.recycle.SwipeCallback;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.lb.library.ColorUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.ToastUtils;

import app.dialog.action.ActionData;
import app.event.MusicListChangedEvent;
import app.util.ClickThrottle;
import app.util.RippleHelper;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.Collections;
import java.util.List;

public class PlayQueueDialog extends BaseDialog implements View.OnClickListener {
    private QueueAdapter adapter;
    private TextView countText;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Set by onItemMove and cleared at the start of each drag, so onItemClear dispatches only when
     * that drag actually moved a row.
     */
    private boolean needsSync;
    private MusicRecyclerView recyclerView;
    // Refreshes the list, retrying later while the RecyclerView is computing its layout.
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!PlayQueueDialog.this.recyclerView.isComputingLayout()) {
                PlayQueueDialog.this.adapter.notifyDataSetChanged();
                return;
            }
            // Cancelling first keeps at most one retry queued, even when run is called repeatedly
            // during a single layout pass.
            PlayQueueDialog.this.recyclerView.removeCallbacks(this);
            PlayQueueDialog.this.recyclerView.postDelayed(this, 100);
        }
    };
    private ItemTouchHelper touchHelper;

    private class QueueAdapter extends RecycleHolders implements MoveableAdapter {
        private LayoutInflater inflater;
        private List<Music> musics;
        /**
         * Index of the current music in musics, or -1 when none is known; onItemMove keeps it in
         * step while rows are dragged.
         */
        private int playingPosition = -1;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getDataCount() {
            return this.musics != null ? this.musics.size() : 0;
        }

        @Override
        public QueueItemHolder onCreateItem(ViewGroup parent, int viewType) {
            return new QueueItemHolder(this.inflater.inflate(R.layout.dialog_queue_list_current_item, parent, false));
        }

        public void setPlayingMusic(Music music) {
            // indexOf yields -1 when the music is not in the list, which clears the highlight.
            setPlayingPosition(this.musics == null ? -1 : this.musics.indexOf(music));
        }

        public void setPlayingPosition(int playingPosition) {
            if (this.playingPosition != playingPosition) {
                int oldPosition = this.playingPosition;
                this.playingPosition = playingPosition;
                // Both the old and the new row are redrawn; the bounds checks skip -1 and any
                // index past the end of the list.
                if (oldPosition >= 0 && oldPosition < getItemCount()) {
                    notifyItemChanged(oldPosition);
                }
                if (playingPosition >= 0 && playingPosition < getItemCount()) {
                    notifyItemChanged(playingPosition);
                }
            }
        }

        /**
         * The playing row is chosen from the controller's playing index, not from playingPosition.
         * Only that row shows the state view and the favorite button, so a favorite can be toggled
         * only on the current song's row.
         */
        @Override
        public void onBindItem(RecycleHolders.ItemViewHolder holder, int position) {
            SkinManager.getInstance().applySkin(holder.itemView, PlayQueueDialog.this);
            QueueItemHolder itemHolder = (QueueItemHolder) holder;
            Music music = this.musics.get(position);
            itemHolder.favoriteView.setSelected(music.isFavorite());
            itemHolder.titleView.setText(music.getTitle());
            itemHolder.artistView.setText(music.getArtist());
            if (position == AudioController.getInstance().getPlayingIndex()) {
                itemHolder.stateView.setVisibility(true);
                itemHolder.favoriteView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.stateView.setVisibility(false);
                itemHolder.favoriteView.setVisibility(View.GONE);
            }
            itemHolder.music = music;
        }

        /**
         * Replaces the list and redraws every row; callers update the count label themselves.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            notifyDataSetChanged();
        }

        private int indexOfMusic(Music music) {
            return DurationFormatter.indexOf(musics, music);
        }

        /**
         * Moves with either index outside the list are ignored. playingPosition follows the
         * swapped pair: with row 2 playing, a move 2→3 sets it to 3, and a move 3→2 also sets it
         * to 3, because the playing item was pushed down.
         */
        @Override
        public void onItemMove(int oldPosition, int newPosition) {
            if (this.musics != null && oldPosition < getDataCount() && newPosition < getDataCount() && oldPosition > -1 && newPosition > -1) {
                if (this.playingPosition == oldPosition) {
                    this.playingPosition = newPosition;
                } else if (this.playingPosition == newPosition) {
                    this.playingPosition = oldPosition;
                }
                Collections.swap(this.musics, oldPosition, newPosition);
                AudioController.getInstance().swapMusic(oldPosition, newPosition);
                // The label is computed from where the current music now sits. If it moves to
                // index 3 in a ten-song queue, the label reads "(4/10)".
                PlayQueueDialog.this.countText.setText("(" + (indexOfMusic(AudioController.getInstance().getCurrentMusic()) + 1) + "/" + PlayQueueDialog.this.adapter.getItemCount() + ")");
                // The change is only flagged here. onItemClear sends one event per drag, not one per
                // step.
                PlayQueueDialog.this.needsSync = true;
            }
        }
    }

    private class QueueItemHolder extends RecycleHolders.ItemViewHolder implements DraggableHolder, View.OnClickListener, View.OnTouchListener {
        Music music;
        ImageView favoriteView;
        TextView artistView;
        ImageView menuView;
        ImageView removeView;
        PlayStateView stateView;
        TextView titleView;

        /**
         * Only the handle gets a touch listener, while the row, favorite and remove views share
         * onClick. The favorite selector's unselected icon depends on whether the current skin is
         * light; the selected icon is the same in both cases.
         */
        public QueueItemHolder(View itemView) {
            super(itemView);
            this.menuView = (ImageView) itemView.findViewById(R.id.musicplay_list_item_menu);
            this.favoriteView = (ImageView) itemView.findViewById(R.id.current_list_favorite);
            this.removeView = (ImageView) itemView.findViewById(R.id.remove);
            this.titleView = (TextView) itemView.findViewById(R.id.musicplay_list_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.musicplay_list_item_artist);
            this.stateView = (PlayStateView) itemView.findViewById(R.id.musicplay_list_item_state);
            this.favoriteView.setOnClickListener(this);
            this.removeView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            this.menuView.setOnTouchListener(this);
            ImageView imageView;
            Drawable drawable;
            if (SkinManager.getInstance().getCurrentSkin().isLight()) {
                imageView = this.favoriteView;
                drawable = ColorUtil.createSelector(PlayQueueDialog.this.activity, new int[]{R.drawable.vector_favourite_default_queue_b, R.drawable.vector_favourite_select_queue});
            } else {
                imageView = this.favoriteView;
                drawable = ColorUtil.createSelector(PlayQueueDialog.this.activity, new int[]{R.drawable.vector_favourite_default_queue_w, R.drawable.vector_favourite_select_queue});
            }
            imageView.setImageDrawable(drawable);
        }

        @Override
        public void onItemSelected() {
            // A new drag clears any flag left over, so only moves made during this drag count.
            PlayQueueDialog.this.needsSync = false;
            this.itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
            // Redraws the whole list, or retries after layout, so every row is bound in its final
            // order.
            PlayQueueDialog.this.refreshRunnable.run();
            if (PlayQueueDialog.this.needsSync) {
                PlayQueueDialog.this.needsSync = false;
                // Sent once per finished drag that moved at least one row.
                AudioController.getInstance().dispatchEvent(new MusicListChangedEvent(0));
            }
        }

        @Override
        public void onClick(View v) {
            // Remove and favorite go straight to the controller, and a true result from
            // toggleFavorite plays the ripple. A click anywhere else on the row passes this row's
            // adapter position to setQueue with a null list.
            if (v == this.removeView) {
                AudioController.getInstance().removeMusic(this.music);
            } else if (this.favoriteView == v) {
                if (AudioController.getInstance().toggleFavorite(this.music)) {
                    RippleHelper.getInstance().play(v);
                }
            } else {
                AudioController.getInstance().setQueue(null, getAdapterPosition());
            }
        }

        // Touching the handle starts dragging the item.
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // A drag starts only on ACTION_DOWN, and never while the list is laying out or its
            // item animator is running. Returning true consumes the touch on the handle.
            if (!PlayQueueDialog.this.recyclerView.isComputingLayout() && !PlayQueueDialog.this.recyclerView.getItemAnimator().isRunning() && ev.getAction() == MotionEvent.ACTION_DOWN) {
                PlayQueueDialog.this.touchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }

    public static PlayQueueDialog newInstance() {
        return new PlayQueueDialog();
    }

    @Override
    public void onMusicChanged(Music currentMusic) {
        // The highlight is updated first. The full redraw and the label update happen only for a
        // non-null music: playing index 4 in a ten-song queue gives "(5/10)", and an empty queue
        // gives "(0/0)".
        this.adapter.setPlayingMusic(currentMusic);
        if (currentMusic != null) {
            this.adapter.notifyDataSetChanged();
            int pos = 0;
            int count = this.adapter.getItemCount();
            if (count != 0) {
                pos = AudioController.getInstance().getPlayingIndex() + 1;
            }
            this.countText.setText("(" + pos + "/" + count + ")");
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    // The dialog takes 60% of the screen height for the current orientation.
    @Override
    protected int calcHeight(Configuration newConfig) {
        // newConfig is not read; the height comes from the current screen height, so 1920 px gives
        // 1152.
        int maxHeight = (int) (LayoutUtil.getScreenHeight(this.activity) * 0.6f);
        return maxHeight;
    }

    @Override
    public View onCreateContentView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        View view = li.inflate(R.layout.dialog_queue_list, null);
        this.countText = (TextView) view.findViewById(R.id.position);
        this.recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        this.recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        this.adapter = new QueueAdapter(li);
        // With auto-measure off and a fixed size set, item changes do not resize the RecyclerView
        // itself inside the fixed-height dialog.
        this.layoutManager = new WrapContentLinearLayoutManager(this.activity, WrapContentLinearLayoutManager.VERTICAL, false);
        this.layoutManager.setAutoMeasureEnabled(false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.adapter);
        SwipeCallback swipeCallback = new SwipeCallback(null);
        // Long-press drag is off, so drags start only from the handle's onTouch.
        swipeCallback.setLongPressDragEnabled(false);
        this.touchHelper = new ItemTouchHelper(swipeCallback);
        this.touchHelper.attachToRecyclerView(this.recyclerView);
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        view.findViewById(R.id.current_list_add).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        // Registered here and removed in onDestroyView. reloadQueue writes to countText and the
        // adapter, so it must run after both are set up.
        AudioController.getInstance().addListener(this);
        reloadQueue();
        onQueueChanged();
        return view;
    }

    @Override
    public void onClick(View v) {
        // For add and delete, an empty queue breaks out of the switch to the empty-list toast. A
        // click rejected by ClickThrottle returns without doing anything.
        switch (v.getId()) {
            case R.id.current_list_add:
                if (this.adapter.getItemCount() <= 0) {
                    break;
                }
                if (ClickThrottle.isClickAllowed()) {
                    ActivityPlaylistSelect.start(this.activity, this.adapter.musics);
                    return;
                }
                return;
            case R.id.current_list_close:
                dismiss();
                return;
            case R.id.current_list_delete:
                if (this.adapter.getItemCount() <= 0) {
                    break;
                }
                if (ClickThrottle.isClickAllowed()) {
                    ActionData actionData = new ActionData();
                    // Opens CommonDialog with this action data as a child fragment of this dialog.
                    actionData.setMusicSet(new MusicSet(-9));
                    CommonDialog.newInstanceWithData(4, actionData).show(getChildFragmentManager(), null);
                    return;
                }
                return;
            default:
                return;
        }
        ToastUtils.show(this.activity, R.string.list_is_empty);
    }

    @Override
    public void reloadQueue() {
        // The list is replaced first, then the label and the highlight are refreshed;
        // onQueueChanged recomputes the same label text.
        this.adapter.setMusics(AudioController.getInstance().getMusicList(false));
        int pos = 0;
        int count = this.adapter.getItemCount();
        if (count != 0) {
            pos = AudioController.getInstance().getPlayingIndex() + 1;
        }
        this.countText.setText("(" + pos + "/" + count + ")");
        this.adapter.setPlayingMusic(AudioController.getInstance().getCurrentMusic());
        onQueueChanged();
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Each time the dialog resumes, the playing row is scrolled to the top of the list.
        this.layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getPlayingIndex(), 0);
        super.onResume();
    }

    @Override
    public void onQueueChanged() {
        // The label format is "(current/total)" with a 1-based current index, and "(0/0)" when the
        // queue is empty.
        int pos = 0;
        int count = this.adapter.getItemCount();
        if (count != 0) {
            pos = AudioController.getInstance().getPlayingIndex() + 1;
        }
        this.countText.setText("(" + pos + "/" + count + ")");
    }
}
