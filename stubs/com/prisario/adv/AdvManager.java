/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv;

import android.app.Activity;
import android.content.Context;

import com.lb.library.MainHandler;
import com.prisario.adv.params.AdParams;
import com.prisario.adv.params.ResultAdParams;

public class AdvManager {

    private static final AdvManager INSTANCE = new AdvManager();

    private boolean externalLaunch;

    public static AdvManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdvConfig config) {
    }

    public void registerAds(String... groups) {
    }

    public void enableTestMode() {
    }

    public void load(Context context) {
    }

    public boolean isExternalLaunch() {
        return externalLaunch;
    }

    public void setExternalLaunch(boolean externalLaunch) {
        this.externalLaunch = externalLaunch;
    }

    public void setHideEnterAd(boolean hide) {
    }

    /** No ad: the end callback runs at once. */
    public void showAd(String group, AdParams params) {
        runLater(params.getEndCallback());
    }

    public void showResult(Activity activity, ResultAdParams params) {
        runLater(params.getEndCallback());
    }

    public void showPendingAd(Activity activity, Runnable endCallback) {
        runLater(endCallback);
    }

    private static void runLater(Runnable callback) {
        if (callback != null) {
            MainHandler.getInstance().post(callback);
        }
    }
}
