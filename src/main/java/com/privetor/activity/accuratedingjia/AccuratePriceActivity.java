/*
 * Loads a car price report from the server, either from a JSON params string or from a report id
 * passed in the launching intent, and shows it in two tabs. It also enables actions that open the
 * sell, search, loan and share flows. onCreate disables the actions and hides the content;
 * requestPriceReport then fetches on an io thread and hands the result to the main thread.
 * handleReport parses the result into priceInfo, which the click handlers, the loan entry and
 * onBackPressed all read afterwards. On back, the report's prices and time go back to the caller
 * with the list position it passed in, and the pending request is unsubscribed in onDestroy.
 */
package com.privetor.activity.accuratedingjia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.api.ApiClient;
import com.privetor.net.HttpHelper;
import com.privetor.component.NetHintView;
import com.privetor.component.UselessViewPager;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.DataUtil;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MakePriceInfo;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.LoanInfo;
import com.privetor.fragment.accuratedingjia.AccurateCarConfigureFragment;
import com.privetor.fragment.accuratedingjia.AccuratePriceFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.share.ShareUtils;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.module.carloan.CarLoanActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AccuratePriceActivity extends BaseActivity {
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    UselessViewPager viewpager;
    @BindView(R.id.tv_sell_car)
    TextView tvSellCar;
    @BindView(R.id.tv_search_car)
    TextView tvSearchCar;
    @BindView(R.id.tv_loan)
    TextView tvLoan;
    @BindView(R.id.container)
    LinearLayout container;
    Fragment priceFragment;
    Fragment carConfigureFragment;
    FragmentPagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    /**
     * JSON request body taken from the intent; when non-empty it wins over reportId in
     * requestPriceReport.
     */
    private String requestParams;
    private String reportId;
    /**
     * Handle of the report request only, kept so onDestroy can stop delivery of a late response.
     */
    private rx.Subscription reportSubscription;
    /**
     * Parallel lists indexed by tab position and read by the pager adapter; setupViewPager appends
     * to them, so each call adds two more entries.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    private String shareUrl;
    private String shareTitle;
    /**
     * Null until a successful response is parsed; the sell and search cases of onClick dereference
     * it without a check, and their views stay unclickable until it is set.
     */
    private MakePriceInfo priceInfo;
    private String shareImg;
    private String shareText;
    @BindView(R.id.mViewStub)
    NetHintView mViewStub;
    @BindView(R.id.mShare)
    ImageButton mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_price);
        setupTitleBar("估价宝定价报告", R.drawable.left_arrow, R.drawable.share_h);
        ButterKnife.bind(this);
        mViewStub.setBadReloadClick(this);
        // Runs after ButterKnife.bind because registering a click listener makes a view clickable
        // again, so this call must come last to keep the sell and search views inert before the
        // report arrives.
        setActionsEnabled(false);
        container.setVisibility(View.GONE);
        // At least one of these two extras must be non-empty, otherwise requestPriceReport
        // finishes the activity straight away.
        requestParams = getIntent().getStringExtra("params");
        reportId = getIntent().getStringExtra("reportId");
        requestPriceReport();
    }

    // Shows the loan entry when a loan channel is available for the report's city
    private void loadLoanEntry(final MakePriceInfo priceInfo) {
        // The city id is looked up from the city name here rather than taken from
        // priceInfo.getCity().
        int cityId = Data.getCityID(priceInfo.getCity_name());
        HttpHelper.newRequest(this)
                .url("loan_channel/check_show")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("city", String.valueOf(cityId))
                .param("loan_type", "1")
                .execute(new HttpHelper.ResultCallback<JsonArrayInfo<LoanInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> info) throws Exception {
                        // On a failed response tvLoan keeps whatever visibility it already had, so
                        // the entry simply does not appear.
                        if (!HttpHelper.isSuccess(info)) return;
                        // The first non-null item with show equal to 1 makes the entry visible and
                        // ends the scan, so later items are never looked at; if no item qualifies,
                        // nothing changes.
                        for (LoanInfo item : info.getData()) {
                            if (item != null && item.getShow() == 1) {
                                tvLoan.setVisibility(View.VISIBLE);
                                tvLoan.setOnClickListener(view -> onLoanClick(priceInfo, view));
                                return;
                            }
                        }
                    }

                    private void onLoanClick(MakePriceInfo priceInfo, View view) {
                        AnalyticsTracker.reportKeyValueEvent("进入车主贷款页面", "来源", "精准定价报告");
                        // The C2B price is narrowed to float for the extra, while the ids go
                        // through NumberUtils.toInt because the report holds them as separate
                        // values to be converted.
                        startActivity(new Intent(view.getContext(), CarLoanActivity.class)
                                .putExtra("price", (float) priceInfo.getC2b_price())
                                .putExtra("city_name", priceInfo.getCity_name())
                                .putExtra("city_id", NumberUtils.toInt(priceInfo.getCity()))
                                .putExtra("brand_id", NumberUtils.toInt(priceInfo.getModelInfo().getBid()))
                                .putExtra("series_id", NumberUtils.toInt(priceInfo.getModelInfo().getSid()))
                                .putExtra("model_id", NumberUtils.toInt(priceInfo.getModelInfo().getId()))
                                .putExtra("model_name", priceInfo.getModelInfo().getName()));
                    }
                });
    }

    /**
     * Picks the endpoint from the intent extras: a non-empty params string uses the JSON endpoint
     * and a non-empty reportId uses the report-id endpoint. For example, with both present only
     * params is sent.
     */
    private void requestPriceReport() {
        String methodStr;
        HashMap<String, String> params = new HashMap<>();
        if (CommonUtils.isNotEmpty(requestParams)) {
            params.put("params", requestParams);
            methodStr = "util/eval_authorized/generateBaseEvalPriceByJson";
        } else if (CommonUtils.isNotEmpty(reportId)) {
            params.put("reportId", reportId);
            methodStr = "util/eval_authorized/generateBaseEvalPriceByReportId";
        } else {
            // With neither extra there is nothing to request, so the screen closes without setting
            // a result.
            finish();
            return;
        }
        mViewStub.showLoading();
        // The work runs on the io scheduler and results are observed on the main thread, which is
        // required because the callbacks touch views directly.
        reportSubscription = ApiClient.postJson(true, ApiClient.TYPE_APP, methodStr, params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The bad-network view exposes the reload button, whose click in onClick
                        // calls requestPriceReport again.
                        mViewStub.showBadNetView();
                    }

                    @Override
                    public void onNext(Object info) {
                        handleReport((JsonObject) info);
                    }

                    public void handleReport(JsonObject jsonObject) {
                        // The hint view is hidden before the status is checked, so on a false
                        // status only the toast shows and the content container stays hidden.
                        mViewStub.setVisibility(View.GONE);
                        // Expects a boolean "status" field, a "data" object on success and a "msg"
                        // string on failure.
                        if (jsonObject.getAsJsonPrimitive("status").getAsBoolean()) {
                            priceInfo = new Gson().fromJson(jsonObject.getAsJsonObject("data"), MakePriceInfo.class);
                            // A null result leaves the actions disabled and the container hidden,
                            // with the hint view already gone.
                            if (priceInfo == null) return;
                            setActionsEnabled(true);
                            container.setVisibility(View.VISIBLE);
                            setupViewPager();
                            // The loan check is skipped when matchesChannel returns true for this
                            // activity.
                            if (!CommonUtils.matchesChannel(AccuratePriceActivity.this))
                                loadLoanEntry(priceInfo);
                            shareUrl = priceInfo.getShare_url();
                            shareTitle = priceInfo.getShare_title();
                            shareImg = priceInfo.getShare_img();
                            shareText = priceInfo.getShare_text();
                            // Share fields are copied from the report first so that
                            // isShareAvailable can read shareUrl; without a URL the share button
                            // is hidden.
                            if (!isShareAvailable()) mShare.setVisibility(View.GONE);
                        } else {
                            showToast(jsonObject.getAsJsonPrimitive("msg").getAsString());
                        }
                    }
                });
    }

    private void setupViewPager() {
        this.fragmentManager = getSupportFragmentManager();
        // The adapter reads titles and fragments live, and both lists are filled below before
        // setAdapter, so the pager sees a count of two when it attaches.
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
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        titles.add("车辆定价");
        titles.add("车辆配置");

        // A single Bundle is given to both fragments, so each receives the same report object and
        // the same fromAssessEntrance flag.
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", priceInfo);
        bundle.putBoolean("fromAssessEntrance", getIntent().getBooleanExtra("fromAssessEntrance", false));
        priceFragment = new AccuratePriceFragment();
        priceFragment.setArguments(bundle);
        fragments.add(priceFragment);
        carConfigureFragment = new AccurateCarConfigureFragment();
        carConfigureFragment.setArguments(bundle);
        fragments.add(carConfigureFragment);
        viewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewpager);
    }

    @Override
    public void onBackPressed() {
        // Without a loaded report no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (priceInfo != null) {
            Intent intent = new Intent();
            // Prices and time are turned into strings with + "", so the caller has to parse them
            // back.
            intent.putExtra("b2c", priceInfo.getB2c_price() + "");
            intent.putExtra("c2b", priceInfo.getC2b_price() + "");
            intent.putExtra("time", priceInfo.getReport_time() + "");
            // The caller's list position is echoed back so it can tell which row to update; -1
            // means it was not supplied.
            intent.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    @OnClick({R.id.back, R.id.tv_sell_car, R.id.tv_search_car, R.id.reload, R.id.mShare})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_sell_car:
                // Copies the report's model, location, mileage and registration data into a
                // SellCarInfo for the sell screen, converting ids to int with NumberUtils.toInt.
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setBrandId(NumberUtils.toInt(priceInfo.getModelInfo().getBid()));
                sellCarInfo.setCityId(NumberUtils.toInt(priceInfo.getCity()));
                sellCarInfo.setCityName(priceInfo.getCity_name());
                sellCarInfo.setProvId(NumberUtils.toInt(priceInfo.getProv()));
                sellCarInfo.setMileAge(priceInfo.getMile());
                sellCarInfo.setModelName(priceInfo.getModelInfo().getName());
                sellCarInfo.setModelId(NumberUtils.toInt(priceInfo.getModelInfo().getId()));
                // Year and month are joined with a hyphen and nothing is padded here; for example,
                // values 2018 and 3 give "2018-3".
                sellCarInfo.setRegDate(priceInfo.getReg_year() + "-" + priceInfo.getReg_month());
                sellCarInfo.setSeriesId(NumberUtils.toInt(priceInfo.getModelInfo().getSid()));
                sellCarInfo.setMinRegYear(NumberUtils.toInt(priceInfo.getModelInfo().getMin_reg_year()));
                sellCarInfo.setMaxRegYear(NumberUtils.toInt(priceInfo.getModelInfo().getMax_reg_year()));
                sellCarInfo.setBrandName(priceInfo.getModelInfo().getBrand_name());
                sellCarInfo.setSeriesName(priceInfo.getModelInfo().getSname());
                Intent intent = new Intent();
                intent.putExtra("sellCarInfo", sellCarInfo);
                intent.putExtra("eval", true);
                intent.putExtra("from", "accurate");
                intent.setClass(AccuratePriceActivity.this, SellCarActivity.class);
                AnalyticsTracker.getInstance()
                        .trackEnterSellPage("精准定价报告页");
                MobclickAgent.onEvent(this, "dingjia_sellcar");
                startActivity(intent);
                break;
            case R.id.tv_search_car:
                AnalyticsTracker.reportKeyValueEvent("进入车源列表二级页面", "来源", "精准定价报告");
                // Unlike the sell case, the ids are passed to SubscribeInfo without conversion.
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId(priceInfo.getModelInfo().getBid());
                subscribeInfo.setSeriesId(priceInfo.getModelInfo().getSid());
                subscribeInfo.setBrandName(priceInfo.getModelInfo().getBrand_name());
                subscribeInfo.setSeriesName(priceInfo.getModelInfo().getSname());
                subscribeInfo.setProvId(priceInfo.getProv());
                subscribeInfo.setCityId(priceInfo.getCity());
                intent = new Intent(this, FilterCarListActivity.class);
                intent.putExtra("subscribeInfo", subscribeInfo);
                intent.putExtra("flag", "car_detail_from_accurate_taoche");
                intent.putExtra("last_class_name", "AssessResultActivity");
                MobclickAgent.onEvent(this, "dingjia_buycar");
                startActivity(intent);
                break;
            // The reload view belongs to the network hint shown after a failed request.
            case R.id.reload:
                requestPriceReport();
                break;
            case R.id.mShare:
                // Uses the share fields set in handleReport; the button is hidden when shareUrl is
                // empty, so a click normally has a URL to share.
                ShareUtils.shareWebLink(this, shareUrl, shareTitle, shareImg, shareText, new ShareUtils.ShareListener(this) {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        super.onStart(share_media);
                        new Tracker().putParam("来源", "精准定价报告").onEvent("分享报告");

                    }
                });
                break;
        }
    }

    /**
     * False before a report loads, because shareUrl is still null then.
     */
    public boolean isShareAvailable() {
        return CommonUtils.isNotEmpty(shareUrl);
    }

    /**
     * Only the sell and search views are toggled; tvLoan's state is managed separately by the loan
     * loaders.
     */
    private void setActionsEnabled(boolean enabled) {
        tvSearchCar.setClickable(enabled);
        tvSellCar.setClickable(enabled);
    }

    /**
     * Fetches the list of loan cities: an empty or null list hides tvLoan, and otherwise tvLoan
     * becomes clickable with dark text when the report's city name is in the list. It reads
     * priceInfo, so it needs a report to be loaded first.
     */
    private void loadLoanCities() {
        ApiClient
                .getJson(true, ApiClient.TYPE_DEFAULT, "util/city/list_loan_city", new HashMap<String, String>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object info) {
                        handleLoanCities((JsonObject) info);
                    }

                    public void handleLoanCities(JsonObject jsonObject) {
                        if (jsonObject == null) return;
                        try {
                            // The Gson object is converted to org.json through its string form
                            // because DataUtil works on a JSONObject; any parse or conversion
                            // error ends up in the catch below.
                            List<CityInfo> cityInfos = DataUtil.convertLimitCityInfo(new JSONObject(jsonObject.toString()));
                            if (cityInfos == null || cityInfos.size() == 0) {
                                tvLoan.setVisibility(View.GONE);
                            } else {
                                String cityName = priceInfo.getCity_name();
                                if (CommonUtils.isNotEmpty(cityName)) {
                                    for (CityInfo city : cityInfos) {
                                        // Matching is by exact city-name equality and stops at the
                                        // first hit; with no match tvLoan is left unchanged.
                                        if (city.getCityName().equals(cityName)) {
                                            tvLoan.setClickable(true);
                                            tvLoan.setTextColor(0xff333333);
                                            break;
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onPageEnd in onStop so each visible period is tracked under the same page
        // name.
        new Tracker().onPageStart("精准定价报告");
    }

    @Override
    protected void onStop() {
        super.onStop();
        new Tracker().onPageEnd("精准定价报告");
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops delivery of a response that arrives after destroy, which would
        // otherwise touch views of a finished activity.
        if (reportSubscription != null) reportSubscription.unsubscribe();
        super.onDestroy();
    }
}
