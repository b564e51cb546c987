package com.privetor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of ready-made views, one page each, with the tab titles a TabLayout
 * shows for them (setupWithViewPager reads getPageTitle). Titles follow the order of the views.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final List<View> views;
    private List<String> titles = new ArrayList<>();

    public TabPagerAdapter(List<View> views) {
        this.views = views == null ? new ArrayList<View>() : views;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles == null ? new ArrayList<String>() : titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A page view can still be attached after a quick swipe back; it may have one parent only.
        if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : null;
    }
}
