/*
 * Each update wraps all given ids in one Widget4x2LargeAppWidget model and passes it to the shared
 * updateWidget path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.prisario.music.model.player.widget.Widget4x2LargeAppWidget;

public class Widget4x2Large extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context, new Widget4x2LargeAppWidget(appWidgetIds));
    }
}
