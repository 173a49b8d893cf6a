/*
 * Starts a lyric search for a track as soon as its view is built, and offers follow-ups: edit or
 * add lyrics, search online with a typed query, open the lyric list, or reset the track's lyric
 * link. The search reports back through onLyricLoaded. That reveals the hidden edit button and,
 * for status 0 or 5, keeps the found Lyric so the edit dialog can open on it. Reset is shown only
 * when the track has a lyric path that does not start with "NONE".
 */
package app.dialog;

import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Lyric;
import com.prisario.music.entity.Music;
import com.lb.library.EditTextUtil;
import com.lb.library.ToastUtils;

import app.module.lyric.LrcFileSaver;
import app.module.lyric.LrcSearchListener;
import app.module.lyric.LrcSearchManager;
import app.module.lyric.LrcSearchRequest;

import free.download.mp3.audio.music.R;

public class LrcSearchDialog extends BaseFragment implements View.OnClickListener, LrcSearchListener {
    private TextView editButton;
    private EditText editText;

    private Music music;
    /**
     * Stays null unless a result with status 0 or 5 arrives. In that case LrcEditDialog opens in
     * add mode with an empty box.
     */
    private Lyric lyricResult;

    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog dialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean canLoadLyric(LrcSearchRequest request) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog before acting. An online search with empty input then
        // only shows a toast.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_button_search_edit:
                dismiss();
                LrcEditDialog.newInstance(music, lyricResult).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.dialog_button_search_online:
                // The query starts as the track title set in onCreateView.
                String input = EditTextUtil.getText(editText, false);
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                ActivityLrcNetSearch.start(activity, music, input);
                break;
            case R.id.dialog_button_ok:
                ActivityLyricList.start(activity, music);
                break;
            case R.id.lrc_search_reset:
                // Passes a null path to LrcFileSaver.updateLyric for this track.
                LrcFileSaver.updateLyric(music, null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View reset = view.findViewById(R.id.lrc_search_reset);
        // Needs the music argument, since it is read here without a null check.
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            reset.setVisibility(View.GONE);
        } else {
            reset.setOnClickListener(this);
        }
        editButton = (TextView) view.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until onLyricLoaded reports a result, which also sets its label to edit or
        // add.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.edittext);
        // Prefills the query with the title and selects all of it so typing replaces it.
        editText.setText(music.getTitle());
        Selection.selectAll(editText.getText());
        LrcSearchManager.search(new LrcSearchRequest(music), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        editText.requestFocus();
    }

    @Override
    public void onLyricLoaded(LrcSearchRequest request, Lyric lyric) {
        // editButton is null until the view is built, and the result is ignored then.
        if (editButton != null) {
            // For example, status 5 shows the edit label and stores the lyric, while status 3
            // shows the add label and leaves lyricResult unchanged.
            if (lyric.getStatus() == 0 || lyric.getStatus() == 5) {
                editButton.setText(R.string.equalizer_edit);
                lyricResult = lyric;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLyricFailed(LrcSearchRequest request) {

    }
}
