package app.module.music.model.data;

import com.prisario.music.entity.Music;
import com.lb.library.thread.DelayExecutor;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.util.MusicPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist's order after drags: each new order replaces the pending one, and the last is
 * written once the user has stopped dragging for 1.5 s.
 */
public class MusicOrderSaver {

    public void saveOrder(final ArrayList<Music> snapshot, final int setId) {
        DelayExecutor.execute("MusicOrderSaver" + hashCode(), new Runnable() {
            @Override
            public void run() {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        save(snapshot, setId);
                    }
                });
            }
        }, 1500);
    }

    /**
     * Writes the order now, from a worker thread; the edit screen's drag ends here too.
     */
    public static void save(List<Music> musics, int setId) {
        MusicManager.getInstance().saveOrder(musics, setId);
        // The dragged order is the set's order from now on, not a sort style.
        MusicPreference.getInstance().setSortStyle(setId, "sort");
        MusicPreference.getInstance().setSortReverse(setId, false);
    }
}
