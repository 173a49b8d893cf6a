/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv.params;

import android.app.Activity;

public class ExitAdParams extends AdParams {

    public ExitAdParams(Activity activity) {
    }

    public void setDarkTheme(boolean dark) {
    }

    public void setShowRate(boolean showRate) {
    }

    public void setShowAppWall(boolean showAppWall) {
    }
}
