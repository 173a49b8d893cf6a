/*
 * Playlist edit adapter that only decides how covers load, leaving binding, dragging and selection
 * to BasePlaylistAdapter.
 */
package app.music.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.Collection;
import java.util.List;

public class PlaylistEditAdapter extends BasePlaylistAdapter {
    public PlaylistEditAdapter(ActivityPlaylistEdit activityPlaylistEdit, MusicRecyclerView musicRecyclerView, ItemTouchHelper itemTouchHelper, List<MusicSet> list, Collection<MusicSet> collection) {
        super(activityPlaylistEdit, musicRecyclerView, itemTouchHelper, list, collection);
    }

    @Override
    protected void loadImage(ImageView imageView, MusicSet musicSet, int i) {
        // Every playlist gets the same fallback cover whatever its own id, and the position
        // argument is not used.
        ImageLoader.loadSetCover(imageView, musicSet, DefaultCover.getDefaultCover(2));
    }
}
