package app.module.music.model.data;

import com.prisario.music.entity.Music;
import com.lb.library.thread.DelayExecutor;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.util.MusicPreference;

import java.util.ArrayList;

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
                        MusicManager.getInstance().saveOrder(snapshot, setId);
                        // The dragged order is the set's order from now on, not a sort style.
                        MusicPreference.getInstance().setSortStyle(setId, "sort");
                        MusicPreference.getInstance().setSortReverse(setId, false);
                    }
                });
            }
        }, 1500);
    }
}
