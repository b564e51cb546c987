/*
 * Shows the result of a car assessment in two tabs, a valuation fragment and a configuration
 * fragment, both built from the car details passed in the intent. onCreate reads those details,
 * starts AssessResultLoadTask on a new thread and schedules a one-shot AssessResultTimerTask, then
 * builds the tabs and the first-run guide and shows the valuation tab. switchFragment swaps the
 * two fragments by tag, creating each one the first time it is needed. onClick is the single
 * listener for the title bar, the buy and sell links, the "more" popup and the dialog buttons, and
 * each branch opens another screen with the car data.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.webview.LoanConsumptionHtmlActivity;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.fragment.AssessFragment;
import com.privetor.fragment.BaseFragment;
import com.privetor.fragment.ModelConfigFragment;
import com.privetor.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class AssessResultActivity extends BaseActivity {
    private String milesStr;
    private int provinceCode;
    private int cityCode;
    private int modelId;
    int brandId;
    String brandName;
    int seriesId;
    private String modelName;
    String seriesName;
    private String registerDate;
    /**
     * Created again on each showPopup call. The cancel, installment and loan ids reach onClick
     * only from the popup's own view.
     */
    private PopupWindow popupWindow;
    TextView sellText;
    ImageView arrowView;
    Dialog dialog;
    private int minRegYear;
    private int maxRegYear;
    // 添加新手引导
    RelativeLayout rlGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_result);
        setupTitleBar(R.string.assess_3, R.drawable.arrow_36, R.drawable.share_icon);

        ImageButton ibLeft = (ImageButton) findViewById(R.id.btn_left);
        ibLeft.setOnClickListener(this);
        TextView tvBuy = (TextView) findViewById(R.id.tv_buy);
        tvBuy.setOnClickListener(this);
        tvBuy.setTextColor(getResources().getColor(R.color.c1));
        TextView tvSell = (TextView) findViewById(R.id.tv_sell);
        tvSell.setOnClickListener(this);
        tvSell.setTextColor(getResources().getColor(R.color.c1));
        sellText = (TextView) findViewById(R.id.sell_text);
        findViewById(R.id.ll_more).setOnClickListener(this);
        sellText.setTextColor(getResources().getColor(R.color.c1));
        arrowView = (ImageView) findViewById(R.id.arrow);

        Intent intent = getIntent();
        // Missing numeric extras default to 0, and missing string extras are null. These values
        // are passed unchanged to the fragments and to the screens opened from onClick.
        provinceCode = intent.getIntExtra("provinceCode", 0);
        cityCode = intent.getIntExtra("cityCode", 0);
        brandId = intent.getIntExtra("brandId", 0);
        seriesId = intent.getIntExtra("seriesId", 0);
        modelId = intent.getIntExtra("modelId", 0);
        modelName = intent.getStringExtra("modelName");
        registerDate = intent.getStringExtra("registerDate");
        milesStr = intent.getStringExtra("milesStr");

        // The load task runs on its own thread and receives this activity.
        new Thread(new AssessResultLoadTask(this)).start();
        AssessResultTimerTask timerTask = new AssessResultTimerTask(this);
        timer = new Timer();
        // The Timer runs the task once, 12000 ms after scheduling, on the Timer's own background
        // thread rather than the UI thread. onDestroy cancels it.
        timer.schedule(timerTask, 12 * 1000);

        initTabs();
        // 进入页面加载新手引导
        initGuide();
        // The valuation tab is shown first. Tab selection later calls switchFragment with the
        // other tag through AssessTabSelectedListener.
        switchFragment("TAG_ASSESS");
    }

    private void initGuide() {
        rlGuid = (RelativeLayout) findViewById(R.id.rl_guide);
        // The flag is stored as a string. When the key is absent it defaults to "true", so the
        // guide appears until something stores a different value.
        String isFirstInto = DataLoader.getInstance(this).load(this, "isFirstInto", String.valueOf(true));
        //判断用户是否是第一次进入
        if (isFirstInto.equals(String.valueOf(true))) {
            //给引导页面添加触摸事件
            rlGuid.setOnTouchListener(new AssessGuideTouchListener(this));
        } else {
            rlGuid.setVisibility(View.GONE);
        }
    }

    /**
     * Places the score guide overlay. The banner's top margin is location[1] minus
     * UiHelper.dpToPx(this, 150). The marker's left offset is (half screen width − 35dp) ×
     * score / 100 + 26dp. Example at 1080px wide and density 3: bdress = 540 − 105 = 435, and
     * score 80 gives 34800 / 100 = 348, plus 78 = 426px. Integer division truncates, and
     * Math.round on an int changes nothing.
     */
    public void addMarker(int[] location, int score) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(this, 150));
        // The layout is inflated without a parent, so its size and position come only from
        // layoutParams when it is added to rlGuid.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_marker_guid, null);
        // The banner's height is the same 150dp that is subtracted here, so its bottom edge lands
        // on location[1]. For example, with location[1] = 900 and density 3, topMargin = 900 − 450
        // = 450px.
        layoutParams.topMargin = location[1] - UiHelper.dpToPx(this, 150);//top
        rlGuid.addView(view, layoutParams);

        //获取到分数布局
        RelativeLayout rlMark = (RelativeLayout) view.findViewById(R.id.rl_content);

        // The score marker is built in code and placed inside the banner's rl_content layout, not
        // in rlGuid itself.
        ImageView ivMark = new ImageView(this);
        ivMark.setImageDrawable(getResources().getDrawable(R.drawable.prompt_score));

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        int bdress = metric.widthPixels / 2 - UiHelper.dpToPx(this, 35);
        int low = Math.round(bdress * score) / 100;
        int margin_left = UiHelper.dpToPx(this, 26);

        rlParams.leftMargin = low + margin_left;
        rlMark.addView(ivMark, rlParams);
    }

    private void initTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setHorizontalScrollBarEnabled(false);
        tabLayout.addTab(tabLayout.newTab().setText("车辆估值"));
        tabLayout.addTab(tabLayout.newTab().setText("车辆配置"));
        tabLayout.setOnTabSelectedListener(new AssessTabSelectedListener(this));

    }

    /**
     * Looks up both fragments by tag. It first hides the other fragment in its own transaction,
     * then either adds the target, if it was just created, or shows it, in a second transaction.
     * Any target other than the two tags returns before a transaction starts. Both commits are
     * scheduled rather than run at once.
     */
    void switchFragment(String target) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fgAssess = manager.findFragmentByTag("TAG_ASSESS");
        Fragment fgModel = manager.findFragmentByTag("TAG_MODEL");

        boolean isCreate = false;

        switch (target) {
            case "TAG_ASSESS":
                if (fgModel != null) {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.hide(fgModel);
                    ft.commit();
                }
                if (fgAssess == null) {
                    fgAssess = createFragment("TAG_ASSESS");
                    isCreate = true;
                }
                break;
            case "TAG_MODEL":
                if (fgAssess != null) {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.hide(fgAssess);
                    ft.commit();
                }
                if (fgModel == null) {
                    fgModel = createFragment("TAG_MODEL");
                    isCreate = true;
                }
                break;
            default:
                return;
        }
        if (isCreate) {
            FragmentTransaction ft = manager.beginTransaction();
            switch (target) {
                case "TAG_ASSESS":
                    ft.add(R.id.fragment_container, fgAssess, "TAG_ASSESS");
                    break;
                case "TAG_MODEL":
                    ft.add(R.id.fragment_container, fgModel, "TAG_MODEL");
                    break;
            }
            ft.commit();
        } else {
            FragmentTransaction ft = manager.beginTransaction();
            switch (target) {
                case "TAG_ASSESS":
                    ft.show(fgAssess);
                    break;
                case "TAG_MODEL":
                    ft.show(fgModel);
                    break;
            }
            ft.commit();
        }
    }

    /**
     * Both fragments get modelId, milesStr and registerDate. Only the valuation fragment also
     * receives the province, city, brand, series and model name. An unknown tag returns null, but
     * switchFragment calls this only with the two known tags.
     */
    private Fragment createFragment(String tag) {
        BaseFragment fgAssess = null;
        Bundle bundle = new Bundle();
        bundle.putInt("modelId", modelId);
        bundle.putString("milesStr", milesStr);
        bundle.putString("registerDate", registerDate);
        switch (tag) {
            case "TAG_ASSESS":
                fgAssess = new AssessFragment();
                bundle.putInt("provinceCode", provinceCode);
                bundle.putInt("cityCode", cityCode);
                bundle.putInt("brandId", brandId);
                bundle.putInt("seriesId", seriesId);
                bundle.putString("modelName", modelName);
                fgAssess.setArguments(bundle);
                break;
            case "TAG_MODEL":
                fgAssess = new ModelConfigFragment();
                fgAssess.setArguments(bundle);
                break;
        }
        if (fgAssess != null) {
            fgAssess.setTag(tag);
        }
        return fgAssess;
    }

    /**
     * Assigned in onCreate and cancelled in onDestroy, so onDestroy depends on onCreate having
     * run.
     */
    private Timer timer;

    @Override
    protected void onPause() {
        super.onPause();
        // The Umeng calls come in onPause/onResume pairs so that the analytics library can measure
        // how long the page is open.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the 12-second task from firing after the activity is gone, if
        // it has not run yet.
        timer.cancel();
    }

    /**
     * Created when the activity is constructed, with this activity passed in.
     */
    Handler handler = new AssessResultHandler(this);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.tv_buy) {
            MobclickAgent.onEvent(this, "buy_car_from_assess");
            SubscribeInfo info = new SubscribeInfo();
            // SubscribeInfo takes its ids as strings, so each int is converted. An id that was
            // missing from the intent arrives as "0".
            info.setBrandId(String.valueOf(brandId));
            info.setSeriesId(String.valueOf(seriesId));
            info.setBrandName(brandName);
            info.setSeriesName(seriesName);
            info.setProvId(String.valueOf(provinceCode));
            info.setCityId(String.valueOf(cityCode));
            Intent intent = new Intent(this, FilterCarListActivity.class);
            intent.putExtra("subscribeInfo", info);
            startActivity(intent);
        } else if (id == R.id.tv_sell) {
            MobclickAgent.onEvent(this, "sell_car_from_assess");
            SellCarInfo info = new SellCarInfo();
            info.setBrandId(brandId);
            info.setCityId(cityCode);
            // The city name is looked up from cityCode through Data.getCityName, because only the
            // code came in with the intent.
            info.setCityName(Data.getCityName(cityCode));
            info.setMileAge(milesStr);
            info.setModelName(modelName);
            info.setModelId(modelId);
            info.setRegDate(registerDate);
            info.setSeriesId(seriesId);
            info.setMinRegYear(minRegYear);
            info.setMaxRegYear(maxRegYear);
            Intent intent = new Intent();
            intent.putExtra("sellCarInfo", info);
            intent.setClass(this, SellCarActivity.class);

            startActivity(intent);

        } else if (id == R.id.ll_more) {
            // The "more" row turns opaque orange and its arrow icon changes before the popup
            // opens. AssessPopupDismissListener is given this activity when the popup closes.
            sellText.setTextColor(0xFFFF6600);
            arrowView.setImageResource(R.drawable.task_icon_put);
            showPopup(v);
        } else if (id == R.id.yes) {
            MobclickAgent.onEvent(this, "feedback_from_dialog");
            // A logged-in user goes straight to AdviseActivity. Otherwise the login request uses
            // code 10, and a successful result is caught by the REQUEST_FEEDBACK case in
            // onActivityResult, which then opens AdviseActivity.
            if (isLoggedIn()) {
                Intent intent = new Intent(this, AdviseActivity.class);
                startActivity(intent);
            } else {
                requestLogin(10);
            }
            dialog.dismiss();
        } else if (id == R.id.no) {
            MobclickAgent.onEvent(this, "close_from_dialog");
            dialog.dismiss();
        } else if (id == R.id.go) {
            MobclickAgent.onEvent(this, "grade_from_dialog");
            CommonUtils.rateApp(this);
            dialog.dismiss();
        } else if (id == R.id.cancel) {
            // Each popup button dismisses the popup before it does anything else.
            popupWindow.dismiss();
        } else if (id == R.id.btn_installmen) {
            popupWindow.dismiss();
            MobclickAgent.onEvent(this, "installment_from_assess");
            Intent intent = new Intent(this, LoanConsumptionHtmlActivity.class);
            // The "source" extra tells the loan web page which screen the user came from.
            intent.putExtra("source", "android_eval");
            startActivity(intent);
        } else if (id == R.id.btn_loan) {
            popupWindow.dismiss();
            MobclickAgent.onEvent(this, "loan_from_assess");
            Intent intent = new Intent();
            intent.setClass(this, LoanActivity.class);
            intent.putExtra("modelName", modelName);
            intent.putExtra("modelId", modelId);
            intent.putExtra("cityCode", cityCode);
            intent.putExtra("brandId", brandId);
            intent.putExtra("seriesId", seriesId);
            intent.putExtra("registerDate", registerDate);
            intent.putExtra("milesStr", milesStr);
            startActivity(intent);
        }
    }

    /**
     * Must stay equal to the code passed to requestLogin in onClick.
     */
    private final int REQUEST_FEEDBACK = 10;

    private void showPopup(View parent) {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_sell_more, null);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_installmen).setOnClickListener(this);
        view.findViewById(R.id.btn_loan).setOnClickListener(this);

        // The popup is as wide as the row it was opened from and is created focusable.
        popupWindow = new PopupWindow(view, parent.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable is set together with setOutsideTouchable, so that taps
        // outside the popup can close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new AssessPopupDismissListener(this));
        // With BOTTOM gravity the y offset lifts the popup above the window's bottom edge. For a
        // 48px anchor at density 3, it sits 48 + 30 = 78px up.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0,
                parent.getHeight() + UiHelper.dpToPx(this, 10));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super.onActivityResult is also called only
        // inside this branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FEEDBACK:
                    Intent intent = new Intent(this, AdviseActivity.class);
                    startActivity(intent);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
