/*
 * Shows a side-by-side comparison of several cars. The car ids and car data arrive through the
 * launching Intent, and a background thread asks the data loader for the comparison. The result is
 * posted to a main-thread handler, which builds a row of per-car header columns and an expandable
 * list of attributes grouped by category. The header row is rebuilt with a portrait or landscape
 * layout when the configuration changes, and a differences-only mode reloads the data with another
 * mode flag. Registered horizontal scroll views are kept at one offset by a shared listener, and
 * removing a car edits the id and data lists in place before reloading.
 */
package com.privetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privetor.activity.R;
import com.privetor.adapter.CarCmpAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.DrawableTextView;
import com.privetor.component.NetHintView;
import com.privetor.component.ObservableHorizontalScrollView;
import com.privetor.component.ScrollChangeListener;
import com.privetor.data.CarCmpInfo;
import com.privetor.data.CarInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SingleCarCmpInfo;
import com.privetor.helper.PhoneRequestHelper;
import com.privetor.net.HttpHelper;
import com.privetor.net.StringCallback;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper.RotationObserver;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.util.ViewUtilKt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CarInfoCmpActivity extends NoFragmentActivity {

    /**
     * MSG_SUCCESS carries the CarCmpInfo in msg.obj. MSG_FAILED carries the loader's message,
     * which the handler does not read; it only shows the bad-network view.
     */
    private static final int MSG_FAILED = 0;
    private static final int MSG_SUCCESS = 2;

    LinearLayout headerContainer;

    ExpandableListView infoList;

    View categoryHeader;

    TextView categoryText;

    NetHintView hintView;

    TextView differentVerticalText;

    TextView differentHorizontalText;

    DrawableTextView turnButton;

    private TextView landscapeButton;

    private CarCmpAdapter adapter;
    /**
     * Group index whose name is shown in the sticky category header. It starts at 0, which matches
     * the setSelectedGroup(0) call after each load.
     */
    private int currentGroup;
    private View headerView;
    /**
     * "0" requests every attribute and "1" only the differing ones. It is passed to the loader on
     * each load and flipped by toggleDifferentView.
     */
    private String diffMode = "0";
    private CarCmpInfo cmpInfo;
    private List<String> carIds;
    /**
     * Comma-joined form of carIds sent to the loader. It must be rebuilt whenever carIds changes.
     */
    private String idsParam;
    private List<CarInfo> carInfos;
    /**
     * Chooses which header layout populateHeaders inflates. It starts true and is switched only by
     * onConfigurationChanged.
     */
    private boolean verticalMode = true;
    private RotationObserver orientationHelper;
    private View horizontalLayout;
    private View verticalLayout;
    /**
     * Horizontal scroll views kept at the same offset by ScrollSyncHelper. onCreate registers the
     * header scroll view here.
     */
    private List<ObservableHorizontalScrollView> scrollViews = new ArrayList<>();
    /**
     * Last offset reported by ScrollSyncHelper, exposed through the getters below.
     */
    private int scrollY;
    private int scrollX;
    /**
     * Set by a delete click and cleared only by a successful load. Column positions stay stale
     * until the headers are rebuilt, so further deletes are ignored meanwhile.
     */
    private boolean removingCar;
    /**
     * Created with the no-argument constructor on the thread that builds the activity, so it runs
     * on the main thread. The worker thread in requestCompareData posts here instead of touching
     * views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker thread can finish after the activity is closing, so its results are
            // dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {

                case MSG_SUCCESS:
                    hintView.setVisibility(View.GONE);
                    cmpInfo = (CarCmpInfo) msg.obj;
                    removingCar = false;
                    // Headers are rebuilt from the new cmpInfo before the list adapter is
                    // replaced, so both show the same set of cars.
                    populateHeaders();
                    adapter = new CarCmpAdapter(CarInfoCmpActivity.this, cmpInfo);
                    infoList.setAdapter(adapter);
                    //处理展开收起，并且初始化分类名称
                    for (int i = 0; i < cmpInfo.getCategoryList().size(); i++) {
                        // Every category group starts expanded.
                        infoList.expandGroup(i);
                    }
                    categoryHeader.setVisibility(View.VISIBLE);
                    // The category list must not be empty here, because get(0) throws on an empty
                    // list.
                    categoryText.setText(cmpInfo.getCategoryList().get(0));
                    //保证分类标题始终显示第一个分类。
                    infoList.setSelectedGroup(0);
                    break;
                case MSG_FAILED:
                    // onClick has a case for R.id.reload, which re-requests the data with the
                    // current diffMode.
                    hintView.showBadNetView();
                    break;

            }
        }
    };

    /**
     * Rebuilds the header row from cmpInfo. It returns early, keeping the old headers, when
     * nothing is loaded or the car list is null or empty. Portrait headers load the car image;
     * landscape headers use a layout without one.
     */
    private void populateHeaders() {
        if (cmpInfo == null) {
            return;
        }
        //设置头部
        List<SingleCarCmpInfo> carList = cmpInfo.getCarInfos();
        if (carList == null || carList.isEmpty()) {
            return;
        }
        // Clearing first keeps a rebuild after rotation from stacking a second set of columns.
        headerContainer.removeAllViews();
        int carCount = carList.size();
        for (int i = 0; i < carCount; i++) {
            final SingleCarCmpInfo carInfo = carList.get(i);
            View header;
            if (verticalMode) {
                header = getLayoutInflater().inflate(R.layout.car_cmp_header, null);
                ImageView carImage = (ImageView) header.findViewById(R.id.tv_car_cmp_img);
                ViewUtilKt.loadImage(carImage, carInfo.getImgUrl(), -1);
            } else {
                header = getLayoutInflater().inflate(R.layout.car_cmp_header_horizontal, null);
            }
            // Every column is 132dp wide and fills the row's height.
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(UiHelper.dpToPx((Context) this, 132f), RelativeLayout.LayoutParams.MATCH_PARENT);
            header.setLayoutParams(headerParams);
            addCarColumn(carCount, i, carInfo, header);
        }
    }

    /**
     * Adds one header and a 1dp divider after it, so n cars give 2n children in headerContainer.
     * carPosition is the index that RemoveCarListener removes from both carIds and carInfos.
     */
    private void addCarColumn(int carCount, final int carPosition, final SingleCarCmpInfo carInfo, final View header) {
        final TextView carName = (TextView) header.findViewById(R.id.tv_car_cmp_name);
        carName.setText(carInfo.getModelName());
        header.findViewById(R.id.btn_concat).setOnClickListener(v -> onContactClick(carInfo, header, v));
        headerContainer.addView(header);
        LinearLayout divider = new LinearLayout(this);
        divider.setBackgroundResource(R.color.line);
        divider.setLayoutParams(new ViewGroup.LayoutParams(UiHelper.dpToPx((Context) this, 1f), ViewGroup.LayoutParams.MATCH_PARENT));
        headerContainer.addView(divider);
        //只剩两个车型对比的时候不提供删除功能。
        if (carCount == 2) {
            header.findViewById(R.id.btn_del_car).setVisibility(View.GONE);
        } else {
            header.findViewById(R.id.btn_del_car).setOnClickListener(new RemoveCarListener(carPosition));
        }
    }

    /**
     * Logs two analytics events, then starts the contact lookup for the car.
     */
    private void onContactClick(SingleCarCmpInfo carInfo, View header, View v) {
        MobclickAgent.onEvent(this, "click_compare_tel");
        new Tracker().putParam("进入来源", "车辆对比页联系卖家")
                .onEvent("联系卖家");
        loadContactAndCall(carInfo, header);
    }

    /**
     * Contact details are fetched only when url or car source is missing on the car entry. A
     * successful reply stores url, tel and car_source on that entry, so later clicks skip the
     * network. The button is made unclickable while the request runs so repeated taps do not send
     * duplicates.
     */
    private void loadContactAndCall(final SingleCarCmpInfo carInfo, View header) {
        final View contact = header.findViewById(R.id.btn_concat);
        if (CommonUtils.isEmpty(carInfo.getUrl()) || CommonUtils.isEmpty(carInfo.getCarSource())) {
            hintView.showHint("正在获取联系方式...");
            contact.setClickable(false);
            HttpHelper.newRequest(this)
                    .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                    .baseUrl(com.privetor.data.DataLoader.getServerURL())
                    .buildUrl("app/CarDetail/getCarTel/" + carInfo.getCarID())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json) {

                            // The reply carries its payload as a nested JSON string under
                            // "success". A missing or empty value means failure, with an optional
                            // "failed" message.
                            String success = JsonUtils.getString2(json, "success");
                            if (CommonUtils.isEmpty(success)) {
                                contact.setClickable(true);
                                hintView.setVisibility(View.GONE);
                                String failed = JsonUtils.getString2(json, "failed");
                                if (!CommonUtils.isEmpty(failed)) {
                                    showToast(failed);
                                }
                            } else {
                                String url = JsonUtils.getString2(success, "url");
                                String tel = JsonUtils.getString2(success, "tel");
                                String origin = JsonUtils.getString2(success, "car_source");
                                carInfo.setUrl(url);
                                carInfo.setTel(tel);
                                carInfo.setCarSource(origin);
                                // The button stays unclickable here; the callbacks in callSeller
                                // make it clickable again.
                                callSeller(contact, carInfo);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // Network error: re-enable the button, hide the hint and show the
                            // error text.
                            contact.setClickable(true);
                            hintView.setVisibility(View.GONE);
                            showToast(msg);
                        }
                    });

        } else {
            callSeller(contact, carInfo);
        }
    }

    /**
     * Hands the cached tel, car id, url and car source to PhoneRequestHelper. onLoading disables
     * the button again. Both result callbacks re-enable it and hide the hint, and with a non-empty
     * tel they report the outcome and getSourceId() to the analytics tracker.
     */
    private void callSeller(final View contact, final SingleCarCmpInfo carInfo) {
        new PhoneRequestHelper(this, new PhoneRequestHelper.PhoneCallback() {
            @Override
            public void onLoading() {
                hintView.showHint("正在获取联系方式...");
                contact.setClickable(false);
            }

            @Override
            public void onPhoneResult(String tel) {
                contact.setClickable(true);
                hintView.setVisibility(View.GONE);
                if (CommonUtils.isNotEmpty(tel)) {
                    AnalyticsTracker.getInstance().trackContactDealer("联系成功", carInfo.getSourceName(),
                            carInfo.getCarID(), tel, getSourceId());
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String tel) {
                contact.setClickable(true);
                hintView.setVisibility(View.GONE);
                if (CommonUtils.isNotEmpty(tel)) {
                    AnalyticsTracker.getInstance().trackContactDealer("联系失败", carInfo.getSourceName(),
                            carInfo.getCarID(), tel, getSourceId());
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }
        }).requestPhone(carInfo.getTel(), carInfo.getCarID(), carInfo.getUrl(), carInfo.getCarSource());
    }

    /**
     * Wires the views and listeners, reads the ids and car data from the Intent and starts the
     * first load. The orientation observer is enabled only when the device can detect orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_car_info);
        setupTitleBar("车辆对比", R.drawable.left_arrow, 0);
        //设置横屏切换的监听
        orientationHelper = new RotationObserver(this);
        if (orientationHelper.canDetectOrientation()) {
            orientationHelper.enable();
        } else {
            orientationHelper.disable();
        }

        landscapeButton = ((TextView) findViewById(R.id.tv_right_btn));
        landscapeButton.setText("横屏");
        landscapeButton.setOnClickListener(this);

        headerView = findViewById(R.id.header);
        verticalLayout = findViewById(R.id.layout_compare_vertical);
        horizontalLayout = findViewById(R.id.layout_compare_horizontal);
        Intent intent = getIntent();
        // The Intent's "ids" and "carInfos" lists must be index-aligned, because removal deletes
        // the same position from both.
        carIds = (List<String>) intent.getSerializableExtra("ids");
        // idsParam must exist before loadData runs at the end of onCreate.
        buildIdsParam();
        carInfos = (List<CarInfo>) intent.getSerializableExtra("carInfos");

        headerContainer = (LinearLayout) findViewById(R.id.ll_header);
        ((ImageButton) findViewById(R.id.iv_back)).setOnClickListener(v -> CarInfoCmpActivity.this.onBackClicked(v));
        hintView = (NetHintView) findViewById(R.id.reqest_loading);
        hintView.setBadReloadClick(this);

        differentVerticalText = (TextView) findViewById(R.id.tv_different_vertical);
        differentVerticalText.setOnClickListener(this);
        differentHorizontalText = (TextView) findViewById(R.id.tv_different_horizontal);
        differentHorizontalText.setOnClickListener(this);
        turnButton = (DrawableTextView) findViewById(R.id.dt_turn);
        turnButton.setOnClickListener(this);

        //设置信息区域的吸顶标题
        categoryHeader = findViewById(R.id.ds_header);
        categoryHeader.setOnClickListener(v -> CarInfoCmpActivity.this.toggleCategory(v));
        categoryText = (TextView) findViewById(R.id.tv_cat);
        infoList = (ExpandableListView) findViewById(R.id.lv_infos);
        infoList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Keeps the sticky category title in step with the list. It finds the row at the list's
        // top-left pixel, turns its flat position into a packed group/child position and reads the
        // group. For example, if the top row is a child of group 2, the title becomes category 2.
        infoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ExpandableListView listView = (ExpandableListView) view;
                int pos = view.pointToPosition(0, 0);
                // No row at that point, such as in a gap, leaves the title unchanged.
                if (pos == AdapterView.INVALID_POSITION) {
                    return;
                }
                long posLong = listView.getExpandableListPosition(pos);
                int group = ExpandableListView.getPackedPositionGroup(posLong);
                if (group != currentGroup) {
                    currentGroup = group;
                    // Before the first load finishes there are no category names, but currentGroup
                    // is still updated.
                    if (cmpInfo == null) {
                        return;
                    }
                    categoryText.setText(cmpInfo.getCategoryList().get(group));
                }
            }
        });
        infoList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group also scrolls it to the top, so the sticky title and the
                // visible group agree.
                infoList.setSelectedGroup(groupPosition);
            }
        });
        ObservableHorizontalScrollView headerScrollView = (ObservableHorizontalScrollView) findViewById(R.id.hsv_header);
        // The header scroll view joins the synced list, and its listener moves every other
        // registered view along with it.
        addScrollView(headerScrollView);
        headerScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        headerScrollView.setSyncScrollListener(new ScrollSyncHelper(this));
        // The first load requests the full attribute list.
        loadData(diffMode);

    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Finds the group by the title shown in the sticky header; indexOf matches the first category
     * with that name. It toggles that group, then scrolls it to the top.
     */
    private void toggleCategory(View v) {
        String title = categoryText.getText().toString();
        int currentPosition = cmpInfo.getCategoryList().indexOf(title);
        //展开收起分类
        if (infoList.isGroupExpanded(currentPosition)) {
            infoList.collapseGroup(currentPosition);
        } else {
            infoList.expandGroup(currentPosition);
        }
        infoList.setSelectedGroup(currentPosition);

    }

    @Override
    protected void onDestroy() {
        // Stops the orientation observer so it sends no callbacks after the activity is gone.
        orientationHelper.disable();
        super.onDestroy();
    }

    /**
     * Returns "0" when the app object is not ready.
     */
    public String getSourceId() {
        if (isAppReady()) {
            return getApp().getSourceId();
        } else {
            return "0";
        }
    }

    /**
     * Joins carIds with commas; for example, ["12","34","56"] gives "12,34,56". A null or empty
     * list leaves the previous idsParam unchanged.
     */
    private void buildIdsParam() {
        if (carIds == null || carIds.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < carIds.size(); i++) {
            builder.append(carIds.get(i));
            if (i != carIds.size() - 1) {
                builder.append(",");
            }
        }
        idsParam = builder.toString();
    }

    /**
     * Swaps the portrait and landscape layouts and the fullscreen flag, then rebuilds the headers
     * with the layout for that mode. Orientations other than landscape and portrait change
     * nothing.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                verticalMode = false;
                headerView.setVisibility(View.GONE);
                verticalLayout.setVisibility(View.GONE);
                horizontalLayout.setVisibility(View.VISIBLE);
                CarInfoCmpActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶部状态栏
                populateHeaders();
                break;
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                verticalMode = true;
                headerView.setVisibility(View.VISIBLE);
                verticalLayout.setVisibility(View.VISIBLE);
                horizontalLayout.setVisibility(View.GONE);
                CarInfoCmpActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示顶部状态栏
                populateHeaders();
                break;
        }
    }

    /**
     * The landscape and turn buttons only request an orientation; the layout switch itself happens
     * in onConfigurationChanged.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_right_btn:
                AnalyticsTracker.reportKeyValueEvent("点击横屏按钮", "来源", "二手车车型配置对比");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.dt_turn:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.reload:
                loadData(diffMode);
                break;
            case R.id.tv_different_vertical:
                toggleDifferentView(differentVerticalText, differentHorizontalText);
                break;
            case R.id.tv_different_horizontal:
                toggleDifferentView(differentHorizontalText, differentVerticalText);
                break;
        }
    }

    /**
     * The decision rests on the clicked label's text. Both labels are always set to the same text,
     * so the portrait and landscape views show the same state before the data reloads.
     */
    private void toggleDifferentView(TextView clicked, TextView other) {
        String text = clicked.getText().toString();
        if ("查看不同".equals(text)) {
            AnalyticsTracker.getInstance().trackCarCompareView("车辆对比结果页");
            MobclickAgent.onEvent(this, "click_different_icon");
            clicked.setText("查看全部");
            other.setText("查看全部");
            diffMode = "1";
        } else {
            clicked.setText("查看不同");
            other.setText("查看不同");
            diffMode = "0";
        }
        loadData(diffMode);
    }

    /**
     * Shows the loading view, then runs the request on a new thread so the main thread is not
     * blocked.
     */
    private void loadData(String mode) {
        hintView.showLoading();
        new Thread(() -> requestCompareData(mode)).start();
    }

    /**
     * Runs on the worker thread. It returns without posting anything when ids or car data are
     * missing, and otherwise passes the result to the handler.
     */
    private void requestCompareData(String mode) {
        if (carIds == null || carIds.size() == 0) {
            return;
        }
        if (carInfos == null || carInfos.size() == 0) {
            return;
        }
        RestResult result = dataLoader.getCarCmpResult(idsParam, carInfos, mode);
        if (result.isSuccess()) {
            handler.obtainMessage(MSG_SUCCESS, result.getData()).sendToTarget();
        } else {
            handler.obtainMessage(MSG_FAILED, result.getMessage()).sendToTarget();
        }
    }

    public void addScrollView(ObservableHorizontalScrollView scrollView) {
        scrollViews.add(scrollView);
    }

    public List<ObservableHorizontalScrollView> getScrollViews() {
        return scrollViews;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    /**
     * Mirrors a scroll from one registered view onto all the others and records the offset on the
     * activity.
     */
    public static class ScrollSyncHelper implements ScrollChangeListener {

        private CarInfoCmpActivity activity;

        public ScrollSyncHelper(CarInfoCmpActivity testActivity) {
            activity = testActivity;
        }

        @Override
        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            for (ObservableHorizontalScrollView view : activity.getScrollViews()) {
                // Skipping the source view avoids scrolling the view that reported the change.
                if (view != scrollView) {
                    view.scrollTo(x, y);
                }
            }
            activity.setScrollX(x);
            activity.setScrollY(y);
        }
    }

    /**
     * Holds the column index captured when the header was built.
     */
    class RemoveCarListener implements View.OnClickListener {

        int position;

        RemoveCarListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // carIds and carInfos are index-aligned, so the same position must be removed from
            // both. Otherwise the ids and car data sent to the loader no longer match.
            // Column positions stay valid only until the next successful load rebuilds them.
            if (removingCar) {
                // Ignores further deletes while a removal is waiting for its reload.
                return;
            }
            removingCar = true;
            carIds.remove(position);//需要把车源Id一并删除
            carInfos.remove(position);
            buildIdsParam();
            loadData(diffMode);

        }
    }
}
