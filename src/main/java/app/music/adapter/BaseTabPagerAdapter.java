/*
 * Backs a ViewPager2 with fragments and labels the tabs of a TabLayout using getPageTitle, which
 * subclasses provide; attachToLayout has to be called to link the two.
 */
package app.music.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class BaseTabPagerAdapter extends FragmentStateAdapter {
    public abstract String getPageTitle(int i);

    public BaseTabPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    private void setTabText(TabLayout.Tab tab, int i) {
        tab.setText(getPageTitle(i));
    }

    public void attachToLayout(TabLayout tabLayout, ViewPager2 viewPager2) {
        new TabLayoutMediator(tabLayout, viewPager2, (tab, i) -> setTabText(tab, i)).attach();
    }

    public String getFragmentTag(int viewId, int position) {
        // Builds the tag from the item id at the given position with an "f" prefix; viewId does
        // not affect the result.
        return "f" + getItemId(position);
    }
}
