/*
 * Renders the 4x4 home screen widget (skin type 5) for the current song. updateWidget builds a new
 * RemoteViews, takes a WidgetStyle for type 5, binds click intents, content and colors in that
 * order, and pushes the result to every id in appWidgetIds. Here the palette supplies only the
 * cover bitmap, and nothing reads its colors.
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

public class Widget4x4AppWidget extends BaseWidgetModel {

    public Widget4x4AppWidget(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int computeSize(int size) {
        // The reported size is used unchanged.
        return size;
    }

    @Override
    public void updateWidget(Music music, PaletteColors paletteColors) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);
        // Dark text depends only on whether the saved type 5 background is a light style (0 or 1).
        // The cover's colors are not checked, so a light background gives dark text even when
        // there is no cover.
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(5, WidgetUtils.isLightBackground(5));
        bindClickIntents(views);
        bindContent(views, music, paletteColors, style);
        bindColors(views, music, style);
        try {
            // Exceptions are caught and logged only in debug builds, so a failed update silently
            // keeps the old widget.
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
        // The skin intent carries type 5, matching the type used for the style, so a tap changes
        // the background this widget reads.
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 5));
        views.setOnClickPendingIntent(R.id.widget_layout, createContentIntent(context));
    }

    private void bindContent(RemoteViews views, Music music, PaletteColors paletteColors, WidgetUtils.WidgetStyle style) {
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        // The artist and album are joined with a bullet. A null field would appear as the text
        // "null", because string concatenation is used.
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist() + " \u2022 " + music.getAlbum());
        Bitmap bitmap = paletteColors.getBitmap();
        int alphaValue;
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            // The cover alpha follows the style. For example, albumAlpha 1.0 gives 255, and 0.4
            // gives 102.
            alphaValue = (int) (255.0F * style.albumAlpha);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, style.albumResId);
            // The default album drawable, chosen by the style for type 5 and the text shade, is
            // shown fully opaque.
            alphaValue = 255;
        }
        views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alphaValue);


        // 播放模式图标
        views.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        // 播放按钮图标
        views.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayPauseIcon());
    }

    private void bindColors(RemoteViews views, Music music, WidgetUtils.WidgetStyle style) {
        // 背景
        views.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        // The inner layout takes the style's second background color. This widget shows no
        // position text.
        views.setInt(R.id.widget_linear, "setBackgroundColor", style.linearBackgroundColor);
        // 文字颜色
        views.setTextColor(R.id.widget_tv_small_music_title, style.titleColor);
        views.setTextColor(R.id.widget_tv_small_music_artist, style.artistColor);

        // 按钮颜色
        views.setInt(R.id.btnPlay, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnPrevious, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnNext, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnModeRandom, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnModeLoop, "setColorFilter", style.colorFilter);
        views.setInt(R.id.btnSkin, "setColorFilter", style.colorFilter);
        // The favourite icon and its tint are chosen from the song's favourite flag. A favourite
        // uses the fixed color 0xFFFF5A5A instead of the style tint.
        if (!music.isFavorite()) {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            views.setInt(R.id.btnFavourite, "setColorFilter", style.colorFilter);
        } else {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
            views.setInt(R.id.btnFavourite, "setColorFilter", 0xFFFF5A5A);
        }
    }

   }
