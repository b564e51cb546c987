/*
 * Builds the sell-side valuation report page. It reads the serialized valuation inputs and results
 * from its arguments and shows dealer and private-sale prices, each scaled by a condition factor
 * and a body-colour factor. A slider picks a price between those bounds. Changing the condition or
 * the colour recomputes every price from the same base results, moves the slider and asks the
 * server for the expected days to sell at the new price. Independent loads fill the sale-timing
 * trend chart, the residual-value bar chart, recent deal records, new-car recommendations and an
 * optional loan entry, returning to the main thread through HttpHelper callbacks, worker threads
 * that post back, or RxJava. The bottom bar is detached from this layout and handed to the host
 * activity whenever the page becomes visible.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.privetor.activity.CarConfigureActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.activity.webview.ProvsPriceActivity;
import com.privetor.adapter.CarColorAdapter;
import com.privetor.adapter.DealRecordAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.net.HttpHelper;
import com.privetor.component.BarChartView;
import com.privetor.component.DrawableTextView;
import com.privetor.component.LineChartView;
import com.privetor.component.NoItemBarChartView;
import com.privetor.component.NoItemLineChartView;
import com.privetor.component.NoScrollListView;
import com.privetor.component.NoSkipSeekBar;
import com.privetor.api.ApiClient;
import com.privetor.data.AssessCycleInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DataUtil;
import com.privetor.data.DealRecord;
import com.privetor.data.EvalResultInfo;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.ResidualInfo;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SellCarTimeTrendBean;
import com.privetor.data.assess.BuyAssessNewCarPriceInfo;
import com.privetor.data.assess.NewEvalResultBaseInfo;
import com.privetor.data.LoanInfo;
import com.privetor.util.JsonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.util.ViewUtilKt;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.helper2.UrlUtils;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.ralrevel.toc.helper2.SpanTextBuilder;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.ralrevel.toc.module.assess.quick.AssessCarConditionView;
import com.ralrevel.toc.tracking.Tracker;
import com.common.crypt.Crypt;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * A page of NewAssessResultActivity that also acts as the click listener for most of its views; it
 * exposes its scroll view and last recorded vertical offset through ScrollablePage.
 */
public class SellAssessFragment extends BaseFragment implements NewAssessResultActivity.ScrollablePage {

    /**
     * Multipliers applied to every base price from evalResult. conditionFactor comes from the
     * good, excellent or normal factor strings in baseInfo, and colorFactor comes from
     * colorFactorMap. Both start at 1, so a factor that was never set leaves prices unchanged.
     * Reset returns condition to the default factor and colour to 1.
     */
    private float conditionFactor = 1F, colorFactor = 1F;
    private Activity activity;
    private BaseAssessInfo assessInfo;
    private BaseAdapter newCarAdapter;
    private NoSkipSeekBar priceSeekBar;
    private TextView sellPriceText, sellPriceLabel, sellTypeText, dealerSaleDaysText;  //卖车价, 卖车类型，个人车商卖车天数
    private TextView businessPriceLabel, personPriceLabel, lowBuyPriceText, dealerBuyPriceText;    //车商、个人标签, 车商最低收车价, 车商收车价
    private TextView individualLowPriceText, individualPriceText, dealerLowSoldPriceText;  //最低-个人价卖价, 个人价, 车商最低
    private EvalResultInfo evalResult;
    private NewEvalResultBaseInfo baseInfo;
    private AssessCarConditionView carConditionView;
    private RelativeLayout moreDealsLayout;  //更多卖车记录布局
    /**
     * Guards the slider listener. Callers set it to false just before updatePrices moves the
     * slider in code, so that move does not overwrite the computed top price with the slider
     * interpolation. The listener sets it back to true after each progress change, so later drags
     * do update the price.
     */
    private boolean priceChanged;
    private NoItemLineChartView timeTrendChart1;
    private View showMoreNewCarView, newCarListLayout;
    /**
     * Last vertical scroll offset of scrollView, stored by onScrollChanged3 and returned by
     * getPageIndex.
     */
    private int scrollY = 0;
    /**
     * Bottom bar view that initViews removes from this fragment's layout; it is passed to the host
     * activity's updateBottomBar instead.
     */
    private View bottomBar;
    /**
     * Backing list shared by reference with newCarAdapter. loadNewCarRecommend clears and refills
     * it in place, so the adapter keeps seeing the same list object.
     */
    private List<BuyAssessNewCarPriceInfo.ListInfo> newCarList = new ArrayList<>();
    private NoItemBarChartView residualChart;
    private View pledgeLayout;
    /**
     * Formats every displayed price with exactly two decimals; for example 12.5 becomes "12.50"
     * and 9.999 becomes "10.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    private PopupWindow colorPopup;
    private GridView colorGrid;
    private TextView carColorText;
    /**
     * Text the colour label had in the inflated layout, captured once so a reset can restore it.
     */
    private CharSequence carColorDefault;
    private CarColorAdapter colorAdapter;
    /**
     * Grid position of the chosen colour, or -1 when none is chosen. It is passed to each new
     * CarColorAdapter, so reopening the popup keeps the same colour marked.
     */
    private int selectedColorIndex = -1;
    /**
     * Colour name mapped to its factor string as returned by the server. Only the main thread
     * writes it, through loadColorFactors. While it is empty, the colour click shows a toast and
     * reloads instead of opening the popup.
     */
    private Map<String, String> colorFactorMap = new HashMap<>();
    private NewAssessResultActivity.PriceAnimator priceHolder;  //顶部价格动画Holder
    private NestedScrollView scrollView;
    private DealRecordAdapter dealRecordAdapter;   // 卖车记录
    /**
     * Shared with dealRecordAdapter. Its size decides whether the deal section and its "more" link
     * are shown, and it feeds the residual chart's trigger height.
     */
    private List<DealRecord> dealRecords = new ArrayList<>();
    private View dealSucceedView;
    /**
     * Set when the residual chart's scroll trigger fires; nothing resets it, so the trigger acts
     * at most once per fragment instance.
     */
    private boolean residualTriggered = false;
    /**
     * Kept so that a reloaded residual chart can remove the previous scroll listener before
     * registering a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener residualScrollListener;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the base class
        // receives the unattached view.
        return inflater.inflate(R.layout.fragment_sell_assess, container, false);
    }

    @Override
    public void initViews() {
        // Both "info" and "assessInfo" must be in the arguments bundle; if "info" is missing,
        // baseInfo is null and the getEvalResult call below throws.
        baseInfo = (NewEvalResultBaseInfo) getArguments().getSerializable("info");
        assessInfo = (BaseAssessInfo) getArguments().getSerializable("assessInfo");
        evalResult = baseInfo.getEvalResult();
        carConditionView = (AssessCarConditionView) rootView.findViewById(R.id.v_car_condition);
        carConditionView.setFuelType(baseInfo.getModelInfo().getFuelType());  //燃料的string类型
        activity = getActivity();
        // Order matters. initSellSection binds the price views, the slider and priceHolder before
        // initCarInfo runs. initCarInfo may simulate a condition click that calls updatePrices and
        // writes to those views, and that click also needs carConditionView, which is bound above.
        initSellSection();
        initCarInfo();
        loadColorFactors();
        initDealRecords();
        initResidualChart();//二手车残值率部分
        initTimeTrend();
        loadPledgeEntry();//金融
        openResultPageForSelf();
        initNewCarList();  //换新车部分
        // The fragment itself is the listener; onClick dispatches on the view id.
        rootView.findViewById(R.id.sell_car_btn).setOnClickListener(this);

        // The bar is detached so it is not laid out inside the scrolling page; the activity
        // receives it through updateBottomBar once this page is visible.
        bottomBar = rootView.findViewById(R.id.ll_bottom_bar);
        ((ViewGroup) rootView).removeView(bottomBar);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.myScroll);
        // The method reference only records the offset; no other scroll handling happens here.
        scrollView.setOnScrollChangeListener(this::onScrollChanged3);
    }

    private void onScrollChanged3(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.scrollY = scrollY;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the page was already marked visible before its activity existed;
        // setUserVisibleHint then ran while isVisible() was still false and skipped the handover.
        if (getUserVisibleHint()) {
            ((NewAssessResultActivity) getActivity()).updateBottomBar(bottomBar);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requiring isVisible() keeps the handover from running before the fragment is added and
        // its view is shown; onActivityCreated handles that earlier case.
        if (isVisibleToUser && isVisible()) {
            ((NewAssessResultActivity) getActivity()).updateBottomBar(bottomBar);
        }
    }

    private void initTimeTrend() {
        timeTrendChart1 = (NoItemLineChartView) rootView.findViewById(R.id.linechart_sell_car_time_trend);
        TextView carUser = (TextView) rootView.findViewById(R.id.tv_car_user);
        String brandName = baseInfo.getModelInfo().getBrandName();
        String sname = baseInfo.getModelInfo().getSname();

        // Avoids repeating the brand in the title. A series name that already contains the brand
        // name is shown alone; otherwise brand and series are joined with no separator.
        if (sname.contains(brandName)) {
            carUser.setText(sname);
        } else {
            carUser.setText(brandName + sname);
        }
        // The chart's reload control repeats the same request; each load replaces the chart's
        // points.
        timeTrendChart1.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTimeTrend();
            }
        });
        loadTimeTrend();
    }

    private void loadTimeTrend() {
        HttpHelper.newRequest(getActivity())
                .url("util/car/sell_car_occasion_analysis")
                .param("series", assessInfo.getSeries())
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(new HttpHelper.ResultCallback<JsonArrayInfo<SellCarTimeTrendBean>>() {
            @Override
            public void onSuccess(JsonArrayInfo<SellCarTimeTrendBean> result) throws Exception {
                handleTimeTrend(result);
            }

            public void handleTimeTrend(JsonArrayInfo<SellCarTimeTrendBean> result) {
                // A non-success result leaves the section as it is. Only a successful null or
                // empty list hides it.
                if (HttpHelper.isSuccess(result)) {
                    ArrayList<SellCarTimeTrendBean> list = result.getData();
                    if (list == null || list.size() == 0) {
                        rootView.findViewById(R.id.layout_new_car_price_trend).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.layout_new_car_price_trend).setVisibility(View.VISIBLE);
                        showTimeTrend(list);
                    }

                }
            }
        });
    }

    /**
     * Turns at most the first eight entries into chart points, each labelled "第N年" from the car
     * age. A null list gives an empty point list, which is still passed to the chart.
     */
    private void showTimeTrend(ArrayList<SellCarTimeTrendBean> list) {
        List<LineChartView.ItemInfo> priceList = new ArrayList<>();
        if (list != null && list.size() >= 0) {
            int size;
            size = list.size();
            if (size > 8) {
                size = 8;
            }
            for (int i = 0; i < size; i++) {
                SellCarTimeTrendBean bean = list.get(i);
                // A sell ratio that fails to parse as a float is plotted as 0.0 rather than
                // dropped, so each entry still gets its point and age label.
                try {
                    priceList.add(new LineChartView.ItemInfo(Float.valueOf(bean.getSell_ratio()), "第" + bean.getCar_age() + "年", "sellCarTime"));
                } catch (NumberFormatException e) {
                    priceList.add(new LineChartView.ItemInfo(0.0f, "第" + bean.getCar_age() + "年", "sellCarTime"));
                }
            }
        }

        timeTrendChart1.setPrices(priceList);
    }

    //在车系换新车部分
    private void loadNewCarRecommend() {
        // Only model and type go into the map that DataUtil.getSignText signs; the default API
        // params are added to the request separately and are not part of the signed text.
        HashMap<String, String> params = new HashMap<>();
        params.put("model", assessInfo.getModel());
        params.put("type", "2");
        HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .params(params)
                .param("sign", DataUtil.getSignText(getContext(), params))
                .url("util/car/recommend_series_by_type")
                .request(new HttpHelper.ResultCallback<JsonObjectInfo<BuyAssessNewCarPriceInfo>>() {
            @Override
            public void onSuccess(JsonObjectInfo<BuyAssessNewCarPriceInfo> result) throws Exception {
                handleRecommend(result);
            }

            public void handleRecommend(JsonObjectInfo<BuyAssessNewCarPriceInfo> result) {

                // A non-success result or a failed request hides the whole recommendation section
                // rather than leaving an empty list.
                if (!HttpHelper.isSuccess(result)) {
                    newCarListLayout.setVisibility(View.GONE);
                    return;
                }
                BuyAssessNewCarPriceInfo info = result.getData();

                List<BuyAssessNewCarPriceInfo.ListInfo> list = info.getList();
                // The list is cleared before the new items are added, so a repeated load does not
                // append duplicates.
                newCarList.clear();
                newCarList.addAll(list);
                //list的大小必须大于0，否则不显示
                ViewUtilKt.setVisible(newCarListLayout, newCarList.size() > 0);
                newCarAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String errorMsg) {
                super.onFailed(errorMsg);
                newCarListLayout.setVisibility(View.GONE);
            }
        });
    }

    //换新车部分
    private void initNewCarList() {
        showMoreNewCarView = rootView.findViewById(R.id.rl_show_more_new_car);
        showMoreNewCarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Tracker()
                        .putParam("来源", "卖车估值-我要换新车")
                        .onEvent("进入新车报价页面");
                // Sets the static flag on NewCarFragment before opening NaviActivity, whose extras
                // select CarFragment.
                NewCarFragment.showNewCarTab = true;
                startActivity((new Intent(getContext(), NaviActivity.class)).putExtra("showFragment", "CarFragment").putExtra("fragment", "CarFragment"));
            }
        });
        newCarListLayout = rootView.findViewById(R.id.ll_new_car_list);
        NoScrollListView newCarListView = (NoScrollListView) rootView.findViewById(R.id.new_car_list);
        newCarListView.setFocusable(false);
        // Adapter bound to newCarList. getCount reads the field directly and returns 0 if it is
        // null.
        newCarAdapter = new AbstractListAdapter<BuyAssessNewCarPriceInfo.ListInfo>(activity, newCarList, R.layout.item_assess_new_car_list) {
            @Override
            public int getCount() {
                if (newCarList == null) {
                    return 0;
                }
                return newCarList.size();
            }

            @Override
            public void convert(CommonViewHolder holder, final BuyAssessNewCarPriceInfo.ListInfo newCarPriceInfo) {
                holder.setText(R.id.car_name, newCarPriceInfo.getSeriesName());
                holder.setText(R.id.car_price, newCarPriceInfo.getPrice());
                ImageView image = (ImageView) holder.getView(R.id.car_image);
                if (CommonUtils.isNotEmpty(newCarPriceInfo.getPicUrl())) {
                    ViewUtilKt.loadRoundedImage(image, newCarPriceInfo.getPicUrl(), 6.0F);
                } else {
                    image.setImageResource(R.drawable.button_6dp_f5f5f5);
                }
                // The divider row ll_device is hidden for every item whose series id equals the
                // last item's, which means the last row and any row repeating that series. For
                // example, with series A, B, C, rows A and B show it and row C hides it.
                String seriesId = newCarList.get(newCarList.size() - 1).getSeriesId();
                ViewUtilKt.setVisible(holder.getView(R.id.ll_device), !newCarPriceInfo.getSeriesId().equals(seriesId));

                // A row click opens the series floor-price page, while the tv_go button opens the
                // lowest-price enquiry for the same series.
                holder.getRootView().setOnClickListener(view -> onSeriesClick(newCarPriceInfo, view));
                holder.getView(R.id.tv_go).setOnClickListener(view -> onPriceClick(newCarPriceInfo, view));
            }

            private void onSeriesClick(BuyAssessNewCarPriceInfo.ListInfo newCarPriceInfo, View view) {
                openSeriesPage(newCarPriceInfo);
            }

            private void onPriceClick(BuyAssessNewCarPriceInfo.ListInfo newCarPriceInfo, View view) {
                queryLowestPrice(newCarPriceInfo);
            }
        };
        newCarListView.setAdapter(newCarAdapter);
        loadNewCarRecommend();
    }

    /**
     * Tracks the enquiry, then hands the series id and a caller tag to
     * WebLinkHelper.openSearchOrderLink.
     */
    private void queryLowestPrice(BuyAssessNewCarPriceInfo.ListInfo newCarPriceInfo) {
        new Tracker()
                .putParam("来源", "卖车估值报告询底价")
                .onEvent("估值报告页询底价");
        Intent intent = new Intent();
        intent.putExtra("series", newCarPriceInfo.getSeriesId());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openSearchOrderLink(getActivity(), intent);
    }

    /**
     * Opens the floor-price web view with the series id and name, then records the tracking event.
     */
    private void openSeriesPage(BuyAssessNewCarPriceInfo.ListInfo newCarPriceInfo) {
        Intent intent = new Intent();
        intent.putExtra("series", newCarPriceInfo.getSeriesId());
        intent.putExtra("series_name", newCarPriceInfo.getSeriesName());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
        new Tracker()
                .putParam("来源", "卖车估值-我要换新车")
                .onEvent("进入本地新车底价车系页");
    }

    private void initCarInfo() {
        ((TextView) rootView.findViewById(R.id.car_type)).setText(assessInfo.getModelName());
        ((TextView) rootView.findViewById(R.id.mile_count)).setText(assessInfo.getMile() + "万公里");
        ((TextView) rootView.findViewById(R.id.reg_time)).setText(assessInfo.getRegDate());
        ((TextView) rootView.findViewById(R.id.car_city)).setText(Data.getCityName(Integer.parseInt(assessInfo.getCity())));
        TextView dischargeStandardText = (TextView) rootView.findViewById(R.id.discharge_standard);
        TextView standardText = (TextView) rootView.findViewById(R.id.tv_standard);
        String fuelType = baseInfo.getModelInfo().getFuelType();
        // Fuel type "2" hides both the emission-standard label and its value; any other value,
        // including null, shows them with the model's discharge standard.
        if (fuelType != null && fuelType.equals("2")) {
            dischargeStandardText.setVisibility(View.GONE);
            standardText.setVisibility(View.GONE);
        } else {
            dischargeStandardText.setVisibility(View.VISIBLE);
            standardText.setVisibility(View.VISIBLE);
            dischargeStandardText.setText(baseInfo.getModelInfo().getDischargeStandard());  //排放标准
        }
        if (CommonUtils.isNotEmpty(baseInfo.getTip())) {
            ((MileWarnTipView) rootView.findViewById(R.id.mile_warn_tip)).setTip(baseInfo.getTip());  //提醒
        }
        rootView.findViewById(R.id.re_setting).setOnClickListener(this);
        // 车身颜色筛选
        rootView.findViewById(R.id.assess_car_color_rl).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_good).setOnClickListener(this);
        rootView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
        rootView.findViewById(R.id.ll_car_config).setOnClickListener(this);
        carColorText = (TextView) rootView.findViewById(R.id.assess_car_color);
        carColorDefault = carColorText.getText();
        NewEvalResultBaseInfo.FactorsInfo factorsInfo = baseInfo.getFactors();
        // When a default factor exists, the matching condition button is clicked in code, which
        // runs onClick's price recomputation so the page opens with prices filled. The comparison
        // uses exact float equality and checks good, excellent, then normal. If none equals the
        // default, no click happens and the price views stay as laid out until the user picks a
        // condition.
        if (!CommonUtils.isBlank(factorsInfo.getDefaultX())) { //系数取默认值
            this.conditionFactor = Float.valueOf(factorsInfo.getDefaultX());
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
     * Maps a factor back to a condition name by exact float equality against the three factor
     * strings, checked in the order good, excellent, normal. If two factors are equal, the earlier
     * name wins. A factor that matches none yields "".
     */
    private String getConditionName(float factor) {
        NewEvalResultBaseInfo.FactorsInfo factorsInfo = baseInfo.getFactors();
        if (factor == Float.valueOf(factorsInfo.getGood())) {
            return "good";
        } else if (factor == Float.valueOf(factorsInfo.getExcellent())) {
            return "excellent";
        } else if (factor == Float.valueOf(factorsInfo.getNormal())) {
            return "normal";
        } else {
            return "";
        }
    }

    /**
     * The view to search is a parameter that shadows the field, so the same logic styles the
     * buttons in the page and in the popup. All three buttons are first reset to the unselected
     * style, then at most one, the one whose factor equals conditionFactor, is highlighted.
     */
    private void refreshConditionButtons(View rootView) { //设置刷新的颜色
        if (baseInfo != null) {
            NewEvalResultBaseInfo.FactorsInfo factorsInfo = baseInfo.getFactors();
            rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(activity.getResources().getColor(R.color.text3));
            rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(activity.getResources().getColor(R.color.text3));
            rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_new);
            ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(activity.getResources().getColor(R.color.text3));
            if (conditionFactor == Float.valueOf(factorsInfo.getGood())) {
                rootView.findViewById(R.id.car_info_good).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_good)).setTextColor(activity.getResources().getColor(R.color.white));
            } else if (conditionFactor == Float.valueOf(factorsInfo.getExcellent())) {
                rootView.findViewById(R.id.car_info_excellent).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_excellent)).setTextColor(activity.getResources().getColor(R.color.white));
            } else if (conditionFactor == Float.valueOf(factorsInfo.getNormal())) {
                rootView.findViewById(R.id.car_info_nomal).setBackgroundResource(R.drawable.car_chosed_orange_new);
                ((TextView) rootView.findViewById(R.id.tv_car_info_nomal)).setTextColor(activity.getResources().getColor(R.color.white));
            }
        }

    }

    private void initSellSection() {
        // All price widgets live inside the sell_car include, so the lookups go through sellView
        // rather than rootView.
        View sellView = rootView.findViewById(R.id.sell_car);

        // 日期
        TextView dateCodeText = (TextView) sellView.findViewById(R.id.tv_date_code);
        dateCodeText.setText(CommonUtils.currentDateCode());

        priceSeekBar = (NoSkipSeekBar) sellView.findViewById(R.id.seek_bar_sell);
        sellPriceText = (TextView) sellView.findViewById(butterknife.R.id.text2);
        sellPriceLabel = (TextView) sellView.findViewById(R.id.text1);
        sellTypeText = (TextView) sellView.findViewById(R.id.text3_top);
        sellTypeText.setVisibility(View.VISIBLE);
        sellView.findViewById(R.id.text3_bottom).setVisibility(View.GONE);
        dealerSaleDaysText = (TextView) sellView.findViewById(R.id.text4);
        businessPriceLabel = (TextView) sellView.findViewById(R.id.text5);
        personPriceLabel = (TextView) sellView.findViewById(R.id.text6);
        lowBuyPriceText = (TextView) sellView.findViewById(R.id.price1);
        dealerBuyPriceText = (TextView) sellView.findViewById(R.id.price2);
        individualLowPriceText = (TextView) sellView.findViewById(R.id.price3);
        individualPriceText = (TextView) sellView.findViewById(R.id.price4);
        dealerLowSoldPriceText = (TextView) sellView.findViewById(R.id.price5);

        sellPriceText.setTextColor(getResources().getColor(R.color.orange));

        // priceHolder animates the top price text towards a target string; updatePrices drives it.
        priceHolder = new NewAssessResultActivity.PriceAnimator(sellPriceText);
        priceSeekBar.setThumb(getResources().getDrawable(R.drawable.sell_car_slider));

        sellPriceLabel.setText(getResources().getString(R.string.sell_car_price));
        businessPriceLabel.setText(getResources().getString(R.string.sell_to_business));
        personPriceLabel.setText(getResources().getString(R.string.sell_to_person));

        priceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also fires when updatePrices moves the slider in code. The
                // flag lets that call pass without replacing the computed price, and setting it to
                // true afterwards makes the next change update the price.
                if (priceChanged) {
                    updatePriceBySlider(progress, sellPriceText);  //滑块进度改变更新价格
                }
                priceChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the user releases the thumb, the price currently shown is sent to the
                // sale-rate request, which refreshes the expected selling days for that price.
                MobclickAgent.onEvent(activity, "dealer_buy");
                com.privetor.util.AnalyticsTracker.getInstance().trackAssessPriceSlider("买车价滑块");
                loadSaleRate(sellPriceText.getText().toString());
            }
        });
    }

    //价格保留两位小数
    private void updatePriceBySlider(int progress, TextView sellPriceText) {
        if (evalResult == null) return;
        // For example, progress 25 gives a base of 0.25.
        float base = (float) progress / 100;
        //dealer_low_buy_price  车商含车价   factor判断车况和颜色
        float dealerLow = Float.valueOf(evalResult.getDealer_low_buy_price()) * conditionFactor * colorFactor;
        float individualLow = Float.valueOf(evalResult.getIndividual_low_sold_price()) * conditionFactor * colorFactor; //最低-个人价
        float dealerLowSold = Float.valueOf(evalResult.getDealer_low_sold_price()) * conditionFactor * colorFactor;     //最高-车商价

        // The left half interpolates from dealerLow to individualLow, and the right half from
        // individualLow to dealerLowSold. Example with dealerLow 10, individualLow 12 and
        // dealerLowSold 14: progress 25 gives (12-10)*0.25*2+10 = 11.00, progress 50 gives 12.00,
        // and progress 75 gives (14-12)*0.25*2+12 = 13.00.
        if (progress <= 50) {
            float interpolator = (individualLow - dealerLow) * base * 2.0F + dealerLow;
            clampPrices(new float[]{interpolator, dealerLow, individualLow});
            this.sellPriceText.setText(priceFormat.format(interpolator));
        } else if (progress > 50) {
            float interpolator = (dealerLowSold - individualLow) * ((progress - 50) / 100F) * 2.0F + individualLow;
            clampPrices(new float[]{interpolator, dealerLow, individualLow});
            this.sellPriceText.setText(priceFormat.format(interpolator));
        }

    }

    /**
     * Clamps prices[0] in place into the range prices[1] to prices[2]. Any count other than three
     * values leaves the array untouched. The upper bound is applied first, so if prices[1] exceeds
     * prices[2] the result is prices[1]. Examples: {15, 10, 12} becomes {12, 10, 12}, and {9, 10,
     * 12} becomes {10, 10, 12}.
     */
    private void clampPrices(float... prices) {
        if (prices.length != 3) {
            return;
        }
        if (prices[0] >= prices[2]) {
            prices[0] = prices[2];
        }
        if (prices[0] <= prices[1]) {
            prices[0] = prices[1];
        }
    }


    //新车指导价
    private void initGuidePrice() {
        CarBaseInfo.NewCarPriceLabel newCarPriceLabel = baseInfo.getNewCarPriceLabel();
        // Without a price label from the server, the guide-price views keep their layout defaults.
        if (newCarPriceLabel == null) return;
        TextView guidePrice = (TextView) rootView.findViewById(R.id.tv_guide_price);//指导价
        TextView guidePriceTwo = (TextView) rootView.findViewById(R.id.tv_labeltwo);
        DrawableTextView dt_more = (DrawableTextView) rootView.findViewById(R.id.dt_more);//查看车型

        SpanTextBuilder stb = new SpanTextBuilder();
        stb.appendText(newCarPriceLabel.getLabel_one() + "  ");
        // has_middle_line 1 draws the first price with a strikethrough; any other value shows it
        // as plain text.
        if (newCarPriceLabel.getHas_middle_line() == 1) {
            stb.appendSpan(newCarPriceLabel.getLabel_one_price(), new StrikethroughSpan());
        } else {
            stb.appendText(newCarPriceLabel.getLabel_one_price());
        }
        stb.applyTo(guidePrice);
        String labelTwo = newCarPriceLabel.getLabel_two();
        // click_able 1 shows the "more" view and the second label, colours the second price
        // orange, and makes rl_new_car open the new-car page. Otherwise the second label is shown,
        // as plain text, only when it contains "停售".
        if (newCarPriceLabel.getClick_able() == 1) {
            dt_more.setVisibility(View.VISIBLE);
            guidePriceTwo.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_new_car).setOnClickListener(this);
            new SpanTextBuilder().appendText(labelTwo + "  ")
                    .appendSpan(newCarPriceLabel.getLabel_two_price(), new ForegroundColorSpan(Color.parseColor("#ff6600")))
                    .applyTo(guidePriceTwo);
        } else {
            if (labelTwo.contains("停售")) {
                guidePriceTwo.setVisibility(View.VISIBLE);
                guidePriceTwo.setText(labelTwo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assess_car_color_rl:
                com.privetor.util.AnalyticsTracker.getInstance().trackAssessSelectBodyColor("估值报告");
                MobclickAgent.onEvent(activity, "car_color_chose");
                dismissKeyboard();
                // Colour factors load asynchronously. If they have not arrived yet, the user gets
                // a toast and the load is retried instead of seeing an empty popup.
                if (colorFactorMap.size() > 0) {
                    showColorPopup(true);
                } else {
                    showToast("暂无颜色数据");
                    loadColorFactors();
                }
                break;
            case R.id.car_info_excellent:
                dismissKeyboard();
                // Each condition button sets conditionFactor from its factor string, restyles the
                // buttons, passes the condition name to carConditionView and recomputes all prices
                // with the current colour factor. Nothing happens before evalResult and baseInfo
                // exist. The popup contains buttons with the same ids, so popup clicks take this
                // path too.
                if (evalResult != null && baseInfo != null) {
                    conditionFactor = Float.valueOf(baseInfo.getFactors().getExcellent());
                    refreshConditionButtons(rootView);
                    carConditionView.setCarCondition(getConditionName(conditionFactor));
                    priceChanged = false;
                    updatePrices(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_good:
                dismissKeyboard();
                if (evalResult != null && baseInfo != null) {
                    conditionFactor = Float.valueOf(baseInfo.getFactors().getGood());
                    refreshConditionButtons(rootView);
                    carConditionView.setCarCondition(getConditionName(conditionFactor));
                    priceChanged = false;
                    updatePrices(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.car_info_nomal:
                dismissKeyboard();
                if (evalResult != null && baseInfo != null) {
                    conditionFactor = Float.valueOf(baseInfo.getFactors().getNormal());
                    refreshConditionButtons(rootView);
                    carConditionView.setCarCondition(getConditionName(conditionFactor));
                    priceChanged = false;
                    updatePrices(evalResult, conditionFactor * colorFactor, false);
                }
                break;
            case R.id.ll_car_config: {
                Intent intent = new Intent(getActivity(), CarConfigureActivity.class);
                intent.putExtra("info", assessInfo);
                startActivity(intent);
                break;
            }
            // tv_closed is only wired inside the popup, so colorPopup exists whenever this branch
            // runs.
            case R.id.tv_closed:
                if (colorPopup.isShowing() && !activity.isFinishing()) {
                    colorPopup.dismiss();
                }
                break;
            // Reset clears the colour selection and label, returns conditionFactor to the default
            // factor and colorFactor to 1, and recomputes every price with animated set to true.
            // The colour choice is cleared even when evalResult is missing.
            case R.id.re_setting:
                MobclickAgent.onEvent(activity, "re_setting");
                dismissKeyboard();
                selectedColorIndex = -1;
                carColorText.setText(carColorDefault);
                priceChanged = false;
                if (evalResult != null && baseInfo != null) {
                    // Float.valueOf throws on a blank default factor, so this branch expects
                    // getDefaultX to hold a number.
                    float defaultFactor = Float.valueOf(baseInfo.getFactors().getDefaultX());
                    conditionFactor = defaultFactor;
                    colorFactor = 1F;
                    refreshConditionButtons(rootView);
                    String conditionName = getConditionName(defaultFactor);
                    carConditionView.setCarCondition(conditionName);
                    updatePrices(evalResult, conditionFactor * colorFactor, true);
                }
                break;
            case R.id.rl_new_car:  //新车指导价部分
                MobclickAgent.onEvent(getActivity(), "EvalReport_moreNewCar");
                openNewCarPage();
                break;
            case R.id.show_allprice_rl:
                openDealerPriceWeb();
                break;
            case R.id.rl_show_all_records:  //查询更多卖车记录
                openHistoryPage();
                break;
            // Builds the sell-car form input from the assessed car. NumberUtils.toInt is used for
            // most ids, but the model id goes through Integer.parseInt, which throws on a
            // non-numeric value.
            case R.id.sell_car_btn:
                MobclickAgent.onEvent(activity, "quickreport_sellcar");
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setBrandId(NumberUtils.toInt(assessInfo.getBrand()));
                sellCarInfo.setCityId(NumberUtils.toInt(assessInfo.getCity()));
                sellCarInfo.setCityName(Data.getCityName(NumberUtils.toInt(assessInfo.getCity())));
                sellCarInfo.setProvId(NumberUtils.toInt(assessInfo.getProv()));
                sellCarInfo.setMileAge(assessInfo.getMile());
                sellCarInfo.setModelName(assessInfo.getModelName());
                sellCarInfo.setModelId(Integer.parseInt(assessInfo.getModel()));
                sellCarInfo.setRegDate(assessInfo.getRegDate());
                sellCarInfo.setSeriesId(NumberUtils.toInt(assessInfo.getSeries()));
                sellCarInfo.setMinRegYear(NumberUtils.toInt(assessInfo.getMinRegYear()));
                sellCarInfo.setMaxRegYear(NumberUtils.toInt(assessInfo.getMaxRegYear()));
                sellCarInfo.setBrandName(assessInfo.getBrandName());
                sellCarInfo.setSeriesName(assessInfo.getSeriesName());
                Intent intent = new Intent();
                intent.putExtra("sellCarInfo", sellCarInfo);
                intent.setClass(activity, SellCarActivity.class);
                intent.putExtra("from", "sellAssess");
                intent.putExtra("eval", true);
                // An empty city name is reported as "全国" only in the tracking event; sellCarInfo
                // keeps the original value.
                String cityName = sellCarInfo.getCityName();
                if (!CommonUtils.isNotEmpty(cityName)) {
                    cityName = "全国";
                }
                new Tracker()
                        .putParam("来源", "爱车估值报告页")
                        .putParam("入口的地区", cityName)
                        .onEvent("进入卖车页");
                startActivity(intent);
                break;
        }
    }

    protected void showColorPopup(boolean isColor) { //显示颜色选择框
        // The popup and its listeners are created once and reused. Later calls only switch its
        // content between the colour grid and the condition buttons and show it again.
        if (colorPopup == null) {
            View contentView = activity.getLayoutInflater().inflate(
                    R.layout.layout_assess_dialog, null, false);
            colorPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPopup.setFocusable(true);
            colorPopup.setAnimationStyle(R.style.assess_dialog_anim);
            // 设置背景后，back等event可以响应
            colorPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            colorPopup.setOutsideTouchable(true);
            // Dims the activity window while the popup is open; the dismiss listener restores full
            // opacity however the popup closes.
            setWindowAlpha(0.5F);
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowAlpha(1F);
                }
            });
            // The popup's close and condition buttons share the fragment's onClick, so condition
            // changes made in the popup follow the same path as the page buttons.
            contentView.findViewById(R.id.tv_closed).setOnClickListener(this);
            contentView.findViewById(R.id.car_info_excellent).setOnClickListener(this);
            contentView.findViewById(R.id.car_info_good).setOnClickListener(this);
            contentView.findViewById(R.id.car_info_nomal).setOnClickListener(this);
            colorGrid = (GridView) contentView.findViewById(R.id.gv_car_color);
            colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    com.privetor.util.AnalyticsTracker.getInstance().trackAssessChangeBodyColor(colorAdapter.getColorName(position));
                    carColorText.setText("车身颜色：" + colorAdapter.getColorName(position));
                    // The factor is looked up by colour name. The label and selected index change
                    // in every case, but colorFactor and the prices update only once evalResult
                    // exists. The popup then closes if it is still showing.
                    String factor = colorFactorMap.get(colorAdapter.getColorName(position));
                    selectedColorIndex = position;
                    if (evalResult != null) {
                        colorFactor = Float.valueOf(factor);
                        priceChanged = false;
                        updatePrices(evalResult, Float.valueOf(factor) * conditionFactor, false);
                    }
                    if (colorPopup.isShowing() && !activity.isFinishing()) {
                        colorPopup.dismiss();
                    }
                }
            });
        }
        View contentView = colorPopup.getContentView();
        setWindowAlpha(0.5F);
        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title_car);
        if (isColor) {
            contentView.findViewById(R.id.ll_car_residual).setVisibility(View.GONE);
            colorGrid.setVisibility(View.VISIBLE);
            // A new adapter is created for each showing, so it reads the current colorFactorMap
            // and selectedColorIndex.
            colorAdapter = new CarColorAdapter(activity, colorFactorMap, selectedColorIndex);
            colorGrid.setAdapter(colorAdapter);
            tv_title.setText("请选择车身颜色");
        } else {
            tv_title.setText("请选择车况");
            contentView.findViewById(R.id.ll_car_residual).setVisibility(View.VISIBLE);
            colorGrid.setVisibility(View.GONE);
            // In condition mode, the popup's own buttons are styled from the current
            // conditionFactor by passing the popup's content view.
            refreshConditionButtons(contentView);
        }
        colorPopup.update();
        // The popup is anchored to the bottom of the activity's assess_ll view rather than to a
        // view inside this fragment.
        colorPopup.showAtLocation((View) getActivity().findViewById(R.id.assess_ll), Gravity.BOTTOM, 0, 0); //底部显示

    }

    //为了在弹框中显示出颜色
    public void loadColorFactors() {

        // Runs the request through dataLoader on a worker thread. The response's "success" field
        // holds a JSON object string that maps each colour name to its factor. The parsed map is
        // swapped into colorFactorMap on the main looper, so the map used by the adapter changes
        // only on the UI thread. A failed request or parse leaves the previous map in place.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String model = assessInfo.getModel();
                String city = assessInfo.getCity();
                DataLoader.HTTPResult httpResult = dataLoader.getBaseResult("common/CarController/getCarColorAndFactors?model=" +
                        model + "&city=" + city, null, false);
                if (httpResult.success) {
                    try {
                        String dataString = new JSONObject(httpResult.data).getString("success");//返回数据
                        JSONObject object = new JSONObject(dataString);
                        Map<String, String> map = new HashMap<>();
                        Iterator iterator = object.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = object.getString(key);
                            map.put(key, value);
                        }
                        new Handler(Looper.getMainLooper()).post(() -> {
                            colorFactorMap.clear();
                            colorFactorMap.putAll(map);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置window的alpha
     */
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;// 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    // 键盘和获得焦点
    public void dismissKeyboard() {
        UiHelper.hideKeyboard(rootView);
        // Moving focus to the root view also takes focus away from any input field.
        rootView.requestFocus();//获取焦点
    }

    // 更多报价
    private void openDealerPriceWeb() {
        // The query parameters are serialized to one JSON string for ProvsPriceActivity, with type
        // "dealer_price".
        Map<String, String> params = new HashMap<>();
        params.put("prov", assessInfo.getProv());
        params.put("city", assessInfo.getCity());
        params.put("model", assessInfo.getModel());
        params.put("mile", assessInfo.getMile());
        params.put("regDate", assessInfo.getRegDate());
        params.put("type", "dealer_price");
        Intent intent = new Intent(getActivity(), ProvsPriceActivity.class);
        intent.putExtra("params", new Gson().toJson(params));
        startActivity(intent);
    }

    /**
     * Recomputes every displayed price as base price times factor, where factor is condition times
     * colour. It then animates the top price to the scaled dealer buy price, requests new sale
     * days for that price and moves the slider.
     */
    private void updatePrices(EvalResultInfo evalResult, float factor, boolean animated) {
        float dealerLow = Float.valueOf(evalResult.getDealer_low_buy_price()) * factor;
        float individualLow = Float.valueOf(evalResult.getIndividual_low_sold_price()) * factor;
        float dealerLowSold = Float.valueOf(evalResult.getDealer_low_sold_price()) * factor;
        float dealerHighSold = Float.valueOf(evalResult.getDealer_high_sold_price()) * factor;
        float dealerBuy = Float.valueOf(evalResult.getDealer_buy_price()) * factor;
        float dealerPrice = Float.valueOf(evalResult.getDealer_price()) * factor;
        float individualPrice = Float.valueOf(evalResult.getIndividual_price()) * factor;

        lowBuyPriceText.setText(MessageFormat.format("{0}", priceFormat.format(dealerLow)));
        dealerBuyPriceText.setText(MessageFormat.format("{0}", priceFormat.format(dealerBuy)));//车商收车价
        individualLowPriceText.setText(MessageFormat.format("{0}", priceFormat.format(individualLow)));
        individualPriceText.setText(MessageFormat.format("{0}", priceFormat.format(individualPrice)));
        dealerLowSoldPriceText.setText(MessageFormat.format("{0}", priceFormat.format(dealerLowSold)));

        // The top price uses the dealer buy price, so after each recomputation it shows that value
        // until the user drags the slider.
        priceHolder.animateTo(priceFormat.format(dealerBuy));

        loadSaleRate(String.valueOf(dealerBuy));

        // 卖车价要实时变化，不去通过网络请求获取，自己根据滑块的位置调整
        // slider position UPON CHANGE COLOR_FACTOR
        float firstPosition = dealerLow;
        float secondPosition = individualLow;
        float sliderPosition = dealerBuy;
        // The slider position places the dealer buy price between dealerLow (0) and individualLow
        // (50) on the left half. Example: dealerLow 10, individualLow 12 and dealerBuy 11 give
        // (1100-1000)/(1200-1000)*50 = 25. All three values carry the same factor, so the position
        // does not change with condition or colour. Equal bounds make the float division NaN or
        // infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
        int position = (int) ((sliderPosition * 100.0F - firstPosition * 100.0F)
                / (secondPosition * 100.0F - firstPosition * 100.0F) * 50.0F);  //手势滑动到指定位置
        priceSeekBar.setProgress(position);
    }

    //根据车的个人价，车商价来算车商车自等价格
    private void loadSaleRate(final String dealerBuy) {
        // Skips empty text and the literal "0". Other text goes through CommonUtils.toFloatOrMax
        // and is sent with the current evalResult as JSON and both factors as strings. Request
        // code 73 routes the answer to showSaleDays.
        if (!TextUtils.isEmpty(dealerBuy) && !dealerBuy.equals("0")) {
            requestSaleRate(String.valueOf(CommonUtils.toFloatOrMax(dealerBuy)), 73, JsonUtils.toJson(evalResult), String.valueOf(conditionFactor), String.valueOf(colorFactor));
        }
    }

    /**
     * Runs on a worker thread. It builds a GET query from the car's location, model, registration,
     * mileage and price, fetches it through dataLoader and parses it into AssessCycleInfo with
     * Gson. The result is handed to the UI thread, where request code 73 selects showSaleDays and
     * other codes do nothing. Errors go through showToast4 because this thread cannot touch views.
     */
    public void requestSaleRate(final String prePrice, final int requestCode, final String evalResult, final String levelFactor, final String colorFactor) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder url = new StringBuilder("app/SaleRate/calcSaleRate" + "?");
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("provId", assessInfo.getProv());
                paramsMap.put("cityId", assessInfo.getCity());
                paramsMap.put("modelId", assessInfo.getModel());
                paramsMap.put("regDate", assessInfo.getRegDate());
                paramsMap.put("mileAge", assessInfo.getMile());
                paramsMap.put("prePrice", prePrice);
                paramsMap.put("evalResult", evalResult);   //各种评估价格
                paramsMap.put("levelFactor", levelFactor);
                paramsMap.put("colorFactor", colorFactor);
                try {
                    // If encoding the parameters throws, the URL keeps only the path and "?", and
                    // the request is still sent.
                    url.append(DataLoader.getPostDataString(paramsMap));
                } catch (Exception ignored) {
                }
                DataLoader.HTTPResult httpResult = dataLoader.getBaseResult(url.toString(), null, false);
                if (httpResult.success) {
                    try {
                        // Parsing as a JSONObject first means a body that is not a JSON object
                        // throws here and lands in the catch with the network-error toast, before
                        // Gson runs.
                        JSONObject oj = new JSONObject(httpResult.data);
                        Gson gson = new Gson();
                        final AssessCycleInfo info = gson.fromJson(httpResult.data, AssessCycleInfo.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info != null) {
                                    switch (requestCode) {
                                        case 73:
                                            showSaleDays(info);
                                            break;
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast4("网络异常");
                    }
                } else {
                    showToast4(httpResult.msg);
                }
            }
        });
    }

    private void showSaleDays(AssessCycleInfo info) {  //显示卖车天数，价位
        // The answer can arrive after the fragment is detached; returning early avoids calling
        // getResources without a host.
        if (!isAdded()) {
            return;
        }
        // An empty sale date range leaves the sale-type and day texts unchanged.
        if (TextUtils.isEmpty(info.getSaleDateRange())) {
            return;
        }
        // The dealer branch is chosen when dealer days are non-blank and not "0", or when person
        // days are blank. Inside it, text is written only if dealer days are non-blank, so when
        // both are blank nothing changes. Example: dealer "7" and person "15" show 7 as a dealer
        // sale; dealer "0" and person "15" show 15 as a private sale.
        if (!CommonUtils.isBlank(info.getDealerSaleDays()) && !info.getDealerSaleDays().equalsIgnoreCase("0")
                || CommonUtils.isBlank(info.getPersonSaleDays())) {  //dealerSaleDays车商卖车天数
            if (!CommonUtils.isBlank(info.getDealerSaleDays())) {
                sellTypeText.setText(getResources().getString(R.string.sell_to_bus));

                String sellPercentString = getResources().getString(R.string.sell_percent_1) + "{0}天" + getResources().getString(R.string.sell_car_to_per_period_2);

                SpannableString sellPercentText = new SpannableString(MessageFormat.format(sellPercentString, info.getDealerSaleDays()));
                // The orange span runs from index 1 to the day count's length plus 2. It covers
                // the day count and the 天 after it when the sell_percent_1 text is one character
                // long.
                sellPercentText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange)), 1, info.getDealerSaleDays().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dealerSaleDaysText.setText(sellPercentText);
            }
        } else {
            sellTypeText.setText(getResources().getString(R.string.sell_to_per));
            String content = getResources().getString(R.string.sell_percent_1) + "{0}天" + getResources().getString(R.string.sell_car_to_per_period_2);
            SpannableString sellPercentText = new SpannableString(MessageFormat.format(content, info.getPersonSaleDays()));
            // The same span rule is applied to the private-sale day count.
            sellPercentText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.orange)), 1, info.getPersonSaleDays().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dealerSaleDaysText.setText(sellPercentText);  //显示个人卖车天数
        }
    }

    private void openHistoryPage() {
        Intent intent = new Intent();
        Map<String, String> params = new HashMap<>();
        params.put("brandId", assessInfo.getBrand());
        params.put("seriesId", assessInfo.getSeries());
        params.put("modelId", assessInfo.getModel());
        // Expects regDate of the form YYYY-MM. The year is taken from the first four characters
        // and the month from index 5 to the end. A null date or one of five characters or fewer
        // sends neither field.
        if (assessInfo.getRegDate() != null && assessInfo.getRegDate().length() > 5) {
            params.put("regYear", assessInfo.getRegDate().substring(0, 4));
            params.put("regMonth", assessInfo.getRegDate().substring(5, assessInfo.getRegDate().length()));
        }
        // Model year, model price and the evalResult JSON are added only when the model info has
        // both a year and a price.
        if (baseInfo != null && baseInfo.getModelInfo().getYear() != null && baseInfo.getModelInfo().getPrice() != null) {
            params.put("modelYear", String.valueOf(baseInfo.getModelInfo().getYear()));
            params.put("modelPrice", baseInfo.getModelInfo().getPrice());
            intent.putExtra("result", JsonUtils.toJson(evalResult));
        }
        params.put("mile", assessInfo.getMile());
        params.put("provId", assessInfo.getProv());
        params.put("cityId", assessInfo.getCity());
        // Forwards the current server domain so the history page can address the same backend.
        params.put("domain", DataLoader.CURRENT_SERVER);
        params.put("priceType", "1");
        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new Gson().toJson(params));
        startActivity(intent);
    }

    //打开新车一级页
    private void openNewCarPage() {
        // baseInfo supplies the series and brand names, so without it the page is not opened.
        if (baseInfo == null) return;
        com.privetor.util.AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "卖车估值报告");
        com.privetor.util.AnalyticsTracker.getInstance().trackSeriesPage(baseInfo.getModelInfo().getBrandName(),
                baseInfo.getModelInfo().getSname(), "估值报告-更多");
        Intent intent = new Intent();
        intent.putExtra("series", assessInfo.getSeries());
        intent.putExtra("series_name", baseInfo.getModelInfo().getSname());
        intent.putExtra("brand", assessInfo.getBrand());
        intent.putExtra("brandName", baseInfo.getModelInfo().getBrandName());
        intent.putExtra("last_class_name", "AssessResultActivity");
        WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
    }

    private void showToast4(final String msg) {
        // Posts to the main looper, which lets worker threads in requestSaleRate and
        // loadResidualAnalysis show toasts.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    public void loadDealRecords(String year) {
        // regDate must split into exactly two parts on "-". Otherwise no request is made, and the
        // deal section stays as laid out.
        String[] regDate = assessInfo.getRegDate().split("-");
        if (regDate.length != 2) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("provId", assessInfo.getProv());
        params.put("cityId", assessInfo.getCity());
        params.put("brandId", assessInfo.getBrand());
        params.put("modelId", assessInfo.getModel());
        params.put("seriesId", assessInfo.getSeries());
        params.put("regYear", regDate[0]);
        params.put("modelYear", year);
        params.put("mile", assessInfo.getMile());
        params.put("regMonth", regDate[1]);
        params.put("priceType", "1");

        // The signature text joins key names and values in a fixed order: provId, cityId, brandId,
        // seriesId, modelId, modelYear, regYear. mile, regMonth and priceType are sent but not
        // signed. A null value appears as "null" through string concatenation.
        String sourceText = "provId" + params.get("provId") + "cityId" + params.get("cityId")
                + "brandId" + params.get("brandId") + "seriesId" + params.get("seriesId")
                + "modelId" + params.get("modelId") + "modelYear" + params.get("modelYear")
                + "regYear" + params.get("regYear");
        String signText = Crypt.getEncryptText(getContext(), sourceText);
        params.put("sign", signText);

        // The request runs on the RxJava io scheduler and results arrive on the main thread, so
        // parseDealRecords can update views. onError does nothing, which leaves the existing
        // records in place.
        ApiClient.getJsonElement(false, ApiClient.TYPE_DEFAULT, "app/EvalResult/getHistoryCarListSign", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
            @Override
            public void onNext(Object o) {
                parseDealRecords((JsonElement) o);
            }

            public void parseDealRecords(JsonElement jsonElement) {
                try {
                    Gson gson = new Gson();
                    Type targetClassType = new TypeToken<ArrayList<DealRecord>>() {
                    }.getType();
                    // A null parse result, for example from a JSON null, returns before touching
                    // the list. Parse exceptions are printed and otherwise ignored.
                    List<DealRecord> list = gson.fromJson(jsonElement.toString(), targetClassType);
                    if (list == null) return;
                    dealRecords.clear();
                    dealRecords.addAll(list);
                    // Visibility is updated from the new list before the adapter receives it.
                    updateDealVisibility();
                    dealRecordAdapter.setRecords(dealRecords);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    private void initDealRecords() {
        moreDealsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_show_all_records);
        moreDealsLayout.setOnClickListener(this);
        dealSucceedView = rootView.findViewById(R.id.rl_deal_succeed);
        NoScrollListView dealSucceed = (NoScrollListView) rootView.findViewById(R.id.deal_succeed);
        dealSucceed.setFocusable(false);
        // The adapter shares the dealRecords list, and setSelectedModelId passes it the assessed
        // model id.
        dealRecordAdapter = new DealRecordAdapter(activity, dealRecords);
        dealRecordAdapter.setSelectedModelId(assessInfo.getModel());
        dealSucceed.setAdapter(dealRecordAdapter);
        // Requests records for the model's year. initViews calls this before initResidualChart,
        // but both requests finish asynchronously, so their order of completion is not fixed.
        loadDealRecords(baseInfo.getModelInfo().getYear());
    }

    /**
     * Shows the section only when there are records, and shows the "more" link only when there are
     * more than five.
     */
    private void updateDealVisibility() {
        //如果是0的话，就把整个布局隐藏
        if (dealRecords.size() == 0) {
            dealSucceedView.setVisibility(View.GONE);
        } else {
            dealSucceedView.setVisibility(View.VISIBLE);
        }
        if (dealRecords.size() <= 5) {
            moreDealsLayout.setVisibility(View.GONE);
        } else {
            moreDealsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initResidualChart() {
        residualChart = (NoItemBarChartView) rootView.findViewById(R.id.r_a_barchartview); //残值率图表
        // The chart's reload control repeats the same request.
        residualChart.setReloadClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadResidualAnalysis();
            }
        });
        loadResidualAnalysis();
    }

    public void loadResidualAnalysis() {

        // Runs on a worker thread. The response's "success" field holds a JSON array string, which
        // is parsed into ResidualInfo items and shown on the UI thread. A failure shows the server
        // message or a network-error toast and leaves the chart as it was.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder url = new StringBuilder("app/EvalResult/getResidualAnalysis" + "?");
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("prov", assessInfo.getProv());
                paramsMap.put("city", assessInfo.getCity());
                paramsMap.put("brand", assessInfo.getBrand());
                paramsMap.put("series", assessInfo.getSeries());
                paramsMap.put("model", assessInfo.getModel());
                paramsMap.put("regDate", assessInfo.getRegDate());
                paramsMap.put("mile", assessInfo.getMile());
                paramsMap.put("type", "dealer_buy_price");//车商收车价
                try {
                    url.append(DataLoader.getPostDataString(paramsMap));
                } catch (Exception ignored) {
                }
                DataLoader.HTTPResult httpResult = dataLoader.getBaseResult(url.toString(), null, false);
                if (httpResult.success) {
                    try {
                        String dataString = new JSONObject(httpResult.data).getString("success");
                        Gson gson = new Gson();
                        final List<ResidualInfo> residualInfos = gson.fromJson(dataString, new
                                TypeToken<ArrayList<ResidualInfo>>() {
                                }.getType());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResidualChart(residualInfos);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast4("网络错误");
                    }
                } else {
                    showToast4(httpResult.msg);
                }
            }

        });
    }

    private void showResidualChart(List<ResidualInfo> residualInfos) {
        List<BarChartView.BarChartItem> priceList = new ArrayList<>();
        // A null or empty result hides the whole residual section. Otherwise entries missing a
        // price or a year are skipped, and the others get labels such as "3年".
        if (residualInfos == null || residualInfos.size() == 0) {
            rootView.findViewById(R.id.residual_analysis).setVisibility(View.GONE);
            return;
        }
        for (ResidualInfo info : residualInfos) {
            if (!TextUtils.isEmpty(info.getPrice()) && !TextUtils.isEmpty(info.getYear())) {
                priceList.add(new BarChartView.BarChartItem(MessageFormat.format("{0}年", info.getYear()), info.getPrice()));
            }
        }
        // The data is set and stopAnimation is called at once; the scroll listener below calls it
        // again when the chart's estimated position is reached.
        residualChart.setData(priceList);
        residualChart.stopAnimation();

        //计算车系残值RV条状图动画的触发点
        int height = residualChart.getMeasuredHeight();
        int targetHeight = 0;
        // 固定区域高度加上每条卖车记录70dp及其标题栏50dp
        targetHeight += UiHelper.dpToPx((Context) activity, 940.0F) + UiHelper.dpToPx((Context) activity, 200.0F)
                + UiHelper.dpToPx((Context) activity, 10.0F) + UiHelper.dpToPx((Context) activity, 40.0F) + height;
        if (dealRecordAdapter.getCount() != 0) {
            targetHeight += UiHelper.dpToPx((Context) activity, (float) (50 + dealRecordAdapter.getCount() * 70));
        }
        if (dealRecordAdapter.getCount() == 5) {
            targetHeight += UiHelper.dpToPx((Context) activity, 50.0F);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        // a is the visible content height: screen height minus 50 dp and 90 dp of bars and the
        // status bar. The listener fires when the scroll offset plus a passes b.
        int a = heightPixels - (UiHelper.dpToPx((Context) activity, 50.0F) + UiHelper.dpToPx((Context) activity, 90.0F) + UiHelper.getStatusBarHeight(activity));
        int b = targetHeight;
        // Removing the earlier listener keeps reloads from stacking listeners on the root view's
        // ViewTreeObserver.
        if (residualScrollListener != null)
            rootView.getViewTreeObserver().removeOnScrollChangedListener(residualScrollListener);
        residualScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // residualTriggered makes this run only once, even though scroll callbacks keep
                // arriving after the threshold.
                if ((scrollView.getScrollY() + a) > b && !residualTriggered) {
                    residualChart.stopAnimation();
                    residualTriggered = true;
                }
            }
        };
        rootView.getViewTreeObserver().addOnScrollChangedListener(residualScrollListener);
        //设置动画执行时间
        residualChart.setAnimationDuration(1L);
    }

    public void loadPledgeEntry() {
        pledgeLayout = rootView.findViewById(R.id.fl_pledge);
        // The loan entry starts hidden. A matching channel skips the request, so the entry stays
        // hidden.
        pledgeLayout.setVisibility(View.GONE);
        if (CommonUtils.matchesChannel(getContext())) return;

        HttpHelper.newRequest(this)
                .url("loan_channel/check_show")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("city", assessInfo.getCity())
                .param("loan_type", "1")
                .request(new HttpHelper.ResultCallback<JsonArrayInfo<LoanInfo>>() {

            @Override
            public void onSuccess(JsonArrayInfo<LoanInfo> result) throws Exception {
                handleLoanInfo(result);
            }

            public void handleLoanInfo(JsonArrayInfo<LoanInfo> result) {
                if (!HttpHelper.isSuccess(result)) {
                    return;
                }
                ArrayList<LoanInfo> loanInfo = result.getData();
                // The entry is shown only when the response holds exactly one non-null item with
                // loan type 1 and show equal to 1; any other response leaves it hidden.
                if (loanInfo.size() != 1) return;
                LoanInfo loan = loanInfo.get(0);
                if (loan == null) return;
                if (loan.getLoan_type() != 1) return;
                if (loan.getShow() == 1) {        //(0表示不显示，1表示显示)
                    pledgeLayout.setVisibility(View.VISIBLE);
                    pledgeLayout.setOnClickListener(view -> onPledgeClick(loan, view));
                }
            }

            private void onPledgeClick(LoanInfo loan, View view) {
                // The price passed is the default condition factor times the unscaled dealer buy
                // price, not the user's current condition or colour choice. For example, factor
                // 0.5 and dealer buy 20 give "10.0".
                float factor = NumberUtils.toFloat(baseInfo.getFactors().getDefaultX());//默认车况系数
                float evalResultPrice = NumberUtils.toFloat(evalResult.getDealer_buy_price());//车商收车价
                int cityId = NumberUtils.toInt(assessInfo.getCity());
                String url = UrlUtils.appendParams(loan.getLink(),
                        new Pair<>("city_name", Data.getCityName(cityId)),
                        new Pair<>("city_id", String.valueOf(cityId)),
                        new Pair<>("prov_name", String.valueOf(Data.getCityProvinceName(cityId))),
                        new Pair<>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                        new Pair<>("model_name", assessInfo.getModelName()),
                        new Pair<>("model_id", assessInfo.getModel()),
                        new Pair<>("series_id", assessInfo.getSeries()),
                        new Pair<>("source", "卖车估值报告"),
                        new Pair<>("price", String.valueOf(factor * evalResultPrice)),
                        new Pair<>("brand_id", assessInfo.getBrand())
                );
                com.privetor.util.AnalyticsTracker.reportKeyValueEvent("进入" + UrlUtils.loanTypeName(loan.getLoan_type()) + "页面", "来源", "卖车估值报告");
                // The built URL is opened through LoginRouteKt.routeWithLogin.
                LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getContext()).url(url), false, null);
            }
        });
    }

    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public int getPageIndex() {
        // Returns the last recorded vertical scroll offset in pixels, not a page number.
        return scrollY;
    }

    /**
     * Sends series-level parameters with type "2" and page size "20" to the host activity's
     * openResultPage, together with this page's root view.
     */
    private void openResultPageForSelf() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("prov_id", assessInfo.getProv());
        params.put("city_id", assessInfo.getCity());
        params.put("brand_id", assessInfo.getBrand());
        params.put("series_id", assessInfo.getSeries());
        params.put("page_size", "20");
        NewAssessResultActivity.openResultPage(getActivity(), rootView, params);
    }
}
