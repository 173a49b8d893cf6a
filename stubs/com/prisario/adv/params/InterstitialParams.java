/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv.params;

import android.app.Activity;

public class InterstitialParams extends AdParams {

    public InterstitialParams(Activity activity) {
    }

    public void setShowProgress(boolean showProgress) {
    }
}
