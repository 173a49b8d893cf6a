/*
 * Draws a toggle box over the image: an outlined square when unselected and a filled one when
 * selected, in the colour from the image tint. A click goes through onClick to the private
 * setSelected with fromUser true. The public setSelected reports fromUser false. The listener
 * hears only real changes of state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * A check box drawn as a square, filled while selected, in its tint (skin tag "selectBox"). A
 * click toggles it and reports the change as coming from the user.
 */
public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox box, boolean fromUser, boolean selected);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This view is its own click listener, so an outside setOnClickListener would stop the
        // toggling.
        setOnClickListener(this);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // A change made in code is reported as not coming from the user.
        setSelected(selected, false);
    }

    private void setSelected(boolean selected, boolean fromUser) {
        // This must be computed before the super call, which updates isSelected. Setting the same
        // state again notifies no one.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && listener != null) {
            listener.onSelectChanged(this, fromUser, selected);
        }
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected(), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ColorStateList tint = ImageViewCompat.getImageTintList(this);
        // Uses the tint's colour for the current drawable state, or opaque grey when there is no
        // tint.
        paint.setColor(tint != null ? tint.getColorForState(getDrawableState(), tint.getDefaultColor()) : 0xFF808080);
        // The stroke is 2dp. For example, density 3 gives 6px.
        float stroke = getResources().getDisplayMetrics().density * 2;
        paint.setStrokeWidth(stroke);
        paint.setStyle(isSelected() ? Paint.Style.FILL : Paint.Style.STROKE);
        // Insetting by the stroke inside the padding keeps the outline from being clipped. For
        // example, a 48px view with no padding and a 6px stroke draws from 6 to 42.
        canvas.drawRect(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke, paint);
    }
}
