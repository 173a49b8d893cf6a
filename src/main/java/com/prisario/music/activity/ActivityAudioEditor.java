/*
 * Cuts a time range out of one song. The range is kept as start and end in milliseconds, and each
 * held button moves one bound by STEP. Preview plays the song from start in a private MediaPlayer
 * and stops it after end minus start milliseconds. Save runs cut on a pool thread, writes into the
 * public Music folder, has the file scanned into the media store, and can then set the result as
 * ringtone. cut copies the first audio track: MP3 frames are written as raw bytes to a stream, and
 * any other audio is remuxed into an MPEG-4 file.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.StatusBarUtil;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.model.player.module.DurationFormatter;
import com.prisario.music.model.soundclip.RepeatTouchListener;
import com.lb.library.ToastUtils;
import com.lb.library.thread.ThreadPool;

import app.util.MediaDataSources;
import app.util.RingtoneHelper;

import free.download.mp3.audio.music.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts a part of a song into a new file: the start and end are moved with held buttons, the part
 * can be previewed, and the cut can be set as the ringtone.
 */
public class ActivityAudioEditor extends BaseActivity implements View.OnClickListener, RepeatTouchListener.Callback {

    /**
     * Milliseconds added or removed per repeat of a held button.
     */
    private static final int STEP = 500;
    private Music music;
    /**
     * Both bounds are in milliseconds; end at 0 means it has not been set yet.
     */
    private int start;
    private int end;
    private TextView startView;
    private TextView endView;
    private MediaPlayer player;
    /**
     * A single Runnable instance, so that removeCallbacks can cancel exactly the stop that preview
     * scheduled.
     */
    private final Runnable stopPreview = this::releasePlayer;

    public static void open(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityAudioEditor.class);
        intent.putExtra("KEY_MUSIC", music);
        activity.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Bundle bundle) {
        music = getIntent().getParcelableExtra("KEY_MUSIC");
        // Without a song there is nothing to edit, and true reports that.
        return music == null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.audio_editor_title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.editor_title)).setText(music.getTitle());
        startView = findViewById(R.id.editor_start);
        endView = findViewById(R.id.editor_end);
        // On first show, end becomes the full duration, so the initial range covers the whole
        // song.
        if (end == 0) {
            end = music.getDuration();
        }
        RepeatTouchListener listener = new RepeatTouchListener(100, this);
        findViewById(R.id.editor_start_minus).setOnTouchListener(listener);
        findViewById(R.id.editor_start_plus).setOnTouchListener(listener);
        findViewById(R.id.editor_end_minus).setOnTouchListener(listener);
        findViewById(R.id.editor_end_plus).setOnTouchListener(listener);
        findViewById(R.id.editor_preview).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        updateRange();
    }

    @Override
    public void onRepeat(View v) {
        // Each bound is clamped to 0 through the duration but not to the other bound; a reversed
        // range is rejected only when preview or save is clicked. With a duration of 3000 and
        // start at 2800, plus gives min(3000, 3300) = 3000.
        int id = v.getId();
        if (id == R.id.editor_start_minus) {
            start = Math.max(0, start - STEP);
        } else if (id == R.id.editor_start_plus) {
            start = Math.min(music.getDuration(), start + STEP);
        } else if (id == R.id.editor_end_minus) {
            end = Math.max(0, end - STEP);
        } else {
            end = Math.min(music.getDuration(), end + STEP);
        }
        updateRange();
    }

    private void updateRange() {
        startView.setText(getString(R.string.audio_editor_start, DurationFormatter.formatDuration(start)));
        endView.setText(getString(R.string.audio_editor_end, DurationFormatter.formatDuration(end)));
    }

    @Override
    public void onClick(View v) {
        // Both actions refuse an empty or reversed range, for example start 5000 with end 5000.
        if (end <= start) {
            ToastUtils.show(this, R.string.audio_editor_range_error);
        } else if (v.getId() == R.id.editor_preview) {
            preview();
        } else {
            save(((CheckBox) findViewById(R.id.editor_ringtone)).isChecked());
        }
    }

    private void preview() {
        // Releasing first stops any earlier preview and its pending stop; the main player is
        // paused so the two do not play over each other.
        releasePlayer();
        AudioController.getInstance().pause();
        player = new MediaPlayer();
        try {
            MediaDataSources.setPlayerSource(player, music);
            player.prepare();
            player.seekTo(start);
            player.start();
            // The stop is timed by the clock rather than by playback position: start 1000 and end
            // 4500 stop it after 3500 ms.
            startView.postDelayed(stopPreview, end - start);
        } catch (Exception e) {
            // Any failure while setting up frees the half-built player.
            releasePlayer();
            ToastUtils.show(this, R.string.failed);
        }
    }

    private void releasePlayer() {
        // Cancelling here keeps a stop scheduled by an earlier preview from cutting a later one
        // short.
        startView.removeCallbacks(stopPreview);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void save(final boolean ringtone) {
        // MediaExtractor works in microseconds. The long multiply avoids int overflow, which plain
        // int math would hit past 2,147,483 ms, about 35.8 minutes.
        final long startUs = start * 1000L;
        final long endUs = end * 1000L;
        ThreadPool.getExecutor().execute(() -> {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            File out = null;
            try {
                dir.mkdirs();
                // The file name is the title plus the current time, so repeated cuts of one song
                // do not collide; cut adds the extension.
                out = cut(music, startUs, endUs, new File(dir, music.getTitle() + "_" + System.currentTimeMillis()));
            } catch (Exception e) {
                // Any exception, including cut's IOException, ends as null and the failure toast.
                out = null;
            }
            final File saved = out;
            runOnUiThread(() -> ToastUtils.show(this, saved == null ? R.string.failed : R.string.audio_editor_succeed));
            if (saved != null) {
                // The scan adds the file to the media store, and its callback supplies the uri
                // whose id identifies the new song for the ringtone.
                MediaScannerConnection.scanFile(this, new String[]{saved.getPath()}, null, (path, uri) -> {
                    if (ringtone && uri != null) {
                        // The last path segment of the media store uri is the row id.
                        final Music cut = new Music((int) ContentUris.parseId(uri));
                        cut.setInMediaStore(true);
                        runOnUiThread(() -> RingtoneHelper.setAsRingtone(this, cut));
                    }
                });
            }
        });
    }

    /**
     * Copies the song's audio samples from startUs to endUs into a new file named base plus the
     * extension: MP3 frames are copied as they are, other audio goes into an MPEG-4 file.
     */
    static File cut(Music music, long startUs, long endUs, File base) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        FileOutputStream stream = null;
        try {
            MediaDataSources.setExtractorSource(extractor, music);
            int track = -1;
            MediaFormat format = null;
            // The loop stops at the first audio track, so format is left holding that track's
            // format.
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    track = i;
                }
            }
            // save catches this and reports failure.
            if (track < 0) {
                throw new IOException("no audio track");
            }
            // MP3 output skips the muxer and writes the extracted frames straight to a .mp3 file.
            boolean mp3 = "audio/mpeg".equals(format.getString(MediaFormat.KEY_MIME));
            File out = new File(base.getPath() + (mp3 ? ".mp3" : ".m4a"));
            int outTrack = 0;
            if (mp3) {
                stream = new FileOutputStream(out);
            } else {
                muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // MediaMuxer needs every track added before start(), and samples written only
                // after it.
                outTrack = muxer.addTrack(format);
                muxer.start();
            }
            extractor.selectTrack(track);
            // Seeking to the closest sync sample can land before startUs; those samples get time 0
            // below.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // The buffer holds the largest sample the track declares, or 1 << 20 = 1,048,576 bytes
            // when the format gives no size.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            // Reading stops at end of stream, when readSampleData returns a negative size, or at
            // the first sample later than endUs, which is not written. clear() resets the buffer
            // before each read.
            while ((size = extractor.readSampleData((ByteBuffer) buffer.clear(), 0)) >= 0 && extractor.getSampleTime() <= endUs) {
                if (stream != null) {
                    // ByteBuffer.allocate gives a heap buffer, so its backing array can be written
                    // directly.
                    stream.write(buffer.array(), buffer.arrayOffset(), size);
                } else {
                    // Times are shifted so the output starts at zero: with startUs 10,000,000, a
                    // sample at 10,026,000 is written at 26,000.
                    info.set(0, size, Math.max(0, extractor.getSampleTime() - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(outTrack, buffer, info);
                }
                extractor.advance();
            }
            return out;
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops the preview and cancels its pending stop.
        releasePlayer();
        super.onDestroy();
    }
}
