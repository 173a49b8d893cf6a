/*
 * Provides small EditText helpers for reading text, capping its length, and colouring text, hint
 * and accent. The accent work is handed to EditTextHelper.
 */
package com.lb.library;

import android.text.InputFilter;
import android.widget.EditText;

import app.util.EditTextHelper;

public final class EditTextUtil {

    private EditTextUtil() {
    }

    /** The text, trimmed when asked; never null. */
    public static String getText(EditText editText, boolean trim) {
        // A null Editable is treated as "", so callers never need a null check.
        String text = editText.getText() == null ? "" : editText.getText().toString();
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces any filters already set on the field rather than adding to them.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Text and hint colours, and the accent on focus and selection. */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // The hint uses the text colour at alpha 0x80, about half opacity; for example, 0xFF333333
        // becomes 0x80333333.
        editText.setHintTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(textColor, 0x80));
        EditTextHelper.tintOnFocus(editText, accentColor);
        EditTextHelper.setHighlightAlpha(editText, accentColor, 0.3f);
    }
}
