/*
 * Shows the detail screen for one used car: four tab fragments in a ViewPager each receive the car
 * id under "LineID", while car info is fetched over HTTP and the city lists and recommendations
 * are loaded on their own threads. The bottom action bar is laid out by updateActionButtons from
 * cityName, cityList and restrictedCityList, and setActionButton writes the label that
 * handleActionClick later dispatches on, so a button's text decides its action. Booking needs a
 * login; a successful login result with request code 10 refreshes the car info. currentPage tracks
 * which tab title has an open analytics page between resume, page change and pause.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.activity.BaseActivity;
import com.privetor.activity.BookCarActivity;
import com.privetor.component.LoadingDialog;
import com.privetor.fragment.BasicInfoFragment;
import com.privetor.fragment.CarConfigFragment;
import com.privetor.fragment.DataEvaluationFragment;
import com.privetor.fragment.RelatedRecommendFragment;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.util.CallUtil;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.net.HttpHelper;
import com.privetor.util.share.ShareUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:二手车详情
 */
public class CarBasicInfoActivity extends BaseActivity  {

    boolean loaded = false;
    /**
     * Car id from the launching Intent's "id" extra; it is appended to the detail URL and copied
     * into every fragment's arguments.
     */
    String carId;
    RelativeLayout contentLayout;
    FragmentManager fragmentManager;
    FragmentPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    Context context;
    /**
     * Bottom bar sections whose visibility updateActionButtons switches per city.
     */
    private LinearLayout loanLayout,priceLayout,bookingLayout,loanApplyLayout,callSellerLayout,chatLayout;//底部按钮
    TextView titleText;
    private ImageView favoriteIcon,callIcon;

    AlertDialog dialog;
    TextView headerText;

    CarBaseInfo carInfo;
    /**
     * Set by submitOrder and never cleared here; on leaving, the caller gets RESULT_OK only when
     * this is true.
     */
    private boolean bookingSubmitted = false;//是否已提交


    boolean loadFailed = false;
    /**
     * Index into tabTitles of the tab whose analytics page is currently open; it must stay within
     * the four titles.
     */
    private int currentPage = 0;
    /**
     * A city whose name is in this list makes couldLoan false in updateActionButtons.
     */
    ArrayList<CityInfo> cityList = new ArrayList<>();
    /**
     * A city whose name is in this list makes couldBook false in updateActionButtons.
     */
    ArrayList<CityInfo> restrictedCityList = new ArrayList<>();

    /**
     * Stays null until set elsewhere; updateActionButtons does nothing while it is empty.
     */
    String cityName = null;//当前城市

    Handler handler = new CarDetailHandler(this);
    HttpClient httpClient = new HttpClient();
    /**
     * Kept parallel with tabTitles: index 0 is basic info, 1 data evaluation, 2 configuration, 3
     * recommendations.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> tabTitles = new ArrayList<>();
    private ImageButton shareButton;

    private TextView firstActionButton,secondActionButton,thirdActionButton,loanHintText;
    private LinearLayout bottomLayout;
    private TextView priceHintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_basic_info);
        loadingDialog = new LoadingDialog(this);
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.rightImageBtn);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        headerText = (TextView) findViewById(R.id.header_title);
        // Must be read before the fragments are built, since each one copies it into its own
        // arguments.
        carId = getIntent().getStringExtra("id");
        //初始化各种component
        bindViews();
        // Runs after bindViews and after shareButton is found, because it registers listeners on
        // those views.
        bindClickListeners();
        context = this;
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setId(2131558400);//给viewpager分配id
        // With only four tabs, a limit of four keeps every fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);//viewpager缓存的页面数
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.header_bg));//tabLayout的背景色
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        fragmentManager = getSupportFragmentManager();

        // The pager receives this adapter only after all four fragments are added below.
        pagerAdapter = new TabPagerAdapter(this,fragmentManager);

        // Order must match the fragments list, since titles double as the analytics page names for
        // each index.
        tabTitles.add("基础信息");
        tabTitles.add("数据评估");
        tabTitles.add("车辆配置");
        tabTitles.add("相关推荐");
        //向fragments中添加fragment
        Fragment basicInfoFragment = new BasicInfoFragment();
        Bundle basicBundle = new Bundle();
        basicBundle.putString("LineID", carId);
        basicInfoFragment.setArguments(basicBundle);
        fragments.add(basicInfoFragment);
        Fragment dataEvaluationFragment = new DataEvaluationFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("LineID", carId);
        dataEvaluationFragment.setArguments(dataBundle);
        fragments.add(dataEvaluationFragment);
        Fragment carConfigFragment = new CarConfigFragment();
        Bundle configBundle = new Bundle();
        configBundle.putString("LineID",carId);
        carConfigFragment.setArguments(configBundle);
        fragments.add(carConfigFragment);
        Fragment relatedRecommendFragment = new RelatedRecommendFragment();
        Bundle recommendBundle = new Bundle();
        recommendBundle.putString("LineID", carId);
        relatedRecommendFragment.setArguments(recommendBundle);
        fragments.add(relatedRecommendFragment);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // All three loads start at once and may finish in any order, which is why
        // updateActionButtons checks each of its inputs before acting.
        loadCarInfo();
        loadCityList();
        loadRecommendations();
    }

    private void bindViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.actions);
        firstActionButton = (TextView) findViewById(R.id.action_one);
        loanHintText = (TextView) findViewById(R.id.fee_ov_hint);
        loanLayout = (LinearLayout) findViewById(R.id.layout_loan);
        secondActionButton = (TextView) findViewById(R.id.action_two);
        priceHintText = (TextView) findViewById(R.id.price_ov_hint);
        priceLayout = (LinearLayout) findViewById(R.id.layout_vip);
        bookingLayout = (LinearLayout) findViewById(R.id.layout_booking);
        thirdActionButton = (TextView) findViewById(R.id.action_three);
        loanApplyLayout = (LinearLayout) findViewById(R.id.layout_loan_apply);
        callSellerLayout = (LinearLayout) findViewById(R.id.layout_call_seller);
        favoriteIcon = (ImageView) findViewById(R.id.fav_icon);
        chatLayout = (LinearLayout) findViewById(R.id.layout_chat);
        callIcon = (ImageView) findViewById(R.id.call_icon);
        titleText = (TextView) findViewById(R.id.car_name_hint);
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(this);
        firstActionButton.setOnClickListener(this);
        secondActionButton.setOnClickListener(this);
        thirdActionButton.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        callIcon.setOnClickListener(this);
        //下面三个点击事件在页面加载完成之后才可响应
        secondActionButton.setClickable(false);
        thirdActionButton.setClickable(false);
        shareButton.setClickable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fires on every start, including each return from another activity.
        MobclickAgent.onEvent(context, "car_detail_info_0");
    }


    /**
     * Closes the page for the old tab and opens one for the new tab, then records it; swiping from
     * tab 0 to tab 2 ends "基础信息" and starts "车辆配置".
     */
    void trackPageChange(int i) {
        Log.e("pager", "end" + tabTitles.get(currentPage));
        MobclickAgent.onPageEnd(tabTitles.get(currentPage));
        MobclickAgent.onPageStart(tabTitles.get(i));
        Log.e("pager", "start" + tabTitles.get(i));
        currentPage = i;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the page for the tab left open at pause, so each onPause end is paired with this
        // start.
        Log.e("pager", "start" + tabTitles.get(currentPage));
        MobclickAgent.onPageStart(tabTitles.get(currentPage));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e("pager", "end" + tabTitles.get(currentPage));
        MobclickAgent.onPageEnd(tabTitles.get(currentPage));
        MobclickAgent.onPause(this);

    }


    /**
     * 加载车辆详情信息
     */
    void loadCarInfo() {
        // A fresh local dialog, separate from the activity's own loadingDialog, is handed to the
        // callback with the activity.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The car id is appended after the built base path; a null id would become the text
        // "null".
        httpClient.get(HttpClient.buildUrl("/app/CarDetail/getInfo/") + carId, new CarDetailCallback(this, loadingDialog));
    }

    private void refreshCarInfo(final String carId, final boolean needUpdateUI) {
        //使用单独线程请求
        new Thread(new CarInfoRunnable(this, carId, needUpdateUI)).start();
    }


    /**
     * Counterpart of the disabling in bindClickListeners, turning the three controls back on.
     */
    final void enableActionButtons() {
        secondActionButton.setClickable(true);
        thirdActionButton.setClickable(true);
        shareButton.setClickable(true);
    }

    @Override
    public void onClick(View view) {
        String btnStr = "", message = "";
        switch (view.getId()) {
            case R.id.back:
                // Back reports RESULT_OK only after a booking was submitted, and returns so the
                // base onClick is not reached.
                if(bookingSubmitted)    setResult(RESULT_OK);
                finish();
                return;
            case R.id.rightImageBtn://分享
                // Sharing needs the loaded car for its name, link and picture.
                if (carInfo == null) return;
                message = carInfo.getModel_name();
                ShareUtils.shareWebLinkDefault(CarBasicInfoActivity.this, carInfo.getShared_url(), message, carInfo.getPic_url(), "我刚刚在示例二手车看到一款 " + carInfo.getModel_name());
                break;
            case R.id.fav_icon://关注
                requestBooking();
                break;
            case R.id.call_icon://拨打电话
                callSeller();
                break;
            // The three action buttons carry no fixed role; the action comes from the text they
            // currently show.
            case R.id.action_one:
                btnStr = firstActionButton.getText().toString();
                handleActionClick(btnStr);
                break;
            case R.id.action_two:
                btnStr =secondActionButton.getText().toString();
                handleActionClick(btnStr);
                break;
            case R.id.action_three:
                btnStr = thirdActionButton.getText().toString();
                handleActionClick(btnStr);
                break;
        }
        // Reached by every case except back, including ids not listed above.
        super.onClick(view);
    }

    private void handleActionClick(String btnStr) {
        // Empty text does nothing; a label that matches none of the resources below also does
        // nothing.
        if(CommonUtils.isEmpty(btnStr))  return;

        //VIP买车
        if (btnStr.equalsIgnoreCase(getResources().getString(R.string.buy_by_car300))) {
            MobclickAgent.onEvent(this,"CarDetail_bottom_VipBuyCar");
            openBookCar();
        }else if(btnStr.equalsIgnoreCase(getResources().getString(R.string.apply_for_loan))){//申请分期
            MobclickAgent.onEvent(this,"CarDetail_bottom_applyLoan");
            openLoanApplication();
        } else if (btnStr.equalsIgnoreCase(getResources().getString(R.string.action_booking)) || btnStr.equalsIgnoreCase(getResources().getString(R.string.has_favorited))) {
            requestBooking();
        } else if (btnStr.equalsIgnoreCase(getResources().getString(R.string.action_contact_seller))) {
            callSeller();
        }
    }

    private void openBookCar() {
        Intent intent = new Intent(this, BookCarActivity.class);
        // Constant.BOOK_CAR tells BookCarActivity which mode to open in.
        intent.putExtra("bookCarActivityType",Constant.BOOK_CAR);
        startActivity(intent);
    }

    private void openLoanApplication() {
        MobclickAgent.onEvent(this, "loan_from_detail");
        Intent intent = new Intent(this, LoanConsumptionHtmlActivity.class);
        // This "source" extra is what LoanConsumptionHtmlActivity reads; no "car_id" extra is set,
        // so its carId is null when opened from here.
        intent.putExtra("source", "android_basic_info");
        startActivity(intent);
    }

    //拨打电话
    private void callSeller() {
        // Does nothing until the car info has loaded and set carInfo.
        if(carInfo != null)
        {
            MobclickAgent.onEvent(this, "buy_car_from_detail");

            CallUtil.call(this,"联系卖家",carInfo.getTel());
        }
    }

    private void requestBooking() {
        if (carInfo == null) return;
        if(isLoggedIn()) {
            submitOrder(); //提交预定信息
        }else {
            // Request code 10 is the case onActivityResult handles by refreshing the car after a
            // successful login.
            requestLogin(10);
        }
    }

    final void submitOrder() {
        // The flag is set before the task runs, so leaving the screen reports RESULT_OK whatever
        // the task's outcome.
        bookingSubmitted = true;//设置当前状态为已提交
        loadingDialog.show("提交中");
        loadingDialog.show();
        ThreadPoolUtils.execute(new OrderSubmitTask(this));
    }

    /**
     * 显示输入验证码的Dialog
     */
    public void showInputDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(CarBasicInfoActivity.this);
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_input_code, null);
        final TextView phoneNumText = (TextView) dialogContent.findViewById(R.id.phone_number);
        TextView cancelText = (TextView) dialogContent.findViewById(R.id.cancel);
        TextView confirmText = (TextView) dialogContent.findViewById(R.id.confirm);
        EditText editText = (EditText) dialogContent.findViewById(R.id.verify_code);
        builder1.setView(dialogContent);
        //添加输入验证码的文本监听器
        editText.addTextChangedListener(new InputWatcher(this, phoneNumText, confirmText));

        // Kept in the dialog field so it can be reached after this method returns.
        dialog = builder1.create();
        dialog.show();
        confirmText.setOnClickListener(new VerifyClickListener(this,editText));
        //禁用确定按钮
        confirmText.setClickable(false);
        cancelText.setOnClickListener(new DialogCancelListener(this));
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back button; finish is called directly instead of the base back
        // handling.
        if(bookingSubmitted)    setResult(RESULT_OK);//关闭详情页的时候传递预订状态
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //转交给子fragment处理
        for (int i = 0; i < fragments.size(); i++) {
            pagerAdapter.getItem(i).onActivityResult(requestCode, resultCode, data);
        }
        // Only RESULT_OK for request code 10 is handled here, and only if the car has already
        // loaded, so its id can be refreshed with a UI update.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //登陆操作
                case 10:
                    //登陆成功
                    if(carInfo != null)
                        refreshCarInfo(carInfo.getId(), true);
                    break;
            }
        }
    }

    final void loadCityList() {
        // Each call starts a new thread.
        new Thread(new CityLoaderRunnable(this)).start();
    }

    final void loadRecommendations() {
        new Thread(new RecommendLoaderRunnable(this)).start();
    }

    final void updateActionButtons() {
        // Returns without change until both lists and the city are present, so it has to be called
        // again once the last of them arrives.
        if (cityList == null || cityList.size() <= 0) return;
        if (CommonUtils.isEmpty(cityName)) return;
        if (restrictedCityList == null || restrictedCityList.size() <= 0) return;

        // Both start true; a case-insensitive name match in a list turns the matching flag false,
        // and the first hit ends that scan.
        boolean couldLoan = true;
        boolean couldBook = true;
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getCityName().equalsIgnoreCase(cityName)) {
                couldLoan = false;
                break;
            }
        }
        for (int i = 0; i < restrictedCityList.size(); i++) {
            if (restrictedCityList.get(i).getCityName().equalsIgnoreCase(cityName)) {
                couldBook = false;
                break;
            }
        }
        // Both true: booking and contact-seller go on the second and third buttons.
        if (couldBook && couldLoan) {//城市不在任一列表中，隐藏底部操作栏
            bottomLayout.setVisibility(View.GONE);
            loanLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            loanHintText.setVisibility(View.GONE);
            bookingLayout.setVisibility(View.VISIBLE);
            loanApplyLayout.setVisibility(View.GONE);
            setActionButton(secondActionButton, 4);
            setActionButton(thirdActionButton, 3);
        } else if ((couldBook && !couldLoan) || (!couldBook && couldLoan)) {//只不可预定时或者只不可申请分期时展示底部操作栏
            bottomLayout.setVisibility(View.VISIBLE);
            loanLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            loanHintText.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.VISIBLE);
            loanApplyLayout.setVisibility(View.GONE);
            if (couldBook && !couldLoan)
                setActionButton(firstActionButton, 1);
            else if (!couldBook && couldLoan)
                setActionButton(firstActionButton, 2);
            setActionButton(secondActionButton, 4);
            setActionButton(thirdActionButton, 3);
        } else if (!couldBook && !couldLoan) {
            bottomLayout.setVisibility(View.VISIBLE);
            loanLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.VISIBLE);
            loanHintText.setVisibility(View.VISIBLE);
            bookingLayout.setVisibility(View.GONE);
            loanApplyLayout.setVisibility(View.VISIBLE);
            setActionButton(firstActionButton, 1);
            setActionButton(secondActionButton, 2);
        }
    }

    /**
     * Codes map to label and left icon: 1 VIP buy, 2 loan, 3 contact seller, 4 booking, 5 already
     * favorited; any other code leaves the button unchanged.
     */
    private void setActionButton(TextView btn, int resourceId) {
        if (resourceId == 1) {
            btn.setText(getResources().getString(R.string.buy_by_car300));
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_vip), null, null, null);
        } else if (resourceId == 2) {
            btn.setText(getResources().getString(R.string.apply_for_loan));
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stages), null, null, null);
        } else if (resourceId == 3) {
            btn.setText(getResources().getString(R.string.action_contact_seller));
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_local_call),null, null, null);
        } else if (resourceId == 4) {
            btn.setText(getResources().getString(R.string.action_booking));
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_motorcycle), null, null, null);
        } else if (resourceId == 5) {
            btn.setText(getResources().getString(R.string.has_favorited));
            btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_drive_eta), null, null, null);
        }
    }

    /**
     * Swaps labels between codes 4 and 5 only on buttons that show the opposite label, so VIP,
     * loan and contact buttons keep theirs, and sets the favorite icon to match.
     */
    private void updateFavoriteState(boolean isBooked) {
        String unbookedStr = getResources().getString(R.string.action_booking);
        String bookedStr = getResources().getString(R.string.has_favorited);
        if (isBooked) {
            if (firstActionButton.getText().toString().equalsIgnoreCase(unbookedStr))
                setActionButton(firstActionButton, 5);
            if (secondActionButton.getText().toString().equalsIgnoreCase(unbookedStr))
                setActionButton(secondActionButton, 5);
            if (thirdActionButton.getText().toString().equalsIgnoreCase(unbookedStr))
                setActionButton(thirdActionButton, 5);
            favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_drive_eta));
        } else {
            if (firstActionButton.getText().toString().equalsIgnoreCase(bookedStr))
                setActionButton(firstActionButton, 4);
            if (secondActionButton.getText().toString().equalsIgnoreCase(bookedStr))
                setActionButton(secondActionButton, 4);
            if (thirdActionButton.getText().toString().equalsIgnoreCase(bookedStr))
                setActionButton(thirdActionButton, 4);
            favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_motorcycle));
        }
    }

    private void submitRequest(final String carId, final String phone) {
        //发起请求
        new Thread(new RequestTask(this,carId,phone)).start();
    }

}
