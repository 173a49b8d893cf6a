/*
 * Common base for the home-screen widget providers: each subclass builds model AppWidget objects
 * for its ids and passes them to updateWidget. That method initialises the model with the
 * application context when one is available. It draws the current music with PaletteColors.empty()
 * until markUpdated has flagged the model's class, then hands an AppWidgetCoverTarget to
 * AlbumArtUtils to load the cover. sendUpdateBroadcast sends an update to this package's
 * receivers, and onReceive fills in each provider's ids before the framework dispatches.
 */
package com.prisario.music.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.image.palette.AlbumArtUtils;
import com.prisario.music.model.image.palette.PaletteColors;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.widget.AppWidget;
import com.prisario.music.model.player.widget.AppWidgetCoverTarget;
import com.lb.library.AppHolder;
import com.lb.library.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAppWidget extends AppWidgetProvider {
    /**
     * Keyed by the model AppWidget class name; TRUE means markUpdated ran for that class, which
     * stops updateWidget from drawing it with empty palette colors. This static HashMap is shared
     * without locking.
     */
    private static final Map<String, Boolean> updatedWidgets = new HashMap<>();

    /**
     * Any exception while sending is logged and swallowed.
     */
    public static void sendUpdateBroadcast(Context context) {
        try {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logException("BaseAppWidget", e);
        }
    }

    public static void markUpdated(AppWidget appWidget) {
        String key = appWidget.getClass().getName();
        // Only the first change to TRUE is logged and stored; later calls do nothing.
        if (!Boolean.TRUE.equals(updatedWidgets.get(key))) {
            Boolean value = true;
            if (Logger.DEBUG) {
                Log.e("BaseAppWidget", appWidget.getClass().getSimpleName() + " onUpdate " + "hasUpdated" + ":" + value);
            }
            updatedWidgets.put(appWidget.getClass().getName(), value);
        }
    }

    protected void updateWidget(Context context, AppWidget appWidget) {
        Music currentMusic = AudioController.getInstance().getCurrentMusic();
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            context = application;
        }
        appWidget.init(context);
        String key = appWidget.getClass().getName();
        boolean hasUpdated = Boolean.TRUE.equals(updatedWidgets.get(key));
        if (!hasUpdated) {
            appWidget.updateWidget(currentMusic, PaletteColors.empty());
        }
        if (Logger.DEBUG) {
            Log.e("BaseAppWidget", appWidget.getClass().getSimpleName() + " onUpdate " + "hasUpdated" + ":" + hasUpdated);
        }
        // Runs on every update, whether or not the empty-palette draw above happened.
        AlbumArtUtils.loadMusicBitmap(context, currentMusic, new AppWidgetCoverTarget(appWidget, currentMusic));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Logger.DEBUG) Log.e("BaseAppWidget", " onReceive:" + action);
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            ComponentName componentName = new ComponentName(context, this.getClass());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // An update broadcast from sendUpdateBroadcast carries no ids, so each provider fills
            // in every id bound to its own class before super dispatches to onUpdate.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(componentName));
        }
        super.onReceive(context, intent);
    }
}
