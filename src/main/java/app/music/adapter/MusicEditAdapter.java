/*
 * Shows the songs of one music set for multi-selection and, if built as editable, for drag
 * reordering. Songs come in through setMusics, and the selection lives in an insertion-ordered set
 * owned by the adapter. Each adapter method that changes the selection rebinds all rows and then
 * reports the new count to the optional OnSelectionChangedListener; a row tap only reports the
 * count. Dragging swaps songs in the list and, after a delay, saves the order for the set on a
 * background task, then reloads every registered MusicSetFragment on the main thread.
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

import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.model.player.module.QualityLogoManager;
import com.prisario.music.view.recycle.DraggableHolder;
import com.prisario.music.view.recycle.MoveableAdapter;
import com.prisario.music.view.recycle.SwipeCallback;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.DelayExecutor;

import app.module.music.model.data.MusicOrderSaver;
import app.data.db.TaskRunner;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MusicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MoveableAdapter {
    /**
     * Fixed at construction. It decides both whether a touch helper is created and whether rows
     * show a drag handle.
     */
    private final boolean editable;
    private LayoutInflater inflater;
    private List<Music> musicList;
    private MusicSet musicSet;
    private final RecyclerView recyclerView;
    private final Set<Music> selectedMusics;
    private OnSelectionChangedListener selectionListener;
    /**
     * Stays null for a non-editable adapter. Holders install the touch listener that calls
     * startDrag only when the adapter is editable, so startDrag is only called when this helper
     * exists.
     */
    private ItemTouchHelper touchHelper;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater layoutInflater, MusicSet musicSet, boolean editable) {
        this.recyclerView = recyclerView;
        this.inflater = layoutInflater;
        this.musicSet = musicSet;
        this.editable = editable;
        // A LinkedHashSet keeps songs in the order they were picked and ignores a song added
        // twice.
        this.selectedMusics = new LinkedHashSet();
        if (editable) {
            SwipeCallback swipeCallback = new SwipeCallback(null);
            // Swiping is turned off, so the helper only supports dragging.
            swipeCallback.setSwipeEnabled(false);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
            this.touchHelper = itemTouchHelper;
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move with either index out of range is ignored, and no save is scheduled.
        if (CollectionUtils.isIndexInvalid(this.musicList, fromPosition) || CollectionUtils.isIndexInvalid(this.musicList, toPosition)) {
            return;
        }
        Collections.swap(this.musicList, fromPosition, toPosition);
        // Saving the new order is debounced per adapter while the user keeps dragging
        DelayExecutor.execute("updateMusicSort" + hashCode(), new Runnable() {
            @Override
            public void run() {
                // Copied when the delayed task runs, so the saved order is the one after the last
                // swap.
                final List list = new ArrayList(MusicEditAdapter.this.musicList);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicOrderSaver.save(list, MusicEditAdapter.this.musicSet.getId());
                        // The fragment reloads are posted to the main thread because the save runs
                        // on a background task.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Iterator<ActivityReference> it = AudioController.getInstance().getListeners().iterator();
                                while (it.hasNext()) {
                                    ActivityReference next = it.next();
                                    if (next instanceof MusicSetFragment) {
                                        next.reloadData();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }, 1500L);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setMusics has supplied a list.
        List<Music> list = this.musicList;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public void addSelected(Music music) {
        this.selectedMusics.add(music);
        // Every row is rebound so the new selection shows, and then the listener receives the new
        // size.
        notifyDataSetChanged();
        OnSelectionChangedListener onSelectionChangedListener = this.selectionListener;
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionCountChanged(this.selectedMusics.size());
        }
    }

    public void clearSelected() {
        this.selectedMusics.clear();
        notifyDataSetChanged();
        OnSelectionChangedListener onSelectionChangedListener = this.selectionListener;
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionCountChanged(this.selectedMusics.size());
        }
    }

    public Set<Music> getSelectedMusics() {
        // Returns the live set, so changes made through it bypass both the rebind and the
        // listener.
        return this.selectedMusics;
    }

    public void setMusics(final List<Music> list) {
        this.musicList = list;
        // Selected songs that are missing from the new list are dropped, so the reported count
        // matches the rows that can be shown. For example, selection {A, B} with the new list [B,
        // C] leaves {B} and reports 1.
        CollectionUtils.removeIf(this.selectedMusics, new CollectionUtils.Condition<Music>() {
            @Override
            public boolean matches(Music music) {
                return !list.contains(music);
            }
        });
        notifyDataSetChanged();
        OnSelectionChangedListener onSelectionChangedListener = this.selectionListener;
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionCountChanged(this.selectedMusics.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Music music = this.musicList.get(i);
        ((MusicEditHolder) viewHolder).bind(music, this.selectedMusics.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MusicEditHolder(this.inflater.inflate(R.layout.activity_music_edit_list_item, viewGroup, false));
    }

    public void setListener(OnSelectionChangedListener onSelectionChangedListener) {
        this.selectionListener = onSelectionChangedListener;
    }

    public void selectAll(boolean select) {
        List<Music> list = this.musicList;
        // With no songs, the method returns at once and reports no count, even when asked to clear
        // the selection.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (select) {
            this.selectedMusics.addAll(this.musicList);
        } else {
            this.selectedMusics.clear();
        }
        notifyDataSetChanged();
        OnSelectionChangedListener onSelectionChangedListener = this.selectionListener;
        if (onSelectionChangedListener != null) {
            onSelectionChangedListener.onSelectionCountChanged(this.selectedMusics.size());
        }
    }

    private class MusicEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DraggableHolder, View.OnTouchListener {
        ImageView albumView;
        ImageView dragHandle;
        ImageView menuView;
        Music music;
        TextView artistView;
        ImageView qualityFlag;
        TextView titleView;

        MusicEditHolder(View view) {
            super(view);
            this.dragHandle = (ImageView) view.findViewById(R.id.music_item_drag);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) view.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.artistView = (TextView) view.findViewById(R.id.music_item_artist);
            this.qualityFlag = (ImageView) view.findViewById(R.id.music_item_quality_flag);
            this.itemView.setOnClickListener(this);
            // The skin is applied once, when the row is created, not on every bind.
            SkinManager.getInstance().applySkin(view);
            // Non-editable rows hide the handle and get no touch listener, so no drag can start
            // from them.
            if (!MusicEditAdapter.this.editable) {
                this.dragHandle.setVisibility(View.GONE);
            } else {
                this.dragHandle.setVisibility(View.VISIBLE);
                this.dragHandle.setOnTouchListener(this);
            }
        }

        @Override
        public void onItemClear() {
            this.itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            this.itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean selected) {
            boolean showQuality;
            this.music = music;
            ImageLoader.loadMusicCover(this.albumView, music, 2);
            this.titleView.setText(music.getTitle());
            this.artistView.setText(music.getArtist());
            this.menuView.setSelected(selected);
            // Resets any alpha a recycled row may still carry from onItemSelected.
            this.itemView.setAlpha(1.0f);
            // Layouts without the quality view skip this block.
            if (this.qualityFlag != null) {
                int qualityIcon = DurationFormatter.getQualityIcon(music);
                // The badge shows only when the global quality-logo setting is on and the song has
                // a non-zero icon resource.
                if (QualityLogoManager.getQualityLogoShown() && qualityIcon != 0) {
                    showQuality = true;
                } else {
                    showQuality = false;
                }
                ViewBackgroundUtils.setHidden(this.qualityFlag, !showQuality);
                if (showQuality) {
                    this.qualityFlag.setImageResource(qualityIcon);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Unlike selectAll and the other selection methods, a tap does not rebind rows. It
            // flips the icon in place and only reports the new count.
            this.menuView.setSelected(!this.menuView.isSelected());
            if (this.menuView.isSelected()) {
                MusicEditAdapter.this.selectedMusics.add(this.music);
            } else {
                MusicEditAdapter.this.selectedMusics.remove(this.music);
            }
            if (MusicEditAdapter.this.selectionListener != null) {
                MusicEditAdapter.this.selectionListener.onSelectionCountChanged(MusicEditAdapter.this.selectedMusics.size());
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only a press on the handle is handled. A press during a running item animation is
            // consumed without starting a drag, while a missing animator does not prevent one.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            RecyclerView.ItemAnimator itemAnimator = MusicEditAdapter.this.recyclerView.getItemAnimator();
            if (itemAnimator != null && itemAnimator.isRunning()) {
                return true;
            }
            MusicEditAdapter.this.touchHelper.startDrag(this);
            return true;
        }
    }
}
