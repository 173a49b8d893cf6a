/*
 * Shows music sets in a RecyclerView for a multi-select editing screen, using a row layout or a
 * grid layout chosen by the editMode flag. Subclasses supply the holder through createViewHolder
 * and the covers through loadImage. On each bind the adapter applies the skin to the row, with
 * itself as listener, and then fills the text and checkbox from the shared selectedSets
 * collection. Tapping a row toggles that set's membership in the collection and asks the owning
 * activity to refresh its title.
 */
package app.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.lb.library.CollectionUtils;
import com.lb.library.ViewBackgroundUtils;

import app.util.MusicSetUtil;
import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.Collection;
import java.util.List;

public abstract class BaseMusicSetAdapter extends RecyclerView.Adapter<BaseMusicSetAdapter.BaseMusicSetHolder> implements SkinAwareListener {
    protected final ActivityMusicSetEdit activity;
    /**
     * Read by getItemViewType, and by subclass holders when they are built. setEditMode only
     * stores it and does not rebind rows, so the caller has to notify the adapter before the other
     * layout appears.
     */
    public boolean editMode;
    protected final LayoutInflater inflater;
    protected final List<MusicSet> musicSets;
    /**
     * The list and the selection are stored as passed, so the activity and this adapter share the
     * same collections. That is why updateTitle can count selections made by row clicks here.
     */
    protected final Collection<MusicSet> selectedSets;

    protected abstract BaseMusicSetHolder createViewHolder(View view);

    /**
     * The default does nothing, so a subclass that overrides neither this method nor loadCover
     * leaves the image view as it was inflated.
     */
    protected void loadImage(ImageView imageView, MusicSet musicSet, int i) {
    }

    public BaseMusicSetAdapter(ActivityMusicSetEdit activityMusicSetEdit, List<MusicSet> list, Collection<MusicSet> collection) {
        this.inflater = activityMusicSetEdit.getLayoutInflater();
        this.activity = activityMusicSetEdit;
        this.musicSets = list;
        this.selectedSets = collection;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id stays with the slot and does not follow the set when the
        // list changes.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 1 maps to the row layout and type 2 to the grid layout in onCreateViewHolder.
        return this.editMode ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(BaseMusicSetHolder baseMusicSetHolder, int i) {
        SkinManager.getInstance().applySkin(baseMusicSetHolder.itemView, this);
        baseMusicSetHolder.bind(this.musicSets.get(i), i);
    }

    @Override
    public BaseMusicSetHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(this.inflater.inflate(i == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(this.musicSets);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public class BaseMusicSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkBox;
        public ImageView imageView;
        public MusicSet musicSet;
        public TextView titleView;
        public TextView artistView;
        public TextView countView;

        public BaseMusicSetHolder(View view) {
            super(view);
            this.checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            // The whole row handles clicks, so the checkbox only mirrors the selection state.
            this.checkBox.setClickable(false);
            this.imageView = (ImageView) view.findViewById(R.id.music_item_image);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.artistView = (TextView) view.findViewById(R.id.music_item_artist);
            this.countView = (TextView) view.findViewById(R.id.music_item_count);
            this.itemView.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet, int i) {
            this.musicSet = musicSet;
            loadCover(musicSet, i);
            // The count view exists only in some layouts. It is hidden at the start of every bind
            // so that a recycled holder does not keep a count from an earlier set.
            if (this.countView != null) {
                ViewBackgroundUtils.setHidden(this.countView, true);
            }
            // Sets with this id hold a path as their name. The title shows the last segment and
            // the second line shows the full path, e.g. "/sdcard/Music/Rock" gives the title
            // "Rock".
            if (this.musicSet.getId() == -6) {
                this.titleView.setText(new File(this.musicSet.getName()).getName());
                this.artistView.setText(this.musicSet.getName());
                if (this.countView != null) {
                    this.countView.setText(MusicSetUtil.getSongCountLabel(this.musicSet.getMusicCount()));
                    this.countView.setVisibility(View.VISIBLE);
                }
            } else {
                this.titleView.setText(this.musicSet.getName());
                this.artistView.setText(MusicSetUtil.getSetTitle(this.musicSet));
            }
            // The checkbox state is rebuilt from the shared collection on each bind, so recycled
            // rows show the correct selection.
            this.checkBox.setSelected(BaseMusicSetAdapter.this.selectedSets.contains(this.musicSet));
        }

        public void loadCover(MusicSet musicSet, int i) {
            BaseMusicSetAdapter.this.loadImage(this.imageView, musicSet, i);
        }

        @Override
        public void onClick(View view) {
            // The checkbox drives the toggle: it is flipped first, and the collection is then made
            // to match it.
            this.checkBox.setSelected(!this.checkBox.isSelected());
            if (this.checkBox.isSelected()) {
                BaseMusicSetAdapter.this.selectedSets.add(this.musicSet);
            } else {
                BaseMusicSetAdapter.this.selectedSets.remove(this.musicSet);
            }
            BaseMusicSetAdapter.this.activity.updateTitle();
        }
    }
}
