/*
 * Each update wraps all given ids in one ListAppWidget model and passes it to the shared
 * updateWidget path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.prisario.music.model.player.widget.ListAppWidget;

public class WidgetList extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context, new ListAppWidget(appWidgetIds));
    }
}
