/*
 * Base for the notification builders: create picks one of three concrete builders from an SDK
 * check and two preferences, and subclasses supply the layout and turn a NotificationInfo into a
 * Notification. The constructor caches the context, the system NotificationManager and the colored
 * flag that getBackgroundColor reads.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.SdkUtil;

import app.util.MusicPreference;

public abstract class NotificationBuilder {

    protected Context context;
    protected NotificationManager notificationManager;
    protected final boolean colored;

    protected NotificationBuilder(Context context, boolean colored) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.colored = colored;
    }

    /**
     * Uses the media-style builder when SdkUtil allows it, unless the "old_notification"
     * preference is set. Otherwise "color_notification", which defaults to true, chooses the
     * colour layout over the simple one.
     */
    public static NotificationBuilder create(Context context, boolean colored) {
        if (SdkUtil.useNewNotification() && !MusicPreference.getInstance().getBoolean("old_notification", false)) {
            return new MediaNotificationBuilder(context, colored);
        } else {
            return MusicPreference.getInstance().getBoolean("color_notification", true)
                    ? new ColorNotificationBuilder(context, colored)
                    : new SimpleNotificationBuilder(context, colored);
        }
    }

    public abstract int getLayoutRes();

    public abstract Notification build(NotificationInfo info);

    protected int getBackgroundColor(PaletteColors paletteColors) {
        if (colored) {
            // When colored, this gives 0 unless the device runs API 28 and SdkUtil asks for a dark
            // notification, which gives 0xff262626; when not colored it gives 0xfff5f5f5.
            return Build.VERSION.SDK_INT != 28 || !SdkUtil.needsDarkNotification() ? 0 : 0xff262626;
        } else {
            return 0xfff5f5f5;
        }
    }

}
