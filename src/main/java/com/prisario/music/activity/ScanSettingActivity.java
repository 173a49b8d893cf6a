/*
 * Lets the user walk the device's folders, tick some, and hand the ticked paths back to the
 * calling screen as an activity result. The caller opens it with start(), passing the current
 * selection under "selectPaths". parseIntent seeds selectedPaths from that extra, and initView
 * builds the toolbar, the list and a FolderScanner that reports each opened folder to
 * onFolderLoaded. Row taps descend into a folder, checkbox taps edit selectedPaths, and the start
 * button returns the set. loadMusicSets fills musicSets on a worker thread so each row can show
 * how many songs sit under its folder.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.DefaultCover;
import com.prisario.music.model.image.ImageLoader;
import com.prisario.music.view.SelectBox;
import com.lb.library.ColorUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;

import app.util.MusicSetUtil;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.common.music.logic.browser.FolderScanListener;
import app.common.music.logic.browser.FolderScanner;
import app.common.music.logic.browser.ItemFactory;
import app.common.music.logic.browser.LrcFolderItem;
import app.common.music.logic.browser.LrcItem;
import app.core.theme.skin.SkinTags;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ScanSettingActivity extends BaseActivity implements FolderScanListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * A LinkedHashSet keeps each path once, in the order it was first added, and that order
     * carries into the returned list; duplicate paths from the intent collapse to one entry.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private Toolbar toolbar;
    private FolderScanner scanner;
    private FolderAdapter adapter;
    /**
     * Replaced on the UI thread by loadMusicSets and read by sumMusicCount while rows bind, so
     * counts read 0 until the first load completes.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();

    public static void start(Activity activity, ArrayList<String> paths, int request) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        // The same "selectPaths" key is read back in parseIntent and written into the result
        // intent, so the caller sends and receives one format.
        intent.putExtra("selectPaths", paths);
        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onFolderLoaded(LrcFolderItem folder, boolean restoreScroll) {
        // The root folder gets a fixed title and a null subtitle, which clears any path left from
        // the folder shown before.
        String subtitle = null;
        if (folder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
        } else {
            toolbar.setTitle(folder.getTitle());
            subtitle = folder.getPath();
        }
        toolbar.setSubtitle(subtitle);
        // setItems swaps the whole list and notifies the adapter, so no row from the previous
        // folder survives.
        adapter.setItems(folder.getChildren());
        // When restoreScroll is true, the scroll offset saved in the row click handler is put back,
        // so the list returns to the row that was opened.
        if (restoreScroll) {
            scanner.restoreScrollPosition(layoutManager);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press, from the key or the toolbar arrow, first goes to the scanner; the activity
        // only closes when handleBack returns false.
        if (scanner.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // scanner is null if the activity finished before initView ran.
        if (scanner != null) {
            scanner.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves selectedPaths empty, so every checkbox starts unticked.
            ArrayList<String> paths = intent.getStringArrayListExtra("selectPaths");
            if (paths != null) {
                selectedPaths.addAll(paths);
            }
        }
        return super.parseIntent(bundle);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FolderAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The set is copied into a new list at the moment of the tap, so later changes to
                // selectedPaths cannot reach the result.
                intent.putExtra("selectPaths", new ArrayList(selectedPaths));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // onFolderLoaded uses toolbar, adapter and layoutManager, so the scanner is built and
        // given its listener only after all three exist.
        scanner = new FolderScanner(new FileItemFactory());
        // Returning true from the filter is the signal that rejects the folder being opened.
        scanner.setFolderFilter((parent, folder) -> rejectEmptyFolder(parent, folder));
        scanner.setListener(this);
        scanner.init();
        loadMusicSets();
    }

    // Refuses to open a folder that has no subfolders
    private boolean rejectEmptyFolder(LrcFolderItem parent, LrcFolderItem folder) {
        if (folder.getChildCount() == 0) {
            // The toast tells the user why the tap did nothing.
            ToastUtils.show(this, R.string.no_subfolders);
            return true;
        }
        return false;
    }

    @Override
    public void loadMusicSets() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The query runs on TaskRunner, off the UI thread; the result is applied through
                // runOnUiThread because the adapter reads musicSets while binding.
                final ArrayList<MusicSet> musicSets = MusicManager.getInstance().getMusicSets(-6);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the previous sets and counts; otherwise the list is
                        // replaced and every row rebinds so its song count refreshes.
                        if (musicSets != null) {
                            ScanSettingActivity.this.musicSets.clear();
                            ScanSettingActivity.this.musicSets.addAll(musicSets);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onThemeChanged(SkinConfig config) {
        super.onThemeChanged(config);
        // The list divider is skinned again here so it follows the new theme.
        SkinManager.getInstance().applySkin(recyclerView, SkinTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            // toolbar may still be null if a theme is applied before initView.
            toolbar.setSubtitleTextColor(config.getHintColor());
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Rows tagged "scanButton" get a rounded gradient background from the theme's start and
        // end colours, with dp sizes turned into pixels, plus the theme's button text colour;
        // returning true marks the tag as handled, and any other tag goes to the parent class.
        if ("scanButton".equals(tag)) {
            ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundDrawable(DimenUtil.dpToPx(view.getContext(), 4.0f), DimenUtil.dpToPx(view.getContext(), 1.5f), skinConfig.getGradientStartColor(), skinConfig.getGradientEndColor()));
            ((TextView) view).setTextColor(skinConfig.getButtonTextColor());
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private ImageView imageView;
        private TextView titleView;
        private TextView extraView;
        /**
         * Set on each bind; the click and select handlers act on whichever item the holder shows
         * now.
         */
        private LrcItem item;
        private SelectBox checkBox;

        FolderViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.scan_setting_item_checkbox);
            imageView = view.findViewById(R.id.scan_setting_item_image);
            titleView = view.findViewById(R.id.scan_setting_item_title);
            extraView = view.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds up the songs of every music set whose path is folderPath or lies under it, so
         * subfolders count toward their parent. With sets /sdcard/Music (3), /sdcard/Music/Rock (5)
         * and /sdcard/Music2 (4), folderPath /sdcard/Music gives 8. Sets with a null path are
         * skipped.
         */
        private int sumMusicCount(String folderPath) {
            int count = 0;
            for (MusicSet musicSet : musicSets) {
                if (musicSet.getPath() != null && (musicSet.getPath().equals(folderPath) || musicSet.getPath().startsWith(folderPath + File.separator))) {
                    count = count + musicSet.getMusicCount();
                }
            }
            return count;
        }

        public void bind(LrcItem item) {
            this.item = item;
            if (item.isFolder()) {
                LrcFolderItem folder = (LrcFolderItem) item;
                // An icon resource of 0 means the folder has none, so the default folder cover is
                // used instead.
                if (folder.getIconRes() != 0) {
                    ImageLoader.loadResource(imageView, folder.getIconRes());
                } else {
                    ImageLoader.loadResource(imageView, DefaultCover.getFolderCover());
                }
            }
            // Holders are recycled, so the tick state is taken from selectedPaths on every bind
            // rather than kept in the view.
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getTitle());
            extraView.setText(MusicSetUtil.formatSongCount(sumMusicCount(item.getPath())));
        }

        @Override
        public void onClick(View view) {
            if (item.isFolder()) {
                // The scroll offset is saved before the folder opens; coming back later passes
                // restoreScroll true, and onFolderLoaded puts it back.
                scanner.saveScrollPosition(layoutManager);
                // The false flag means the opened folder starts at the top instead of restoring a
                // saved offset.
                scanner.scan((LrcFolderItem) item, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean fromUser, boolean selected) {
            // Only a tick by the user changes the set. Ticking a folder stores just its own path,
            // not its subfolders.
            if (fromUser) {
                String path = item.getPath();
                if (selected) {
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                }
            }
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the scanner delivers the first folder; the count goes through
         * CollectionUtils.size instead of items.size().
         */
        private List<LrcItem> items;
        private LayoutInflater inflater;

        FolderAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        public void setItems(List<LrcItem> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The skin is applied on every bind so a recycled row picks up the current theme
            // before its data is set.
            SkinManager.getInstance().applySkin(viewHolder.itemView);
            ((FolderViewHolder) viewHolder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new FolderViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private static final class FileItemFactory extends ItemFactory {

        @Override
        public LrcItem createItem(LrcFolderItem parent, File file) {
            // Only directories that are not hidden become rows; files and hidden directories give
            // null. The absolute path is the key matched against selectedPaths and the music set
            // paths.
            if (file.isDirectory() && !file.isHidden()) {
                LrcItem lrcItem = new LrcFolderItem(parent);
                lrcItem.setTitle(file.getName());
                lrcItem.setPath(file.getAbsolutePath());
                return lrcItem;
            }
            return null;
        }
    }
}
