/*
 * The filter checkboxes write straight to MusicPreference. Start scans with a null folder list;
 * the folder button opens ScanSettingActivity with request code 1, and the paths it returns are
 * scanned. startScan runs the scan on the thread pool and posts the count back to the UI thread.
 * The scanning flag blocks new clicks, makes back ask before leaving, and makes onDestroy stop a
 * scan that is still running.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.lb.library.thread.ThreadPool;

import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import app.dialog.CommonDialog;
import app.event.MusicListChangedEvent;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the library (with the size, duration and ringtone filters, or only chosen folders), shows
 * the progress and the count found; back while scanning asks to stop.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {

    private MusicScanProgressView progressView;
    private TextView resultView;
    private View startButton;
    /**
     * Set in startScan and cleared in the UI callback. onClick, onBackPressed and onDestroy read
     * it.
     */
    private boolean scanning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        setupToolbar(R.string.rescan_library);
        progressView = findViewById(R.id.scan_progress);
        progressView.setColor(SkinManager.getInstance().getCurrentSkin().getThemeColor());
        resultView = findViewById(R.id.scan_result);
        final MusicPreference pref = MusicPreference.getInstance();
        CheckBox size = findViewById(R.id.scan_ignore_size);
        size.setChecked(pref.isIgnore50KMusic());
        size.setOnCheckedChangeListener((b, checked) -> pref.setIgnore50KMusic(checked));
        CheckBox duration = findViewById(R.id.scan_ignore_duration);
        duration.setChecked(pref.isIgnore60secondsMusic());
        duration.setOnCheckedChangeListener((b, checked) -> pref.setIgnore60secondsMusic(checked));
        CheckBox ringtone = findViewById(R.id.scan_ignore_ringtone);
        ringtone.setChecked(pref.isIgnoreRingtone());
        ringtone.setOnCheckedChangeListener((b, checked) -> pref.setIgnoreRingtone(checked));
        findViewById(R.id.scan_specified_folder).setOnClickListener(this);
        startButton = findViewById(R.id.scan_start);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while a scan runs, so this screen never starts a second scan on top
        // of one.
        if (scanning) {
            return;
        }
        if (v.getId() == R.id.scan_start) {
            startScan(null);
        } else {
            // Request code 1 is matched in onActivityResult; the folder screen starts with an
            // empty selection.
            ScanSettingActivity.start(this, new ArrayList<String>(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            List<String> paths = data.getStringArrayListExtra("selectPaths");
            // A missing or empty selection starts no scan.
            if (paths != null && !paths.isEmpty()) {
                startScan(paths);
            }
        }
    }

    private void startScan(final List<String> folders) {
        scanning = true;
        startButton.setEnabled(false);
        resultView.setText(R.string.common_waiting);
        progressView.startAnimation();
        ThreadPool.getExecutor().execute(() -> {
            final int count = MusicManager.getInstance().scanMusic(folders);
            // Songs the scan dropped from the library leave the queue too.
            AudioController.getInstance().filterMusics(MusicManager.getInstance().getMusics(new MusicSet(-1)));
            AudioController.getInstance().dispatchEvent(new MusicListChangedEvent(0));
            AudioController.getInstance().notifyStateRefresh();
            runOnUiThread(() -> {
                // The activity may be gone by now, for example after stopScan finished it, so the
                // views are not touched then.
                if (isDestroyed()) {
                    return;
                }
                scanning = false;
                startButton.setEnabled(true);
                progressView.stopAnimation();
                resultView.setText(getString(R.string.scan_found, count));
            });
        });
    }

    /**
     * Asked from the "stop scan?" dialog.
     */
    public void stopScan() {
        MusicManager.getInstance().stopScan();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (scanning) {
            // Back during a scan opens CommonDialog type 5 instead of leaving.
            CommonDialog.newInstance(5).show(getSupportFragmentManager(), null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving mid-scan in any way, not only through the dialog, stops the scan.
        if (scanning) {
            MusicManager.getInstance().stopScan();
        }
        super.onDestroy();
    }
}
