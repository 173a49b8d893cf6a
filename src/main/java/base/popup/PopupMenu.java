/*
 * Shows menu rows in a focusable popup window coloured from the current skin. A subclass gives the
 * rows through createItems and reacts in onMenuItemClick. init builds the list, its adapter and
 * the window, and show places the window, running init first if it has not run yet. List positions
 * map straight onto the items list, so a click finds its item by index.
 */
package base.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

/**
 * A popup list of {@link MenuItem2} rows in the current skin's colours. Subclasses give the rows
 * and handle the clicks; a checked row shows a check mark, a sub-menu row an arrow.
 */
public abstract class PopupMenu<T extends Activity> implements AdapterView.OnItemClickListener {

    protected T activity;
    protected PopupWindow popupWindow;
    protected View anchorView;
    private List<MenuItem2> items;

    /** {@code initNow} false: the subclass calls {@link #init()} once its fields are set. */
    public PopupMenu(T activity, boolean initNow) {
        this.activity = activity;
        // Subclasses whose createItems reads their own fields pass false, because those fields are
        // still unset while this constructor runs.
        if (initNow) {
            init();
        }
    }

    protected abstract List<MenuItem2> createItems();

    protected abstract void onMenuItemClick(MenuItem2 item);

    /** The window animation, -1 for the default. */
    protected int getAnimStyle() {
        return -1;
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.END;
    }

    /** Where the popup goes, relative to {@link #getGravity()}: over the anchor's top by default. */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x is reset to 0, so with the default END gravity the window sits against the right
        // screen edge while its y matches the anchor's top.
        location[0] = 0;
        return location;
    }

    private int dp(float value) {
        // Converts dp to pixels; for example 16 at a density of 2 gives 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    protected void init() {
        // The adapter and the click handler both read this list, so it must be set before the
        // window is shown.
        items = createItems();
        final SkinConfig skin = SkinManager.getInstance().getCurrentSkin();
        ListView listView = new ListView(activity);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                // Header rows report disabled, so the list delivers no clicks for them.
                return !items.get(position).header;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when it is a TextView, otherwise makes a new one.
                TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
                MenuItem2 item = items.get(position);
                String title = activity.getString(item.id);
                // A checked row gets the check mark even if it is also a sub-menu row; checked
                // false or null shows no mark.
                if (Boolean.TRUE.equals(item.checked)) {
                    title = title + "  \u2713";
                } else if (item.subMenu) {
                    title = title + "  \u203A";
                }
                text.setText(title);
                text.setMinHeight(dp(48));
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setPadding(dp(16), 0, dp(16), 0);
                text.setTextSize(item.header ? 13 : 15);
                text.setTextColor(item.header ? skin.getHintColor()
                        : Boolean.TRUE.equals(item.checked) ? skin.getThemeColor() : skin.getTextColor());
                return text;
            }
        });
        // 220 dp wide and as tall as its rows; the last argument makes the window focusable.
        popupWindow = new PopupWindow(listView, dp(220), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(skin.isLight() ? 0xFFFFFFFF : 0xFF333333));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(dp(8));
        popupWindow.setAnimationStyle(getAnimStyle());
    }

    public void show(View anchor) {
        anchorView = anchor;
        // Covers a subclass that passed false and never called init.
        if (popupWindow == null) {
            init();
        }
        int[] location = getLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onMenuItemClick(items.get(position));
    }
}
