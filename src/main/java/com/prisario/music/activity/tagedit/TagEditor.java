/*
 * Base for all tag editors. It is the TextWatcher that subclasses attach to their fields, and any
 * text change sets changed, which subclasses report from isModified.
 */
package com.prisario.music.activity.tagedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.prisario.music.activity.ActivityEditTags;

/**
 * 标签编辑器 基类
 *
 */
public abstract class TagEditor implements TextWatcher {
    protected ActivityEditTags activity;
    /**
     * Set true on the first edit and cleared by none of these editors, so typing and then
     * restoring the old text still counts as modified.
     */
    protected boolean changed;

    public TagEditor(ActivityEditTags activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changed = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public abstract void onArtworkChanged(Object extra);

    abstract public boolean isModified();

    public abstract void inflate(LinearLayout root);

    abstract public void saveChanges();

}
