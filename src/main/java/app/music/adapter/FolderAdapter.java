/*
 * Fills the two cover hooks of SelectableAdapter: songs get artwork from ImageLoader, and folders
 * get a bundled folder cover.
 */
package app.music.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.lb.library.StringUtil;

public class FolderAdapter extends SelectableAdapter {

    public FolderAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView imageView, Music music) {
        ImageLoader.loadArtwork(imageView, music);
    }

    @Override
    protected void loadSetCover(ImageView imageView, MusicSet musicSet) {
        // The default cover variant is chosen by a hash of the folder path rather than fixed.
        ImageLoader.loadResource(imageView, DefaultCover.getFolderCover(StringUtil.getHash(musicSet.getPath())));
    }

}
