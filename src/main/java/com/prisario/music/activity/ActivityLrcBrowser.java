/*
 * Opens a file browser for choosing an .lrc lyric file for one song passed in the intent. Folder
 * walking, back navigation and scroll memory are handled by a FolderScanner. The scanner calls
 * back with onFolderLoaded, which fills the adapter, the toolbar and the empty state.
 * LrcItemFactory decides which files appear: visible folders and .lrc files only. Tapping a file
 * saves it as the song's lyrics and finishes the lyric-browsing activities registered with the
 * player. Long-pressing a file opens a dialog for it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.StatusBarUtil;

import app.dialog.LrcFileDialog;
import app.common.music.logic.browser.FolderScanListener;
import app.common.music.logic.browser.FolderScanner;
import app.common.music.logic.browser.ItemFactory;
import app.common.music.logic.browser.LrcFileItem;
import app.common.music.logic.browser.LrcFolderItem;
import app.common.music.logic.browser.LrcItem;
import app.module.lyric.LrcFileSaver;
import app.core.theme.skin.SkinTags;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.List;

/**
 * Listens to the scanner: each folder change arrives through onFolderLoaded.
 */
public class ActivityLrcBrowser extends BaseActivity implements FolderScanListener {

    private MusicRecyclerView recyclerView;
    private LrcAdapter adapter;
    private EmptyViewController emptyView;
    /**
     * The song the chosen lyric file is saved for. It is read in parseIntent.
     */
    private Music music;
    private FolderScanner presenter;
    private Toolbar toolbar;
    /**
     * Kept as a field so the scanner can save and restore the list's scroll position.
     */
    private LinearLayoutManager layoutManager;

    public static void start(Context context, Music item) {
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", item);
        context.startActivity(intent);
    }

    /**
     * The root folder gets a fixed title and no subtitle. Other folders show their name with the
     * full path as subtitle. restoreScroll is true when returning to a folder whose position was
     * saved.
     */
    @Override
    public void onFolderLoaded(LrcFolderItem folderItem, boolean restoreScroll) {
        if (folderItem.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(folderItem.getTitle());
            toolbar.setSubtitle(folderItem.getPath());
        }
        adapter.setItems(folderItem.getChildren());
        if (adapter.getItemCount() > 0)
            emptyView.hideEmpty();
        else
            emptyView.showEmpty();
        if (restoreScroll) {
            presenter.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        // Re-applies the divider skin to the list, and the subtitle color follows the hint color.
        // The toolbar is guarded because it is only set in initView.
        SkinManager.getInstance().applySkin(recyclerView, SkinTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(skinConfig.getHintColor());
        }
    }

    /**
     * Rescans the folder now shown without restoring scroll, for example after a file changes.
     */
    public void refreshFolder() {
        presenter.scan(presenter.getCurrentFolder(), false);
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.file_choose);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LrcAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewController(recyclerView, (ViewStub) root.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(this.getString(R.string.no_lrc_1));

        // The scanner needs its factory, listener and activity before init, which starts the first
        // scan.
        presenter = new FolderScanner(new LrcItemFactory());
        presenter.setListener(this);
        presenter.attach(this);
        presenter.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    /**
     * A missing song returns true without consulting the base class, because nothing could be
     * saved without one.
     */
    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() != null)
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        if (music == null) {
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    /**
     * The scanner first gets the chance to go up a folder. The activity only closes when the
     * scanner does not handle back.
     */
    @Override
    public void onBackPressed() {
        if (presenter.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Releases the scanner before the base teardown. The null check covers a destroy that comes
     * before initView.
     */
    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    private class LrcViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        LrcItem item;
        TextView title;
        ImageView image;

        LrcViewHolder(View root) {
            super(root);
            image = (ImageView) root.findViewById(R.id.lrc_browser_item_image);
            title = (TextView) root.findViewById(R.id.lrc_browser_item_title);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(LrcItem item) {
            this.item = item;
            // Folders may carry their own icon. Files, and folders whose icon is 0, fall back to
            // the default cover for their kind.
            int res = item.isFolder() ? ((LrcFolderItem) item).getIconRes() : 0;
            if (res == 0) {
                res = DefaultCover.getDefaultCover(item.isFolder());
            }
            ImageLoader.loadResource(image, res);
            title.setText(item.getTitle());
        }

        /**
         * A folder tap saves the current scroll first, so backing out can restore it, then opens
         * the folder. A file tap saves that file's path as the song's lyrics. It then finishes
         * every registered player listener that is a lyric browser or a lyric list, this one
         * included; all other listeners are skipped.
         */
        @Override
        public void onClick(View v) {
            if (item.isFolder()) {
                presenter.saveScrollPosition(layoutManager);
                presenter.scan((LrcFolderItem) item, false);
            } else {
                LrcFileSaver.save(music, item.getPath());
                List<ActivityReference> list = AudioController.getInstance().getListeners();
                for(ActivityReference activityReference : list){
                    BMusicActivity activity = null;
                    if(activityReference instanceof ActivityLrcBrowser){
                        activity = (ActivityLrcBrowser) activityReference;
                    }else if(activityReference instanceof ActivityLyricList){
                        activity = (ActivityLyricList) activityReference;
                    }else{
                        continue;
                    }
                    activity.finish();
                }
            }
        }

        /**
         * Only files open the lyric-file dialog. A folder returns false, so the long press is not
         * consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!item.isFolder()) {
                LyricFile file = new LyricFile();
                file.setName(item.getTitle());
                file.setPath(item.getPath());
                LrcFileDialog.newInstance(file).show(getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }

    }

    private class LrcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private List<LrcItem> items;

        LrcAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LrcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LrcViewHolder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setItems(List<LrcItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first folder load, while items is still null.
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skin is applied on each bind, because recycled rows may have been inflated under an
            // earlier theme.
            SkinManager.getInstance().applySkin(holder.itemView);
            ((LrcViewHolder) holder).bind(items.get(position));
        }
    }

    /**
     * Returning null leaves the file out of the listing. Hidden entries are skipped, directories
     * always become folder items, and files are kept only if the name ends in .lrc in any letter
     * case.
     */
    private static final class LrcItemFactory extends ItemFactory {

        @Override
        public LrcItem createItem(LrcFolderItem parent, File file) {
            if (file.isHidden()) {
                return null;
            }
            LrcItem item;
            if (file.isDirectory()) {
                item = new LrcFolderItem(parent);
            } else {
                if (!file.getName().toLowerCase().endsWith(".lrc")) {
                    return null;
                }
                item = new LrcFileItem(parent);
            }
            item.setTitle(file.getName());
            item.setPath(file.getAbsolutePath());
            return item;
        }

    }

}
