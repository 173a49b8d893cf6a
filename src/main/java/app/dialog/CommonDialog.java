/*
 * A generic confirm/cancel dialog whose title, message, OK label and optional checkbox row are
 * filled in by a DialogAction chosen from the "mode" argument. ActionData does not travel in the
 * Bundle. newInstanceWithData stores it under "BaseDialogBinding_DATA" with PreferenceUtils,
 * onCreateView reads it back, and onSaveInstanceState stores it again so a recreated dialog can
 * read it. During onCreateView the action's setupDialog configures the views through the public
 * setters. OK goes to onConfirm, and onDestroyView calls onCancel whenever an action exists,
 * whichever button closed the dialog. If no action can be created, the dialog dismisses itself.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.ColorUtil;
import com.lb.library.PreferenceUtils;

import app.dialog.action.ActionData;
import app.dialog.action.DialogAction;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

public class CommonDialog extends BaseFragment implements View.OnClickListener {
    private ActionData data;
    private DialogAction binding;
    private View root;
    private TextView okButton;
    private TextView titleView;
    private TextView messageView;
    private View extraLayout;
    private AppCompatImageView deleteSelectIcon;

    /**
     * For modes that need no ActionData: only the mode goes into the arguments.
     */
    public static CommonDialog newInstance(int num) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", num);
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setArguments(bundle);
        return commonDialog;
    }

    public static CommonDialog newInstanceWithData(int num, ActionData actionData) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", num);
        // A null actionData is simply not stored; onCreateView still passes whatever it reads
        // under the key to DialogAction.create.
        if (actionData != null) {
            PreferenceUtils.put("BaseDialogBinding_DATA", actionData);
        }
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setArguments(bundle);
        return commonDialog;
    }

    /**
     * Lets the DialogAction reach the host activity from its setupDialog and onConfirm callbacks.
     */
    public Activity getHostActivity() {
        return this.activity;
    }

    public AppCompatImageView getDeleteSelectIcon() {
        return this.deleteSelectIcon;
    }

    /**
     * This setter and the others below dereference views that are assigned in onCreateView, so
     * they work only from setupDialog onward.
     */
    public void setMessage(int textRes) {
        setMessageText(this.activity.getString(textRes));
    }

    @Override
    public	boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        // Tints the view with the text color whether it is a TextView or an ImageView. The tag
        // counts as handled (returns true) even for other view types.
        if ("dialogMessage".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinConfig.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            if (view instanceof ImageView) {
                // The checkbox icon is drawn in the text color normally and in the theme color
                // when selected.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector(skinConfig.getTextColor(), skinConfig.getThemeColor()));
            }
            return true;
        } else {
            return super.applySkin(skinConfig, obj, view);
        }
    }

    public void setMessageText(CharSequence charSequence) {
        this.messageView.setText(charSequence);
    }

    public void setOkText(int textRes) {
        setOkText(this.activity.getString(textRes));
    }

    @Override
    public	void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            // OK does not dismiss here; closing the dialog is left to the action's onConfirm.
            this.binding.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // The extra row toggles the icon's selected state, which acts as the checkbox value;
            // actions read it through getDeleteSelectIcon.
            AppCompatImageView appCompatImageView = this.deleteSelectIcon;
            appCompatImageView.setSelected(!appCompatImageView.isSelected());
        }
    }

    @Override
    public	View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.root = layoutInflater.inflate(R.layout.dialog_common, null);
        this.titleView = this.root.findViewById(R.id.dialog_title);
        this.messageView = this.root.findViewById(R.id.dialog_message);
        this.extraLayout = this.root.findViewById(R.id.dialog_commen_extra_layout);
        this.deleteSelectIcon = this.root.findViewById(R.id.dialog_commen_delete_select);
        // The extra row is hidden by default; an action shows it with setExtraVisible.
        this.extraLayout.setVisibility(View.GONE);
        this.extraLayout.setOnClickListener(this);
        this.okButton = this.root.findViewById(R.id.dialog_button_ok);
        this.okButton.setOnClickListener(this);
        this.root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Data is read only when arguments exist, which both factory methods guarantee.
            this.data = (ActionData) PreferenceUtils.get("BaseDialogBinding_DATA", true);
            this.binding = DialogAction.create(arguments.getInt("mode"), this.data);
        }
        if (this.binding != null) {
            this.binding.setupDialog(this);
        } else {
            // Without an action the dialog has nothing to show or confirm.
            dismiss();
        }
        return this.root;
    }

    @Override
    public	void onDestroyView() {
        if (this.binding != null) {
            // Runs on every view teardown, after OK as well as after cancel or back.
            this.binding.onCancel(this);
        }
        super.onDestroyView();
    }

    @Override
    public	void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The data was read out of PreferenceUtils in onCreateView, so it is put back here for the
        // recreated instance to read.
        if (this.data != null) {
            PreferenceUtils.put("BaseDialogBinding_DATA", this.data);
        }
    }

    public void setOkText(String text) {
        this.okButton.setText(text);
    }

    public void setExtraVisible(boolean z) {
        this.extraLayout.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int textRes) {
        setTitle(this.activity.getString(textRes));
    }

    public void setTitle(String str) {
        this.titleView.setText(str);
    }
}
