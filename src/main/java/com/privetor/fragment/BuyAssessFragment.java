/*
 * Shows a valuation report for buying one used car. It reads the car query and the server's
 * valuation from the fragment arguments, fills the price section and lets the user reprice it by
 * car condition, body colour and a seek bar. It then fills the surrounding sections (deal records,
 * new-car price trend, prices in other provinces, cars on sale, recommended series, usage cost,
 * loan entry and banner) from background threads or Rx calls that post their results back to the
 * main thread. Two shared multipliers, conditionFactor and colorFactor, scale every sold price the
 * server returns. initViews must run before onFirstShow and the click handlers, because all of
 * them read the views and assessInfo it sets up.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.privetor.activity.CarConfigureActivity;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.activity.webview.ProvsPriceActivity;
import com.privetor.adapter.CarColorAdapter;
import com.privetor.adapter.DealRecordAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.api.ApiClient;
import com.privetor.component.BarChartView;
import com.privetor.component.DrawableTextView;
import com.privetor.component.LineChartView;
import com.privetor.component.NoItemBarChartView;
import com.privetor.component.NoItemLineChartView;
import com.privetor.component.NoScrollListView;
import com.privetor.component.NoSkipSeekBar;
import com.privetor.component.PriceRangeCircleView;
import com.privetor.data.AssessCarInfo;
import com.privetor.data.AssessCycleInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.CarCost;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DataUtil;
import com.privetor.data.DealRecord;
import com.privetor.data.EvalResultInfo;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.NewCarPriceTrendInfo;
import com.privetor.data.PriceDistributionInfo;
import com.privetor.data.SnacksPriceInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.assess.BuyAssessNewCarPriceInfo;
import com.privetor.data.assess.NewEvalResultBaseInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.LoanInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.JsonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.AppPrefs;
import com.ralrevel.toc.helper2.BannerLoader;
import com.ralrevel.toc.helper2.ImageLoader;
import com.ralrevel.toc.helper2.PopupHelper;
import com.ralrevel.toc.helper2.SpanTextBuilder;
import com.ralrevel.toc.helper2.UrlUtils;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.ralrevel.toc.module.assess.quick.AssessCarConditionView;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.util.ViewUtilKt;
import com.common.crypt.Crypt;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ScrollablePage so a hosting NewAssessResultActivity can read this page's scroll view
 * and its last recorded vertical offset.
 */
public class BuyAssessFragment extends BaseFragment implements NewAssessResultActivity.ScrollablePage {
    private View moreCarView;
    private View carListContainer;
    private View newCarMoreView;
    private View newCarListContainer;
    /**
     * Adapter for the on-sale car list. It reads assessCars directly, so that list is cleared and
     * refilled in place and never replaced.
     */
    private BaseAdapter carListAdapter;
    /**
     * Backing list of cars on sale, shared with carListAdapter. Only its first three entries are
     * ever shown.
     */
    private List<AssessCarInfo> assessCars = new ArrayList<>();
    /**
     * Adapter for the recommended new-car series. It reads newCarPrices, which loadRecommendSeries
     * refills in place.
     */
    private BaseAdapter seriesAdapter;
    private TextView buyPriceText;
    private TextView sellPriceText;
    private TextView saleRateRangeText;
    private TextView dealerPriceText;
    private TextView dealerHighSoldText;
    private TextView dealerLowSoldText;
    private TextView businessPriceText;
    private LinearLayout dealSucceedLayout;
    /**
     * Loan button. handleLoanCheck makes it visible and wires its click only when the server
     * returns a single matching loan entry marked to show.
     */
    private View loanEntry;
    private TextView sellPercentText;
    /**
     * Seller price slider. The code treats progress as 0..100: 0 is the individual low price, 50
     * is the dealer low price and 100 is the dealer high price.
     */
    private NoSkipSeekBar sellSeekBar;
    /**
     * Bottom bar from this layout. When the host is NewAssessResultActivity it is detached here
     * and handed to the activity through updateBottomBar.
     */
    private View bottomBar;
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the fragment base class attaches the returned view.
        return inflater.inflate(R.layout.fragment_buy_assess, container, false);
    }

    @Override
    public void initViews() {
        // The arguments must carry the "info" and "assessInfo" serializables. A missing "info"
        // leaves evalResultInfo null, and the next line then throws.
        evalResultInfo = ((NewEvalResultBaseInfo) getArguments().getSerializable("info"));
        assessInfo = ((BaseAssessInfo) getArguments().getSerializable("assessInfo"));
        evalResult = evalResultInfo.getEvalResult();
        conditionView = (AssessCarConditionView) rootView.findViewById(R.id.v_car_condition);
        conditionView.setFuelType(evalResultInfo.getModelInfo().getFuelType());
        // mContext has to be set before the init calls below, because they build adapters, read
        // resources and simulate clicks through it.
        mContext = getActivity();
        // initPriceSection must come before bindCarInfo. bindCarInfo may simulate a condition
        // click, which calls updatePriceTexts and writes to the price TextViews and the seek bar
        // created here.
        initPriceSection();
        bindCarInfo();
        loadColorAndFactors();
        initDealRecords();
        initPriceTrend();
        initBarChart();
        initCarList();
        initNewCarSection();
        initSeriesResults();
        rootView.findViewById(R.id.tv_buy_car).setOnClickListener(this);
        loanEntry = rootView.findViewById(R.id.tv_buy_car_loan);
        rootView.findViewById(R.id.tv_query_car).setOnClickListener(this);
        // The cost views are looked up after the sections are built. That is enough, because
        // loadCarUseCost only runs later from onFirstShow.
        costText = rootView.findViewById(R.id.cost);
        fuelCostText = rootView.findViewById(R.id.price_range1);
        maintenanceCostText = rootView.findViewById(R.id.price_range2);
        insuranceCostText = rootView.findViewById(R.id.price_range3);
        fuelCircle = rootView.findViewById(R.id.price_range_circleView1);
        maintenanceCircle = rootView.findViewById(R.id.price_range_circleView2);
        insuranceCircle = rootView.findViewById(R.id.price_range_circleView3);
        bottomBar = rootView.findViewById(R.id.ll_bottom_bar);
        bannerFrame = rootView.findViewById(R.id.frm_banner);
        closeBannerButton = rootView.findViewById(R.id.iv_close_banner);
        bannerImage = rootView.findViewById(R.id.image);
        // When hosted by NewAssessResultActivity the bottom bar is taken out of this layout, so
        // that the activity can show one shared bar for all pages.
        if (getActivity() instanceof NewAssessResultActivity) {
            ((ViewGroup) rootView).removeView(bottomBar);
        }

        scrollView = rootView.findViewById(R.id.myScroll);
        // Keeps the latest vertical offset so getPageIndex can report it to the host.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            this.scrollY = scrollY;
        });
        // The banner stays hidden until onBannerLoaded gets an entry with an image URL.
        bannerFrame.setVisibility(View.GONE);
        bannerFrame.setOnClickListener(this);
        closeBannerButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the bottom bar to the host when this page is already the visible one at creation.
        // Later page switches go through setUserVisibleHint.
        if (getUserVisibleHint() && getActivity() instanceof NewAssessResultActivity) {
            NewAssessResultActivity activity = (NewAssessResultActivity) getActivity();
            activity.updateBottomBar(bottomBar);
        }
    }

    /**
     * Called by a pager when the page becomes visible or hidden. The isVisible check skips the bar
     * update when the hint arrives before the fragment's view is shown, which onActivityCreated
     * then covers.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isVisible()) {
                if (getActivity() instanceof NewAssessResultActivity) {
                    NewAssessResultActivity activity = (NewAssessResultActivity) getActivity();
                    activity.updateBottomBar(bottomBar);
                }
            }
        }
    }

    @Override
    public void onFirstShow() {
        // Usage cost always loads. The loan entry loads only when CommonUtils.matchesChannel is
        // false, and the banner only if the user never closed it, which the iv_close_banner click
        // records in preferences.
        loadCarUseCost();
        if (!CommonUtils.matchesChannel(getContext()))
            loadLoanEntry();
        if (!AppPrefs.ClickClosedPrefs.isClickClosed())
            loadBanner();
    }

    private void loadBanner() {
        HashMap<String, String> params = new HashMap<>();
        // Fixed banner slot for this report page.
        params.put("position", "eval_price_middle");//写死
        BannerLoader.loadBanners(getContext(), params, this::onBannerLoaded);
    }

    /**
     * Kotlin callback for BannerLoader, which is why it returns Unit (here null). Only the first
     * entry of the eval_price_middle list is used. A null or empty list leaves the frame hidden.
     */
    private Unit onBannerLoaded(BannerInfo bannerInfo) {
        List<BannerInfo.BannerBean> eval_price_middle = bannerInfo.getEval_price_middle();
        if (null != eval_price_middle && eval_price_middle.size() > 0) {
            BannerInfo.BannerBean bannerBean = eval_price_middle.get(0);
            String image_url = bannerBean.getImage_url();
            String link = bannerBean.getLink();
            if (!CommonUtils.isNotEmpty(image_url)) {
                bannerFrame.setVisibility(View.GONE);
            } else {
                bannerFrame.setVisibility(View.VISIBLE);
                ImageLoader.with(bannerImage)
                        .placeholder(R.drawable.home_banner_default)
                        .error(R.drawable.home_banner_default)
                        .load(image_url);
                // Without a link the image is shown but gets no click listener.
                if (!CommonUtils.isNotEmpty(link))
                    return null;
                bannerImage.setOnClickListener(v -> {
                    // When the banner carries a usable event, it is tracked and its value is
                    // passed to the login route. need_login == 1 makes the route require login
                    // first.
                    if (bannerBean.getEvent() != null && bannerBean.getEvent().notNulll()) {
                        bannerBean.getEvent().oneZhugeTrack();
                        RouteBuilder routeBuilder = RouteBuilder.Companion.with(getActivity()).url(link);
                        LoginRouteKt.routeWithLogin(routeBuilder, bannerBean.getNeed_login() == 1, bannerBean.getEvent().getValue());
                    } else {
                        RouteBuilder routeBuilder = RouteBuilder.Companion.with(getActivity()).url(link);
                        LoginRouteKt.routeWithLogin(routeBuilder, bannerBean.getNeed_login() == 1, null);
                    }
                });
            }
        }
        return null;
    }

    /**
     * Requests recommended series for this model with type "1". The sign is computed only from
     * this two-entry map, not from the default parameters added to the request.
     */
    private void loadRecommendSeries() {
        HashMap<String, String> param = new HashMap<>();
        param.put("model", assessInfo.getModel());
        param.put("type", "1");
        HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .params(param)
                .param("sign", DataUtil.getSignText(getContext(), param))
                .url("util/car/recommend_series_by_type")
                .callback(new HttpHelper.ResultCallback<JsonObjectInfo<BuyAssessNewCarPriceInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BuyAssessNewCarPriceInfo> result) throws Exception {
                        handleRecommend(result);
                    }

                    private void handleRecommend(JsonObjectInfo<BuyAssessNewCarPriceInfo> data) {
                        // A failed response hides the whole new-car section. A successful one
                        // replaces the list contents and shows the section only when at least one
                        // series came back.
                        if (!HttpHelper.isSuccess(data)) {
                            newCarListContainer.setVisibility(View.GONE);
                            return;
                        }
                        List<BuyAssessNewCarPriceInfo.ListInfo> list = data.getData().getList();
                        BuyAssessFragment.this.newCarPrices.clear();
                        BuyAssessFragment.this.newCarPrices.addAll(list);
                        ViewUtilKt.setVisible(BuyAssessFragment.this.newCarListContainer, BuyAssessFragment.this.newCarPrices.size() > 0);
                        BuyAssessFragment.this.seriesAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String msg) {
                        super.onFailed(msg);
                        newCarListContainer.setVisibility(View.GONE);
                    }
                });
    }

    private void initNewCarSection() {
        newCarMoreView = rootView.findViewById(R.id.rl_show_more_new_car);
        newCarMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the entry source, then sets the static NewCarFragment.showNewCarTab flag
                // before opening NaviActivity with the CarFragment extras.
                new Tracker().putParam("来源", "买车查价-新车询底价")
                        .onEvent("进入新车报价页面");
                NewCarFragment.showNewCarTab = true;
                Intent intent = new Intent(getContext(), NaviActivity.class);
                intent.putExtra("showFragment", "CarFragment");
                intent.putExtra("fragment", "CarFragment");
                startActivity(intent);
            }

        });
        newCarListContainer = rootView.findViewById(R.id.ll_new_car_list);
        NoScrollListView listView = (NoScrollListView) rootView.findViewById(R.id.new_car_list);
        listView.setFocusable(false);
        seriesAdapter = new AbstractListAdapter<BuyAssessNewCarPriceInfo.ListInfo>(mContext, newCarPrices, R.layout.item_assess_new_car_list) {

            @Override
            public int getCount() {
                // Guards against a null list, although the field is initialised at declaration.
                if (newCarPrices == null) return 0;
                return newCarPrices.size();
            }

            @Override
            public void convert(CommonViewHolder viewHolder, BuyAssessNewCarPriceInfo.ListInfo item) {
                viewHolder.setText(R.id.text, item.getSeriesName());
                viewHolder.setText(R.id.text2, item.getPrice());
                ImageView img = (ImageView) viewHolder.getView(R.id.img);
                if (CommonUtils.isNotEmpty(item.getPicUrl())) {
                    ViewUtilKt.loadRoundedImage(img, item.getPicUrl(), 6.0f);
                } else {
                    img.setImageResource(R.drawable.button_6dp_f5f5f5);
                }
                // A row counts as last when its seriesId equals the last item's seriesId, and only
                // the last row hides its divider. With duplicate ids, every row sharing the last
                // id hides its divider.
                boolean last = item.getSeriesId().equals(newCarPrices.get(newCarPrices.size() - 1).getSeriesId());
                ViewUtilKt.setVisible(viewHolder.getView(R.id.line_item), !last);
                // Tapping the row opens the local floor-price page; the tv_go button opens the
                // search-order link instead.
                viewHolder.getRootView().setOnClickListener(v -> openLocalSeriesPrice(item));
                viewHolder.getView(R.id.tv_go).setOnClickListener(v -> openReportSeriesPrice(item));
            }
        };
        listView.setAdapter(seriesAdapter);
        loadRecommendSeries();
    }

    /**
     * Tracks the event, then passes the series id and a fixed source class name to
     * WebLinkHelper.openSearchOrderLink.
     */
    private void openReportSeriesPrice(BuyAssessNewCarPriceInfo.ListInfo item) {
        new Tracker().putParam("来源", "买车查价报告询底价").onEvent("估值报告页询底价");
        Intent intent = new Intent();
        intent.putExtra("series", item.getSeriesId());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openSearchOrderLink(getActivity(), intent);
    }

    /**
     * Opens the floor-price web page for the series with its id and name, then tracks the event.
     */
    private void openLocalSeriesPrice(BuyAssessNewCarPriceInfo.ListInfo item) {
        Intent intent = new Intent();
        intent.putExtra("series", item.getSeriesId());
        intent.putExtra("series_name", item.getSeriesName());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
        new Tracker().putParam("来源", "买车查价-新车询底价")
                .onEvent("进入本地新车底价车系页");
    }

    /**
     * Asks the server whether loan type "2" is offered in the car's city. The entry changes only
     * when exactly one non-null item of loan type 2 comes back. Anything else, including a failed
     * response, leaves the button as it was.
     */
    private void loadLoanEntry() {
        HttpHelper.newRequest(this)
                .url("loan_channel/check_show")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("city", assessInfo.getCity())
                .param("loan_type", "2")
                .callback(new HttpHelper.ResultCallback<JsonArrayInfo<LoanInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> result) throws Exception {
                        handleLoanCheck(result);
                    }

                    private void handleLoanCheck(JsonArrayInfo<LoanInfo> result) {
                        if (!HttpHelper.isSuccess(result)) return;
                        ArrayList<LoanInfo> list = result.getData();
                        if(list.size()!=1) return;
                        LoanInfo loanItem = list.get(0);
                        if (loanItem == null) return;
                        if(loanItem.getLoan_type()!=2) return;
                        if (loanItem.getShow() == 1) {
                            loanEntry.setVisibility(View.VISIBLE);
                            loanEntry.setOnClickListener(v -> openLoanPage(loanItem));
                        } else {
                            loanEntry.setVisibility(View.GONE);
                        }
                    }

                    // Builds the loan page URL by appending city, province, model, series and
                    // brand names and ids to the server link. The province values are joined with
                    // "" to make strings, so a null becomes the text "null".
                    private void openLoanPage(LoanInfo loanItem) {
                        int citId = NumberUtils.parseCityId(assessInfo.getCity());
                        String h5Link = UrlUtils.appendParams(loanItem.getLink(),
                                new Pair<>("city_name", Data.getCityName(citId)),
                                new Pair<>("city_id", assessInfo.getCity()),
                                new Pair<>("prov_name", Data.getCityProvinceName(citId) + ""),
                                new Pair<>("prov_id", Data.getCityProvinceID(citId) + ""),
                                new Pair<>("model_name", assessInfo.getModelName()),
                                new Pair<>("model_id", assessInfo.getModel()),
                                new Pair<>("series_id", assessInfo.getSeries()),
                                new Pair<>("brand_id", assessInfo.getBrand())
                        );
                        com.privetor.util.AnalyticsTracker.reportKeyValueEvent("进入购车贷款页面", "来源", "买车估值报告购车贷款");
                        // The page title comes from UrlUtils.loanTypeName for the entry's loan
                        // type and is passed as the old_title route parameter.
                        RouteBuilder routeBuilder = RouteBuilder.Companion.with(getContext()).param("old_title",UrlUtils.loanTypeName(loanItem.getLoan_type()));
                        routeBuilder.open(h5Link);
                    }
                });
    }

    /**
     * Fills the car summary and registers the fragment as click handler for the condition, colour,
     * reset and configuration views. It also applies the server's default condition, so the price
     * section has values on first display.
     */
    private void bindCarInfo() {
        TextView carType = (TextView) rootView.findViewById(R.id.car_type);
        carType.setText(assessInfo.getModelName());
        TextView mile = (TextView) rootView.findViewById(R.id.mile_count);
        // Mileage is shown as stored, followed by the 万公里 unit text.
        mile.setText(assessInfo.getMile() + "万公里");
        TextView regDate = (TextView) rootView.findViewById(R.id.reg_time);
        regDate.setText(assessInfo.getRegDate());
        TextView city = (TextView) rootView.findViewById(R.id.car_city);
        // The city is stored as a numeric id string. A non-numeric value makes parseInt throw
        // here.
        city.setText(Data.getCityName(Integer.parseInt(assessInfo.getCity())));
        TextView disStandard = (TextView) rootView.findViewById(R.id.discharge_standard);
        TextView disText = rootView.findViewById(R.id.tv_standard);
        String fuelType = evalResultInfo.getModelInfo().getFuelType();
        // Fuel type "2" hides both emission-standard views. Every other value, including null,
        // shows them with the model's discharge standard.
        if (fuelType != null && fuelType.equals("2")) {
            disStandard.setVisibility(View.GONE);
            disText.setVisibility(View.GONE);
        } else {
            disStandard.setVisibility(View.VISIBLE);
            disText.setVisibility(View.VISIBLE);
            disStandard.setText(evalResultInfo.getModelInfo().getDischargeStandard());
        }
        if (CommonUtils.isNotEmpty(evalResultInfo.getTip())) {
            MileWarnTipView warnTip = (MileWarnTipView) rootView.findViewById(R.id.mile_warn_tip);
            warnTip.setTip(evalResultInfo.getTip());
        }

        rootView.findViewById(R.id.re_setting).setOnClickListener(this);
        rootView.findViewById(R.id.assess_car_color_rl).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_good).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
        rootView.findViewById(R.id.ll_car_config).setOnClickListener(this);
        carColorText = (TextView) rootView.findViewById(R.id.assess_car_color);
        // Keeps the layout's initial colour text so the re_setting click can restore it.
        carColorDefault = carColorText.getText();

        //默认车况
        NewEvalResultBaseInfo.FactorsInfo factorsInfo = evalResultInfo.getFactors();
        // When a default factor is given, the matching condition button's click is simulated, so
        // prices are computed the same way as for a user tap. A default that matches none of the
        // three factors highlights no button and computes no prices here.
        if (!CommonUtils.isBlank(factorsInfo.getDefaultX())) {
            conditionFactor = Float.valueOf(factorsInfo.getDefaultX());
            refreshConditionButtons(rootView);
            if (conditionFactor == Float.valueOf(factorsInfo.getGood())) {
                onClick(rootView.findViewById(R.id.car_info_good));
            } else if (conditionFactor == Float.valueOf(factorsInfo.getExcellent())) {
                onClick(rootView.findViewById(R.id.car_info_excellent));
            } else if (conditionFactor == Float.valueOf(factorsInfo.getNormal())) {
                onClick(rootView.findViewById(R.id.car_info_nomal));
            }
        }
        initGuidePrice();
    }

    /**
     * Turns a factor back into the condition key for AssessCarConditionView, checking good,
     * excellent and normal in that order. For example, with good=0.95, excellent=1.0 and
     * normal=0.9, the factor 1.0 gives "excellent". Two equal factors resolve to the first one
     * checked, and no match gives "".
     */
    private String getCarConditionKey(float conditionFactor) {
        NewEvalResultBaseInfo.FactorsInfo factorsInfo = evalResultInfo.getFactors();
        String key;
        if (conditionFactor == Float.valueOf(factorsInfo.getGood()))
            key = "good";
        else if (conditionFactor == Float.valueOf(factorsInfo.getExcellent()))
            key = "excellent";
        else if (conditionFactor == Float.valueOf(factorsInfo.getNormal()))
            key = "normal";
        else
            key = "";
        return key;
    }

    /**
     * Takes the root to search so it works on the fragment view and on the popup, which use the
     * same button ids. All three buttons are first reset to the unselected look, then the one
     * matching conditionFactor is highlighted, so exactly one or none ends up selected.
     */
    private void refreshConditionButtons(View rootView) {
        if (evalResultInfo == null) return;
        NewEvalResultBaseInfo.FactorsInfo factorsInfo = evalResultInfo.getFactors();
        rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_new);
        ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(mContext.getResources().getColor(R.color.text3));
        rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_new);
        ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(mContext.getResources().getColor(R.color.text3));
        rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_new);
        ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(mContext.getResources().getColor(R.color.text3));
        if (conditionFactor == Float.valueOf(factorsInfo.getGood())) {
            rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_orange_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (conditionFactor == Float.valueOf(factorsInfo.getExcellent())) {
            rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_orange_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (conditionFactor == Float.valueOf(factorsInfo.getNormal())) {
            rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_orange_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * 初始化卖车价格区域
     */
    private void initPriceSection() {
        View buyCar = rootView.findViewById(R.id.buy_car);
        TextView dateText = (TextView) buyCar.findViewById(R.id.tv_date_code);
        dateText.setText(CommonUtils.currentDateCode());
        sellSeekBar = (NoSkipSeekBar) buyCar.findViewById(R.id.seek_bar_sell);
        // The sell price text is looked up with the butterknife R class id text2 while the other
        // views use the app's R ids.
        sellPriceText = (TextView) buyCar.findViewById(butterknife.R.id.text2);
        buyPriceText = (TextView) buyCar.findViewById(R.id.text1);
        sellPercentText = (TextView) buyCar.findViewById(R.id.text3_bottom);
        sellPercentText.setVisibility(View.VISIBLE);
        buyCar.findViewById(R.id.text3_top).setVisibility(View.GONE);
        saleRateRangeText = (TextView) buyCar.findViewById(R.id.text4);
        sellToPersonText = (TextView) buyCar.findViewById(R.id.text5);
        businessPriceText = (TextView) buyCar.findViewById(R.id.text6);
        individualLowSoldText = buyCar.findViewById(R.id.price1);
        individualPriceText = (TextView) buyCar.findViewById(R.id.price2);
        dealerLowSoldText = (TextView) buyCar.findViewById(R.id.price3);
        dealerPriceText = (TextView) buyCar.findViewById(R.id.price4);
        dealerHighSoldText = (TextView) buyCar.findViewById(R.id.price5);
        sellSeekBar.setThumb(getResources().getDrawable(R.drawable.buy_car_slider));
        sellPriceText.setTextColor(getResources().getColor(R.color.blue2));
        // Price changes are animated through PriceAnimator on the sell price text instead of being
        // set directly.
        sellPriceDisplay = new NewAssessResultActivity.PriceAnimator(sellPriceText);
        buyPriceText.setText(getResources().getString(R.string.buy_car_price));
        // Until the first sale-rate response arrives, the percent line shows 0%.
        sellPercentText.setText(getResources().getString(R.string.sell_percent_1) + "0%" + getResources().getString(R.string.sell_percent_2));
        sellToPersonText.setText(getResources().getString(R.string.sell_to_person));
        businessPriceText.setText(getResources().getString(R.string.business_price));
        sellSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Code that moves the slider sets seekBarTouched to false first. The first
                // progress callback after that is skipped and re-arms the flag, so only later
                // changes reprice the text.
                if (seekBarTouched)
                    updatePriceByProgress(progress, sellPriceText);
                seekBarTouched = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MobclickAgent.onEvent(mContext, "dealer_sell");
                AnalyticsTracker.getInstance().trackAssessPriceSlider("卖车价滑块");
                // When the drag ends, the sale rate is fetched for the price now displayed, which
                // may be a value set by the slider.
                updateSaleRate(sellPriceText.getText().toString());
            }
        });
    }

    /**
     * 更新滑块滑动时的显示价格
     */
    private void updatePriceByProgress(int progress, TextView sellPriceText) {
        if (evalResult == null)
            return;
        float percent = progress / 100.0f;
        float individual_price = Float.valueOf(evalResult.getIndividual_low_sold_price()) * conditionFactor * colorFactor;
        float low = Float.valueOf(evalResult.getDealer_low_sold_price()) * conditionFactor * colorFactor;
        float high = Float.valueOf(evalResult.getDealer_high_sold_price()) * conditionFactor * colorFactor;
        // Both branches give the dealer low price at progress 50, so the two halves join at the
        // midpoint.
        if (progress <= 50) { // 个人价格 -> interval 价格
            float dest = individual_price + (low - individual_price) * percent * 2;
            clampPrices(new float[]{dest, low, high});
            sellPriceText.setText(priceFormat.format(dest));
        } else if (progress > 50) { // interval 价格 -> maxPrice
            float dest = low + (high - low) * ((progress - 50) / 100.0f) * 2;
            clampPrices(new float[]{dest, low, high});
            sellPriceText.setText(priceFormat.format(dest));
        }
    }

    /**
     * Clamps the first element of a three-element array into the range [prices[1], prices[2]],
     * writing the result back into that array. For example {18, 12, 16} becomes 16 and {10, 12,
     * 16} becomes 12. The upper bound is applied first, so if the low bound is above the high
     * bound the low bound wins. Arrays of any other length are left untouched.
     */
    private void clampPrices(float... prices) {
        if (prices.length != 3)
            return;
        if (prices[0] >= prices[2])
            prices[0] = prices[2];
        if (prices[0] <= prices[1])
            prices[0] = prices[1];
    }

    /**
     * Shows the guide price label (line one) and the new-car price label (line two). Without a
     * label object nothing changes and the layout defaults stay.
     */
    private void initGuidePrice() {
        CarBaseInfo.NewCarPriceLabel newCarPriceLabel = evalResultInfo.getNewCarPriceLabel();
        if (newCarPriceLabel == null)
            return;
        TextView guidePriceTv = (TextView) rootView.findViewById(R.id.tv_guide_price);
        TextView tvNewCar = rootView.findViewById(R.id.tv_new_car);
        DrawableTextView dtMore = rootView.findViewById(R.id.dt_more);
        SpanTextBuilder labelOnePriceBuilder = new SpanTextBuilder();
        //第一条
        labelOnePriceBuilder.appendText(newCarPriceLabel.getLabel_one() + "  ");
        // has_middle_line == 1 strikes through the first price.
        if (newCarPriceLabel.getHas_middle_line() == 1) {
            labelOnePriceBuilder.appendSpan(newCarPriceLabel.getLabel_one_price(), new StrikethroughSpan());
        } else {
            labelOnePriceBuilder.appendText(newCarPriceLabel.getLabel_one_price());
        }
        labelOnePriceBuilder.applyTo(guidePriceTv);
        //第二条
        String labelTwoPriceResult = newCarPriceLabel.getLabel_two();
        // click_able == 1 shows the more arrow and the second line with its price in orange. It
        // also makes rl_new_car open the series page through onClick.
        if (newCarPriceLabel.getClick_able() == 1) { //可点击
            dtMore.setVisibility(View.VISIBLE);
            tvNewCar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_new_car).setOnClickListener(this);
            new SpanTextBuilder()
                    .appendText(labelTwoPriceResult + "  ")
                    .appendSpan(newCarPriceLabel.getLabel_two_price(), new ForegroundColorSpan(Color.parseColor("#ff6600")))
                    .applyTo(tvNewCar);
        } else { //不可点击
            // When the label is not clickable, the second line appears only if its text contains
            // 停售. Otherwise it keeps its layout visibility.
            if (labelTwoPriceResult.contains("停售")) {
                tvNewCar.setVisibility(View.VISIBLE);
                tvNewCar.setText(labelTwoPriceResult);
            }
        }
    }

    /**
     * One handler for the fragment's views and for the popup's views, because the popup registers
     * this fragment for the same ids. bindCarInfo also calls it directly to apply the default
     * condition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Persists the close, so onFirstShow skips loading the banner on later report pages.
            case R.id.iv_close_banner:
                AppPrefs.ClickClosedPrefs.markClickClosed();
                bannerFrame.setVisibility(View.GONE);
                break;
            case R.id.tv_closed:
                // The popup is only dismissed while it is showing and the activity is not
                // finishing.
                if (colorPopup.isShowing() && !mContext.isFinishing()) {
                    colorPopup.dismiss();
                }
                break;
            case R.id.car_info_excellent:
                // The three condition cases share one pattern. Set the factor from the server's
                // factors, redraw the buttons and condition view, clear seekBarTouched so the
                // slider move inside updatePriceTexts is ignored, then reprice with condition
                // times colour.
                hideKeyboard();
                if (evalResult != null && evalResultInfo != null) {
                    conditionFactor = Float.valueOf(evalResultInfo.getFactors().getExcellent());
                    refreshConditionButtons(rootView);
                    conditionView.setCarCondition(getCarConditionKey(conditionFactor));
                    seekBarTouched = false;
                    updatePriceTexts(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_good:
                hideKeyboard();
                if (evalResult != null && evalResultInfo != null) {
                    conditionFactor = Float.valueOf(evalResultInfo.getFactors().getGood());
                    refreshConditionButtons(rootView);
                    conditionView.setCarCondition(getCarConditionKey(conditionFactor));
                    seekBarTouched = false;
                    updatePriceTexts(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_nomal:
                hideKeyboard();
                if (evalResult != null && evalResultInfo != null) {
                    conditionFactor = Float.valueOf(evalResultInfo.getFactors().getNormal());
                    refreshConditionButtons(rootView);
                    conditionView.setCarCondition(getCarConditionKey(conditionFactor));
                    seekBarTouched = false;
                    updatePriceTexts(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            // Clears the colour choice and goes back to the default condition. Prices are
            // recomputed with the default factors.
            case R.id.re_setting:
                MobclickAgent.onEvent(mContext, "re_setting");
                hideKeyboard();
                // -1 means no colour is preselected the next time the colour grid is built.
                selectedColorIndex = -1;
                colorFactor = 1.0f;
                carColorText.setText(carColorDefault);
                seekBarTouched = false;
                if (evalResult != null && evalResultInfo != null) {
                    conditionFactor = Float.valueOf(evalResultInfo.getFactors().getDefaultX());
                    refreshConditionButtons(rootView);
                    String key = getCarConditionKey(conditionFactor);
                    conditionView.setCarCondition(key);
                    updatePriceTexts(evalResult, conditionFactor * colorFactor, true);
                }
                break;
            case R.id.assess_car_color_rl:
                AnalyticsTracker.getInstance().trackAssessSelectBodyColor("估值报告");
                MobclickAgent.onEvent(mContext, "car_color_chose");
                hideKeyboard();
                // The colour popup only opens once loadColorAndFactors has filled colorMap.
                // Otherwise a toast is shown and a fresh load starts in the background, so a later
                // tap can succeed.
                if (colorMap.size() > 0)
                    showColorOrConditionDialog(true);
                else {
                    showToast("暂无颜色数据");
                    loadColorAndFactors();//重新加载颜色数据
                }
                break;
            case R.id.rl_new_car:
                MobclickAgent.onEvent(getActivity(), "EvalReport_moreNewCar");
                openSeriesPage();
                break;
            case R.id.show_allprice_rl:
                openProvsPrice();
                break;
            case R.id.rl_show_more_assess_history:
                openMoreAssessHistory();
                break;
            // The same id is registered as a click target in initViews.
            case R.id.tv_buy_car: {
                com.privetor.util.AnalyticsTracker.reportKeyValueEvent("进入车源列表二级页面", "来源", "买车查价报告");
                MobclickAgent.onEvent(mContext, "quickreport_buycar");
                // Opens the filtered car list for this brand, series, province and city, with the
                // names taken from the model info.
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId(assessInfo.getBrand());
                subscribeInfo.setSeriesId(assessInfo.getSeries());
                subscribeInfo.setBrandName(evalResultInfo.getModelInfo().getBrandName());
                subscribeInfo.setSeriesName(evalResultInfo.getModelInfo().getSname());
                subscribeInfo.setProvId(assessInfo.getProv());
                subscribeInfo.setCityId(assessInfo.getCity());
                Intent intent = new Intent(mContext, FilterCarListActivity.class);
                intent.putExtra("subscribeInfo", subscribeInfo);
                intent.putExtra("flag", "car_detail_from_assess_taoche".trim());
                intent.putExtra("last_class_name", "AssessResultActivity");
                startActivity(intent);
                break;
            }
            case R.id.tv_query_car:
                AnalyticsTracker.getInstance().trackEnterMaintenanceQuery("买车查价报告页");
                startActivity(new Intent(getActivity(), MaintenanceQueryActivity.class));
                break;
            case R.id.ll_car_config: {
                Intent intent = new Intent(getActivity(), CarConfigureActivity.class);
                intent.putExtra("info", assessInfo);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shows the query menu from PopupHelper anchored to the given view.
     */
    private void showHelpTip(View v) {
        PopupHelper.showQueryMenu(getContext(), v);
    }

    /**
     * Opens the bottom popup in colour mode or condition mode. The PopupWindow is built once and
     * reused; later calls only switch the visible part, title and adapter.
     */
    protected void showColorOrConditionDialog(boolean isShowColor) {
        if (colorPopup == null) {
            View popupView = mContext.getLayoutInflater().inflate(R.layout.layout_assess_dialog, null, false);
            colorPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPopup.setFocusable(true);
            colorPopup.setAnimationStyle(R.style.assess_dialog_anim);
            // A transparent background drawable together with setOutsideTouchable lets a touch
            // outside the popup dismiss it.
            colorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            colorPopup.setOutsideTouchable(true);
            setWindowAlpha(0.5f);
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the popup, however it happens, restores the dimmed window to full
                    // opacity.
                    setWindowAlpha(1f);
                }
            });
            popupView.findViewById(R.id.tv_closed).setOnClickListener(this);
            popupView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
            popupView.findViewById(R.id.car_info_good).setOnClickListener(this);
            popupView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
            colorGrid = (GridView) popupView.findViewById(R.id.gv_car_color);
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position gives the colour name, and the name gives the factor
                    // string from colorMap. That factor replaces colorFactor and prices are
                    // recomputed with the current condition. A null evalResult still records the
                    // chosen name and index but leaves the prices.
                    AnalyticsTracker.getInstance().trackAssessChangeBodyColor(colorAdapter.getColorName(position));
                    carColorText.setText("车身颜色：" + colorAdapter.getColorName(position));
                    String colorValue = colorMap.get(colorAdapter.getColorName(position));
                    selectedColorIndex = position;
                    if (evalResult != null) {
                        colorFactor = Float.valueOf(colorValue);
                        seekBarTouched = false;
                        updatePriceTexts(evalResult, Float.valueOf(colorValue) * conditionFactor, false);
                    }
                    if (colorPopup.isShowing() && !mContext.isFinishing()) {
                        colorPopup.dismiss();
                    }
                }
            });
        }
        View popupView = colorPopup.getContentView();

        // Dims the window on every show, not only when the popup is first created.
        setWindowAlpha(0.5f);
        TextView title = (TextView) popupView.findViewById(R.id.tv_title_car);
        if (isShowColor) {
            popupView.findViewById(R.id.ll_car_residual).setVisibility(View.GONE);
            colorGrid.setVisibility(View.VISIBLE);
            // A new adapter is built on each colour show, so it picks up the latest colorMap and
            // marks selectedColorIndex.
            colorAdapter = new CarColorAdapter(mContext, colorMap, selectedColorIndex);
            colorGrid.setAdapter(colorAdapter);
            title.setText("请选择车身颜色");
        } else {
            title.setText("请选择车况");
            popupView.findViewById(R.id.ll_car_residual).setVisibility(View.VISIBLE);
            colorGrid.setVisibility(View.GONE);
            refreshConditionButtons(popupView);
        }
        colorPopup.update();
        // Anchored to the host activity's assess_ll view, so the host layout must contain that id.
        colorPopup.showAtLocation((View) getActivity().findViewById(R.id.assess_ll), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches colour factors for the model and city on a worker thread. The response's "success"
     * field holds a JSON object string that is parsed again into name-to-value pairs. For example
     * {"success": {"white": "1.02"}} gives colorMap {white=1.02}. Failures are only logged, and
     * the map keeps its old contents.
     */
    public void loadColorAndFactors() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String model_id = assessInfo.getModel();
                String city_id = assessInfo.getCity();
                String url = "common/CarController/getCarColorAndFactors?";
                url = url + "model=" + model_id + "&city=" + city_id;
                DataLoader.HTTPResult result = dataLoader.getBaseResult(url, null, false);
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        String success = json.getString("success");
                        json = new JSONObject(success);
                        Map<String, String> map = new HashMap<String, String>();
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = json.getString(key);
                            map.put(key, value);
                        }
                        // The new entries are swapped in on the main thread, so colorMap is only
                        // changed on the thread that reads it for the popup and clicks.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            colorMap.clear();
                            colorMap.putAll(map);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().setAttributes(lp);
    }

    public void hideKeyboard() {
        UiHelper.hideKeyboard(rootView);
        // Requesting focus on the root takes focus away from any input field after the keyboard is
        // hidden.
        rootView.requestFocus();
    }

    /**
     * Opens the province price page. The query values go as one JSON string in the "params" extra,
     * with type fixed to dealer_price.
     */
    private void openProvsPrice() {
        Map<String, String> x = new HashMap<String, String>();
        x.put("prov", assessInfo.getProv());
        x.put("city", assessInfo.getCity());
        x.put("model", assessInfo.getModel());
        x.put("mile", assessInfo.getMile());
        x.put("regDate", assessInfo.getRegDate());
        x.put("type", "dealer_price");
        Intent starter = new Intent(getActivity(), ProvsPriceActivity.class);
        starter.putExtra("params", new Gson().toJson(x));
        startActivity(starter);
    }

    /**
     * Rescales the sold prices by factor (condition times colour) and shows them with two
     * decimals. It then animates the sell price to the scaled dealer price, fetches its sale rate
     * and moves the slider to match. For example, low 12, dealer 14 and high 16 give progress
     * ((1400 - 1200) / (1600 - 1200)) * 50 + 50 = 75, which maps back to 14 in
     * updatePriceByProgress.
     */
    private void updatePriceTexts(EvalResultInfo evalResult, float factor, boolean resetCondition) {
        float buy = Float.valueOf(evalResult.getDealer_low_buy_price());
        float individual_low = Float.valueOf(evalResult.getIndividual_low_sold_price()) * factor;
        float low = Float.valueOf(evalResult.getDealer_low_sold_price()) * factor;
        float high = Float.valueOf(evalResult.getDealer_high_sold_price()) * factor;
        float dealer_buy = Float.valueOf(evalResult.getDealer_buy_price());
        float dealer = Float.valueOf(evalResult.getDealer_price()) * factor;
        float individual_price = Float.valueOf(evalResult.getIndividual_price()) * factor;
        individualLowSoldText.setText(MessageFormat.format("{0}", priceFormat.format(individual_low)));
        individualPriceText.setText(MessageFormat.format("{0}", priceFormat.format(individual_price)));

        dealerLowSoldText.setText(MessageFormat.format("{0}", priceFormat.format(low)));
        dealerPriceText.setText(MessageFormat.format("{0}", priceFormat.format(dealer)));
        dealerHighSoldText.setText(MessageFormat.format("{0}", priceFormat.format(high)));
        //调用显示价格动画，并且和滑块联动
        sellPriceDisplay.animateTo(priceFormat.format(dealer));
        updateSaleRate(String.valueOf(dealer));
        // Callers set seekBarTouched to false before this call, so the progress callback it
        // triggers is skipped and does not overwrite the animated price.
        sellSeekBar.setProgress((int) (((dealer * 100 - low * 100) / (high * 100 - low * 100)) * 50) + 50);
    }

    /**
     * Skips empty prices and the exact text "0". Otherwise it normalises the price with
     * CommonUtils.toFloatOrMax and sends it with the serialised valuation and the current factors
     * as strings.
     */
    private void updateSaleRate(String price) {
        if (TextUtils.isEmpty(price) || price.equals("0"))
            return;
        price = String.valueOf(CommonUtils.toFloatOrMax(price));
        fetchSaleRate(price, 76, JsonUtils.toJson(evalResult), conditionFactor + "", colorFactor + "");
    }

    /**
     * Queries the sale rate on a worker thread. The parameters are URL-encoded into the query
     * string, and an encoding failure is swallowed, so the request goes out with the bare path. A
     * failed request or unparsable body shows a toast through showToast3, because this runs off
     * the main thread.
     */
    public void fetchSaleRate(final String prePrice, int apiVersion, final String evalResult, final String levelFactor, final String colorFactor) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder get = new StringBuilder("app/SaleRate/calcSoldPercent?");
                Map<String, String> x = new HashMap<String, String>();
                x.put("provId", assessInfo.getProv());
                x.put("cityId", assessInfo.getCity());
                x.put("modelId", assessInfo.getModel());
                x.put("regDate", assessInfo.getRegDate());
                x.put("mileAge", assessInfo.getMile());
                x.put("prePrice", prePrice);
                x.put("evalResult", evalResult);
                x.put("levelFactor", levelFactor);
                x.put("colorFactor", colorFactor);
                try {
                    get.append(DataLoader.getPostDataString(x));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(get.toString(), null, false);
                if (result.success) {
                    try {
                        // The JSONObject parse throws for a body that is not a JSON object, which
                        // sends it to the catch and its toast before Gson maps the data.
                        JSONObject json = new JSONObject(result.data);
                        final AssessCycleInfo info = new Gson().fromJson(result.data, AssessCycleInfo.class);
                        if (info != null) {
                            showSaleRate(info);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast3("网络异常");
                    }
                } else {
                    showToast3(result.msg);
                }
            }
        });
    }

    /**
     * Called from the worker thread. isAdded is checked before posting and again on the UI thread,
     * because the fragment can detach in between and getResources would then fail. An empty sale
     * rate leaves the texts unchanged.
     */
    private void showSaleRate(final AssessCycleInfo info) {
        if (!isAdded())
            return;
        if (TextUtils.isEmpty(info.getSaleRate()))
            return;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    saleRateRangeText.setText(getResources().getString(R.string.sell_price_around_1) + info.getMin() + "-" + info.getMax() + getResources().getString(R.string.sell_price_around_2));
                    Spannable spannable = new SpannableString(
                            MessageFormat.format(getResources().getString(R.string.sell_percent_1) + "{0}%" + getResources().getString(R.string.sell_percent_2), info.getSaleRate()));
                    // Colours characters 1 up to saleRate length + 2 (exclusive). For a rate of
                    // "85" that is characters 1 to 3.
                    spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.retail_tip)), 1, info.getSaleRate().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sellPercentText.setText(spannable);
                }
            }
        });
    }

    /**
     * Opens the assess history page. regDate is split by position, so "yyyy-MM" gives regYear from
     * characters 0–3 and regMonth from character 5 on. Values of five characters or fewer skip
     * both.
     */
    private void openMoreAssessHistory() {
        Intent intent = new Intent();
        Map<String, String> x = new HashMap<String, String>();
        x.put("brandId", assessInfo.getBrand());
        x.put("seriesId", assessInfo.getSeries());
        x.put("modelId", assessInfo.getModel());
        if (assessInfo.getRegDate() != null && assessInfo.getRegDate().length() > 5) {
            x.put("regYear", assessInfo.getRegDate().substring(0, 4));
            x.put("regMonth", assessInfo.getRegDate().substring(5, assessInfo.getRegDate().length()));
        }
        // Model year, model price and the serialised valuation are only added when both the year
        // and the price are present.
        if (evalResultInfo != null && evalResultInfo.getModelInfo().getYear() != null && evalResultInfo.getModelInfo().getPrice() != null) {
            x.put("modelYear", evalResultInfo.getModelInfo().getYear());
            x.put("modelPrice", evalResultInfo.getModelInfo().getPrice());
            intent.putExtra("result", JsonUtils.toJson(evalResult));
        }
        x.put("mile", assessInfo.getMile());
        x.put("provId", assessInfo.getProv());
        x.put("cityId", assessInfo.getCity());
        x.put("domain", DataLoader.CURRENT_SERVER);
        x.put("priceType", "2");
        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new Gson().toJson(x));
        startActivity(intent);
    }

    /**
     * Opens the local floor-price page for the whole series. It does nothing when the valuation
     * wrapper is missing.
     */
    private void openSeriesPage() {
        if (evalResultInfo == null)
            return;
        com.privetor.util.AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "买车查价报告");
        AnalyticsTracker.getInstance().trackSeriesPage(evalResultInfo.getModelInfo().getBrandName(), evalResultInfo.getModelInfo().getSname(), "估值报告-更多");
        Intent intent = new Intent();
        intent.putExtra("series", assessInfo.getSeries());
        intent.putExtra("series_name", evalResultInfo.getModelInfo().getSname());
        intent.putExtra("brand", assessInfo.getBrand());
        intent.putExtra("brandName", evalResultInfo.getModelInfo().getBrandName());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
    }

    /**
     * Deal records shared with dealRecordAdapter, replaced in place by handleRecords.
     */
    private List<DealRecord> dealRecords = new ArrayList<>();
    private DealRecordAdapter dealRecordAdapter;
    private RelativeLayout dealMoreView;
    private RelativeLayout allPriceRow;
    private NestedScrollView scrollView;
    private FrameLayout bannerFrame;
    private ImageView closeBannerButton;
    private ImageView bannerImage;
    /**
     * Condition and colour multipliers applied to every sold price. 1.0 means no adjustment, and
     * both return to 1.0 or the default condition on re_setting.
     */
    private float conditionFactor = 1.0f;
    private float colorFactor = 1.0f;
    /**
     * Last vertical offset of the scroll view, returned by getPageIndex.
     */
    private int scrollY = 0;

    /**
     * Fetches the price distribution for a dealer price on a worker thread. Each element of the
     * "success" array becomes a PriceDistributionInfo with that dealer price and the element's
     * level and rate. A parse failure shows a server-error toast.
     */
    public void loadPriceDistribution(final String dealer_price) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<PriceDistributionInfo> priceDistributionInfos = new ArrayList<>();
                StringBuilder get = new StringBuilder("app/EvalResult/getPriceDistribution?");
                Map<String, String> x = new HashMap<String, String>();
                x.put("prov", assessInfo.getProv());
                x.put("regDate", assessInfo.getRegDate());
                x.put("model", assessInfo.getModel());
                x.put("dealerPrice", dealer_price);
                try {
                    get.append(DataLoader.getPostDataString(x));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(get.toString(), null, false);
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        JSONArray array = json.getJSONArray("success");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = (JSONObject) array.get(i);
                            PriceDistributionInfo priceDistributionInfo = new PriceDistributionInfo();
                            priceDistributionInfo.setPrice(String.valueOf(dealer_price));
                            priceDistributionInfo.setLevel(jsonObject.getString("level"));
                            priceDistributionInfo.setRate(jsonObject.getString("rate"));
                            priceDistributionInfos.add(priceDistributionInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast3("服务器异常");
                    }
                } else
                    showToast3(result.msg);
            }
        });
    }

    /**
     * Posts a toast to the main looper, so worker threads can report errors.
     */
    private void showToast3(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * The car being valued (province, city, brand, series, model, mileage, registration date),
     * read from the "assessInfo" argument. Every request in this fragment is built from it.
     */
    private BaseAssessInfo assessInfo;
    /**
     * The server's raw price set. Each sold price in it is multiplied by the condition and colour
     * factors before display.
     */
    private EvalResultInfo evalResult;
    private NewEvalResultBaseInfo evalResultInfo;
    /**
     * The host activity, set in initViews and used for resources, windows and running code on the
     * UI thread.
     */
    private Activity mContext;
    private NewAssessResultActivity.PriceAnimator sellPriceDisplay;
    private AssessCarConditionView conditionView;

    /**
     * Loads recent deal records. regDate must split on "-" into exactly two parts; for example
     * "2018-06" gives regYear 2018 and regMonth 06. Any other shape sends no request.
     */
    public void loadDealRecords(String modelYear) {
        String[] regDateStr = assessInfo.getRegDate().split("-");
        if (regDateStr.length != 2)
            return;
        Map<String, String> param = new HashMap<>();
        param.put("provId", assessInfo.getProv());
        param.put("cityId", assessInfo.getCity());
        param.put("brandId", assessInfo.getBrand());
        param.put("modelId", assessInfo.getModel());
        param.put("seriesId", assessInfo.getSeries());
        param.put("regYear", regDateStr[0]);
        param.put("modelYear", modelYear);
        param.put("mile", assessInfo.getMile());
        param.put("regMonth", regDateStr[1]);
        StringBuilder sb = new StringBuilder();
        // The sign source joins key names and values in this fixed order. It leaves out mile and
        // regMonth, so changing the order or the set of keys changes the encrypted sign sent with
        // the request.
        sb.append("provId").append(param.get("provId"))//
                .append("cityId").append(param.get("cityId"))//
                .append("brandId").append(param.get("brandId"))//
                .append("seriesId").append(param.get("seriesId"))
                .append("modelId").append(param.get("modelId"))//
                .append("modelYear").append(param.get("modelYear"))
                .append("regYear").append(param.get("regYear"));
        param.put("sign", Crypt.getEncryptText(getContext(), sb.toString()));

        // Runs on the Rx io scheduler and delivers on the main thread. Errors are ignored, so the
        // section keeps its previous state.
        ApiClient.getJsonElement(false, ApiClient.TYPE_DEFAULT, "app/EvalResult/getHistoryCarListSign", param)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleRecords((JsonElement) obj);
                    }

                    // A null parse result keeps the old records. Otherwise the shared list is
                    // refilled, visibility is updated and the list is passed to the adapter. Parse
                    // exceptions are only logged.
                    private void handleRecords(JsonElement obj) {
                        try {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<DealRecord>>() {
                            }.getType();
                            List myList = gson.fromJson(obj.toString(), listType);
                            if (myList == null)
                                return;
                            dealRecords.clear();
                            dealRecords.addAll(myList);
                            updateDealVisibility();
                            dealRecordAdapter.setRecords(dealRecords);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds the deal record list and starts loading with the model year from the valuation. The
     * adapter is given the selected model id from assessInfo.
     */
    private void initDealRecords() {
        dealMoreView = (RelativeLayout) rootView.findViewById(R.id.rl_show_more_assess_history);
        dealMoreView.setOnClickListener(this);
        dealSucceedLayout = (LinearLayout) rootView.findViewById(R.id.rl_deal_succeed);
        NoScrollListView noScrollListView = (NoScrollListView) rootView.findViewById(R.id.deal_record);
        noScrollListView.setFocusable(false);
        dealRecordAdapter = new DealRecordAdapter(mContext, dealRecords);
        dealRecordAdapter.setSelectedModelId(assessInfo.getModel());
        noScrollListView.setAdapter(dealRecordAdapter);
        loadDealRecords(evalResultInfo.getModelInfo().getYear());
    }

    /**
     * Hides the section when there are no records, and shows the more link only when there are
     * more than five.
     */
    private void updateDealVisibility() {
        if (dealRecords.size() == 0) {
            dealSucceedLayout.setVisibility(View.GONE);
        } else {
            dealSucceedLayout.setVisibility(View.VISIBLE);
        }
        if (dealRecords.size() <= 5) {
            dealMoreView.setVisibility(View.GONE);
        } else {
            dealMoreView.setVisibility(View.VISIBLE);
        }
    }

    private NoItemLineChartView priceTrendChart;
    private ImageView lastMonthArrow;
    private TextView lastMonthRateText;
    private ImageView lastYearArrow;
    private TextView lastYearRateText;
    /**
     * Binds the new-car trend chart and its rate views. The chart's reload action re-runs
     * loadPriceTrend.
     */
    private void initPriceTrend() {
        priceTrendChart = rootView.findViewById(R.id.linechart_new_car_price_trend);
        lastMonthArrow = rootView.findViewById(R.id.img_last_month_rate);
        lastMonthRateText = rootView.findViewById(R.id.tv_last_month_rate);
        lastYearArrow = rootView.findViewById(R.id.img_last_year_rate);
        lastYearRateText = rootView.findViewById(R.id.tv_last_year_rate);
        priceTrendChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPriceTrend();
            }
        });
        loadPriceTrend();
    }

    /**
     * Posts province, city and model for the new-car price trend on a worker thread and hands the
     * parsed result to showPriceTrend on the UI thread. A failed request or parse error leaves the
     * chart as it was.
     */
    public void loadPriceTrend() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder get = new StringBuilder("util/car/new_car_price_trend?");
                Map<String, String> x = new HashMap<String, String>();
                x.put("prov", assessInfo.getProv());
                x.put("city", assessInfo.getCity());
                x.put("model", assessInfo.getModel());
                DataLoader.HTTPResult result = dataLoader.doPost("util/car/new_car_price_trend?", x);
                if (result.success) {
                    try {
                        final NewCarPriceTrendInfo trendInfo = JsonUtils.fromJson(result.data, NewCarPriceTrendInfo.class);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPriceTrend(trendInfo);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Plots at most the last six trend points; for example, ten entries plot indices 4 to 9. A
     * price that is not a number is plotted as 0 with its date. With no trend entries the whole
     * new-car block is hidden. A null result changes nothing.
     */
    private void showPriceTrend(NewCarPriceTrendInfo trendInfo) {
        if (trendInfo == null) {
            return;
        }
        List<NewCarPriceTrendInfo.NewCarPriceInfo> trends = trendInfo.getTrends();
        List<LineChartView.ItemInfo> itemInfos = new ArrayList<>();
        int count;
        if (trends != null && trends.size() > 0) {
            count = trends.size();
            int start;
            if (count < 6) {
                start = 0;
            } else {
                start = count - 6;
            }
            for (int i = start; i < count; i++) {
                NewCarPriceTrendInfo.NewCarPriceInfo newCarPriceInfo = trends.get(i);
                try {
                    float price = Float.valueOf(newCarPriceInfo.getPrice());
                    itemInfos.add(new LineChartView.ItemInfo(price, newCarPriceInfo.getTrend_date()));
                } catch (NumberFormatException e) {
                    itemInfos.add(new LineChartView.ItemInfo(0f, newCarPriceInfo.getTrend_date()));
                }
            }
            rootView.findViewById(R.id.ll_text_price).setVisibility(View.VISIBLE);
            String lastMonth = trendInfo.getLast_month();
            String lastYear = trendInfo.getLast_year();
            Log.d("NewCarPrice","2.1 = "+ CommonUtils.roundTwoDecimals(Double.valueOf(2.1))+"----------- 21.0 = "+CommonUtils.formatStringTwoDecimals("21.0"));
            // Month-on-month and year-on-year rates go through the same formatter, so an empty
            // rate shows "--".
            showRateChange(lastMonth, lastMonthArrow, lastMonthRateText);
            showRateChange(lastYear, lastYearArrow, lastYearRateText);

            priceTrendChart.setPrices(itemInfos);
        } else {
            rootView.findViewById(R.id.new_car).setVisibility(View.GONE);
        }
    }

    private NoItemBarChartView priceBarChart;
    /**
     * Written by the worker thread in loadSameAreaPrices, then read by showBarChart on the UI
     * thread after the post.
     */
    private List<SnacksPriceInfo> snacksPrices;
    /**
     * Binds the province price chart and the all-prices row. The chart's reload action re-runs
     * loadSameAreaPrices.
     */
    private void initBarChart() {
        priceBarChart = (NoItemBarChartView) rootView.findViewById(R.id.price_barchart);
        allPriceRow = (RelativeLayout) rootView.findViewById(R.id.show_allprice_rl);
        allPriceRow.setOnClickListener(this);
        priceBarChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSameAreaPrices();
            }
        });
        loadSameAreaPrices();
    }


    /**
     * Fetches the car's valuation in other areas on a worker thread. The response's "success"
     * field holds an object whose "prices" array is mapped to SnacksPriceInfo entries. Parse
     * failures are only logged.
     */
    public void loadSameAreaPrices() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder get = new StringBuilder("app/EvalResult/getSameAreaEvalPricesSign?");
                Map<String, String> x = new HashMap<String, String>();
                x.put("prov", assessInfo.getProv());
                x.put("city", assessInfo.getCity());
                x.put("model", assessInfo.getModel());
                x.put("brand", assessInfo.getBrand());
                x.put("series", assessInfo.getSeries());
                x.put("regDate", assessInfo.getRegDate());
                x.put("mile", assessInfo.getMile());
                x.put("app_type", "android");
                x.put("car_type", "0");
                x.put("type", "dealer_price");

                //sign字段
                StringBuilder sb = new StringBuilder();
                // The sign source is a fixed sequence of keys and values. It leaves out brand,
                // series and app_type even though they are sent, so it must stay in step with the
                // parameters the server signs.
                sb.append("car_type").append("0").append("prov").append(assessInfo.getProv())
                        .append("city").append(assessInfo.getCity()).append("mile").append(assessInfo.getMile())
                        .append("model").append(assessInfo.getModel()).append("regDate").append(assessInfo.getRegDate())
                        .append("type").append("dealer_price");
                x.put("sign", Crypt.getEncryptText(getContext(), sb.toString()));

                try {
                    get.append(DataLoader.getPostDataString(x));
                } catch (Exception e) {
                }
                DataLoader.HTTPResult result = dataLoader.getBaseResult(get.toString(), null, false);
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject(result.data);
                        String success = json.getString("success");
                        success = new JSONObject(success).getString("prices");
                        List<SnacksPriceInfo> snacksPrices = new Gson().fromJson(success, new TypeToken<ArrayList<SnacksPriceInfo>>() {
                        }.getType());
                        BuyAssessFragment.this.snacksPrices = snacksPrices;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBarChart();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Shows a price change rate with its arrow. A missing rate shows "--" with no arrow.
     */
    private void showRateChange(String rate, ImageView arrow, TextView rateText) {
        if (!CommonUtils.isNotEmpty(rate)) {
            arrow.setVisibility(View.GONE);
            rateText.setText("--");
        } else {
            arrow.setVisibility(View.VISIBLE);
            String formatted = CommonUtils.formatStringTwoDecimals(rate);
            // Any "-" in the formatted text counts as a fall. substring(1) then drops the leading
            // sign, so "-1.23" shows as "1.23%" with the down arrow.
            if (formatted.contains("-")) {
                arrow.setImageResource(R.drawable.price_trend_down_icon);
                // isAdded guards getResources, which throws once the fragment is detached. The
                // text is still set in that case.
                if (isAdded())
                    rateText.setTextColor(getResources().getColor(R.color.price_trend_down));
                rateText.setText(formatted.substring(1) + "%");
            } else {
                // An exact "0.00" hides the arrow and uses the neutral colour. Any other
                // non-negative value gets the up arrow.
                if ("0.00".equals(formatted)) {
                    arrow.setVisibility(View.GONE);
                    if (isAdded())
                        rateText.setTextColor(getResources().getColor(R.color.text2));
                } else {
                    arrow.setImageResource(R.drawable.price_trend_up_icon);
                    if (isAdded())
                        rateText.setTextColor(getResources().getColor(R.color.price_trend_up));
                }
                rateText.setText(formatted + "%");
            }
        }
    }

    /**
     * Set once the scroll position passes the chart, so the scroll listener stops the animation
     * only once.
     */
    private boolean priceBarShown = false;
    private ViewTreeObserver.OnScrollChangedListener barScrollListener;
    /**
     * Draws the province bar chart, or hides the block when no prices came back. It also installs
     * a scroll listener that stops the chart animation once the user has scrolled far enough.
     */
    private void showBarChart() {
        List<BarChartView.BarChartItem> itemInfos = new ArrayList<>(5);
        if (snacksPrices == null || snacksPrices.size() == 0) {
            rootView.findViewById(R.id.snacks_price).setVisibility(View.GONE);
        } else {
            for (int i = 0; i < snacksPrices.size(); i++) {
                // Only the first five entries are looked at, and entries with an empty province or
                // price among them are skipped, so fewer than five bars can appear.
                if (i < 5) {//顺序取前五个非空省份
                    SnacksPriceInfo snacksPriceInfo = snacksPrices.get(i);
                    if (!TextUtils.isEmpty(snacksPriceInfo.getProvName()) && !TextUtils.isEmpty(snacksPriceInfo.getPrice())) {
                        BarChartView.BarChartItem barChartItem = new BarChartView.BarChartItem(snacksPriceInfo.getProvName(), snacksPriceInfo.getPrice());
                        itemInfos.add(barChartItem);
                    }
                }
            }
            // The all-prices row is shown only when at least one bar was added. It is never hidden
            // here.
            if (itemInfos.size() > 0)
                allPriceRow.setVisibility(View.VISIBLE);
            priceBarChart.setData(itemInfos);
            priceBarChart.playAnimation();

            //计算图表的高度+所有价格的高度+二手车成交记录的高度+马上卖车的高度
            int height = priceBarChart.getMeasuredHeight() + UiHelper.dpToPx(mContext, 940) + UiHelper.dpToPx(mContext, 200) + UiHelper.dpToPx(mContext, 10) + UiHelper.dpToPx(mContext, 40);
            if (dealRecordAdapter.getCount() != 0) {
                height = height + UiHelper.dpToPx(mContext, (dealRecordAdapter.getCount() * 70 + 60));
            }
            if (dealRecordAdapter.getCount() == 5) {
                height = height + UiHelper.dpToPx(mContext, 60);
            }
            int measuredHeight = height + UiHelper.dpToPx(mContext, 260);

            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //当前控件的顶部在屏幕上的距离
            int hidHeight = dm.heightPixels - (UiHelper.dpToPx(mContext, 50) + UiHelper.dpToPx(mContext, 40) + UiHelper.getStatusBarHeight(mContext));

            // Removes the listener from an earlier load, so a reload does not stack listeners on
            // the view tree.
            if (barScrollListener != null)
                rootView.getViewTreeObserver().removeOnScrollChangedListener(barScrollListener);
            barScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    //当前控件的顶部（刚刚进入屏幕时候已经在屏幕中的顶部距离）+已经滚动的距离 = 滚动了多少
                    if (scrollView.getScrollY() + hidHeight > measuredHeight && !priceBarShown) {
                        priceBarChart.stopAnimation();
                        priceBarShown = true;
                    }
                }
            };
            rootView.getViewTreeObserver().addOnScrollChangedListener(barScrollListener);
            // The duration is set to 1 ms after the listener is installed.
            priceBarChart.setAnimationDuration(1L);
        }
    }

    /**
     * Builds the on-sale car list. The more link opens the filtered list for this brand, series,
     * province and city sorted by vprSort descending, with flag "not".
     */
    private void initCarList() {
        moreCarView = rootView.findViewById(R.id.rl_show_more_car);
        moreCarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setCityId(assessInfo.getCity());
                subscribeInfo.setProvId(assessInfo.getProv());
                Intent intent = new Intent(getActivity(), FilterCarListActivity.class);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("vprSort", "desc");
                intent.putExtra("sort", map);
                subscribeInfo.setBrandId(assessInfo.getBrand());
                subscribeInfo.setBrandName(evalResultInfo.getModelInfo().getBrandName());
                subscribeInfo.setSeriesId(assessInfo.getSeries());
                subscribeInfo.setSeriesName(evalResultInfo.getModelInfo().getSname());
                intent.putExtra("flag", "not");
                intent.putExtra("subscribeInfo", subscribeInfo);
                startActivity(intent);
            }
        });
        carListContainer = rootView.findViewById(R.id.ll_car_list);
        NoScrollListView listView = (NoScrollListView) rootView.findViewById(R.id.car_list);
        listView.setFocusable(false);
        carListAdapter = new AbstractListAdapter<AssessCarInfo>(mContext, assessCars, R.layout.value_to_buy_item) {

            @Override
            public int getCount() {
                if (assessCars == null) return 0;
                // At most three cars are rendered; updateCarListVisibility shows the more link
                // beyond that.
                if (assessCars.size() > 3) return 3;
                return assessCars.size();
            }

            @Override
            public void convert(CommonViewHolder viewHolder, final AssessCarInfo car) {
                ImageLoader.with(viewHolder.getView(R.id.iv_favorite)).size(108, 81).placeholder(R.drawable.car_default)
                        .error(R.drawable.car_default)
                        .load(car.getPic_url());
                viewHolder.setText(R.id.tv_model_name, car.getModel_name());
                // The eval price row appears only when the car has an eval price.
                if (CommonUtils.isNotEmpty(car.getEval_price())) {
                    viewHolder.getView(R.id.ll_eval_price).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize(Float.parseFloat(car.getEval_price()))));
                } else {
                    viewHolder.getView(R.id.ll_eval_price).setVisibility(View.GONE);
                }
                // The value percentage is shown only at 60 or more.
                if (car.getVpr() >= 60) {
                    viewHolder.getView(R.id.ll_value).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", car.getVpr()));
                } else {
                    viewHolder.getView(R.id.ll_value).setVisibility(View.GONE);
                }
                String city_name = car.getCity_name();
                viewHolder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", car.getRegister_date(), car.getMile_age(), city_name));
                viewHolder.setText(R.id.tv_plat, car.getSource_name());
                try {
                    String time = car.getUpdate_time();
                    // Update times longer than ten characters are cut to characters 5–9, the month
                    // and day of a "yyyy-MM-dd..." string. Shorter values are shown unchanged.
                    viewHolder.setText(R.id.date, time != null && time.length() > 10 ? time.substring(5, 10) : time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.setText(R.id.text2, MessageFormat.format("{0}万", FileUtil.formatSize(Float.parseFloat(car.getPrice()))));
                viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CarDetailActivity.class);
                        intent.putExtra("id", car.getId());
                        startActivity(intent);
                    }
                });
            }

        };
        listView.setAdapter(carListAdapter);
        loadOnSaleCars();
    }

    /**
     * Loads cars on sale for the city, model and series through Rx, delivered on the main thread.
     * An error shows the network failure toast and keeps the old list.
     */
    private void loadOnSaleCars() {
        Map<String, String> map = new HashMap<>();
        map.put("city", assessInfo.getCity());
        map.put("model", assessInfo.getModel());
        map.put("series", assessInfo.getSeries());
        ApiClient.loadJsonElement(true, ApiClient.TYPE_DEFAULT, "util/car/on_sale_car", map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(mContext.getString(R.string.network_loading_fail));
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleOnSale((JsonElement) obj);
                    }

                    // Replaces the shared list contents, then updates the container and more link
                    // before asking the adapter to redraw.
                    private void handleOnSale(JsonElement obj) {
                        List<AssessCarInfo> list = JsonUtils.fromJsonList(obj.toString(), new TypeToken<List<AssessCarInfo>>() {
                        });
                        assessCars.clear();
                        assessCars.addAll(list);
                        updateCarListVisibility();
                        carListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Hides the section when empty, and shows the more link only above three cars, matching the
     * adapter's three-row cap.
     */
    private void updateCarListVisibility() {
        if (assessCars.size() == 0) {
            carListContainer.setVisibility(View.GONE);
        } else {
            carListContainer.setVisibility(View.VISIBLE);
        }
        if (assessCars.size() <= 3) {
            moreCarView.setVisibility(View.GONE);
        } else {
            moreCarView.setVisibility(View.VISIBLE);
        }
    }
    private boolean seekBarTouched;// 为false时忽略下一次进度变化，代码设置进度前会先置为false
    private PopupWindow colorPopup;// 选择颜色车况popwindow
    private GridView colorGrid;
    private int selectedColorIndex = -1;// 用户已选择颜色的角标
    private CarColorAdapter colorAdapter;
    private Map<String, String> colorMap = new HashMap<>();//保存颜色：加价
    private TextView carColorText;
    /**
     * Colour text read from the layout in bindCarInfo and restored on reset.
     */
    private CharSequence carColorDefault;
    /**
     * Two-decimal format used for every price shown in the price section.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private TextView individualLowSoldText;
    private TextView individualPriceText;
    private TextView sellToPersonText;


    /**
     * Lets the host activity work with this page's scroll view.
     */
    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Returns the last recorded vertical scroll offset rather than a position in the pager.
     */
    @Override
    public int getPageIndex() {
        return scrollY;
    }

    /**
     * Recommended series shared with seriesAdapter and refilled in place.
     */
    private List<BuyAssessNewCarPriceInfo.ListInfo> newCarPrices = new ArrayList<>();
    /**
     * Last usage cost parsed from the server, read by showCostTexts.
     */
    CarCost carCost;
    TextView costText;
    TextView fuelCostText;
    TextView maintenanceCostText;
    TextView insuranceCostText;
    PriceRangeCircleView fuelCircle;
    PriceRangeCircleView maintenanceCircle;
    PriceRangeCircleView insuranceCircle;

    /**
     * Posts series, model, mileage, province and the registration date normalised to yyyy-MM to
     * get the monthly usage cost. Results arrive on the main thread.
     */
    void loadCarUseCost() {
        HashMap<String, String> param = new HashMap<>();
        param.put("series", assessInfo.getSeries());
        param.put("model", assessInfo.getModel());
        param.put("reg_date", CommonUtils.formatDateWith(CommonUtils.parseDateLoose(assessInfo.getRegDate()), "yyyy-MM"));
        param.put("mile", assessInfo.getMile());
        param.put("prov", assessInfo.getProv());
        ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "util/car/car_use_cost", param)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        handleCarCost((JsonObject) result);
                    }

                    private void handleCarCost(JsonObject jsonObj) {
                        if (jsonObj != null) {
                            // A response containing a "status" key is treated as a failure and
                            // hides the cost block, as does a null body or an Rx error.
                            if (jsonObj.has("status")) {// failed
                                hideCostMonth();
                                return;
                            }
                            carCost = JsonUtils.fromJson(jsonObj.toString(), CarCost.class);
                            if (carCost != null) {
                                showCostMonth();
                                showCostTexts();
                            }
                        } else {
                            hideCostMonth();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideCostMonth();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void hideCostMonth() {
        rootView.findViewById(R.id.cost_month).setVisibility(View.GONE);
    }

    private void showCostMonth() {
        rootView.findViewById(R.id.cost_month).setVisibility(View.VISIBLE);
    }

    /**
     * Shows fuel, maintenance and insurance costs in coloured HTML, their sum as the total, and
     * each one's share in its circle.
     */
    private void showCostTexts() {
        String fuelString = "燃油  <font color='#ff6600'>" + formatCost(carCost.getOil_cost()) + "</font>元";
        fuelCostText.setText(Html.fromHtml(fuelString));
        String maintenanceString = "保养  <font color='#4bc4fb'>" + formatCost(carCost.getMaintenance_cost()) + "</font>元";
        maintenanceCostText.setText(Html.fromHtml(maintenanceString));
        String insuranceString = "保险  <font color='#23cd77'>" + formatCost(carCost.getInsurance_cost()) + "</font>元";
        insuranceCostText.setText(Html.fromHtml(insuranceString));
        double cost = carCost.getOil_cost() + carCost.getMaintenance_cost() + carCost.getInsurance_cost();
        costText.setText(CommonUtils.formatIntTrim(cost));
        fuelCircle.setPercent(calcPercent(carCost.getOil_cost(), cost) + "").invalidate();
        maintenanceCircle.setPercent(calcPercent(carCost.getMaintenance_cost(), cost) + "").invalidate();
        // Insurance gets the remainder, so the three shares always add up to 100. For example,
        // 300, 450 and 250 make a total of 1000, giving 30 and 45, and insurance gets 100 - 30 -
        // 45 = 25.
        int playloadPercent = 100 - calcPercent(carCost.getOil_cost(), cost) - calcPercent(carCost.getMaintenance_cost(), cost);
        insuranceCircle.setPercent(playloadPercent + "").invalidate();
    }

    /**
     * Share of a in b as a whole percent. The ratio is rounded by CommonUtils.roundTwoDecimals,
     * scaled by 100, and 0.5 is added before truncation, so 0.45 gives 45.
     */
    private int calcPercent(double a, double b) {
        double x = 1.0d * a / b;
        return (int) (CommonUtils.roundTwoDecimals(x) * 100 + 0.5);
    }

    /**
     * Rounds a cost half-up to whole units and strips trailing zeros. For example, 1234.56 rounds
     * to 1235 and prints as "1235". A cost of zero shows as "--".
     */
    private String formatCost(Double dd) {
        String money = BigDecimal.valueOf(new BigDecimal(dd).setScale(0, BigDecimal.ROUND_HALF_UP)
                .doubleValue()).stripTrailingZeros().toPlainString();
        if (money.endsWith(".0"))
            money = money.substring(0, money.length() - 2);
        if (money.equals("0")) money = "--";
        return money;
    }

    /**
     * Asks NewAssessResultActivity to fill this page's series result area: type 1, the car's
     * province, city, brand and series, and 20 entries per page.
     */
    private void initSeriesResults() {
        Map<String, String> x = new HashMap<String, String>();
        x.put("type", "1");
        x.put("prov_id", assessInfo.getProv());
        x.put("city_id", assessInfo.getCity());
        x.put("brand_id", assessInfo.getBrand());
        x.put("series_id", assessInfo.getSeries());
        x.put("page_size", "20");
        NewAssessResultActivity.openResultPage(getActivity(), rootView, x);
    }
}
