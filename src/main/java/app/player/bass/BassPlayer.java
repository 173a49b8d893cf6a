/*
 * Plays music through a PlayerEngine by wrapping each engine operation in a PlayerTask on one
 * TaskExecutor, with engine access guarded by a static lock. Public methods first update the
 * PlaybackQueue and the engine's playing flag on the caller's thread, so getters reflect the
 * request at once, then queue the real work. Results travel as messages to PlayerHandler on the
 * main looper, which forwards progress, play-state, completion and load events to the
 * PlayerListener and starts or stops a one-second progress timer. FadeController performs fade-in,
 * fade-out-and-pause and stop; syncController chooses between fade-in and stop according to audio
 * focus.
 */
package app.player.bass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioHelper;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.model.player.module.FadeController;
import com.lb.library.ObjectUtils;
import com.lb.library.Filter;
import com.lb.library.BitUtils;
import com.lb.library.Logger;
import com.lb.library.thread.DelayExecutor;

import audio.effects.EqualizerManager;
import app.util.MusicPreference;
import app.data.db.MusicManager;
import app.data.db.TaskRunner;
import app.lib.music.module.player.task.PlayerTask;
import app.lib.music.module.player.task.TaskExecutor;
import app.lib.music.module.player.effect.DefaultEffect;
import app.lib.music.module.player.effect.DialogSeekBarTheme;
import app.lib.music.module.player.effect.Equalizer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BassPlayer implements FadeController.FadeListener, MusicEventListener
{
    /**
     * Static, so every BassPlayer instance shares this one lock. Each task takes it inside try and
     * releases it in finally, so an exception in the engine call does not leave it held.
     */
    private static final Lock playerLock = new ReentrantLock();
    private final TaskExecutor executor;
    private final PlaybackQueue queue = new PlaybackQueue();
    private final Equalizer equalizer = new Equalizer(1f);
    private final FadeController playbackController;
    private final PlayerEngine engine = new BassEngine();
    private final PlayerHandler progressHandler;

    /**
     * The order matters: the listener is attached first so engine callbacks reach this object, and
     * the executor must exist before progressHandler and playbackController, because both take its
     * handler.
     */
    public BassPlayer()
    {
        engine.setListener(this);
        MusicPreference preference = MusicPreference.getInstance();
        // Starts from the speed and pitch saved in preferences rather than engine defaults.
        engine.setSpeedAndPitch(preference.getPlaySpeed(), preference.getPlayPitch());
        engine.setEffects(new DefaultEffect());
        executor = new TaskExecutor();
        // The progress timer runs on the executor's handler, while PlayerHandler itself processes
        // messages on the main looper.
        progressHandler = new PlayerHandler(this, executor.getHandler());
        playbackController = new FadeController(executor.getHandler(), this);
    }

    private void stopController()
    {
        // Fades out and pauses, which stopPlayback and the needStop branch of playNext rely on.
        playbackController.fadeOutAndPause();
    }

    // 有音频焦点时淡入播放，否则停止
    private void syncController(boolean update)
    {
        // Fade-in receives getCurrentPosition(), so a pending load position or a start still in
        // progress is reflected in the fade.
        if (AudioHelper.getInstance().requestAudioFocus())
        {
            playbackController.fadeIn(getCurrentPosition(), getDuration());
        }
        else
        {
            playbackController.stop();
        }
    }

    public void postTask(Runnable runnable)
    {
        // Uses task type -1 and queues the runnable on the same executor that runs the engine
        // tasks.
        executor.execute(new PlayerTask(-1, runnable));
    }

    public void saveProgress(int position)
    {
        // Progress is stored per music id; when the queue has no current music, nothing is saved.
        Music current = queue.getCurrent();
        if (current != null)
        {
            MusicPreference.getInstance().setMusicProgress(current.getId(), position);
        }
    }

    public void seekTo(final int position, final boolean autoResume)
    {
        if (autoResume)
        {
            // Sets the playing flag on the caller's thread, so isPlaying() is already true before
            // the seek task runs.
            engine.setPlaying(true);
        }
        // Records the target in the queue immediately, before the asynchronous engine seek
        // happens.
        queue.setSeekPosition(position);
        executor.execute(new PlayerTask(16)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    engine.seekTo(position);
                    saveProgress(position);
                    // After a successful seek, sends TIME_MSG with the new position so the
                    // listener and the fade controller update.
                    progressHandler.obtainMessage(PlayerHandler.TIME_MSG, getCurrentPosition(), getDuration()).sendToTarget();
                }
                catch (Exception e)
                {
                    // On failure, asks the handler to re-read the play state instead of reporting
                    // a position.
                    progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                    Logger.logException("BassPlayer", e);
                }
                finally
                {
                    playerLock.unlock();
                }

                if (autoResume)
                {
                    // Runs after the lock is released, so the fade-in and audio-focus request
                    // happen outside the engine lock.
                    syncController(false);
                }
            }
        });
    }

    /**
     * 播放
     *
     * @param music 需要播放的音乐
     * @param flags 需要控制的开关
     */
    public void playNext(final Music music, final int flags)
    {
        // Cancels any pending delayed play-next, so a manual choice is not overridden by a queued
        // one.
        DelayExecutor.remove("TAG_PLAY_NEXT");

        // Computed on the caller's thread against the queue as it is now, before setCurrent
        // replaces it.
        final boolean changed = !DurationFormatter.isSameMusic(queue.getCurrent(), music);
        if (changed)
        {
            // 立即更新当前音乐
            queue.setCurrent(music);
            // Resets the shown progress to 0 with the new duration before loading starts.
            progressHandler.obtainMessage(PlayerHandler.TIME_MSG, 0, music.getDuration()).sendToTarget();
        }

        if (TextUtils.isEmpty(music.getPath()))
        {
            // An empty path stops playback and clears the queue instead of loading anything.
            stop(true, null);
            return;
        }

        // Saves 0 for the current music; when changed is true, that is already the new song.
        saveProgress(0);
        executor.execute(new PlayerTask(64)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    // Flag bits are 4 force reload, 1 enabled, 2 auto-next, 8 preload and 16
                    // suppress the play-state message. For example, 1|8 = 9 means load for play
                    // but only preload.
                    boolean noload = BitUtils.hasFlag(flags, 4);
                    boolean enabled = BitUtils.hasFlag(flags, 1);
                    boolean autoNext = BitUtils.hasFlag(flags, 2);
                    boolean preload = BitUtils.hasFlag(flags, 8);
                    boolean needPlay = false, needStop = false;
                    int state = engine.getState();

                    // Reuse path for the same music, already in state 2, with no forced reload
                    // (flag 4). Auto-next stops if output is running and plays otherwise. A
                    // manual call plays only when flag 1 is set.
                    if (!noload && !changed && state == 2)
                    {

                        if (ObjectUtils.isEqual(music, queue.getCurrent()))
                        {
                            // Only an equal music object clears the reload mark; a different
                            // object reported as the same music keeps it.
                            queue.setNeedsReload(false);
                        }

                        if (autoNext)
                        {
                            boolean running = engine.isOutputRunning();
                            needStop = running;
                            needPlay = !running;
                        }
                        else if (enabled)
                        {
                            needPlay = true;
                        }
                        else
                        {
                            needStop = true;
                        }

                        engine.setPlaying(needPlay);
                    }
                    else
                    {
                        // Sets the playing flag before setMusic, so the load already sees the
                        // intended state.
                        engine.setPlaying(enabled || autoNext);
                        engine.setMusic(music, preload);
                        state = engine.getState();
                        // State is re-read after loading. With flags 9, preload makes needPlay
                        // false, neither branch below runs, and bit 16 is clear, so only a
                        // play-state update is sent.
                        needPlay = !preload && state == 2 && (enabled || autoNext);
                    }

                    if (needPlay)
                    {
                        syncController(noload || changed);
                        if (changed)
                        {
                            // A new song starts: it counts for the recently and most played lists.
                            TaskRunner.execute(() -> MusicManager.getInstance().recordPlay(music.getId()));
                        }
                    }
                    else if (needStop)
                    {
                        stopController();
                    }
                    else if (!BitUtils.hasFlag(flags, 16))
                    {
                        // Flag 16 lets the caller suppress this update when neither playing nor
                        // stopping was decided.
                        progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                    }
                }
                catch (Exception e)
                {
                    Logger.logException("BassPlayer", e);
                }
                finally
                {
                    playerLock.unlock();
                }
            }
        });
    }

    public void setFadeDuration(int duration)
    {
        // Passes the current playing flag along with the new fade duration.
        playbackController.updateFadeDuration(duration, isPlaying());
    }

    public void setGaplessPlayback(boolean enabled)
    {
        playbackController.setGaplessPlayback(enabled, isPlaying());
    }

    public void setListener(PlayerListener listener)
    {
        progressHandler.setListener(listener);
    }

    public void setSpeed(final float speed)
    {
        executor.execute(new PlayerTask(-1)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    // getSpeed reads the engine directly, so it can still return the old value
                    // until this task has run.
                    engine.setSpeedAndPitch(speed, -1f);
                }
                catch (Exception e)
                {
                    Logger.logException("BassPlayer", e);
                }
                finally
                {
                    playerLock.unlock();
                }
            }
        });
    }

    public void setFadeEnabled(boolean faded)
    {
        playbackController.setFadeEnabled(faded);
    }

    public void setPitch(final float pitch)
    {
        executor.execute(new PlayerTask(-1)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    // Changes only the pitch; -1f is passed for speed.
                    engine.setSpeedAndPitch(-1f, pitch);
                }
                catch (Exception e)
                {
                    Logger.logException("BassPlayer", e);
                }
                finally
                {
                    playerLock.unlock();
                }
            }
        });
    }

    public void setEffectChain(final Filter<DialogSeekBarTheme> effects, final boolean updating)
    {
        executor.execute(new PlayerTask(-1)
        {
            @Override
            public void perform()
            {
                if (updating)
                {
                    // When updating, brackets the engine call with the EqualizerManager's
                    // beginEdit and endEdit.
                    EqualizerManager.getInstance().beginEdit();
                }
                engine.setEffects(effects);
                if (updating)
                {
                    EqualizerManager.getInstance().endEdit();
                }
            }
        });
    }

    public void stop(final boolean clearQueue, final Runnable runnable)
    {
        if (Logger.DEBUG)
            Log.v("BassPlayer", "stop");

        if (clearQueue)
        {
            // Clearing happens before the task is queued, so hasMusic() turns false at once.
            queue.clear();
        }

        engine.setPlaying(false);

        executor.execute(new PlayerTask(48)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    // A play-state update is sent only when pauseOutput reports true.
                    if (engine.pauseOutput())
                    {
                        progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                    }

                    int position = 0;
                    if (clearQueue)
                    {
                        // When clearing, the engine is rewound and 0 is saved; otherwise the
                        // engine's current position is kept as the saved progress.
                        engine.seekTo(0);
                    }
                    else
                    {
                        position = engine.getPosition();
                    }
                    saveProgress(position);

                    if (runnable != null)
                    {
                        // The completion callback runs on the main looper, after progress has been
                        // saved.
                        progressHandler.post(runnable);
                    }
                }
                catch (Exception e)
                {
                    progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                    Logger.logException("BassPlayer", e);
                }
                finally
                {
                    playerLock.unlock();
                }
            }
        });
    }

    @Override
    public void onStart()
    {
        if (Logger.DEBUG)
        {
            Log.e("BassPlayer", "play");
        }
        // Engine callback: starts output and reports the state only when startOutput returns true.
        executor.execute(new PlayerTask(48)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    if (engine.startOutput())
                    {
                        progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                    }
                }
                catch (Exception e)
                {
                    Logger.logException("BassPlayer", e);
                    progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                }
                finally
                {
                    playerLock.unlock();
                    // Runs in finally, so the queue is cleared whether or not starting succeeded.
                    queue.clear();
                }
            }
        });
    }

    @Override
    public void onPlayCompleted(Music music, int error)
    {
        if (Logger.DEBUG)
            Log.v(BassPlayer.class.getSimpleName(), "onPlayCompleted:" + music.getPath() + " error:" + error);
        // Ignores completions for music that is no longer current, so a stale song cannot end the
        // new one.
        if (ObjectUtils.isEqual(music, queue.getCurrent()))
        {
            // Reports position equal to duration first, so the progress bar shows the track as
            // finished.
            progressHandler.obtainMessage(PlayerHandler.TIME_MSG, music.getDuration(), music.getDuration()).sendToTarget();
            // Records whether the engine was still flagged as playing at completion, together with
            // the error code.
            progressHandler.obtainMessage(PlayerHandler.COMPLTED_MSG, CompleteInfo.create(music, engine.isPlaying(), error)).sendToTarget();
        }
    }

    @Override
    public void onStop()
    {
        if (Logger.DEBUG)
            Log.e("BassPlayer", "pause");
        executor.execute(new PlayerTask(48)
        {
            @Override
            public void perform()
            {
                try
                {
                    playerLock.lock();
                    // Pauses, saves the engine position and always sends a play-state update,
                    // whatever pauseOutput returns.
                    engine.pauseOutput();
                    saveProgress(engine.getPosition());
                    progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                }
                catch (Exception e)
                {
                    progressHandler.sendEmptyMessage(PlayerHandler.UPDATE_PLAY_STATE_MSG);
                    Logger.logException("BassPlayer", e);
                }
                finally
                {
                    playerLock.unlock();
                    queue.clear();
                }
            }
        });
    }

    @Override
    public void onMusicLoaded(Music music, int position)
    {
        // A load for music that is no longer current is dropped.
        if (ObjectUtils.isEqual(music, queue.getCurrent()))
        {
            // The pending position makes getCurrentPosition report the loaded position before the
            // engine itself does.
            queue.setPendingPosition(position);
            progressHandler.obtainMessage(PlayerHandler.MUSIC_CHANGED_MSG, music).sendToTarget();
            queue.setNeedsReload(false);
        }
    }

    @Override
    public void onMusicRemoved(Music music)
    {
        if (ObjectUtils.isEqual(music, queue.getCurrent()))
        {
            executor.execute(new PlayerTask(-1)
            {
                @Override
                public void perform()
                {
                    // Replaces the effect chain with a filter that accepts every effect.
                    engine.setEffects(effect -> true);
                }
            });

            queue.setSeekPosition(-1);
            // Uses the engine's raw position rather than getCurrentPosition, so the pending and
            // start checks are skipped here.
            progressHandler.obtainMessage(PlayerHandler.TIME_MSG, engine.getPosition(), engine.getDuration()).sendToTarget();
        }
    }

    @Override
    public void onVolumeChanged(final float volume)
    {
        executor.execute(new PlayerTask(-1)
        {
            @Override
            public void perform()
            {
                // Stores the volume in the equalizer field, then passes that equalizer to the
                // engine as its effect filter.
                equalizer.setVolume(volume);
                engine.setEffects(equalizer);
            }
        });
    }

    public int getCurrentPosition()
    {
        // Checked in order: a pending position other than -1, then 0 while a start is pending,
        // then the engine position clamped at 0. For example, a pending 1500 returns 1500 even if
        // the engine still reports 0.
        int progress = queue.getPendingPosition();
        if (progress != -1)
        {
            return progress;
        }
        if (queue.isStartPending())
        {
            return 0;
        }
        return Math.max(0, engine.getPosition());
    }

    public Music getCurrentMusic()
    {
        return queue.getCurrent();
    }

    public int getDuration()
    {
        return engine.getDuration();
    }

    public float getSpeed()
    {
        return engine.getSpeed();
    }

    public float getPitch()
    {
        return engine.getPitch();
    }

    public boolean hasMusic()
    {
        return queue.getCurrent() != null;
    }

    public boolean isPlaying()
    {
        return engine.isPlaying();
    }

    public void stopPlayback()
    {
        DelayExecutor.remove("TAG_PLAY_NEXT");
        queue.clear();
        // Cancels the pending play-next, clears the queue and drops the playing flag on the
        // caller's thread, then fades out and pauses (task type 32).
        engine.setPlaying(false);

        executor.execute(new PlayerTask(32)
        {
            @Override
            public void perform()
            {
                stopController();
            }
        });
    }

    public void release()
    {
        DelayExecutor.remove("TAG_PLAY_NEXT");
        queue.clear();
        // Does the same cleanup as stopPlayback, but stops the controller outright with task type
        // 48 instead of fading out.
        engine.setPlaying(false);

        executor.execute(new PlayerTask(48)
        {
            @Override
            public void perform()
            {
                playbackController.stop();
            }
        });
    }

    public void resume()
    {
        // Sets the playing flag immediately; the queued syncController then either fades in or
        // stops, depending on audio focus.
        engine.setPlaying(true);
        queue.clear();
        executor.execute(new PlayerTask(32)
        {
            @Override
            public void perform()
            {
                syncController(false);
            }
        });
    }

    /**
     * Runs on the main looper and turns player messages into listener calls. Its playing field
     * mirrors the last delivered play state, and the progress timer runs only while that field is
     * true.
     */
    static class PlayerHandler extends Handler
    {
        private static final int UPDATE_PLAY_STATE_MSG = 1, TIME_MSG = 2, COMPLTED_MSG = 3, MUSIC_CHANGED_MSG = 4;
        private final BassPlayer player;
        private final Handler timerHandler;
        // 每秒发送一次进度
        private final Runnable progressTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Reposts itself before sending, so ticks keep coming every 1000 ms on the timer
                // handler.
                timerHandler.postDelayed(this, 1000);
                obtainMessage(TIME_MSG, player.getCurrentPosition(), player.getDuration()).sendToTarget();
            }
        };
        private PlayerListener listener;
        private boolean playing;

        PlayerHandler(BassPlayer player, Handler timerHandler)
        {
            super(Looper.getMainLooper());
            this.player = player;
            this.timerHandler = timerHandler;
        }

        private void startTimer()
        {
            if (Logger.DEBUG)
            {
                Log.v("BassPlayer", "startTimer");
            }
            // Removing the task first stops repeated startTimer calls from running two timer
            // chains at once.
            timerHandler.removeCallbacks(progressTask);
            timerHandler.post(progressTask);
        }

        private void stopTimer()
        {
            if (Logger.DEBUG)
            {
                Log.v("BassPlayer", "stopTimer");
            }
            timerHandler.removeCallbacks(progressTask);
        }

        public void setListener(PlayerListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == TIME_MSG)
            {
                PlayerListener listener = this.listener;
                if (listener != null)
                {
                    listener.onProgressChanged(msg.arg1, msg.arg2);
                }

                if (playing)
                {
                    // Positions are passed to the fade controller only while the handler believes
                    // playback is running.
                    player.playbackController.setPlaybackPosition(msg.arg1, msg.arg2);
                }
            }
            else if (msg.what == UPDATE_PLAY_STATE_MSG)
            {
                // A Boolean in obj overrides the state; otherwise the player is asked. A repeated
                // identical state is ignored, so two true messages start the timer once and notify
                // the listener once.
                boolean playing = msg.obj instanceof Boolean ? (boolean) msg.obj : player.isPlaying();
                if (this.playing != playing)
                {
                    this.playing = playing;
                    if (playing)
                    {
                        startTimer();
                    }
                    else
                    {
                        stopTimer();
                    }
                    PlayerListener listener = this.listener;
                    if (listener != null)
                    {
                        listener.onPlayStateChanged(playing);
                    }
                }
            }
            else if (msg.what == COMPLTED_MSG)
            {
                player.saveProgress(0);
                // sendEmptyMessage only queues the state update, so the listener's onCompleted
                // below runs before the state change is handled.
                sendEmptyMessage(UPDATE_PLAY_STATE_MSG);
                PlayerListener listener = this.listener;
                if (listener != null)
                {
                    listener.onCompleted((CompleteInfo) msg.obj);
                }
            }
            else if (msg.what == MUSIC_CHANGED_MSG)
            {
                Music music = (Music) msg.obj;
                PlayerListener listener = this.listener;
                if (listener != null)
                {
                    listener.onMusicLoaded(music);
                    // Progress is read through getCurrentPosition, which picks up the pending
                    // position set in onMusicLoaded.
                    listener.onProgressChanged(player.getCurrentPosition(), player.getDuration());
                }
            }
        }
    }
}
