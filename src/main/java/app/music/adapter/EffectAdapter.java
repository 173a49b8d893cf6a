/*
 * Lists a fixed header view followed by six equalizer effect rows, each with an icon, a name and a
 * use button. The selected row is the one whose effect type equals EqualizerController's current
 * preset. Tapping a row's button either selects that preset or clears it through EqualizerManager.
 * After a tap, every effect row is rebound with the "updateState" payload, so only the button
 * state is redrawn. This deselects the previously used row without a full rebind.
 */
package app.music.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.effects.EqualizerController;
import audio.effects.EqualizerManager;

import com.lb.library.ColorUtil;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter position 0 is the header, and adapter position n maps to items index n - 1.
 */
public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private View headerView;
    /**
     * Built once in the constructor and never changed, so the row count is always seven.
     */
    private final List<EffectItem> items;

    public EffectAdapter(LayoutInflater inflater, View headerView) {
        this.inflater = inflater;
        this.headerView = headerView;
        this.items = createItems();
    }

    private static List<EffectItem> createItems() {
        List<EffectItem> result = new ArrayList<>();

        // The third argument is the effect type compared against
        // EqualizerController.getCurrentPreset(), and it matches the item's index in this list.
        result.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        result.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        result.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        result.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        result.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        result.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return result;
    }

    /**
     * Rebinds positions 1 through items.size() (1 to 6 here) with the "updateState" payload, so
     * each effect row only refreshes its button. The header at position 0 is left out of the
     * range.
     */
    public void refreshHeader() {
        notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
    }


    @Override
    public int getItemCount() {
        // One extra row for the header view
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header gets view type 2. Every other row keeps the default type from super, which
        // onCreateViewHolder treats as an effect row.
        if (position == 0) {
            return 2;
        }
        return super.getItemViewType(position);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            return;
        }
        EffectViewHolder viewHolder = (EffectViewHolder) holder;
        // Shifts by one past the header: position 1 binds the electronic tube item at index 0.
        viewHolder.bind(this.items.get(position - 1));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked. The header, an empty payload list or any other first
        // payload falls back to super, which does a full bind through the two-argument overload.
        if (holder.getItemViewType() == 2 || payloads.isEmpty() || !"updateState".equals(payloads.get(0))) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
            effectViewHolder.refreshUseState();
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            // Wraps the same headerView instance passed to the constructor instead of inflating a
            // new one.
            return new HeaderViewHolder(this.headerView);
        } else {
            return new EffectViewHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
        }


    }


    /**
     * Holds resource ids for the icon and name, plus the preset number this row stands for.
     */
    private static class EffectItem {
        int iconRes;
        int nameRes;
        int effectType;

        public EffectItem(int iconRes, int nameRes, int effectType) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.effectType = effectType;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView useButton;
        private EffectItem effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.group_effect_item_icon);
            nameView = (TextView) itemView.findViewById(R.id.group_effect_item_name);
            useButton = (TextView) itemView.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            // The skin's theme color is read once, so these drawables keep the color that was
            // current when the holder was created.
            int selectColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();
            int width = DimenUtil.dpToPx(itemView.getContext(), 100);
            int stroke = DimenUtil.dpToPx(itemView.getContext(), 1.5f);
            // The selectors pair a theme-colored stroke with a fixed-color stroke for the
            // background, and the same two colors for the text. setSelected in refreshUseState
            // then switches the button's look between them.
            Drawable selectDrawable = ColorUtil.createSelector(ColorUtils.createStrokeDrawable(width, stroke, selectColor, 452984831), ColorUtils.createStrokeDrawable(width, stroke, -2130706433, 452984831), null);
            ViewBackgroundUtils.setBackground(useButton, selectDrawable);
            useButton.setTextColor(ColorUtil.createSelector(-2130706433, selectColor));
        }

        public void bind(EffectItem effect) {
            this.effect = effect;
            iconView.setImageResource(effect.iconRes);
            nameView.setText(effect.nameRes);
            refreshUseState();
        }


        public void refreshUseState() {
            // Compares the live preset from EqualizerController, so a rebind always reflects the
            // current selection rather than a cached flag.
            boolean isSelected = EqualizerController.getCurrentPreset() == effect.effectType;
            useButton.setSelected(isSelected);
            useButton.setText(isSelected? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // The button's selected state decides the action: an unselected row selects its
            // preset, and an already selected row clears the preset.
            if (!useButton.isSelected()) {
                EqualizerManager.getInstance().selectPreset(effect.effectType, true);
            } else {
                EqualizerManager.getInstance().clearPreset(false, true);
            }
            // Refreshes all effect rows, not just this one, so the row that was in use before also
            // updates its button.
            refreshHeader();
        }
    }
}
