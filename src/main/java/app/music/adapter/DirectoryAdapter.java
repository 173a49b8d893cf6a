/*
 * Shows one level of a file tree, folder nodes and song nodes from setItems, each drawn with its
 * own layout chosen by isDirectory. Taps on either kind, and on a song's menu button, go to one
 * FileNodeListener together with the tapped view. The adapter keeps the playing Music, read from
 * AudioController at construction and replaced through setPlayingMusic, which sends an
 * "updateState" payload so song rows only refresh their play-state view instead of fully
 * rebinding.
 */
package app.music.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PlayStateView;
import com.lb.library.CollectionUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.ViewBackgroundUtils;

import app.browse.tree.FileNode;
import app.browse.tree.FileNodeListener;
import app.browse.tree.FolderNode;
import app.browse.tree.MusicNode;

import app.util.MusicSetUtil;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<FileNode> items;
    private FileNodeListener clickListener;
    /**
     * Compared with each song node's Music to decide whether that row's play-state view is shown.
     */
    private Music playingMusic;


    public DirectoryAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.playingMusic = AudioController.getInstance().getCurrentMusic();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a folder row and 1 a song row; onBindViewHolder casts by the same isDirectory test,
        // so the two must agree.
        return items.get(position).isDirectory() ? 0 : 1;
    }

    public void setClickListener(FileNodeListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The payload reaches the three-argument onBindViewHolder, which for song rows only updates
     * the state view.
     */
    public void setPlayingMusic(Music playingMusic) {
        this.playingMusic = playingMusic;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * The list is kept as given and every row is rebound.
     */
    public void setItems(List<FileNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileNode item = items.get(position);
        if (item.isDirectory()) {
            ((DirectorySetHolder) holder).bind((FolderNode) item);
        } else {
            ((DirectoryMusicHolder) holder).bind((MusicNode) item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Folder rows have no partial update, and a bind without this payload needs a full rebind;
        // super falls back to the two-argument onBindViewHolder.
        if (holder.getItemViewType() == 1 && payloads.contains("updateState")) {
            ((DirectoryMusicHolder) holder).updateState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // 目录
            return new DirectorySetHolder(inflater.inflate(R.layout.activity_directory_set_item, parent, false));
        }
        // 歌曲
        return new DirectoryMusicHolder(inflater.inflate(R.layout.activity_directory_music_item, parent, false));
    }

    private class DirectorySetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;
        private FolderNode set;

        public DirectorySetHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);

            // The whole row is the click target, and the skin is applied once when the holder is
            // built.
            view.setOnClickListener(this);
            SkinManager.getInstance().applySkin(view);
        }

        void bind(FolderNode set) {
            this.set = set;
            titleView.setText(set.getName());
            // The description is computed only for loaded folders; unloaded ones get an empty line
            // so a recycled row does not keep an old description.
            artistView.setText(set.isLoaded() ? MusicSetUtil.getFolderDescription(set) : "");
            int coverId = set.getIconResId();
            // A zero resource id means the node has no icon of its own, so the default folder
            // cover is used.
            if (coverId == 0) {
                coverId = DefaultCover.getFolderCover();
            }
            ImageLoader.loadResource(albumView, coverId);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; with none set, taps do nothing.
            if (clickListener != null) {
                clickListener.onNodeClick(set, v);
            }
        }
    }

    private class DirectoryMusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView albumView;
        private ImageView menuView;
        private TextView titleView;
        private TextView artistView;
        private PlayStateView stateView;
        private MusicNode node;

        public DirectoryMusicHolder(View view) {
            super(view);
            albumView = view.findViewById(R.id.music_item_album);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            stateView = view.findViewById(R.id.music_item_state);

            // Row and menu button share one handler; the listener tells them apart by the view
            // passed to onNodeClick.
            view.setOnClickListener(this);
            menuView.setOnClickListener(this);
            SkinManager.getInstance().applySkin(view);
        }

        void bind(MusicNode node) {
            this.node = node;
            titleView.setText(node.getName());
            Context context = artistView.getContext();
            // The second line shows the file size as a readable string from Android's Formatter,
            // such as 3.5 MB, not an artist.
            artistView.setText(Formatter.formatFileSize(context, node.getMusic().getSize()));
            // A full bind also sets the play indicator, so it is correct even without a payload
            // update.
            updateState();
            ImageLoader.loadMusicCover(albumView, node.getMusic(), 3);
        }

        void updateState() {
            // The state view stays hidden unless ObjectUtils.isEqual finds this node's Music equal
            // to playingMusic.
            ViewBackgroundUtils.setHidden(stateView, !ObjectUtils.isEqual(playingMusic, node.getMusic()));
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onNodeClick(node, v);
            }
        }

    }


}
