package app.core.music.model.exit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prisario.music.model.player.module.AudioController;

import java.util.ArrayList;
import java.util.List;

/**
 * Quits the app: stops playback (which ends the play service) and finishes every open activity,
 * which it learns about through the lifecycle hook installed once by {@link #init}.
 */
public class AppExitHelper {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();
    private static boolean registered;

    public void init(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The activity that calls init was created before the hook was in place.
                if (!ACTIVITIES.contains(activity)) {
                    ACTIVITIES.add(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void exit() {
        AudioController.getInstance().stopWithFlag(true);
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }
}
