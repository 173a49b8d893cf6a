/*
 * Lets the user reorder the library tabs by dragging a handle and turn each tab on or off with a
 * switch, keeping at least one on. The adapter edits its list in place: drags swap entries and
 * switches set checked. OK writes the list to TabConfig only if it differs, then gives every
 * MainActivity among the audio listeners a new LibraryFragment; cancel just closes. The edited
 * list is kept across recreation under "DialogTabManagerItems" in PreferenceUtils.
 */
package app.dialog;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.ActivityReference;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.fragment.LibraryFragment;
import com.prisario.music.activity.tab.TabConfig;
import com.prisario.music.activity.tab.TabConfig.TabItem;
import com.prisario.music.model.player.module.AudioController;
import com.prisario.music.view.recycle.DraggableHolder;
import com.prisario.music.view.recycle.MoveableAdapter;
import com.prisario.music.view.recycle.SwipeCallback;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtil;
import com.lb.library.PreferenceUtils;

import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabManagerDialog extends BaseFragment implements View.OnClickListener {
    private TabAdapter tabAdapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    /**
     * Unchanged order and flags skip both the save and the fragment rebuild. The listener list is
     * copied first so showFragment can change the listeners while this loop runs.
     */
    private void saveTabOrder() {
        List<TabItem> items = tabAdapter.items;
        if (!CollectionUtils.isEqual(items, TabConfig.getTabs())) {
            TabConfig.setTabs(items);
            List<ActivityReference> listeners = new ArrayList<>(AudioController.getInstance().getListeners());
            for (ActivityReference reference : listeners) {
                if (reference instanceof MainActivity) {
                    ((MainActivity) reference).showFragment(new LibraryFragment(), false, false);
                }
            }
        }
    }

    @Override
    public	View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        List<TabItem> tabs;
        View inflate = layoutInflater.inflate(R.layout.dialog_tab_manager, null);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView titleText = inflate.findViewById(R.id.tab_manager_title);
        titleText.setText(createTitle());
        RecyclerView recyclerView = inflate.findViewById(R.id.tab_manager_recycler);
        // The 1 is a vertical orientation, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        SwipeCallback swipeCallback = new SwipeCallback(null);
        // Long-press drag is off; a drag starts only from the handle's touch listener in
        // TabItemHolder.
        swipeCallback.setLongPressDragEnabled(false);
        this.itemTouchHelper = new ItemTouchHelper(swipeCallback);
        this.itemTouchHelper.attachToRecyclerView(recyclerView);
        List<TabItem> items = null;
        // The saved list is read only when the fragment is being recreated; a fresh open always
        // starts from TabConfig.
        if (bundle != null) {
            items = (List<TabItem>) PreferenceUtils.get("DialogTabManagerItems", true);
        }
        if (items == null) {
            tabs = TabConfig.getTabs();
        } else {
            tabs = items;
        }
        this.tabAdapter = new TabAdapter(layoutInflater, tabs);
        recyclerView.setAdapter(this.tabAdapter);
        // Applies the skin to the whole dialog; rows are skinned again each time they are bound.
        SkinManager.getInstance().applySkin(inflate);
        return inflate;
    }


    @Override
    public	void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PreferenceUtils.put("DialogTabManagerItems", this.tabAdapter.items);
    }

    private CharSequence createTitle() {
        String string = this.activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(string);
        Drawable drawable = AppCompatResources.getDrawable(this.activity, R.drawable.vector_item_drag);
        // The span is added only when the drawable loads. The ImageSpan (alignment 0, bottom)
        // replaces the two characters of "%s", and flag 33 marks it exclusive at both ends.
        if (drawable != null) {
            // The multiply color is the primary color and the add value is 1, so a white icon
            // pixel becomes the primary color, with 1 added to blue.
            drawable.setColorFilter(new LightingColorFilter(SkinManager.getInstance().getCurrentSkin().getPrimaryColor(), 1));
            int dpToPx = DimenUtil.dpToPx(this.activity, 24.0F);
            drawable.setBounds(0, 0, dpToPx, dpToPx);
            // The "%s" placeholder in the title is replaced by the drag icon
            spannableString.setSpan(new ImageSpan(drawable, 0), string.indexOf("%s"), string.indexOf("%s") + 2, 33);
        }
        return spannableString;
    }

    @Override
    public	void onClick(View view) {
        int id = view.getId();
        // OK saves and then dismisses, cancel only dismisses, and any other id does nothing.
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                return;
            }
            saveTabOrder();
        }
        dismiss();
    }

    /**
     * Holds the working copy of the tab order; TabManagerDialog reads items directly when saving
     * and saving state.
     */
    private class TabAdapter extends RecyclerView.Adapter<TabItemHolder> implements MoveableAdapter {
        LayoutInflater inflater;
        List<TabItem> items;

        TabAdapter(LayoutInflater layoutInflater, List<TabItem> list) {
            this.items = list;
            this.inflater = layoutInflater;
        }

        @Override
        public	void onItemMove(int fromPosition, int toPosition) {
            // Positions must both lie in 0..size-1; an out-of-range move is ignored. Each move
            // swaps neighbours, so a drag over several rows becomes a chain of swaps.
            if (this.items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(this.items, fromPosition, toPosition);
            }
        }

        @Override
        public	TabItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TabItemHolder(this.inflater.inflate(R.layout.dialog_tab_manager_item, viewGroup, false));
        }

        @Override
        public	void onBindViewHolder(TabItemHolder tabItemHolder, int i) {
            // Skin is applied on every bind because recycled rows may have been styled under an
            // earlier skin.
            SkinManager.getInstance().applySkin(tabItemHolder.itemView, TabManagerDialog.this);
            tabItemHolder.bind(this.items.get(i));
        }

        @Override
        public	int getItemCount() {
            return this.items.size();
        }
    }
    private class TabItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, DraggableHolder {
        TabItem item;
        ImageView dragHandle;
        SwitchCompat checkBox;
        TextView titleText;

        TabItemHolder(View view) {
            super(view);
            this.dragHandle = view.findViewById(R.id.tab_manager_item_drag);
            this.titleText = view.findViewById(R.id.tab_manager_item_text);
            this.checkBox = view.findViewById(com.google.android.material.R.id.checkbox);
            this.checkBox.setOnCheckedChangeListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        /**
         * Counts checked items across the whole list, not only the rows on screen.
         */
        private int countChecked() {
            int count = 0;
            List<TabItem> list = TabManagerDialog.this.tabAdapter.items;
            if (list == null) {
                return 0;
            }
            for (TabItem next : list) {
                if (next.checked) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public	void onItemSelected() {
            this.itemView.setAlpha(0.8f);
        }

        @Override
        public	void onItemClear() {
            this.itemView.setAlpha(1.0f);
        }

        void bind(TabItem tabItem) {
            // item is set before setChecked because setChecked fires onCheckedChanged, which
            // writes to this.item.
            this.item = tabItem;
            this.titleText.setText(TabConfig.getTitle(TabManagerDialog.this.activity, tabItem.id, true));
            this.checkBox.setChecked(tabItem.checked);
            this.itemView.setAlpha(1.0f);
        }

        @Override
        public	void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // At least one tab must stay enabled
            if (isChecked || countChecked() != 1) {
                // Example: with two tabs on, unchecking one sees a count of 2 and is kept. With
                // one tab on, unchecking it sees a count of 1, because its flag is still true, so
                // the switch is forced back on. That re-entry arrives with isChecked true and
                // takes this branch.
                this.item.checked = isChecked;
            } else {
                this.checkBox.setChecked(true);
            }
        }

        @Override
        public	boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN starts a drag and consumes the event; other actions fall through to
            // the handle's default handling.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            TabManagerDialog.this.itemTouchHelper.startDrag(this);
            return true;
        }
    }
}
