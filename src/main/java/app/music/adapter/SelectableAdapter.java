/*
 * Drives a pick list in one of two modes, folders (0) or songs (1), where tapping a row toggles it
 * in a selection list. setMode clears the loaded items and stores the query, after which only the
 * loader for the current mode, setMusicSets or setMusics, takes effect; each wraps its entries as
 * Selectable items in allItems and filters them into visibleItems, the rows shown. In song mode
 * setQuery refilters, and the query is highlighted in titles and artists. The selection is kept
 * apart from both lists, so mode changes and filtering leave it as it is.
 */
package app.music.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.core.theme.skin.SkinManager;
import app.core.music.model.select.FolderItem;
import app.core.music.model.select.MusicItem;
import app.core.music.model.select.Selectable;

import app.util.MusicSetUtil;
import app.util.ShareHelper;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Every item loaded for the current mode.
     */
    private final List<Selectable> allItems;
    /**
     * Items the user has ticked; no method here clears it, so it outlasts setMode and reloads.
     */
    private final List<Selectable> selectedItems;
    /**
     * Subset of allItems that matches the query; bind positions index into this list.
     */
    private final List<Selectable> visibleItems;
    /**
     * 0 shows folders and 1 songs; it is also the view type handed to createHolder.
     */
    private int mode = 0;
    private int themeColor;
    private String query;

    public SelectableAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        allItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        themeColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    /**
     * An empty or null query keeps every item. filter does not notify the RecyclerView, so an
     * outside caller of this public method must do so.
     */
    public void filter(String inputText) {
        visibleItems.clear();
        if (TextUtils.isEmpty(inputText)) {
            visibleItems.addAll(allItems);
        } else {
            for (Selectable item : allItems) {
                if (item.matches(inputText)) {
                    visibleItems.add(item);
                }
            }
        }
    }

    protected abstract void loadMusicCover(ImageView imageView, Music music);

    protected abstract void loadSetCover(ImageView imageView, MusicSet musicSet);

    /**
     * Hook for subclasses; viewType is the current mode.
     */
    protected SelectHolder createHolder(View view, int viewType) {
        return new SelectHolder(view);
    }

    public List<Selectable> getSelected() {
        // Returns the adapter's own list, so it reflects later taps, and changing it changes the
        // rows' check marks on the next bind.
        return selectedItems;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Drops the loaded items but not the selection; the new mode shows nothing until its loader is
     * called. The query given here is the one setMusicSets filters by, since setQuery works only
     * in song mode.
     */
    public void setMode(int mode, String query) {
        this.mode = mode;
        this.query = query;
        allItems.clear();
        visibleItems.clear();
        notifyDataSetChanged();
    }

    public void setMusicSets(List<MusicSet> sets) {
        // Ignored outside folder mode; a null list leaves the adapter empty.
        if (mode == 0) {
            allItems.clear();
            visibleItems.clear();
            if (sets != null) {
                for (MusicSet set : sets) {
                    allItems.add(new FolderItem(set));
                }
            }
            filter(query);
            notifyDataSetChanged();
        }
    }

    public void setQuery(String query) {
        // Ignored outside song mode.
        if (mode == 1) {
            this.query = query;
            filter(query);
            notifyDataSetChanged();
        }
    }

    public void setMusics(List<Music> musics) {
        // Ignored outside song mode; each call rebuilds the wrappers from the given list, and a
        // null list leaves it empty.
        if (mode == 1) {
            allItems.clear();
            visibleItems.clear();
            if (musics != null) {
                for (Music music : musics) {
                    allItems.add(new MusicItem(music));
                }
            }
            filter(query);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SelectHolder) holder).bind(visibleItems.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves both modes; the holder class may vary through createHolder.
        RecyclerView.ViewHolder holder = createHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false), viewType);
        SkinManager.getInstance().applySkin(holder.itemView, activity);
        return holder;
    }

    public class SelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView selectView;
        TextView titleView;
        TextView artistView;
        TextView descriptionView;
        Selectable item;

        public SelectHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            selectView = view.findViewById(R.id.music_item_select);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            descriptionView = view.findViewById(R.id.music_item_des);
            view.setOnClickListener(this);
        }

        public void bind(Selectable item) {
            this.item = item;
            boolean contains;
            if (item instanceof FolderItem) {
                MusicSet set = ((FolderItem) item).getMusicSet();
                /* 文件夹 */
                loadSetCover(albumView, set);
                // Folder rows show the directory name over the full path plus a song count line,
                // made visible again because a recycled row may have been a song row that hid it.
                titleView.setText(new File(set.getPath()).getName());
                artistView.setText(set.getPath());
                descriptionView.setText(MusicSetUtil.getSongCountLabel(set.getMusicCount()));
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                /* 歌曲 */
                Music music = ((MusicItem) item).getMusic();
                loadMusicCover(albumView, music);
                // Song rows highlight the query inside title and artist in the theme color read at
                // construction.
                titleView.setText(ShareHelper.highlight(music.getTitle(), query, themeColor));
                artistView.setText(ShareHelper.highlight(music.getArtist(), query, themeColor));
                descriptionView.setVisibility(View.GONE);
            }
            // contains uses equals, so whether a reloaded item, a new wrapper object, shows as
            // selected depends on Selectable's equals.
            contains = selectedItems.contains(item);
            selectView.setSelected(contains);
        }

        @Override
        public void onClick(View v) {
            // Toggles the check mark first, then mirrors it in selectedItems, adding when now
            // selected and otherwise removing the first equal entry.
            selectView.setSelected(!selectView.isSelected());
            if (selectView.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }
    }
}
