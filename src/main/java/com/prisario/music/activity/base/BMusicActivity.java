/*
 * Gives the app's music screens a shared base that ties each activity to the player controller,
 * the skin system, the app locale, the permission manager and the hardware media and volume keys.
 * registerPlayerListener adds the activity as a player listener, and onDestroy removes it along
 * with its theme and locale registrations. The player, permission and music-set callbacks are
 * empty here, so subclasses override only the ones they need. parseIntent can send a launch
 * through the launcher activity and finish this one when the app is not yet initialized.
 */
package com.prisario.music.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.AudioHelper;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.prisario.music.service.MediaButtonReceiver;
import com.lb.library.AppHolder;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.permission.PermissionManager;

import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.theme.skin.ThemeHelper;
import core.common.locale.AppLocale;
import app.core.music.model.exit.AppExitHelper;
import base.module.music.model.helper.PlaylistOpener;
import app.dialog.ArtworkDialog;
import app.dialog.ResumePlayDialog;
import app.util.AdManager;
import app.util.RingtoneHelper;

import free.download.mp3.audio.music.R;

import java.util.List;

public abstract class BMusicActivity extends BActivity implements SkinAwareListener, ActivityReference, PermissionManager.PermissionCallbacks {

    @Override
    public void initApplication(Application app) {
        super.initApplication(app);
        // Each call creates a new AppExitHelper and initializes it with the application.
        new AppExitHelper().init(app);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    protected void registerPlayerListener() {
        // Paired with removeListener in onDestroy.
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onPlayStateChanged(boolean playing) {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onEventReceived(Object type) {

    }

    @Override
    public void loadMusicSets() {

    }

    @Override
    protected void onCreateTheme(Bundle savedInstanceState) {
        // The translucent status bar is set only for activities whose shouldSetupStatusBar returns
        // true.
        if (shouldSetupStatusBar()) {
            StatusBarUtil.setTranslucent(this, false, true);
        }
    }

    /**
     * Subclasses override this to pick a status bar colour; the value goes straight to setBarStyle
     * in onThemeChanged.
     */
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return 0;
    }

    protected boolean isStatusBarLight(SkinConfig skinConfig) {
        return skinConfig.isLight();
    }

    protected boolean isToolbarLight(SkinConfig skinConfig) {
        return skinConfig.isLightToolbar();
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        // Passing this as the listener routes tagged views to applySkin, which subclasses
        // override.
        SkinManager.getInstance().applySkin(rootView, skinConfig, this);
        if (shouldSetupStatusBar()) {
            StatusBarUtil.setBarStyle(this, isToolbarLight(skinConfig), 0, isStatusBarLight(skinConfig), getStatusBarColor(skinConfig));
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        // false means the tag was not handled here.
        return false;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale wrapper is applied when the context is attached, before any resource is
        // loaded.
        super.attachBaseContext(AppLocale.wrap(context));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to ArtworkDialog, whatever its request code.
        ArtworkDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is adjusted to the app locale before the parent class sees it.
        super.onConfigurationChanged(AppLocale.adjustConfiguration(this, newConfig));
        ThemeHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Theme, locale and player registrations are dropped before the parent teardown runs.
        ThemeHelper.unregister(this);
        AppLocale.release(this);
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the same transition pair as startActivityForResult, so opening and closing screens
        // animate alike.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys are consumed here; key down starts a repeating volume change, and
                // onKeyUp stops it.
                AudioHelper.getInstance().startRepeatVolume(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioHelper.getInstance().startRepeatVolume(false);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                MediaButtonReceiver.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // A car that has just connected may send play on its own.
                if (MediaSessionManager.getInstance().acceptsPlayKey()) {
                    AudioController.getInstance().play();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().playPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioHelper.getInstance().stopRepeatVolume();
                return true;

            // Media keys act on key down, so their key up is consumed and ignored rather than
            // passed on.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an activity that is already running gets the same view handling
        // as in parseIntent.
        AdManager.handleViewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are dispatched with this as the callback target, reaching the empty granted and
        // denied hooks.
        PermissionManager.dispatchResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RingtoneHelper.handleRingtoneRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLocale.resume(this);
        // The entry activity never shows the resume dialog; the flag is cleared before showing, so
        // the dialog appears on only one resume.
        if (!isEntryActivity()) {
            if (AudioHelper.getInstance().isShowResumeDialog()) {
                AudioHelper.getInstance().setShowResumeDialog(false);
                ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        // A true return means this activity finished and handed the launch to the launcher.
        AppLocale.init(this, bundle);
        AdManager.handleViewIntent(getIntent());
        // Restart through the launcher activity when the app has not been initialized yet
        if (!isEntryActivity() && !AppHolder.getInstance().isInitialized()) {
            // The copy keeps the original extras; the target class name is added so that class can
            // be opened later, and NEW_TASK is added before this activity finishes.
            Intent intent = AndroidUtil.copyIntent(getIntent());
            intent.setClass(this, PlaylistOpener.getLauncherActivity());
            intent.putExtra("KEY_TARGET_CLASS_NAME", getClass().getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }
}
