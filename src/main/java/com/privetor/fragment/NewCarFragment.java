/*
 * Holds three car-listing pages in a swipeable ViewPager with matching tabs, records analytics
 * when the user switches tab, and shows the search icon only on the first page. Clicks on the
 * search icon go to the first page's fragment. The city row opens a city picker, and its result
 * updates the city label, is saved, and refreshes the second and third pages. The two static flags
 * pick a tab on the next resume, and onResume consumes at most one of them.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.component.ZoomableViewPager;
import com.privetor.data.Constant;
import com.privetor.util.AnalyticsTracker;
import com.ralrevel.toc.module.newEnergy.NewEnergyFragment;
import com.ralrevel.toc.tracking.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewCarFragment extends BaseFragment {
    /**
     * One-shot requests read in onReVisible. If both are set, the new-car tab wins and the
     * used-car flag stays set for the following resume.
     */
    public static boolean showUsedCarTab = false;
    public static boolean showNewCarTab = false;
    FragmentPagerAdapter pagerAdapter;
    ZoomableViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    TabLayout tabLayout;
    FragmentManager fragmentManager;
    private TextView cityText;

    private ImageView searchIcon;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_car, container, false);
    }

    @Override
    public void initViews() {

        searchIcon =  rootView.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
        rootView.findViewById(R.id.rl_tocarcity).setOnClickListener(this);

        cityText = rootView.findViewById(R.id.gps_city);



        setupViewPager();
    }

    private void setupViewPager() {
        fragmentManager = getChildFragmentManager();
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ZoomableViewPager) rootView.findViewById(R.id.viewpager);

        // The adapter reads titles and fragments on demand. Both lists are filled below before
        // setAdapter, and they must stay in the same order because each is indexed by page
        // position.
        pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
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

        titles.add("二手车");
        titles.add("新车");
        titles.add("新能源");

        CarFragment carFragment = new CarFragment();
        carFragment.setCityView(cityText);

        LowPriceCarFragment lowPriceCarFragment = new LowPriceCarFragment();
        com.ralrevel.toc.module.newEnergy.NewEnergyFragment newEnergyFragment = new com.ralrevel.toc.module.newEnergy.NewEnergyFragment();

        fragments.add(carFragment);
        fragments.add(lowPriceCarFragment);
        fragments.add(newEnergyFragment);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three pages, a limit of 3 keeps every page alive once it is created, which lets the
        // tag lookups in onClick and onActivityResult find them.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the first page saves itself as lastFra and sends the extra tracking events.
                // The search icon is visible there and hidden on the other two pages.
                if (position == 0) {
                    AnalyticsTracker.reportKeyValueEvent("淘车页tab切换", "tab名称", "二手车");
                    dataLoader.save(getNaviActivity(), "lastFra", "carFragment");

                    AnalyticsTracker.getInstance().trackEnterTaocheSite("淘车-淘车tab");
                    MobclickAgent.onEvent(getNaviActivity(), "newcarlist");

                    searchIcon.setVisibility(View.VISIBLE);

                } else if (position == 1) {
                    AnalyticsTracker.reportKeyValueEvent("淘车页tab切换", "tab名称", "新车");
                    searchIcon.setVisibility(View.GONE);
                } else if (position == 2) {
                    AnalyticsTracker.reportKeyValueEvent("淘车页tab切换", "tab名称", "新能源");
                    searchIcon.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Each resume checks the tab flags, so a flag set while this fragment was away takes effect
     * when it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        onReVisible();
    }

    @Override
    public void onFirstShow() {

    }

    @Override
    protected void onReVisible() {
        if (NewCarFragment.showNewCarTab) {
            viewPager.setCurrentItem(1);
            NewCarFragment.showNewCarTab = false;
        } else if (NewCarFragment.showUsedCarTab) {
            viewPager.setCurrentItem(0);
            NewCarFragment.showUsedCarTab = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        // FragmentPagerAdapter tags its pages as android:switcher:<pager
                        // id>:<position>, so this tag finds the first page. The lookup returns
                        // null if that page was never created, and only page 0 reacts to search.
                        CarFragment carFragment = (CarFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
                        if (carFragment != null) {
                            carFragment.onClick(v);
                        }
                        break;
                }
                break;
            case R.id.rl_tocarcity:
                AnalyticsTracker.reportKeyValueEvent("进入城市选择器", "来源", "淘车页定位");
                MobclickAgent.onEvent(getBaseActivity(), "click_local_taoche");
                // REQUEST_CITY is matched in onActivityResult.
                startActivityForResult(new Intent(getNaviActivity(), GetAllCityActivity.class), Constant.REQUEST_CITY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick, or a result without a cityName extra, leaves everything
        // unchanged.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == Constant.REQUEST_CITY) {
            String cityName = data.getStringExtra("cityName");
            if (cityName == null) return;
            // One city name is shown abbreviated on the label; the full name is still tracked and
            // saved.
            if (cityName.equals("神农架林区")){
                cityText.setText("神...林区");
            }else {
                cityText.setText(cityName);
            }
            new Tracker().putParam("城市名称", cityName).onEvent("切换城市");
            // Saved under HomeLeftTopCityName. Then the second page refreshes its header and the
            // third reloads through onFirstShow; any page not yet created is skipped.
            dataLoader.save(getActivity(), "HomeLeftTopCityName", cityName);
            LowPriceCarFragment lowPriceCarFragment = (LowPriceCarFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            if (lowPriceCarFragment != null) {
                lowPriceCarFragment.refreshHeader();
            }
            NewEnergyFragment newEnergyFragment = ((NewEnergyFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 2));
            if (newEnergyFragment != null) {
                newEnergyFragment.onFirstShow();
            }


        }
    }
}
