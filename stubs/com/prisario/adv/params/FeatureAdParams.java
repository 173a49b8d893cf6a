/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv.params;

import android.app.Activity;

public class FeatureAdParams extends AdParams {

    public FeatureAdParams(Activity activity, String tag) {
    }

    public void setShowCount(int count) {
    }

    public void setProbability(int percent) {
    }

    @Override
    public FeatureAdParams setEndCallback(Runnable endCallback) {
        super.setEndCallback(endCallback);
        return this;
    }
}
