/*
 * Scans the whole music library for duplicate songs and shows the result as a playable, editable
 * list. The ViewFlipper's page 0 is the scanning page, with a progress ring, the current title and
 * a percentage, and page 1 is the result list. Calling loadData("LOAD_DUPLICATE") sets the loading
 * flag, and doInBackground then runs MusicDeduper with a shared CancelSignal. Its progress
 * callback is posted to the UI thread. onLoadFinished clears the flag and flips to the list page.
 * Any other load tag re-checks the shown results against the library instead of scanning again.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.ScaleSquare;
import com.prisario.music.view.square.SquareFrameLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.CancelSignal;
import com.lb.library.LayoutUtil;
import com.lb.library.ToastUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.dialog.ConfirmDialog;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.dialog.popup.PopupDialogParams;
import com.lb.library.listener.OnItemClickListener;
import com.lb.library.listener.OnItemLongClickListener;
import com.lb.library.progress.ProgressMath;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.music.adapter.MusicListAdapter;
import app.util.DialogFactory;
import app.util.MusicPreference;
import app.util.MusicSetUtil;
import music.dedupe.MusicDeduper;
import base.module.music.model.helper.PlaylistOpener;
import app.data.db.MusicManager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row taps play or enqueue the tapped song, and long presses open batch edit on the current
 * results.
 */
public class ActivityDuplicatedFinder extends BaseActivity implements OnItemClickListener<Music>, OnItemLongClickListener<Music> {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MusicListAdapter adapter;
    private EmptyViewController emptyViewController;
    private MusicScanProgressView progressView;
    private TextView musicNameText;
    private TextView percentText;
    private ViewFlipper viewFlipper;
    /**
     * True from loadData("LOAD_DUPLICATE") until onLoadFinished for that tag. While it is true,
     * back asks for confirmation, library-change reloads are skipped, and initView only resumes
     * the ring animation instead of starting a second scan.
     */
    private boolean loading;
    /**
     * Created lazily on the worker thread by the first scan and cancelled in onDestroy so a
     * running scan can stop early; it is never replaced or reset here.
     */
    private CancelSignal cancelSignal;
    private MenuItem editMenuItem;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    @Override
    protected int getLayoutId() {
        // Both layouts must contain every id that initView looks up, since either may be inflated.
        return isLandscape ? R.layout.activity_duplicated_finder_land : R.layout.activity_duplicated_finder;
    }

    @Override
    public void onItemClick(Music music, View view, int position) {
        // Taps on the row's menu button open the song menu instead of playing.
        if (view.getId() == R.id.music_item_menu) {
            PlaylistOpener.showMusicMenu(this, adapter.getMusicList(), music, view);
            return;
        }
        // With click-to-queue on, only this song is appended; otherwise the queue becomes the
        // whole shown list starting at this song, with mode 1 or 2 chosen by the track-click
        // preference.
        if (MusicPreference.getInstance().isClickAddQueue()) {
            AudioController.getInstance().appendMusicWithMode(music, 1);
        } else {
            AudioController.getInstance()
                    .setMusicWithSet(new MusicSet(-1), adapter.getMusicList(), music, MusicPreference.getInstance().isTrackClickOperation() ? 1 : 2);
        }
        if (MusicPreference.getInstance().isTrackClickOperation()) {
            AndroidUtil.start(this, MusicPlayActivity.class);
        }
    }

    @Override
    public void onItemLongClick(Music music, View view, int position) {
        // The results list travels to ActivityEdit through startWithList, with the pressed song
        // preselected.
        ActivityEdit.startWithList(this, MusicSetUtil.createDuplicateFinderSet(this), adapter.getMusicList(), music);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_music_duplicate);
        editMenuItem = toolbar.getMenu().findItem(R.id.menu_edit);
        Drawable drawable = editMenuItem.getIcon();
        if (drawable != null) {
            // Tints the edit icon with the skin's text colour so it matches the toolbar.
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(SkinManager.getInstance().getCurrentSkin().getTextColor()));
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Batch edit opens only when there are results; null as the song means nothing is
                // preselected.
                if (adapter.getItemCount() > 0) {
                    ActivityEdit.startWithList(ActivityDuplicatedFinder.this, MusicSetUtil.createDuplicateFinderSet(ActivityDuplicatedFinder.this),
                            adapter.getMusicList(), null);
                } else {
                    ToastUtils.show(ActivityDuplicatedFinder.this, R.string.music_empty);
                }
                return true;
            }
        });

        // When initView runs again on the same instance, the old RecyclerView is detached first so
        // the kept adapter is not attached to two views.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once and reused, so the found duplicates survive a
        // re-initialisation.
        if (adapter == null) {
            adapter = new MusicListAdapter(this, getLayoutInflater());
            adapter.setItemClickListener(this);
            adapter.setItemLongClickListener(this);
        }
        recyclerView.setAdapter(adapter);

        emptyViewController = new EmptyViewController(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyViewController.setEmptyText(getString(R.string.music_empty));
        viewFlipper = view.findViewById(R.id.duplicated_finder_flipper);
        musicNameText = view.findViewById(R.id.duplicated_finder_text);
        percentText = view.findViewById(R.id.duplicated_finder_percent);
        progressView = view.findViewById(R.id.duplicated_finder_progress);
        if (progressView.getParent() instanceof SquareFrameLayout) {
            SquareFrameLayout parent = (SquareFrameLayout) progressView.getParent();
            // Scale the progress ring from full size down to 0.6 as the screen widens from 320dp to 600dp
            float scaleBetween;
            int widthDp = LayoutUtil.getScreenWidthDp(this);
            if (widthDp <= 320) {
                scaleBetween = 1f;
            } else if (widthDp <= 600) {
                // For a fraction f from toFraction, the value passed to toValue is 1-(1-f)². For
                // example, f=0.5 gives 1-0.25=0.75, so the shrink changes fastest near 320dp and
                // flattens toward 600dp.
                float fraction = 1 - ProgressMath.toFraction(320, 600, widthDp);
                scaleBetween = ProgressMath.toValue(1, 0.6f, 1 - (fraction * fraction));
            } else {
                scaleBetween = 0.6f;
            }
            parent.setSquare(new ScaleSquare(scaleBetween));
        }
        // Restores the page saved by onRecreate under KEY_FLIPPER_INDEX; -1 means nothing was
        // saved. The empty view is then synced with whatever the adapter already holds.
        if (bundle != null) {
            int page = bundle.getInt("KEY_FLIPPER_INDEX", -1);
            if (!(page < 0)) {
                viewFlipper.setDisplayedChild(page);
                if (adapter.getItemCount() == 0) {
                    emptyViewController.showEmpty();
                } else {
                    emptyViewController.hideEmpty();
                }
            }
        }

        // On the scanning page the edit action is hidden. A new scan starts only if none is
        // running; otherwise just the animation is restarted.
        if (viewFlipper.getDisplayedChild() == 0) {
            editMenuItem.setVisible(false);
            if (!loading) {
                loadData("LOAD_DUPLICATE");
            } else {
                progressView.startAnimation();
            }
        } else {
            editMenuItem.setVisible(true);
        }


    }

    @Override
    protected Object doInBackground(Object tag) {
        if ("LOAD_DUPLICATE".equals(tag)) {
            // MusicSet(-1) is used here to fetch every song in the library as the scan input.
            ArrayList<Music> allMusics = MusicManager.getInstance().getMusics(new MusicSet(-1));
            if (cancelSignal == null) {
                cancelSignal = new CancelSignal();
            }
            // The progress lambda is invoked on the worker thread, so updateProgress hops to the
            // UI thread before touching views.
            return MusicDeduper
                    .findDuplicates(allMusics, cancelSignal, (music, index, total) -> updateProgress(music, index, total));
        }
        // For non-scan tags an empty result list yields null, which onLoadFinished treats as
        // "change nothing".
        if (adapter.getItemCount() == 0) {
            return null;
        }
        List<Music> result = new ArrayList<>();
        // Works on a snapshot of the shown list. Each song is found in the library by indexOf and
        // refreshed in place with updateFrom; songs no longer present are dropped. For example, 3
        // shown songs with 1 deleted return 2.
        List<Music> adapterList = new ArrayList<>(adapter.getMusicList());
        List<Music> allMusic = MusicManager.getInstance().getMusics(new MusicSet(-1));
        int index;
        for (Music music : adapterList) {
            index = allMusic.indexOf(music);
            if (index >= 0) {
                music.updateFrom(allMusic.get(index));
                result.add(music);
            }
        }
        return result;
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        super.onLoadFinished(tag, result);
        // Only the scan tag clears the flag, because refresh loads never set it.
        if ("LOAD_DUPLICATE".equals(tag)) {
            loading = false;
        }

        // A null result leaves the current page and list untouched.
        if (result == null) {
            return;
        }


        List<Music> list = (List<Music>) result;
        if (adapter != null) {
            // The first delivered result stops the ring and switches to the list page; later
            // results only replace the list.
            if (viewFlipper.getDisplayedChild() != 1) {
                progressView.stopAnimation();
                viewFlipper.setDisplayedChild(1);
            }
            editMenuItem.setVisible(true);
            adapter.setMusicList(list);
            // An empty list here means the scan found no duplicates, so the empty message is
            // shown.
            if (adapter.getItemCount() == 0) {
                emptyViewController.showEmpty();
            } else {
                emptyViewController.hideEmpty();
            }
        }
    }

    @Override
    protected void loadData(Object tag) {
        if ("LOAD_DUPLICATE".equals(tag)) {
            // The flag is set before super.loadData starts the background work, so back presses
            // and list changes during the scan see it.
            if (viewFlipper.getDisplayedChild() == 0) {
                progressView.startAnimation();
            }
            loading = true;
        }
        super.loadData(tag);
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // The scan progress ring takes the theme colour; every other tag uses the base skin
        // handling.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(skinConfig.getThemeColor());
            return true;
        } else {
            return super.applySkin(skinConfig, tag, view);
        }
    }

    @Override
    protected void onRecreate(boolean load) {
        super.onRecreate(load);
        // Keep the shown flipper page across recreation
        Bundle outState = new Bundle();
        // Saves the current page so initView can restore it instead of restarting a finished scan.
        if (viewFlipper != null) {
            outState.putInt("KEY_FLIPPER_INDEX", viewFlipper.getDisplayedChild());
        }
        setRecreateState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops an in-progress scan when the screen goes away, then closes any dialogs opened for
        // this activity.
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        DialogUtils.dismissFor(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving during a scan goes through a confirmation dialog.
        if (loading) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The positive button finishes the activity, and onDestroy then cancels the scan; the negative
     * button just closes the dialog.
     */
    private void showExitDialog() {
        PopupDialogParams params = DialogFactory.createPopupDialog(this);
        params.title = getString(R.string.exit);
        params.message = getString(R.string.scan_interrupt);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.exit);
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        ConfirmDialog.show(this, params);
    }

    @Override
    public void onMusicListChanged() {
        super.onMusicListChanged();
        // During a scan changes are skipped. Afterwards reloadData is called, and for any tag
        // other than the scan tag doInBackground takes its refresh branch.
        if (!loading) {
            reloadData();
        }
    }

    @Override
    public void onStateRefresh() {
        // Deletes and hides announce themselves as a state refresh.
        super.onStateRefresh();
        onMusicListChanged();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (adapter != null) {
            adapter.setPlayingMusic(music);
        }
    }

    private void updateProgress(Music music, int index, int total) {
        // Called from the dedupe worker thread; the view update is posted to the UI thread.
        runOnUiThread(() -> showProgress(index, total, music));
    }

    private void showProgress(int index, int total, Music music) {
        // Uses index+1 over total and truncates. For example, index 4 of 200 gives 5/200 = 2.5%,
        // shown as "2%", and the last index, 199, gives "100%".
        percentText.setText(((int) ((((float) (index + 1)) / total) * 100f)) + "%");
        musicNameText.setText(music.getTitle());
    }
}
