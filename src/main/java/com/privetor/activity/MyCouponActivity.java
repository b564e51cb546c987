/*
 * Shows the user's coupons in three swipeable tabs, each backed by its own fragment. The titles
 * and fragments lists are filled in parallel, index for index, and the pager adapter reads both,
 * so the tab at position i shows titles[i] over fragments[i]. ButterKnife.bind injects the view
 * fields before initViews uses them, and the back button closes the screen.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.fragment.HaveUsedCouponFragment;
import com.privetor.fragment.StaleCouponFragment;
import com.privetor.fragment.UnusedCouponFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity {

    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    /**
     * The adapter reads this list on every call. It is filled after the adapter is built but
     * before the adapter is attached, so getCount sees all three fragments.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    @BindView(R.id.Coupon_tablayoutID)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        // Must come before initViews, which uses the injected views.
        ButterKnife.bind(this);
        setTitleText("我的优惠券");

        initViews();
    }

    private void initViews() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);
        mViewPager.setId(R.id.Coupon_viewpagerID);
        mViewPager.setOffscreenPageLimit(2); //保证预加载3个fragment并且创建后不再销毁

        mTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        fragmentManager = getSupportFragmentManager();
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

        titles.add("未使用");
        titles.add("已使用");
        titles.add("已过期");
        UnusedCouponFragment fragment1 = new UnusedCouponFragment();

        fragments.add(fragment1);

        HaveUsedCouponFragment fragment2 = new HaveUsedCouponFragment();
        fragments.add(fragment2);

        StaleCouponFragment fragment3 = new StaleCouponFragment();
        fragments.add(fragment3);


        // Attaching the adapter after both lists are full means the first layout sees three pages,
        // and setupWithViewPager then builds one tab per page from getPageTitle.
        mViewPager.setAdapter(pagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);// 设置Tablayout和viewpager之间联动
    }

    @Override
    @OnClick({R.id.icon1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
        }
    }
}
