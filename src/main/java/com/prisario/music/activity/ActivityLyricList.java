/*
 * Finds .lrc files that may belong to one song and lists them. findLyricFiles scans the song's
 * folder and the lyrics folder on a pool thread, and the results replace the list on the UI
 * thread. Tapping a row links that file to the song through LrcFileSaver and closes the screen,
 * and a long press opens LrcFileDialog for the file. onLyricChanged rescans after a rename or
 * delete.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.StatusBarUtil;
import com.lb.library.thread.ThreadPool;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import app.core.theme.skin.SkinManager;
import app.dialog.LrcFileDialog;
import app.module.lyric.LrcFileSaver;
import app.util.StoragePaths;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The lyric files found on the device for one song: the .lrc files in the song's folder and in the
 * lyrics folder whose name is the song's file name or holds its title. A tap links the file to the
 * song, a long press renames or deletes it, "Browse" picks any file.
 */
public class ActivityLyricList extends BaseActivity {
    private Music music;
    /**
     * This list is changed only on the UI thread, where the adapter reads it.
     */
    private final List<LyricFile> files = new ArrayList<>();
    private RecyclerView.Adapter<LyricHolder> adapter;
    private EmptyViewController emptyView;

    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityLyricList.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        // Without a song the screen finishes right away, and true reports that.
        music = getIntent().getParcelableExtra("KEY_MUSIC");
        if (music == null) {
            finish();
            return true;
        }
        return super.parseIntent(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(music.getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Browse always appears in the toolbar and leads to a picker where any file can be chosen.
        toolbar.getMenu().add(R.string.lyric_list_browse).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLrcBrowser.start(ActivityLyricList.this, music);
                return true;
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<LyricHolder>() {
            @Override
            public LyricHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LyricHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.activity_lrc_browser_list_item, parent, false));
            }

            @Override
            public void onBindViewHolder(LyricHolder holder, int position) {
                // Rows are recycled, so the skin is applied again on each bind.
                SkinManager.getInstance().applySkin(holder.itemView);
                holder.file = files.get(position);
                holder.title.setText(holder.file.getName());
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.lyric_list_empty));
        reloadData();
    }

    @Override
    public void reloadData() {
        // Listing folders is slow, so it runs on a pool thread; only the list swap and notify run
        // on the UI thread.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<LyricFile> found = findLyricFiles(music);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced whole, and then the adapter is notified.
                        files.clear();
                        files.addAll(found);
                        adapter.notifyDataSetChanged();
                        if (files.isEmpty()) {
                            emptyView.showEmpty();
                        } else {
                            emptyView.hideEmpty();
                        }
                    }
                });
            }
        });
    }

    static List<LyricFile> findLyricFiles(Music music) {
        List<LyricFile> result = new ArrayList<>();
        // A null title becomes empty, and the title match below is then skipped.
        String title = music.getTitle() == null ? "" : music.getTitle().toLowerCase();
        String fileName = music.getPath() == null ? null : new File(music.getPath()).getName().toLowerCase();
        // The check for an index above 0 drops only a real extension: "Song.Mix.mp3" becomes
        // "song.mix", while ".hidden" keeps its whole name.
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        // Null when the song has no path; such a folder is skipped below.
        File songFolder = music.getPath() == null ? null : new File(music.getPath()).getParentFile();
        File lyricsFolder = new File(StoragePaths.lyricsDir);
        // When the song sits in the lyrics folder, that folder is listed only once, so no file is
        // added twice.
        for (File folder : lyricsFolder.equals(songFolder) ? new File[]{songFolder} : new File[]{songFolder, lyricsFolder}) {
            // listFiles returns null for a missing folder or an I/O error, and that folder is
            // skipped.
            File[] children = folder == null ? null : folder.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                String name = child.getName().toLowerCase();
                // The .lrc test ignores case, so "Song.LRC" counts.
                if (!child.isFile() || !name.endsWith(".lrc")) {
                    continue;
                }
                // Removes the four characters of ".lrc".
                String base = name.substring(0, name.length() - 4);
                // A file matches on the song's file name or on containing the title. For
                // "/music/Hello.mp3" titled "Hello World", "hello.lrc" matches by name and "Adele
                // - Hello World.lrc" matches by title.
                if (base.equals(fileName) || (title.length() > 0 && base.contains(title))) {
                    LyricFile file = new LyricFile();
                    // The displayed name keeps its original case, and the path is absolute.
                    file.setName(child.getName());
                    file.setPath(child.getAbsolutePath());
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * A listed file was renamed (newPath) or deleted (null).
     */
    public void onLyricChanged(String oldPath, String newPath) {
        // Both paths go unused; any change triggers a full rescan.
        reloadData();
    }

    /**
     * Holds the file from its most recent bind, which the click handlers act on.
     */
    private class LyricHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView title;
        LyricFile file;

        LyricHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.lrc_browser_item_title);
            ((ImageView) itemView.findViewById(R.id.lrc_browser_item_image)).setImageResource(R.drawable.vector_lyric_search);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Links the chosen file to the song, then leaves the screen.
            LrcFileSaver.save(music, file.getPath());
            finish();
        }

        @Override
        public boolean onLongClick(View v) {
            // The dialog receives the row's file to rename or delete.
            LrcFileDialog.newInstance(file).show(getSupportFragmentManager(), null);
            return true;
        }
    }
}
