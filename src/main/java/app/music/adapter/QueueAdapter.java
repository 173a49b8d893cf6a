/*
 * Lists a play queue of Music as numbered rows, each with remove and favorite buttons. Row taps,
 * button taps and optional long presses are forwarded to caller-supplied listeners with the song,
 * the view and the adapter position, so the caller decides what each tap means. The playing song,
 * read from AudioController at construction and replaced through setPlayingMusic, is marked by
 * setting the row's text views selected, and an "updateState" payload refreshes that mark and the
 * favorite icon without a full rebind.
 */
package app.music.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.lb.library.ColorUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List<Music> musics;
    private com.lb.library.listener.OnItemClickListener<Music> clickListener;
    private com.lb.library.listener.OnItemLongClickListener<Music> longClickListener;
    private Music playingMusic;

    public QueueAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        this.playingMusic = AudioController.getInstance().getCurrentMusic();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(musics);
    }

    public void setClickListener(com.lb.library.listener.OnItemClickListener<Music> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(com.lb.library.listener.OnItemLongClickListener<Music> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setPlayingMusic(Music playingMusic) {
        this.playingMusic = playingMusic;
        // Every row gets the payload, since the adapter does not track which row was playing
        // before.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Stored as given; row numbers come from positions, so a reordered list needs this call to
     * renumber.
     */
    public void setMusics(List<Music> musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Music music = musics.get(position);
        ((QueueHolder) holder).bind(music);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A bind carrying this payload only refreshes state; title, artist and row number stay as
        // they were.
        if (payloads.contains("updateState")) {
            ((QueueHolder) holder).updateState();
        } else {
            // Without the payload, super routes to the two-argument method for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QueueHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }


    private class QueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private TextView artistView;
        private TextView dividerView;
        private ImageView removeView;
        private ImageView favoriteView;
        private Music music;

        public QueueHolder(@NonNull View view) {
            super(view);
            favoriteView = view.findViewById(R.id.music_item_favorite);
            removeView = view.findViewById(R.id.music_item_remove);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            dividerView = view.findViewById(R.id.music_item_divider);

            view.setOnClickListener(this);
            // Row, remove and favorite clicks share onClick; the listener gets the tapped view to
            // tell them apart.
            removeView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);
            // Only a listener set before the rows are created turns the long press on.
            view.setOnLongClickListener(longClickListener == null ? null : this);

            // Caps the title at two thirds of the screen width less 128dp. Example: a 1080px
            // screen at density 3 gives (1080 - 384) * 0.66 = 459.36, cast to 459px.
            titleView.setMaxWidth((int) ((LayoutUtil.getScreenWidth(view.getContext()) - DimenUtil.dpToPx(view.getContext(), 128.0F)) * 0.66F));
            // Each text view gets a selector built from a fixed white tone and the skin's theme
            // color, read once when the holder is made; updateState drives them through
            // setSelected.
            int color = SkinManager.getInstance().getCurrentSkin().getThemeColor();
            titleView.setTextColor(ColorUtil.createSelector(0xFFFFFFFF, color));
            artistView.setTextColor(ColorUtil.createSelector(0xB3FFFFFF, color));
            dividerView.setTextColor(ColorUtil.createSelector(0xB3FFFFFF, color));
        }

        @SuppressLint("SetTextI18n")
        void bind(Music music) {
            this.music = music;
            // Rows are numbered from 1, so adapter position 2 shows "3. " before the title.
            // Payload updates skip bind, so the number is refreshed only on a full rebind.
            titleView.setText(getAdapterPosition() + 1 + ". " + music.getTitle());
            artistView.setText(music.getArtist());
            updateState();
        }

        void updateState() {
            // A row counts as playing when DurationFormatter.isSameMusic matches its song with
            // playingMusic.
            boolean selected = DurationFormatter.isSameMusic(playingMusic, music);
            titleView.setSelected(selected);
            artistView.setSelected(selected);
            dividerView.setSelected(selected);
            // The favorite icon is refreshed here too, so each setPlayingMusic call also picks up
            // favorite changes on every row.
            favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onItemClick(music, view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Reached only when the listener was set at creation; returning true consumes the
            // press so no ordinary click follows.
            longClickListener.onItemLongClick(music, view, getAdapterPosition());
            return true;
        }
    }
}
