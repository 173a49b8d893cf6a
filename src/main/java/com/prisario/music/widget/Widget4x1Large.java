/*
 * Chooses, per widget id, between the model Widget4x2 and Widget4x1Large layouts by current size.
 * Both onUpdate and onAppWidgetOptionsChanged read a width and height from that id's options and
 * convert them from dp to px. They pass these to chooseLayout, which updates that single id.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import com.prisario.music.model.player.widget.Widget4x2;
import com.lb.library.ArrayUtil;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;

public class Widget4x1Large extends BaseAppWidget {
    private void chooseLayout(Context context, int appWidgetId, int w, int h) {
        // The taller layout is used when height is at least 0.4 of width: w 800 with h 320 picks
        // Widget4x2, and h 300 picks Widget4x1Large.
        if (h >= 0.4f * w) {
            updateWidget(context, new Widget4x2(new int[]{appWidgetId}));
        } else {
            updateWidget(context, new com.prisario.music.model.player.widget.Widget4x1Large(new int[]{appWidgetId}));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Landscape reads max width with min height; portrait reads min width with max height.
        boolean isLandscape = LayoutUtil.isLandscape(context);
        int w = DimenUtil.dpToPx(context, newOptions.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        int h = DimenUtil.dpToPx(context, newOptions.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        chooseLayout(context, appWidgetId, w, h);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (ArrayUtil.length(appWidgetIds) == 0) {
            return;
        }
        boolean isLandscape = LayoutUtil.isLandscape(context);
        // Each id gets its own model object because ids can differ in size.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int w = DimenUtil.dpToPx(context, options.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
            int h = DimenUtil.dpToPx(context, options.getInt(isLandscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
            chooseLayout(context, appWidgetId, w, h);
        }
    }
}
