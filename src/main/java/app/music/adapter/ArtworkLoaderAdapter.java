/*
 * Gives a folder list built on BaseFolderAdapter its cover images. Single tracks load their own
 * artwork through ImageLoader, with the default track cover as the fallback.
 */
package app.music.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.lb.library.FileUtil;

public class ArtworkLoaderAdapter extends BaseFolderAdapter {
    public ArtworkLoaderAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView imageView, Music music) {
        ImageLoader.loadMusicCover(imageView, music, DefaultCover.getMusicCover());
    }

    @Override
    protected void loadSetCover(ImageView imageView, MusicSet musicSet) {
        // Sets never load their own artwork. A bundled default cover is picked from the file name
        // of the set's path.
        ImageLoader.loadResource(imageView, DefaultCover.getSetCover(FileUtil.getFileName(musicSet.getPath())));
    }


}
