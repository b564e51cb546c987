/*
 * Serves the screen's tab fragments to its ViewPager by index, with titles taken from tabTitles at
 * the same index. Both lists are read live from the activity, so tabTitles must be at least as
 * long as fragments whenever the pager asks.
 */
package com.privetor.activity.webview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The screen's tabs: its fragments, titled by its tab titles of the same index.
 */
class TabPagerAdapter extends FragmentPagerAdapter {
    private final CarBasicInfoActivity activity;

    TabPagerAdapter(CarBasicInfoActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return activity.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The tab count comes from fragments alone.
        return activity.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.tabTitles.get(position);
    }
}
