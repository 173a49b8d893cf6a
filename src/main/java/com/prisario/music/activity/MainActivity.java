/*
 * Adds the library, mini-player and drawer fragments on a fresh create, and only looks the library
 * fragment up again after a recreate. Each create then forwards a deferred target screen, opens a
 * pinned set, handles the entrance ad, asks for audio permission and may show the theme picker
 * once. When permission is granted on the first start, a background scan filters the queue, then
 * the first-start flag is cleared on the main thread. libraryFragment is what the floating buttons
 * and view-mode changes are handed to, so showFragment keeps it current.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.permission.PermissionManager;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.dialog.popup.PopupDialogParams;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.fragment.GuideFragment;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.activity.fragment.MainControlFragment;
import com.prisario.music.activity.fragment.MusicSetListFragment;
import com.prisario.music.activity.fragment.SlidingMenuFragment;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import app.core.music.model.exit.AppExitHelper;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.dialog.SkinDialog;
import app.util.AdManager;
import app.util.MusicPreference;
import app.util.MusicSetUtil;
import base.module.music.model.helper.PlaylistOpener;
import media.player.app.util.ShortcutHelper;

import free.download.mp3.audio.music.R;

import java.util.List;

/**
 * The entry screen: the library with its tabs, the mini player, the drawer menu, and the
 * floating shuffle and location buttons. It also runs the first-start steps.
 */
public class MainActivity extends BaseActivity {
    /**
     * Used for the permission request and checked in both permission callbacks, which ignore any
     * other code.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Guide slot passed to isGide and setGide for the folder tab.
     */
    private static final int GUIDE_FOLDER = 6;

    private DrawerLayout drawerLayout;
    private LibraryFragment libraryFragment;
    private CustomFloatingActionButton shuffleButton;
    private RecyclerLocationView locationView;

    @Override
    protected boolean isEntryActivity() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        shuffleButton = view.findViewById(R.id.main_shuffle_button);
        locationView = view.findViewById(R.id.recyclerview_location);
        // With no saved state the fragments are added here; after a recreate the fragment manager
        // restores them, so only the field needs to be filled again.
        if (savedInstanceState == null) {
            showFragment(LibraryFragment.newInstance(), false, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_control_container, MainControlFragment.newInstance())
                    .replace(R.id.main_menu_container, new SlidingMenuFragment())
                    .commit();
        } else {
            // Without this the field stays null after a recreate, and updateFloatingButton and
            // onViewModeChanged would do nothing.
            libraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        }

        Intent intent = getIntent();
        // A screen opened before the app was initialized came back through here; it is opened now.
        String targetClass = intent.getStringExtra("KEY_TARGET_CLASS_NAME");
        if (targetClass != null) {
            // The copy keeps the other extras. The marker extra is removed so the target screen's
            // intent does not carry it.
            Intent target = AndroidUtil.copyIntent(intent);
            target.removeExtra("KEY_TARGET_CLASS_NAME");
            target.setClassName(this, targetClass);
            AndroidUtil.startActivity(this, target);
        }
        openShortcutSet(intent);
        AdManager.handleHideAdIntent(intent);
        // The entrance interstitial shows only on a fresh create, and not when the intent sets
        // hideEnterAd.
        if (savedInstanceState == null && !intent.getBooleanExtra("hideEnterAd", false)) {
            AdManager.showMainInterstitial(this, null);
        }

        String[] permissions = getPermissions();
        // If access is already granted, the same path as a grant runs, so the first-start scan
        // happens either way.
        if (PermissionManager.hasPermissions(this, permissions)) {
            onPermissionsGranted(REQUEST_PERMISSIONS, null);
        } else {
            PopupDialogParams params = PopupDialogParams.create(this);
            params.message = getString(R.string.main_permission_audio);
            PermissionManager.requestPermissions(new PermissionRequest.Builder(this, REQUEST_PERMISSIONS, permissions)
                    .setDialogParams(params).build());
        }

        MusicPreference preference = MusicPreference.getInstance();
        // The flag is cleared before the dialog is shown, so the picker appears at most once
        // however the dialog is closed.
        if (savedInstanceState == null && preference.isFirstSelectTheme() && preference.isThemeSelectDialogEnabled()) {
            preference.setFirstSelectTheme(false);
            SkinDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An activity that is already running only opens a pinned set from a new intent; the
        // target-class and ad extras are read only in initView.
        super.onNewIntent(intent);
        openShortcutSet(intent);
    }

    /**
     * A set pinned to the home screen (ShortcutHelper) opens on its own page.
     */
    private void openShortcutSet(Intent intent) {
        String set = intent.getStringExtra(ShortcutHelper.EXTRA_MUSIC_SET);
        if (set != null) {
            PlaylistOpener.open(this, MusicSetUtil.musicSetFromJson(set));
        }
    }

    private static String[] getPermissions() {
        // From API 33, audio reading has its own media permission; notification permission is
        // asked in the same request.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS"};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * On the first start the library is scanned once the songs may be read.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This also runs directly from initView with null perms; the list is not read, only the
        // request code and the first-start flag.
        if (requestCode != REQUEST_PERMISSIONS || !MusicPreference.getInstance().isFirstStart()) {
            return;
        }
        // The scan and queue filtering run off the main thread. The flag change and the refresh
        // are posted back to the main thread after the scan returns.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().scanMusic(null);
                AudioController.getInstance().filterMusics(MusicManager.getInstance().getMusics(new MusicSet(-1)));
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The first-start flag is cleared only after the scan and filtering have
                        // finished.
                        MusicPreference.getInstance().setFirstStart(false);
                        AudioController.getInstance().notifyStateRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSIONS) {
            ToastUtils.show(this, R.string.main_permission_audio);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.showDeferredAd(this);
    }

    /**
     * Replaces the main content. A LibraryFragment becomes the library the buttons follow.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.main_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets this run even after state was saved; the change may then be
        // missing when the activity is restored.
        transaction.commitAllowingStateLoss();
        // Only a LibraryFragment replaces the field, so other content keeps the previous library
        // as the target for button updates.
        if (fragment instanceof LibraryFragment) {
            libraryFragment = (LibraryFragment) fragment;
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onFragmentChanged() {
        updateFloatingButton();
    }

    public void onShuffleSettingChanged() {
        updateFloatingButton();
    }

    /**
     * Fragment changes and shuffle-setting changes both end here. The library fragment decides how
     * the shuffle button and location view look, and nothing happens before a library exists.
     */
    private void updateFloatingButton() {
        if (libraryFragment != null) {
            libraryFragment.onFloatingButtonUpdate(shuffleButton, locationView);
        }
    }

    /**
     * Only a MusicSetListFragment in the current tab rebuilds its layout manager; any other tab
     * ignores the change.
     */
    public void onViewModeChanged() {
        if (libraryFragment != null) {
            Fragment fragment = libraryFragment.getCurrentFragment();
            if (fragment instanceof MusicSetListFragment) {
                ((MusicSetListFragment) fragment).updateLayoutManager();
            }
        }
    }

    /**
     * The folder tab shows the gesture guide the first time.
     */
    public void onFolderTabSelected() {
        // A true value means the guide has not been shown yet. It is cleared before the guide is
        // added, so it shows once.
        if (MusicPreference.getInstance().isGide(GUIDE_FOLDER)) {
            MusicPreference.getInstance().setGide(GUIDE_FOLDER, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_guide_container, new GuideFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then pops the back stack, and only with neither left
        // does it leave the app.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // The exit runs from the callback given to showExitInterstitial, not directly here.
            AdManager.showExitInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    new AppExitHelper().exit();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sleep timer screen returns here; the drawer that opened it closes.
        if (requestCode == 20) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
