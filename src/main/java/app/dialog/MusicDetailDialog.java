/*
 * Shows a song's tags, path, duration, size, date, bit rate and sample rate, with one button to
 * close and one to open the tag editor. newInstance packs the song and an optional title into the
 * arguments, and onCreateView reads them and fills every field. If the song already knows both
 * rates, they are shown at once. If either is -1, both are read from the file on TaskRunner,
 * stored back into the song and shown through MainHandler.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.module.DurationFormatter;
import com.lb.library.DateUtil;
import com.lb.library.MainHandler;

import ext.app.music.audio.core.AudioInfoReader;
import app.data.db.TaskRunner;

import free.download.mp3.audio.music.R;

public class MusicDetailDialog extends BaseFragment implements View.OnClickListener {
    private Music music;
    
    /**
     * Null until onCreateView runs, so a late result from the background read is ignored if the
     * view was never built.
     */
    private TextView sampleRateText;
    private TextView bitRateText;

    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog musicDetailDialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        musicDetailDialog.setArguments(bundle);
        return musicDetailDialog;
    }

    @SuppressLint("SetTextI18n")
    private void showBitRateAndSampleRate(int bitRate, int sampleRate) {
        if (sampleRateText == null) {
            return;
        }
        if (sampleRate <= 0) {
            sampleRateText.setText("unknown");
        } else {
            sampleRateText.setText(sampleRate + " Hz");
        }
        if (bitRate <= 0) {
            bitRateText.setText("unknown");
        } else if (bitRate < 1000) {
            bitRateText.setText(bitRate + " bps");
        } else {
            bitRateText.setText((bitRate / 1000) + " kbps");
        }
    }

    @Override
    public void onClick(View view) {
        // The edit button closes the dialog before opening the tag editor for the same song.
        if (view.getId() == R.id.dialog_button_edit) {
            dismiss();
            ActivityEditTags.open(activity, music);
        } else if (view.getId() == R.id.dialog_button_ok) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Stays null when no title was given, leaving the title set in the layout.
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View inflate = layoutInflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            ((TextView) inflate.findViewById(R.id.dialog_title)).setText(title);
        }
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) inflate.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) inflate.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) inflate.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) inflate.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) inflate.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) inflate.findViewById(R.id.tv_music_detail_duration)).setText(DurationFormatter.format(music.getDuration()));
        ((TextView) inflate.findViewById(R.id.tv_music_detail_size)).setText(Formatter.formatFileSize(getActivity(), music.getSize()));
        ((TextView) inflate.findViewById(R.id.tv_music_detail_date)).setText(DateUtil.format(music.getDate(), "yyyy-MM-dd HH:mm"));
        bitRateText = (TextView) inflate.findViewById(R.id.tv_music_detail_bit);
        sampleRateText = (TextView) inflate.findViewById(R.id.tv_music_detail_sample);
        // A -1 in either value triggers a read of both.
        if (music.getBitRate() == -1 || music.getSampleRate() == -1) {
            // read the missing values from the file in the background, then show them on the main thread
            final int[] result = new int[2];
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    int[] info = AudioInfoReader.getInstance().readBitRateAndSampleRate(MusicDetailDialog.this.music);
                    result[0] = info[0];
                    // Writing the values back into the song means a later dialog for the same
                    // object can show them without reading the file.
                    MusicDetailDialog.this.music.setBitRate(info[0]);
                    result[1] = info[1];
                    MusicDetailDialog.this.music.setSampleRate(info[1]);
                    // The text views are updated in a Runnable posted to MainHandler, not on the
                    // TaskRunner thread that did the read.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            MusicDetailDialog.this.showBitRateAndSampleRate(result[0], result[1]);
                        }
                    });
                }
            });
        } else {
            showBitRateAndSampleRate(music.getBitRate(), music.getSampleRate());
        }
        return inflate;
    }
}
