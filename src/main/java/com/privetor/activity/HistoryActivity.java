/*
 * Shows three history lists as fragment pages behind a tab strip, with a back button that closes
 * the screen. onCreate joins a ScrollIndicatorView and an SViewPager into one IndicatorViewPager.
 * The inner TabAdapter supplies both the tab labels and the page fragments by position, so its two
 * switches must keep the same order. The pause and resume hooks report the screen to Umeng
 * analytics.
 */
package com.privetor.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.fragment.AssessHistoryFragment;
import com.privetor.fragment.PageFragment;
import com.privetor.fragment.BrowseHistoryFragment;
import com.privetor.fragment.SellCarHistoryFragment;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;

public class HistoryActivity extends BaseActivity {

    /**
     * Kept as a field so the adapter outlives onCreate; it is the same TabAdapter instance that is
     * set on the IndicatorViewPager.
     */
    private com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        ImageButton backBtn = (ImageButton) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(R.string.history_title);

        SViewPager viewPager = (SViewPager) findViewById(R.id.history_viewPager);

        // With swiping turned off, pages change only when a tab in the indicator is tapped.
        viewPager.setCanScroll(false);

        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.history_indicator);
        // The sliding bar under the selected tab uses the orange color, and 5 is passed to
        // ColorBar as its size.
        indicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(this,
                getResources().getColor(R.color.orange), 5));
        // Tab text is tinted orange when selected and text2 otherwise, changing as the selection
        // moves.
        indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColorId(this, R.color.orange, R.color.text2));

        // With three pages, a limit of 2 keeps every page that has been created alive on either
        // side of the current one, so switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(2);

        com.shizhefei.view.indicator.IndicatorViewPager indicatorViewPager = new com.shizhefei.view.indicator.IndicatorViewPager(indicatorView, viewPager);
        adapter = new TabAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs onPause and onResume reported in matching pairs, following
        // the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private class TabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three, which keeps position within 0 to 2 in both getViewForTab and
            // getFragmentForPage.
            return 3;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as it is, and only a missing one is inflated. The cast
            // below requires the root of history_indicator_tab to be a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.history_indicator_tab, container, false);
            }
            TextView title = (TextView) convertView;
            int string = 0;
            // This order must match getFragmentForPage: 0 is assess, 1 is sell-car and 2 is
            // browse.
            switch (position) {
                case 0:
                    string = R.string.assess_history_title;
                    break;
                case 1:
                    string = R.string.sellcar_history_title;
                    break;
                case 2:
                    string = R.string.browse_history_title;
                    break;
            }
            title.setText(string);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A new fragment is built on each call, and each one is given its own class name as
            // its page name through the PageFragment base type.
            PageFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new AssessHistoryFragment();
                    fragment.setPageName("AssessHistoryFragment");
                    break;
                case 1:
                    fragment = new SellCarHistoryFragment();
                    // Tab 1 uses SellCarHistoryFragment under the page name "SellCarHistoryFragment",
                    // matching its sell-car title.
                    fragment.setPageName("SellCarHistoryFragment");
                    break;
                case 2:
                    fragment = new BrowseHistoryFragment();
                    fragment.setPageName("BrowseHistoryFragment");
                    break;
            }
            return fragment;
        }
    }
}
