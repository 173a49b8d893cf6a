/*
 * Builds the library screen: a toolbar, a tab row and a ViewPager2 whose pages come from the
 * TabConfig tab items. initViews creates the pager, adapter and category list, so a null pager
 * means the views do not exist yet. The tab style chosen last time is read from MusicPreference to
 * pick the first page, and onPause writes the current page's style back. Toolbar actions and
 * floating-button updates are passed to the page fragment on screen, which getCurrentFragment
 * finds by the tag the adapter builds.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment2;
import com.prisario.music.activity.tab.TabConfig;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MyTabLayout;
import com.prisario.music.view.index.RecyclerLocationView;
import com.lb.library.CollectionUtils;
import com.lb.library.ColorUtil;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;
import com.lb.library.StatusBarUtil;

import app.music.adapter.BaseTabPagerAdapter;
import app.util.ClickThrottle;
import app.util.MusicPreference;
import app.util.ToolbarUtil;

import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.List;

public class LibraryFragment extends BaseFragment2 implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * Set in initViews; the theme and floating-button callbacks use it as the sign that the views
     * exist.
     */
    private ViewPager2 pager;
    private LibraryPagerAdapter adapter;
    /**
     * Tab items in page order; a page position indexes this list to get that page's style.
     */
    private List<TabConfig.TabItem> categories;
    
    /**
     * Gives every tab a minimum width of the screen width divided by 4.5, so about four and a half
     * tabs fill the screen. For example, 1080 px gives 240 px. Each tab's TextView is centered and
     * padded by 8 dp on both sides. The code assumes the TabLayout's first child is the ViewGroup
     * that holds one ViewGroup per tab.
     */
    private void adjustTabWidths(TabLayout tabLayout) {
        int screenWidth = LayoutUtil.getScreenWidth(activity);
        float gridSize = 4.5f;
        int minTabWidth = (int) (screenWidth / gridSize);
        int horizontalPadding = DimenUtil.dpToPx(activity, 8.0f);

        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        int tabCount = tabStrip.getChildCount();

        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabContainer = (ViewGroup) tabStrip.getChildAt(i);
            tabContainer.setMinimumWidth(minTabWidth);

            int childCount = tabContainer.getChildCount();
            for (int child = 0; child < childCount; child++) {
                View childView = tabContainer.getChildAt(child);
                if (childView instanceof TextView) {
                    TextView textView = (TextView) childView;
                    textView.setMinWidth(minTabWidth);
                    textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    textView.setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0);
                }
            }
        }
    }

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

        View statusBarSpace = rootView.findViewById(R.id.status_bar_space);
        StatusBarUtil.applyStatusBarHeight(statusBarSpace);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_player);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).openDrawer();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_library);
        toolbar.getMenu().findItem(R.id.main_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);

        // The app-wall item is hidden when the host activity is an ActivityTheme.
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(!(activity instanceof ActivityTheme));
        ToolbarUtil.applyToolbar(toolbar);
        final int primaryColor = SkinManager.getInstance().getCurrentSkin().getThemeColor();

        final MyTabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        // Unselected tab titles use the skin's hint color and the selected title uses the theme
        // color, matching the indicator.
        tabLayout.setTabTextColors(ColorUtil.createSelector(SkinManager.getInstance().getCurrentSkin().getHintColor(), primaryColor));

        pager = rootView.findViewById(R.id.pager);
        categories = TabConfig.getTabItems();
        adapter = new LibraryPagerAdapter(activity, this, categories);
        pager.setAdapter(adapter);
        adapter.attachToLayout(tabLayout, pager);
        tabLayout.addOnTabSelectedListener(this);

        // The stored value is a tab style, not a position, and indexOfStyle maps it back to where
        // that style now sits in the category list.
        int libraryTabStyle = MusicPreference.getInstance().getTabId();
        int tabIndex = TabConfig.indexOfStyle(categories, libraryTabStyle);
        // Jumps to the page without a scroll animation.
        pager.setCurrentItem(tabIndex, false);

        // Runs after layout so the tab views exist to be resized. It then calls onTabSelected by
        // hand for the restored page, because that page was selected before this listener could
        // see it as a tab selection.
        pager.post(new Runnable() {
            @Override
            public void run() {
                adjustTabWidths(tabLayout);
                onTabSelected(tabLayout.getTabAt(pager.getCurrentItem()));
            }
        });

    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        // the toolbar and the tab titles follow a new skin as well
        if (pager != null) {
            ToolbarUtil.applyToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
            TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
            tabLayout.setSelectedTabIndicatorColor(skinConfig.getThemeColor());
            tabLayout.setTabTextColors(ColorUtil.createSelector(skinConfig.getHintColor(), skinConfig.getThemeColor()));
        }
    }

    @Override
    public void onFloatingButtonUpdate(final CustomFloatingActionButton floatingButton, final RecyclerLocationView locationView) {
        // Before initViews there is no pager, so the base handling is used instead.
        if (pager != null) {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BaseFragment2 current = (BaseFragment2) getCurrentFragment();
                        // The page fragment may not be attached yet; retry shortly
                        if (current == null || !current.isAdded()) {
                            // Re-posts this same Runnable every 50 ms while the visible page
                            // fragment is missing or not added.
                            pager.postDelayed(this, 50);
                            return;
                        }
                        current.onFloatingButtonUpdate(floatingButton, locationView);
                        // Only MusicSetFragment pages also get their location view set up again.
                        if (current instanceof MusicSetFragment) {
                            ((MusicSetFragment) current).setupLocationView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            super.onFloatingButtonUpdate(floatingButton, locationView);
        }
    }

    /**
     * Looks up the page fragment by the tag the adapter gives the pager's id and current position.
     * Any exception, such as a null adapter or pager before initViews, gives null.
     */
    public Fragment getCurrentFragment() {
        try {
            return getChildFragmentManager().findFragmentByTag(adapter.getFragmentTag(pager.getId(), pager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }

    public void refreshCurrentFragment() {
        // A null result fails the instanceof test, so nothing is reloaded.
        BaseFragment2 fragment = (BaseFragment2) getCurrentFragment();
        if (fragment instanceof MusicSetListFragment) {
            ((MusicSetListFragment) fragment).reloadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_search) {
            // ClickThrottle limits how often the search screen can be opened by repeated taps.
            if (ClickThrottle.isClickAllowed()) {
                ActivitySearch.start(activity);
            }
        } else if (v.getId() == R.id.menu_more) {
            // The more menu is handled by whichever known page type is on screen; other page types
            // ignore the tap.
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof MusicSetFragment) {
                ((MusicSetFragment) fragment).showMusicSetMenu(v);
            } else if (fragment instanceof MusicSetListFragment) {
                ((MusicSetListFragment) fragment).showSetMenu(v);
            } else if (fragment instanceof FolderFragment) {
                ((FolderFragment) fragment).showSetMenu(v);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the style of the page on screen so initViews can restore it on the next launch.
        int position = pager.getCurrentItem();
        if (categories != null) {
            int tabStyle = TabConfig.getStyleAt(categories, position);
            MusicPreference.getInstance().setTabId(tabStyle);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The activity is told of every tab change before the category check, even when categories
        // is null.
        activity.onFragmentChanged();
        if (categories == null) return;

        int selectedStyle = TabConfig.getStyleAt(categories, tab.getPosition());

        // Only style 6, and only inside MainActivity, triggers onFolderTabSelected.
        if (selectedStyle == 6 && activity instanceof MainActivity) {
            ((MainActivity) activity).onFolderTabSelected();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Holds one prebuilt fragment per category, made together with its title in the constructor.
     * createFragment hands back the instance at that position rather than making a new one.
     */
    private static final class LibraryPagerAdapter extends BaseTabPagerAdapter {

        private List<String> titles;
        private List<BaseFragment2> fragments;

        public LibraryPagerAdapter(BaseActivity activity, Fragment parentFragment, List<TabConfig.TabItem> categories) {
            super(parentFragment);
            titles = TabConfig.getTitles(activity, categories);
            fragments = TabConfig.createFragments(activity, categories);
        }

        @Override
        public String getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            // The page count is the number of prebuilt fragments, which must match the titles list
            // for getPageTitle to stay in range.
            return CollectionUtils.size(fragments);
        }
    }

}
