package app.module.lyric;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Lyric;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricLinesDrawer;
import com.prisario.music.model.lrc.view.LyricTextDrawer;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.MainHandler;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.dialog.LrcSearchDialog;

import free.download.mp3.audio.music.R;

import java.io.File;

/**
 * Binds lyric files to songs: stores the chosen path (or none) for a song, follows renamed and
 * deleted files, and loads a song's lyric into the lyric views.
 */
public class LrcFileSaver {

    /**
     * Points the song at the lyric file; null goes back to the automatic search.
     */
    public static void updateLyric(final Music music, final String path) {
        music.setLyricPath(path);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().setLyricPath(music, path);
                AudioController.getInstance().updateMusic(music);
            }
        });
    }

    /**
     * Moves every song using the old file to the new one (null: the file is gone), then runs
     * onDone on the main thread.
     */
    public static void updateLyricPath(final String oldPath, final String newPath, final Runnable onDone) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().updateLyricPath(oldPath, newPath);
                // The queue holds its own copies of the songs: they follow the file too.
                for (Music music : AudioController.getInstance().getMusicList(false)) {
                    if (oldPath.equals(music.getLyricPath())) {
                        music.setLyricPath(newPath);
                        AudioController.getInstance().updateMusic(music);
                    }
                }
                AudioController.getInstance().notifyStateRefresh();
                if (onDone != null) {
                    MainHandler.getInstance().post(onDone);
                }
            }
        });
    }

    /**
     * pathOrContent is an existing lyric file, or lyric text that is first written to the
     * lyrics folder.
     */
    public static void save(final Music music, final String pathOrContent) {
        if (new File(pathOrContent).isFile()) {
            updateLyric(music, pathOrContent);
            return;
        }
        String path = LrcNetService.getLyricPath(music, music.getTitle());
        if (LrcNetService.saveLyric(pathOrContent, path)) {
            updateLyric(music, path);
        }
    }

    public static void loadLyric(LyricView view, Music music) {
        load(view, music, 0);
    }

    /**
     * The pager page shows a few lines only.
     */
    public static void loadPagerLyric(LyricView view, Music music) {
        load(view, music, 3);
    }

    private static void load(final LyricView view, final Music music, final int lineSize) {
        LrcSearchManager.search(new LrcSearchRequest(music), new LrcSearchListener() {
            @Override
            public boolean canLoadLyric(LrcSearchRequest request) {
                return true;
            }

            @Override
            public void onLyricLoaded(LrcSearchRequest request, Lyric lyric) {
                if (lyric.size() == 0) {
                    onLyricFailed(request);
                    return;
                }
                LyricLinesDrawer drawer = new LyricLinesDrawer(lyric);
                drawer.setLineSize(lineSize);
                view.setLyricDrawer(drawer);
            }

            @Override
            public void onLyricFailed(LrcSearchRequest request) {
                view.setLyricDrawer(new LyricTextDrawer(view.getContext().getString(R.string.no_lrc_1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LrcSearchDialog.newInstance(music).show(((BaseActivity) v.getContext()).getSupportFragmentManager(), null);
                    }
                }));
            }
        });
    }
}
