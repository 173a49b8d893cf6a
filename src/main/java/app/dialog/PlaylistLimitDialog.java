/*
 * Lets the user choose a playlist size limit from a column of option rows, one of which takes a
 * custom number typed into an edit text. Each child of the container is a row whose first child
 * carries the selected state. onCreateView seeds that state from PlaylistLimitStore, and a row tap
 * moves it. OK saves the selected index, with -1 as the size for preset rows or the parsed number
 * for the custom row, then dismisses.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.StringUtil;
import com.lb.library.ToastUtils;

import app.playlist.PlaylistLimitStore;

import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

public class PlaylistLimitDialog extends BaseFragment implements View.OnClickListener {

    private ViewGroup limitContainer;
    private EditText limitEdit;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtil.setColors(editText, skinConfig.getTextColor(), skinConfig.getThemeColor());
            editText.setHintTextColor(skinConfig.isLight() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // The selection is read from the rows' selected state, not stored in a field.
                int index = getSelectedLimitIndex();
                // index 7 takes its size from the edit text
                if (index != 7) {
                    // Preset rows save -1 as the size.
                    PlaylistLimitStore.save(index, -1);
                } else {
                    // Text that cannot be parsed becomes -1. That value, like zero or any negative
                    // entry, shows the error toast and keeps the dialog open.
                    int limit = StringUtil.parseInt(EditTextUtil.getText(limitEdit, true), -1);
                    if (limit <= 0) {
                        ToastUtils.show(activity, R.string.input_error);
                        return;
                    }
                    PlaylistLimitStore.save(index, limit);
                }
            // After saving, the OK case falls through to cancel's break, so both reach the dismiss
            // at the end.
            case R.id.dialog_button_cancel:
                break;
            default:
                // Any other clicked view is treated as a row. Only the clicked row's first child
                // is marked selected; all the others are cleared. This path returns without
                // dismissing.
                for (int i = 0; i < limitContainer.getChildCount(); i++) {
                    ViewGroup group = (ViewGroup) limitContainer.getChildAt(i);
                    group.getChildAt(0).setSelected(v == group);
                }
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        limitContainer = view.findViewById(R.id.playlist_limit_container);
        int index = PlaylistLimitStore.getSelectedIndex();
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) limitContainer.getChildAt(i);
            // Restores the saved selection and makes each row a click target for this dialog.
            group.getChildAt(0).setSelected(i == index);
            group.setOnClickListener(this);
        }
        limitEdit = view.findViewById(R.id.playlist_limit_edittext);
        limitEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the edit text counts as a tap on its parent row, so starting to
                    // type a custom size also selects that row.
                    onClick((View) limitEdit.getParent());
                }
            }
        });
        int size = PlaylistLimitStore.getCustomLimit();
        // Only a positive stored size is put into the field; otherwise it stays empty.
        if(size > 0) {
            limitEdit.setText(String.valueOf(size));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtil.hideSoftInput(limitEdit, activity);
    }

    private int getSelectedLimitIndex() {
        for (int i = 0; i < limitContainer.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) limitContainer.getChildAt(i);
            if(group.getChildAt(0).isSelected()) {
                return i;
            }
        }
        // If no row is selected, the method falls back to index 4.
        return 4;
    }
}
