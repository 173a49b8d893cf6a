/*
 * Lets the user type or edit timestamped lyrics for a track and writes them to a lyric file.
 * newInstance puts the Music in the fragment arguments but the Lyric in PreferenceUtils under a
 * fixed key, and onCreateView reads both back. Existing lyric text is read on a TaskRunner thread
 * and posted to the main thread to fill the editor. On OK, the input is saved on a ThreadPool
 * thread to a path from LrcNetService. The result is reported on the main thread, and a successful
 * save also links the file to the track through LrcFileSaver.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Lyric;
import com.prisario.music.entity.Music;
import com.lb.library.DimenUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.MainHandler;
import com.lb.library.PreferenceUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtils;
import com.lb.library.thread.ThreadPool;

import app.data.db.TaskRunner;
import app.module.lyric.LrcFileSaver;
import app.module.lyric.LrcNetService;
import app.module.lyric.LyricReader;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

public class LrcEditDialog extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView; setLyricText and onResume assume it is already set.
     */
    private EditText editText;

    private Music music;
    /**
     * Null means the track has no lyric yet. That switches the title to the add variant and skips
     * loading.
     */
    private Lyric lyricText;

    public static LrcEditDialog newInstance(Music music, Lyric lyricText) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        // Only the Music is parcelled; the Lyric is stored through PreferenceUtils. The key must
        // match the one read in onCreateView.
        PreferenceUtils.put("DialogLrcEdit_lyricText", lyricText);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The read runs off the main thread, and the result is posted back because setLyricText
     * touches the EditText.
     */
    private void loadLyric(Lyric lyric) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final String content = LyricReader.read(lyric);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setLyricText(content);
                    }
                });
            }
        });
    }

    /**
     * Fills the editor only while it is empty, so text typed before a slow read finishes is not
     * overwritten. The hint carries a sample of the timestamped line format.
     */
    private void setLyricText(String text) {
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setText(text);
            editText.setHint(activity.getString(R.string.add_lyric_hint) + "\n\n" + "Example:\n\n"
                    + "[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here"
                    + "\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes"
                    + "\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it");
            // Moving the cursor to the start is posted to the view's queue, so it runs after this
            // call returns and leaves the top of the loaded lyrics in view. It is skipped for null
            // or empty text.
            if (text != null && text.length() > 0) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(0);
                    }
                });
            }
        }
    }

    @Override
    protected int calcHeight(Configuration configuration) {
        if (LayoutUtil.isLandscape(configuration)) {
            return (int) (LayoutUtil.getScreenHeight(activity) * 0.8f);
        } else {
            return (int) (LayoutUtil.getScreenWidth(activity) * 0.7f);
        }
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = ((EditText) view);
            editText.setTextColor(config.getTextColor());
            editText.setHintTextColor(config.getHintColor());
            // Translucent black hint on light skins, translucent white otherwise. It is set after
            // the skin hint colour, so it is the one that applies.
            editText.setHintTextColor(config.isLight() ? 0x4D000000 : 0x4DFFFFFF);
            ViewBackgroundUtils.setBackground(view, new ColorDrawable(0));
            return true;
        } else if ("dialogEditTextBackground".equals(tag)) {
            // Builds a 1 dp outlined box with 2 dp corners: a dark translucent stroke on light
            // skins and a light translucent one otherwise.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DimenUtil.dpToPx(view.getContext(), 1.0f), config.isLight() ? 0x26000000 : 0x4DFFFFFF);
            drawable.setCornerRadius(DimenUtil.dpToPx(view.getContext(), 2.0f));
            ViewBackgroundUtils.setBackground(view, drawable);
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_clear:
                // A lyric read still in flight can refill the box afterwards, since setLyricText
                // fills any empty editor.
                editText.setText("");
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                // An empty result shows an error toast and keeps the dialog open.
                final String input = EditTextUtil.getText(editText, true);
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog closes before saving starts; the background work still uses this
                // fragment's music, input and activity.
                dismiss();
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The path lookup and the file write both run on the pool thread. Only the
                        // toast and LrcFileSaver.updateLyric run on the main thread, and
                        // updateLyric runs only after a successful write.
                        final String path = LrcNetService.getLyricPath(music, music.getTitle());
                        final boolean saved = LrcNetService.saveLyric(input, path);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (saved) {
                                    ToastUtils.show(activity, R.string.audio_editor_succeed);
                                    LrcFileSaver.updateLyric(music, path);
                                } else {
                                    ToastUtils.show(activity, R.string.save_lyric_failed);
                                }
                            }
                        });
                    }
                });

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, music and lyricText stay null, and a null lyricText leads to the
            // empty-editor path below.
            music = getArguments().getParcelable("music");
            lyricText = (Lyric) PreferenceUtils.get("DialogLrcEdit_lyricText", true);
        }
        View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
        view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.lrc_edit_input);
        // setLyricText runs on both paths, so the hint is always set. With a lyric it runs later,
        // once the read completes.
        if (lyricText != null) {
            loadLyric(lyricText);
        } else {
            setLyricText(null);
        }
        ((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyricText != null ? R.string.edit_lyric : R.string.add_lyric);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume so the editor is ready for typing.
        editText.requestFocus();
    }

}
