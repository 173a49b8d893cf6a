/*
 * Controls the notification settings: an entry that reflects whether notifications are permitted,
 * a switch for the older notification style, and the colored-notification switch. On each resume,
 * updateNotificationState reads permission code 32 again and enables or dims the entry and its
 * divider. When permission has just turned on while MusicPlayService runs, the service is asked to
 * update its notification. The old-style switch is only active on systems where
 * SdkUtil.isModernSystem() is true, and it decides whether the colored switch is shown. Style
 * changes reach a running service as an ACTION_NOTIFICATION_STYLE action.
 */
package app.ui.preference;

import android.content.DialogInterface;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;
import com.lb.library.SdkUtil;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.dialog.ConfirmDialog;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.popup.PopupDialogParams;

import app.permission.miui.PermissionChecker;
import app.permission.miui.PermissionInfo;
import app.util.DialogFactory;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

public class NotificationPreference extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {
    private final PermissionChecker manager = PermissionChecker.getInstance();
    private final PreferenceItemView notificationItem;
    private final PreferenceItemView oldNotificationItem;
    private final PreferenceItemView colorNotificationItem;
    private final View notificationDivider;
    private final View oldNotificationDivider;

    public NotificationPreference(BaseActivity baseActivity) {
        super(baseActivity);
        this.notificationItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_use_notification);
        this.notificationItem.setOnClickListener(this);
        this.notificationDivider = baseActivity.findViewById(R.id.preference_use_notification_divider);
        this.oldNotificationItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_use_old_notification);
        this.oldNotificationDivider = baseActivity.findViewById(R.id.preference_use_old_notification_divider);
        this.colorNotificationItem = (PreferenceItemView) baseActivity.findViewById(R.id.preference_use_color_notification);
        this.colorNotificationItem.setOnPreferenceChangedListener(this);
        // On other systems the old-style item and its divider are hidden and get no click
        // listener.
        if (SdkUtil.isModernSystem()) {
            this.oldNotificationItem.setOnClickListener(this);
        } else {
            this.oldNotificationItem.setVisibility(View.GONE);
            this.oldNotificationDivider.setVisibility(View.GONE);
        }
        // The colored switch's first visibility comes from the old-style item's stored selection.
        updateColorNotificationEnabled(this.oldNotificationItem.isSelected());
    }

    private void updateNotificationState() {
        // The previous enabled state is read before it is overwritten, so a change from dimmed to
        // permitted can be detected.
        boolean isEnabled = ViewBackgroundUtils.isEnabled(this.notificationItem);
        boolean isGranted = this.manager.getPermissionInfo(this.activity, 32).getStatus() == 0;
        ViewBackgroundUtils.setEnabled(this.notificationItem, isGranted);
        ViewBackgroundUtils.setEnabled(this.notificationDivider, isGranted);
        // Example: if the entry was dimmed, permission is now granted and the service is running,
        // the update is sent once. It is not sent if the entry was already enabled or the service
        // is stopped.
        if (!isEnabled && isGranted && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(this.activity, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateColorNotificationEnabled(boolean isOld) {
        boolean visible = true;
        View view = this.colorNotificationItem;
        // The colored switch is hidden only on a modern system with the old style off; on other
        // systems it is always visible.
        if (SdkUtil.isModernSystem() && !isOld) {
            visible = false;
        }
        ViewBackgroundUtils.setVisible(view, visible);
    }

    private void showNotificationPermissionDialog(PermissionInfo permissionInfo) {
        PopupDialogParams createPopupDialog = DialogFactory.createPopupDialog(this.activity);
        createPopupDialog.title = this.activity.getString(R.string.float_window_permission_title);
        createPopupDialog.message = this.activity.getString(R.string.notification_permission_tip, permissionInfo.getAppName());
        createPopupDialog.positiveText = this.activity.getString(R.string.permission_open);
        createPopupDialog.negativeText = this.activity.getString(R.string.cancel);
        createPopupDialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NotificationPreference.this.manager.openPermissionSettings(NotificationPreference.this.activity, permissionInfo);
                // Also clears the lock-permission flag, the same flag LockScreenPreference checks
                // before offering its own permission dialog.
                MusicPreference.getInstance().setLockPermission(false);
                DialogUtils.dismissDialog();
            }
        };
        ConfirmDialog.show(this.activity, createPopupDialog);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean z) {
        // Only the colored switch triggers this, and only while the service runs; the new value z
        // is not read here.
        if (preferenceItemView.getId() == R.id.preference_use_color_notification && MusicPlayService.isRunning()) {
            MusicPlayService.sendAction(this.activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationState();
    }

    @Override
    public void onClick(View view) {
        if (view == this.notificationItem) {
            // Clicking the entry always shows the permission dialog, whether or not permission is
            // already granted.
            showNotificationPermissionDialog(PermissionInfo.create(32));
        } else if (view == this.oldNotificationItem) {
            boolean useOld = !this.oldNotificationItem.isSelected();
            // On the newest system, switching old style on while notifications are not allowed
            // only shows the permission dialog. The selection stays unchanged.
            if (SdkUtil.isNewestSystem() && !ViewBackgroundUtils.isEnabled(this.notificationItem) && useOld) {
                showNotificationPermissionDialog(PermissionInfo.create(32));
                return;
            }
            // Order: store the flipped selection, update the colored switch's visibility, then
            // tell a running service to change style.
            this.oldNotificationItem.setSelected(useOld);
            updateColorNotificationEnabled(useOld);
            if (MusicPlayService.isRunning()) {
                MusicPlayService.sendAction(this.activity, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }
}
