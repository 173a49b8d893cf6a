/*
 * Reads and writes the user's library tab order and visibility, and turns a tab list into titles
 * and the fragments that back them. getTabs parses the stored string, keeps only known ids and
 * appends any missing ones as shown, so it returns all six tabs. setTabs writes a list back in the
 * same form. getTabItems keeps only the shown tabs; getTitles and createFragments map a list one
 * to one, so their results line up by position.
 */
package com.prisario.music.activity.tab;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.fragment.FolderFragment;
import com.prisario.music.activity.fragment.MusicSetFragment;
import com.prisario.music.activity.fragment.MusicSetListFragment;
import com.lb.library.AppHolder;

import app.util.MusicPreference;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The library tabs: their order and which are shown, stored in MusicPreference as
 * "id:checked,..." Ids: 1 songs, 5 playlists, 2 albums, 3 artists, 4 genres, 6 folders.
 */
public class TabConfig {

    public static class TabItem {
        public int id;
        public boolean checked;

        public TabItem(int id, boolean checked) {
            this.id = id;
            this.checked = checked;
        }

        /**
         * Equal only when both the id and the shown flag match; hashCode packs them as id*2 plus 1
         * when shown, so id 3 shown gives 7.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof TabItem && ((TabItem) o).id == id && ((TabItem) o).checked == checked;
        }

        @Override
        public int hashCode() {
            return id * 2 + (checked ? 1 : 0);
        }
    }

    /**
     * The known tab ids in default order; ids outside this array are dropped on parse, and missing
     * ones are appended in this order.
     */
    private static final int[] IDS = {1, 5, 2, 3, 4, 6};

    /**
     * Every tab, in order, as fresh copies.
     */
    public static List<TabItem> getTabs() {
        List<TabItem> items = new ArrayList<>();
        String value = MusicPreference.getInstance().getTab();
        if (!TextUtils.isEmpty(value)) {
            // Each part is read as id:flag. For example, 3:0,2:1,9:1,3:1 gives tab 3 hidden and
            // tab 2 shown, skipping 9 as unknown and the second 3 as a duplicate; the loop below
            // then appends 1, 5, 4 and 6 as shown.
            for (String part : value.split(",")) {
                String[] pair = part.split(":");
                int id = Integer.parseInt(pair[0]);
                if (indexOf(IDS, id) >= 0 && indexOfStyle(items, id) < 0) {
                    // Any flag other than the text 1 means hidden.
                    items.add(new TabItem(id, "1".equals(pair[1])));
                }
            }
        }
        for (int id : IDS) {
            if (indexOfStyle(items, id) < 0) {
                items.add(new TabItem(id, true));
            }
        }
        return items;
    }

    public static void setTabs(List<TabItem> items) {
        StringBuilder builder = new StringBuilder();
        for (TabItem item : items) {
            // The comma goes before every item but the first; an empty list writes an empty
            // string, which getTabs reads back as the default order with every tab shown.
            builder.append(builder.length() == 0 ? "" : ",").append(item.id).append(':').append(item.checked ? 1 : 0);
        }
        MusicPreference.getInstance().setTab(builder.toString());
    }

    /**
     * The shown tabs, in order.
     */
    public static List<TabItem> getTabItems() {
        List<TabItem> items = new ArrayList<>();
        for (TabItem item : getTabs()) {
            if (item.checked) {
                items.add(item);
            }
        }
        return items;
    }

    public static String getTitle(Context context, int id, boolean full) {
        switch (id) {
            case 2:
                return context.getString(R.string.album);
            case 3:
                return context.getString(R.string.artist);
            case 4:
                return context.getString(R.string.genre);
            case 5:
                return context.getString(R.string.playlist);
            case 6:
                return context.getString(R.string.folder);
            // Id 1 and any id not listed above get the songs title.
            default:
                return context.getString(R.string.songs);
        }
    }

    public static List<String> getTitles(Context context, List<TabItem> items) {
        List<String> titles = new ArrayList<>();
        for (TabItem item : items) {
            titles.add(getTitle(context, item.id, false));
        }
        return titles;
    }

    public static List<BaseFragment2> createFragments(BaseActivity activity, List<TabItem> items) {
        List<BaseFragment2> fragments = new ArrayList<>();
        for (TabItem item : items) {
            // Maps a tab id to its page: albums use set -5, artists -4, genres -8, folders go
            // through FolderFragment, and id 1 or any other id gets a fresh songs set.
            switch (item.id) {
                case 2:
                    fragments.add(MusicSetListFragment.newInstance(-5));
                    break;
                case 3:
                    fragments.add(MusicSetListFragment.newInstance(-4));
                    break;
                case 4:
                    fragments.add(MusicSetListFragment.newInstance(-8));
                    break;
                case 5:
                    // set id 1: the shuffle-button page of favourites, the smart lists and playlists
                    fragments.add(MusicSetListFragment.newInstance(1));
                    break;
                case 6:
                    fragments.add(FolderFragment.newInstance());
                    break;
                default:
                    fragments.add(MusicSetFragment.newInstance(MusicSetUtil.createSongsSet(activity)));
                    break;
            }
        }
        return fragments;
    }

    public static int getStyleAt(List<TabItem> items, int position) {
        // Positions out of range, including any position in an empty list, fall back to 1, the
        // songs tab.
        return position >= 0 && position < items.size() ? items.get(position).id : 1;
    }

    /**
     * The position of the tab with this id, or -1.
     */
    public static int indexOfStyle(List<TabItem> items, int style) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == style) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The shown tabs' titles, joined.
     */
    public static String getOrderText() {
        // Uses the application context because no caller context is passed in.
        return TextUtils.join(", ", getTitles(AppHolder.getInstance().getApplication(), getTabItems()));
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
}
