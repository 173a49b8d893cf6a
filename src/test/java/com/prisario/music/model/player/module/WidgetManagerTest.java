package com.prisario.music.model.player.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lb.library.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.MusicPreference;

@RunWith(RobolectricTestRunner.class)
public class WidgetManagerTest {

    @Test
    public void screenOffOpensTheLockScreenOnlyWhileEnabledAndPlaying() {
        Application app = RuntimeEnvironment.getApplication();
        AppHolder.getInstance().init(app);
        MusicPreference.getInstance().setLockScreen(true);
        WidgetManager.getInstance().refresh();

        PlayStateDispatcher.getInstance().dispatch(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        PlayStateDispatcher.getInstance().dispatch(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.prisario.music.activity.LockScreenActivity", started.getComponent().getClassName());

        MusicPreference.getInstance().setLockScreen(false);
        WidgetManager.getInstance().refresh();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
