/*
 * Builds a menu dialog anchored to the bottom of the screen. Arguments are read in onCreate.
 * onCreateView inflates the menu layout, lets the subclass fill the header, then adds one row per
 * item from createMenuItems, in list order, each wired to onMenuItemClick. The skin is applied
 * once to the finished view, and no skin listener is registered afterwards. In portrait the window
 * spans the whole screen width.
 */
package com.prisario.music.activity.base;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.LayoutUtil;
import com.prisario.base.activity.BaseDialogFragment;

import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

/**
 * Bottom menu: a header (artwork, favourite button, title, subtitle) over a list of items, each
 * a title and an icon. The title's string id is the item's id.
 */
public abstract class BaseMenuDialog extends BaseDialogFragment<BaseActivity> implements SkinAwareListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when no arguments bundle was set, so subclass fields keep their defaults. It
        // runs before onCreateView, so the values are ready for bindHeader and createMenuItems.
        if (getArguments() != null) {
            readArguments(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_menu, container, false);
        bindHeader((ImageView) view.findViewById(R.id.menu_dialog_artwork), (ImageView) view.findViewById(R.id.menu_dialog_favorite),
                (TextView) view.findViewById(R.id.menu_dialog_title), (TextView) view.findViewById(R.id.menu_dialog_subtitle));
        LinearLayout itemsLayout = view.findViewById(R.id.menu_dialog_items);
        // createMenuItems is called on every view creation. An empty list leaves only the header.
        for (final MenuItem item : createMenuItems()) {
            View itemView = inflater.inflate(R.layout.item_dialog_menu, itemsLayout, false);
            ((ImageView) itemView.findViewById(R.id.menu_item_icon)).setImageResource(item.iconRes);
            ((TextView) itemView.findViewById(R.id.menu_item_title)).setText(item.id);
            // The listener captures the item itself. onMenuItemClick tells rows apart by getId(),
            // the title's string id, so two items with the same title cannot be told apart.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(item);
                }
            });
            itemsLayout.addView(itemView);
        }
        // Applied after all rows are added so they are skinned too. A row added later would not be
        // skinned.
        SkinManager.getInstance().applySkin(view, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Portrait uses the full screen width; landscape keeps whatever width the base class
        // gives.
        return LayoutUtil.isLandscape(configuration) ? super.getDialogWidth(configuration) : LayoutUtil.getScreenWidth(activity);
    }

    @Override
    protected Drawable createBackground() {
        // A plain colour with no radius, unlike the other dialog bases, so the corners stay
        // square.
        return new ColorDrawable(SkinManager.getInstance().getCurrentSkin().getBackgroundColor());
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        return false;
    }

    protected abstract List<MenuItem> createMenuItems();

    protected abstract void bindHeader(ImageView artwork, ImageView favorite, TextView title, TextView subtitle);

    protected abstract void onMenuItemClick(MenuItem item);

    protected void readArguments(Bundle bundle) {
    }

    /**
     * Made only through create and never changed afterwards. The enclosing dialog reads iconRes
     * directly.
     */
    public static class MenuItem {
        private final int id;
        private final int iconRes;

        private MenuItem(int id, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }

        public static MenuItem create(int titleRes, int iconRes) {
            return new MenuItem(titleRes, iconRes);
        }

        /**
         * The title's string resource id.
         */
        public int getId() {
            return id;
        }
    }
}
