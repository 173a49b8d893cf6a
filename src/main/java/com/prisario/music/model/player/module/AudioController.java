/*
 * Singleton that owns the play queue and the BassPlayer and sits between them and the UI. Public
 * calls change the queue, hand the current item to the player with an integer mode, and pass the
 * QueueResult to handleResult, which saves the queue and updates listeners, the widget, the
 * notification and system broadcasts. Player callbacks come back through the PlayerListener
 * methods, and onCompleted advances the queue or handles errors. Many methods that touch the queue
 * or the listener list re-post themselves to the main thread when called elsewhere. Until LoadTask
 * and ApplyLastPlayTask restore the last playlist, loaded is false and play() only records
 * playPending.
 */
package com.prisario.music.model.player.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.widget.MediaSessionManager;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;
import com.lb.library.AppHolder;
import com.lb.library.BitUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.Logger;
import com.lb.library.MainHandler;
import com.lb.library.ObjectUtils;
import com.lb.library.Filter;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;
import com.lb.library.thread.DelayExecutor;
import com.lb.library.thread.ThreadUtils;

import audio.effects.VisualizerController;

import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.player.bass.BassPlayer;
import app.player.bass.CompleteInfo;
import app.player.bass.PlayerListener;
import app.event.EffectChangedEvent;
import app.playmode.DefaultQueueListener;
import app.playmode.PlayQueueListener;
import app.lib.music.module.player.effect.DialogSeekBarTheme;
import media.app.core.model.player.seekbar.SeekRange;
import app.util.MusicPreference;
import app.util.MusicSetUtil;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import com.lb.library.thread.ThreadPool;

public class AudioController implements PlayerListener {
    private final PlayerNotifier notifier;
    /**
     * Set to true by ApplyLastPlayTask once the saved playlist is applied; until then play()
     * defers by setting playPending.
     */
    boolean loaded;
    /**
     * sleepPending makes the next track completion stop the sleep timer instead of moving on;
     * previousPending records that the last move was playPrevious, so onCompleted's error path
     * keeps stepping backwards.
     */
    private boolean sleepPending, previousPending;
    /**
     * Records a play() that arrived before loading finished; ApplyLastPlayTask runs it, and
     * cancelPendingActions drops it.
     */
    boolean playPending;
    private final SessionHolder session;
    /**
     * One shared instance, so postPlayDelayed, pause and pauseWithoutSlide can remove a delayed
     * play that is still queued on the main handler.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    @SuppressLint("StaticFieldLeak")
    private static AudioController instance;

    /**
     * Field initializers run before this body, so player and playlist already exist when the
     * listener is set. The application context is kept rather than an activity, because the
     * singleton lives in a static field.
     */
    private AudioController() {
        player.setListener(this);
        context = AppHolder.getInstance().getApplication();
        session = new SessionHolder();
        notifier = new PlayerNotifier();

    }

    private final Context context;
    /**
     * Plain LinkedList with no synchronization; the notify and dispatch methods iterate it only on
     * the main thread and re-post themselves from other threads.
     */
    private final List<ActivityReference> listeners = new LinkedList<>();

    /**
     * Double-checked lazy creation; loadLastPlaylist runs inside the lock, so the first caller
     * starts the background load once.
     */
    public static AudioController getInstance() {
        if (null == instance) {
            synchronized (AudioController.class) {
                if (null == instance) {
                    instance = new AudioController();
                    instance.loadLastPlaylist();
                }
            }
        }
        return instance;
    }

    /**
     * Called both from worker threads (LoadTask and TaskRunner jobs) and from the main thread
     * (fillQueueIfEmpty). A null set stands for the all-songs set built by MusicSetUtil.
     */
    final List<Music> getSetMusics(MusicSet set) {
        if (set == null) {
            set = MusicSetUtil.createSongsSet(context);
        }
        return MusicManager.getInstance().getMusics(set);
    }

    /**
     * Central follow-up for queue changes, and it does nothing unless the result succeeded and
     * reports a queue or data change. A queue change saves the queue and refreshes listeners. A
     * data change (a new current item) updates the notification when the service is running, tells
     * listeners, and sends the metachanged broadcast.
     */
    final void handleResult(PlayQueue.QueueResult result) {
        if (Logger.DEBUG) {
            Log.i("AudioController", result.toString());
        }
        if (result.isSucceed() && (result.isQueueChanged() || result.isDataChanged())) {
            if (result.isQueueChanged()) {
                session.saveQueue();
                notifyStateRefresh();
                // notifyCurrentChanged below also updates the widget, so the widget is updated
                // here only when that branch will not run.
                if (!result.isDataChanged()) {
                    updateWidget();
                }
            }
            if (result.isDataChanged()) {
                Music music = getCurrentMusic();
                if (MusicPlayService.isRunning()) {
                    updateNotification(music);
                }
                notifyCurrentChanged(music);
                sendMetaChangedBroadcast(music);
            }
        }
    }

    /**
     * Queue backed by PlaylistSource; its changing operations used here return a QueueResult that
     * callers pass to handleResult.
     */
    final PlayQueue<Music> playlist = new PlayQueue<>(new PlaylistSource());
    final BassPlayer player = new BassPlayer();

    /**
     * handleResult refreshes listener state only on a queue change, so this covers the other case;
     * callers pass it as the Filter callback after an update.
     */
    private boolean refreshIfQueueUnchanged(PlayQueue.QueueResult result) {
        if (!result.isQueueChanged()) {
            notifyStateRefresh();
        }
        return true;
    }

    /**
     * Runs on a pool thread when called from toggleFavorite. It writes the favorite row first,
     * then copies the flag from the passed music into each matching queue item;
     * updateMusicWithAction re-posts that part to the main thread.
     */
    private void setFavorite(boolean favorite, Music music) {
        if (favorite) {
            MusicManager.getInstance().insertFavorite(music.getId(), 1);
        } else {
            MusicManager.getInstance().deleteFavorite(music.getId(), 1);
        }
        updateMusicWithAction(music,
                (bean, background) -> bean.setFavorite(background.isFavorite()),
                result -> refreshIfQueueUnchanged(result));
    }

    /**
     * Cleared on a normal completion and by most queue changes, so only an unbroken run of
     * failures after playPrevious keeps moving backwards.
     */
    private void resetPrevious() {
        if (previousPending)
            previousPending = false;
    }

    private void updateNotification(Music music) {
        MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * These helpers are the targets of the main-thread re-posts below; each one calls the public
     * method again, which then takes its main-thread branch.
     */
    private void redispatchEvent(Object event) {
        dispatchEvent(event);
    }

    private void removeMusicOnMain(Music music) {
        removeMusic(music);
    }

    private void removeMusicsOnMain(List<Music> musics) {
        removeMusics(musics);
    }

    private void removeMusicInFoldersOnMain(List<String> paths) {
        removeMusicInFolders(paths);
    }

    /**
     * Queued through scheduleResync onto player.postTask, and stores the current position only
     * while the player is playing.
     */
    private void resyncPosition() {
        if (isPlaying()) {
            player.saveProgress(player.getCurrentPosition());
        }
    }

    /**
     * Runs on a TaskRunner thread from setMusicWithSet. The list is loaded here, and
     * setMusicInList passes it to setMusicAt, which re-posts to the main thread.
     */
    private void loadAndSetMusic(MusicSet set, Music music, int audioMode) {
        setMusicInList(getSetMusics(set), music, audioMode);
    }

    private void setMusicInListOnMain(List<Music> musics, Music music, int audioMode) {
        setMusicInList(musics, music, audioMode);
    }

    private void setMusicAtOnMain(List<Music> musics, int activatedPosition, int audioMode, Filter<PlayQueue.QueueResult> source) {
        setMusicAt(musics, activatedPosition, audioMode, source);
    }

    private void updateMusicWithActionOnMain(Music music, PlayQueue.PairConsumer<Music> action, Filter<PlayQueue.QueueResult> source) {
        updateMusicWithAction(music, action, source);
    }

    private void updateMusicsWithActionOnMain(List<Music> musics, PlayQueue.PairConsumer<Music> action, Filter<PlayQueue.QueueResult> source) {
        updateMusicsWithAction(musics, action, source);
    }

    /**
     * Shuffles the given list into the queue under random, loop-all mode. The old mode is read
     * first, so listeners hear of a mode change only when the mode actually differs. The current
     * item is always handed to the player, with 5 when the replay-song preference is on and 1
     * otherwise, even if the current item did not change.
     */
    private void playShuffled(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "shuffle");
        }
        PlayQueueListener<Music> audioMode = getAudioMode();
        PlayQueueListener<Music> targetMode = PlayQueueListener.create(PlayQueueListener.TYPE_RANDOM, PlayQueueListener.LOOP_ALL);
        PlayQueue.QueueResult result = playlist.shuffle(musics, targetMode);
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
        }
        if (MusicPreference.getInstance().isReplaySong()) {
            player.playNext(getCurrentMusic(), 5);
        } else {
            player.playNext(getCurrentMusic(), 1);
        }
        if (!ObjectUtils.isEqual(audioMode, targetMode)) {
            notifyQueueChanged();
        }
        handleResult(result);
    }

    /**
     * Reads the saved [musicId, position] progress and starts LoadTask on the pool; the result
     * comes back through ApplyLastPlayTask on the main thread.
     */
    private void loadLastPlaylist() {
        int[] lastPlay = MusicPreference.getInstance().getMusicProgress();
        MusicSet set = new MusicSet(-9);
        ThreadPool.getExecutor().execute(new LoadTask(this, set, lastPlay));
    }

    /**
     * Broadcasts the new track's metadata on the com.android.music.metachanged action;
     * sendPlayStateBroadcast sends the same extras plus a playing flag.
     */
    private void sendMetaChangedBroadcast(Music music) {
        Intent intent = new Intent("com.android.music.metachanged"
        );
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * An empty queue is filled with every song, starting at index 0. setQueue goes through
     * setMusicAt, which already hands that first item to the player with mode 2, possibly adjusted
     * by the replay-song rule.
     */
    private void fillQueueIfEmpty() {
        if (playlist.size() == 0) {
            setQueue(getSetMusics(null), 0);
        }
    }

    private void sendPlayStateBroadcast(Music music, boolean play) {
        Intent intent = new Intent("com.android.music.playstatechanged"
        );
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", play);
        context.sendBroadcast(intent);
    }

    /**
     * Runs the listener loop and the widget update on the main thread, and from any other thread
     * re-posts itself to MainHandler. notifyCurrentChanged, notifyStateRefresh, dispatchEvent and
     * the player callbacks follow the same pattern.
     */
    private void notifyQueueChanged() {
        if (ThreadUtils.isMainThread()) {
            for (ActivityReference listener : listeners) {
                listener.onQueueChanged();
            }
            updateWidget();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyQueueChanged();
                }
            });
        }
    }

    /**
     * Changes only the in-memory flag of each queued item; no favorite row is written here. The
     * current item's old flag is read before the loop, so a change to it can be detected
     * afterwards and listeners told.
     */
    public void setAllFavorites(boolean favorite) {
        List<Music> musicList = playlist.getData();
        boolean currentFavorite = getCurrentMusic().isFavorite();

        boolean updateCurrent = currentFavorite != favorite;
        for (Music music : musicList) {
            if (music.isFavorite() != favorite) {
                music.setFavorite(favorite);
            }
        }
        if (updateCurrent) {
            notifyCurrentChanged(getCurrentMusic());
        }
        notifyStateRefresh();
    }

    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.e("BaseAppWidget", "updateWidget");
        }
        // Sent through DelayExecutor under the key updateWidget after a 50 delay.
        DelayExecutor.execute("updateWidget", new Runnable() {
            @Override
            public void run() {
                BaseAppWidget.sendUpdateBroadcast(context);
            }
        }, 50);
    }

    public PlayQueueListener<Music> getAudioMode() {
        return playlist.getQueueListener();
    }

    /**
     * playRunnable is removed first, so an earlier postPlayDelayed call cannot restart playback
     * after this pause.
     */
    public void pause() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "pause");
        }
        MainHandler.getInstance().removeCallbacks(playRunnable);
        cancelPendingActions();
        player.stopPlayback();
    }

    /**
     * Never returns null: when the queue has no current item, callers get Music.empty() and can
     * read fields without checks.
     */
    public Music getCurrentMusic() {
        Music music = playlist.getCurrent();
        return music == null ? Music.empty() : music;
    }

    /**
     * Cancels the same pending work as pause, but calls player.release instead of stopPlayback.
     */
    public void pauseWithoutSlide() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainHandler.getInstance().removeCallbacks(playRunnable);
        cancelPendingActions();
        player.release();
    }

    /**
     * With true, callers get the queue's own list, which later queue changes alter. With false,
     * they get a separate ArrayList that later queue changes don't touch.
     */
    public List<Music> getMusicList(boolean reference) {
        return reference ? playlist.getData() : new ArrayList<>(playlist.getData());
    }

    /**
     * Before loading finishes the call is only recorded. After that an empty queue is filled
     * first. A queue that is still empty then shows list_is_empty, and a current item with an
     * empty path shows invalid_music. A track already loaded in the player resumes, and anything
     * else is handed to playNext with mode 1.
     */
    public void play() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "play");
        }
        // Play is deferred until the last playlist has been loaded
        if (!loaded) {
            playPending = true;
            return;
        }
        cancelPendingActions();
        fillQueueIfEmpty();
        int strId = R.string.invalid_music;
        if (playlist.size() == 0) {
            strId = R.string.list_is_empty;
        } else {
            Music music = getCurrentMusic();
            if (!TextUtils.isEmpty(music.getPath())) {
                if (player.hasMusic() && music.equals(player.getCurrentMusic())) {
                    player.resume();
                } else {
                    player.playNext(music, 1);
                }
                return;
            }
        }
        ToastUtils.show(context, strId);

    }

    public int getPlayingIndex() {
        return playlist.getCursor();
    }

    /**
     * Removing before posting leaves at most one pending play, and each new call restarts the
     * delay. Example: postPlayDelayed(500) followed by postPlayDelayed(2000) plays once, 2000
     * after the second call.
     */
    public void postPlayDelayed(long delay) {
        MainHandler.getInstance().removeCallbacks(playRunnable);
        MainHandler.getInstance().postDelayed(playRunnable, delay);
    }

    public int getPosition() {
        return player.getCurrentPosition();
    }

    public void playOrPause() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "playOrPause");
        }
        if (this.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public List<ActivityReference> getListeners() {
        return listeners;
    }

    /**
     * Delivers any event object to every listener on the main thread, re-posting through
     * redispatchEvent when called from another thread.
     */
    public void dispatchEvent(Object event) {
        if (ThreadUtils.isMainThread()) {
            for (ActivityReference listener : listeners) {
                listener.onEventReceived(event);
            }
        } else {
            MainHandler.getInstance().post(() -> redispatchEvent(event));
        }
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    /**
     * previousPending is set before cancelPendingActions, which leaves it alone, so a failing
     * track reached this way makes onCompleted keep moving backwards. The player always gets the
     * current item with mode 5, even if the cursor did not move; handleResult runs only when it
     * did.
     */
    public void playPrevious() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "previous");
        }
        fillQueueIfEmpty();
        PlayQueue.QueueResult result = playlist.moveToPrevious();
        if (result.isDataChanged()) {
            previousPending = true;
            cancelPendingActions();
        }
        player.playNext(getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }

    }

    public int getQueueSize() {
        return playlist.getSize();
    }

    public float getPitch() {
        return player.getPitch();
    }

    /**
     * When a removal changes the current item, the new current item gets mode 1 while playing and
     * 8 while paused. If the removal emptied the queue, playback is stopped through stop().
     */
    public void removeMusicAt(int position) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusic:position=" + position);
        }
        PlayQueue.QueueResult result = playlist.removeAt(position);
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (playlist.getSize() == 0) {
                stop();
            }
        }
        handleResult(result);
    }

    /**
     * The index is looked up in the live queue on the main thread; calls from other threads are
     * re-posted first.
     */
    public void removeMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        }
        if (!ThreadUtils.isMainThread()) {
            MainHandler.getInstance().post(() -> removeMusicOnMain(music));
        } else {
            removeMusicAt(DurationFormatter.indexOf(playlist.getData(), music));
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * handleResult refreshes listeners only on a queue change, so the state refresh after it
     * covers removals that left the queue unchanged. A changed current item gets mode 1 while
     * playing and 8 while paused.
     */
    public void removeMusics(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusic:musics=" + CollectionUtils.size(musics));
        }

        if (ThreadUtils.isMainThread()) {
            PlayQueue.QueueResult result = playlist.removeAll(musics);
            if (result.isDataChanged()) {
                resetPrevious();
                cancelPendingActions();
                player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyStateRefresh();
            }

        } else {
            MainHandler.getInstance().post(() -> removeMusicsOnMain(musics));
        }
    }

    public void removeListener(ActivityReference dispatcher) {
        listeners.remove(dispatcher);
    }

    public void removeMusicInFolder(String folderPath) {
        removeMusicInFolders(CollectionUtils.asList(folderPath));
    }

    /**
     * Each entry's folder is matched with List.contains, that is String.equals. The given paths
     * must have the same form that FileUtil.getParentPath returns.
     */
    public void removeMusicInFolders(final List<String> paths) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }

        if (ThreadUtils.isMainThread()) {
            // The parent folder of each queued path is computed and checked against paths, and
            // queued items whose folder matches are removed.
            PlayQueue.QueueResult result = playlist.removeIf((bean, index) -> paths.contains(FileUtil.getParentPath(bean.getPath())));
            if (result.isDataChanged()) {
                resetPrevious();
                cancelPendingActions();
                player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyStateRefresh();
            }

        } else {
            MainHandler.getInstance().post(() -> removeMusicInFoldersOnMain(paths));
        }
    }

    public void scheduleResync() {
        player.postTask(() -> resyncPosition());
    }

    public void saveQueue() {
        session.saveQueue();
    }

    public void seek(int position, boolean affectSeekbar) {
        if (Logger.DEBUG) {
            Log.e("jdoe", "seek :" + position);
        }
        player.seekTo(position, affectSeekbar);
    }

    /**
     * Relative seek: the offset is added to the current position, and only the lower end is
     * clamped. Example: at 3000, seekBy(-5000) gives -2000, which becomes 0; seekBy(4000) asks for
     * 7000.
     */
    public void seekBy(int position, boolean affectSeekbar) {
        position = player.getCurrentPosition() + position;
        if (position < 0) {
            position = 0;
        }
        if (Logger.DEBUG) {
            Log.e("jdoe", "seekBy :" + position);
        }
        player.seekTo(position, affectSeekbar);
    }

    /**
     * Makes the given music current through selectItem and always hands the current item to
     * playNext. The mode is first adjusted by the replay-song rule that setMusicAt also applies: a
     * mode with flag 2 loses that flag and then goes through replaceFlag with 5 and 1, and any
     * other mode gets flag 4 added.
     */
    public void appendMusicWithMode(Music music, int audioMode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }

        // In replay-song mode, the play flags are adjusted
        if (MusicPreference.getInstance().isReplaySong()) {
            if (BitUtils.hasFlag(audioMode, 2)) {
                audioMode = BitUtils.replaceFlag(BitUtils.removeFlag(audioMode, 2), 5, 1);
            } else {
                audioMode = BitUtils.addFlag(audioMode, 4);
            }
        }
        PlayQueue.QueueResult result = playlist.selectItem(music.copyForQueue());
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
        }
        player.playNext(getCurrentMusic(), audioMode);
        handleResult(result);
    }

    /**
     * The toast title is built from the old and the new listener, so it must be computed before
     * setQueueListener replaces the old one. The mode is then saved, and listeners and the widget
     * are notified.
     */
    public void setAudioMode(PlayQueueListener<Music> listener) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setAudioMode");
        }
        ToastUtils.show(context, DefaultQueueListener.getModeTitle(playlist.getQueueListener(), listener));
        playlist.setQueueListener(listener);
        DefaultQueueListener.saveMode(listener);
        notifyQueueChanged();
    }

    public void setFadeDuration(int duration) {
        player.setFadeDuration(duration);
        // Fade duration changes are announced as an EffectChangedEvent; setFadeEnabled and
        // setGaplessPlayback send no event.
        dispatchEvent(new EffectChangedEvent());
    }

    public void setGaplessPlayback(boolean gapless) {
        player.setGaplessPlayback(gapless);
    }

    /**
     * With no list, the set is loaded on a TaskRunner thread and the activated music is looked up
     * in it there; with a list, the list is used directly.
     */
    public void setMusicWithSet(MusicSet set, List<Music> musics, Music activatedMusic, int audioMode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic5");
        }
        if (musics == null) {
            TaskRunner.execute(() -> loadAndSetMusic(set, activatedMusic, audioMode));
        } else {
            setMusicInList(musics, activatedMusic, audioMode);
        }
    }

    /**
     * Called by the player when a track ends or fails. An armed sleep timer takes this completion:
     * the timer is stopped and the queue does not advance. A normal end calls moveToNext(true) and
     * gives the new item mode 5. If that fails, the current item gets mode 12, and a result built
     * with create(true, false) goes to handleResult.
     */
    @Override
    public void onCompleted(CompleteInfo info) {
        if (Logger.DEBUG) {
            Log.e(AudioController.class.getSimpleName(), "onCompleted:" + info.toString());
        }
        if (!info.hasError()) {
            resetPrevious();
        }
        if (sleepPending) {
            sleepPending = false;
            PlayerModule.getInstance().stopSleep();
        } else {
            if (!info.hasError()) {
                PlayQueue.QueueResult result = playlist.moveToNext(true);
                if (result.isSucceed()) {
                    player.playNext(getCurrentMusic(), 5);
                } else {
                    player.playNext(getCurrentMusic(), 12);
                    result = PlayQueue.QueueResult.create(true, false);
                }
                handleResult(result);
            } else {
                // On the error path a toast names the track: error 2 and error 1 each get their
                // own message, and any other value gets the generic one. Tracks with an empty
                // title get no toast.
                Music music = info.getMusic();
                if (!TextUtils.isEmpty(music.getTitle())) {
                    String content;
                    if (info.getError() == 2) {
                        content = context.getString(R.string.invalid_music_format, music.getTitle());
                    } else if (info.getError() == 1) {
                        content = context.getString(R.string.invalid_music_not_exists, music.getTitle());
                    } else {
                        content = context.getString(R.string.invalid_music, music.getTitle());
                    }
                    ToastUtils.show(context, content);
                }
                // The skip happens only if the track was playing, after 2000 under TAG_PLAY_NEXT.
                // cancelPendingActions removes that tag, so a user action in the meantime cancels
                // the skip. Error 3 gives the same item mode 5 again; other errors step back while
                // previousPending is set, and forward otherwise.
                if (info.isPlayingWhenComplete()) {
                    DelayExecutor.execute("TAG_PLAY_NEXT", new Runnable() {
                        @Override
                        public void run() {
                            if (info.getError() == 3) {
                                player.playNext(getCurrentMusic(), 5);
                            } else {
                                PlayQueue.QueueResult result;
                                if (previousPending) {
                                    result = playlist.moveToPrevious();
                                } else {
                                    result = playlist.moveToNext(true);
                                }
                                if (Logger.DEBUG) {
                                    Log.e("AudioController", "onError:" + result.toString());
                                }
                                Music newCurrent = getCurrentMusic();
                                // If the move failed or landed on the same music, that item gets
                                // mode 12 and the result is rebuilt, keeping only its data-changed
                                // flag.
                                if (result.isSucceed() && !ObjectUtils.isEqual(newCurrent, music)) {
                                    player.playNext(newCurrent, 5);
                                } else {
                                    player.playNext(newCurrent, 12);
                                    result = PlayQueue.QueueResult.create(result.isDataChanged(), false);
                                }
                                handleResult(result);
                            }
                        }
                    }, 2000);
                }
            }
        }
    }

    /**
     * Mode 2 is the default that setQueue and setMusicInListDefault pass on.
     */
    public void setQueue(List<Music> musics, int activatedPosition) {
        setQueueWithMode(musics, activatedPosition, 2);
    }

    @Override
    public void onMusicLoaded(Music music) {
        notifier.onMusicLoaded(music, player.getDuration());
    }

    public void setQueueWithMode(List<Music> musics, int activatedPosition, int audioMode) {
        setMusicAt(musics, activatedPosition, audioMode, null);
    }

    /**
     * On the main thread, sends the play/pause change to the visualizer, listeners, widget,
     * PlayStateDispatcher, the playstatechanged broadcast and the notification.
     * PlayStateDispatcher is given the player's isPlaying() rather than the play argument.
     */
    @Override
    public void onPlayStateChanged(boolean play) {
        if (ThreadUtils.isMainThread()) {
            VisualizerController.setPlaying(play);
            for (ActivityReference listener : listeners) {
                listener.onPlayStateChanged(play);
            }
            updateWidget();
            PlayStateDispatcher.getInstance().dispatch(AudioController.getInstance().isPlaying());
            Music music = getCurrentMusic();
            sendPlayStateBroadcast(music, play);
            updateNotification(music);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onPlayStateChanged(play);
                }
            });
        }
    }

    /**
     * Main entry for replacing the queue or moving within it. A null musics moves the cursor to
     * activatedPosition in the current queue; otherwise musics replace the queue, with that
     * position current. The player is told only when the current item changes, using the
     * replay-song-adjusted mode, and source, if given, receives the result after handleResult.
     */
    public void setMusicAt(List<Music> musics, int activatedPosition, int audioMode, Filter<PlayQueue.QueueResult> source) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic index :" + activatedPosition);
        }

        if (ThreadUtils.isMainThread()) {
            // In replay-song mode, the play flags are adjusted
            if (MusicPreference.getInstance().isReplaySong()) {
                if (BitUtils.hasFlag(audioMode, 2)) {
                    audioMode = BitUtils.replaceFlag(BitUtils.removeFlag(audioMode, 2), 5, 1);
                } else {
                    audioMode = BitUtils.addFlag(audioMode, 4);
                }
            }
            PlayQueue.QueueResult result;
            if (musics == null) {
                result = playlist.moveTo(activatedPosition);
            } else {
                result = playlist.setDataAt(musics, activatedPosition);
            }
            if (result.isDataChanged()) {
                resetPrevious();
                cancelPendingActions();
                player.playNext(getCurrentMusic(), audioMode);
            }
            handleResult(result);
            if (source != null) {
                source.accept(result);
            }
        } else {
            // audioMode is reassigned above, so it is not effectively final; the lambda needs this
            // final copy.
            int mode = audioMode;
            MainHandler.getInstance().post(() -> setMusicAtOnMain(musics, activatedPosition, mode, source));
        }
    }

    /**
     * On the main thread, each progress tick goes to listeners, the notifier and the media session
     * position.
     */
    @Override
    public void onProgressChanged(int position, int duration) {
        if (ThreadUtils.isMainThread()) {
            for (ActivityReference listener : listeners) {
                listener.onPositionChanged(position);
            }
            notifier.onProgressChanged(position, duration);
            MediaSessionManager.getInstance().setPosition(position);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onProgressChanged(position, duration);
                }
            });
        }
    }

    public void setMusicInListDefault(List<Music> musics, Music activatedMusic) {
        setMusicInList(musics, activatedMusic, 2);
    }

    /**
     * With a list, the index is searched in that list; otherwise it is searched in the live queue,
     * which needs the main thread. That is why only a null list off the main thread is re-posted,
     * while setMusicAt moves the rest to the main thread itself.
     */
    public void setMusicInList(List<Music> musics, Music activatedMusic, int audioMode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        if (ThreadUtils.isMainThread() || musics != null) {
            int index = musics == null ? DurationFormatter.indexOf(playlist.getData(), activatedMusic) : DurationFormatter.indexOf(musics, activatedMusic);
            setMusicAt(musics, index, audioMode, null);
        } else {
            MainHandler.getInstance().post(() -> setMusicInListOnMain(musics, activatedMusic, audioMode));
        }
    }

    /**
     * The dispatched event carries both the new speed and the player's current pitch, so listeners
     * get the full pair. saveMemory decides whether the value is also stored in MusicPreference.
     */
    public void setSpeed(float speed, boolean saveMemory) {
        player.setSpeed(speed);
        if (saveMemory) {
            MusicPreference.getInstance().setPlaySpeed(speed);
        }
        dispatchEvent(new TempoUtil.TempoChangeEvent(TempoUtil.speedToValue(speed), TempoUtil.pitchToValue(getPitch()), 1));
    }

    public void setFadeEnabled(boolean enabled) {
        player.setFadeEnabled(enabled);
    }

    public void armSleepTimer() {
        sleepPending = true;
    }

    public void setPitch(float pitch, boolean saveMemory) {
        player.setPitch(pitch);
        if (saveMemory) {
            MusicPreference.getInstance().setPlayPitch(pitch);
        }
        dispatchEvent(new TempoUtil.TempoChangeEvent(TempoUtil.speedToValue(getSpeed()), TempoUtil.pitchToValue(pitch), 2));
    }

    /**
     * Convenience form that always passes status true to setPlaybackRangeFlagged.
     */
    public void setPlaybackRange(float start, float end) {
        setPlaybackRangeFlagged(start, end, true);
    }

    public void setPlaybackRangeFlagged(float start, float end, boolean status) {
        player.setEffectChain(new SeekRange(start, end), status);
    }

    public void setEffectChain(Filter<DialogSeekBarTheme> effects, boolean updating) {
        player.setEffectChain(effects, updating);
    }

    /**
     * A non-empty mockList is shuffled at once. Otherwise the set is loaded on a TaskRunner
     * thread, and if it yields nothing and its id is not -1, the all-songs set is used instead;
     * playShuffled then runs back on the main thread. A null set with no mockList does nothing.
     */
    public void playSet(MusicSet set, List<Music> mockList) {
        if (CollectionUtils.size(mockList) == 0) {
            if (null != set) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Music> newList = getSetMusics(set);
                        List<Music> targetList;
                        if (CollectionUtils.size(newList) == 0 && (set.getId() != -1)) {
                            newList = getSetMusics(MusicSetUtil.createSongsSet(context));
                        }
                        targetList = newList;
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                playShuffled(targetList);
                            }
                        });
                    }
                });
            }
        } else {
            playShuffled(mockList);
        }
    }

    public void stop() {
        stopWithFlag(false);
    }

    /**
     * Duplicates are ignored, so a listener added twice is still called once per event.
     */
    public void addListener(ActivityReference listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Pending actions are cancelled before stopping. Once the player has stopped, the callback
     * asks a running MusicPlayService to exit.
     */
    public void stopWithFlag(boolean force) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "stop");
        }
        cancelPendingActions();
        AudioHelper.getInstance().reset();
        player.stop(force, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * The count toast is shown before adding and always says 1, whatever the outcome. The queue
     * receives what copyForQueue returns, and if the current item changed it is handed to the
     * player with mode 12.
     */
    public void appendToQueue(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }

        ToastUtils.show(context, DurationFormatter.formatCount(context, R.string.enqueue_msg_count, 1));
        PlayQueue.QueueResult result = playlist.add(music.copyForQueue());
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * Only reorders the queue: the player is not told, and handleResult reports whatever the swap
     * changed.
     */
    public void swapMusic(int oldPosition, int newPosition) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "swapMusic");
        }
        handleResult(playlist.swap(oldPosition, newPosition));
    }

    /**
     * Same flow as appendToQueue for a list; the toast count is the size of musicList.
     */
    public void appendAllToQueue(List<Music> musicList) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic2");
        }

        List<Music> targetList = new ArrayList<>(musicList.size());
        for (Music music : musicList) {
            targetList.add(music.copyForQueue());
        }
        ToastUtils.show(context, DurationFormatter.formatCount(context, R.string.enqueue_msg_count, targetList.size()));
        PlayQueue.QueueResult result = playlist.addAll(targetList);
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * Music::updateFrom is the action, so each matching queued item is updated from the given
     * music.
     */
    public void updateMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic");
        }
        updateMusicWithAction(music, Music::updateFrom, null);
    }

    /**
     * Same flow as appendToQueue, but adds through addNext.
     */
    public void appendMusicToNext(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtils.show(context, DurationFormatter.formatCount(context, R.string.enqueue_msg_count, 1));
        PlayQueue.QueueResult result = playlist.addNext(music.copyForQueue());
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    /**
     * The action runs for each queued item that updateEqualItems matches against toSearch,
     * receiving the queued item and toSearch. The result goes to handleResult and then to source,
     * all on the main thread.
     */
    public void updateMusicWithAction(Music toSearch, PlayQueue.PairConsumer<Music> action, Filter<PlayQueue.QueueResult> source) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (ThreadUtils.isMainThread()) {
            PlayQueue.QueueResult result = playlist.updateEqualItems(toSearch, action);
            handleResult(result);
            if (source != null) {
                source.accept(result);
            }
        } else {
            MainHandler.getInstance().post(() -> updateMusicWithActionOnMain(toSearch, action, source));
        }
    }

    public void appendAllToNext(List<Music> musicList) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        List<Music> targetList = new ArrayList<>(musicList.size());
        for (Music music : musicList) {
            targetList.add(music.copyForQueue());
        }
        ToastUtils.show(context, DurationFormatter.formatCount(context, R.string.enqueue_msg_count, targetList.size()));
        PlayQueue.QueueResult result = playlist.addAllNext(targetList);
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleResult(result);
    }

    public void updateMusics(List<Music> searchMusics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        updateMusicsWithAction(searchMusics, Music::updateFrom, null);
    }

    /**
     * Drops a deferred play and removes the delayed error skip. If the sleep timer is armed, it is
     * cancelled with a sleep_close toast. previousPending is not touched here.
     */
    public void cancelPendingActions() {
        if (playPending) {
            playPending = false;
        }
        DelayExecutor.remove("TAG_PLAY_NEXT");
        if (sleepPending) {
            sleepPending = false;
            PlayerModule.getInstance().cancelSleep();
            ToastUtils.show(context, R.string.sleep_close);
        }
    }

    /**
     * Mirror of playPrevious, using moveToNext(false) and clearing previousPending instead of
     * setting it.
     */
    public void playNext() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        fillQueueIfEmpty();
        PlayQueue.QueueResult result = playlist.moveToNext(false);
        if (result.isDataChanged()) {
            resetPrevious();
            cancelPendingActions();
        }
        player.playNext(getCurrentMusic(), 5);
        if (result.isDataChanged()) {
            handleResult(result);
        }
    }

    /**
     * Like updateMusicWithAction, but matches queue items against a list through updateItems.
     */
    public void updateMusicsWithAction(final List<Music> searchMusics, final PlayQueue.PairConsumer<Music> action, final Filter<PlayQueue.QueueResult> source) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }

        if (ThreadUtils.isMainThread()) {
            PlayQueue.QueueResult result = playlist.updateItems(searchMusics, action);
            handleResult(result);
            if (source != null) {
                source.accept(result);
            }
        } else {
            MainHandler.getInstance().post(() -> updateMusicsWithActionOnMain(searchMusics, action, source));
        }
    }

    /**
     * Keeps only the queued items found in musics, with isPlaying() captured before retainAll. If
     * the current item changed, the new one gets (playing ? 1 : 8) | 4, that is 5 while playing
     * and 12 while paused, the same values onCompleted uses.
     */
    public void filterMusics(final List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "checkMusic");
        }
        if (ThreadUtils.isMainThread()) {
            final boolean status = isPlaying();
            PlayQueue.QueueResult result = playlist.retainAll(musics);
            if (result.isDataChanged()) {
                ToastUtils.show(context, R.string.filter_playing_song_tips);
                player.playNext(getCurrentMusic(), (status ? 1 : 8) | 4);
            }
            handleResult(result);
            if (!result.isQueueChanged()) {
                notifyStateRefresh();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    filterMusics(musics);
                }
            });
        }
    }

    /**
     * The id-only Music is both the search key for matching queue items and the carrier of the new
     * album that the action copies.
     */
    public void updateAlbum(int id, String newAlbum) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        Music condition = new Music(id);
        condition.setAlbum(newAlbum);
        updateMusicWithAction(condition,
                (bean, background) -> bean.setAlbum(background.getAlbum()),
                result -> refreshIfQueueUnchanged(result));
    }

    /**
     * Here the album comes from newAlbum directly, not from the matched condition.
     */
    public void updateSetAlbum(List<Music> conditions, String newAlbum) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        updateMusicsWithAction(conditions,
                (bean, background) -> bean.setAlbum(newAlbum),
                result -> refreshIfQueueUnchanged(result));

    }

    public void onMusicArtworkChanged(int id, String path) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicArtwork");
        }
        // Like updateAlbum: the id-only Music is the search key and carries the new path.
        Music condition = new Music(id);
        condition.setArtworkPath(path);
        updateMusicWithAction(condition,
                (bean, background) -> bean.setArtworkPath(background.getArtworkPath()),
                result -> refreshIfQueueUnchanged(result));
    }

    public void onMusicListArtworkChanged(List<Music> musics, String path) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicListArtwork");
        }
        updateMusicsWithAction(musics,
                (bean, background) -> bean.setArtworkPath(path),
                result -> refreshIfQueueUnchanged(result));
    }

    /**
     * reloadIfNotEmpty decides what the queue holds afterwards; if the current item changed, the
     * new one gets mode 8.
     */
    public void clearQueue() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "clearMusic");
        }
        resetPrevious();
        cancelPendingActions();
        PlayQueue.QueueResult result = playlist.reloadIfNotEmpty();
        if (result.isDataChanged()) {
            player.playNext(getCurrentMusic(), 8);
        }
        handleResult(result);
    }

    /**
     * Unlike cancelPendingActions, this calls stopSleep and shows no toast.
     */
    public void cancelSleepTimer() {
        if (sleepPending) {
            sleepPending = false;
            PlayerModule.getInstance().stopSleep();
        }
    }

    /**
     * Also updates the widget, which handleResult relies on for data changes.
     */
    public void notifyCurrentChanged(Music music) {
        if (ThreadUtils.isMainThread()) {
            for (ActivityReference listener : listeners) {
                listener.onMusicChanged(music);
            }
            updateWidget();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyCurrentChanged(music);
                }
            });
        }
    }

    /**
     * A null music or an id of -1 is rejected with list_is_empty. Otherwise the flag is flipped on
     * the passed object right away, and the database write and queue sync run on the pool through
     * setFavorite. A return of true only means the request was accepted.
     */
    public boolean toggleFavorite(Music music) {
        if (null == music || music.getId() == -1) {
            ToastUtils.show(context, R.string.list_is_empty);
            return false;
        } else {
            boolean toFavorite = !music.isFavorite();
            music.setFavorite(toFavorite);
            ThreadPool.getExecutor().execute(() -> setFavorite(toFavorite, music));
            return true;
        }
    }

    public void notifyStateRefresh() {
        if (ThreadUtils.isMainThread()) {
            for (ActivityReference listener : listeners) {
                listener.onStateRefresh();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyStateRefresh();
                }
            });
        }
    }
}
