/* Stand-in for the app wall (cross-promotion, an outside service the app cannot use here): it lists no apps and shows nothing. */
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.data.AppDataManager;

public class AppWallManager {

    private static final AppWallManager INSTANCE = new AppWallManager();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
    }

    public void showAppWall(Context context) {
    }

    public void addDataChangedListener(AppDataManager.OnDataChangedListener listener) {
    }

    public void removeDataChangedListener(AppDataManager.OnDataChangedListener listener) {
    }

    /** No apps, so the badge stays hidden. */
    public int getNewAppCount() {
        return 0;
    }
}
