/*
 * Shows a screen with two tabs for picking a new car: brand selection first, then condition
 * selection. The title bar's search icon opens NewSearchActivity with request code 9000, and that
 * icon is visible only on the first tab. The search map, taken from the launching intent or from a
 * returned result, goes through applySearchMap. That method either opens a price web page for a
 * positive series or returns to the brand tab and posts a selection event on EventBus. Back
 * presses first let BrandSelectFragment close its drawer.
 */
package com.privetor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.event.EventHolder;
import com.privetor.fragment.BrandSelectFragment;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.ralrevel.toc.module.newCar.RequireSelectFragment;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewCarPriceActivity extends BaseActivity {
    private ViewPager viewPager;
    private View icon2;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * fragments and pageTitles are read by position, so both must get the same number of entries
     * in the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    List<String> pageTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_car_price);
        initView();
        initViewPager();
        initTabLayout();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");

        // Uses "新车报价" as the default title when CommonUtils.isBlank reports the title extra as
        // blank.
        title = CommonUtils.isBlank(title) ? "新车报价" : title;
        setupTitleBar(title, R.drawable.left_arrow, R.drawable.nav_search_black);

        findViewById(R.id.icon1).setOnClickListener(this);
        icon2 = findViewById(R.id.icon2);
        icon2.setOnClickListener(this);
        // Shown at start because page 0 opens first. The page listener hides it on any other page.
        icon2.setVisibility(View.VISIBLE);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        pageTitles.add("品牌选车");
        pageTitles.add("条件选车");
        // May be null when the intent has no such extra. The value is handed to the brand fragment
        // and to applySearchMap as it is.
        HashMap<String, String> searchMap = (HashMap<String, String>)
                getIntent().getSerializableExtra("NewCarSearchMap");
        BrandSelectFragment brandSelectFragment = new BrandSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("NewCarSearchMap", searchMap);
        brandSelectFragment.setArguments(args);
        fragments.add(brandSelectFragment);
        RequireSelectFragment requireSelectFragment = new RequireSelectFragment();
        fragments.add(requireSelectFragment);
        // The adapter is attached only after both fragments are in the list, so getCount returns 2
        // when the pager first asks.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    icon2.setVisibility(View.VISIBLE);
                } else {
                    icon2.setVisibility(View.GONE);
                }
            }
        });
        // Runs after setAdapter because it may call setCurrentItem(0).
        applySearchMap(searchMap);

        String select = getIntent().getStringExtra("select");
        // Putting the literal first makes a missing "select" extra compare false. Only "filter"
        // opens the second tab, index 1.
        if ("filter".equals(select)) {
            viewPager.setCurrentItem(1);
        }
    }

    private void initTabLayout() {
        TabLayout tab = findViewById(R.id.tab);
        tab.setBackgroundColor(Color.WHITE);
        // The tab labels come from the adapter's getPageTitle, "品牌选车" and "条件选车".
        tab.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.icon2:
                Intent intent = new Intent(NewCarPriceActivity.this, NewSearchActivity.class);
                intent.putExtra("category", "newcarprice");
                intent.putExtra("last_class_name", "newCarPrice");
                // The code 9000 is matched in onActivityResult to read the returned search map.
                startActivityForResult(intent, 9000);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // FragmentPagerAdapter.instantiateItem returns the fragment already added for this
        // position, found by its tag, and calls getItem only if none exists.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (fragment instanceof BrandSelectFragment) {
            // The activity is left only when closeDrawerIfOpen returns false. A true result uses
            // up the back press.
            if (!((BrandSelectFragment) fragment).closeDrawerIfOpen()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK returns before super.onActivityResult is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9000:
                HashMap<String, String> searchMap = (HashMap<String, String>)
                        data.getSerializableExtra("NewCarSearchMap");
                applySearchMap(searchMap);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applySearchMap(HashMap<String, String> searchMap) {
        EventHolder.EventType eventType = EventHolder.EventType.NEW_CAR_SELECTED_BRAND;
        // The map is stored on the NEW_CAR_SELECTED_BRAND object itself before posting, so
        // subscribers read it from the event. When the map is null, the event is still posted,
        // with a null value.
        eventType.setValue(searchMap);
        if (searchMap == null) {
            EventBus.getDefault().post(eventType);
            return;
        }
        String series = searchMap.get("series");
        // The series is parsed as an int, so "123" opens the price web page with series,
        // series_name and last_class_name extras. An empty series or "0" takes the else branch.
        if (CommonUtils.isNotEmpty(series) && Integer.parseInt(series) > 0) {
            Intent intent = new Intent();
            intent.putExtra("series", series);
            intent.putExtra("series_name", searchMap.get("series_name"));
            intent.putExtra("last_class_name", "HomeFragment");
            WebLinkHelper.openFloorPriceWebView(this, intent);
        } else {
            // Switches to the brand tab, index 0, before the selection event is posted.
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
            }
            EventBus.getDefault().post(eventType);
        }
    }
}
