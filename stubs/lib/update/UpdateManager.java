/* Stand-in for the update check (its server is an outside service the app cannot reach): it makes no network call and always answers that the app is the latest version. */
package lib.update;

import android.app.Activity;

import com.lb.library.prefs.BasePreference;

import java.util.ArrayList;
import java.util.List;

public class UpdateManager extends BasePreference {

    private static UpdateManager instance;

    private final List<Activity> owners = new ArrayList<>();
    private final List<DataChangedListener> listeners = new ArrayList<>();

    private UpdateManager() {
        super("update_preference");
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public boolean isUpdateReminderHidden() {
        return getBoolean("hide_update_reminder", false);
    }

    public void setHideUpdateReminder(boolean hide) {
        setBoolean("hide_update_reminder", hide);
    }

    /** The listener is dropped once its owner activity is destroyed. */
    public void addListener(Activity owner, DataChangedListener listener) {
        owners.add(owner);
        listeners.add(listener);
    }

    public void checkUpdate(Activity activity) {
        UpdateInfo info = new UpdateInfo();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (owners.get(i).isDestroyed()) {
                owners.remove(i);
                listeners.remove(i);
            } else {
                listeners.get(i).onUpdateInfoChanged(info);
            }
        }
    }
}
