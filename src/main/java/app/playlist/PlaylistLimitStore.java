package app.playlist;

import android.content.Context;

import com.prisario.music.model.player.module.AudioController;

import app.util.MusicPreference;
import app.util.MusicSetUtil;

/**
 * The track limit of the automatic lists (recently played, recently added, most played): one of
 * the preset rows of the limit dialog, or row 7 with a custom size.
 */
public class PlaylistLimitStore {

    /**
     * Posted after the limit changed.
     */
    public static class LimitEvent {
    }

    private static final int[] PRESETS = {25, 50, 100, 200, 500, 1000, 2000};
    private static final int CUSTOM_INDEX = 7;

    public static void save(int index, int customLimit) {
        MusicPreference.getInstance().setInt("playlist_limit_index", index);
        if (index == CUSTOM_INDEX) {
            MusicPreference.getInstance().setInt("playlist_limit_custom", customLimit);
        }
        AudioController.getInstance().dispatchEvent(new LimitEvent());
    }

    public static int getSelectedIndex() {
        return MusicPreference.getInstance().getInt("playlist_limit_index", 4);
    }

    public static int getCustomLimit() {
        return MusicPreference.getInstance().getInt("playlist_limit_custom", -1);
    }

    /**
     * The number of songs the automatic lists keep.
     */
    public static int getLimit() {
        int index = getSelectedIndex();
        if (index == CUSTOM_INDEX && getCustomLimit() > 0) {
            return getCustomLimit();
        }
        return PRESETS[index >= 0 && index < PRESETS.length ? index : 4];
    }

    public static String getLimitTip(Context context) {
        return MusicSetUtil.formatSongCount(getLimit());
    }
}
