/*
 * A letter strip that splits its height into equal cells, one per letter, and draws each letter
 * centred in its cell. The touched letter is drawn in the skin's theme colour and the rest in its
 * hint colour. A touch maps its y position to a cell and tells the listener only when the cell
 * changes. Lifting the finger clears the highlight.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.core.theme.skin.SkinManager;

/**
 * The letter strip beside a list; a touch on a letter reports it.
 */
public class RecyclerIndexBar extends View {

    interface OnLetterTouchListener {
        void onLetterTouched(int letterIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> letters = new ArrayList<>();
    private OnLetterTouchListener listener;
    /**
     * The highlighted cell, or -1 for none.
     */
    private int touched = -1;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    void setLetters(List<String> letters) {
        this.letters = letters;
        // An empty list hides the strip.
        setVisibility(letters.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        // For example, a height of 520 with 26 letters gives 20px cells.
        float cell = (float) getHeight() / letters.size();
        // The text fills 80% of a cell but no more than 70% of the width. For example, a 20px cell
        // on a 40px-wide strip gives 16px.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.7f));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touched ? SkinManager.getInstance().getCurrentSkin().getThemeColor()
                    : SkinManager.getInstance().getCurrentSkin().getHintColor());
            // The baseline sits three quarters down the cell, so letter 2 of a 20px cell lands at
            // y 55.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            // Returns false when there are no letters, so the touch goes on to other views.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling only clears the highlight; it does not report a letter.
            touched = -1;
        } else {
            // For example, y 105 on a 520px strip with 26 letters gives 5.25, which becomes 5.
            // Clamping sends drags above or below the strip to the first or last letter.
            int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / getHeight() * letters.size())));
            // Moving within the same cell does not repeat the scroll.
            if (index != touched) {
                touched = index;
                if (listener != null) {
                    listener.onLetterTouched(index);
                }
            }
        }
        invalidate();
        return true;
    }
}
