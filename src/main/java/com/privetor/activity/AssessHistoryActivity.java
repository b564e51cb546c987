/*
 * Shows the user's valuation history as three swipeable tabs in a ViewPager linked to a TabLayout,
 * and each page is a history fragment. onCreate reads the "flag" extra to choose the starting tab.
 * A page listener then toggles the toolbar's search icon and right text for each tab. Tapping the
 * search icon opens AssessHisSearchActivity with a search type matching the current tab. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy; on a payment-success
 * event it reloads the pricing or car-condition page if that page is showing.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.event.EventHolder;
import com.privetor.fragment.BaseFragment;
import com.privetor.fragment.CarHistoryRecordFragment;
import com.privetor.fragment.accuratedingjia.AccurateHistoryFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.module.assess.history.QuickAssessHisFragment;
import com.ralrevel.toc.module.assess.history.search.AssessHisSearchActivity;
import com.ralrevel.toc.module.assess.history.search.AssessSearchCache;
import com.ralrevel.toc.util.FragmentArgumentsKt;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssessHistoryActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * Pages in tab order; index i must line up with index i of titles, because the adapter reads
     * both lists by the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Empty unless the launching intent carries a non-empty "flag"; it is kept non-null so the
     * equals checks below can be called on it.
     */
    private String flag = "";
    private TextView rightText;
    private ImageView shareIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_accurate_history);
        if (CommonUtils.isNotEmpty(getIntent().getStringExtra("flag"))) {//判断从哪个页面跳入当前页面
            flag = getIntent().getStringExtra("flag");
        }
        // Runs before the listener and click wiring below, because it assigns rightText and
        // shareIcon, which those steps dereference.
        initToolbar();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_title);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));

        // The adapter reads the fields live, so both lists must be filled before setAdapter; here
        // that gives getCount() of 3.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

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
        titles.add("免费估值");
        titles.add("精准定价");
        titles.add("车况定价");
        fragments.add(new QuickAssessHisFragment());
        fragments.add(new AccurateHistoryFragment());
        fragments.add(new CarHistoryRecordFragment());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Added before setCurrentItem so that a starting tab other than 0 fires onPageSelected and
        // sets the toolbar for that page; tab 0 keeps the state initToolbar set.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        shareIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        shareIcon.setVisibility(View.VISIBLE);
                        rightText.setVisibility(View.GONE);
                        break;
                    case 2:
                        shareIcon.setVisibility(View.GONE);
                        rightText.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
            }
        });
        // Maps the flag to the starting tab: "acc" gives tab 1, "car" gives tab 2, and any other
        // value stays on tab 0.
        if (flag.equals("acc")) {
            viewPager.setCurrentItem(1);
        } else if (flag.equals("car")) {
            viewPager.setCurrentItem(2);
        }

        shareIcon.setOnClickListener(this::openSearch);

        // EventBus throws if the same subscriber registers twice, so the check keeps a second
        // registration from happening.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Only tabs 0 and 1 have a search type. On tab 2 the method returns without tracking or
     * navigating, and the page listener hides the icon on that tab.
     */
    private void openSearch(View v) {//搜索
        int type = 0;
        switch (viewPager.getCurrentItem()) {
            case 0:
                AnalyticsTracker.reportKeyValueEvent("搜索估值记录", "操作", "快速估值点击搜索icon");
                type = AssessSearchCache.QUICK;
                break;
            case 1:
                AnalyticsTracker.reportKeyValueEvent("搜索估值记录", "操作", "精准定价点击搜索icon");
                type = AssessSearchCache.ACCURATE;
                break;
            default:
                return;
        }
        startActivity(new Intent(this, AssessHisSearchActivity.class).putExtra("search_type", type));

    }

    /**
     * Moves rightText between two positions. With visible true it drops the parent-right rule and
     * sits left of the search icon. With false it aligns to the parent's right edge and the icon
     * is gone. Passing 0 as a rule's value clears that rule.
     */
    public void setSearchVisible(boolean visible) {//搜索框是否显示
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightText.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, visible ? 0 : RelativeLayout.TRUE);
        params.addRule(RelativeLayout.LEFT_OF, visible ? R.id.share : 0);
        shareIcon.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * Sets up the toolbar to match setSearchVisible(true): rightText wraps its content and sits
     * left of the search icon, which starts visible.
     */
    private void initToolbar() {
        setTitleRes(R.string.assess_history_title);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this::onBackClick);
        back.setImageResource(R.drawable.left_arrow);
        rightText = (TextView) findViewById(R.id.text_right);

        rightText.setPadding(UiHelper.dpToPx(this, 10), 0, UiHelper.dpToPx(this, 15), 0);

        shareIcon = (ImageView) findViewById(R.id.share);
        shareIcon.setImageResource(R.drawable.ic_record_search);
        shareIcon.setVisibility(View.VISIBLE);

        shareIcon.setPadding(UiHelper.dpToPx(this, 2), shareIcon.getPaddingTop(), UiHelper.dpToPx(this, 15), shareIcon.getPaddingBottom());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightText.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.LEFT_OF, R.id.share);
    }


    private void onBackClick(View view) {
        finish();
    }

    public void setCurrentTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    /**
     * Delivered on the main thread, and only PAY_SUCCESS_RESULT is acted on. The fragment from
     * FragmentArgumentsKt.getFragment is checked against the type expected for the current tab
     * before its reload method runs; tab 0 is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(EventHolder.EventType mEvent) {
        if (mEvent != EventHolder.EventType.PAY_SUCCESS_RESULT) {
            return;
        }
        BaseFragment currentFragment = (BaseFragment) FragmentArgumentsKt.getFragment(viewPager, getSupportFragmentManager());
        if (currentFragment == null) {
            return;
        }
        switch (viewPager.getCurrentItem()) {
            case 1:
                if (currentFragment instanceof AccurateHistoryFragment) {
                    ((AccurateHistoryFragment) currentFragment).refreshData();
                }
                break;
            case 2:
                if (currentFragment instanceof CarHistoryRecordFragment) {
                    ((CarHistoryRecordFragment) currentFragment).reloadOrders();
                }
                break;

            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no further events are delivered to this activity while
        // it is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
