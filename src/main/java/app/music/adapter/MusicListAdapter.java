/*
 * Shows a list of tracks with title, file size, cover and a play-state marker, and forwards taps
 * and long presses to listeners. The playing track is read from AudioController when the adapter
 * is created. After that, it is only updated through setPlayingMusic, which rebinds every row with
 * the "updateState" payload so only the marker is toggled. The track list stays null until
 * setMusicList is called, and replacing it triggers a full refresh.
 */
package app.music.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.PlayStateView;
import com.lb.library.CollectionUtils;
import com.lb.library.ObjectUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.listener.OnItemClickListener;
import com.lb.library.listener.OnItemLongClickListener;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Compared with each row's track using ObjectUtils.isEqual to decide which row shows the
     * play-state marker.
     */
    private Music playingMusic;
    /**
     * Held by reference, not copied. getMusicList returns the same list, so callers that change it
     * must notify the adapter themselves.
     */
    private List<Music> musicList;
    private OnItemClickListener<Music> itemClickListener;
    private OnItemLongClickListener<Music> itemLongClickListener;

    public MusicListAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.playingMusic = AudioController.getInstance().getCurrentMusic();
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    @Override
    public int getItemCount() {
        // Goes through CollectionUtils.size rather than musicList.size() because the list is null
        // until setMusicList is called.
        return CollectionUtils.size(musicList);
    }

    public void setPlayingMusic(Music music) {
        playingMusic = music;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setMusicList(List<Music> list) {
        musicList = list;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<Music> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A holder decides whether to attach its long-click handler when it is constructed. This must
     * therefore be set before the rows are created, or existing rows ignore long presses.
     */
    public void setItemLongClickListener(OnItemLongClickListener<Music> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = musicList.get(position);
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        viewHolder.bind(music);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Unlike the other adapters, this checks whether "updateState" appears anywhere in the
        // payload list, not only first. Any other payload gets a full bind through super.
        if (payloads.contains("updateState")) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            viewHolder.refreshState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(inflater.inflate(R.layout.activity_directory_music_item, parent, false));
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView albumView;
        private ImageView menuView;
        private TextView titleView;
        private TextView artistView;
        private PlayStateView stateView;
        private Music music;

        public MusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            // Without a long-click listener at creation time, no handler is attached, so the press
            // is not consumed by the row.
            itemView.setOnLongClickListener(itemLongClickListener == null ? null :  this);
            // The row and its menu icon share one click handler. The view passed to the listener
            // tells them apart.
            menuView.setOnClickListener(this);
            SkinManager.getInstance().applySkin(itemView);

        }


        void bind(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            // The second line shows the file size formatted for the user's locale, not an artist
            // name.
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), music.getSize()));
            refreshState();
            ImageLoader.loadMusicCover(albumView, this.music, 4);
        }

        void refreshState() {
            // Hides the marker on every row whose track is not the playing one. A null playing
            // track hides it everywhere unless the row's track is also null.
            ViewBackgroundUtils.setHidden(stateView, !ObjectUtils.isEqual(playingMusic, music));
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition is read at click time, so the reported index follows later
                // inserts or removals.
                itemClickListener.onItemClick(music, view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(music, view, getAdapterPosition());
                // Returns true only when a listener handled the press. Without one, the long press
                // is left unconsumed.
                return true;
            }
            return false;
        }
    }


}
