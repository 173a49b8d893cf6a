/*
 * Shows four tips as a paged image carousel with a title line, left and right arrows, and a row of
 * dot indicators. onCreateView builds the tip list and hands a copy to TipAdapter. It then makes
 * one dot per tip and calls onPageSelected(0) to set the first title, dots and arrow states; after
 * that, the ViewPager's page listener keeps them current. The arrows move one page within bounds,
 * and the frame's ratio follows orientation at creation and on configuration changes.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.Squares;
import com.lb.library.ColorUtil;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.ui.ActivityHelper;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetDialog extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Filled in onCreateView; onClick and onPageSelected index into it.
     */
    private List<TipItem> tips;

    private ViewPager pager;
    private LinearLayout indicator;
    private TextView titleText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private SquareFrameLayout squareFrame;

    /**
     * Pairs a string resource for the title line with a drawable resource shown on the page.
     */
    private class TipItem {
        private int title;
        private int icon;

        public TipItem(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Does nothing until onCreateView sets squareFrame; the ratio given to Squares.create is
     * 0.5625 in landscape and 1.56 in portrait.
     */
    private void updateSquareRatio(Configuration configuration) {
        SquareFrameLayout squareFrameLayout = this.squareFrame;
        if (squareFrameLayout != null) {
            Squares.Square square = Squares.create(0, LayoutUtil.isLandscape(configuration) ? 0.5625f : 1.56f);
            squareFrameLayout.setSquare(square);
        }
    }

    /**
     * Builds an enabled-state tint from the hint and text colours, so arrows disabled by
     * onPageSelected look different from enabled ones.
     */
    public boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        if (!"dialogArrow".equals(obj)) {
            return super.applySkin(skinConfig, obj, view);
        }
        int iconColor = skinConfig.getTextColor();
        ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createEnabledStateList(skinConfig.getHintColor(), iconColor));
        return true;
    }

    /**
     * Left works out the previous page and returns early at page 0. Right moves only while the
     * next index is below the tip count, and any other id does nothing. For example, on the last
     * of four pages right computes 4, which fails the check, so control falls to the final else
     * and the page stays.
     */
    public void onClick(View view) {
        int currentItem;
        int id = view.getId();
        if (id == R.id.dialog_widget_left) {
            currentItem = this.pager.getCurrentItem() - 1;
            if (currentItem < 0) {
                return;
            }
        } else if (id == R.id.dialog_widget_right && (currentItem = this.pager.getCurrentItem() + 1) < this.tips.size()) {
            this.pager.setCurrentItem(currentItem);
            return;
        } else {
            return;
        }
        this.pager.setCurrentItem(currentItem);
    }

    /**
     * Recomputes the frame ratio when the orientation changes without the view being rebuilt.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSquareRatio(configuration);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is used as the SquareFrameLayout, so the layout's root must be that type.
        View inflate = layoutInflater.inflate(R.layout.dialog_widget, viewGroup, false);
        this.squareFrame = (SquareFrameLayout) inflate;
        updateSquareRatio(this.activity.getResources().getConfiguration());
        this.titleText = (TextView) inflate.findViewById(R.id.tips);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.dialog_widget_left);
        this.leftArrow = imageView;
        imageView.setOnClickListener(this);
        ImageView imageView2 = (ImageView) inflate.findViewById(R.id.dialog_widget_right);
        this.rightArrow = imageView2;
        imageView2.setOnClickListener(this);
        ViewPager viewPager = (ViewPager) inflate.findViewById(R.id.dialog_widget_pager);
        this.pager = viewPager;
        viewPager.addOnPageChangeListener(this);
        TipAdapter tipAdapter = new TipAdapter();
        this.pager.setAdapter(tipAdapter);
        // The list is filled after setAdapter; setTips copies it into the adapter and calls
        // notifyDataSetChanged, so the pager then sees four pages.
        this.tips = new ArrayList<>();
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        this.tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        tipAdapter.setTips(this.tips);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.dialog_widget_indicator);
        this.indicator = linearLayout;
        // Each dot is 6 dp square, and each dot after the first gets a 10 dp left margin, so four
        // dots span 4 × 6 + 3 × 10 = 54 dp.
        int indicatorSize = DimenUtil.dpToPx(this.activity, 6.0f);
        int indicatorMargin = DimenUtil.dpToPx(this.activity, 10.0f);
        for (int i = 0; i < this.tips.size(); i++) {
            AppCompatImageView appCompatImageView = new AppCompatImageView(this.activity);
            appCompatImageView.setImageResource(R.drawable.shape_indicator_circle);
            // The colours come from the skin current at creation; after that, onPageSelected only
            // flips each dot's selected state.
            ImageViewCompat.setImageTintList(appCompatImageView, ColorUtil.createSelector(SkinManager.getInstance().getCurrentSkin().getHintColor(), SkinManager.getInstance().getCurrentSkin().getTextColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                layoutParams.leftMargin = indicatorMargin;
            }
            linearLayout.addView(appCompatImageView, layoutParams);
        }
        // Called directly to set up page 0; it needs the tips, dots, title and arrows created
        // above.
        onPageSelected(0);
        return inflate;
    }

    public void onDestroyView() {
        ActivityHelper.release(this.activity);
        super.onDestroyView();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Selects only the dot at this position and shows that tip's title. Left is enabled on any
     * page after the first and right on any page before the last, so on page 0 of four left is off
     * and right on, and on page 3 it is the other way round.
     */
    public void onPageSelected(int position) {
        boolean hasNext = false;
        for (int index = 0; index < this.indicator.getChildCount(); index++) {
            this.indicator.getChildAt(index).setSelected(index == position);
        }
        this.titleText.setText(this.tips.get(position).title);
        this.leftArrow.setEnabled(position > 0);
        if (position < this.tips.size() - 1) {
            hasNext = true;
        }
        this.rightArrow.setEnabled(hasNext);
    }

    /**
     * Keeps its own list, so setTips replaces its contents rather than sharing the caller's list.
     */
    private class TipAdapter extends PagerAdapter {
        private final List<TipItem> tips;

        private TipAdapter() {
            this.tips = new ArrayList<>();
        }

        /**
         * Pages are added to the container in instantiateItem and removed here; the view itself is
         * the key object, which is why isViewFromObject compares by identity.
         */
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        public int getCount() {
            return this.tips.size();
        }

        public Object instantiateItem(ViewGroup viewGroup, int i) {
            TipItem tipItem = this.tips.get(i);
            // The item layout's root is cast to ImageView, so that layout must be a plain image
            // view, which shows the tip's icon.
            View inflate = WidgetDialog.this.getLayoutInflater().inflate(R.layout.dialog_widget_item, viewGroup, false);
            ((ImageView) inflate).setImageResource(tipItem.icon);
            viewGroup.addView(inflate);
            return inflate;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public void setTips(List<TipItem> list) {
            this.tips.clear();
            this.tips.addAll(list);
            notifyDataSetChanged();
        }
    }
}
