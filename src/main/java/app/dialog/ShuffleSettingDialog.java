/*
 * Lets the user choose which screen types show a shuffle button, as a checklist of seven rows,
 * each keyed by a type id. Each row's checked flag starts from MusicPreference and flips when
 * tapped. Nothing is stored until OK, which writes back only the rows that changed, updates the
 * overall shuffle-button flag and dispatches a ShuffleChangedEvent. When the dialog is recreated,
 * the working list is parked in PreferenceUtils by onSaveInstanceState and taken back by
 * loadItems.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.PreferenceUtils;

import app.core.theme.skin.SkinManager;

import app.util.MusicPreference;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ShuffleSettingDialog extends BaseFragment implements View.OnClickListener {

    public static ShuffleSettingDialog newInstance() {
        return new ShuffleSettingDialog();
    }

    /**
     * Holds the working list. saveSettings and onSaveInstanceState both read adapter.items, so it
     * must be assigned in onCreateView before either runs.
     */
    private ShuffleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView shuffleRecycler = view.findViewById(R.id.shuffle_setting_recycler);
        shuffleRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        shuffleRecycler.setAdapter(adapter = new ShuffleAdapter(inflater, loadItems(savedInstanceState)));
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    private void saveSettings() {
        // hasCheck records whether any row is ticked; changed records whether any row differs from
        // its stored value.
        boolean hasCheck = false;
        boolean changed = false;
        for (ShuffleItem item : adapter.items) {
            if (item.checked != MusicPreference.getInstance().isShuffleButtonVisibleAt(item.type)) {
                if (!changed)
                    changed = true;
                MusicPreference.getInstance().setShuffleButtonVisibleAt(item.type, item.checked);
            }
            if (item.checked)
                hasCheck = true;
        }
        // The overall flag and the event follow only a real change. Unticking every row sets
        // shuffle-button visibility to false, while pressing OK with no edits writes nothing.
        if (changed) {
            MusicPreference.getInstance().setShuffleButtonVisible(hasCheck);
            AudioController.getInstance().dispatchEvent(new ShuffleChangedEvent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored in PreferenceUtils under a fixed key, not in the Bundle. loadItems
        // reads that key only when a saved state exists.
        PreferenceUtils.put("DialogShuffleSettingItems", adapter.items);
    }

    private List<ShuffleItem> loadItems(Bundle savedInstanceState) {
        List<ShuffleItem> list = null;
        if (savedInstanceState != null) {
            list = (List<ShuffleItem>) PreferenceUtils.get("DialogShuffleSettingItems", true);
        }
        // A restored list is kept only with exactly 7 entries. Otherwise defaults are rebuilt,
        // each reading its checked state from preferences.
        if (list == null || list.size() != 7) {
            list = new ArrayList<>(7);
            // Rows appear in this order. Each pairs a label with the type id under which its
            // visibility is stored.
            list.add(new ShuffleItem(R.string.recent, 0));
            list.add(new ShuffleItem(R.string.playlist, 1));
            list.add(new ShuffleItem(R.string.track, -1));
            list.add(new ShuffleItem(R.string.album, -5));
            list.add(new ShuffleItem(R.string.artist, -4));
            list.add(new ShuffleItem(R.string.genre, -8));
            list.add(new ShuffleItem(R.string.folder, -6));
        }
        return list;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        if (LayoutUtil.isLandscape(activity)) {
            return super.getDialogWidth(configuration);
        }
        // In portrait the width is 456dp plus 20sp plus 20 raw pixels, capped at two thirds of the
        // screen width. On a 1080px screen at density 3 that is 1368 + 60 + 20 = 1448, which is
        // above 720, so 720 is returned.
        int recyclerLeftRight = 20;
        int width = DimenUtil.dpToPx(activity, 456) + DimenUtil.spToPx(activity, recyclerLeftRight) + recyclerLeftRight;
        if (width > LayoutUtil.getScreenWidth(activity) * 2 / 3)
            return LayoutUtil.getScreenWidth(activity) * 2 / 3;
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            // Saving runs after dismiss and reads the adapter's items directly.
            dismiss();
            saveSettings();
        }
    }

    /**
     * The items list is the same one saveSettings walks, so a tap on a row changes what OK saves.
     */
    private class ShuffleAdapter extends RecyclerView.Adapter<ShuffleItemHolder> {

        List<ShuffleItem> items;
        LayoutInflater inflater;

        ShuffleAdapter(LayoutInflater inflater, List<ShuffleItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onBindViewHolder(ShuffleItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ShuffleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView text;
        ShuffleItem item;

        ShuffleItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.shuffle_setting_item_image);
            text = itemView.findViewById(R.id.shuffle_setting_item_text);
            itemView.setOnClickListener(this);
            // Skin is applied to each row view when its holder is created, with this dialog as the
            // skin target.
            SkinManager.getInstance().applySkin(itemView, ShuffleSettingDialog.this);
        }

        void bind(ShuffleItem item) {
            this.item = item;
            text.setText(item.textRes);
            image.setSelected(item.checked);
        }

        @Override
        public void onClick(View v) {
            // The tap flips both the image state and the item's flag, so a later rebind shows the
            // same value.
            boolean selected = !image.isSelected();
            image.setSelected(selected);
            item.checked = selected;
        }
    }

    /**
     * One row: a label resource, the type id its visibility is stored under, and the working
     * checked state.
     */
    private static class ShuffleItem {
        int textRes;
        int type;
        boolean checked;

        public ShuffleItem(int textRes, int type) {
            this.textRes = textRes;
            this.type = type;
            // Each new item reads its stored visibility when it is built, so default rows start
            // from saved preferences.
            checked = MusicPreference.getInstance().isShuffleButtonVisibleAt(type);
        }
    }

    /**
     * Carries no data; it only signals that shuffle button visibility changed.
     */
    public static class ShuffleChangedEvent {
    }
}
