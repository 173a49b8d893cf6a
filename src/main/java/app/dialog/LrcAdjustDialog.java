/*
 * Lets the user shift the current track's lyric timing in 100 ms steps or reset it to zero, and
 * shows the offset in the dialog title. Every change goes through adjustLyricTime. It checks that
 * a valid track is playing, applies the change to the Music object, refreshes the label,
 * dispatches a MusicUpdateEvent and schedules a delayed database save. The back and forward
 * buttons repeat while held, through RepeatTouchListener callbacks to onRepeat, while the undo and
 * close buttons use onClick. Labels can only show after onCreateContentView has set titleView and
 * the two label strings.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.soundclip.RepeatTouchListener;
import com.lb.library.Action;
import com.lb.library.ColorUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.DelayExecutor;

import app.data.db.MusicManager;
import app.event.MusicUpdateEvent;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

public class LrcAdjustDialog extends BaseDialog implements View.OnClickListener, RepeatTouchListener.Callback {
    /**
     * Null until onCreateContentView runs, and updateOffsetLabel skips drawing while it is null.
     */
    private TextView titleView;
    private String progressLabel;
    private String normalLabel;

    public static LrcAdjustDialog newInstance() {
        return new LrcAdjustDialog();
    }

    /**
     * The action changes the music and returns whether anything changed. Returning false skips the
     * label update, the event and the save: for example, undo on an offset already at 0 returns
     * false, so nothing is dispatched or written.
     */
    private void adjustLyricTime(final Action<Music> action) {
        final Music music = AudioController.getInstance().getCurrentMusic();
        if (!music.isValid()) {
            ToastUtils.show(activity, R.string.no_music_playing);
            return;
        }
        if (!action.apply(music)) return;

        updateOffsetLabel(music.getLyricOffset());
        AudioController.getInstance().dispatchEvent(new MusicUpdateEvent(music));

        // Copies the id and offset into finals so the delayed task writes the value from the
        // moment it was scheduled. The task key is "lyric_offset_" plus the track id.
        final int id = music.getId();
        final int value = music.getLyricOffset();
        Runnable runnable = () -> MusicManager.getInstance().saveLyricOffset(id, value);
        DelayExecutor.execute("lyric_offset_" + id, runnable, 1500L);
    }

    /**
     * Offsets are milliseconds shown as seconds: -300 gives "-0.3s", 1200 gives "+1.2s" and 0
     * shows the normal-time label. The plus sign is added by hand, because float concatenation
     * prints only the minus.
     */
    private void updateOffsetLabel(int offset) {
        if (titleView != null) {
            final String text;
            if (offset == 0) {
                text = progressLabel + " : " + normalLabel;
            } else if (offset < 0) {
                text = progressLabel + " : " + (offset / 1000f) + "s";
            } else {
                text = progressLabel + " : +" + (offset / 1000f) + "s";
            }
            titleView.setText(text);
        }
    }


    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateOffsetLabel(music.getLyricOffset());
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object skinTag, View view) {
        if ("dialogLyricButton".equals(skinTag)) {
            // Tints the top compound drawable (index 1 of left, top, right, bottom), so views with
            // this tag need a top drawable.
            TextView textView = (AppCompatTextView) view;
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], skinConfig.getThemeColor());
            textView.setTextColor(skinConfig.getThemeColor());
            ViewBackgroundUtils.setBackground(textView, ColorUtils.createSelector(0, skinConfig.getSecondaryColor()));
            return true;
        } else if ("dialogButton".equals(skinTag)) {
            // A view with this tag that is not a TextView is still reported as handled, with no
            // styling applied.
            if (view instanceof TextView) {
                TextView button = (TextView) view;
                button.setTextColor(skinConfig.getThemeColor());
                ViewBackgroundUtils.setBackground(view, ColorUtils.createSelector(0, skinConfig.getSecondaryColor()));
            }
            return true;
        }
        return super.applySkin(skinConfig, skinTag, view);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = activity.getString(R.string.lrc_progress);
        normalLabel = activity.getString(R.string.lrc_time_normal);

        titleView = (TextView) view.findViewById(R.id.lyric_adjust_title);
        view.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both step buttons use the same 100-unit repeat listener setup, and onRepeat tells them
        // apart by view id.
        view.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        view.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));

        // Shows the starting offset for whatever is playing when the dialog is built.
        this.onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Undo sets the offset to zero only when it is non-zero, so a second undo does nothing.
        if (v.getId() == R.id.lrc_time_undo) {
            adjustLyricTime((music) -> {
                if (music.getLyricOffset() != 0) {
                    music.setLyricOffset(0);
                    return true;
                }
                return false;
            });

        } else if (v.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onRepeat(View view) {
        Action<Music> action;
        // Each repeat moves the offset by 100 ms: three repeats of back from 0 give -300, shown as
        // "-0.3s". Any other view id returns without a change.
        if (view.getId() == R.id.lrc_time_back) {
            action = (music) -> {
                music.setLyricOffset(music.getLyricOffset() - 100);
                return true;
            };
        } else if (view.getId() == R.id.lrc_time_forward) {
            action = (music) -> {
                music.setLyricOffset(music.getLyricOffset() + 100);
                return true;
            };
        } else return;
        adjustLyricTime(action);
    }
}
