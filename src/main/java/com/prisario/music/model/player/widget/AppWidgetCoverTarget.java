/*
 * Delivers a Glide load of PaletteColors for one song to a widget, but only while that song is
 * still the one AudioController reports as current, so late results for a skipped track are
 * dropped. A successful load passes the loaded colors. A failed or cleared load falls back to
 * PaletteColors.empty(). Each delivered update calls BaseAppWidget.markUpdated before
 * widget.updateWidget.
 */
package com.prisario.music.model.player.widget;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.widget.BaseAppWidget;
import com.lb.library.Logger;

public class AppWidgetCoverTarget extends com.bumptech.glide.request.target.CustomTarget<PaletteColors> {
    private final AppWidget widget;
    private final Music music;

    public AppWidgetCoverTarget(AppWidget widget, Music music) {
        // The requested image dimensions come from the widget, so Glide decodes the cover at the
        // size this widget reports.
        super(widget.getSize(), widget.getSizeHint());
        this.widget = widget;
        this.music = music;
    }

    @Override
    public void onResourceReady(PaletteColors resource, com.bumptech.glide.request.transition.Transition<? super PaletteColors> glideAnimation) {
        if (Logger.DEBUG) Log.e("BaseAppWidget", "onResourceReady");
        // Compares with the controller's current song at delivery time rather than at request
        // time, because the track may have changed while the load was in flight.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(widget);
            widget.updateWidget(music, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(widget);
            widget.updateWidget(music, PaletteColors.empty());
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholderDrawable) {
        // A cleared load still repaints the widget with empty colors, which drops the cover
        // bitmap, as long as the song is still current.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(widget);
            widget.updateWidget(music, PaletteColors.empty());
        }
    }
}
