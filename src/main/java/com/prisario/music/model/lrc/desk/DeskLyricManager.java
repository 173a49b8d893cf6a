/*
 * Keeps one floating lyric window in step with three inputs: the enabled preference, whether the
 * app's screens are hidden, and the overlay permission. updateWindow builds or removes the window
 * when these change. While the window exists, the manager listens to AudioController, starts a
 * lyric search for each song and feeds the playback position to the LyricView. Registered
 * listeners hear about preference changes and about the window appearing or going. Lock, size,
 * colour, alpha and position are read when the window is built, and drags write the position back.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.AppHolder;
import com.lb.library.DimenUtil;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.entity.Lyric;
import com.prisario.music.model.lrc.view.LyricLinesDrawer;
import com.prisario.music.model.lrc.view.LyricTextDrawer;
import com.prisario.music.model.lrc.view.LyricView;

import app.module.lyric.LrcSearchListener;
import app.module.lyric.LrcSearchManager;
import app.module.lyric.LrcSearchRequest;
import app.permission.miui.FloatWindowPermission;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating desktop lyric: a window over other apps with the current lyric line, shown while
 * it is enabled, the app is in the background and the overlay permission is granted. Unlocked it
 * can be dragged and has a lock button; locked it lets every touch through.
 */
public class DeskLyricManager implements ActivityReference, LrcSearchListener {
    /**
     * The stored preset position is reduced modulo five to index this table.
     */
    private static final int[] PRESET_COLORS = {0xFFFFFFFF, 0xFFFFEB3B, 0xFF4FC3F7, 0xFF81C784, 0xFFF06292};
    private static DeskLyricManager instance;
    /**
     * addListener refuses duplicates; callbacks loop over a copy, so a listener may remove itself
     * during one.
     */
    private final List<DeskLyricListener> listeners = new ArrayList<>();
    private boolean lyricVisible;
    private FrameLayout window;
    private LyricView lyricView;
    private TextView lockButton;
    private WindowManager.LayoutParams params;
    /**
     * The search for the playing song; canLoadLyric accepts a result only while the window exists
     * and the result's request equals this one, so a late result for an earlier song is dropped.
     */
    private LrcSearchRequest request;

    public interface DeskLyricListener {
        void setDeskSelectEnabled(boolean selected);

        void onDeskLyricStateChanged(boolean shown);
    }

    public static synchronized DeskLyricManager getInstance() {
        if (instance == null) {
            instance = new DeskLyricManager();
        }
        return instance;
    }

    public void addListener(DeskLyricListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeskLyricListener listener) {
        listeners.remove(listener);
    }

    public void setDeskLyricEnabled(boolean enabled) {
        MusicPreference.getInstance().setShowDesktopLyrics(enabled);
        for (DeskLyricListener listener : new ArrayList<>(listeners)) {
            listener.setDeskSelectEnabled(enabled);
        }
        updateWindow();
    }

    /**
     * True while the app has screens but none of them is visible.
     */
    public void setLyricVisible(boolean visible) {
        lyricVisible = visible;
        updateWindow();
    }

    public void setLocked(boolean locked) {
        MusicPreference.getInstance().setDeskLrcLock(locked);
        if (window != null) {
            applyLock();
            // Lock changes the window flags, which take effect only through updateViewLayout; with
            // no window, the saved preference is applied when the next one is built.
            getWindowManager().updateViewLayout(window, params);
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) AppHolder.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    private void updateWindow() {
        Context context = AppHolder.getInstance().getApplication();
        boolean show = lyricVisible && MusicPreference.getInstance().isShowDesktopLyrics()
                && FloatWindowPermission.hasPermission(context);
        // Nothing to do when the window already matches, shown and present or hidden and absent;
        // this also keeps addView and removeView from running twice.
        if (show == (window != null)) {
            return;
        }
        if (show) {
            window = new FrameLayout(context);
            lyricView = new LyricView(context);
            // -1 is MATCH_PARENT and -2 WRAP_CONTENT: a full-width strip 72 dp high, with the lock
            // button in the top end corner.
            window.addView(lyricView, new FrameLayout.LayoutParams(-1, DimenUtil.dpToPx(context, 72)));
            lockButton = new TextView(context);
            lockButton.setText(R.string.desk_lrc_lock);
            lockButton.setTextColor(0xFFFFFFFF);
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocked(true);
                }
            });
            window.addView(lockButton, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
            window.setOnTouchListener(new DragListener());
            MusicPreference preference = MusicPreference.getInstance();
            lyricView.setTextSize(preference.getDeskLrcSize());
            // abs then modulo keeps any stored position in 0..4: position 7 gives index 2.
            lyricView.setCurrentTextColor(PRESET_COLORS[Math.abs(preference.getDeskLrcPresetColorPosition()) % PRESET_COLORS.length]);
            window.setAlpha(preference.getDeskLrcAlpha());
            // Android 8 (API 26) and later require TYPE_APPLICATION_OVERLAY for windows over other
            // apps; older versions use TYPE_PHONE.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            params.y = preference.getDeskLrcPosition(DimenUtil.dpToPx(context, 120));
            applyLock();
            getWindowManager().addView(window, params);
            // Follows the player while shown: the playing song, its lyric and the position.
            AudioController.getInstance().addListener(this);
            // Primes the view with the current song and position, so it need not wait for the next
            // player callback.
            onMusicChanged(AudioController.getInstance().getCurrentMusic());
            onPositionChanged(AudioController.getInstance().getPosition());
        } else {
            // The listener goes first, and lyricView becomes null, so later callbacks and search
            // results find no view and are ignored.
            AudioController.getInstance().removeListener(this);
            getWindowManager().removeView(window);
            window = null;
            lyricView = null;
        }
        for (DeskLyricListener listener : new ArrayList<>(listeners)) {
            listener.onDeskLyricStateChanged(show);
        }
    }

    private void applyLock() {
        boolean locked = MusicPreference.getInstance().isDeskLrcLock();
        // Not focusable, so keys stay with the app below, and free to sit past the screen edges.
        // Locking adds NOT_TOUCHABLE so every touch passes through and hides the lock button, so
        // only setLocked(false) from elsewhere unlocks it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | (locked ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : 0);
        lockButton.setVisibility(locked ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMusicChanged(Music music) {
        // The request is replaced even with no window, so it always names the current song; the
        // search itself runs only while shown.
        request = music == null ? null : new LrcSearchRequest(music);
        if (lyricView != null && request != null) {
            lyricView.setTimeOffset(music.getLyricOffset());
            LrcSearchManager.search(request, this);
        }
    }

    @Override
    public boolean canLoadLyric(LrcSearchRequest request) {
        return lyricView != null && request.equals(this.request);
    }

    @Override
    public void onLyricLoaded(LrcSearchRequest request, Lyric lyric) {
        LyricLinesDrawer drawer = new LyricLinesDrawer(lyric);
        // With lineSize 1 the drawer shows the current line alone.
        drawer.setLineSize(1);
        lyricView.setLyricDrawer(drawer);
    }

    @Override
    public void onLyricFailed(LrcSearchRequest request) {
        // When no lyric is found, the song title is shown instead.
        lyricView.setLyricDrawer(new LyricTextDrawer(request.getTitle()));
    }

    @Override
    public void onPositionChanged(int position) {
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
    }

    private class DragListener implements View.OnTouchListener {
        private float downY;
        private int startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downY = event.getRawY();
                startY = params.y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The start y plus the finger's travel in screen coordinates, never above the top:
                // start 300, down at 800, move to 650 gives 150.
                params.y = Math.max(0, startY + (int) (event.getRawY() - downY));
                getWindowManager().updateViewLayout(window, params);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Saved once on release rather than on every move.
                MusicPreference.getInstance().setDeskLrcPosition(params.y);
            }
            return true;
        }
    }
}
