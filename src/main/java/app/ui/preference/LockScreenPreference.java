/*
 * Handles the lock-screen settings: turning the lock screen on or off, its clock format and its
 * background. Each value lives in MusicPreference, and updateTimeFormatSummary and
 * updateBackgroundSummary rebuild the item summaries from it after every change. Turning the lock
 * screen on can go through PermissionChecker first. That means either a float-window request with
 * code 25, whose result onStart collects through checkPermissionResult with the same code, or a
 * dialog that leads to the settings page. After any on/off change, WidgetManager is refreshed so
 * other views follow the setting.
 */
package app.ui.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.WidgetManager;
import com.prisario.music.view.PreferenceItemView;
import app.util.ClickThrottle;
import com.lb.library.BitUtils;
import com.lb.library.SdkUtil;
import com.lb.library.dialog.ConfirmDialog;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.popup.PopupDialogParams;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.common.CommonDialogParams;

import app.event.SettingChangedEvent;
import app.permission.miui.FloatWindowPermission;
import app.permission.miui.PermissionCallback;
import app.permission.miui.PermissionChecker;
import app.permission.miui.PermissionInfo;
import app.util.DialogFactory;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class LockScreenPreference extends PreferenceHandler implements View.OnClickListener {
    /**
     * Shared PermissionChecker used both to look up permission state and to open the matching
     * settings page.
     */
    private final PermissionChecker manager;
    private PreferenceItemView lockScreenItem;
    private PreferenceItemView lockTimeFormatItem;
    private PreferenceItemView lockBackgroundItem;

    public LockScreenPreference(BaseActivity baseActivity) {
        super(baseActivity);
        this.manager = PermissionChecker.getInstance();
        this.lockScreenItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_lock_screen);
        // The default checked state is on only when SdkUtil.isNewerSdk() returns false.
        this.lockScreenItem.setDefaultValue(!SdkUtil.isNewerSdk());
        this.lockScreenItem.setOnClickListener(this);
        this.lockTimeFormatItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_lock_time_format);
        this.lockTimeFormatItem.setOnClickListener(this);
        updateTimeFormatSummary();
        this.lockBackgroundItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_lock_background);
        this.lockBackgroundItem.setOnClickListener(this);
        updateBackgroundSummary();
    }

    private void updateBackgroundSummary() {
        PreferenceItemView preferenceItemView;
        Activity activity;
        int i;
        // The stored value defaults to 1 when unset, so artwork is shown; only 0 selects the theme
        // text.
        if (MusicPreference.getInstance().getInt("lock_background", 1) == 0) {
            preferenceItemView = this.lockBackgroundItem;
            activity = this.activity;
            i = R.string.lock_screen_theme;
        } else {
            preferenceItemView = this.lockBackgroundItem;
            activity = this.activity;
            i = R.string.lock_screen_artwork;
        }
        preferenceItemView.setSummeryOn(activity.getString(i));
    }

    private void updateTimeFormatSummary() {
        int lockTimeFormat = MusicPreference.getInstance().getLockTimeFormat();
        String[] stringArray = this.activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format is used directly as an index into the string array, so it must stay
        // within the array's bounds; a stored 2 shows stringArray[2].
        this.lockTimeFormatItem.setSummeryOn(stringArray[lockTimeFormat]);
    }

    private void showPermissionDialog(PermissionInfo info) {
        PopupDialogParams createPopupDialog = DialogFactory.createPopupDialog(this.activity);
        createPopupDialog.title = this.activity.getString(R.string.permission_title);
        createPopupDialog.message = this.activity.getString(R.string.permission_lock_screen, info.getAppName());
        createPopupDialog.positiveText = this.activity.getString(R.string.permission_open);
        createPopupDialog.negativeText = this.activity.getString(R.string.cancel);
        createPopupDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Besides opening the settings page, this clears the lock-permission flag, so
                    // onClick no longer offers this dialog on later enables.
                    LockScreenPreference.this.manager.openPermissionSettings(LockScreenPreference.this.activity, info);
                    MusicPreference.getInstance().setLockPermission(false);
                    DialogUtils.dismissDialog();
                }
            };
        ConfirmDialog.show(this.activity, createPopupDialog);
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        if (obj instanceof SettingChangedEvent) {
            // Any SettingChangedEvent resets the item's default to on, whatever the event carries.
            this.lockScreenItem.setDefaultValue(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and picks up the result of the code-25 request made in onClick. When
        // granted, it stores the lock screen as on, refreshes the widget and checks the item.
        // Otherwise nothing changes.
        FloatWindowPermission.checkPermissionResult(this.activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    MusicPreference.getInstance().setLockScreen(true);
                    WidgetManager.getInstance().refresh();
                    LockScreenPreference.this.lockScreenItem.setSelected(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_lock_time_format) {
            // The dialog opens only when ClickThrottle allows the click.
            if (ClickThrottle.isClickAllowed()) {
                List<String> arrayList = new ArrayList<>(2);
                arrayList.add(this.activity.getString(R.string.time_format_auto));
                arrayList.add(this.activity.getString(R.string.time_format_12));
                arrayList.add(this.activity.getString(R.string.time_format_24));
                CommonDialogParams createDialogBuilder = DialogFactory.createDialogBuilder(this.activity);
                createDialogBuilder.items = arrayList;
                // The list shows "auto" first, while the stored value keeps it last
                createDialogBuilder.checkedIndex = (MusicPreference.getInstance().getLockTimeFormat() + 1) % 3;
                createDialogBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                        DialogUtils.dismissDialog();
                        // This reverses the mapping above: picking index 0 stores 2, index 1
                        // stores 0 and index 2 stores 1, so reopening the dialog checks the same
                        // row.
                        int format = (i + 2) % 3;
                        MusicPreference.getInstance().setLockTimeFormat(format);
                        LockScreenPreference.this.updateTimeFormatSummary();
                    }
                };
                ListDialog.show(this.activity, createDialogBuilder);
            }
        } else if (view.getId() == R.id.preference_lock_screen) {
            // The new state is taken from the stored value, not from the view's selection.
            boolean enable = !MusicPreference.getInstance().isLockScreen();
            if (enable) {
                PermissionInfo permissionInfo = this.manager.getPermissionInfo(this.activity, 4);
                // A status of 0, or a null app name, skips every permission step and enables at
                // once.
                if (permissionInfo.getStatus() != 0 && permissionInfo.getAppName() != null) {
                    // Status 1 with flag 2 set in the state value sends the code-25 request and
                    // returns without storing anything; the enable is only completed in onStart if
                    // the request is granted.
                    if (permissionInfo.getStatus() == 1 && BitUtils.hasFlag(permissionInfo.getStateValue(), 2)) {
                        FloatWindowPermission.requestPermission(this.activity, this.activity.getString(R.string.permission_lock_screen, permissionInfo.getAppName()), 25);
                        return;
                    } else if (MusicPreference.getInstance().isLockPermission() && ClickThrottle.isClickAllowed()) {
                        showPermissionDialog(permissionInfo);
                    }
                }
            }
            // Disabling always reaches here directly, with no permission checks.
            MusicPreference.getInstance().setLockScreen(enable);
            WidgetManager.getInstance().refresh();
            this.lockScreenItem.setSelected(enable);
        } else if (view.getId() == R.id.preference_lock_background && ClickThrottle.isClickAllowed()) {
            List<String> arrayList = new ArrayList<>(2);
            arrayList.add(this.activity.getString(R.string.lock_screen_theme));
            arrayList.add(this.activity.getString(R.string.lock_screen_artwork));
            CommonDialogParams createDialogBuilder = DialogFactory.createDialogBuilder(this.activity);
            createDialogBuilder.items = arrayList;
            // Uses the same default of 1 as updateBackgroundSummary, so an unset value checks the
            // artwork row.
            createDialogBuilder.checkedIndex = MusicPreference.getInstance().getInt("lock_background", 1);
            createDialogBuilder.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    DialogUtils.dismissDialog();
                    // The list index is stored as-is: 0 is theme and 1 is artwork, matching the
                    // list order and the summary check.
                    MusicPreference.getInstance().setInt("lock_background", i);
                    LockScreenPreference.this.updateBackgroundSummary();
                }
            };
            ListDialog.show(this.activity, createDialogBuilder);
        }
    }
}
