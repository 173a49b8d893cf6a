/*
 * Builds the 4x1 widget: a title line, album art, transport, random and loop mode, favourite and
 * skin buttons. updateWidget makes a fresh RemoteViews, gets the style for widget number 1 from
 * WidgetUtils, binds click intents, content and colours, then pushes the result to every id at
 * once. The number 1 also goes into the skin intent, so a skin tap cycles this widget's
 * background.
 */
package com.prisario.music.model.player.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.Logger;

import free.download.mp3.audio.music.R;

public class Widget4x1 extends BaseWidgetModel {

    public Widget4x1(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    /**
     * Each button fires a broadcast whose action string WidgetClickEventReceiver maps to a player
     * command; a tap elsewhere on the layout opens the content intent.
     */
    private void bindButtons(RemoteViews views) {
        views.setOnClickPendingIntent(R.id.btnPlay, createBroadcastIntent(context, "music_action_play_pause"));
        views.setOnClickPendingIntent(R.id.btnPrevious, createBroadcastIntent(context,
                "music_action_previous"));
        views.setOnClickPendingIntent(R.id.btnNext, createBroadcastIntent(context, "music_action_next"));
        views.setOnClickPendingIntent(R.id.btnModeRandom, createBroadcastIntent(context,
                "ACTION_MODE_RANDOM"));
        views.setOnClickPendingIntent(R.id.btnModeLoop, createBroadcastIntent(context, "ACTION_MODE_LOOP"));
        views.setOnClickPendingIntent(R.id.btnFavourite, createBroadcastIntent(context,
                "opraton_action_change_favourite"));
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 1));
        views.setOnClickPendingIntent(R.id.widget_layout, createContentIntent(context));
    }

    private void bindContent(RemoteViews views, Music music, PaletteColors paletteColors, WidgetUtils.WidgetStyle widgetStyle) {
        // Title and artist share one line, e.g. "Song - Artist".
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle() + " - " + music.getArtist());
        Bitmap bitmap = paletteColors.getBitmap();
        // Loaded art is drawn at the style's alpha, e.g. albumAlpha 0.5 gives (int) 127.5 = 127.
        // The alpha call runs in both branches, so the style's fallback image is always fully
        // opaque.
        int alpha = 255;
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            alpha = (int) (widgetStyle.albumAlpha * 255.0F);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, widgetStyle.albumResId);
        }
        views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alpha);
        // Icons are chosen by WidgetUtils; this class only places them.
        views.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        views.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayPauseIcon());
    }

    private void bindColors(RemoteViews views, Music music, WidgetUtils.WidgetStyle widgetStyle) {
        views.setInt(R.id.widget_layout, "setBackgroundColor", widgetStyle.backgroundColor);
        views.setTextColor(R.id.widget_tv_small_music_title, widgetStyle.titleColor);
        views.setInt(R.id.btnPlay, "setColorFilter", widgetStyle.colorFilter);
        views.setInt(R.id.btnPrevious, "setColorFilter", widgetStyle.colorFilter);
        views.setInt(R.id.btnNext, "setColorFilter", widgetStyle.colorFilter);
        views.setInt(R.id.btnModeRandom, "setColorFilter", widgetStyle.colorFilter);
        views.setInt(R.id.btnModeLoop, "setColorFilter", widgetStyle.colorFilter);
        views.setInt(R.id.btnSkin, "setColorFilter", widgetStyle.colorFilter);
        // A favourite song gets the selected drawable and a fixed filter colour that ignores the
        // style; otherwise the plain drawable takes the style's filter.
        int favouriteFilterColor, favouriteImageResId;
        if (!music.isFavorite()) {
            favouriteImageResId = R.drawable.widget_favourite;
            favouriteFilterColor = widgetStyle.colorFilter;
        } else {
            favouriteImageResId = R.drawable.widget_favourite_selected;
            favouriteFilterColor = -42406;
        }
        views.setImageViewResource(R.id.btnFavourite, favouriteImageResId);
        views.setInt(R.id.btnFavourite, "setColorFilter", favouriteFilterColor);
    }

    @Override
    public void updateWidget(Music music, PaletteColors paletteColors) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);
        WidgetUtils.WidgetStyle widgetStyle = WidgetUtils.createStyle(1,
                WidgetUtils.isLightBackground(1));
        bindButtons(views);
        bindContent(views, music, paletteColors, widgetStyle);
        bindColors(views, music, widgetStyle);
        try {
            // Failures are caught and logged only in debug builds, so a failed push never reaches
            // the caller.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                Log.e("BaseAppWidget", e.getMessage());
            }
        }
    }

    @Override
    protected int computeSize(int screenWidth) {
        // A quarter of the screen width, e.g. 1080 px gives 270.
        return screenWidth / 4;
    }
}
