/*
 * Builds a settings row in code from four layout attributes. When the row has a key, it stores the
 * check state as a boolean in MusicPreference. onClick handles taps: a click listener set by the
 * caller takes the click over entirely. Otherwise a visible box flips, the new state is saved and
 * the change listener is told. isSelected and setSelected are redirected to the check box, so the
 * row's selected state is its stored setting.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.MusicPreference;

/**
 * One settings row: title, summary, a tip on the right and, when checkable, a select box whose
 * state is kept in MusicPreference under the row's key. Layout attributes: android:title,
 * android:key, android:defaultValue, android:checkable.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean isChecked);
    }

    /** Sorted by id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.title, android.R.attr.checkable, android.R.attr.key, android.R.attr.defaultValue};

    private final TextView summary;
    private final TextView tips;
    private final CheckBox selectBox;
    /**
     * Null when android:key is absent; then nothing is stored, and setDefaultValue shows its
     * argument as given.
     */
    private final String key;
    private OnPreferenceChangedListener listener;
    /**
     * The caller's listener, kept here because setOnClickListener is overridden; the view's real
     * listener is always this row.
     */
    private OnClickListener clickListener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The indices follow ATTRS: 0 title, 1 checkable, 2 key, 3 defaultValue.
        CharSequence title = a.getText(0);
        boolean checkable = a.getBoolean(1, false);
        key = a.getString(2);
        boolean defaultValue = a.getBoolean(3, false);
        // Values are read out before recycling, since the TypedArray must not be used afterwards.
        a.recycle();

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take the leftover space, leaving the tips
        // and the box at their natural width on the right.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setText(title);
        titleView.setTag("titleColor");
        texts.addView(titleView);
        summary = new TextView(context);
        summary.setTextSize(13);
        summary.setTag("dialogMessage");
        summary.setVisibility(GONE);
        texts.addView(summary);
        tips = new TextView(context);
        tips.setTag("dialogMessage");
        tips.setVisibility(GONE);
        addView(tips);
        selectBox = new CheckBox(context);
        selectBox.setTag("selectBox");
        // The box does not take taps, so taps reach the row's onClick and only the row changes the
        // state.
        selectBox.setClickable(false);
        selectBox.setVisibility(checkable ? VISIBLE : GONE);
        addView(selectBox);
        // Only checkable rows load a state, so for a checkable row a stored false wins over a
        // default of true.
        if (checkable) {
            setDefaultValue(defaultValue);
        }
        // super is needed because this class's override only records the caller's listener.
        super.setOnClickListener(this);
    }

    public void setSummeryOn(String text) {
        summary.setText(text);
        // Null or empty text hides the summary line, so it takes no space.
        summary.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        setTips(getContext().getString(resId));
    }

    public void setTips(String text) {
        tips.setText(text);
        tips.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** The state shown while nothing is stored under the key. */
    public void setDefaultValue(boolean value) {
        // A stored value wins; the argument is shown only when nothing is stored under the key.
        selectBox.setChecked(key == null ? value : MusicPreference.getInstance().getBoolean(key, value));
    }

    /** Sets and stores the state, without telling the listener; setSelected does the same. */
    public void setChecked(boolean checked) {
        selectBox.setChecked(checked);
        if (key != null) {
            // Written on every call, even when the value did not change.
            MusicPreference.getInstance().setBoolean(key, checked);
        }
    }

    @Override
    public boolean isSelected() {
        // The state comes from the box, not from View's own selected flag, which setSelected never
        // changes.
        return selectBox.isChecked();
    }

    @Override
    public void setSelected(boolean selected) {
        setChecked(selected);
    }

    public View getSelectBox() {
        return selectBox;
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // A row with a click handler leaves its state to that handler.
            clickListener.onClick(this);
        } else if (selectBox.getVisibility() == VISIBLE) {
            setChecked(!selectBox.isChecked());
            if (listener != null) {
                // The listener receives the new state after it has been stored.
                listener.onPreferenceChanged(this, selectBox.isChecked());
            }
        }
    }
}
