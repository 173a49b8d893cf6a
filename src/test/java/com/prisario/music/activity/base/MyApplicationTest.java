/*
 * Checks three parts of start-up under Robolectric: the application registers itself with
 * AppHolder and MyApplication.isActive follows AppHolder's activity created and destroyed
 * callbacks; each AdManager step runs its callback while showing no dialog and starting no
 * activity, and the external-launch mark and suppressAd flag are cleared as the steps go; and
 * AdPositionAdapter maps data positions to adapter positions around header rows and one ad slot.
 * The tests share no fields and only read global state.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lb.library.AppHolder;
import com.prisario.adv.AdvManager;
import com.prisario.music.service.MusicPlayServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.util.AdManager;
import app.util.AdPositionAdapter;

/**
 * The application starts the app's own parts; the ads (a stand-in that has none) show nothing and
 * every ad step lets the app go on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startUpTracksTheScreensThatKeepTheAppActive() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, AppHolder.getInstance().getApplication());
        // Called first so isActive starts false.
        MusicPlayServiceTest.fresh();
        assertFalse(MyApplication.isActive());
        // Null activity and bundle are passed; the assertions show these two callbacks alone move
        // isActive.
        AppHolder.getInstance().onActivityCreated(null, null);
        assertTrue(MyApplication.isActive());
        AppHolder.getInstance().onActivityDestroyed(null);
        assertFalse(MyApplication.isActive());
    }

    @Test
    public void everyAdStepRunsItsCallbackAndShowsNothing() {
        // One-element array so the lambda can count how many callbacks ran.
        final int[] ran = new int[1];
        Runnable next = () -> ran[0]++;
        // Opened from another app: marked until the exit ad is asked for.
        AdManager.handleViewIntent(new Intent(Intent.ACTION_VIEW));
        assertTrue(AdvManager.getInstance().isExternalLaunch());
        AdManager.showMainInterstitial(null, next);
        AdManager.showFeaturesAdWithCallback(null, true, next);
        AdManager.showResultAd(null, next);
        AdManager.showExitInterstitial(null, next);
        assertFalse(AdvManager.getInstance().isExternalLaunch());
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper idles, each of the four ad steps has run its callback exactly
        // once.
        assertEquals(4, ran[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A deferred ad is shown at most once.
        AdManager.setSuppressAd(true);
        AdManager.showDeferredAd(null);
        // Reads the private static suppressAd flag by reflection; the deferred ad call must have
        // cleared it.
        assertFalse((Boolean) ReflectionHelpers.getStaticField(AdManager.class, "suppressAd"));
    }

    @Test
    public void songListsLeaveRoomForOneAdAtSlotTwelve() {
        AdPositionAdapter list = new AdPositionAdapter(RuntimeEnvironment.getApplication(), false);
        list.setHeaderCount(2);
        // With two headers data position 11 sits at 2 + 11 = 13.
        assertEquals(13, list.toAdapterPosition(11));
        assertTrue(list.isAdItem(14));
        // Position 14 is the ad, so data 12 shifts one further, to 2 + 12 + 1 = 15, and 15 maps
        // back to 12.
        assertEquals(15, list.toAdapterPosition(12));
        assertEquals(12, list.toDataPosition(15));
        assertFalse(list.isAdItem(15));
        list.setAdsEnabled(false);
        // With ads off, data 12 is at 2 + 12 = 14.
        assertEquals(14, list.toAdapterPosition(12));
        // "Low" lists get no ad.
        AdPositionAdapter low = new AdPositionAdapter(RuntimeEnvironment.getApplication(), true);
        // No headers and no ad: position 30 maps to 30.
        assertEquals(30, low.toAdapterPosition(30));
        assertFalse(low.isAdItem(12));
    }
}
