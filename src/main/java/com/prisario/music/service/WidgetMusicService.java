/*
 * Supplies the rows of a home-screen list widget from the player's queue. The system calls
 * onGetViewFactory, then drives the QueueFactory. onDataSetChanged loads the queue from
 * AudioController, and getCount and getViewAt render that snapshot. Each row's fill-in intent
 * carries its position, and the system merges it with the collection's pending-intent template
 * when the row is clicked.
 */
package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the queue-list widget. A row's click fills in action music_action_change_music2 and its
 * queue index, which WidgetClickEventReceiver plays.
 */
public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueFactory(getApplicationContext());
    }

    private static class QueueFactory implements RemoteViewsFactory {
        private final Context context;
        private List<Music> musics = new ArrayList<>();

        QueueFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Replaces the whole list on each refresh; getCount and getViewAt read only this
            // snapshot until the next call.
            musics = AudioController.getInstance().getMusicList(false);
        }

        @Override
        public void onDestroy() {
            musics.clear();
        }

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
            // Guards against a position beyond the current snapshot; such a row keeps the layout's
            // own texts but still gets a click fill-in.
            if (position < musics.size()) {
                Music music = musics.get(position);
                views.setTextViewText(R.id.widget_list_item_title, music.getTitle());
                views.setTextViewText(R.id.widget_list_item_artist, music.getArtist());
            }
            Intent fillIn = new Intent("music_action_change_music2");
            // The extra holds the row's queue index under "music_action_data", the key the click
            // handler reads.
            fillIn.putExtra("music_action_data", position);
            views.setOnClickFillInIntent(R.id.widget_list_item, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not songs, so after a queue change the same id can name a
            // different song; hence hasStableIds returns false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
