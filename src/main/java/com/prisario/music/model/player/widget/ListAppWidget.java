/*
 * Renders the list-style home screen widget (skin type 6): the current song's text, cover and
 * controls, plus a scrolling queue list backed by a remote adapter service. updateWidget builds a
 * fresh RemoteViews each time. It works out whether text should be dark, gets a WidgetStyle from
 * WidgetUtils, and then runs three binders in turn: click intents, content, then colors. The
 * finished views go to AppWidgetManager for every id in appWidgetIds, and the list is then told
 * its data changed. Content and colors read the same style object, so both must use the same
 * widget type.
 */
package com.prisario.music.model.player.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.PaletteColors;
import com.lb.library.Logger;

import app.util.ColorUtils;

import free.download.mp3.audio.music.R;

public class ListAppWidget extends BaseWidgetModel {
    public ListAppWidget(int[] appWidgetIds) {
        super(appWidgetIds);
    }

    @Override
    protected int computeSize(int size) {
        // The reported size is cut to a quarter, for example 400 becomes 100.
        return size / 4;
    }

    @Override
    public void updateWidget(Music music, PaletteColors paletteColors) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        // Dark text needs all three conditions: the saved background for type 6 is a light style
        // (0 or 1), a cover bitmap exists, and its dominant color is light. Otherwise the text
        // stays light.
        boolean darkText = WidgetUtils.isLightBackground(6) && paletteColors.hasBitmap() && ColorUtils.isLightColor(paletteColors.getDominantColor());
        WidgetUtils.WidgetStyle style = WidgetUtils.createStyle(6, darkText);
        bindClickIntents(views);
        bindContent(views, music, paletteColors, style);
        bindColors(views, music, paletteColors, style);
        // Any exception from the widget manager is swallowed, and it is logged only in debug
        // builds, so a failed push leaves the previous widget contents on screen.
        try {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, views);
            // Without this call the list's remote adapter would keep showing its old rows even
            // though the rest of the widget was refreshed.
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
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
        // The skin button carries the widget type, so the skin change applies to type 6's saved
        // background.
        views.setOnClickPendingIntent(R.id.btnSkin, createSkinIntent(context, 6));
        views.setOnClickPendingIntent(R.id.widget_layout, createContentIntent(context));
        // The list items come from a service intent built with these widget ids, and the pending
        // intent template is the base intent that each row's click fills in.
        views.setRemoteAdapter(R.id.widget_listview, createServiceIntent(context, appWidgetIds));
        views.setPendingIntentTemplate(R.id.widget_listview, createClickIntent(context));
    }

    private void bindContent(RemoteViews views, Music music, PaletteColors paletteColors, WidgetUtils.WidgetStyle style) {
        views.setTextViewText(R.id.widget_tv_small_music_title, music.getTitle());
        views.setTextViewText(R.id.widget_tv_small_music_artist, music.getArtist() + " \u2022 " + music.getAlbum());
        // Position text comes from the shared player queue, for example "3 / 10".
        views.setTextViewText(R.id.widget_tv_small_music_index, WidgetUtils.getPositionText());
        Bitmap bitmap = paletteColors.getBitmap();
        int alphaValue;
        if (bitmap != null && !bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.widget_iv_album_pic, bitmap);
            // The cover is drawn with the style's transparency. For example, albumAlpha 0.4 gives
            // 102, and 0.7 gives 178 because the cast truncates 178.5.
            alphaValue = (int) (255.0F * style.albumAlpha);
        } else {
            views.setImageViewResource(R.id.widget_iv_album_pic, style.albumResId);
            // The fallback drawable from the style is shown fully opaque.
            alphaValue = 255;
        }
        views.setInt(R.id.widget_iv_album_pic, "setImageAlpha", alphaValue);
        // 播放模式图标
        views.setImageViewResource(R.id.btnModeRandom, WidgetUtils.getRandomModeIcon());
        views.setImageViewResource(R.id.btnModeLoop, WidgetUtils.getLoopModeIcon());
        // 播放按钮图标
        views.setImageViewResource(R.id.btnPlay, WidgetUtils.getPlayPauseIcon());
        // 列表空视图
        views.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
        views.setTextColor(R.id.list_empty_text, style.artistColor);
        views.setImageViewResource(R.id.image_empty, style.dark ? R.drawable.widget_music_empty_image_black : R.drawable.widget_music_empty_image);
    }

    private void bindColors(RemoteViews views, Music music, PaletteColors paletteColors, WidgetUtils.WidgetStyle style) {
        // 背景
        views.setInt(R.id.widget_layout, "setBackgroundColor", style.backgroundColor);
        // The top bar's alpha is at least 0x66 (102). For example, background 218103808
        // (0x0D000000) has alpha 13, which is raised to 102, while background -1 keeps 255.
        int alpha = Math.max(0x66, Color.alpha(style.backgroundColor));

        // The top bar is tinted with the cover's dominant color at that alpha, so it follows the
        // artwork while staying at least partly visible.
        views.setInt(R.id.widget_top_layout, "setBackgroundColor", androidx.core.graphics.ColorUtils.setAlphaComponent(paletteColors.getDominantColor(), alpha));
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
        // An unfavourited song uses the normal icon with the style's tint. A favourite uses the
        // selected icon with the fixed color 0xFFFF5A5A, whatever the style.
        if (!music.isFavorite()) {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite);
            views.setInt(R.id.btnFavourite, "setColorFilter", style.colorFilter);
        } else {
            views.setImageViewResource(R.id.btnFavourite, R.drawable.widget_favourite_selected);
            views.setInt(R.id.btnFavourite, "setColorFilter", 0xFFFF5A5A);
        }
    }

   }
