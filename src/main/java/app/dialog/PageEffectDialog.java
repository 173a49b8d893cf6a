/*
 * Lets the user pick one of fourteen page effects and stores the pick. onCreateView reads the
 * stored index into selectedIndex, builds the fixed effect list and attaches the adapter. Tapping
 * a row updates selectedIndex and rebinds every row so the highlight moves. Only the OK button
 * writes selectedIndex back to MusicPreference. The dialog's height follows orientation and is
 * recomputed on configuration changes, and the skin read at creation supplies the colours the row
 * holders use.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.ColorUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import app.util.ColorUtils;
import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class PageEffectDialog extends BaseFragment implements View.OnClickListener {
    private SkinConfig skin;
    /**
     * Position of the highlighted row. The dialog and its holders share it: holders write it on
     * click and read it on bind, and OK saves it.
     */
    private int selectedIndex;
    /**
     * Kept in a field so a holder's click can call notifyDataSetChanged.
     */
    private PageEffectAdapter adapter;

    public static PageEffectDialog newInstance() {
        return new PageEffectDialog();
    }

    @Override
    protected int calcHeight(Configuration configuration) {
        // Reads orientation from the activity, not from the configuration passed in. On a 2000 px
        // tall screen this gives 1800 in landscape and 1200 in portrait.
        return (int) (LayoutUtil.getScreenHeight(activity) * (LayoutUtil.isLandscape(activity) ? 0.9f : 0.6f));
    }

    @Override
    public void onClick(View v) {
        // Only OK saves, so closing any other way leaves the stored index as it was.
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            MusicPreference.getInstance().setPageEffectIndex(selectedIndex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both the dialog and its window can be null, so each is checked before the live window is
        // resized to the height for the new orientation.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.height = calcHeight(newConfig);
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.skin = SkinManager.getInstance().getCurrentSkin();
        this.selectedIndex = MusicPreference.getInstance().getPageEffectIndex();
        View view = inflater.inflate(R.layout.dialog_page_effect, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Positions the stored effect as the top row when the list first lays out.
        linearLayoutManager.scrollToPositionWithOffset(MusicPreference.getInstance().getPageEffectIndex(), 0);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(this.adapter = new PageEffectAdapter(inflater, buildEffectItems()));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        SkinManager.getInstance().applySkin(view);
        return view;
    }

    /**
     * List positions are the same indices saved in MusicPreference, so this order must not change.
     * Inserting an entry would shift every saved choice after it.
     */
    private List<EffectItem> buildEffectItems() {
        List<EffectItem> list = new ArrayList<>(14);
        list.add(new EffectItem(R.string.page_effect_default, R.drawable.page_effect_default));
        list.add(new EffectItem(R.string.page_effect_1, R.drawable.page_effect_1));
        list.add(new EffectItem(R.string.page_effect_2, R.drawable.page_effect_2));
        list.add(new EffectItem(R.string.page_effect_3, R.drawable.page_effect_3));
        list.add(new EffectItem(R.string.page_effect_4, R.drawable.page_effect_4));
        list.add(new EffectItem(R.string.page_effect_5, R.drawable.page_effect_5));
        list.add(new EffectItem(R.string.page_effect_6, R.drawable.page_effect_6));
        list.add(new EffectItem(R.string.page_effect_7, R.drawable.page_effect_7));
        list.add(new EffectItem(R.string.page_effect_8, R.drawable.page_effect_8));
        list.add(new EffectItem(R.string.page_effect_9, R.drawable.page_effect_9));
        list.add(new EffectItem(R.string.page_effect_10, R.drawable.page_effect_10));
        list.add(new EffectItem(R.string.page_effect_11, R.drawable.page_effect_11));
        list.add(new EffectItem(R.string.page_effect_12, R.drawable.page_effect_12));
        list.add(new EffectItem(R.string.page_effect_13, R.drawable.page_effect_13));
        return list;
    }

    /**
     * Pairs a label string with a preview drawable. bind sets the image only when imageRes is not
     * 0.
     */
    private static class EffectItem {
        int textRes;
        int imageRes;

        public EffectItem(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }

    private class PageEffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;
        /**
         * Adapter position from the last bind; onClick copies it into selectedIndex.
         */
        int position;

        PageEffectHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.item_image);
            this.text = itemView.findViewById(R.id.item_text);
            itemView.setOnClickListener(this);
            // The row background is a selector made from the skin's theme colour at 0.1 alpha.
            ViewBackgroundUtils.setBackground(itemView, com.lb.library.ColorUtils.createSelector(0, ColorUtils.withAlpha(skin.getThemeColor(), 0.1f)));
        }

        void bind(EffectItem effectItem, int position) {
            this.position = position;
            this.text.setText(effectItem.textRes);
            if (effectItem.imageRes != 0) {
                this.image.setImageResource(effectItem.imageRes);
            }
            // The selected row takes the theme colour for both text and icon, then returns early
            // so the default colours below are skipped.
            if (position == selectedIndex) {
                this.text.setTextColor(skin.getThemeColor());
                this.image.setColorFilter(skin.getThemeColor());
                return;
            }
            // Unselected rows get text colour by whether the skin is dark, plus a fixed icon tint.
            this.text.setTextColor(skin.isDark() ? Color.WHITE : 0xDE000000);
            this.image.setColorFilter(0x4D000000);
        }

        @Override
        public void onClick(View v) {
            selectedIndex = position;
            // Rebinds every row, because both the previously highlighted row and the new one must
            // be redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    private class PageEffectAdapter extends RecyclerView.Adapter<PageEffectHolder> {

        List<EffectItem> items;
        LayoutInflater inflater;

        PageEffectAdapter(LayoutInflater inflater, List<EffectItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(@NonNull PageEffectHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @NonNull
        @Override
        public PageEffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView adds the view to the parent
            // itself.
            return new PageEffectHolder(inflater.inflate(R.layout.dialog_page_effect_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
