/*
 * Lets the user pick folders or single songs to hide and saves the choice. The screen has two
 * modes: mode 0 lists folders and mode 1 lists songs with a search box. The toolbar switch flips
 * the mode and reloads the list, and save hides every selected item. Loading goes through the base
 * activity's keyed loader: reloadData picks a key from the mode, doInBackground fetches by that
 * key, and onLoadFinished hands the result to the shared adapter. The empty-state view is
 * refreshed after each load and after each search edit.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.ColorUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.StringUtil;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;

import app.music.adapter.FolderAdapter;
import app.music.adapter.SelectableAdapter;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.core.music.model.select.FolderItem;
import app.core.music.model.select.MusicItem;
import app.core.music.model.select.Selectable;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.core.theme.skin.SkinUtils;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own TextWatcher, so search edits go straight into the adapter's filter.
 */
public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {


    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyView;
    /**
     * Typed as the selectable base, but initView always sets it to a FolderAdapter; mode changes
     * go through setMode on this same instance.
     */
    private SelectableAdapter adapter;
    private EditText searchEdit;
    private ImageView clearButton;
    /**
     * Toolbar switch item, kept so switchMode can swap its icon to show which mode the button
     * leads to.
     */
    private MenuItem switchItem;


    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityHiddenFoldersAdd.class);
        context.startActivity(intent);
    }

    /**
     * Runs for the key given to loadData and returns its list. Keys it doesn't know go to the base
     * class.
     */
    @Override
    protected Object doInBackground(Object key) {
        if ("LOAD_FOLDER".equals(key))
            return MusicManager.getInstance().getMusicSets(-6);
        if ("LOAD_MUSIC".equals(key))
            return MusicManager.getInstance().getMusics(new MusicSet(-1));
        return super.doInBackground(key);
    }

    /**
     * The data cast must match the key: folder sets for LOAD_FOLDER and songs for LOAD_MUSIC, as
     * doInBackground returns them.
     */
    @Override
    protected void onLoadFinished(Object key, Object data) {
        if ("LOAD_FOLDER".equals(key)) {
            adapter.setMusicSets((List<MusicSet>) data);
        } else if ("LOAD_MUSIC".equals(key)) {
            adapter.setMusics((List<Music>) data);
        }
        updateEmptyView();
    }

    @Override
    public void reloadData() {
        // Picks the load key from the adapter's current mode, so a reload after a switch fetches
        // the matching kind of data.
        loadData(adapter.getMode() == 0 ? "LOAD_FOLDER" : "LOAD_MUSIC");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Lower-cases the text so the adapter can match without regard to case. Null or empty text
     * becomes "", which clears the filter. The clear button is hidden while the field is empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String query = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        adapter.setQuery(query);
        ViewBackgroundUtils.setHidden(clearButton, TextUtils.isEmpty(s));
        updateEmptyView();
    }

    /**
     * Hides the soft keyboard whenever the window loses focus, for example when a dialog or
     * another screen comes in front.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            KeyboardUtil.hideSoftInput(searchEdit, this);
        }
    }

    /**
     * Picks the empty image and text by mode, since the adapter count depends on both the loaded
     * data and the current query.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            if (adapter.getMode() == 0) {
                emptyView.setImage(R.drawable.folder_empty_image);
                emptyView.setEmptyText(this.getString(R.string.folder_is_empty));
            } else {
                emptyView.setImage(R.drawable.music_empty_image);
                emptyView.setEmptyText(this.getString(R.string.music_empty));
            }
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::goBack);
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        switchItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts in folder mode (mode 0), which matches the folder empty image set just below.
        FolderAdapter folderAdapter = new FolderAdapter(this);
        adapter = folderAdapter;
        recyclerView.setAdapter(folderAdapter);

        // 空列表提示
        emptyView = new EmptyViewController(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyView.setAnimated(false);
        emptyView.setImage(R.drawable.folder_empty_image);
        // This first empty text is shown until the first load. After that, updateEmptyView
        // replaces it with mode-specific wording.
        emptyView.setEmptyText(this.getString(R.string.no_hidden_folders));

        clearButton = (ImageView) findViewById(R.id.search_edit_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit = (EditText) view.findViewById(R.id.search_edit_text);
        // Caps the query at 120 characters before the watcher is attached.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);

        // The first load runs only after the adapter and empty view exist, because onLoadFinished
        // uses both.
        reloadData();
    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Returns true only for the save and switch items, so any other menu item goes on to default
     * handling.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (R.id.menu_save == item.getItemId()) {
            saveSelected();
            return true;
        } else if (R.id.menu_switch == item.getItemId()) {
            switchMode();
            return true;
        }
        return false;
    }


    private void saveSelected() {
        // Copies the selection before the async handoff, so later selection changes in the adapter
        // cannot alter the list being saved.
        List<Selectable> items = new ArrayList<>(adapter.getSelected());
        if (items.isEmpty()) {
            ToastUtils.show(this, R.string.nothing_selected);
            return;
        }
        // An empty selection shows a toast and stops here. Otherwise the hiding work runs through
        // TaskRunner.
        TaskRunner.execute(() -> addSelectedItems(items));
    }

    /**
     * Splits the items by type: MusicItem entries become songs and anything else is cast to
     * FolderItem. Folders are marked hidden and their paths removed from the player in one call.
     * Songs are marked hidden and removed from the player together. The finish call is posted to
     * the UI thread.
     */
    private void addSelectedItems(List<Selectable> items) {
        List<MusicSet> musicSets = new ArrayList<>();
        List<Music> musics = new ArrayList<>();

        for (Selectable item : items) {
            if (item instanceof MusicItem) {
                musics.add(((MusicItem) item).getMusic());
            } else {
                musicSets.add(((FolderItem) item).getMusicSet());
            }
        }
        if (!musicSets.isEmpty()) {
            for (MusicSet musicSet : musicSets) MusicManager.getInstance().setFolderHidden(musicSet, true);
            // Collects the folder paths so the player can drop every queued track under those
            // folders in a single call.
            ArrayList<String> paths = new ArrayList<>(musicSets.size());
            for (MusicSet musicSet : musicSets) {
                paths.add(musicSet.getPath());
            }
            AudioController.getInstance().removeMusicInFolders(paths);
        }
        if (!musics.isEmpty()) {
            for (Music music : musics) MusicManager.getInstance().setMusicHidden(music, true);
            AudioController.getInstance().removeMusics(musics);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Hides the keyboard, then toggles the mode. Going from folders to songs carries any typed
     * query over in lower case and shows the search box. Going back clears the query and hides the
     * search box's parent. Skin is re-applied so tagged views pick up the new state, and the list
     * reloads for the new mode.
     */
    private void switchMode() {
        KeyboardUtil.hideSoftInput(searchEdit, this);
        if (adapter.getMode() == 0) {
            String query = EditTextUtil.getText(searchEdit, true);
            if (StringUtil.isEmpty(query)) {
                query = "";
            } else {
                query = query.toLowerCase();
            }
            adapter.setMode(1, query);
            ((View) searchEdit.getParent()).setVisibility(View.VISIBLE);
            switchItem.setIcon(R.drawable.vector_menu_switch_folder);
        } else {
            adapter.setMode(0, "");
            ((View) searchEdit.getParent()).setVisibility(View.GONE);
            switchItem.setIcon(R.drawable.vector_menu_switch_music);
        }

        SkinManager.getInstance().applySkin(rootView, this);
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    /**
     * Handles this screen's own skin tags and returns true when a tag is handled. Unknown tags
     * fall through to the base class.
     */
    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // With a colored toolbar, the tint uses the generic theme color and the background color
        // instead of the skin's theme and text colors, so the icon stays visible on the toolbar.
        if ("selectAll".equals(tag)) {
            int selectedColor, normalColor;
            if (!skinConfig.hasColoredToolbar()) {
                selectedColor = skinConfig.getThemeColor();
                normalColor = skinConfig.getTextColor();
            } else {
                selectedColor = SkinUtils.getThemeColor(skinConfig.isDark());
                normalColor = skinConfig.getBackgroundColor();
            }
            ColorStateList tintList = ColorUtil.createSelector(normalColor, selectedColor);
            ImageViewCompat.setImageTintList((ImageView) view, tintList);
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // Rounded search-field background with an 8dp radius. A different fixed ARGB fill is
            // chosen for light and dark skins.
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundDrawable(DimenUtil.dpToPx(view.getContext(), 8),
                    skinConfig.isLight() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("titleColor".equals(tag)) {
            // A TextView gets text and hint colors, and an ImageView gets a text-colored tint.
            // Other view types are ignored but still count as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinConfig.getTextColor());
                ((TextView) view).setHintTextColor(skinConfig.getHintColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, SkinUtils.getSelectBoxTint(skinConfig));
            }
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

}
