package com.privetor.activity.webview;

import androidx.viewpager.widget.ViewPager;

/**
 * Reports each tab the user turns to, for the analytics page of the tab.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final CarBasicInfoActivity activity;

    PageChangeListener(CarBasicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.trackPageChange(position);
    }
}
