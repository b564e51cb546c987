/*
 * Hosts three pricing pages (quick, accurate, car-history) in a tabbed ViewPager, and sends the
 * title-bar record button to the history screen for the current tab through LoginManager. Other
 * code asks for a tab jump by setting the static switchToAccurateOnResume or
 * switchToHistoryOnResume flag. onResume and onRefresh2 consume these flags: the accurate switch
 * happens at once and the history switch after a 10 ms delay. Hidden-state and visible-hint
 * changes and back presses are forwarded to the car-history child, which the constructor creates
 * so it exists before any view is built.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.R;
import com.privetor.fragment.accuratedingjia.AccurateAssessFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AssessFragment extends BaseFragment {

    /**
     * Tab indexes match the insertion order in initViews: 0 quick, 1 accurate, 2 history.
     */
    public static final int TAB_ACCURATE = 1;
    public static final int TAB_HISTORY = 2;
    public static final int TAB_EXTRA = 4;
    /**
     * Static, so it can be set before this fragment resumes; it is shared by every instance and
     * cleared once applied.
     */
    public static boolean switchToAccurateOnResume = false;
    public static boolean switchToHistoryOnResume = false;
    FragmentManager fragmentManager;
    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    private QuickAssessFragment quickFragment;
    private AccurateAssessFragment accurateFragment;
    private CarHistoryAssessFragment carHistoryFragment;
    /**
     * fragments and titles are filled in step, so index i of each describes the same page; the
     * adapter reads both.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    public AssessFragment() {
        // Built here rather than in initViews so the forwarding in onHiddenChanged,
        // setUserVisibleHint and handleBackPressed has a target even before the view exists.
        carHistoryFragment = new CarHistoryAssessFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_assess, container, false);
    }

    @Override
    public void onFirstShow() {
    }

    @Override
    public void initViews() {
        final TextView recordButton = rootView.findViewById(R.id.tv_title_left);
        recordButton.setOnClickListener(this);

        fragmentManager = getChildFragmentManager();
        // getCount reads fragments.size(), so the lists must be filled before setAdapter; they are
        // filled just below, before that call.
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
        quickFragment = new QuickAssessFragment();
        accurateFragment = new AccurateAssessFragment();

        fragments.add(quickFragment);
        titles.add("免费估值");
        fragments.add(accurateFragment);
        titles.add("精准定价");
        fragments.add(carHistoryFragment);
        titles.add("车况定价");
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.nvp_car_info);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages none is torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);


        // Fires for swipes and tab taps alike, hiding any open keyboard before the page change is
        // tracked.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                UiHelper.hideKeyboard(recordButton);
                switch (position) {
                    case TAB_ACCURATE:
                        AnalyticsTracker.getInstance().trackEnterAccurateAssess("估值页面tab切换");
                        break;
                    case TAB_HISTORY:
                        refreshHistory();//车史定价
                        AnalyticsTracker.getInstance().trackEnterCarHistoryPriceQuery("估值-车史定价页");
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyPendingAccurateTab();
        scheduleTabSwitch();
        // Calls refreshHistory only when this fragment is shown, since onResume also runs while
        // its host keeps it hidden.
        if (viewPager.getCurrentItem() == TAB_HISTORY && !isHidden()) {
            refreshHistory();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (carHistoryFragment != null) {
            carHistoryFragment.onHiddenChanged(hidden);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (carHistoryFragment != null) {
            carHistoryFragment.setUserVisibleHint(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Only asks the history child to hide its keyboard; the page listener, onResume and onRefresh2
     * call it when the history tab is current.
     */
    public void refreshHistory() {
        carHistoryFragment.hideKeyboard();
    }

    /**
     * Switches without animation and clears the flag, so a request is applied once even if
     * onResume and onRefresh2 both run.
     */
    public void applyPendingAccurateTab() {
        if (switchToAccurateOnResume) {
            viewPager.setCurrentItem(TAB_ACCURATE, false);
            switchToAccurateOnResume = false;
        }
    }

    public void scheduleTabSwitch() {
        AssessFragment self = this;
        // The history flag is read 10 ms later on this thread's looper, so a flag set after
        // onResume but within that window still takes effect.
        new Handler().postDelayed(() -> {
            self.applyPendingHistoryTab();
        }, 10);

    }

    private void applyPendingHistoryTab() {
        if (switchToHistoryOnResume) {
            viewPager.setCurrentItem(TAB_HISTORY, false);
            switchToHistoryOnResume = false;
        }
    }

    @Override
    public void onRefresh2() {
        // Every page is refreshed before any pending tab switch; the history step then mirrors
        // onResume but without the hidden check.
        quickFragment.onRefresh2();
        accurateFragment.onRefresh2();
        carHistoryFragment.onRefresh2();
        applyPendingAccurateTab();
        scheduleTabSwitch();
        if (viewPager.getCurrentItem() == TAB_HISTORY) {
            refreshHistory();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_title_left) {
            MobclickAgent.onEvent(getContext(), "click_record");
            // Index 0 is the quick tab, which has no constant; its record screen opens with no
            // flag, while the other tabs pass "acc" or "car". Each branch hands the screen launch
            // to LoginManager.startLogin as a ReportableEvent.
            if (viewPager.getCurrentItem() == 0) {
                AnalyticsTracker.getInstance().trackViewAssessRecord("车辆估值页面");

                LoginManager.startLogin(getContext(), new ReportableEvent() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getNaviActivity(), AssessHistoryActivity.class);
                        startActivity(i);
                    }
                }, "点击估值记录");

            } else if (viewPager.getCurrentItem() == TAB_ACCURATE) {
                LoginManager.startLogin(getContext(), new ReportableEvent() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getNaviActivity(), AssessHistoryActivity.class);
                        i.putExtra("flag", "acc");
                        startActivity(i);
                    }
                });
            } else if (viewPager.getCurrentItem() == TAB_HISTORY) {
                LoginManager.startLogin(getContext(), new ReportableEvent() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getNaviActivity(), AssessHistoryActivity.class);
                        i.putExtra("flag", "car");
                        startActivity(i);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean handleBackPressed() {
        // Back handling goes wholly to the history child, and this returns its result; the base
        // default is false.
        if (carHistoryFragment != null) {
            return carHistoryFragment.handleBackPressed();
        }
        return false;
    }

}
