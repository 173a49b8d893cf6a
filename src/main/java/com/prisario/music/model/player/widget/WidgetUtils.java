/*
 * Shared helpers for the widgets. Some read live player state from the AudioController singleton
 * to pick icons and position text. Others read and write the saved background style for each
 * widget type in MusicPreference and turn it into a WidgetStyle. The background setting is stored
 * under "preference_widget_bg_" plus the type number. createStyle and isLightBackground both read
 * it, and cycleBackground advances it through five styles, so all three agree on the 0–4
 * numbering.
 */
package com.prisario.music.model.player.widget;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import app.util.MusicPreference;

import app.playmode.PlayQueueListener;

import free.download.mp3.audio.music.R;

public class WidgetUtils {

    /**
     * Types 5 and 4 use large default album drawables, each with its own dark-text variant. Every
     * other type, including 6, uses the small pair.
     */
    private static int pickAlbumDrawable(int widgetType, boolean darkText) {
        int defaultDrawableRes = R.drawable.widget_default_album_large;
        if (widgetType == 5) {
            return darkText ? R.drawable.widget_default_album_large_w : defaultDrawableRes;
        }
        if (widgetType == 4) {
            return darkText ? R.drawable.widget_default_album_large_w_t : defaultDrawableRes;
        }
        return darkText ? R.drawable.widget_default_album_small_w : R.drawable.widget_default_album_small;
    }

    public static int getLoopModeIcon() {
        PlayQueueListener<Music> audioMode = AudioController.getInstance().getAudioMode();
        // LOOP_ALL and LOOP_SINGLE have their own icons. Any other loop mode falls through to the
        // order icon.
        if (audioMode.getLoopMode() == PlayQueueListener.LOOP_ALL) {
            return R.drawable.widget_model_loop_all_w;
        }
        if (audioMode.getLoopMode() == PlayQueueListener.LOOP_SINGLE) {
            return R.drawable.widget_model_loop_single_w;
        }
        return R.drawable.widget_model_order_w;
    }

    public static int getRandomModeIcon() {
        // Only TYPE_RANDOM shows the "on" icon. Every other play type shows "off".
        int type = AudioController.getInstance().getAudioMode().getType();
        if (type == PlayQueueListener.TYPE_RANDOM) {
            return R.drawable.widget_model_random_on_w;
        }
        return R.drawable.widget_model_random_off_w;
    }

    public static String getPositionText() {
        int index = AudioController.getInstance().getPlayingIndex();
        int total = AudioController.getInstance().getQueueSize();
        // The zero-based playing index is shown one-based. For example, index 2 of 10 gives "3 /
        // 10". An empty queue always gives "0 / 0", whatever the index is.
        return total == 0 ? "0 / 0" : (index + 1) + " / " + total;
    }

    public static int getPlayPauseIcon() {
        return AudioController.getInstance().isPlaying() ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector;
    }

    private static int getSavedBackground(int widgetType) {
        // The default background when nothing is saved is style 3. Type 4 defaults to style 4 and
        // type 6 to style 1, so each widget kind can open with a different look.
        int defaultBg = 3;
        switch (widgetType) {
            case 4:
                defaultBg = 4;
                break;
            case 6:
                defaultBg = 1;
                break;
        }
        return MusicPreference.getInstance().getInt("preference_widget_bg_" + widgetType, defaultBg);
    }

    public static WidgetStyle createStyle(int widgetType, boolean darkText) {
        WidgetStyle style = new WidgetStyle();
        int bgStyle = WidgetUtils.getSavedBackground(widgetType);
        // Saved values outside 0–4 take the default branch, which uses the same colors as style 2.
        switch (bgStyle) {
            case 0:
                style.backgroundColor = -2130706433;
                style.linearBackgroundColor = 436207616;
                style.albumAlpha = 0.7F;
                break;
            case 1:
                style.backgroundColor = -1;
                style.linearBackgroundColor = 486539264;
                style.albumAlpha = 1.0F;
                break;
            case 2:
            default:
                style.backgroundColor = 218103808;
                style.linearBackgroundColor = 553648127;
                style.albumAlpha = 0.4F;
                break;
            case 3:
                style.backgroundColor = -2147483648;
                style.linearBackgroundColor = 553648127;
                style.albumAlpha = 0.7F;
                break;
            case 4:
                style.backgroundColor = -14671840;
                style.linearBackgroundColor = 452984831;
                style.albumAlpha = 1.0F;
                break;
        }
        style.dark = darkText;
        // The text and icon colors depend only on darkText, not on the background style. Dark mode
        // uses black with a half-transparent black for the artist line, and light mode uses white
        // with a partly transparent white.
        if (darkText) {
            style.colorFilter = -16777216;
            style.titleColor = -16777216;
            style.artistColor = -2147483648;
        } else {
            style.colorFilter = -1;
            style.titleColor = -1;
            style.artistColor = -1275068417;
        }
        // The fallback album drawable is chosen last, from the widget type and darkText.
        style.albumResId = WidgetUtils.pickAlbumDrawable(widgetType, darkText);
        return style;
    }

    public static boolean isLightBackground(int widgetType) {
        int bgStyle = getSavedBackground(widgetType);
        // Styles 0 and 1 are the light backgrounds. The widgets use this to allow dark text.
        return bgStyle == 0 || bgStyle == 1;
    }

    public static void cycleBackground(int widgetType) {
        int current = getSavedBackground(widgetType);
        // Wraps around, so 4 becomes 0. An out-of-range saved value such as 7 becomes (7 + 1) % 5
        // = 3.
        int next = (current + 1) % 5;
        MusicPreference.getInstance().setInt("preference_widget_bg_" + widgetType, next);
    }

    /**
     * A mutable holder filled in by createStyle. The widget binders read its fields directly, and
     * nothing in it is computed lazily.
     */
    public static final class WidgetStyle {
        public int backgroundColor;
        public int linearBackgroundColor;
        public int colorFilter;
        public int titleColor;
        public int artistColor;
        public float albumAlpha;
        public boolean dark;
        public int albumResId;
    }
}
