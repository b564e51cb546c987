/*
 * Hosts ten order-history list fragments in a tabbed pager and keeps businessType equal to the
 * code of the visible tab. The page listener writes businessType on each swipe, and handler16
 * reads it to move the pager, so an incoming "flag" extra or a return to the screen chooses the
 * tab. The activity also runs a toolbar edit mode whose buttons call a ViewStateListener
 * registered from outside. It shows a red-package dialog for some paid orders and listens on
 * EventBus for payment success to reload the visible list. On pause it stores a report source for
 * the visible tab.
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.event.EventHolder;
import com.privetor.fragment.BaseFragment;
import com.privetor.fragment.CarHistoryOrderFragment;
import com.privetor.fragment.MaintenanceQueryHistoryFragment;
import com.privetor.fragment.accuratedingjia.AcurateOrderHistoryFragment;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.AppPrefs;
import com.ralrevel.toc.module.accident.AccidentOrderListFragment;
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleOrderListFragment;
import com.ralrevel.toc.module.carinfo.CarInfoOrderListFragment;
import com.ralrevel.toc.module.compQuery.CompQueryOrderListFragment;
import com.ralrevel.toc.module.dialog.RedPackageDialog;
import com.ralrevel.toc.module.executor.ExecutorOrderListFragment;
import com.ralrevel.toc.module.listener.ViewStateListener;
import com.ralrevel.toc.module.mortgage.MortgageOrderListFragment;
import com.ralrevel.toc.module.vin.VinOrderListFragment;
import com.ralrevel.toc.util.FragmentArgumentsKt;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Order history with ten tabs, each tied to a businessType code ("3", "6", "1", "2", "7", "26",
 * "25", "22", "28", "27" for tabs 0 to 9). The same mapping appears in the handler and in the page
 * listener, and both must stay in step with the title and fragment order.
 */
public class MyOrderActivity extends BaseActivity {

    /**
     * The only message what that handler16 acts on.
     */
    public static final int REFRESH_MSG = 2;
    private ViewPager viewPager;
    private TextView confirmText;
    private TabLayout tabLayout;
    private TextView deleteText;
    private TextView selectAllText;
    private ImageView backButton;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Starts at the first tab's code; handler16 also sends any unknown code to page 0.
     */
    private String businessType = "3";
    /**
     * True while the select-all button reads as reset; icon3 toggles it, and each edit-mode change
     * clears it.
     */
    private boolean allSelected = false;
    /**
     * True from enterEditMode until cancelEdit or exitEditMode; it decides what the delete button
     * does.
     */
    private boolean editing = false;

    @SuppressLint("HandlerLeak")
    private Handler handler16 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can still be queued after finish, and moving the pager then is pointless.
            if (isFinishing()) return;
            if (REFRESH_MSG == msg.what) {
                switch (businessType) {
                    case "3":
                    default:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case "6":
                        viewPager.setCurrentItem(1, false);
                        break;
                    case "1":
                        viewPager.setCurrentItem(2, false);
                        break;
                    case "2":
                        viewPager.setCurrentItem(3, false);
                        break;
                    case "7":
                        viewPager.setCurrentItem(4, false);
                        break;
                    case "26":
                        viewPager.setCurrentItem(5, false);
                        break;
                    case "25":
                        viewPager.setCurrentItem(6, false);
                        break;
                    case "22":
                        viewPager.setCurrentItem(7, false);
                        break;
                    case "28":
                        viewPager.setCurrentItem(8, false);
                        break;
                    case "27":
                        viewPager.setCurrentItem(9, false);
                        break;
                }
            }
        }
    };
    private ViewStateListener selectionListener;
    /**
     * Lets onResume skip its first call, because onCreate has already queued the tab switch.
     */
    boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_accurate_history);
        setTitleText("我的订单");
        // Runs before the pager setup, so the toolbar buttons exist and start hidden.
        initViews();
        tabLayout = (TabLayout) findViewById(R.id.Coupon_tablayoutID);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setId(R.id.MyOrder_viewpagerID);
        // A limit of 9 is at least the nine neighbours of any page, so all ten fragments stay
        // alive.
        viewPager.setOffscreenPageLimit(9);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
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
        // Titles are added in the same order as the fragments below, and the adapter pairs them by
        // index.
        titles.add("维修记录");
        titles.add("碰撞记录");
        titles.add("车型识别");
        titles.add("精准定价");
        titles.add("车况定价");
        titles.add("综合车况查询");
        titles.add("事故车查询");
        titles.add("失信被执行人");
        titles.add("抵押状态核验");
        titles.add("车辆信息核验");

        fragments.add(new MaintenanceQueryHistoryFragment());
        fragments.add(new AccidentOrderListFragment());
        fragments.add(new VinOrderListFragment());
        fragments.add(new AcurateOrderHistoryFragment());
        fragments.add(new CarHistoryOrderFragment());
        fragments.add(new CompQueryOrderListFragment());
        fragments.add(new AccidentVehicleOrderListFragment());
        fragments.add(new ExecutorOrderListFragment());
        fragments.add(new MortgageOrderListFragment());
        fragments.add(new CarInfoOrderListFragment());
        viewPager.setAdapter(pagerAdapter);
        // Called again now that the adapter is attached, so the tab strip gets one titled tab per
        // page.
        tabLayout.setupWithViewPager(viewPager);
        // Keeps businessType in step with the tab the user swipes to, mirroring handler16's
        // mapping in reverse.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        businessType = "3";
                        break;
                    case 1:
                        businessType = "6";
                        break;
                    case 2:
                        businessType = "1";
                        break;
                    case 3:
                        businessType = "2";
                        break;
                    case 4:
                        businessType = "7";
                        break;
                    case 5:
                        businessType = "26";
                        break;
                    case 6:
                        businessType = "25";
                        break;
                    case 7:
                        businessType = "22";
                        break;
                    case 8:
                        businessType = "28";
                        break;
                    case 9:
                        businessType = "27";
                        break;
                }
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // measure(0, 0) passes an unspecified spec, so the measured width is the fixed-mode
        // strip's natural width. If ten tabs need, say, 1300 px on a 1080 px screen, the strip
        // switches to scrolling.
        tabLayout.measure(0, 0);
        if (tabLayout.getMeasuredWidth() > getResources().getDisplayMetrics().widthPixels) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // A non-empty "flag" extra overrides the default, so the queued message opens that tab.
        if (CommonUtils.isNotEmpty(getIntent().getStringExtra("flag"))) {
            businessType = getIntent().getStringExtra("flag");
        }
        // Posting instead of calling directly defers the page change until onCreate has finished.
        handler16.sendEmptyMessage(REFRESH_MSG);
        String orderId = getIntent().getStringExtra("order_id");
        // The dialog is offered only for the codes "3" and "6", the first two tabs.
        if (CommonUtils.isNotEmpty(orderId) && ("3".equals(businessType) || "6".equals(businessType))) {
            showRedPackage(orderId);
        }
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void initViews() {
        backButton = (ImageButton) findViewById(R.id.icon1);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.left_arrow);
        deleteText = (TextView) findViewById(R.id.icon2);
        selectAllText = (TextView) findViewById(R.id.icon3);
        selectAllText.setText("全选");
        deleteText.setText("删除");
        deleteText.setTextColor(getResources().getColor(R.color.text2));
        deleteText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        selectAllText.setTextColor(getResources().getColor(R.color.text2));
        selectAllText.setVisibility(View.GONE);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setOnClickListener(this);
        // The edit-mode buttons start hidden; exitEditMode, enterEditMode and cancelEdit show the
        // delete button later.
        deleteText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.tv_confirm:
                // Hands confirmation to whichever listener is registered.
                selectionListener.onReady();
                break;
            case R.id.icon2:
                if (editing) {
                    cancelEdit();
                } else {
                    enterEditMode();
                }
                break;
            // Toggles select-all: the listener receives true or false, and the label swaps between
            // the reset and select-all strings.
            case R.id.icon3:
                if (!allSelected) {
                    selectionListener.onEnabledChanged(true);
                    selectAllText.setText(getResources().getString(R.string.reset));
                    allSelected = true;
                } else {
                    selectAllText.setText(getResources().getString(R.string.select_all));
                    selectionListener.onEnabledChanged(false);
                    allSelected = false;
                }
                break;

        }
    }

    /**
     * Lets a caller sync the select-all label and flag without notifying the listener, so no
     * callback loop forms.
     */
    public void setAllSelected(boolean all) {
        if (!all) {
            allSelected = false;
            selectAllText.setText("全选");
        } else {
            selectAllText.setText("重置");
            allSelected = true;
        }
    }

    /**
     * Performs the same reset as resetActionBar, except that the delete button stays visible.
     */
    public void exitEditMode() {
        allSelected = false;
        editing = false;
        deleteText.setText("删除");
        deleteText.setVisibility(View.VISIBLE);
        selectAllText.setText("全选");
        selectAllText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.GONE);
    }

    /**
     * Hides every edit control and returns the toolbar to its plain back-button state.
     */
    public void resetActionBar() {
        allSelected = false;
        editing = false;
        deleteText.setText("删除");
        deleteText.setVisibility(View.GONE);
        selectAllText.setText("全选");
        selectAllText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        confirmText.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        // Later resumes reassert the tab stored in businessType.
        handler16.sendEmptyMessage(REFRESH_MSG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportPage();
    }

    /**
     * 记录页面来源
     */
    private void reportPage() {
        if (viewPager == null) return;
        // Pages 0, 1 and 5 store 1001, 1002 and 1003; every other page stores -1.
        int source = -1;
        switch (viewPager.getCurrentItem()) {
            case 0:
                source = 1001;
                break;
            case 1:
                source = 1002;
                break;
            case 5:
                source = 1003;
                break;
            default:
                break;
        }
        AppPrefs.setReportSource(source);
    }

    private void showRedPackage(String orderNo) {
        // The dialog receives the current businessType, so that field must be set before this is
        // called.
        if (CommonUtils.isBlank(orderNo)) return;
        RedPackageDialog dialog = new RedPackageDialog();
        Bundle bd = new Bundle();
        bd.putString("order_id", orderNo);
        bd.putString("business_type", businessType);
        dialog.setArguments(bd);
        dialog.show(getSupportFragmentManager(), "RedPackageDialog");
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void paySuccess(EventHolder.EventType eventType) {
        // Only payment-success events are handled.
        if (eventType != EventHolder.EventType.PAY_SUCCESS_RESULT) return;
        // Looks up the fragment on the visible page; if none is found there is nothing to reload.
        BaseFragment currentFg = (BaseFragment) FragmentArgumentsKt.getFragment(viewPager, getSupportFragmentManager());
        if (currentFg == null) return;
        switch (viewPager.getCurrentItem()) {
            case 0://维修
            case 1://碰撞
                // On the first two tabs the list reloads at once, and only when the event value is
                // a String; that value is then passed to the red-package dialog as the order
                // number.
                Object data = eventType.getValue();
                if (data instanceof String) {
                    currentFg.onFirstShow();
                    showRedPackage((String) data);
                }
                break;
            case 2:
            case 3://精准
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Other tabs reload after a 100 ms delay through handler16, which runs on the main
                // thread.
                handler16.postDelayed(() -> refreshFragment(currentFg), 100);
                break;
        }
    }

    /**
     * Static, so the posted lambda needs only the fragment and no reference to the activity.
     */
    private static void refreshFragment(BaseFragment fg) {
        fg.onFirstShow();
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity, and clears
        // the stored report source.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        AppPrefs.setReportSource(-1);
        super.onDestroy();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setSelectionListener(ViewStateListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Hides the back button and shows select-all, confirm and a cancel label on the delete button,
     * then calls onHide on the listener if one is set.
     */
    private void enterEditMode() {
        backButton.setVisibility(View.GONE);
        allSelected = false;
        selectAllText.setText("全选");
        selectAllText.setVisibility(View.VISIBLE);
        editing = true;
        confirmText.setVisibility(View.VISIBLE);
        deleteText.setText("取消");
        deleteText.setVisibility(View.VISIBLE);
        if (selectionListener != null) selectionListener.onHide();
    }

    /**
     * Reverses enterEditMode with the delete button left visible, then calls onRelease on the
     * listener if one is set.
     */
    public void cancelEdit() {
        backButton.setVisibility(View.VISIBLE);
        allSelected = false;
        selectAllText.setVisibility(View.GONE);
        editing = false;
        confirmText.setVisibility(View.GONE);
        deleteText.setText("删除");
        deleteText.setVisibility(View.VISIBLE);
        if (selectionListener != null) selectionListener.onRelease();
    }
}
