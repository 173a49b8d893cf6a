/*
 * Searches the web for a song's lyrics in an embedded browser and saves lyrics the user copies
 * there. The search query is built from the song name, a fixed suffix and the artist, then loaded
 * with JavaScript enabled. A clipboard listener watches for new copied text and switches the
 * bottom prompt from a tip to a yes/cancel confirmation. On yes, lyrics are fetched off the UI
 * thread and checked against the copied text. They are saved only if valid, and then the screen
 * closes. The clipboard listener and the web view are released in onDestroy.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.AndroidUtil;
import com.lb.library.Logger;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.ThreadPool;
import com.lb.library.web.SimpleWebView;

import app.module.lyric.LrcFileSaver;
import app.module.lyric.LrcNetService;
import app.util.ToolbarUtil;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

import java.net.URLEncoder;

public class ActivityLrcNetSearch extends BaseActivity implements ClipboardManager.OnPrimaryClipChangedListener, View.OnClickListener {

    private SimpleWebView webView;
    private Music music;
    private String musicName;
    private ClipboardManager clipboardManager;
    /**
     * The last clipboard text offered to the user. It starts empty and is reset by cancel, so
     * copying the same text again prompts again.
     */
    private String copiedText = "";
    private View bottomLayout;
    /**
     * True while the confirmation prompt shows. It decides whether the OK button triggers a save
     * or only dismisses the tip.
     */
    private boolean promptVisible;

    /**
     * For name "Song" and artist "Artist", this builds "lyrics Song.lrc Artist", which UTF-8 URL
     * encoding turns into "lyrics+Song.lrc+Artist". The artist part is added only when a song with
     * a non-empty artist exists. If encoding throws, the unencoded text is returned.
     */
    private static String buildSearchQuery(Music music, String musicName) {
        StringBuffer sb = new StringBuffer();
        sb.append("lyrics ");
        sb.append(musicName);
        sb.append(".lrc");
        if (music != null && !TextUtils.isEmpty(music.getArtist())) {
            sb.append(" ");
            sb.append(music.getArtist());
        }
        String query = sb.toString();
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception ex) {
            Logger.logException("ActivityLrcNetSearch", ex);
        }
        return query;
    }

    public static void start(Context context, Music music, String musicName) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", musicName);
        AndroidUtil.startActivity(context, intent);
    }

    /**
     * The plain tip hides the cancel button and clears the prompt flag, so OK then only hides the
     * layout.
     */
    private void showDefaultTips() {
        promptVisible = false;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        ((TextView) bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_1);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showConfirmTips() {
        promptVisible = true;
        bottomLayout.findViewById(R.id.dialog_button_cancel).setVisibility(View.VISIBLE);
        ((TextView) bottomLayout.findViewById(R.id.dialog_button_ok)).setText(R.string.yes);
        ((TextView) bottomLayout.findViewById(R.id.dialog_message)).setText(R.string.search_lyrics_tips_2);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStatusBarColor(SkinConfig skinConfig) {
        return 0xFFFFFFFF;
    }

    @Override
    protected boolean isStatusBarLight(SkinConfig skinConfig) {
        return true;
    }

    @Override
    protected boolean isToolbarLight(SkinConfig skinConfig) {
        return false;
    }

    /**
     * The web view's progress bar and the rounded bottom panel use fixed colors, not skin colors,
     * which matches the fixed white status bar above.
     */
    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        Drawable drawable = ColorUtils.createProgressDrawable(0x2a000000, 0xffee980d, 0x10);
        webView.getProgressBar().setProgressDrawable(drawable);
        int radius = DimenUtil.dpToPx(this, 12);
        ViewBackgroundUtils.setBackground(bottomLayout, ColorUtils.createRoundDrawable(radius, 0xffee980d));
    }

    /**
     * Back first moves back through the web page history. The activity closes only when the web
     * view has no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                bottomLayout.setVisibility(View.GONE);
                // The fetch runs only if a confirmation was showing and text was copied. validity
                // is then checked on the pool thread by comparing the copied text with the fetched
                // content. Saving and finishing happen back on the UI thread, and only with a song
                // present; otherwise a failure toast shows.
                if (promptVisible && !TextUtils.isEmpty(copiedText)) {
                    ThreadPool.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String content = LrcNetService.fetch(music, musicName);
                            boolean valid = LrcNetService.isValidLyric(copiedText, content);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (valid && music != null) {
                                        LrcFileSaver.save(music, content);
                                        finish();
                                    } else {
                                        ToastUtils.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.dialog_button_cancel:
                bottomLayout.setVisibility(View.GONE);
                copiedText = "";
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtil.applyToolbar(toolbar);
        webView = (SimpleWebView) rootView.findViewById(R.id.lrc_web_view);
        // JavaScript is enabled before the search page loads.
        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(LrcNetService.searchUrl + buildSearchQuery(music, musicName));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard watching starts after the page is requested. The bottom layout is looked up
        // right after, before the first clipboard event can use it.
        clipboardManager.addPrimaryClipChangedListener(this);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        showDefaultTips();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    /**
     * A missing or empty name falls back to the song's title, or to "unknown" when no song was
     * passed.
     */
    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (TextUtils.isEmpty(musicName)) {
            musicName = music != null ? music.getTitle() : "unknown";
        }
        return super.parseIntent(savedInstanceState);
    }

    /**
     * Removing the clipboard listener matters because the system clipboard service would otherwise
     * keep calling this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Only the first clip item's text counts. Empty text, or text equal to what was already
     * offered, is ignored, so repeated change events for the same copy prompt only once.
     */
    @Override
    public void onPrimaryClipChanged() {
        if (clipboardManager.hasPrimaryClip()) {
            ClipData data = clipboardManager.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                CharSequence text = data.getItemAt(0).getText();
                String content = text != null ? text.toString() : null;
                if (!TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(copiedText) || !copiedText.equals(content)) {
                        copiedText = content;
                        showConfirmTips();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
