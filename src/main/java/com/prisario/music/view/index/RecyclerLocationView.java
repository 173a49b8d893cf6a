/*
 * A round button in the theme colour that is visible only while the playing row lies outside the
 * visible range of the attached list. attachTo adds a scroll listener, so each scroll calls
 * updateVisibility again, as do setPosition and setAllowShown. A click scrolls the row to the top
 * and hides the button. It follows one list at a time; attaching another list detaches the
 * previous one.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.theme.skin.SkinManager;

/**
 * The "locate the playing song" button: shown while the list scrolls and the playing row is off
 * screen; a click scrolls the list to it.
 */
public class RecyclerLocationView extends View implements View.OnClickListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    /**
     * -1 keeps the button hidden.
     */
    private int position = -1;
    /**
     * When false, the button stays hidden wherever the row is.
     */
    private boolean allowShown = true;

    /**
     * One listener instance is shared, so it has to be removed from a list before it is added to
     * another.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Starts hidden until updateVisibility decides.
        setVisibility(GONE);
    }

    public void attachTo(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            detachFrom(this.recyclerView);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        updateVisibility();
    }

    public void detachFrom(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
        // The listener is always removed, but state is reset and the button hidden only when the
        // list is the current one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
            setVisibility(GONE);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The adapter position of the playing row, -1 for none. */
    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    private void updateVisibility() {
        boolean show = false;
        // The visible range needs a LinearLayoutManager; with any other manager the button stays
        // hidden.
        if (allowShown && recyclerView != null && position >= 0
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            // If nothing is laid out, first is NO_POSITION and the button hides. With rows 10 to
            // 20 visible, position 25 shows it and 15 hides it; a partly visible row counts as
            // visible.
            show = first != RecyclerView.NO_POSITION && (position < first || position > last);
        }
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (recyclerView != null && position >= 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            // Hides at once instead of waiting for the next scroll update.
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fills the smaller side.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SkinManager.getInstance().getCurrentSkin().getThemeColor());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // Draws the white ring at r / 2.5 with a stroke of r / 6. For example, r 30 gives a ring
        // of radius 12 and a 5px stroke.
        paint.setStrokeWidth(r / 6);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r / 2.5f, paint);
    }
}
