/*
 * Lets the user select songs and act on the selection: add to a playlist, enqueue, play, add to
 * favourites, or open more actions. The songs come either from a list parked in PreferenceUtils
 * under "EditMusicList" by startWithList, which doInBackground refreshes against the library, or
 * from the intent's MusicSet. onMusicListChanged drives every reload. onLoadFinished fills the
 * adapter, scrolls once to the preselected song, and updates the empty view and index bar. The
 * adapter reports selection counts back, which drive the toolbar title and the select-all icon.
 * Set id 1 is treated as favourites: the favourite button becomes remove and more becomes share.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ToastUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ColorUtil;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.PreferenceUtils;
import com.lb.library.ColorUtils;
import com.lb.library.dialog.DialogUtils;
import com.lb.library.progress.WaitingDialog;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.music.adapter.MusicEditAdapter;
import app.music.adapter.OnSelectionChangedListener;
import app.dialog.CommonDialog;
import app.dialog.action.ActionData;
import base.module.music.popup.EditMorePopup;
import app.util.ShareHelper;
import app.core.theme.skin.SkinTags;
import app.data.db.TaskRunner;
import app.data.db.MusicManager;
import base.module.music.model.helper.PlaylistOpener;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityEdit extends BaseActivity
        implements View.OnClickListener, OnSelectionChangedListener {
    private MusicSet musicSet;
    private MusicRecyclerView recyclerView;
    private MusicEditAdapter adapter;
    private IndexBarController indexBarController;
    private EmptyViewController emptyViewController;
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    /**
     * True for set id 1, the same set that addToFavourites writes to.
     */
    private boolean isFavouriteSet;
    /**
     * Song to preselect and scroll to on the first load; may be null.
     */
    private Music music;
    /**
     * Limits the scroll to the preselected song to the first load, so later reloads keep the
     * user's position.
     */
    private boolean firstLoad = true;
    /**
     * Read from PreferenceUtils in initView. When non-null, doInBackground refreshes a copy of it
     * instead of loading musicSet.
     */
    private List<Music> musicList;

    /**
     * Passes only the set and song as extras; whether a list is used depends on what initView
     * finds under "EditMusicList".
     */
    public static void start(Context context, MusicSet set, Music music) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    public static void startWithList(Context context, MusicSet set, List<Music> musicList, Music music) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        // The list is passed through PreferenceUtils rather than the intent; initView reads it
        // back with the same key.
        PreferenceUtils.put("EditMusicList", musicList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        // A missing set falls back to MusicSet(-1), the id the duplicate finder uses to fetch all
        // songs.
        if (musicSet == null) {
            musicSet = new MusicSet(-1);
        }
        musicList = (List<Music>) PreferenceUtils.get("EditMusicList", true);

        isFavouriteSet = musicSet.getId() == 1;
        music = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The select-all control is added to the toolbar at its end, vertically centred.
        View selectAllView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllView, layoutParams);
        selectAllIcon = selectAllView.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);


        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);
        adapter.setListener(this);
        // The song is marked selected before the adapter is attached.
        if (music != null) {
            adapter.addSelected(music);
        }
        recyclerView.setAdapter(adapter);


        indexBarController = new IndexBarController(recyclerView, view.findViewById(R.id.recyclerview_index));


        emptyViewController = new EmptyViewController(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyViewController.setEmptyText(getString(R.string.no_music_enqueue));
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);
        // Favourites swap favourite for remove and more for share; onClick checks the same flag to
        // pick matching actions.
        if (isFavouriteSet) {
            ImageView favouriteImage = findViewById(R.id.main_info_favourite_image);
            favouriteImage.setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ImageView moreImage = findViewById(R.id.main_info_more_image);
            moreImage.setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }
        // Triggers the first background load.
        this.onMusicListChanged();
    }

    @Override
    protected int getThemeStyle(SkinConfig skinConfig) {
        return PlaylistOpener.getThemeStyle(this, skinConfig);
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        // Reapplies the divider skin to the list after a theme change.
        SkinManager.getInstance().applySkin(recyclerView, SkinTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected Object doInBackground(Object tag) {
        if (musicList != null) {
            // refreshMusics receives a copy, so the musicList field is never the list passed in.
            List<Music> musics = new ArrayList<>(musicList);
            return MusicManager.getInstance().refreshMusics(musics);
        } else {
            return MusicManager.getInstance().getMusics(musicSet);
        }
    }

    @Override
    public void onMusicListChanged() {
        // Every change reloads the full list in the background.
        reloadData();
    }

    @Override
    public void onStateRefresh() {
        // Removals from the list announce themselves as a state refresh.
        super.onStateRefresh();
        onMusicListChanged();
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        List<Music> list = (List<Music>) result;
        adapter.setMusics(list);
        // indexOf returns -1 when the song is not in the list, so it is skipped. Index 0 is
        // already visible, so only positive indexes scroll.
        if (firstLoad) {
            firstLoad = false;
            if (music != null) {
                int index = list.indexOf(music);
                if (index > 0) {
                    recyclerView.scrollToPosition(index);
                }
            }
        }

        if (adapter.getItemCount() == 0) {
            emptyViewController.showEmpty();
        } else {
            emptyViewController.hideEmpty();
        }
        // The index bar is rebuilt from the new list on every load.
        indexBarController.updateIndex(musicSet, list);
    }

    @Override
    public void onClick(View v) {
        // Copies the selection so the actions get a list that resetSelection will not clear. Every
        // action except select-all toasts and stops when nothing is selected.
        ArrayList<Music> selectedMusics = new ArrayList<>(adapter.getSelectedMusics());
        switch (v.getId()) {
            case R.id.main_info_add:
                if (selectedMusics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                // Request code 1 matches onActivityResult, which clears the selection when the
                // picker returns RESULT_OK.
                ActivityPlaylistSelect.start(this, selectedMusics, 1);
                break;
            case R.id.main_info_enqueue:
                if (selectedMusics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtils.show(this, getString(R.string.enqueue_msg_count, selectedMusics.size()));
                AudioController.getInstance().appendAllToQueue(selectedMusics);
                // Selection is cleared right after handing the songs to the player.
                resetSelection();
                break;
            case R.id.main_info_play:
                if (selectedMusics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtils.show(this, getString(R.string.edit_play_tips, selectedMusics.size()));
                AudioController.getInstance().setQueueWithMode(selectedMusics, 0, 5);
                resetSelection();
                break;
            case R.id.main_info_selectall:
                // With no songs, select-all does nothing. Otherwise the icon's toggled selected
                // state becomes the value passed to selectAll.
                if (adapter.getItemCount() == 0) {
                    break;
                }
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
                break;
            case R.id.main_info_more:
                if (selectedMusics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                // In favourites the more button shares the selection instead of opening the popup.
                if (isFavouriteSet) {
                    ShareHelper.shareMusics(this, selectedMusics);
                    return;
                }
                EditMorePopup popup = new EditMorePopup(this, musicSet, selectedMusics);
                popup.show(v);
                break;
            case R.id.main_info_favourite:
                if (selectedMusics.isEmpty()) {
                    ToastUtils.show(this, R.string.select_musics_empty);
                    return;
                }
                // Removal from favourites goes through CommonDialog type 2 with the set and songs;
                // other sets add the selection to favourites.
                if (isFavouriteSet) {
                    ActionData actionData = new ActionData();
                    actionData.setMusicSet(musicSet);
                    actionData.setMusics(selectedMusics);
                    CommonDialog.newInstanceWithData(2, actionData).show(getSupportFragmentManager(),
                            null);
                } else {
                    addToFavourites(selectedMusics);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears both the select-all icon and the adapter's selection.
     */
    public void resetSelection() {
        selectAllIcon.setSelected(false);
        adapter.clearSelected();
    }

    /**
     * Shows a waiting dialog, then on a TaskRunner thread adds the songs to set 1. It sets each
     * song's favourite flag, pushes the updated songs to the player and asks it for a state
     * refresh. Back on the UI thread it toasts success, or "already contains" when nothing was
     * added, then closes dialogs and clears the selection.
     */
    private void addToFavourites(final List<Music> musics) {
        showWaiting();
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                final boolean added = MusicManager.getInstance().addMusicsToSet(musics, 1);
                for (Music music : musics) {
                    // The flag is set on every song, whether or not addMusicsToSet reported an
                    // addition.
                    music.setFavorite(true);
                }
                AudioController.getInstance().updateMusics(musics);
                AudioController.getInstance().notifyStateRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ActivityEdit.this,
                                added ? R.string.succeed : R.string.list_contains_music);
                        dismissWaiting();
                        resetSelection();
                    }
                });
            }
        });

    }

    private void showWaiting() {
        WaitingDialog.show(this, getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        // dismissDialog closes every dialog DialogUtils tracks, not just the waiting dialog.
        DialogUtils.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the playlist picker started with request code 1 clears the
        // selection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            resetSelection();
        }
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Select-all shows as selected only when at least one song is selected and all are
        // selected, so 0 of 0 stays off. The title uses the singular string only for a count of
        // exactly 1.
        selectAllIcon.setSelected(count > 0 && count == adapter.getItemCount());
        toolbar.setTitle(
                count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    @Override
    protected void onDestroy() {
        if (indexBarController != null) {
            indexBarController.release();
        }
        // Closes any tracked dialog, including a waiting dialog still showing from
        // addToFavourites.
        dismissWaiting();
        super.onDestroy();
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object key, View view) {
        if ("selectAll".equals(key)) {
            int normal;
            int pressed;
            // On a coloured toolbar the icon uses the text colour normally and the secondary
            // colour when selected; otherwise it uses the theme colour normally and the text
            // colour when selected.
            if (skinConfig.hasColoredToolbar()) {
                pressed = skinConfig.getSecondaryColor();
                normal = skinConfig.getTextColor();
            } else {
                pressed = skinConfig.getTextColor();
                normal = skinConfig.getThemeColor();
            }

            ColorStateList colorStateList = ColorUtil.createSelector(normal, pressed);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        } else if ("bottomDivider".equals(key)) {
            // 0x1A000000 is black at alpha 26/255, about 10%, applied only to light colour skins;
            // other skins keep the layout's divider.
            if (skinConfig.isColorSkin() && skinConfig.isLight()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(key)) {
            ViewBackgroundUtils.setBackground(view, ColorUtils.createSelector(0, skinConfig.getSecondaryColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            // Text labels and icons in the bottom menu get the same three-colour selector, applied
            // as text colour or image tint.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                        ColorUtil.createSelector(skinConfig.getTextColor(), skinConfig.getTextColor(), skinConfig.getSecondaryColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector(skinConfig.getTextColor(), skinConfig.getTextColor(), skinConfig.getSecondaryColor()));
            }
            return true;
        }
        // Keys not handled above fall through to the base activity's skin handling.
        return super.applySkin(skinConfig, key, view);
    }

}
