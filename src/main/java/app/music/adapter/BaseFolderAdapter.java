/*
 * Feeds a RecyclerView with two sections, music sets first and then songs, taken from one Pair
 * given to setData. When both sections have entries, each gets a header row, and the counts, view
 * types and bind positions all shift by those headers; with only one section no header is shown.
 * Each set or song row has a menu button whose click hands work to TaskRunner that clears the
 * item's hidden flag in MusicManager and then calls AudioController.notifyStateRefresh. Subclasses
 * supply cover loading and may supply their own holders.
 */
package app.music.adapter;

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
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.CollectionUtils;

import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.List;

public abstract class BaseFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    protected boolean hasSets;
    protected boolean hasMusic;
    /**
     * Rows per section; once both sections are present each count includes its header row, so
     * these are not the plain list sizes.
     */
    protected int setCount;
    protected int musicCount;
    /**
     * Raw lists from setData, sets first and songs second, read by index in onBindViewHolder.
     */
    protected com.lb.library.tuple.Pair<List<MusicSet>, List<Music>> dataPair;

    public BaseFolderAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return setCount + musicCount;
    }

    /**
     * Types: 0 set header, 1 set row, 2 song header, 3 song row. Positions below setCount belong
     * to the set section, and the headers at position 0 and at position setCount exist only when
     * both sections have items.
     */
    @Override
    public int getItemViewType(int position) {
        // 歌单
        if (position < setCount) {
            return hasMusic && hasSets && position == 0 ? 0 : 1;
        }
        // 歌曲
        return hasMusic && hasSets && position == setCount ? 2 : 3;
    }

    public void setData(com.lb.library.tuple.Pair<List<MusicSet>, List<Music>> pair) {
        this.dataPair = pair;
        // Each count is stored and tested in one expression: setCount and musicCount take the list
        // sizes, and hasSets and hasMusic record whether those are above zero.
        hasSets = (setCount = CollectionUtils.size(pair.first())) > 0;
        hasMusic = (musicCount = CollectionUtils.size(pair.second())) > 0;
        // Both sections present means two headers, so each count grows by one. Example: 2 sets and
        // 3 songs give setCount 3 and musicCount 4, seven rows in all, with the song header at
        // position 3.
        if (hasSets && hasMusic) {
            setCount += 1;
        }
        if (hasSets && hasMusic) {
            musicCount += 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Skips the leading set header so positions map to list indices. In the 2-set, 3-song
        // example, position 2 becomes set index 1, and position 5 becomes 4, minus setCount 3,
        // song index 1; without headers no shift is made and setCount is the plain set count.
        if (hasSets && hasMusic) {
            position--;
        }
        // Header types 0 and 2 carry no data and are left as inflated.
        if (viewType == 1) {
            // 歌单
            ((MusicSetHolder) holder).bindSet(dataPair.first().get(position));
        } else if (viewType == 3) {
            // 音乐
            ((MusicHolder) holder).bindMusic(dataPair.second().get(position - setCount));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0 /* 分割线 歌单区 */) {
            holder = new HeaderHolder(inflater.inflate(R.layout.activity_hidden_folders_set_header, parent, false));
        } else if (viewType == 1 /* 歌单区 */) {
            holder = createSetHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        } else if (viewType == 2 /* 分割线，音乐区 */) {
            holder = new HeaderHolder(inflater.inflate(R.layout.activity_hidden_folders_music_header, parent, false));
        } else /* 音乐区 */ {
            holder = createMusicHolder(inflater.inflate(R.layout.activity_hidden_folders_music_item, parent, false));
        }
        // The skin is applied once per created holder, not on each bind.
        SkinManager.getInstance().applySkin(holder.itemView, activity);
        return holder;
    }

    /**
     * Factories subclasses may override to return their own holder subclasses; onCreateViewHolder
     * uses them for row types 1 and 3.
     */
    protected MusicHolder createMusicHolder(View view) {
        return new MusicHolder(view);
    }

    protected MusicSetHolder createSetHolder(View view) {
        return new MusicSetHolder(view);
    }

    /**
     * Subclasses choose the cover source; called on every bind, so a recycled row gets the cover
     * of its new item.
     */
    protected abstract void loadMusicCover(ImageView imageView, Music music);

    protected abstract void loadSetCover(ImageView imageView, MusicSet musicSet);


    public class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class MusicSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView menuView;
        MusicSet set;

        public MusicSetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
        }

        public void bindSet(MusicSet set) {
            this.set = set;
            // The title is the last path segment, such as music for /sdcard/music, and the second
            // line shows the full path.
            titleView.setText(new File(this.set.getPath()).getName());
            artistView.setText(this.set.getPath());
            loadSetCover(albumView, set);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                // The unhide work is handed to TaskRunner instead of running in the click handler.
                TaskRunner.execute(this::unhideSet);
            }
        }

        /**
         * Uses the set bound when the click happened. This adapter removes no row itself, so the
         * list changes only when new data arrives through setData.
         */
        private void unhideSet() {
            MusicManager.getInstance().setFolderHidden(set, false);
            AudioController.getInstance().notifyStateRefresh();
        }
    }

    public class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView menuView;
        TextView descriptionView;
        Music music;

        public MusicHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descriptionView = itemView.findViewById(R.id.music_item_des);
            menuView.setOnClickListener(this);
        }

        public void bindMusic(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            loadMusicCover(albumView, music);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                TaskRunner.execute(this::unhideMusic);
            }
        }

        /**
         * Same flow as unhideSet, for a single song.
         */
        private void unhideMusic() {
            MusicManager.getInstance().setMusicHidden(music, false);
            AudioController.getInstance().notifyStateRefresh();
        }
    }
}
