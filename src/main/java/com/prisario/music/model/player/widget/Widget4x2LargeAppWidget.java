/*
 * Renders the large 4x2 home screen widget (skin type 4) for the current song, with no queue list.
 * updateWidget builds a new RemoteViews and decides on dark text, which needs a light saved
 * background, a cover bitmap and a light dominant color. It takes a WidgetStyle from WidgetUtils,
 * binds click intents, content and colors in that order, and pushes the result to every id in
 * appWidgetIds. Unlike the list widget, the cover also drives an overlay layer, and color binding
 * uses only the style, not the palette.
 */
package com.prisario.music.model.player.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.Logger;

import app.util.ColorUtils;

import free.download.mp3.audio.music.R;

public class Widget4x2LargeAppWidget extends BaseWidgetModel {

    public Widget4x2LargeAppWidget(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int computeSize(int size) {
        // The reported size is used unchanged.
        return size;
    }

    @Override
    public void updateWidget(Music music, PaletteColors paletteColors) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_large);
        boolean darkText = WidgetUtils.isLightBackground(4) && paletteColors.hasBitmap() && ColorUtils.isLightColor(paletteColors.getDominantColor());
        // The same type number, 4, is used for the light-background check, the style and the skin
        // intent, so all three read the same saved background setting.
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(4, darkText);
        bindClickIntents(views);
        bindContent(views, music, paletteColors, style);
        bindColors(views, music, style);
        try {
            // Failures are swallowed and logged only in debug builds, leaving the widget showing
            // its previous contents.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            if (Logger.DEBUG) Log.e("BaseAppWidget", e.getMessage());
        }
    }

    private void bindClickIntents(RemoteViews views) {
        // 按钮点击
        views.setOnClickPendingIntent(R.id.btnPlay, createBroadcastIntent(context, "music_action_play_pause"));
        views.setOnClickPendingIntent(R.id.btnPrevious, createBroadcastIntent(context, "music_action_previous"));
        views.setOnClickPendingIntent(R.id.btnNext, createBroadcastIntent(context, "music_action_next"));
        views.setOnClickPendingIntent(R.id.btnModeRandom, createBroadcastIntent(context, "ACTION_MODE_RANDOM"));
        views.setOnClickPendingIntent(R.id.btnModeLoop, createBroadcastIntent(context, "ACTION_MODE_LOOP"));
        views.setOnClickPendingIntent(R.id.btnFavourite, createBroadcastIntent(context, "opraton_action_change_favourite"));
        // The skin button is tied to type 4, so each tap advances only this widget kind's saved
        // background.
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 4));
        views.setOnClickPendingIntent(R.id.widget_layout, createContentIntent(context));
    }

    private void bindContent(RemoteViews views, Music music, PaletteColors paletteColors, WidgetUtils.WidgetStyle style) {
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist() + " \u2022 " + music.getAlbum());
        // Shows the queue position, for example "1 / 5", or "0 / 0" when the queue is empty.
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetUtils.getPositionText());
        Bitmap bitmap = paletteColors.getBitmap();
        int overlayAlpha;
        // A recycled bitmap counts as missing, because it can no longer be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", (int) (255.0F * style.albumAlpha));
            // With a cover, the stronger overlay drawable is used, and both the cover and the
            // overlay take the style's alpha. For example, style 3's albumAlpha of 0.7 gives 178.
            views.setInt(R.id.widget_iv_album_overlay, "setImageResource", R.drawable.shape_widget_overlay_bg_stronge);
            overlayAlpha = (int) (255.0F * style.albumAlpha);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, style.albumResId);
            views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", 255);
            // Without a cover, the default album drawable and the lighter overlay are both fully
            // opaque.
            views.setInt(R.id.widget_iv_album_overlay, "setImageResource", R.drawable.shape_widget_overlay_bg);
            overlayAlpha = 255;
        }
        // The overlay alpha is applied after either branch, so both paths set it exactly once.
        views.setInt(R.id.widget_iv_album_overlay, "setImageAlpha", overlayAlpha);

        // 播放模式图标
        views.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        // 播放按钮图标
        views.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayPauseIcon());
    }

    private void bindColors(RemoteViews views, Music music, WidgetUtils.WidgetStyle style) {
        // 背景
        views.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        // This inner background comes from the style's second color, which is separate from the
        // outer layout color.
        views.setInt(R.id.widget_linear, "setBackgroundColor", style.linearBackgroundColor);
        // 文字颜色
        views.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        views.setTextColor(R.id.widget_tv_small_music_artist, style.artistColor);
        // The index text shares the artist color, so it flips between light and dark with the rest
        // of the secondary text.
        views.setTextColor(R.id.widget_tv_small_music_index, style.artistColor);

        // 按钮颜色
        views.setInt(R.id.btnPlay, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnPrevious, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnNext, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnModeRandom, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnModeLoop, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnSkin, "setColorFilter", style.colorFilter);
        // An unfavourited song uses the normal icon tinted like the other buttons. A favourite
        // gets the selected icon with the fixed color 0xFFFF5A5A.
        if (!music.isFavorite()) {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            views.setInt(R.id.btnFavourite, "setColorFilter", style.colorFilter);
        } else {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
            views.setInt(R.id.btnFavourite, "setColorFilter", 0xFFFF5A5A);
        }
    }

   }
