/*
 * Asks for a playlist name, then renames an existing set or creates a new playlist, opening it or
 * filling it with tracks depending on target. The factories put target, and the set for renames,
 * into the arguments. Track lists do not go in the Bundle: they travel through PreferenceUtils
 * under the "DialogNewPlayList" key, which onCreateView reads and onSaveInstanceState writes
 * again. The OK handler rejects empty names and names already in use before changing anything.
 * Every path past those checks ends with a state refresh and a dismiss.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.PreferenceUtils;
import com.lb.library.ToastUtils;

import app.data.db.MusicManager;
import app.event.MusicSetUpdateEvent;
import base.module.music.model.helper.PlaylistOpener;

import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class NewPlaylistDialog extends BaseFragment implements View.OnClickListener {

    private EditText editText;
    /**
     * Loaded from PreferenceUtils in onCreateView, not from the arguments; only target 2 uses it.
     */
    private List<Music> musics;
    // 0: create and open, 1: rename the given set, 2: create and add the musics
    private int target;
    /**
     * Only newInstanceForSet with target 1 puts a set in the arguments. For other targets
     * getParcelable finds no key and leaves this null.
     */
    private MusicSet set;

    public static NewPlaylistDialog newInstance(int target) {

        NewPlaylistDialog fragment = new NewPlaylistDialog();
        Bundle args = new Bundle();
        args.putInt("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    public static NewPlaylistDialog newInstanceForSet(MusicSet set, int target) {
        if (1 == target) {
            /* 修改操作 */
            NewPlaylistDialog fragment = new NewPlaylistDialog();
            Bundle args = new Bundle();
            args.putInt("target", target);
            args.putParcelable("set", set);
            fragment.setArguments(args);
            return fragment;
        }
        // For any target other than 1, the set is expanded into its tracks through MusicManager,
        // and the dialog receives that track list instead of the set.
        return newInstanceForMusics(MusicManager.getInstance().getMusics(set), target);
    }

    public static NewPlaylistDialog newInstanceForMusics(List<Music> musics, int target) {
        NewPlaylistDialog fragment = new NewPlaylistDialog();
        Bundle args = new Bundle();
        // Stored under a fixed preference key. onCreateView and onSaveInstanceState read and write
        // the same key.
        PreferenceUtils.put("DialogNewPlayList", musics);
        args.putInt("target", target);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getSoftInputMode() {
        return 37;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Edit texts tagged "dialogEditText" take the skin's text and theme colours; every other
        // tag is left to the base skinning.
        if ("dialogEditText".equals(tag)) {
            EditTextUtil.setColors((EditText) view, skinConfig.getTextColor(), skinConfig.getThemeColor());
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                String name = EditTextUtil.getText(editText, false);
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                // This check also runs for renames, so submitting a set's current name unchanged
                // shows the name-exists toast and keeps the dialog open.
                if (MusicManager.getInstance().isPlaylistExist(name)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                if(1 == target) {
                    // The copy is taken before renaming so the update event can carry both the old
                    // state and the renamed set.
                    MusicSet oldSet = new MusicSet();
                    oldSet.copyFrom(set);
                    MusicManager.getInstance().renamePlaylist(set, name);
                    set.setName(name);
                    ToastUtils.show(activity, R.string.rename_success);
                    AudioController.getInstance().dispatchEvent(new MusicSetUpdateEvent(oldSet, set));
                } else {
                    MusicSet musicSet = MusicManager.getInstance().createPlaylist(name);
                    if (2 == target) {
                        boolean flag = MusicManager.getInstance().addMusicsToSet(musics, musicSet.getId());
                        // The boolean from addMusicsToSet picks the toast: success, or the message
                        // that the list already contains the music.
                        ToastUtils.show(activity, flag ? R.string.succeed : R.string.list_contains_music);
                    } else if (0 == target) {
                        KeyboardUtil.hideSoftInput(editText, activity);
                        // Inside the playlist picker, the new set is handed back to that activity.
                        // Anywhere else, the playlist is opened by a runnable posted on the
                        // clicked view with a 100 ms delay.
                        if (activity instanceof ActivityPlaylistSelect) {
                            ((ActivityPlaylistSelect) activity).onPlaylistCreated(musicSet);
                        } else {
                            v.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    PlaylistOpener.open(activity, musicSet);
                                }
                            }, 100);
                        }
                    }
                }
                AudioController.getInstance().notifyStateRefresh();
                break;
            case R.id.dialog_button_cancel:
                // Cancel breaks to the shared dismiss. Unknown ids return without dismissing.
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // With no "target" argument the value is 0, the create-and-open mode.
            target = getArguments().getInt("target", 0);
            set = getArguments().getParcelable("set");
        }
        // Read for every target, including renames, which never use the list.
        musics = (List<Music>) PreferenceUtils.get("DialogNewPlayList", true);
        View view = inflater.inflate(R.layout.dialog_new_playlist, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        editText = view.findViewById(R.id.new_playlist_edittext);
        // Limits the name to 120 characters.
        EditTextUtil.setMaxLength(editText, 120);
        KeyboardUtil.showSoftInput(editText, activity);
        if (1 == target) {
            /* 修改操作 */
            TextView title = view.findViewById(R.id.new_playlist_title);
            title.setText(R.string.list_rename);
            editText.setText(set.getName());
        } else {
            // Proposes a default name: the new-list string, a space, then the smallest counter
            // from 1 not already taken. If names with suffixes 1 and 2 already exist, the loop
            // stops at 3.
            List<MusicSet> lists = MusicManager.getInstance().getMusicSets(true);
            List<String> names = new ArrayList<>(lists.size());
            for (MusicSet set : lists) {
                names.add(set.getName());
            }
            String input = activity.getString(R.string.new_list) + " ";
            int i = 1;
            while (names.contains(input + i)) {
                i++;
            }
            String name = input + i;
            editText.setText(name);
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Posted so the activity content drops focus after the current pass, once this view has
        // been created.
        content.post(new Runnable() {

            public void run() {
                content.clearFocus();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from OK, cancel or any other close, so the keyboard
        // opened in onCreateView is always hidden.
        KeyboardUtil.hideSoftInput(editText, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the list again so a recreated instance finds it under the key onCreateView reads.
        PreferenceUtils.put("DialogNewPlayList", musics);
    }
}
