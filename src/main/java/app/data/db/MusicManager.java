/*
 * Keeps a SQLite library of songs, playlists, hidden folders, set covers and the play queue behind
 * one lazily built helper. scanMusic gathers songs from a MediaStore audio query and a recursive
 * folder walk into one list keyed by path. It then merges that list into the music table in one
 * transaction and drops rows whose file no longer exists. Readers such as getMusics and
 * getMusicSets build SQL from a set id, the VISIBLE filter and the MusicPreference sort settings,
 * and map rows through readMusic or readSet. Most public methods are synchronized on the instance,
 * and the scan merge takes the same lock, so reads never see a half-merged library.
 */
package app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AppHolder;
import com.lb.library.Logger;
import com.lb.library.tuple.Pair;

import app.playlist.PlaylistLimitStore;
import app.util.MediaDataSources;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The library database. Songs come from the MediaStore audio table and from a walk of the folders
 * the user chose; the tables keep what MediaStore can't: playlists (row 1 is Favourites) with
 * their order, hidden songs and folders, the library state, play statistics, covers and lyrics.
 */
public class MusicManager extends SQLiteOpenHelper {

    private static final String TAG = "MusicManager";

    /**
     * Songs found only by the folder walk take ids from here on, away from MediaStore ids.
     */
    private static final int SCAN_ID_BASE = 100000000;

    /**
     * isAudioFile matches these against the lower-cased end of a file name, so entries must stay
     * lower case with their dot; "Song.MP3" matches ".mp3".
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".wav", ".ogg", ".oga", ".opus", ".wma", ".amr", ".mid", ".ape", ".3gp", ".mka"};

    /**
     * Songs that are in the library, not hidden and not under a hidden folder.
     */
    private static final String IN_HIDDEN_FOLDER = "EXISTS (SELECT 1 FROM hidden_folder h"
            + " WHERE m.folder_path = h.path OR substr(m.folder_path, 1, length(h.path) + 1) = h.path || '/')";

    /**
     * The prefix test on h.path plus '/' lets a hidden /music/a cover /music/a/b without also
     * hiding /music/ab. The m alias means every query using this filter must name the music table
     * m.
     */
    private static final String VISIBLE = "m.state = 1 AND m.hidden = 0 AND NOT " + IN_HIDDEN_FOLDER;

    /**
     * Adds a computed favorite column, 1 when the song is a member of playlist 1. readMusic
     * requires that column, so any query mapped through readMusic must start from this select.
     */
    private static final String SELECT_MUSIC = "SELECT m.*, EXISTS (SELECT 1 FROM playlist_member f WHERE f.playlist_id = 1"
            + " AND f.music_id = m._id) AS favorite FROM music m";

    /**
     * Built on the first getInstance call and shared afterwards; it holds the application context
     * rather than a shorter-lived one.
     */
    private static MusicManager instance;

    /**
     * stopScan sets this from another thread, and the MediaStore loop and the folder walk poll it.
     * It is volatile so the scanning thread sees the change, and scanMusic clears it at the start.
     */
    private volatile boolean scanStopped;

    private MusicManager(Context context) {
        super(context, "music_library.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper.
     */
    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager(AppHolder.getInstance().getApplication());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // MediaStore songs keep their MediaStore id and walked files take ids from SCAN_ID_BASE
        // up. path is unique, so each file maps to one row. Visible queries require state 1 and
        // deleteMusics writes 0. The real sort column is the shared order that randomizeSet fills.
        db.execSQL("CREATE TABLE music (_id INTEGER PRIMARY KEY, path TEXT UNIQUE, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER DEFAULT 0, artist_id INTEGER DEFAULT 0, genre TEXT, year INTEGER DEFAULT 0,"
                + " track INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, size INTEGER DEFAULT 0, date INTEGER DEFAULT 0,"
                + " folder_path TEXT, bit_rate INTEGER DEFAULT -1, sample_rate INTEGER DEFAULT -1,"
                + " in_media_store INTEGER DEFAULT 0, state INTEGER DEFAULT 1, state_time INTEGER DEFAULT 0,"
                + " hidden INTEGER DEFAULT 0, artwork_path TEXT, lyric_path TEXT, lyric_offset INTEGER DEFAULT 0,"
                + " play_count INTEGER DEFAULT 0, last_play_time INTEGER DEFAULT 0, sort REAL DEFAULT 0)");
        // Playlist names are unique, so a second playlist with the same name is not inserted;
        // isPlaylistExist tests that name.
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, sort INTEGER DEFAULT 0,"
                + " artwork_path TEXT, description TEXT, date_added INTEGER DEFAULT 0)");
        // The composite key lets a song sit in a playlist only once. sort_index holds the member
        // order that getMusics reads under the style "sort".
        db.execSQL("CREATE TABLE playlist_member (playlist_id INTEGER, music_id INTEGER, sort_index INTEGER DEFAULT 0,"
                + " date_added INTEGER DEFAULT 0, PRIMARY KEY (playlist_id, music_id))");
        // time orders the list in getHiddenItems, newest first.
        db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY, time INTEGER DEFAULT 0)");
        // type is the set id (-5, -4, -8, -6) and key is the grouped value that getMusicSets
        // compares against: the album id for albums, the name for artists and genres, the path for
        // folders.
        db.execSQL("CREATE TABLE set_info (type INTEGER, key TEXT, artwork_path TEXT, net_path TEXT, PRIMARY KEY (type, key))");
        // saveOrder rewrites the queue, and getMusics(-9) reads it back in position order.
        db.execSQL("CREATE TABLE queue (position INTEGER PRIMARY KEY, music_id INTEGER)");
        // Row 1 is inserted explicitly as Favorites, so SELECT_MUSIC, deleteMusicSet and the
        // playlist list can rely on id 1. AUTOINCREMENT then gives later playlists ids from 2.
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("name", "Favorites");
        values.put("date_added", System.currentTimeMillis());
        db.insert("playlist", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- scan

    /**
     * Reads the MediaStore audio table, then walks the given folders for audio files it lacks,
     * and merges both into the library, keeping the user's data. The size, duration and ringtone
     * filters of the scan settings apply. Returns the number of songs found.
     */
    public int scanMusic(List<String> folders) {
        // Cleared first, so a stop left over from an earlier scan doesn't end this one at once.
        scanStopped = false;
        MusicPreference pref = MusicPreference.getInstance();
        // A filter that is switched off becomes 0, which every size and duration passes.
        long minSize = pref.isIgnore50KMusic() ? pref.getExcludeMusicSize() : 0;
        long minDuration = pref.isIgnore60secondsMusic() ? pref.getExcludeMusicDuration() : 0;
        List<Music> found = new ArrayList<>();
        // Deduplicates by file path across both sources. MediaStore goes first, so a file it lists
        // keeps its MediaStore id and the walk skips that path.
        Set<String> paths = new HashSet<>();
        for (Music music : queryMediaStore(pref.isIgnoreRingtone())) {
            // paths.add comes last in the condition, so a song rejected by size or duration
            // doesn't claim its path. The walk may meet it again, but applies the same limits
            // there.
            if (music.getSize() >= minSize && music.getDuration() >= minDuration && paths.add(music.getPath())) {
                found.add(music);
            }
        }
        if (folders != null) {
            for (String folder : folders) {
                walk(new File(folder), paths, found, minSize, minDuration);
            }
        }
        // A stopped scan returns the partial count and leaves the tables as they were.
        if (scanStopped) {
            return found.size();
        }
        // The merge holds the instance lock like the synchronized readers. If any step throws, the
        // transaction ends without success and the whole merge is rolled back.
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Walked songs are numbered past both SCAN_ID_BASE and the largest stored id. With
                // a max _id of 100000004 the next id is 100000005; with only MediaStore ids such
                // as 5123, or an empty table (longQuery gives 0), numbering starts at 100000000.
                int nextId = Math.max(SCAN_ID_BASE, (int) longQuery(db, "SELECT MAX(_id) FROM music") + 1);
                for (Music music : found) {
                    // An existing row for the path gets only its file facts refreshed: duration,
                    // size, source flag and folder. Its title, tags, state, hidden flag, playlists
                    // and statistics stay as they are.
                    long id = longQuery(db, "SELECT _id FROM music WHERE path = ?", music.getPath());
                    ContentValues values = new ContentValues();
                    values.put("duration", music.getDuration());
                    values.put("size", music.getSize());
                    values.put("in_media_store", music.isInMediaStore() ? 1 : 0);
                    values.put("folder_path", new File(music.getPath()).getParent());
                    if (id > 0) {
                        db.update("music", values, "_id = ?", args(id));
                        continue;
                    }
                    // MediaStore songs keep the id MediaStore gave; walked ones take the next scan
                    // id.
                    if (!music.isInMediaStore()) {
                        music.setId(nextId++);
                    }
                    values.put("_id", music.getId());
                    values.put("path", music.getPath());
                    values.put("title", music.getTitle());
                    values.put("artist", music.getArtist());
                    values.put("album", music.getAlbum());
                    values.put("album_id", music.getAlbumId());
                    values.put("artist_id", music.getArtistId());
                    values.put("genre", music.getGenre());
                    values.put("year", music.getYear());
                    values.put("track", music.getTrack());
                    values.put("date", music.getDate());
                    // Under CONFLICT_REPLACE, if a MediaStore id already belongs to a row with
                    // another path, SQLite deletes that row and inserts this one.
                    db.insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Rows whose file is gone leave the library.
                Cursor cursor = db.rawQuery("SELECT _id, path FROM music", null);
                // Ids are collected first and deleted only after the cursor closes, so rows aren't
                // removed while the cursor walks them.
                List<Long> gone = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // A row stays if this scan found its path or its file still exists on disk.
                    // Files outside the scanned folders, or rejected by the size filters,
                    // therefore keep their rows.
                    if (!paths.contains(cursor.getString(1)) && !new File(cursor.getString(1)).exists()) {
                        gone.add(cursor.getLong(0));
                    }
                }
                cursor.close();
                for (long id : gone) {
                    db.delete("music", "_id = ?", args(id));
                    // Membership rows go with the song, so no playlist keeps the removed id.
                    db.delete("playlist_member", "music_id = ?", args(id));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // The count covers songs found by this scan after the filters, not the rows in the table.
        return found.size();
    }

    public void stopScan() {
        scanStopped = true;
    }

    private List<Music> queryMediaStore(boolean ignoreRingtone) {
        List<Music> list = new ArrayList<>();
        // Only music rows by default. With ringtones allowed, ringtone, notification and alarm
        // rows are ORed in.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        if (!ignoreRingtone) {
            selection += " OR " + MediaStore.Audio.Media.IS_RINGTONE + " != 0 OR " + MediaStore.Audio.Media.IS_NOTIFICATION
                    + " != 0 OR " + MediaStore.Audio.Media.IS_ALARM + " != 0";
        }
        Cursor cursor = null;
        try {
            cursor = AppHolder.getInstance().getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.TRACK}, selection, null, null);
            // Checking scanStopped on each row lets a stop cut the read short; scanMusic then
            // returns without merging.
            while (cursor != null && cursor.moveToNext() && !scanStopped) {
                Music music = new Music(cursor.getInt(0));
                music.setPath(cursor.getString(1));
                music.setTitle(cursor.getString(2));
                music.setArtist(cursor.getString(3));
                music.setAlbum(cursor.getString(4));
                music.setAlbumId(cursor.getLong(5));
                music.setArtistId(cursor.getLong(6));
                music.setDuration(cursor.getInt(7));
                music.setSize(cursor.getLong(8));
                // DATE_ADDED is in seconds. Multiplying by 1000 stores milliseconds, matching the
                // lastModified time used for walked files.
                music.setDate(cursor.getLong(9) * 1000);
                music.setYear(cursor.getInt(10));
                music.setTrack(cursor.getInt(11));
                music.setInMediaStore(true);
                // Rows without a DATA path are skipped, since the library and its deduplication
                // are keyed by path.
                if (music.getPath() != null) {
                    list.add(music);
                }
            }
        } catch (Exception e) {
            // A failed query is logged and the rows read so far are returned, so the folder walk
            // still runs.
            Logger.logException(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void walk(File dir, Set<String> paths, List<Music> found, long minSize, long minDuration) {
        // listFiles returns null for an unreadable path or a non-directory, which quietly ends
        // this branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (scanStopped) {
                return;
            }
            if (file.isDirectory()) {
                // Folders whose name starts with a dot are not entered.
                if (!file.getName().startsWith(".")) {
                    walk(file, paths, found, minSize, minDuration);
                }
            } else if (isAudioFile(file.getName()) && file.length() >= minSize && !paths.contains(file.getPath())) {
                Music music = readFile(file);
                if (music != null && music.getDuration() >= minDuration) {
                    // As with the MediaStore filter, a path is claimed only once the file passes
                    // every limit.
                    paths.add(file.getPath());
                    found.add(music);
                }
            }
        }
    }

    private static boolean isAudioFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the retriever can't read the file, which drops the file from the scan.
     */
    private static Music readFile(File file) {
        Music music = new Music();
        music.setPath(file.getPath());
        music.setSize(file.length());
        music.setDate(file.lastModified());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            MediaDataSources.setRetrieverSource(retriever, music);
            music.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            music.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            music.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            music.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration becomes 0, which any duration filter above 0 rejects. A
            // non-numeric value throws, and the catch below drops the file.
            music.setDuration(duration == null ? 0 : Integer.parseInt(duration));
            music.setYear(number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
            music.setTrack(number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        } finally {
            try {
                // Released in finally so the retriever is freed on both the success and failure
                // paths; a failure while releasing is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Untagged files take their file name without the extension, so "Song.mp3" gives "Song".
        // isAudioFile guarantees a dot, so lastIndexOf never returns -1 here.
        if (TextUtils.isEmpty(music.getTitle())) {
            String name = file.getName();
            music.setTitle(name.substring(0, name.lastIndexOf('.')));
        }
        // Folder-walk songs group their album and artist by name.
        music.setAlbumId(Math.abs((long) String.valueOf(music.getAlbum()).hashCode()));
        // String.valueOf turns a missing tag into the same string for every song, so untagged
        // songs share one id. Widening to long before abs keeps the result non-negative even for
        // Integer.MIN_VALUE.
        music.setArtistId(Math.abs((long) String.valueOf(music.getArtist()).hashCode()));
        return music;
    }

    /**
     * The leading number of a tag ("3/12" gives 3), 0 when there is none.
     */
    private static int number(String tag) {
        // The regex keeps the leading run of digits: "3/12" becomes "3", while "Track 3" doesn't
        // match and stays as is.
        String digits = tag == null ? "" : tag.trim().replaceAll("^(\\d+).*$", "$1");
        // At most nine digits, so parseInt can't overflow. "Track 3" and a ten-digit tag such as
        // "12345678901" both give 0.
        return digits.matches("\\d{1,9}") ? Integer.parseInt(digits) : 0;
    }

    // ---------------------------------------------------------------- songs

    /**
     * The visible songs of the set, in its sort order (MusicPreference sort style and reverse
     * flag). Playlists keep their stored order under the style "sort".
     */
    public synchronized ArrayList<Music> getMusics(MusicSet set) {
        // Positive ids are playlists, read through their playlist_member rows; negative ids select
        // the built-in lists handled below.
        int id = set.getId();
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(SELECT_MUSIC);
        if (id > 0) {
            sql.append(" JOIN playlist_member p ON p.music_id = m._id AND p.playlist_id = ?");
            args.add(String.valueOf(id));
        } else if (id == -9) {
            sql.append(" JOIN queue q ON q.music_id = m._id WHERE m.state = 1 ORDER BY q.position");
            return queryMusics(sql.toString(), args);
        }
        // -16 keeps every state except 2, -14 keeps every library song whatever its hidden flags,
        // and every other id uses VISIBLE.
        if (id == -16) {
            sql.append(" WHERE m.state != 2");
        } else if (id == -14) {
            sql.append(" WHERE m.state = 1");
        } else {
            sql.append(" WHERE ").append(VISIBLE);
        }
        // The limit caps the recent (-2), newest (-3) and most played (-11) lists. The subqueries
        // pick their top rows from the whole table before the outer filter applies, so fewer than
        // the limit may show.
        int limit = PlaylistLimitStore.getLimit();
        switch (id) {
            case -2:
                // Only songs played at least once are included, newest play first. clearMusicSet
                // and removeFromRecentPlayed drop songs by setting last_play_time to 0.
                sql.append(" AND m._id IN (SELECT _id FROM music WHERE last_play_time > 0 ORDER BY last_play_time DESC LIMIT ?)");
                args.add(String.valueOf(limit));
                break;
            case -3:
                // Newest by the stored date: MediaStore's date added for those songs, the file's
                // modified time for walked ones.
                sql.append(" AND m._id IN (SELECT _id FROM music ORDER BY date DESC LIMIT ?)");
                args.add(String.valueOf(limit));
                break;
            case -11:
                // Ranks by play_count, which recordPlay raises and removeFromMostPlayed sets to 0.
                sql.append(" AND m._id IN (SELECT _id FROM music WHERE play_count > 0 ORDER BY play_count DESC LIMIT ?)");
                args.add(String.valueOf(limit));
                break;
            case -4:
                // A null name matches untagged songs with IS NULL, because "= ?" never matches
                // NULL in SQL. In that case nothing is bound.
                sql.append(set.getName() == null ? " AND m.artist IS NULL" : " AND m.artist = ?");
                if (set.getName() != null) {
                    args.add(set.getName());
                }
                break;
            case -5:
                sql.append(" AND m.album_id = ?");
                // Albums match by id rather than title, so two albums with the same title stay
                // apart.
                args.add(String.valueOf(set.getAlbumId()));
                break;
            case -6:
                sql.append(" AND m.folder_path = ?");
                // Folder sets from getMusicSets carry the path as both name and path, so either
                // field works here.
                args.add(set.getPath() != null ? set.getPath() : set.getName());
                break;
            case -8:
                sql.append(set.getName() == null ? " AND m.genre IS NULL" : " AND m.genre = ?");
                if (set.getName() != null) {
                    args.add(set.getName());
                }
                break;
            case -14:
                if (set.getPath() != null) {
                    // A hidden-folder set also covers its subfolders: for /a it matches /a and
                    // /a/x but not /ab. The path is bound three times, once for each placeholder.
                    sql.append(" AND (m.folder_path = ? OR substr(m.folder_path, 1, length(?) + 1) = ? || '/')");
                    args.addAll(Arrays.asList(set.getPath(), set.getPath(), set.getPath()));
                } else {
                    // With no path, the set lists every song under any hidden folder.
                    sql.append(" AND ").append(IN_HIDDEN_FOLDER);
                }
                break;
            default:
                break;
        }
        // The style names a column. Only whitelisted names are pasted into the SQL; anything else
        // falls back to ordering by title.
        String style = MusicPreference.getInstance().getSortStyle(id);
        String order;
        if ("sort".equals(style)) {
            // "sort" means the stored order: the member index for a playlist, otherwise the shared
            // music.sort column that randomizeSet fills.
            order = id > 0 ? "p.sort_index" : "m.sort";
        } else if (Arrays.asList("title", "artist", "album", "folder_path").contains(style)) {
            order = "m." + style + " COLLATE NOCASE";
        } else if (Arrays.asList(MediaStore.Audio.AudioColumns.TRACK, "date", "size", "year", "duration").contains(style)) {
            order = "m." + style;
        } else {
            order = "m.title COLLATE NOCASE";
        }
        boolean reverse = MusicPreference.getInstance().isSortReverse(id);
        sql.append(" ORDER BY ").append(order).append(reverse ? " DESC" : "");
        // Adds a tie-breaker so equal keys come out in a stable order: member order for playlists,
        // title for other lists. It is skipped when the main key already is that column.
        if (id > 0 && !"sort".equals(style)) {
            sql.append(", p.sort_index");
        } else if (id <= 0 && !"title".equals(style)) {
            sql.append(", m.title COLLATE NOCASE");
        }
        return queryMusics(sql.toString(), args);
    }

    /**
     * Re-reads the given songs; those gone from the library are dropped.
     */
    public synchronized List<Music> refreshMusics(List<Music> musics) {
        List<Music> result = new ArrayList<>();
        for (Music music : musics) {
            // Runs one query per song and keeps the input order. Songs whose state isn't 1, or
            // whose row a scan removed, are left out.
            List<Music> list = queryMusics(SELECT_MUSIC + " WHERE m._id = ? AND m.state = 1", Collections.singletonList(String.valueOf(music.getId())));
            if (!list.isEmpty()) {
                result.add(list.get(0));
            }
        }
        return result;
    }

    /**
     * The hidden folders and the hidden songs.
     */
    public synchronized Pair<List<MusicSet>, List<Music>> getHiddenItems() {
        List<MusicSet> folders = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT path FROM hidden_folder ORDER BY time DESC", null);
        while (cursor.moveToNext()) {
            // Each hidden folder becomes a -14 set whose name is its path; getMusics reads that
            // path to list the folder's songs.
            MusicSet set = new MusicSet(-14);
            set.setPath(cursor.getString(0));
            set.setName(cursor.getString(0));
            folders.add(set);
        }
        cursor.close();
        // Hidden songs are listed here even when they also sit in a hidden folder.
        List<Music> musics = queryMusics(SELECT_MUSIC + " WHERE m.state = 1 AND m.hidden = 1 ORDER BY m.title COLLATE NOCASE", null);
        return new Pair<>(folders, musics);
    }

    private ArrayList<Music> queryMusics(String sql, List<String> args) {
        ArrayList<Music> list = new ArrayList<>();
        // args may be null for a query without placeholders. The cursor is closed even if mapping
        // a row throws.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args == null ? null : args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                list.add(readMusic(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Music readMusic(Cursor c) {
        // Columns are looked up by name, so any select with all music columns plus favorite works.
        // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
        Music music = new Music(c.getInt(c.getColumnIndexOrThrow("_id")));
        music.setPath(c.getString(c.getColumnIndexOrThrow("path")));
        music.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        music.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
        music.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
        music.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
        music.setArtistId(c.getLong(c.getColumnIndexOrThrow("artist_id")));
        music.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
        music.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
        music.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
        music.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
        music.setBitRate(c.getInt(c.getColumnIndexOrThrow("bit_rate")));
        music.setSampleRate(c.getInt(c.getColumnIndexOrThrow("sample_rate")));
        music.setInMediaStore(c.getInt(c.getColumnIndexOrThrow("in_media_store")) == 1);
        music.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        music.setStateTime(c.getLong(c.getColumnIndexOrThrow("state_time")));
        music.setArtworkPath(c.getString(c.getColumnIndexOrThrow("artwork_path")));
        music.setLyricPath(c.getString(c.getColumnIndexOrThrow("lyric_path")));
        music.setLyricOffset(c.getInt(c.getColumnIndexOrThrow("lyric_offset")));
        music.setFavorite(c.getInt(c.getColumnIndexOrThrow("favorite")) == 1);
        return music;
    }

    // ---------------------------------------------------------------- set lists

    /**
     * Albums (-5), artists (-4), genres (-8) or folders (-6) of the visible songs, in the list's
     * sort order. The list may be appended to.
     */
    public synchronized ArrayList<MusicSet> getMusicSets(int type) {
        MusicPreference pref = MusicPreference.getInstance();
        String group;
        String order;
        boolean reverse;
        // Each type groups the visible songs by one column; any type other than -5, -4 or -8 takes
        // the folder branch.
        switch (type) {
            case -5:
                group = "m.album_id";
                order = pref.getAlbumSortStyle();
                reverse = pref.isAlbumSortReverse();
                break;
            case -4:
                group = "m.artist";
                order = pref.getArtistSortStyle();
                reverse = pref.isArtistSortReverse();
                break;
            case -8:
                group = "m.genre";
                // Genre order has its own preference keys. Its default style, "genres", matches
                // none of the styles below and so sorts by name.
                order = pref.getString("genre_sort", "genres");
                reverse = pref.getBoolean("genre_sort_reverse", false);
                break;
            default:
                group = "m.folder_path";
                order = pref.getFolderSortStyle();
                reverse = pref.isFolderSortReverse();
                break;
        }
        // Albums are grouped by id, so their display name is taken with MAX over the group. Other
        // types show the grouped value itself.
        String name = type == -5 ? "MAX(m.album)" : group;
        // Maps sort styles to SQL. Counts use the music_count alias; album_count and year break
        // ties by name; date uses each group's newest song; any other style sorts by name. For
        // example, year on artists gives "year, m.artist COLLATE NOCASE".
        if ("music_count".equals(order) || "amount".equals(order)) {
            order = "music_count";
        } else if ("album_count".equals(order) || "year".equals(order)) {
            order = order + ", " + name + " COLLATE NOCASE";
        } else if ("date".equals(order)) {
            order = "MAX(m.date)";
        } else if ("artist".equals(order)) {
            order = "MAX(m.artist) COLLATE NOCASE";
        } else {
            order = name + " COLLATE NOCASE";
        }
        // Each MAX over artist, year and genre picks a value independently, not necessarily from
        // the same song. The artwork subquery matches set_info.key against the grouped value, and
        // its type is the query's only placeholder.
        String sql = "SELECT " + name + ", COUNT(*) AS music_count, COUNT(DISTINCT m.album_id) AS album_count, MAX(m.album_id),"
                + " MAX(m.artist), MAX(m.year) AS year, MAX(m.genre), (SELECT s.artwork_path FROM set_info s WHERE s.type = ?"
                + " AND s.key = " + group + ") FROM music m WHERE " + VISIBLE + " GROUP BY " + group
                + " ORDER BY " + order + (reverse ? " DESC" : "");
        ArrayList<MusicSet> list = new ArrayList<>();
        // args(type) binds the set type for the artwork lookup.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args(type));
        while (cursor.moveToNext()) {
            list.add(readSet(type, cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Column order must match the selects in getMusicSets and getSetsOf: name, song count, album
     * count, album id, artist, year, genre, artwork.
     */
    private MusicSet readSet(int type, Cursor c) {
        MusicSet set = new MusicSet(type, c.getString(0), c.getInt(1));
        set.setAlbumCount(c.getInt(2));
        set.setAlbumId(c.getLong(3));
        set.setArtist(c.getString(4));
        set.setYear(c.getInt(5));
        set.setGenre(c.getString(6));
        set.setArtworkPath(c.getString(7));
        // Folder names are their paths, so the path is copied for getMusics and setFolderHidden to
        // use.
        if (type == -6) {
            set.setPath(set.getName());
        }
        return set;
    }

    /**
     * The albums of an artist.
     */
    public synchronized List<MusicSet> getSetsOf(String artist) {
        List<MusicSet> list = new ArrayList<>();
        // Uses the same column layout as getMusicSets so readSet can map the rows, with the album
        // count fixed at 0. A null artist uses IS NULL and binds no arguments.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(m.album), COUNT(*), 0, m.album_id, MAX(m.artist), MAX(m.year),"
                + " MAX(m.genre), (SELECT s.artwork_path FROM set_info s WHERE s.type = -5 AND s.key = m.album_id) FROM music m WHERE "
                + VISIBLE + " AND m.artist " + (artist == null ? "IS NULL" : "= ?") + " GROUP BY m.album_id ORDER BY MAX(m.album) COLLATE NOCASE",
                artist == null ? null : new String[]{artist});
        while (cursor.moveToNext()) {
            list.add(readSet(-5, cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * The album (-5) or artist (-4) with the given id, or null.
     */
    public synchronized MusicSet findMusicSet(int type, long id) {
        String column = type == -5 ? "album_id" : "artist_id";
        // Reads one song carrying the id to learn its album id or artist name, then picks the
        // matching entry from the full set list, so its counts and cover match that list. Returns
        // null when no song has the id.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT album_id, artist FROM music WHERE " + column + " = ? LIMIT 1", args(id));
        MusicSet result = null;
        if (cursor.moveToFirst()) {
            long albumId = cursor.getLong(0);
            String artist = cursor.getString(1);
            for (MusicSet set : getMusicSets(type)) {
                if (type == -5 ? set.getAlbumId() == albumId : TextUtils.equals(set.getName(), artist)) {
                    result = set;
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * -1: songs, -5: albums, -4: artists.
     */
    public synchronized int getCount(int type) {
        // Any type other than -5 or -4 counts songs. COUNT(DISTINCT m.artist) skips songs without
        // an artist, since COUNT ignores NULLs.
        String what = type == -5 ? "COUNT(DISTINCT m.album_id)" : type == -4 ? "COUNT(DISTINCT m.artist)" : "COUNT(*)";
        return (int) longQuery(getReadableDatabase(), "SELECT " + what + " FROM music m WHERE " + VISIBLE);
    }

    /**
     * Fills the counts and artwork of the given set.
     */
    public void refreshSetInfo(MusicSet set) {
        // Counts come from the same query as the set's song list, so they follow its filters,
        // including the limit on the played lists.
        List<Music> musics = getMusics(set);
        set.setMusicCount(musics.size());
        Set<Long> albums = new HashSet<>();
        for (Music music : musics) {
            albums.add(music.getAlbumId());
        }
        set.setAlbumCount(albums.size());
        // Playlists keep their cover in the playlist table; other sets with a key look it up in
        // set_info.
        if (set.getId() > 0) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT artwork_path FROM playlist WHERE _id = ?", args(set.getId()));
            if (cursor.moveToFirst()) {
                set.setArtworkPath(cursor.getString(0));
            }
            cursor.close();
        } else if (set.getKey() != null) {
            set.setArtworkPath(queryArtworkPath(set.getId(), set.getKey()));
        }
    }

    /**
     * Set lists are read fresh each time; nothing is cached.
     */
    public void resetQueryState(int setId) {
    }

    // ---------------------------------------------------------------- playlists

    /**
     * The playlists (with Favourites when asked) in the playlist sort order, with their counts.
     */
    public synchronized List<MusicSet> getMusicSets(boolean includeFavorite) {
        String style = MusicPreference.getInstance().getString("playlist_sort", "default");
        // Styles other than name, amount and date fall back to the stored sort value, then id,
        // which is the order updateSetSort and createPlaylist maintain.
        String order = "name".equals(style) ? "p.name COLLATE NOCASE" : "amount".equals(style) ? "music_count"
                : "date".equals(style) ? "p.date_added" : "p.sort, p._id";
        boolean reverse = MusicPreference.getInstance().getBoolean("playlist_sort_reverse", false);
        // "p._id = 1 DESC" puts Favourites first whatever the style and direction. Each count
        // includes only visible songs.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT p._id, p.name, (SELECT COUNT(*) FROM playlist_member pm JOIN music m"
                + " ON m._id = pm.music_id WHERE pm.playlist_id = p._id AND " + VISIBLE + ") AS music_count, p.sort, p.artwork_path,"
                + " p.description FROM playlist p WHERE p._id > ? ORDER BY p._id = 1 DESC, " + order + (reverse ? " DESC" : ""),
                args(includeFavorite ? 0 : 1));
        List<MusicSet> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            set.setSort(cursor.getInt(3));
            set.setArtworkPath(cursor.getString(4));
            set.setDescription(cursor.getString(5));
            list.add(set);
        }
        cursor.close();
        return list;
    }

    public synchronized boolean isPlaylistExist(String name) {
        // An exact, case-sensitive match under SQLite's default collation, the same test the
        // UNIQUE name column applies.
        return longQuery(getReadableDatabase(), "SELECT COUNT(*) FROM playlist WHERE name = ?", name) > 0;
    }

    public synchronized MusicSet createPlaylist(String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        // A new playlist takes a sort one past the largest, so it lists last under the default
        // order; sorts 0 and 3 give 4. An empty table gives 1.
        values.put("sort", longQuery(db, "SELECT MAX(sort) FROM playlist") + 1);
        values.put("date_added", System.currentTimeMillis());
        long id = db.insert("playlist", null, values);
        return new MusicSet((int) id, name, 0);
    }

    /**
     * Renames a playlist; for an artist, album or genre the tag of its songs is renamed.
     */
    public synchronized void renamePlaylist(MusicSet set, String name) {
        if (set.getId() > 0) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            getWritableDatabase().update("playlist", values, "_id = ?", args(set.getId()));
        } else {
            // Other sets are renamed through updateMusicSet with a copy that differs only in name,
            // so an album changes only its album tag. Types that updateMusicSet doesn't handle are
            // left unchanged.
            MusicSet edited = set.copy();
            edited.setName(name);
            updateMusicSet(set, edited);
        }
    }

    public synchronized void deleteMusicSet(MusicSet set) {
        // Only ids above 1 lose their playlist row. Favourites (1) and the built-in lists are only
        // emptied by clearMusicSet.
        if (set.getId() > 1) {
            getWritableDatabase().delete("playlist", "_id = ?", args(set.getId()));
        }
        clearMusicSet(set);
    }

    /**
     * Empties a playlist, or the recently (-2) or most (-11) played list.
     */
    public synchronized void clearMusicSet(MusicSet set) {
        // The played lists come from song columns, so clearing them resets those columns for every
        // song instead of deleting rows.
        if (set.getId() == -2) {
            getWritableDatabase().execSQL("UPDATE music SET last_play_time = 0");
        } else if (set.getId() == -11) {
            getWritableDatabase().execSQL("UPDATE music SET play_count = 0");
        } else {
            // Any other id deletes the membership rows carrying that playlist id.
            getWritableDatabase().delete("playlist_member", "playlist_id = ?", args(set.getId()));
        }
    }

    /**
     * Adds the songs not yet in the list, at the top or the end as the setting says. False when
     * every song was already there.
     */
    public synchronized boolean addMusicsToSet(List<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        boolean top = MusicPreference.getInstance().getPlaylistAddPosition() == 0;
        List<Music> added = new ArrayList<>();
        for (Music music : musics) {
            // added.contains uses Music equality to drop duplicates within the input, and the
            // COUNT query drops songs that are already members.
            if (!added.contains(music) && longQuery(db, "SELECT COUNT(*) FROM playlist_member WHERE playlist_id = ? AND music_id = ?",
                    String.valueOf(setId), String.valueOf(music.getId())) == 0) {
                added.add(music);
            }
        }
        if (added.isEmpty()) {
            return false;
        }
        db.beginTransaction();
        try {
            long index;
            // For the top, existing members shift down by the number added, and the new songs take
            // indexes 0 to n-1 in input order. Members at 0..2 plus two new songs become 2..4,
            // with the new songs at 0 and 1.
            if (top) {
                db.execSQL("UPDATE playlist_member SET sort_index = sort_index + ? WHERE playlist_id = ?", new Object[]{added.size(), setId});
                index = 0;
            } else {
                // For the end, numbering continues after the largest index, or starts at 0 for an
                // empty playlist.
                index = longQuery(db, "SELECT IFNULL(MAX(sort_index) + 1, 0) FROM playlist_member WHERE playlist_id = ?", String.valueOf(setId));
            }
            for (Music music : added) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", setId);
                values.put("music_id", music.getId());
                values.put("sort_index", index++);
                values.put("date_added", System.currentTimeMillis());
                db.insert("playlist_member", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Goes through addMusicsToSet, so a song already in the playlist is not added twice and the
     * add-position setting applies.
     */
    public void insertFavorite(int musicId, int setId) {
        addMusicsToSet(Collections.singletonList(new Music(musicId)), setId);
    }

    public synchronized void deleteFavorite(int musicId, int setId) {
        // Removes only the membership; the song stays in the library.
        getWritableDatabase().delete("playlist_member", "playlist_id = ? AND music_id = ?", args(setId, musicId));
    }

    public synchronized void removeFromPlaylist(List<Music> musics, int setId) {
        for (Music music : musics) {
            deleteFavorite(music.getId(), setId);
        }
    }

    /**
     * Takes the songs off the most played list (-11) by resetting their play count.
     */
    public synchronized void removeFromMostPlayed(List<Music> musics) {
        for (Music music : musics) {
            getWritableDatabase().execSQL("UPDATE music SET play_count = 0 WHERE _id = ?", new Object[]{music.getId()});
        }
    }

    /**
     * Takes the songs off the recently played list (-2).
     */
    public synchronized void removeFromRecentPlayed(List<Music> musics) {
        for (Music music : musics) {
            getWritableDatabase().execSQL("UPDATE music SET last_play_time = 0 WHERE _id = ?", new Object[]{music.getId()});
        }
    }

    /**
     * Counts a play of the song, for the recently and most played lists.
     */
    public synchronized void recordPlay(int musicId) {
        // Each call adds one play and stamps the current time. The recent list orders by that time
        // and the most played list by the count.
        getWritableDatabase().execSQL("UPDATE music SET play_count = play_count + 1, last_play_time = ? WHERE _id = ?",
                new Object[]{System.currentTimeMillis(), musicId});
    }

    /**
     * Stores the playlists' display order, taken from their sort values.
     */
    public synchronized void updateSetSort(List<MusicSet> sets) {
        // Each set's sort value is written as given. getMusicSets reads the values back under the
        // default style, ordered by sort and then id.
        for (MusicSet set : sets) {
            getWritableDatabase().execSQL("UPDATE playlist SET sort = ? WHERE _id = ?", new Object[]{set.getSort(), set.getId()});
        }
    }

    /**
     * Stores the list's order as the set's order: the member order of a playlist, the queue for
     * -9.
     */
    public synchronized void saveOrder(List<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction, so a failure part-way leaves the previous order intact.
        db.beginTransaction();
        try {
            if (setId == -9) {
                // The queue is rebuilt from empty, so positions run exactly 0 to n-1 with nothing
                // left over from a longer old queue.
                db.delete("queue", null, null);
            }
            for (int i = 0; i < musics.size(); i++) {
                if (setId == -9) {
                    db.execSQL("INSERT OR REPLACE INTO queue (position, music_id) VALUES (?, ?)", new Object[]{i, musics.get(i).getId()});
                } else {
                    // Playlist members are updated in place. A song in the list that isn't a
                    // member changes nothing, and members missing from the list keep their old
                    // index.
                    db.execSQL("UPDATE playlist_member SET sort_index = ? WHERE playlist_id = ? AND music_id = ?",
                            new Object[]{i, setId, musics.get(i).getId()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gives the set a new random order (style "sort"). False when the set is empty.
     */
    public synchronized boolean randomizeSet(int setId) {
        MusicSet set = new MusicSet(setId);
        List<Music> musics = getMusics(set);
        if (musics.isEmpty()) {
            return false;
        }
        // Playlists get a shuffled member order. Other sets instead randomize the shared
        // music.sort column for every song, so every list using the style "sort" changes together.
        if (setId > 0) {
            Collections.shuffle(musics);
            saveOrder(musics, setId);
        } else {
            // random() % 1000000 lies in -999999..999999, and abs maps it to 0..999999.
            getWritableDatabase().execSQL("UPDATE music SET sort = abs(random() % 1000000)");
        }
        return true;
    }

    // ---------------------------------------------------------------- per-song writes

    public void updateMusic(Music music) {
        // Writes the state only and leaves the tags alone.
        updateMusic(music, false);
    }

    /**
     * Writes the song's state; with tags, also its title, artist, album, genre and artwork.
     */
    public synchronized void updateMusic(Music music, boolean tags) {
        // state and state_time are written in both modes.
        ContentValues values = new ContentValues();
        values.put("state", music.getState());
        values.put("state_time", music.getStateTime());
        if (tags) {
            values.put("title", music.getTitle());
            values.put("artist", music.getArtist());
            values.put("album", music.getAlbum());
            values.put("genre", music.getGenre());
            values.put("artwork_path", music.getArtworkPath());
        }
        getWritableDatabase().update("music", values, "_id = ?", args(music.getId()));
    }

    public synchronized void updateMusicArtwork(Music music, String path) {
        ContentValues values = new ContentValues();
        values.put("artwork_path", path);
        getWritableDatabase().update("music", values, "_id = ?", args(music.getId()));
    }

    public synchronized void saveLyricOffset(int musicId, int offset) {
        getWritableDatabase().execSQL("UPDATE music SET lyric_offset = ? WHERE _id = ?", new Object[]{offset, musicId});
    }

    public synchronized void setLyricPath(Music music, String path) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", path);
        getWritableDatabase().update("music", values, "_id = ?", args(music.getId()));
    }

    /**
     * Points every song using the old lyric file at the new one (null: none resolved yet).
     */
    public synchronized void updateLyricPath(String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", newPath);
        // Every song sharing the old file is moved at once, for example all tracks that point at
        // one lyric file.
        getWritableDatabase().update("music", values, "lyric_path = ?", new String[]{oldPath});
    }

    /**
     * Takes the songs out of the library (state 0); the files stay.
     */
    public synchronized void deleteMusics(List<Music> musics) {
        for (Music music : musics) {
            // The row and its playlist memberships stay. State 0 removes the song from every query
            // that requires state 1, and state_time records when.
            getWritableDatabase().execSQL("UPDATE music SET state = 0, state_time = ? WHERE _id = ?",
                    new Object[]{System.currentTimeMillis(), music.getId()});
        }
    }

    public synchronized void setMusicHidden(Music music, boolean hidden) {
        // Hidden songs leave the VISIBLE lists but still appear in getHiddenItems and in the -14
        // and -16 sets.
        getWritableDatabase().execSQL("UPDATE music SET hidden = ? WHERE _id = ?", new Object[]{hidden ? 1 : 0, music.getId()});
    }

    // ---------------------------------------------------------------- per-set writes

    /**
     * Applies an edited album (-5), artist (-4) or genre (-8) to its songs. An album's artist,
     * genre and year are written only when changed, so its songs keep their own. A new cover is
     * stored as updateMusicSetArtwork does; an album's also goes to its songs.
     */
    public synchronized void updateMusicSet(MusicSet old, MusicSet edited) {
        ContentValues values = new ContentValues();
        String where;
        String[] whereArgs;
        // Albums match by id, so a renamed album's songs stay grouped together. Artists and genres
        // match by their old name.
        if (old.getId() == -5) {
            values.put("album", edited.getName());
            // Artist and genre are written only when the edit changed them, so an album whose
            // songs have different artists keeps them when only its title is edited.
            if (MusicSetUtil.isDifferentPath(old.getArtist(), edited.getArtist())) {
                values.put("artist", edited.getArtist());
            }
            if (MusicSetUtil.isDifferentPath(old.getGenre(), edited.getGenre())) {
                values.put("genre", edited.getGenre());
            }
            // The year follows the same rule, so a renamed album's songs keep their own years.
            if (old.getYear() != edited.getYear()) {
                values.put("year", edited.getYear());
            }
            where = "album_id = ?";
            whereArgs = args(old.getAlbumId());
        } else if (old.getId() == -4) {
            values.put("artist", edited.getName());
            where = "artist = ?";
            whereArgs = new String[]{old.getName()};
        } else if (old.getId() == -8) {
            values.put("genre", edited.getName());
            where = "genre = ?";
            whereArgs = new String[]{old.getName()};
        } else {
            return;
        }
        getWritableDatabase().update("music", values, where, whereArgs);
        // The cover is handled after the tags. Only albums pass applyToAll, so a new artist or
        // genre cover stays on the set and is not copied to songs.
        if (MusicSetUtil.isDifferentPath(old.getArtworkPath(), edited.getArtworkPath())) {
            updateMusicSetArtwork(edited, edited.getArtworkPath(), old.getId() == -5);
        }
    }

    /**
     * Sets the cover of a set; with applyToAll, also of each of its songs.
     */
    public synchronized void updateMusicSetArtwork(MusicSet set, String path, boolean applyToAll) {
        if (set.getId() > 0) {
            ContentValues values = new ContentValues();
            values.put("artwork_path", path);
            getWritableDatabase().update("playlist", values, "_id = ?", args(set.getId()));
        } else {
            // INSERT OR REPLACE on the (type, key) primary key keeps one cover per set.
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO set_info (type, key, artwork_path) VALUES (?, ?, ?)",
                    new Object[]{set.getId(), set.getKey(), path});
        }
        if (applyToAll) {
            // The song list comes from getMusics, so only the songs that query returns for the set
            // get the cover.
            for (Music music : getMusics(set)) {
                updateMusicArtwork(music, path);
            }
        }
    }

    /**
     * Hides or shows a folder (the set's path; for -6 the name is the path too).
     */
    public synchronized void setFolderHidden(MusicSet set, boolean hidden) {
        String path = set.getPath() != null ? set.getPath() : set.getName();
        if (hidden) {
            // REPLACE refreshes the time of an already hidden folder, moving it to the top of
            // getHiddenItems.
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO hidden_folder (path, time) VALUES (?, ?)",
                    new Object[]{path, System.currentTimeMillis()});
        } else {
            // Showing removes only this exact path; a hidden parent folder still hides it.
            getWritableDatabase().delete("hidden_folder", "path = ?", new String[]{path});
        }
    }

    // ---------------------------------------------------------------- artwork

    public synchronized boolean isArtworkInUse(String path) {
        SQLiteDatabase db = getReadableDatabase();
        // Checks song covers, set covers and playlist covers in turn and stops at the first one
        // that still names the file.
        return longQuery(db, "SELECT COUNT(*) FROM music WHERE artwork_path = ?", path) > 0
                || longQuery(db, "SELECT COUNT(*) FROM set_info WHERE artwork_path = ?", path) > 0
                || longQuery(db, "SELECT COUNT(*) FROM playlist WHERE artwork_path = ?", path) > 0;
    }

    /**
     * The custom cover of a set, or null. For albums the key may be the album's name.
     */
    public synchronized String queryArtworkPath(int type, String key) {
        // The key matches set_info directly or, for a name, through the album ids of songs with
        // that title. Key "Blue" finds a cover stored under album id 42 when a song with album
        // "Blue" has that id. The first matching row wins.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT artwork_path FROM set_info WHERE type = ? AND (key = ?"
                + " OR key IN (SELECT album_id FROM music WHERE album = ?))", new String[]{String.valueOf(type), key, key});
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    // ---------------------------------------------------------------- helpers

    private static long longQuery(SQLiteDatabase db, String sql, String... selectionArgs) {
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            // Gives 0 for no row or a NULL result, so MAX over an empty table and COUNT over
            // nothing both read as 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns ids and numbers into the string bindings that rawQuery and update take; args(3, 17)
     * gives {"3", "17"}.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }
}
