/*
 * Shows one seek bar per equalizer band, with a range of -15 to 15 and a frequency label. Each
 * bar's position is read from EqualizerEngine.bandValues at its adapter position. A single
 * listener, installed when each holder is created, receives changes from every bar. The bars tell
 * themselves apart by the band index stored as a view tag. Enabling or disabling rebinds with the
 * "updateState" payload, which only toggles the enabled state. resetAll instead forces a full
 * rebind of every band.
 */
package app.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEqualizer;
import app.core.theme.skin.ViewSkinHelper;
import com.prisario.music.view.SeekBar;

import audio.effects.EqualizerController;
import audio.effects.EqualizerManager;
import app.music.feature.media.effects.equalizer.EqualizerEngine;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.Arrays;
import java.util.List;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Five bands until setBandCount is called. bind indexes the ten-entry resetFlags array by
     * position, so this count must not exceed 10.
     */
    private int bandCount = 5;
    private boolean enabled;
    private final boolean[] resetFlags = new boolean[10];

    public EqualizerAdapter(ActivityEqualizer activityEqualizer) {
        inflater = activityEqualizer.getLayoutInflater();
        Arrays.fill(resetFlags, true);
    }


    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bandCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Each holder copies this listener when it is constructed, so it has to be set before the
     * first rows are created. Holders made earlier keep the old listener.
     */
    public void setSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }


    public void resetAll() {
        Arrays.fill(resetFlags, true);
        // The empty-string payload matches neither "updateAnimation" nor "updateState", so every
        // band goes through a full bind and re-reads its value from EqualizerEngine.
        notifyItemRangeChanged(0, getItemCount(), "");
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BandViewHolder viewHolder = (BandViewHolder) holder;
        viewHolder.bind();
        // The skin is applied again after every full bind, including the ones triggered by
        // "updateAnimation" and resetAll.
        SkinManager.getInstance().applySkin(holder.itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload decides the path: "updateState" just refreshes the enabled flags,
        // and anything else does a full bind.
        if (!payloads.isEmpty()) {
            Object o = payloads.get(0);
            if ("updateAnimation".equals(o)) {
                onBindViewHolder(holder, position);
                return;
            }
            if ("updateState".equals(o)) {
                BandViewHolder viewHolder = (BandViewHolder) holder;
                viewHolder.refreshEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BandViewHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }

    private class BandViewHolder extends RecyclerView.ViewHolder {
        private SeekBar seekBar;
        private TextView label;

        public BandViewHolder(View itemView) {
            super(itemView);
            seekBar = (SeekBar) itemView.findViewById(R.id.equalizer_item_seek);
            seekBar.setRange(-15,  15);
            seekBar.setClickDirectly(false);
            label = (TextView) itemView.findViewById(R.id.equalizer_item_text);
            // Reads the adapter's listener at creation time. Later calls to setSeekListener do not
            // reach existing holders.
            seekBar.setOnSeekBarChangeListener(EqualizerAdapter.this.seekListener);
            ViewSkinHelper.register(itemView.getContext(), "equalizerSeekBar", seekBar);
        }

        public void refreshEnabled() {
            seekBar.setEnabled(EqualizerAdapter.this.enabled);
            label.setEnabled(EqualizerAdapter.this.enabled);
        }

        public void bind() {
            int index = getAdapterPosition();
            // The band's stored value is converted by EqualizerController.toProgress, scaled by
            // the bar's maximum and truncated to int. For example, a converted value of 0.5 on a
            // bar whose maximum is 30 gives progress 15.
            int progress = (int) (EqualizerController.toProgress(EqualizerEngine.bandValues[index]) * seekBar.getMax());
            if (resetFlags[index]) {
                seekBar.setProgress(progress);
                resetFlags[index] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Every bar shares the same listener, so this tag is the only per-band marker telling
            // the listener which band moved.
            seekBar.setTag(R.id.seek_bar_index, index);
            label.setText(EqualizerController.formatBandFrequency(index));
            // A full bind also reapplies the adapter-wide enabled flag, so recycled holders never
            // keep a stale state.
            refreshEnabled();
        }
    }

}
