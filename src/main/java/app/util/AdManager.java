/*
 * Static wrapper over AdvManager and AppWallManager that sets them up at startup and shows
 * interstitial, feature, exit and result ads. One shared flag, suppressAd, links the calls:
 * setSuppressAd marks a pending ad, showDeferredAd shows and clears it, and the main and exit
 * interstitials clear it so that a later showDeferredAd does nothing. A second piece of state, the
 * external launch mark, is held in AdvManager: handleViewIntent sets it and showExitInterstitial
 * resets it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.adv.AdvConfig;
import com.prisario.adv.AdvManager;
import com.prisario.adv.filter.ActivityFilter;
import com.prisario.adv.params.ExitAdParams;
import com.prisario.adv.params.FeatureAdParams;
import com.prisario.adv.params.InterstitialParams;
import com.prisario.adv.params.ResultAdParams;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.Logger;

import app.core.music.model.theme.DarkTheme;
import app.core.theme.skin.SkinManager;

public class AdManager {

    /** Set when an ad is pending for {@link #showDeferredAd(Activity)} */
    private static boolean suppressAd = false;

    /**
     * Marks whether showDeferredAd should show an ad.
     * Cleared when the main or exit interstitial is requested.
     */
    public static void setSuppressAd(boolean value) {
        suppressAd = value;
    }

    /**
     * Configures the app wall with auto loading off, then enables or disables ad types on
     * AdvManager by their numeric ids before calling init, and registers four ad names; test mode
     * is added only when Logger.DEBUG is true.
     */
    public static void initAds(Context context) {
        AppWallManager appwall = AppWallManager.getInstance();
        AppWallConfig config = new AppWallConfig();

        config.setDisplayStyle(2);
        config.setAutoLoad(false);
        appwall.init(context, config);

        AdvManager advManager = AdvManager.getInstance();

        AdvConfig advConfig = new AdvConfig();

        advConfig.setEnabled(1, true);
        advConfig.setEnabled(6, false);
        advConfig.setEnabled(4, true);

        advConfig.setActivityFilter(new ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                // Only activities that extend BaseActivity are accepted
                return activity instanceof BaseActivity;
            }
        });

        advManager.init(context, advConfig);

        AdvManager.getInstance().registerAds("ADMOB_BANNER", "ADMOB_NATIVE_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");

        if (Logger.DEBUG) {
            AdvManager.getInstance().enableTestMode();
        }
    }

    public static void onResumeAds(Context context) {}
    public static void onPauseAds(Context context) {}

    public static void loadAds(Context context) {
        AdvManager.getInstance().load(context);
    }

    public static void handleViewIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Check if activity was launched from other apps
            if (Intent.ACTION_VIEW.equals(action) || "android.intent.action.MUSIC_PLAYER".equals(action)) {
                // Within this class the mark is set only here and cleared only by
                // showExitInterstitial.
                if (!AdvManager.getInstance().isExternalLaunch()) {
                    AdvManager.getInstance().setExternalLaunch(true);
                }
            }
        }
    }

    public static void handleHideAdIntent(Intent intent) {
        // Defaults to false, so a null intent or one without the extra turns the hide flag off
        // rather than leaving the previous value.
        boolean hideAd = false;
        if (intent != null) {
            // extract boolean from intent
            hideAd = intent.getBooleanExtra("hideEnterAd", false);
        }
        AdvManager.getInstance().setHideEnterAd(hideAd);
    }

    public static void showMainInterstitial(Activity activity, Runnable endCallback) {
        // Clearing the flag first means a pending deferred ad is dropped once this interstitial is
        // requested.
        suppressAd = false;

        AdvManager adv = AdvManager.getInstance();
        InterstitialParams params = new InterstitialParams(activity);
        params.setShowProgress(false);
        params.setEndCallback(endCallback);
        adv.showAd("ADMOB_INTERSTITIAL_MAIN", params);
    }

    public static void showExitInterstitial(Activity activity, Runnable endCallback) {
        suppressAd = false;

        AdvManager adv = AdvManager.getInstance();
        ExitAdParams params = new ExitAdParams(activity);
        // Dark theme is chosen only when the current skin is a DarkTheme.
        params.setDarkTheme(SkinManager.getInstance().getCurrentSkin() instanceof DarkTheme);
        params.setShowRate(false);
        params.setShowAppWall(false);
        params.setEndCallback(endCallback);
        adv.showAd("ADMOB_INTERSTITIAL_EXIT", params);

        // Reset after the exit ad is requested, so the next launch counts as external only if
        // handleViewIntent sees a matching intent again.
        AdvManager.getInstance().setExternalLaunch(false);
    }

    public static void showFeaturesAd(Activity activity, boolean forward) {
        showFeaturesAdWithCallback(activity, forward, null);
    }

    public static void showFeaturesAdWithCallback(Activity activity, boolean forward, Runnable endCallback) {
        AdvManager adv = AdvManager.getInstance();
        FeatureAdParams params = new FeatureAdParams(activity, "music");
        // The show count and probability go to FeatureAdParams unchanged; this method does no
        // gating of its own and requests the ad on every call.
        params.setShowCount(1);
        // The setter's return value replaces params.
        params = params.setEndCallback(endCallback);
        params.setProbability(20);
        adv.showAd("ADMOB_INTERSTITIAL_FEATURES", params);
    }

    public static void showResultAd(Activity activity, Runnable endCallback) {
        AdvManager adv = AdvManager.getInstance();
        ResultAdParams params = new ResultAdParams();
        // Uses the same DarkTheme check as the exit ad, evaluated at call time, so a skin change
        // takes effect on the next result ad.
        params.setDarkTheme(SkinManager.getInstance().getCurrentSkin() instanceof DarkTheme);
        params.setEndCallback(endCallback);
        adv.showResult(activity, params);
    }

    // Shows the pending ad, if any
    public static void showDeferredAd(Activity activity) {
        // Shows at most once per mark: the flag is cleared before the pending ad is requested, so
        // repeated calls without a new setSuppressAd do nothing.
        if (suppressAd) {
            suppressAd = false;
            AdvManager.getInstance().showPendingAd(activity, null);
        }
    }
}
