/*
 * Searches the web for artwork by name and saves the image the user picks. The typed words go to
 * an ImageSearchFetcher, which builds the search address and pulls image links out of the returned
 * page; onResult fills a three-column grid with them. Tapping a tile downloads that image on the
 * shared ThreadPool into the app's files directory. Back on the main thread, the file path becomes
 * the activity result, or a toast reports the failure.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.activity.helper.EmptyViewController;
import com.prisario.music.model.image.fetch.AbstractFetcher;
import com.prisario.music.model.image.fetch.FetchResult;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.DimenUtil;
import com.lb.library.ToastUtils;
import com.lb.library.thread.ThreadPool;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds artwork online: a web image search for the name, the images in a grid; the chosen one is
 * downloaded and its file handed back under "imageUrl".
 */
public class ActivityAlbumGetter extends BaseActivity implements AbstractFetcher.FetchCallback {

    /** The image search address; the search words are appended. */
    static String searchAddress = "https://www.bing.com/images/search?q=";
    /**
     * Matches http or https links ending in .jpg, .jpeg or .png, in any case. The lazy +? stops at
     * the first such extension, and quotes, whitespace, angle brackets and parentheses end a link,
     * so a link inside an HTML attribute stops at its delimiter and any query after the extension
     * is cut off.
     */
    private static final Pattern IMAGE_LINK = Pattern.compile("https?://[^\"'\\s<>()]+?\\.(?:jpe?g|png)", Pattern.CASE_INSENSITIVE);

    /**
     * The grid adapter's backing list, replaced as a whole in onResult.
     */
    private final List<String> urls = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private EmptyViewController emptyView;
    private EditText searchEdit;
    /**
     * The current search, kept so a new search or onDestroy can cancel it.
     */
    private AbstractFetcher fetcher;

    /**
     * The name comes back from KEY_NAME as the first search text; the caller gets the result in
     * onActivityResult under requestCode.
     */
    public static void open(Activity activity, String name, int requestCode) {
        Intent intent = new Intent(activity, ActivityAlbumGetter.class);
        intent.putExtra("KEY_NAME", name);
        activity.startActivityForResult(intent, requestCode);
    }

    private static class ImageSearchFetcher extends AbstractFetcher {

        /**
         * The search words go to the AbstractFetcher constructor and are read back as url in
         * buildUrl.
         */
        ImageSearchFetcher(String words) {
            super(words);
        }

        @Override
        public String buildUrl() {
            try {
                // The words are URL-encoded as UTF-8, so "abbey road" becomes "abbey+road"; if
                // encoding throws, the raw words are appended.
                return searchAddress + URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
                return searchAddress + url;
            }
        }

        @Override
        public List<String> parseUrls(String html) {
            // LinkedHashSet drops repeats but keeps page order, so the grid shows each link once,
            // in the order found.
            Set<String> links = new LinkedHashSet<>();
            Matcher matcher = IMAGE_LINK.matcher(html);
            while (matcher.find()) {
                links.add(matcher.group());
            }
            return new ArrayList<>(links);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.dlg_manage_artwork);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        searchEdit = findViewById(R.id.search_edit_text);
        searchEdit.setText(getIntent().getStringExtra("KEY_NAME"));
        // Any editor action, not only the search key, starts a search; returning true consumes it.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        // Clearing the text starts no search, and an empty box is ignored by search().
        findViewById(R.id.search_edit_clear).setOnClickListener(v -> searchEdit.setText(""));
        // Tiles are 120 dp tall and fill a third of the width in the three-column grid.
        final int size = DimenUtil.dpToPx(this, 120);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(4, 4, 4, 4);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final String url = urls.get(position);
                // Glide is tied to this activity, so its loads follow the activity's lifecycle.
                Glide.with(ActivityAlbumGetter.this).load(url).into((ImageView) holder.itemView);
                // The listener is set again on each bind, so a recycled tile downloads its current
                // URL.
                holder.itemView.setOnClickListener(v -> download(url));
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        };
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.album_load_failed));
        // The first search runs at once with the name from the intent; a missing or blank name
        // leaves the grid untouched.
        search();
    }

    private void search() {
        String words = searchEdit.getText().toString().trim();
        // Blank input leaves the current results and any running fetch as they are.
        if (TextUtils.isEmpty(words)) {
            return;
        }
        if (fetcher != null) {
            fetcher.cancel();
        }
        emptyView.setLoading(true);
        fetcher = new ImageSearchFetcher(words);
        // The callback is set before start, so the result has a receiver.
        fetcher.setCallback(this);
        fetcher.start();
    }

    @Override
    public void onResult(FetchResult result) {
        emptyView.setLoading(false);
        urls.clear();
        // A null URL list is treated like an empty one and shows the failure text set in initView.
        if (result.getUrls() != null) {
            urls.addAll(result.getUrls());
        }
        adapter.notifyDataSetChanged();
        if (urls.isEmpty()) {
            emptyView.showEmpty();
        } else {
            emptyView.hideEmpty();
        }
    }

    private void download(final String url) {
        startLoading();
        ThreadPool.getExecutor().execute(() -> {
            // The file is named by the current time in milliseconds under files/artwork, always
            // with .jpg, so a PNG link still saves as <millis>.jpg.
            File file = new File(getFilesDir(), "artwork/" + System.currentTimeMillis() + ".jpg");
            boolean ok;
            // The directory is created on first use; the result of mkdirs is not checked, so a
            // failure shows up as a write error and leaves ok false.
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1; try-with-resources closes both
                // streams, even on error.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            // A final copy, because the lambda below can capture only effectively final values.
            final boolean saved = ok;
            // Setting the result and finishing happen on the main thread; a failed download leaves
            // the screen open with a toast, so another tile can be tried.
            runOnUiThread(() -> {
                stopLoading();
                if (saved) {
                    // The value is the path of the saved local file, not the web address that was
                    // tapped.
                    setResult(RESULT_OK, new Intent().putExtra("imageUrl", file.getPath()));
                    finish();
                } else {
                    ToastUtils.show(this, R.string.download_failed);
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any search still running when the screen goes away.
        if (fetcher != null) {
            fetcher.cancel();
        }
        super.onDestroy();
    }
}
