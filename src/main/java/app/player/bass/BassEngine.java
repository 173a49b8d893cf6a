package app.player.bass;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.prisario.music.entity.Music;
import com.lb.library.Filter;
import com.lb.library.Logger;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX;

import app.lib.music.module.player.effect.DialogSeekBarTheme;
import app.util.MediaDataSources;
import audio.effects.EqualizerManager;

/**
 * The engine over android.media.MediaPlayer. Loads run synchronously on the player thread, where
 * the MediaPlayer is created so its callbacks arrive there too. Each new MediaPlayer hands its
 * audio session id to EqualizerManager, so the audio effects act on the playing sound.
 * States: 0 idle, 1 loading, 2 ready, 3 error.
 */
public class BassEngine implements PlayerEngine, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private final DialogSeekBarTheme effects = new DialogSeekBarTheme();
    private MediaPlayer player;
    private MusicEventListener listener;
    private volatile Music music;
    private volatile int state;
    private volatile boolean playing;
    private float speed = 1f;
    private float pitch = 1f;

    private MediaPlayer getPlayer()
    {
        if (player == null)
        {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            EqualizerManager.getInstance().setSessionId(player.getAudioSessionId());
        }
        return player;
    }

    private void applyVolume()
    {
        if (player != null)
        {
            float gain = effects.getGain();
            player.setVolume(gain, gain);
        }
    }

    /**
     * Speed and pitch are set only on a started player: on a prepared or paused one a non-zero
     * speed would start playback.
     */
    private void applyTempo()
    {
        if (Build.VERSION.SDK_INT >= 23 && player != null && player.isPlaying())
        {
            try
            {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            }
            catch (Exception e)
            {
                Logger.logException("BassEngine", e);
            }
        }
    }

    @Override
    public boolean pauseOutput()
    {
        if (state == 2 && player.isPlaying())
        {
            player.pause();
            return true;
        }
        return false;
    }

    /**
     * Whether output is running now.
     */
    @Override
    public boolean isOutputRunning()
    {
        return state == 2 && player.isPlaying();
    }

    @Override
    public void setListener(MusicEventListener listener)
    {
        this.listener = listener;
    }

    @Override
    public float getPitch()
    {
        return pitch;
    }

    @Override
    public void setPlaying(boolean playing)
    {
        this.playing = playing;
    }

    /**
     * Missing file gives error 1, a file that can't be opened or prepared error 2.
     */
    @Override
    public void setMusic(Music music, boolean preload)
    {
        this.music = music;
        state = 1;
        MediaPlayer player = getPlayer();
        try
        {
            player.reset();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            MediaDataSources.setPlayerSource(player, music);
            player.prepare();
        }
        catch (Exception e)
        {
            Logger.logException("BassEngine", e);
            state = 3;
            listener.onPlayCompleted(music, new File(music.getPath()).exists() ? 2 : 1);
            return;
        }
        float track = Float.NaN;
        float album = Float.NaN;
        try
        {
            Tag tag = AudioFileIO.read(new File(music.getPath())).getTag();
            track = readGain(tag, "REPLAYGAIN_TRACK_GAIN");
            album = readGain(tag, "REPLAYGAIN_ALBUM_GAIN");
        }
        catch (Exception e)
        {
            Logger.logException("BassEngine", e);
        }
        effects.setTagGains(track, album);
        state = 2;
        applyVolume();
        listener.onMusicLoaded(music, -1);
    }

    /**
     * A REPLAYGAIN tag ("-6.00 dB") from a Vorbis/FLAC comment or an ID3v2 TXXX frame; NaN if none.
     */
    private static float readGain(Tag tag, String name)
    {
        String value = tag.getFirst(name);
        for (TagField field : tag.getFields("TXXX"))
        {
            AbstractID3v2Frame frame = (AbstractID3v2Frame) field;
            if (name.equalsIgnoreCase(((FrameBodyTXXX) frame.getBody()).getDescription()))
            {
                value = frame.getContent();
            }
        }
        try
        {
            return Float.parseFloat(value.replaceAll("[^-+.0-9]", ""));
        }
        catch (NumberFormatException e)
        {
            return Float.NaN;
        }
    }

    @Override
    public boolean isPlaying()
    {
        return playing;
    }

    @Override
    public int getDuration()
    {
        return state == 2 ? player.getDuration() : 0;
    }

    @Override
    public int getPosition()
    {
        return state == 2 ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int seekPosition)
    {
        if (state == 2)
        {
            player.seekTo(seekPosition);
        }
    }

    /**
     * Starts output when the music is ready and playing is wanted; true if it started.
     */
    @Override
    public boolean startOutput()
    {
        if (state == 2 && playing && !player.isPlaying())
        {
            applyVolume();
            player.start();
            applyTempo();
            return true;
        }
        return false;
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public void setSpeedAndPitch(float speed, float pitch)
    {
        if (speed != -1f)
        {
            this.speed = speed;
        }
        if (pitch != -1f)
        {
            this.pitch = pitch;
        }
        applyTempo();
    }

    @Override
    public float getSpeed()
    {
        return speed;
    }

    @Override
    public void setEffects(Filter<DialogSeekBarTheme> effects)
    {
        if (effects.accept(this.effects))
        {
            applyVolume();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        listener.onPlayCompleted(music, 0);
    }

    /**
     * A dead media server gets a new MediaPlayer (with a new session id) and error 3, so the same
     * track is played again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Music music = this.music;
        int error;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            player.release();
            player = null;
            getPlayer();
            listener.onMusicRemoved(music);
            error = 3;
        }
        else if (extra == MediaPlayer.MEDIA_ERROR_IO)
        {
            error = 1;
        }
        else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED)
        {
            error = 2;
        }
        else
        {
            error = 4;
        }
        state = 3;
        listener.onPlayCompleted(music, error);
        return true;
    }
}
