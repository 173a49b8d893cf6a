/*
 * Shared base for the widget types: holds the widget ids and context, derives the size from screen
 * width, and builds the PendingIntents their buttons fire. init must run before any builder or
 * updateWidget call, because context is set only there and the subclasses read it when building
 * views. Button intents go to WidgetClickEventReceiver, where the action string picks the player
 * command; the skin intent also carries the widget's style number.
 */
package com.prisario.music.model.player.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisario.music.service.WidgetMusicService;
import com.lb.library.LayoutUtil;
import com.lb.library.PreferenceUtils;

import app.util.ShareHelper;

public abstract class BaseWidgetModel implements AppWidget {

    /**
     * Every id in this array gets the same RemoteViews in one updateAppWidget call made by the
     * subclasses.
     */
    protected final int[] appWidgetIds;
    protected Context context;

    /**
     * Set by init from computeSize; 0 until then.
     */
    protected int size;

    public BaseWidgetModel(int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final int getSizeHint() {
        return size;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        size = computeSize(LayoutUtil.getScreenWidth(context));
    }

    protected abstract int computeSize(int screenWidth);

    protected PendingIntent createBroadcastIntent(Context context, String action) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The request code changes per call, so each button gets its own PendingIntent instead of
        // matching an earlier one; the int cast keeps only the low bits of the time.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PreferenceUtils.getPendingIntentFlags());
    }

    /**
     * Create content {@link PendingIntent}.
     */
    protected PendingIntent createContentIntent(Context context) {
        Intent toHome = ShareHelper.createHomeIntent(context);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), toHome, PreferenceUtils.getPendingIntentFlags());
    }

    protected Intent createServiceIntent(Context context, int[] appWidgetIds) {
        Intent appWidgetService = new Intent(context, WidgetMusicService.class);
        // The data URI encodes the intent, but toUri leaves out array extras, so the widget ids
        // are not in it and intents for different id arrays compare equal. Every list shows the
        // same queue, so a shared adapter still shows the right rows.
        appWidgetService.setData(Uri.parse(appWidgetService.toUri(Intent.URI_INTENT_SCHEME)));
        appWidgetService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        return appWidgetService;
    }

    protected PendingIntent createClickIntent(Context context) {
        Intent clickIntent = new Intent(context, WidgetClickEventReceiver.class);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), clickIntent, PreferenceUtils.addPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Create skin {@link PendingIntent}.
     */
    protected PendingIntent createSkinIntent(Context context, int index) {
        Intent toSkin = new Intent(context, WidgetClickEventReceiver.class);
        toSkin.setAction("music_action_change_widget_skin");
        // The receiver reads this number back and passes it to WidgetUtils.cycleBackground; each
        // widget passes the same number it gives createStyle.
        toSkin.putExtra("music_action_data", index);
        toSkin.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), toSkin, PreferenceUtils.getPendingIntentFlags());
    }
}
