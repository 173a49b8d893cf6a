/*
 * Single-line text view that switches between a marquee and an end ellipsis. A marquee scrolls
 * only while the view is selected or focused. So setHorizontalScrollable sets both the ellipsize
 * mode and the selected state, and isFocused reports true in marquee mode.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line text that scrolls sideways while the marquee is on.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(scrollable);
    }

    @Override
    public boolean isFocused() {
        // Claiming focus in marquee mode keeps it scrolling even when another view holds the real
        // focus.
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE || super.isFocused();
    }
}
