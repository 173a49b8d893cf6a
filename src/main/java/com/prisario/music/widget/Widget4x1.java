/*
 * Each update wraps all given ids in one model Widget4x1 and hands it to the shared updateWidget
 * path.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public class Widget4x1 extends BaseAppWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context, new com.prisario.music.model.player.widget.Widget4x1(appWidgetIds));
    }
}
