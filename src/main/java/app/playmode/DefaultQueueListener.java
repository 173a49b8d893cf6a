/*
 * Static helpers around PlayQueueListener modes: they map a mode to icon and title resources,
 * compute the next mode for the loop, random and combined toggles, save or reload the mode through
 * MusicPreference, and style the random and loop buttons. The next* methods read the live mode
 * from AudioController and only return a new instance; applying it and calling saveMode is left to
 * the caller, while currentMode rebuilds a mode from the saved preferences.
 */
package app.playmode;

import static app.playmode.PlayQueueListener.LOOP_ALL;
import static app.playmode.PlayQueueListener.LOOP_OFF;
import static app.playmode.PlayQueueListener.LOOP_SINGLE;
import static app.playmode.PlayQueueListener.TYPE_RANDOM;
import static app.playmode.PlayQueueListener.TYPE_SEQUENTIAL;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.model.player.module.AudioController;
import com.lb.library.ColorUtil;

import app.util.MusicPreference;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

public class DefaultQueueListener {

    @DrawableRes
    public static int getLoopIcon(PlayQueueListener mode) {
        switch (mode.getLoopMode()) {
            case LOOP_SINGLE:
                return R.drawable.vector_desk_lrc_mode_loop_single;
            case LOOP_ALL:
                return R.drawable.vector_desk_lrc_mode_loop_all;
            default:
                return R.drawable.vector_desk_lrc_mode_loop_off;
        }
    }

    @DrawableRes
    public static int getRandomIcon(PlayQueueListener mode) {
        return mode.isRandom() ? R.drawable.vector_desk_lrc_mode_random_on
                : R.drawable.vector_desk_lrc_mode_random_off;
    }

    @StringRes
    public static int getModeTitle(PlayQueueListener oldMode, PlayQueueListener mode) {
        if (mode.isRandom()) {
            if (mode.getLoopMode() == LOOP_SINGLE) {
                return R.string.loop_single_random;
            } else if (mode.getLoopMode() == LOOP_ALL) {
                return R.string.loop_all_random;
            } else {
                return R.string.loop_off_random;
            }
        } else {
            if (mode.getLoopMode() == LOOP_SINGLE) {
                return R.string.loop_single;
            } else if (mode.getLoopMode() == LOOP_ALL) {
                return R.string.loop_all;
            } else {
                return R.string.loop_off;
            }
        }
    }

    public static PlayQueueListener nextLoopMode() {
        PlayQueueListener oldMode = AudioController.getInstance().getAudioMode();
        // Cycles loop values 0, 1, 2 and back to 0 (single, all, off) while keeping the order
        // type; for example off (2) gives (2 + 1) % 3 = 0, single.
        int newLoopMode = (oldMode.getLoopMode() + 1) % 3;
        return PlayQueueListener.create(oldMode.getType(), newLoopMode);
    }

    public static PlayQueueListener nextMode() {
        // Steps a four-state cycle: sequential single (0), sequential off (1), sequential all (2),
        // random all (3), then back to 0. A random mode with any loop setting counts as index 3,
        // so the step after it is always sequential single.
        int modeIndex = (getModeIndex(AudioController.getInstance().getAudioMode()) + 1) % 4;
        return modeFromIndex(modeIndex);
    }

    public static PlayQueueListener nextRandomMode() {
        PlayQueueListener oldMode = AudioController.getInstance().getAudioMode();
        // Toggles between TYPE_RANDOM (0) and TYPE_SEQUENTIAL (1) and keeps the loop mode.
        int newRandomType = (oldMode.getType() + 1) % 2;
        return PlayQueueListener.create(newRandomType, oldMode.getLoopMode());
    }

    public static PlayQueueListener currentMode() {
        return PlayQueueListener.create(MusicPreference.getInstance().getRandomMode(),
                MusicPreference.getInstance().getLoopMode());
    }

    public static void saveMode(PlayQueueListener mode) {
        MusicPreference.getInstance().setRandomMode(mode.getType());
        MusicPreference.getInstance().setLoopMode(mode.getLoopMode());
    }

    private static PlayQueueListener modeFromIndex(int index) {
        switch (index) {
            case 0:
                return PlayQueueListener.create(TYPE_SEQUENTIAL, LOOP_SINGLE);
            case 2:
                return PlayQueueListener.create(TYPE_SEQUENTIAL, LOOP_ALL);
            case 3:
                return PlayQueueListener.create(TYPE_RANDOM, LOOP_ALL);
            // Index 1, and any value not listed, gives sequential with loop off.
            default:
                return PlayQueueListener.create(TYPE_SEQUENTIAL, LOOP_OFF);
        }
    }

    private static int getModeIndex(PlayQueueListener mode) {
        if (mode.isRandom()) {
            return 3;
        }
        if (mode.getLoopMode() == LOOP_ALL) {
            return 2;
        }
        if (mode.getLoopMode() == LOOP_SINGLE) {
            return 0;
        }
        return 1;
    }

    public static void updateRandomButton(ImageView icon, boolean inverse) {
        // The selector holds black or white, chosen by inverse, and the skin's theme colour;
        // setSelected follows the current isRandom, and the view's selected state decides which
        // colour shows.
        ImageViewCompat.setImageTintList(icon, ColorUtil.createSelector(inverse ? Color.BLACK : Color.WHITE,
                SkinManager.getInstance().getCurrentSkin().getThemeColor()));
        icon.setImageResource(R.drawable.vector_mode_random_off_white);
        icon.setSelected(AudioController.getInstance().getAudioMode().isRandom());
    }

    public static void updateLoopButton(ImageView icon, boolean inverse) {
        int skinColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
        PlayQueueListener mode = AudioController.getInstance().getAudioMode();
        ColorStateList tint;
        // Single and all use the theme tint and off uses black or white by inverse; all and off
        // share one drawable and differ only in tint.
        switch (mode.getLoopMode()) {
            case LOOP_SINGLE:
                tint = ColorStateList.valueOf(skinColor);
                icon.setImageResource(R.drawable.vector_mode_loop_single);
                break;
            case LOOP_ALL:
                tint = ColorStateList.valueOf(skinColor);
                icon.setImageResource(R.drawable.vector_mode_loop_off_white);
                break;
            default:
                int color = inverse ? Color.BLACK : Color.WHITE;
                tint = ColorStateList.valueOf(color);
                icon.setImageResource(R.drawable.vector_mode_loop_off_white);
                break;
        }
        ImageViewCompat.setImageTintList(icon, tint);
    }

}
