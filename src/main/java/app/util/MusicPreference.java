/*
 * Stores app settings in a preference store named "music_preference" through the typed getters and
 * setters of BasePreference. Each setting has a fixed key string and a default that applies until
 * a value is stored. Stored values are read only under those exact strings, so renaming a key
 * loses the values already saved. Some key families add an int suffix, so each id keeps its own
 * value. Sort settings fall back to older shared keys when no per-id value exists. The first
 * getInstance call records an install version, and getQueueForSearching takes its default from
 * that record.
 */
package app.util;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.SdkUtil;
import com.lb.library.prefs.BasePreference;

public class MusicPreference extends BasePreference {

    /**
     * One value per caller id, e.g. key 3 reads "preference_view_as3"; an id with nothing stored
     * reads 0.
     */
    private String viewAsKey(int key) {
        return "preference_view_as" + key;
    }

    public int getViewAs(int key) {
        return getInt(viewAsKey(key), 0);
    }

    public void setViewAs(int key, int value) {
        setInt(viewAsKey(key), value);
    }


    /**
     * The mini player's "slide to switch songs" hint, shown until the first swipe.
     */
    public boolean isSwipeHintEnabled() {
        // Reads true until false is stored.
        return getBoolean("preference_swipe_hint", true);
    }

    public void setSwipeHintEnabled(boolean enabled) {
        setBoolean("preference_swipe_hint", enabled);
    }

    /**
     * Public, unlike most key methods here, so callers can get the raw key string; this class has
     * a setter for the key but no getter.
     */
    public String shuffleButtonKey() {
        return "preference_show_shuffle_button";
    }

    public void setShuffleButtonVisible(boolean visible) {
        setBoolean(shuffleButtonKey(), visible);
    }

    /**
     * Per-id keys are separate from the unsuffixed key; an id with nothing stored reads as visible
     * (true) and does not fall back to the unsuffixed value.
     */
    public String shuffleButtonKeyAt(int key) {
        return "preference_show_shuffle_button_" + key;
    }

    public boolean isShuffleButtonVisibleAt(int key) {
        return getBoolean(shuffleButtonKeyAt(key), true);
    }

    public void setShuffleButtonVisibleAt(int key, boolean visible) {
        setBoolean(shuffleButtonKeyAt(key), visible);
    }


    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    public boolean isSlidingSwitch() {
        // Defaults to true.
        return getBoolean(slidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean enabled) {
        setBoolean(slidingSwitchKey(), enabled);
    }


    private String lockPermissionKey() {
        return "preference_lock_permission";
    }

    public void setLockPermission(boolean value) {
        setBoolean(lockPermissionKey(), value);
    }

    public boolean isLockPermission() {
        // Reads true until false is stored.
        return getBoolean(lockPermissionKey(), true);
    }


    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    public void setLockScreen(boolean value) {
        setBoolean(lockScreenKey(), value);
    }

    public boolean isLockScreen() {
        // The default depends on the SDK. Lock screen starts on only when SdkUtil.isNewerSdk()
        // is false.
        return getBoolean(lockScreenKey(), !SdkUtil.isNewerSdk());
    }


    /**
     * No setter in this class; reads false unless something else writes the key.
     */
    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    private String effectEnableKey() {
        return "preference_effect_enable";
    }

    public void setEffectEnabled(boolean enabled) {
        setBoolean(effectEnableKey(), enabled);
    }

    public boolean isEffectEnabled() {
        return getBoolean(effectEnableKey(), false);
    }

    private String effectTypeKey() {
        return "preference_effect_type";
    }

    public void setEffectType(int type) {
        setInt(effectTypeKey(), type);
    }

    public int getEffectType() {
        // Default type is 2 when nothing is stored; callers give the number its meaning.
        return getInt(effectTypeKey(), 2);
    }


    private String ignore50KMusicKey() {
        return "pref_ignore_50K_music";
    }

    public void setIgnore50KMusic(boolean ignore) {
        setBoolean(ignore50KMusicKey(), ignore);
    }

    public boolean isIgnore50KMusic() {
        // Defaults to true, while its duration counterpart isIgnore60secondsMusic defaults to
        // false.
        return getBoolean(ignore50KMusicKey(), true);
    }


    private String ignore60secondsMusicKey() {
        return "pref_ignore_60seconds_music";
    }

    public void setIgnore60secondsMusic(boolean ignore) {
        setBoolean(ignore60secondsMusicKey(), ignore);
    }

    public boolean isIgnore60secondsMusic() {
        return getBoolean(ignore60secondsMusicKey(), false);
    }


    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    public void setIgnoreRingtone(boolean ignore) {
        setBoolean(ignoreRingtoneKey(), ignore);
    }

    public boolean isIgnoreRingtone() {
        // Defaults to false.
        return getBoolean(ignoreRingtoneKey(), false);
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    public void setExcludeMusicSize(int value) {
        setInt(excludeMusicSizeKey(), value);
    }

    public int getExcludeMusicSize() {
        // The default 50 * 1024 = 51200 matches the 50K in the key name of the size flag.
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    public void setExcludeMusicDuration(int value) {
        setInt(excludeMusicDurationKey(), value);
    }

    public int getExcludeMusicDuration() {
        // The default 60 * 1000 = 60000 is 60 seconds when read as milliseconds.
        return getInt(excludeMusicDurationKey(), 60 * 1000);
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    public void setPlaylistAddPosition(int position) {
        setInt(playlistAddPositionKey(), position);
    }

    public int getPlaylistAddPosition() {
        // Defaults to 1.
        return getInt(playlistAddPositionKey(), 1);
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    public boolean isClickAddQueue() {
        // No setter in this class; reads false unless something else writes the key.
        return getBoolean(clickAddQueueKey(), false);
    }


    public String trackClickOperationKey() {
        return "preference_track_click_operation";
    }

    public boolean isTrackClickOperation() {
        // Public key method, like shuffleButtonKey; reads false when unset.
        return getBoolean(trackClickOperationKey(), false);
    }


    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    public void setShakeLevel(float level) {
        setFloat(shakeLevelKey(), level);
    }

    public float getShakeLevel() {
        // Defaults to 0.5f when never set.
        return getFloat(shakeLevelKey(), 0.5f);
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    public void setMaxPlaylistTime(long time) {
        setLong(maxPlaylistTimeKey(), time);
    }

    public long getMaxPlaylistTime() {
        // Reads 0 until a time has been stored.
        return getLong(maxPlaylistTimeKey(), 0L);
    }


    private String loopModeKey() {
        return "preference_loop_mode";
    }

    public void setLoopMode(int value) {
        setInt(loopModeKey(), value);
    }

    public int getLoopMode() {
        // Defaults to 1, the same default as getRandomMode.
        return getInt(loopModeKey(), 1);
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    public void setMusicProgress(int musicId, int position) {
        // Both values go into one string, id and position joined by "&"; e.g. music 42 at position
        // 15000 becomes "42&15000", so the pair is always written together.
        setString(musicProgressKey(), musicId + "&" + position);
    }

    /**
     * Returns {-1, 0} when nothing is stored or when the string does not split into exactly two
     * parts; "42&15000" gives {42, 15000}. A part that is not an int makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    public int[] getMusicProgress() {
        String stored = getString(musicProgressKey(), null);
        int[] data = new int[]{-1, 0};
        if (stored != null) {
            String[] split = stored.split("&");
            if (split.length == 2) {
                data[0] = Integer.parseInt(split[0]);
                data[1] = Integer.parseInt(split[1]);
            }
        }
        return data;
    }


    private String randomModeKey() {
        return "preference_random_mode";
    }

    public void setRandomMode(int value) {
        setInt(randomModeKey(), value);
    }

    public int getRandomMode() {
        return getInt(randomModeKey(), 1);
    }


    public int getQueueForSearching() {
        // No setter here. The default depends on the recorded install version: above 536 gives 1,
        // otherwise 0. An install recorded as 100 (an updated app or a failed lookup) therefore
        // gets 0.
        return getInt("queue_for_searching", getInstallVersion() > 536 ? 1 : 0);
    }


    /**
     * One boolean per int id, e.g. key 2 reads "preference_gide_2"; each reads true until set.
     */
    private String gideKey(int key) {
        return "preference_gide_" + key;
    }

    public void setGide(int key, boolean value) {
        setBoolean(gideKey(key), value);
    }

    public boolean isGide(int key) {
        return getBoolean(gideKey(key), true);
    }


    private String playPitchKey() {
        return "preference_play_pitch";
    }

    public void setPlayPitch(float pitch) {
        setFloat(playPitchKey(), pitch);
    }

    public float getPlayPitch() {
        // Defaults to 1.0f, as getPlaySpeed does.
        return getFloat(playPitchKey(), 1.0f);
    }

    private String playSpeedKey() {
        return "preference_play_speed";
    }

    public void setPlaySpeed(float speed) {
        setFloat(playSpeedKey(), speed);
    }

    public float getPlaySpeed() {
        return getFloat(playSpeedKey(), 1.0f);
    }


    public boolean isReplaySong() {
        // No setter in this class; defaults to false.
        return getBoolean("preference_replay_song", false);
    }

    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    public boolean isHeadsetControlAllowed() {
        // Defaults to true.
        return getBoolean(headsetControlAllowKey(), true);
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    public boolean isHeadsetInPlay() {
        // Defaults to false.
        return getBoolean(headsetInPlayKey(), false);
    }


    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    public boolean isHeadsetOutStop() {
        // Defaults to true.
        return getBoolean(headsetOutStopKey(), true);
    }

    private String pageEffectIndexKey() {
        return "preference_page_effect_index";
    }

    public void setPageEffectIndex(int index) {
        setInt(pageEffectIndexKey(), index);
    }

    public int getPageEffectIndex() {
        // Defaults to index 0.
        return getInt(pageEffectIndexKey(), 0);
    }


    private String tabIdKey() {
        return "preference_tab_id";
    }

    public void setTabId(int tabId) {
        setInt(tabIdKey(), tabId);
    }

    public int getTabId() {
        // Defaults to tab id 1.
        return getInt(tabIdKey(), 1);
    }


    private String tabKey() {
        return "preference_tab";
    }

    public void setTab(String value) {
        setString(tabKey(), value);
    }

    public String getTab() {
        // Returns null when no tab string has been stored.
        return getString(tabKey(), null);
    }


    private String glVisualizerKey() {
        return "preference_gl_visualizer";
    }

    public void setGlVisualizer(int glVisualizer) {
        setInt(glVisualizerKey(), glVisualizer);
    }

    public int getGlVisualizer() {
        // Defaults to 7 when nothing is stored.
        return getInt(glVisualizerKey(), 7);
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    public void setFolderSortStyle(String value) {
        setString(folderSortStyleKey(), value);
    }

    public String getFolderSortStyle() {
        // Defaults to the style string "name"; artist and album styles default to "artist" and
        // "album".
        return getString(folderSortStyleKey(), "name");
    }


    private String folderSortReverseKey() {
        return "pref_folder_sort_reverse";
    }

    public void setFolderSortReverse(boolean value) {
        setBoolean(folderSortReverseKey(), value);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(folderSortReverseKey(), false);
    }


    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    public void setArtistSortStyle(String value) {
        setString(artistSortStyleKey(), value);
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }


    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    public void setArtistSortReverse(boolean value) {
        setBoolean(artistSortReverseKey(), value);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }


    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    public void setAlbumSortStyle(String value) {
        setString(albumSortStyleKey(), value);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }


    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    public void setAlbumSortReverse(boolean value) {
        setBoolean(albumSortReverseKey(), value);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }


    /**
     * Every positive id collapses to 1, so all positive-id sets share "pref_sort_reverse1". Zero
     * and negative ids keep their own key, e.g. -3 gives "pref_sort_reverse-3". The style key does
     * not collapse.
     */
    private String sortReverseKey(int id) {
        if (id > 0) {
            id = 1;
        }
        return "pref_sort_reverse" + id;

    }

    public void setSortReverse(int id, boolean reverse) {
        setBoolean(sortReverseKey(id), reverse);
    }

    /**
     * A stored per-id key always wins. Otherwise, id -3 with the old recent-add key present takes
     * that value. Any other id, or -3 without that key, takes the old unsuffixed
     * "pref_sort_reverse" value when present, and false when it is not.
     */
    public boolean isSortReverse(int id) {
        boolean value = false;
        // fall back to the older shared keys when no per-set value was stored
        if (id == -3 && contains("pref_sort_recent_add_reverse")) {
            value = getBoolean("pref_sort_recent_add_reverse", true);
        } else {
            if (contains("pref_sort_reverse")) {
                value = getBoolean("pref_sort_reverse", false);
            }
        }
        return getBoolean(sortReverseKey(id), value);
    }


    private String sortStyleKey(int id) {
        // Unlike sortReverseKey, positive ids are not collapsed, e.g. id 5 reads
        // "pref_sort_style5".
        return "pref_sort_style" + id;

    }

    public void setSortStyle(int id, String style) {
        setString(sortStyleKey(id), style);
    }

    /**
     * Fallback order when no per-id style is stored: the old recent-add style for id -3, then the
     * old shared "pref_sort_style", then "track" for -5, "date" for -3, and "title" for the rest.
     * So id -5 reads "track" only while the old shared key is absent.
     */
    public String getSortStyle(int id) {
        String fallback = "title";
        if (id == -3 && contains("pref_sort_recent_add_style")) {
            fallback = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            fallback = getString("pref_sort_style", "title");
        } else if (id == -5) {
            fallback = "track";
        } else if (id == -3) {
            fallback = "date";
        }
        return getString(sortStyleKey(id), fallback);
    }


    public void clearSort(int id) {
        // Removes both per-id keys. For a positive id the reverse key is the shared
        // "pref_sort_reverse1", so clearing one positive id resets the reverse flag for every
        // positive id.
        remove(sortStyleKey(id), sortReverseKey(id));
    }

    private String shortcutPermissionKey() {
        return "preference_shortcut_permission";
    }

    public boolean isShortcutPermission() {
        // Defaults to true.
        return getBoolean(shortcutPermissionKey(), true);
    }

    public void setShortcutPermission(boolean value) {
        setBoolean(shortcutPermissionKey(), value);
    }


    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    public boolean isShowDesktopLyrics() {
        // Defaults to false.
        return getBoolean(showDesktopLyricsKey(), false);
    }

    public void setShowDesktopLyrics(boolean show) {
        setBoolean(showDesktopLyricsKey(), show);
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean locked) {
        setBoolean(deskLrcLockKey(), locked);
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    public void setDeskLrcSize(int size) {
        setInt(deskLrcSizeKey(), size);
    }

    public int getDeskLrcSize() {
        // Defaults to 16, the same default as getLyricTextSize.
        return getInt(deskLrcSizeKey(), 16);
    }

    private String deskLrcPresetColorPositionKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    public void setDeskLrcPresetColorPosition(int position) {
        setInt(deskLrcPresetColorPositionKey(), position);
    }

    public int getDeskLrcPresetColorPosition() {
        return getInt(deskLrcPresetColorPositionKey(), 0);
    }

    private String deskLrcCustomCurrentColorPositionKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    public void setDeskLrcCustomCurrentColorPosition(int position) {
        setInt(deskLrcCustomCurrentColorPositionKey(), position);
    }

    public int getDeskLrcCustomCurrentColorPosition() {
        return getInt(deskLrcCustomCurrentColorPositionKey(), 0);
    }


    private String deskLrcCustomNormalColorPositionKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    public void setDeskLrcCustomNormalColorPosition(int position) {
        setInt(deskLrcCustomNormalColorPositionKey(), position);
    }

    public int getDeskLrcCustomNormalColorPosition() {
        return getInt(deskLrcCustomNormalColorPositionKey(), 0);
    }


    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    public void setDeskLrcPosition(int position) {
        setInt(deskLrcPositionKey(), position);
    }

    public int getDeskLrcPosition(int defaultValue) {
        // The caller supplies the default, since no fixed one is kept here.
        return getInt(deskLrcPositionKey(), defaultValue);
    }


    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    public void setDeskLrcAlpha(float alpha) {
        setFloat(deskLrcAlphaKey(), alpha);
    }

    public float getDeskLrcAlpha() {
        // Defaults to 1.0f.
        return getFloat(deskLrcAlphaKey(), 1.0f);
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    public void setLyricColor(int color) {
        setInt(lyricColorKey(), color);
    }

    public int getLyricColor() {
        // The default is the ARGB constant 0xffffdb65, which has full alpha.
        return getInt(lyricColorKey(), 0xffffdb65);
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    public void setLyricTextSize(int size) {
        setInt(lyricTextSizeKey(), size);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }


    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }


    public boolean isBluetoothAutoStart() {
        // Defaults to false, while isBluetoothAutoStop defaults to true.
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    public void setLockTimeFormat(int format) {
        setInt(lockTimeFormatKey(), format);
    }

    public int getLockTimeFormat() {
        // Defaults to format 2.
        return getInt(lockTimeFormatKey(), 2);
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    public void setTimerAfterPlay(boolean value) {
        setBoolean(timerAfterPlayKey(), value);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    public void setAfterTimerOperation(int operation) {
        setInt(afterTimerOperationKey(), operation);
    }

    public int getAfterTimerOperation() {
        // Defaults to operation 1.
        return getInt(afterTimerOperationKey(), 1);
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    public boolean isDriveWarning() {
        // Reads true until false is stored.
        return getBoolean(driveWarningKey(), true);
    }

    public void setDriveWarning(boolean enabled) {
        setBoolean(driveWarningKey(), enabled);
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    public boolean isFirstStart() {
        // Reads true until setFirstStart(false) is stored, as isFirstSelectTheme does with its own
        // key.
        return getBoolean(firstStartKey(), true);
    }

    public void setFirstStart(boolean value) {
        setBoolean(firstStartKey(), value);
    }

    private String firstSelectThemeKey() {
        return "preference_first_select_theme";
    }

    public boolean isFirstSelectTheme() {
        return getBoolean(firstSelectThemeKey(), true);
    }

    public void setFirstSelectTheme(boolean value) {
        setBoolean(firstSelectThemeKey(), value);
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }


    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }


    // records the version code only for a fresh install, otherwise 100
    private void initInstallVersion() {
        // Runs its body once per store, since the key is written on every path, including after a
        // failed lookup.
        if (!contains("install_version")) {
            int version = 100;
            try {
                Application app = AppHolder.getInstance().getApplication();
                PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                // On Android the two times are equal only while the package has never been updated
                // since install.
                if (pInfo.firstInstallTime == pInfo.lastUpdateTime) {
                    version = pInfo.versionCode;
                }
            } catch (Exception e) {
                // Any failure here, such as AppHolder holding no application, is logged, and the
                // default 100 is stored.
                Logger.logException(MusicPreference.class.getSimpleName(), e);
            }
            setInt("install_version", version);
        }
    }

    public int getInstallVersion() {
        // Defaults to 100; getQueueForSearching compares the value with 536.
        return getInt("install_version", 100);
    }

    private String themeSelectDialogEnableKey() {
        return "preference_theme_select_dialog_enable";
    }

    public boolean isThemeSelectDialogEnabled() {
        return getBoolean(themeSelectDialogEnableKey(), true);
    }

    public void setThemeSelectDialogEnabled(boolean enabled) {
        setBoolean(themeSelectDialogEnableKey(), enabled);
    }

    /** One-shot: the theme screen keeps its list position on its next load. */
    public boolean isSkipThemeScroll() {
        return getBoolean("preference_skip_theme_scroll", false);
    }

    public void setSkipThemeScroll(boolean skip) {
        setBoolean("preference_skip_theme_scroll", skip);
    }

    private MusicPreference() {
        // Every value lives in the store named "music_preference".
        super("music_preference");
    }

    private static MusicPreference instance;

    /**
     * The whole body runs under the class lock, so only one instance is made, and
     * initInstallVersion finishes before any caller receives it.
     */
    public static MusicPreference getInstance() {
        synchronized (MusicPreference.class) {
            if (instance == null) {
                synchronized (MusicPreference.class) {
                    if (instance == null) {
                        instance = new MusicPreference();
                        instance.initInstallVersion();
                    }
                }
            }
            return instance;
        }
    }
}
