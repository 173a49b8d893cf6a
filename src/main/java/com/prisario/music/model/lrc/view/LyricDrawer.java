package com.prisario.music.model.lrc.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * What a LyricView shows: a message text or the synced lines of a lyric.
 */
public interface LyricDrawer {

    void reset();

    void setScaleX(float scaleX);

    void setScale(float scale);

    void onAttached(LyricView view);

    void onDetached(LyricView view);

    void setAlignX(int alignX);

    void setBounds(int left, int top, int right, int bottom);

    void setInterpolatorEnabled(boolean interpolator);

    void setTextSize(float textSize);

    void setTextColor(int color);

    void setLineSpacing(float lineSpacing);

    boolean onTouchEvent(LyricView view, MotionEvent event);

    void draw(Canvas canvas);

    /**
     * The playing time with the song's offset already added.
     */
    void setCurrentTime(long audioTimeMs);

    void setMaxLines(int maxLines);

    void setLineSize(int lineSize);

    void setAnimation(int animation);
}
