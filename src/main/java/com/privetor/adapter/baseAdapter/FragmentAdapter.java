/*
 * Pages a fixed list of fragments in a ViewPager, mapping each page index straight to the list.
 */
package com.privetor.adapter.baseAdapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fs) {
        super(fm);
        fragments = fs;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the end fall back to the first fragment, e.g. index 5 in a list of 3
        // returns fragment 0.
        return position < fragments.size() ? fragments.get(position) : fragments.get(0);
    }

    public Fragment getFragment(View container, int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The View-based overload returns the listed fragment itself; getFragment ignores the
        // container.
        return getFragment(container, position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
