/*
 * Drives the playback section of the settings screen. The constructor looks up each row, registers
 * this class as click or change listener, hides the quality logo row, and fills the summaries for
 * seek step, shake level, queue source and fade duration from MusicPreference. Switch changes go
 * straight to the player managers in onPreferenceChanged. Clicks open dialogs whose callbacks
 * store a new value and refresh the matching summary. onEvent refreshes summaries when other
 * dialogs report changes, and onResume pairs with the battery optimization request through the
 * batteryOptimizationRequested flag.
 */
package app.ui.preference;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;
import com.prisario.music.model.player.module.QualityLogoManager;
import com.prisario.music.model.player.module.RemoteControlManager;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.ArrayUtil;
import com.lb.library.SdkUtil;
import com.lb.library.Logger;
import com.lb.library.RomUtil;
import com.lb.library.ToastUtils;
import com.lb.library.dialog.ConfirmDialog;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.common.CommonDialogParams;
import com.lb.library.dialog.popup.PopupDialogParams;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;

import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import app.dialog.VolumeFadeDialog;
import app.event.BluetoothAutoStartEvent;
import app.event.GaplessChangedEvent;
import app.event.SwipeChangedEvent;
import app.util.DialogFactory;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class PlaybackPreferences extends PreferenceHandler implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {

    private final PreferenceItemView forwardBackwardPref;
    private View forwardBackwardDivider;
    private final PreferenceItemView shakeLevelPref;
    private View shakeLevelDivider;
    private final PreferenceItemView queueSearchPref;
    private final PreferenceItemView swipeSongsPref;
    private final PreferenceItemView gaplessPref;
    private final PreferenceItemView fadeDurationPref;
    /**
     * Set when a battery optimization screen is about to be launched, so that the next onResume
     * checks the exemption once and then clears the flag.
     */
    private boolean batteryOptimizationRequested;

    /**
     * Its selected state follows the MediaSessionManager lyric setting. Enabling goes through a
     * confirm dialog, while disabling in onClick is immediate.
     */
    private final PreferenceItemView bluetoothLyricPref;

    /**
     * Its selected state is the Bluetooth auto-start setting. It is selected on click when
     * permitted or on a BluetoothAutoStartEvent, and deselected on click.
     */
    private final PreferenceItemView bluetoothAutoStartPref;

    /**
     * Needed for Bluetooth auto-start. It is checked only where
     * SdkUtil.requiresBluetoothConnectPermission() says the device requires it.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    public PlaybackPreferences(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_volume_fade))
                .setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_shake_change_music))
                .setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_simultaneous_play))
                .setOnPreferenceChangedListener(this);
        // The quality logo row and its divider are hidden whatever the device, and no listener is
        // attached to them here.
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_find_duplicate).setOnClickListener(this);
        forwardBackwardPref = activity.findViewById(R.id.preference_time_forward_backward);
        forwardBackwardDivider = activity.findViewById(R.id.preference_time_forward_backward_divider);
        forwardBackwardPref.setOnClickListener(this);
        // Each refresh call comes right after its field is assigned, because the refresh methods
        // write into those fields.
        refreshForwardBackwardSummary();

        bluetoothLyricPref = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyricPref.setOnClickListener(this);

        PreferenceItemView avoidStopPref = activity.findViewById(R.id.preference_keep_alive_background);
        // Without battery optimization support, the keep-alive row and its divider are hidden and
        // get no click listener.
        if (SdkUtil.supportsBatteryOptimization()) {
            avoidStopPref.setOnClickListener(this);
        } else {
            avoidStopPref.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_keep_alive_background_divider).setVisibility(View.GONE);
        }
        shakeLevelPref = activity.findViewById(R.id.preference_shake_level);
        shakeLevelDivider=activity.findViewById(R.id.preference_shake_level_divider);
        shakeLevelPref.setOnClickListener(this);
        refreshShakeLevelSummary();
        queueSearchPref = activity.findViewById(R.id.preference_queue_for_searching);
        queueSearchPref.setOnClickListener(this);
        refreshQueueSummary();
        swipeSongsPref = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeSongsPref.setOnPreferenceChangedListener(this);
        gaplessPref = activity.findViewById(R.id.preference_gapless_playback);
        gaplessPref.setOnPreferenceChangedListener(this);
        fadeDurationPref = activity.findViewById(R.id.preference_fade_duration);
        fadeDurationPref.setOnClickListener(this);

        bluetoothAutoStartPref = activity.findViewById(R.id.preference_bluetooth_auto_start);

        bluetoothAutoStartPref.setOnClickListener(this);

        // A previously selected auto-start row is deselected at construction when the device needs
        // BLUETOOTH_CONNECT and it is not granted, so the row does not show as enabled without the
        // permission.
        if (bluetoothAutoStartPref.isSelected()) {
            if(SdkUtil.requiresBluetoothConnectPermission()){
                if(!PermissionManager.hasPermissions(this.activity,permissions)){
                    bluetoothAutoStartPref.setSelected(false);
                }
            }
        }
        refreshFadeSummary();
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isChecked) {
        // Each switch is matched by view id, and the new checked state is passed directly to the
        // matching manager.
        if (item.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setFadeEnabled(isChecked);
        } else if (item.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().setGaplessPlayback(isChecked);
            // Turning gapless off while the stored fade duration is 0 resets it to 3000 ms, so the
            // summary then reads 3 seconds instead of 0.
            if (!isChecked && MusicPreference.getInstance().getInt("fade_duration", 3000) == 0) {
                MusicPreference.getInstance().setInt("fade_duration", 3000);
            }
            refreshFadeSummary();
        } else if (item.getId() == R.id.preference_shake_change_music) {
            RemoteControlManager.getInstance().setEnabled(isChecked);
        } else if (item.getId() == R.id.preference_quality_logo) {
            QualityLogoManager.setQualityLogoShown(isChecked);
        } else if (item.getId() == R.id.preference_simultaneous_play) {
            AudioHelper.getInstance().setSimultaneousPlay(isChecked);
            // Only enabling simultaneous play shows the tip dialog, and disabling shows nothing.
            if (isChecked) {
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (item.getId() == R.id.preference_swipe_change_songs) {
            AudioController.getInstance().dispatchEvent(new SwipeChangedEvent(isChecked));
        }
    }

    @Override
    public void onEvent(Object eventObject) {
        // The base handler's onEvent is empty, so this call has no effect unless the base changes.
        super.onEvent(eventObject);
        if (eventObject instanceof ShakeLevelDialog.ShakeLevelEvent) {
            refreshShakeLevelSummary();
        } else if (eventObject instanceof GaplessChangedEvent) {
            // The summary is refreshed first, and then the gapless switch is set from the stored
            // value, which defaults to true.
            refreshFadeSummary();
            // The summary is refreshed first, then the gapless switch shows the stored state.
            gaplessPref.setChecked(MusicPreference.getInstance().getBoolean("gapless_playback", true));
        } else if (eventObject instanceof BluetoothAutoStartEvent) {
            // This event only selects the row, and deselection happens only through onClick.
            bluetoothAutoStartPref.setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed on the first resume after a request, so later resumes show nothing.
        // A success toast appears only if the package is now exempt from battery optimization, and
        // nothing is shown if it is not.
        if (batteryOptimizationRequested) {
            batteryOptimizationRequested = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtils.show(activity, R.string.succeed);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Branches that build a BaseDialogFragment fall through to the show call at the end, while
        // the others act directly and return.
        BaseDialogFragment dialog = null;
        if (v.getId() == R.id.preference_shake_level) {
            dialog = ShakeLevelDialog.newInstance();
        } else if (v.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
            return;
        } else if (v.getId() == R.id.preference_bluetooth_lyric) {
            // When the row is unselected, enabling waits for the user to confirm in
            // showBluetoothLyricDialog. When it is selected, lyrics are turned off at once.
            if (!bluetoothLyricPref.isSelected()) {
                showBluetoothLyricDialog();
            } else {
                bluetoothLyricPref.setSelected(false);
                MediaSessionManager.getInstance().setLyricEnabled(false);
            }
            return;
        } else if (v.getId() == R.id.preference_keep_alive_background) {
            // Below API 23 the click does nothing. If the package is already exempt, only a
            // success toast is shown, and otherwise the explanation dialog opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtils.show(activity, R.string.succeed);
                } else {
                    showAvoidStopDialog();
                }
            }
            return;
        } else if (v.getId() == R.id.preference_fade_duration) {
            dialog = VolumeFadeDialog.newInstance();
        } else if (v.getId() == R.id.preference_time_forward_backward) {
            showForwardBackwardDialog();
            return;
        } else if (v.getId() == R.id.preference_bluetooth_auto_start) {
            if (bluetoothAutoStartPref.isSelected()) {
                bluetoothAutoStartPref.setSelected(false);
            } else {
                // When BLUETOOTH_CONNECT is required and missing, a popup-style permission request
                // with code 11 is started and the row is left unselected. Otherwise the row is
                // selected immediately.
                if (SdkUtil.requiresBluetoothConnectPermission()) {
                    if(!PermissionManager.hasPermissions(activity,permissions)){
                        PopupDialogParams builder = DialogFactory.createPopupDialog(activity);
                        builder.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                        PermissionRequest.Builder permissionDialog=new PermissionRequest.Builder(activity,11,permissions);
                        permissionDialog.setDialogParams(builder);
                        PermissionManager.requestPermissions(permissionDialog.build());
                        return;
                    }
                }
                bluetoothAutoStartPref.setSelected(true);
            }
            return;
        } else if (v.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
            return;
        } else {
            return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    private void showBluetoothLyricDialog() {
        PopupDialogParams builder = DialogFactory.createPopupDialog(activity);
        builder.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        builder.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        // Confirming is the only path that turns Bluetooth lyrics on, and cancelling leaves the
        // row unselected.
        builder.positiveListener = this::enableBluetoothLyric;
        ConfirmDialog.show(activity, builder);
    }

    private void enableBluetoothLyric(DialogInterface dialog, int which) {
        dialog.dismiss();
        bluetoothLyricPref.setSelected(true);
        MediaSessionManager.getInstance().setLyricEnabled(true);
    }

    private void showForwardBackwardDialog() {
        // These are the seek steps in seconds, and the same array supplies both the list labels
        // and the value stored on selection.
        int[] forwardBackward = new int[]{5, 10, 15, 20, 30, 60};
        List<String> timeForwardList = new ArrayList<>(2);
        for (int i : forwardBackward) {
            timeForwardList.add(i + "s");
        }
        // The stored value is a number of seconds, not a list position. ArrayUtil.indexOf maps it
        // to the position to check, so a stored 15 checks position 2, "15s".
        int index = MusicPreference.getInstance().getInt("time_forward_backward", 15);
        CommonDialogParams builder = DialogFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.select_time);
        builder.items = timeForwardList;
        builder.checkedIndex = ArrayUtil.indexOf(forwardBackward, index);
        builder.checkDrawable = R.drawable.vector_single_check_selector;
        // The lambda passes along the same array, so the click position maps back to a seconds
        // value.
        builder.itemClickListener = (adapterView, view, position, id) -> onForwardBackwardSelected(forwardBackward, adapterView, view, position, id);
        ListDialog.show(activity, builder);
    }

    private void onForwardBackwardSelected(int[] timeForwardArray, AdapterView<?> adapterView, View view, int position, long id) {
        DialogUtils.dismissDialog();
        // Position indexes the array that built the list, so tapping position 4 stores 30 and the
        // summary becomes "30s".
        MusicPreference.getInstance().setInt("time_forward_backward", timeForwardArray[position]);
        refreshForwardBackwardSummary();
    }

    private void showAvoidStopDialog() {
        PopupDialogParams builder = DialogFactory.createPopupDialog(activity);
        builder.title = activity.getString(R.string.avoid_stop_title);
        builder.message = activity.getString(R.string.avoid_stop_content);
        builder.positiveText = activity.getString(R.string.grant_permission);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = this::onAvoidStopConfirmed;
        ConfirmDialog.show(activity, builder);
    }

    private void onAvoidStopConfirmed(DialogInterface dialog, int which) {
        DialogUtils.dismissDialog();
        // A failure toast appears only when every launch attempt threw, or when the API level is
        // below 23.
        if (!requestIgnoreBatteryOptimization(activity)) {
            ToastUtils.show(activity, R.string.open_permission_failed);
        }
    }

    private void showQueueDialog() {
        List<String> data = new ArrayList<>(2);
        data.add(activity.getString(R.string.queue_all_songs));
        data.add(activity.getString(R.string.queue_search_result));
        CommonDialogParams builder = DialogFactory.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.queue_for_searching);
        builder.items = data;
        // The checked index is the stored queue source, with 0 for all songs and 1 for search
        // result, matching the order in which the labels were added.
        builder.checkedIndex = MusicPreference.getInstance().getQueueForSearching();
        builder.itemClickListener = (adapterView, view, position, id) -> onQueueSelected(adapterView, view, position, id);
        ListDialog.show(activity, builder);
    }

    private void onQueueSelected(AdapterView<?> adapterView, View view, int position, long id) {
        DialogUtils.dismissDialog();
        // The list position is stored directly, so the label order here must stay in step with the
        // 0 check in refreshQueueSummary.
        MusicPreference.getInstance().setInt("queue_for_searching", position);
        refreshQueueSummary();
    }

    // Tries the MIUI hidden apps screen first, then the system battery optimization screens
    private boolean requestIgnoreBatteryOptimization(Context context) {
        // The flag is set before any launch attempt, so the next onResume checks the exemption
        // even if every attempt fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryOptimizationRequested = true;
            // On MIUI the powerkeeper hidden-apps screen is tried first, with the package name as
            // an extra. Any exception is logged, and the code falls through to the standard
            // screens.
            if (RomUtil.isMiui()) {
                try {
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName("com.miui.powerkeeper",
                            "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("package_name", context.getPackageName());
                    // NEW_TASK lets the launch work from whatever Context is passed, not only from
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Logger.logException(PlaybackPreferences.class.getSimpleName(), e);
                }
            }
            try {
                Intent intent = new Intent();
                // This opens the system dialog asking to exempt this package, which is identified
                // through a "package:" URI.
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.logException(PlaybackPreferences.class.getSimpleName(), e);
            }
            try {
                Intent intent = new Intent();
                // This is the last attempt, the general battery optimization settings list, which
                // does not target a package.
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.logException(PlaybackPreferences.class.getSimpleName(), e);
            }
        }
        return false;
    }

    private void refreshFadeSummary() {
        boolean gapless = MusicPreference.getInstance().getBoolean("gapless_playback", true);
        // While gapless is on, the summary shows 0 seconds whatever fade is stored. Otherwise the
        // stored milliseconds are divided by 1000 with integer division, so 3000 gives "3 seconds"
        // and 2500 gives "2 seconds".
        int duration = gapless ? 0 :
                MusicPreference.getInstance().getInt("fade_duration", 3000) / 1000;
        this.fadeDurationPref.setTips(duration + " " + this.activity.getString(R.string.seconds));
    }

    private void refreshForwardBackwardSummary() {
        int seconds = MusicPreference.getInstance().getInt("time_forward_backward", 15);
        forwardBackwardPref.setSummeryOn(seconds + "s");
    }

    public void refreshQueueSummary(){
        // Any stored value other than 0 shows the search result label.
        String value = MusicPreference.getInstance().getQueueForSearching() == 0 ? activity.getString(R.string.queue_all_songs) :
                activity.getString(R.string.queue_search_result);
        queueSearchPref.setSummeryOn(value);
    }

    public void refreshShakeLevelSummary() {
        // The stored float shake level becomes a display number as level * 15 + 1, truncated
        // toward zero. For example, 0.0 gives 1, 0.5 gives 8.5 truncated to 8, and 1.0 gives 16.
        int level = (int) (MusicPreference.getInstance().getShakeLevel() * 15.0f + 1.0f);
        shakeLevelPref.setSummeryOn(String.valueOf(level));
    }
}
