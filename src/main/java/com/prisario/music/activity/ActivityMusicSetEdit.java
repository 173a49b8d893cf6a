/*
 * Lets the user pick several music sets from a list and run play, enqueue, add-to-playlist, share
 * or delete on the songs they hold. The static start method copies the list into PreferenceUtils
 * and puts the set id and a preselected set in the Intent; initView reads them back into musicSets
 * and selectedMusicSets, which are the same list instances the adapter gets. A button click
 * snapshots the selection into a MusicSetTask on the thread pool, which resolves the songs and
 * calls handleMenuAction on the UI thread. The layout is a grid or a vertical list, chosen from
 * the set id and the viewAs preference.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.recycle.GridItemDecoration;
import com.prisario.music.view.recycle.MusicRecyclerView;
import app.util.ClickThrottle;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtil;
import com.lb.library.ColorUtils;
import com.lb.library.ToastUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ColorUtil;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.PreferenceUtils;
import com.lb.library.thread.ThreadPool;

import app.music.adapter.MusicSetEditAdapter;
import app.dialog.CommonDialog;
import app.dialog.action.ActionData;
import base.module.music.model.helper.PlaylistOpener;
import app.util.MusicPreference;
import app.util.ShareHelper;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    /**
     * Holds either a GridLayoutManager or a LinearLayoutManager and is replaced on each
     * updateLayoutManager call.
     */
    private LinearLayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    /**
     * Set only in grid mode and null in list mode, so a decoration is never removed twice or
     * stacked.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private ImageView selectAllView;
    private EmptyViewController emptyView;
    private IndexBarController indexHelper;
    private MusicSetEditAdapter adapter;
    private Toolbar toolbar;
    /**
     * Rows shown on screen; deleteSelected removes from this list directly, since the adapter
     * holds the same instance.
     */
    private final ArrayList<MusicSet> musicSets = new ArrayList<>();
    /**
     * Shared with the adapter, so any change here appears after notifyDataSetChanged.
     */
    private final ArrayList<MusicSet> selectedMusicSets = new ArrayList<>();
    /**
     * Same default that initView uses when the Intent has no set id.
     */
    private int setId = -5;

    /**
     * Stops with a toast when data has no items, so the screen never opens empty; the copy keeps
     * the caller's list untouched by the removals below.
     */
    public static void start(Context context, int setId, List<MusicSet> data, MusicSet selectedSet) {
        if (CollectionUtils.size(data) == 0) {
            ToastUtils.show(context, R.string.playlist_is_empty);
            return;
        }
        List<MusicSet> filterData = new ArrayList<>(data);
        // For set id -6, entries equal to MusicSet(-14) and MusicSet(-16) are dropped, and if
        // nothing remains the same empty toast is shown.
        if (setId == -6) {
            filterData.remove(new MusicSet(-14));
            filterData.remove(new MusicSet(-16));
            if (CollectionUtils.size(filterData) == 0) {
                ToastUtils.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Drops a selection left over from an earlier screen
        PreferenceUtils.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list travels through PreferenceUtils instead of the Intent; initView reads it back
        // under the same key.
        PreferenceUtils.put("ActivityMusicSetEdit_SetList", filterData);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", selectedSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Clearing first keeps a repeated initView from doubling either list.
        musicSets.clear();
        selectedMusicSets.clear();
        List<MusicSet> data = (List<MusicSet>) PreferenceUtils.get("ActivityMusicSetEdit_SetList", true);
        if (data != null) {
            musicSets.addAll(data);
        }
        List<MusicSet> selectedData = (List<MusicSet>) PreferenceUtils.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (selectedData != null) {
            selectedMusicSets.addAll(selectedData);
        }
        Intent intent = getIntent();
        int selectedIndex = -1;
        if (intent != null) {
            // The preselected set is added only once, and its position is used for the initial
            // scroll.
            MusicSet selectedSet = (MusicSet) intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (selectedSet != null) {
                if (!selectedMusicSets.contains(selectedSet)) {
                    selectedMusicSets.add(selectedSet);
                }
                // indexOf gives -1 when the set is not in the list, which skips the scroll below.
                selectedIndex = musicSets.indexOf(selectedSet);
                // Removing the extra means a later read of this Intent no longer finds the set, so
                // it is not forced back into the selection.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Inflated without a parent, so the Toolbar.LayoutParams below alone set its size: wrap
        // width, full height, at the end and centred vertically.
        View actionView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(actionView, params);
        selectAllView = (ImageView) actionView.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);
        this.recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
        // The adapter must exist before updateLayoutManager, which calls adapter.setEditMode, and
        // recyclerView must already be assigned or that method returns without setting a layout
        // manager.
        this.adapter = new MusicSetEditAdapter(this, musicSets, selectedMusicSets);

        updateLayoutManager();
        recyclerView.setAdapter(adapter);
        if (selectedIndex != -1) {
            // Runs after updateLayoutManager so layoutManager is not null.
            layoutManager.scrollToPosition(selectedIndex);
        }
        RecyclerIndexBar indexBar = (RecyclerIndexBar) rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexBarController(recyclerView, indexBar);
        // Both indexHelper and emptyView must be created before refreshEmptyState, which uses
        // them.
        emptyView = new EmptyViewController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        refreshEmptyState();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateTitle();
    }

    private void refreshEmptyState() {
        // Chooses the empty view from the adapter's count, then rebuilds the index bar from setId
        // and the current musicSets.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
        indexHelper.updateIndex(setId, musicSets);
    }


    @Override
    protected void onScreenModeChanged(boolean screenMode) {
        super.onScreenModeChanged(screenMode);
        // Runs only in grid mode, since editMode is true only when viewAs is 1; the old decoration
        // is removed first so padding is not added twice, and the span count follows the new
        // tablet flag.
        if (adapter != null && adapter.editMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isTablet ? 3 : 2);
            }
        }
    }

    @Override
    protected int getThemeStyle(SkinConfig skinConfig) {
        return PlaylistOpener.getThemeStyle(this, skinConfig);
    }

    private void updateItemDecoration() {
        // Tablet gives 16dp sides and 8dp top and bottom; phone gives 2dp on all four. The same
        // values go to both the decoration and the RecyclerView padding.
        int padding = isTablet ? DimenUtil.dpToPx(ActivityMusicSetEdit.this, 16) : DimenUtil.dpToPx(ActivityMusicSetEdit.this, 2);
        int paddingTop = isTablet ? DimenUtil.dpToPx(ActivityMusicSetEdit.this, 8) : DimenUtil.dpToPx(ActivityMusicSetEdit.this, 2);
        itemDecoration = new GridItemDecoration(padding, paddingTop);
        recyclerView.setPadding(padding, paddingTop, padding, paddingTop);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void runMusicTask(View view, boolean onlyVisible) {
        // ClickThrottle drops rapid repeat clicks before any work starts.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        // A copy is passed so the background task sees the selection as it was at click time,
        // unaffected by later taps.
        List<MusicSet> selectedMusicSets = new ArrayList<>(this.selectedMusicSets);
        ThreadPool.getExecutor().execute(new MusicSetTask(this, selectedMusicSets, onlyVisible, view));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are stored here so initView can read them back after the activity is
        // recreated.
        PreferenceUtils.put("ActivityMusicSetEdit_SetList", musicSets);
        PreferenceUtils.put("ActivityMusicSetEdit_SetList_Selected", selectedMusicSets);
    }

    @Override
    protected void onDestroy() {
        if (indexHelper != null) {
            indexHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the ActivityPlaylistSelect.start call in handleMenuAction, so the
        // selection is cleared only after a successful add to a playlist.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_selectall:
                // The view's new selected state decides the result: selected fills the selection
                // with every set, unselected leaves it empty.
                v.setSelected(!v.isSelected());
                selectedMusicSets.clear();
                if (v.isSelected()) {
                    selectedMusicSets.addAll(musicSets);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
            case R.id.main_info_play:
            // Play and enqueue pass false and the other three pass true; the flag becomes
            // MusicSetTask's includeHidden argument to DurationFormatter.getMusics.
            case R.id.main_info_enqueue:
                runMusicTask(v, false);
                break;
            case R.id.main_info_add:
            case R.id.main_info_delete:
            case R.id.main_info_share:
                runMusicTask(v, true);
                break;
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object key, View itemView) {
        if ("selectAll".equals(key)) {
            int selectedTintColor;
            int unSelectedTintColor;
            // With a coloured toolbar the tints switch roles: selected uses the text colour and
            // unselected the background colour.
            if (!skinConfig.hasColoredToolbar()) {
                selectedTintColor = skinConfig.getThemeColor();
                unSelectedTintColor = skinConfig.getTextColor();
            } else {
                selectedTintColor = skinConfig.getTextColor();
                unSelectedTintColor = skinConfig.getBackgroundColor();
            }
            ColorStateList colorStateList = ColorUtil.createSelector(unSelectedTintColor, selectedTintColor);
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) itemView, colorStateList);
            return true;
        } else if ("bottomDivider".equals(key)) {
            if (skinConfig.isLight() && skinConfig.isColorSkin()) {
                // Translucent black divider, applied only to light colour skins; other skins keep
                // the layout's own background.
                itemView.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(key)) {
            ViewBackgroundUtils.setBackground(itemView, ColorUtils.createSelector(Color.TRANSPARENT, skinConfig.getSecondaryColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            if (itemView instanceof TextView) {
                ((TextView) itemView).setTextColor(ColorUtil.createSelector(skinConfig.getTextColor(), skinConfig.getTextColor(), skinConfig.getThemeColor()));
            } else if (itemView instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) itemView, ColorUtil.createSelector(skinConfig.getTextColor(), skinConfig.getTextColor(), skinConfig.getThemeColor()));
            }
            return true;
        }
        // Keys not handled above are left to the base activity.
        return super.applySkin(skinConfig, key, itemView);
    }

    public void updateTitle() {
        int count = selectedMusicSets.size();
        // The select-all icon is on only when the selection is non-empty and matches the item
        // count: 3 of 3 turns it on, 0 of 0 leaves it off.
        selectAllView.setSelected(!selectedMusicSets.isEmpty() && count == adapter.getItemCount());
        // Count 1 uses the singular string; any other count, 0 included, uses the plural one.
        toolbar.setTitle(count == 1 ? getString(R.string.item_selected, count) : getString(R.string.items_selected, count));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedMusicSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        int viewAs = 0;
        // Set id -6 always uses the list layout; any other id reads viewAs from MusicPreference,
        // where 1 means grid.
        if (setId == -6) {
            viewAs = 0;
        } else {
            viewAs = MusicPreference.getInstance().getViewAs(setId);
        }
        // The old decoration is removed and nulled before the new layout is chosen, so later calls
        // never work on a stale decoration.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
        if (viewAs == 1) {
            updateItemDecoration();
            layoutManager = new GridLayoutManager(ActivityMusicSetEdit.this, isTablet ? 3 : 2);
            adapter.setEditMode(true);
        } else {
            // Clears the padding that grid mode set through updateItemDecoration.
            recyclerView.setPadding(0, 0, 0, 0);
            layoutManager = new LinearLayoutManager(ActivityMusicSetEdit.this, RecyclerView.VERTICAL, false);
            adapter.setEditMode(false);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void deleteSelected() {
        // removeAll drops every entry equal to a selected set, then the selection, title, empty
        // view and index bar are refreshed.
        musicSets.removeAll(selectedMusicSets);
        clearSelection();
        refreshEmptyState();
    }

    /**
     * Called on the UI thread by MusicSetTask with a non-empty list, so get(0) below always has an
     * item.
     */
    final void handleMenuAction(int actionId, List<Music> musicList) {
        if (actionId == R.id.main_info_share) {
            if (musicList.size() <= 1) {
                ShareHelper.shareMusic(ActivityMusicSetEdit.this, musicList.get(0));
            } else {
                ShareHelper.shareMusics(ActivityMusicSetEdit.this, musicList);
            }
            return;
        }
        if (actionId == R.id.main_info_play) {
            // Play and enqueue clear the selection right away; add waits for onActivityResult, and
            // delete and share leave it as it is.
            ToastUtils.show(ActivityMusicSetEdit.this, getString(R.string.edit_play_tips, musicList.size()));
            AudioController.getInstance().setQueueWithMode(musicList, 0, 5);
            clearSelection();
            return;
        }
        if (actionId == R.id.main_info_add) {
            // Request code 1 makes the result come back to onActivityResult, which clears the
            // selection on success.
            ActivityPlaylistSelect.start(ActivityMusicSetEdit.this, musicList, 1);
            return;
        }
        if (actionId == R.id.main_info_enqueue) {
            ToastUtils.show(ActivityMusicSetEdit.this, getString(R.string.enqueue_msg_count, musicList.size()));
            AudioController.getInstance().appendAllToQueue(musicList);
            clearSelection();
            return;
        }
        if (actionId == R.id.main_info_delete) {
            ActionData actionData = new ActionData();
            actionData.setMusics(musicList);
            // The delete dialog gets the songs through ActionData.
            CommonDialog commonDialog = CommonDialog.newInstanceWithData(1, actionData);
            commonDialog.show(getSupportFragmentManager(), null);
        }
    }
}
