/*
 * Exercises SettingActivity row by row. A test clicks a row and answers any dialog it opens. It
 * then checks the stored preference, the row's shown state and, through reflection, private fields
 * of the player, media session, widget or remote-control objects. setUp nulls the singletons'
 * static instance fields, clears WidgetManager's flag and marks AppHolder initialised before
 * building the screen. Rows are clicked through click(), which clears the click throttle and idles
 * the main looper. Dialogs are driven with pick(), press() and dialogView(), and started
 * activities are read off the shadow activity.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppHolder;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.tab.TabConfig;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.model.player.module.RemoteControlManager;
import com.prisario.music.model.player.module.WidgetManager;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.recycle.SwipeCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import app.core.music.model.theme.DarkTheme;
import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import ext.app.music.audio.core.service.PlayServiceHelper;
import app.playlist.PlaylistLimitStore;
import audio.effects.EffectSupport;
import audio.effects.EqualizerManager;
import app.dialog.ShuffleSettingDialog;
import app.dialog.SimultaneousTipDialog;
import app.dialog.TabManagerDialog;
import app.event.HiddenFolderEvent;
import app.event.SwipeChangedEvent;
import app.permission.miui.MiuiPermissionChecker;
import app.permission.miui.PermissionChecker;
import app.util.ClickThrottle;
import app.util.MusicPreference;
import core.common.locale.AppLocale;
import lib.update.UpdateManager;

import free.download.mp3.audio.music.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen: each handler's rows store their value and reach what they control.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Set by setUp and rebuilt by tests that change notification or overlay permission. row(),
     * click() and nextAction() always read the current screen.
     */
    private SettingActivity activity;

    /**
     * getDeclaredField ignores superclasses, so the static field must be declared on type itself.
     * A wrong name throws NoSuchFieldException and fails setUp.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A private field, looked up along the class chain. */
    static Object field(Object target, String name) throws Exception {
        // The walk starts at the runtime class, so the most derived declaration of a name wins.
        // Primitive fields come back boxed, which is why tests compare them with true or 5000 as
        // objects: an int field equals 5000, but a long field would not.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // Look further up.
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }

    @Before
    public void setUp() throws Exception {
        // These fields are nulled before the activity below is built, so the screen cannot reach
        // an instance an earlier test stored in them.
        reset(MusicManager.class, "instance");
        reset(MusicPreference.class, "instance");
        reset(AudioController.class, "instance");
        // AudioHelper keeps its instance in a field named INSTANCE, unlike the other types.
        reset(AudioHelper.class, "INSTANCE");
        reset(HeadsetPlugController.class, "instance");
        reset(PlayServiceHelper.class, "instance");
        reset(RemoteControlManager.class, "instance");
        reset(PermissionChecker.class, "instance");
        // Its receiver went with the last test's application.
        Field registered = WidgetManager.class.getDeclaredField("registered");
        registered.setAccessible(true);
        // WidgetManager's instance is kept and only its flag is cleared. This lets a test watch
        // registered follow the lock-screen row.
        registered.setBoolean(WidgetManager.getInstance(), false);
        // As if the app had started through its launcher.
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        AppHolder.getInstance().setInitialized(true);
        // The idle lets work posted during create, start and resume finish before a test starts
        // clicking.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceItemView row(int id) {
        return (PreferenceItemView) activity.findViewById(id);
    }

    private void click(int id) throws Exception {
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Clicks within a test come milliseconds apart. Zeroing the static lastClickTime first
        // keeps each click from being measured against the previous one.
        lastClick.setLong(null, 0);
        row(id).performClick();
        idle();
    }

    /** Picks an entry of the list dialog just shown. */
    private static void pick(int position) {
        // The list is the first shown ListView in the latest dialog's decor view.
        // getChildAt(position) matches the adapter position only while the list is unscrolled. The
        // position is also passed as the item id.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Presses the button of the dialog just shown. */
    private static void press(String text) {
        // The button must match its shown text exactly. If nothing matches, find returns null and
        // performClick ends the test with a NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
        idle();
    }

    /**
     * Searches depth-first, checking a view before its children and the children in index order,
     * so it returns the first match in layout order. When text is given, type must be TextView or
     * a subclass, because the view is cast to TextView. isShown also requires visible ancestors,
     * so nothing inside a hidden group can match.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View view) {
        List<String> out = new ArrayList<>();
        texts(view, out);
        // List.toString joins the texts as "[a, b, c]", which is why tests use contains on the
        // result instead of equality.
        return out.toString();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static Object fade() throws Exception {
        // The object held as playbackController inside AudioController's player; the fade and
        // gapless flags are read from it.
        return field(field(AudioController.getInstance(), "player"), "playbackController");
    }

    @Test
    public void playbackRowsStoreTheirValueAndReachThePlayer() throws Exception {
        MusicPreference pref = MusicPreference.getInstance();
        // Gapless off fades the track edges over the stored 3 s.
        click(R.id.preference_gapless_playback);
        assertFalse(pref.getBoolean("gapless_playback", true));
        assertEquals(true, field(fade(), "gaplessDisabled"));
        assertTrue(text(row(R.id.preference_fade_duration)), text(row(R.id.preference_fade_duration)).contains("3 seconds"));
        // Fade on play and pause.
        click(R.id.preference_volume_fade);
        assertTrue(pref.isVolumeFade());
        assertEquals(true, field(fade(), "fadeEnabled"));
        // The skip step is stored in seconds.
        click(R.id.preference_time_forward_backward);
        pick(3);
        assertEquals(20, pref.getInt("time_forward_backward", 15));
        assertTrue(text(row(R.id.preference_time_forward_backward)).contains("20s"));
        // The queue after a search.
        click(R.id.preference_queue_for_searching);
        pick(0);
        assertEquals(0, pref.getQueueForSearching());
        assertTrue(text(row(R.id.preference_queue_for_searching)).contains(activity.getString(R.string.queue_all_songs)));
        // Lyrics on the car display: off at once, on after the confirmation.
        MediaSessionManager session = MediaSessionManager.getInstance();
        click(R.id.preference_bluetooth_lyric);
        assertFalse(row(R.id.preference_bluetooth_lyric).isSelected());
        assertFalse(pref.getBoolean("bluetooth_lyric", true));
        assertEquals(false, field(session, "lyricEnabled"));
        click(R.id.preference_bluetooth_lyric);
        // Checked before press(): the stored value must not change while the confirmation is still
        // open.
        assertFalse(pref.getBoolean("bluetooth_lyric", true));
        press(activity.getString(R.string.confirm));
        assertTrue(pref.getBoolean("bluetooth_lyric", false));
        assertEquals(true, field(session, "lyricEnabled"));
    }

    /** The first fragment shown, once the worker threads are done. */
    private View dialogView() {
        // Idling first lets the dialog's fragment transaction commit. The dialog is taken to be
        // the first fragment in the manager's list.
        idle();
        return activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Waits for the player's own thread to run what was handed to it. */
    private static Object engineValue(String name, Object expected) throws Exception {
        // Found by following AudioController's player to its engine, then to the engine's effects
        // object.
        Object effects = field(field(field(AudioController.getInstance(), "player"), "engine"), "effects");
        // Polls up to 100 times, 20 ms apart, about 2 s in all. It returns the last value read
        // either way, so a value that never arrives fails the caller's assertEquals showing the
        // value actually seen.
        for (int i = 0; i < 100 && !expected.equals(field(effects, name)); i++) {
            Thread.sleep(20);
        }
        return field(effects, name);
    }

    @Test
    public void settingDialogsReachThePlayer() throws Exception {
        MusicPreference pref = MusicPreference.getInstance();
        // A 5 s fade turns gapless off.
        click(R.id.preference_fade_duration);
        View view = dialogView();
        ((android.widget.SeekBar) view.findViewById(R.id.fade_duration_seek)).setProgress(5);
        view.findViewById(R.id.dialog_confirm).performClick();
        idle();
        // The seek bar is in seconds: progress 5 is stored as 5000 ms, and the playback controller
        // receives 5000 too.
        assertEquals(5000, pref.getInt("fade_duration", 3000));
        assertFalse(pref.getBoolean("gapless_playback", true));
        assertEquals(5000, field(fade(), "fadeDuration"));
        assertEquals(true, field(fade(), "gaplessDisabled"));
        assertTrue(text(row(R.id.preference_fade_duration)).contains("5 seconds"));
        assertFalse(row(R.id.preference_gapless_playback).isSelected());
        // 0 s stores gapless on, and its switch shows it.
        click(R.id.preference_fade_duration);
        // A second pass with progress 0 is the other side of the same rule and stores gapless as
        // on.
        view = dialogView();
        ((android.widget.SeekBar) view.findViewById(R.id.fade_duration_seek)).setProgress(0);
        view.findViewById(R.id.dialog_confirm).performClick();
        idle();
        assertTrue(pref.getBoolean("gapless_playback", false));
        assertTrue(row(R.id.preference_gapless_playback).isSelected());
        // Replay gain mode and preamp reach the engine.
        click(R.id.preference_replay_gain_mode);
        // Entry 1 stores mode 1. engineValue waits because the engine takes the new mode on the
        // player's own thread.
        pick(1);
        assertEquals(1, engineValue("replayGainMode", 1));
        click(R.id.preference_replay_gain_preamp);
        view = dialogView();
        android.widget.SeekBar without = (android.widget.SeekBar) view.findViewById(R.id.without_tag_seek);
        // The seek bar at its maximum is stored as a preamp of 15.
        without.setProgress(without.getMax());
        view.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(15f, pref.getFloat("preamp_without_tag", 0f), 0.01f);
        assertEquals(15f, (Float) engineValue("preampWithoutTag", 15f), 0.01f);
        // The level goes up a step; the row hears of it through the screen's events.
        float level = pref.getShakeLevel();
        click(R.id.preference_shake_level);
        view = dialogView();
        view.findViewById(R.id.shake_level_plus).performClick();
        view.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertTrue(pref.getShakeLevel() > level);
        // The row shows the level times 15 plus 1, cut to an int. A level of 0.2, for example,
        // gives 0.2 * 15 + 1 = 4.
        assertTrue(text(row(R.id.preference_shake_level)).contains(String.valueOf((int) (pref.getShakeLevel() * 15 + 1))));
        // Shaking and simultaneous play are switched on, the latter with its tip.
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // An accelerometer was added to the shadow sensor manager before this click, so switching
        // shaking on has a sensor to register with.
        click(R.id.preference_shake_change_music);
        assertTrue(pref.isShakeChangeMusic());
        assertEquals(true, field(RemoteControlManager.getInstance(), "registered"));
        click(R.id.preference_simultaneous_play);
        assertTrue(pref.getBoolean("simultaneous_play", false));
        assertEquals(true, field(AudioHelper.getInstance(), "simultaneousPlay"));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SimultaneousTipDialog);
    }

    @Test
    public void pageEffectPlaylistLimitDuplicatesAndTenBands() throws Exception {
        // A row picked and confirmed is stored.
        click(R.id.preference_page_effect);
        View view = dialogView();
        RecyclerView effects = (RecyclerView) view.findViewById(R.id.shuffle_setting_recycler);
        effects.getChildAt(3).performClick();
        view.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(3, MusicPreference.getInstance().getPageEffectIndex());
        // A preset limit; the row's tip follows through the screen's events.
        String tip = text(row(R.id.preference_playlist_track_limit));
        click(R.id.preference_playlist_track_limit);
        view = dialogView();
        ((ViewGroup) view.findViewById(R.id.playlist_limit_container)).getChildAt(2).performClick();
        // Child 2 of the container is the third preset, stored as selected index 2.
        view.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertEquals(2, PlaylistLimitStore.getSelectedIndex());
        assertTrue(text(row(R.id.preference_playlist_track_limit)).contains(PlaylistLimitStore.getLimitTip(activity)));
        assertFalse(tip.equals(text(row(R.id.preference_playlist_track_limit))));
        click(R.id.preference_find_duplicate);
        assertEquals(ActivityDuplicatedFinder.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Shown only where the device has an equalizer; toggles ten bands.
        assertEquals(EffectSupport.isSupported(1), row(R.id.preference_use_ten_bands).isShown());
        if (EffectSupport.isSupported(1)) {
            int type = EqualizerManager.getInstance().getBandType();
            click(R.id.preference_use_ten_bands);
            // 1 - type maps a band type of 0 to 1 and 1 to 0, so one click must flip between the
            // two.
            assertEquals(1 - type, EqualizerManager.getInstance().getBandType());
        }
    }

    @Test
    public void bluetoothAutoStartWaitsForTheConnectPermission() throws Exception {
        click(R.id.preference_bluetooth_auto_start);
        // Asked first: the row stays off until the grant comes back.
        assertFalse(MusicPreference.getInstance().getBoolean("preference_bluetooth_auto_start", false));
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted on the shadow application first, so any check made while
        // handling the result agrees with the grant array.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The result is delivered by calling onRequestPermissionsResult directly, with request
        // code 11.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(row(R.id.preference_bluetooth_auto_start).isSelected());
        assertTrue(MusicPreference.getInstance().getBoolean("preference_bluetooth_auto_start", false));
        // Off again with one tap.
        click(R.id.preference_bluetooth_auto_start);
        assertFalse(MusicPreference.getInstance().getBoolean("preference_bluetooth_auto_start", true));
    }

    @Test
    public void lockScreenNotificationAndReplayGainRows() throws Exception {
        MusicPreference pref = MusicPreference.getInstance();
        // From whatever value is stored, one click must invert three things together: the
        // preference, the row's selection and WidgetManager's registered flag.
        boolean on = pref.isLockScreen();
        click(R.id.preference_lock_screen);
        assertEquals(!on, pref.isLockScreen());
        assertEquals(!on, row(R.id.preference_lock_screen).isSelected());
        assertEquals(!on, field(WidgetManager.getInstance(), "registered"));
        // The list shows auto first, the store keeps it last: 24 h is stored as 1.
        click(R.id.preference_lock_time_format);
        pick(2);
        assertEquals(1, pref.getLockTimeFormat());
        assertTrue(text(row(R.id.preference_lock_time_format)).contains(activity.getString(R.string.time_format_24)));
        click(R.id.preference_lock_background);
        pick(0);
        assertEquals(0, pref.getInt("lock_background", 1));
        assertTrue(text(row(R.id.preference_lock_background)).contains(activity.getString(R.string.lock_screen_theme)));
        // The old style is stored for the notification builder; with notifications not
        // allowed, the newest system only offers the notification settings instead.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // The notification state is set before the screen is rebuilt, so the new screen reads it
        // when created.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(R.id.preference_use_old_notification);
        assertFalse(pref.getBoolean("old_notification", false));
        // With notifications off, the click stores nothing and leaves a dialog showing. The dialog
        // is dismissed before the screen is built again with notifications allowed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(R.id.preference_use_old_notification);
        assertTrue(pref.getBoolean("old_notification", false));
        // Once the old style is on, the colour-notification row becomes visible.
        assertTrue(row(R.id.preference_use_color_notification).isShown());
        // The replay gain mode goes to the engine.
        click(R.id.preference_replay_gain_mode);
        pick(1);
        // This repeats the pick from settingDialogsReachThePlayer, but checks the stored int and
        // the row's label instead of the engine.
        assertEquals(1, pref.getInt("replay_gain_mode", 0));
        assertTrue(text(row(R.id.preference_replay_gain_mode)).contains(activity.getString(R.string.replay_gain_track)));
        click(R.id.preference_playlist_add_position);
        pick(0);
        assertEquals(0, pref.getPlaylistAddPosition());
        assertTrue(text(row(R.id.preference_playlist_add_position)).contains(activity.getString(R.string.add_music_position_top)));
    }

    @Test
    public void folderSwipeAndHeadsetRows() throws Exception {
        // Each check reads the last recorded event, which must be the one the click just before it
        // sent.
        final List<Object> events = new ArrayList<>();
        AudioController.getInstance().addListener(new ActivityReference() {
            @Override
            public void onEventReceived(Object event) {
                events.add(event);
            }
        });
        click(R.id.preference_show_hidden_folders);
        assertFalse(MusicPreference.getInstance().getBoolean("show_hidden_folders", true));
        assertFalse(((HiddenFolderEvent) events.get(events.size() - 1)).isShowHiddenFolders());
        click(R.id.preference_show_directory);
        assertFalse(MusicPreference.getInstance().getBoolean("show_directory", true));
        // The cover pager of the player hears of it.
        click(R.id.preference_swipe_change_songs);
        assertFalse(MusicPreference.getInstance().getBoolean("swipe_change_songs", true));
        assertFalse(((SwipeChangedEvent) events.get(events.size() - 1)).isEnabled());
        // Plain rows, read by the headset controller.
        click(R.id.preference_headset_in_play);
        click(R.id.preference_headset_out_stop);
        click(R.id.preference_bluetooth_auto_stop);
        // After one click each, headset-in-play reads on and the other two read off, through
        // MusicPreference's own getters.
        assertTrue(MusicPreference.getInstance().isHeadsetInPlay());
        assertFalse(MusicPreference.getInstance().isHeadsetOutStop());
        assertFalse(MusicPreference.getInstance().isBluetoothAutoStop());
        // The shuffle-button row opens its dialog.
        click(R.id.preference_shuffle_button);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ShuffleSettingDialog);
    }

    // Ticks not yet confirmed outlive a rotation of the shuffle dialog.
    @Test
    public void shuffleDialogKeepsItsTicksOverARotation() throws Exception {
        // The controller is kept so recreate() can rebuild this same screen below.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = screen.get();
        boolean recent = MusicPreference.getInstance().isShuffleButtonVisibleAt(0);
        click(R.id.preference_shuffle_button);
        ((RecyclerView) dialogView().findViewById(R.id.shuffle_setting_recycler)).getChildAt(0).performClick();
        // The tick is made without confirming. recreate() destroys and rebuilds the activity, yet
        // the first row must still show the flipped state while the stored setting keeps its old
        // value.
        screen.recreate();
        activity = screen.get();
        RecyclerView list = (RecyclerView) dialogView().findViewById(R.id.shuffle_setting_recycler);
        assertEquals(!recent, list.getChildAt(0).findViewById(R.id.shuffle_setting_item_image).isSelected());
        assertEquals(recent, MusicPreference.getInstance().isShuffleButtonVisibleAt(0));
    }

    @Test
    public void tabManagerReordersAndHidesLibraryTabs() throws Exception {
        List<TabConfig.TabItem> before = TabConfig.getTabs();
        click(R.id.preference_library_order);
        TabManagerDialog dialog = (TabManagerDialog) activity.getSupportFragmentManager().getFragments().get(0);
        View root = dialog.getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.tab_manager_recycler);
        // The first tab is dragged below the second, then switched off.
        new SwipeCallback(null).onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        ((CompoundButton) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(com.google.android.material.R.id.checkbox)).setChecked(false);
        // onMove swaps the first two holders as a drag would, so the holder at position 1 is the
        // tab that was first, and its box is then unticked. OK stores the order and the ticks
        // together, and getTabItems then lists one tab fewer than getTabs.
        root.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        List<TabConfig.TabItem> after = TabConfig.getTabs();
        assertEquals(before.get(1).id, after.get(0).id);
        assertEquals(before.get(0).id, after.get(1).id);
        assertFalse(after.get(1).checked);
        assertEquals(before.size() - 1, TabConfig.getTabItems().size());
    }

    @Test
    public void darkModeRowSwitchesTheSkin() throws Exception {
        boolean dark = SkinManager.getInstance().getCurrentSkin() instanceof DarkTheme;
        click(R.id.preference_dark_mode);
        // The skin can change after the click returns, so the loop waits up to 100 rounds of 20
        // ms, idling the main looper each round.
        for (int i = 0; i < 100 && (SkinManager.getInstance().getCurrentSkin() instanceof DarkTheme) == dark; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(!dark, SkinManager.getInstance().getCurrentSkin() instanceof DarkTheme);
        assertEquals(!dark, row(R.id.preference_dark_mode).isSelected());
    }

    @Test
    public void aboutRows() throws Exception {
        // The update check answers "latest", which greys the check; the reminder is stored.
        click(R.id.preference_check_update);
        // After the check, the update row's select box is disabled.
        assertFalse(row(R.id.preference_check_update).getSelectBox().isEnabled());
        boolean hidden = UpdateManager.getInstance().isUpdateReminderHidden();
        click(R.id.preference_hide_update_reminder);
        assertEquals(!hidden, UpdateManager.getInstance().isUpdateReminderHidden());
        assertEquals(!hidden, row(R.id.preference_hide_update_reminder).isSelected());
        // The share sheet.
        click(R.id.preference_share);
        // getNextStartedActivity removes the intent it returns. The share and rate checks
        // therefore each read their own intent, and the final assertNull shows that nothing else
        // was started, the English switch included.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        // The rate row opens the app's store page.
        click(R.id.preference_rate_for_us);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the end of the link is checked: the id parameter holding this package name.
        assertTrue(rate.getDataString().endsWith("?id=" + activity.getPackageName()));
        // English, the screen is made again in it.
        click(R.id.preference_use_english);
        assertTrue(MusicPreference.getInstance().isUseEnglish());
        assertEquals(Locale.ENGLISH, AppLocale.getLocale());
        // The app wall stand-in has no new apps, so no badge.
        assertFalse(activity.findViewById(R.id.preference_hot_app_count).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private String nextAction() {
        // Each call consumes one started intent and returns null when none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getAction();
    }

    /** Leaves the screen and comes back to it. */
    private static void away(ActivityController<SettingActivity> screen) {
        // Running the whole pause, stop, restart, start, resume path makes the screen's start and
        // resume callbacks run again, as on returning from another screen.
        screen.pause().stop().restart().start().resume();
        idle();
    }

    @Test
    public void keepAliveAndLockScreenAskForTheirPermission() throws Exception {
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = screen.get();
        // Not exempt yet: the dialog leads to the system request, the toast comes on return.
        click(R.id.preference_keep_alive_background);
        press(activity.getString(R.string.grant_permission));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextAction());
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // The exemption was granted while the system screen would be up. Clearing earlier toasts
        // makes the latest toast the one shown when away() brings this screen back.
        ShadowToast.reset();
        away(screen);
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
        // Switching on without the overlay permission offers its settings once.
        ShadowSettings.setCanDrawOverlays(false);
        MusicPreference pref = MusicPreference.getInstance();
        // Starts from off, so the next click switches the row on.
        if (pref.isLockScreen()) {
            click(R.id.preference_lock_screen);
        }
        click(R.id.preference_lock_screen);
        assertTrue(pref.isLockScreen());
        press(activity.getString(R.string.permission_open));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction());
        assertFalse(pref.isLockPermission());
        // Off and on again; this second switch-on starts no settings screen, which assertNull
        // checks.
        click(R.id.preference_lock_screen);
        click(R.id.preference_lock_screen);
        assertNull(nextAction());
    }

    @Test
    public void onMiuiTheLockScreenRowTipsAndOpensTheOverlaySettings() throws Exception {
        // A MIUI system, restricted on this SDK, without the overlay permission.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V9");
        // Reset after the property is overridden, so getInstance does not return a checker made
        // before the override.
        reset(PermissionChecker.class, "instance");
        ShadowSettings.setCanDrawOverlays(false);
        // Stored off first, so the click below is a switch-on.
        MusicPreference.getInstance().setLockScreen(false);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = screen.get();
        assertTrue(PermissionChecker.getInstance() instanceof MiuiPermissionChecker);
        ShadowToast.reset();
        click(R.id.preference_lock_screen);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Here the click shows a toast and starts the overlay settings without any button press,
        // and it stores nothing yet.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction());
        assertFalse(MusicPreference.getInstance().isLockScreen());
        // Granted there: back on the screen the row is switched on.
        ShadowSettings.setCanDrawOverlays(true);
        away(screen);
        assertTrue(MusicPreference.getInstance().isLockScreen());
        assertTrue(row(R.id.preference_lock_screen).isSelected());
    }

    @Test
    public void notificationAndDesktopLyricsRowsFollowTheirPermission() throws Exception {
        // The service comes from the setUp screen. Notifications are turned off before a new
        // screen is built, so its rows start from that state.
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = screen.get();
        // The row stays off until notifications are allowed; a tap leads to the settings.
        assertFalse(row(R.id.preference_use_notification).isEnabled());
        click(R.id.preference_use_notification);
        press(activity.getString(R.string.permission_open));
        assertNotNull(nextAction());
        shadowOf(manager).setNotificationsEnabled(true);
        away(screen);
        assertTrue(row(R.id.preference_use_notification).isEnabled());
        // Without the overlay permission a tap asks for it; granted on the settings screen
        // that covered this one, coming back switches the lyrics on.
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.preference_show_desk_lrc);
        assertFalse(MusicPreference.getInstance().isShowDesktopLyrics());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction());
        // The grant happens between stop and restart, while the settings screen would cover this
        // one. On resume the screen switches the lyrics on.
        screen.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        screen.restart().start().resume();
        idle();
        assertTrue(MusicPreference.getInstance().isShowDesktopLyrics());
        assertTrue(row(R.id.preference_show_desk_lrc).isSelected());
    }
}
