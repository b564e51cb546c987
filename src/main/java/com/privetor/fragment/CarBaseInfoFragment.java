/*
 * Renders the detail page for one used-car listing, which arrives as a CarBaseInfo under the
 * "baseInfo" argument. initViews reads that listing, finds the views and binds the fixed fields in
 * one pass. It also starts independent requests for recommended cars, past deal records, loan fee,
 * loan channel and image size. Their callbacks run on the main thread and fill their own sections,
 * so they can finish in any order. carInfo is read everywhere, the recommendation lists and
 * dealRecords are replaced by callbacks, and view lookups must precede every load whose callback
 * touches a view.
 */
package com.privetor.fragment;

import com.privetor.util.PrefsUtils;
import com.privetor.util.UiHelper;

import com.privetor.util.ImageUtils;

import com.privetor.util.CommonUtils;

import android.content.Context;
import com.privetor.api.ApiClient;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import kotlin.Pair;

import rx.Observable;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.CarConfigureActivity;
import com.privetor.activity.CarDetailActivity;
import com.privetor.activity.CarImageActivity;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.activity.TabSelector;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.adapter.DealRecordAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.component.DrawableTextView;
import com.privetor.component.GradationScrollView;
import com.privetor.component.HorizontalListView;
import com.privetor.component.ImageSwichView;
import com.privetor.component.LoadingDialog;
import com.privetor.component.NoScrollListView;
import com.privetor.component.SimpleTab;
import com.privetor.helper.PhoneRequestHelper;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DealRecord;
import com.privetor.data.ImgText;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.SellerListInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.LoanInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.FileUtil;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.helper2.ImgTextParser;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.ralrevel.toc.helper2.UrlUtils;
import com.ralrevel.toc.module.cardetail.CarDetailContactHelper;
import com.ralrevel.toc.module.cardetail.CarDetailMaintainFragment;
import com.ralrevel.toc.module.cardetail.CarImgListFragment;
import com.ralrevel.toc.module.cardetail.CarSeriesInfoFragment;
import com.ralrevel.toc.module.im.ImChatSender;
import com.ralrevel.toc.tracking.Tracker;
import com.common.crypt.Crypt;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the ids registered in findViews and dispatches them by view id in
 * onClick; the two contact buttons use method references instead.
 */
public class CarBaseInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The hosting activity, taken in initViews and used to build adapters, intents and the loading
     * dialog.
     */
    Context context;
    NoScrollListView valueListView;
    private LinearLayout recommendLayout;
    private AbstractListAdapter<CarBaseInfo> carListAdapter;
    TextView fromPlatText;
    private DealRecordAdapter dealRecordAdapter;
    /**
     * The listing being shown; set once from the arguments, and most methods read it without a
     * null check.
     */
    CarBaseInfo carInfo;
    private GradationScrollView scrollView;
    private LinearLayout showMoreLayout;
    private LinearLayout carLightLayout;
    TextView nameText;
    TextView priceText;
    private TextView newCarPriceText;
    TextView fromText;
    TextView sayText;
    TextView authText;
    TextView sellerTypeText;
    TextView inspectedText;
    TextView qaFlagText;
    TextView assessPriceText;
    TextView vprText;
    private LinearLayout dealSucceedLayout;
    TextView moreText;
    LinearLayout sayLayout;
    ImageSwichView imageSwitchView;
    HorizontalListView configGridView;

    private SimpleTab seriesTab;
    private SimpleTab valueTab;
    View seeMoreView;
    /**
     * Holds the two recommendation tabs; its listener decides which cached list the shared adapter
     * shows, keyed on the tab text.
     */
    private TabSelector tabGroup = new TabSelector();
    /**
     * Cars in a similar price band, replaced wholesale by the recommendation response and copied
     * into the adapter on tab switches.
     */
    private List<CarBaseInfo> priceRecommendList = new ArrayList<>();
    /**
     * Cars of the same series, filled the same way as the price list and shown when the series tab
     * is selected.
     */
    private List<CarBaseInfo> seriesRecommendList = new ArrayList<>();
    /**
     * Parsed highlight-config entries; bindCarInfo appends to it, and the highlight grid's adapter
     * reads it directly.
     */
    List<ImgText> highlightItems = new ArrayList<>();
    /**
     * Starts empty so the deal adapter and visibility check have a list before the response; the
     * deal-record callback then swaps in the parsed list.
     */
    private List<DealRecord> dealRecords = new ArrayList<>();
    private TextView paymentDetailText;
    private View installmentView;
    RelativeLayout carSourceLayout;
    TextView carSourceIdText;
    TextView contactSellerButton;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout that every later findViewById in this fragment searches through
        // rootView.
        return inflater.inflate(R.layout.fragment_car_base_info, container, false);
    }

    @Override
    public void initViews() {
        context = getActivity();
        // The arguments must hold a CarBaseInfo under "baseInfo", otherwise this cast or a later
        // read of carInfo fails.
        carInfo = (CarBaseInfo) getArguments().getSerializable("baseInfo");
        loadingDialog = new LoadingDialog(context);
        // Views are looked up before tabs, deal list and requests are set up, because each of
        // those reads the fields assigned here.
        findViews();
        initTabs();
        // The deal adapter is created before loadDealRecords, whose callback calls methods on it.
        initDealList();
        loadRecommendCars();
        loadDealRecords();
        bindCarInfo();
        bindNewCarPrice();
        // The listing's city name is stored through DataLoader under a fixed key, but only when it
        // is non-empty, so an empty name never overwrites an earlier value.
        if (!CommonUtils.isEmpty(carInfo.getCityName())) {
            DataLoader.getInstance(getActivity().getApplicationContext()).save(getActivity().
                            getApplicationContext()
                    , "car_resource_city4vipbuy", carInfo.getCityName());
        }
        String[] picUrls = carInfo.getPicUrls();
        // Only a non-empty first picture URL is measured; a null array, an empty array or a blank
        // first entry uses the fixed 0.62 ratio instead.
        if (picUrls != null&&picUrls.length>0&& CommonUtils.isNotEmpty(picUrls[0])) {
            loadCarImage(picUrls[0]);
        } else {
            setImageHeight(0.62);
        }
        //加载评估结果
        loadAssessResult();

        // The series-info and maintenance child fragments get this fragment's own arguments, so
        // they see the same "baseInfo" entry; replace() means a repeat of initViews swaps
        // fragments rather than stacking them.
        CarSeriesInfoFragment carSeriesInfoFragment = new CarSeriesInfoFragment();
        carSeriesInfoFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_series_info_content, carSeriesInfoFragment)
                .commit();
        CarDetailMaintainFragment carDetailMaintainFragment = new CarDetailMaintainFragment();
        carDetailMaintainFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_maintain, carDetailMaintainFragment)
                .commit();

        // Loan fee and loan channel are requested only when CommonUtils.matchesChannel is false
        // and the listing does not hide loans; otherwise the installment row keeps its layout
        // visibility.
        if (!CommonUtils.matchesChannel(getContext())&&!carInfo.isHideLoan()) {
            loadLoanFee();
            loadLoanChannel();
        }

        //初始化车图列表
        CarImgListFragment carImgListFragment = new CarImgListFragment();
        // Unlike the other two child fragments, the image list gets a fresh bundle holding only
        // the listing.
        Bundle bundle = new Bundle();
        bundle.putSerializable("baseInfo",carInfo);
        carImgListFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_car_img_list,carImgListFragment)
                .commit();


    }

    /**
     * Asks, by POST, whether a loan channel applies to the listing's city, sending the numeric
     * city id resolved from the city name and loan_type 2.
     */
    private void loadLoanChannel() {
        int cityId = Data.getCityID(carInfo.getCityName());
        HttpHelper.newRequest(this).url("loan_channel/check_show").url(ApiClient.getBaseUrl(ApiClient.DEFAULT_HOST))
                .param("city", String.valueOf(cityId))
                .param("loan_type", "2")
                .post(new HttpHelper.ResultCallback<JsonArrayInfo<LoanInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> data) throws Exception {
                        // The raw cast bridges the callback's generic type to the handler's
                        // parameter type.
                        onLoanChannelLoaded((JsonArrayInfo) data);
                    }

                    public void onLoanChannelLoaded(JsonArrayInfo<LoanInfo> result) {
                        if (!HttpHelper.isSuccess(result)) return;
                        ArrayList<LoanInfo> data = result.getData();
                        // Acts only when exactly one channel comes back; zero or several channels
                        // leave the activity unchanged.
                        if (data.size() != 1) return;
                        LoanInfo loanInfo = data.get(0);
                        FragmentActivity activity = getActivity();
                        // The loan info is handed over only when the host is a CarDetailActivity;
                        // any other host ignores the result.
                        if (activity instanceof CarDetailActivity) {
                            ((CarDetailActivity) activity).setLoanInfo(loanInfo);
                        }
                    }
                });
    }

    /**
     * Fetches a payment text and link for the listing's price, then fills and wires the
     * installment row or hides it.
     */
    private void loadLoanFee() {
        HttpHelper.newRequest(this).url(ApiClient.getBaseUrl(ApiClient.DEFAULT_HOST))
                .param("price", String.valueOf(carInfo.getPrice()))
                .url("util/car/loan_fee").get(new HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
            @Override
            public void onSuccess(JsonObjectInfo<JsonObject> data1) throws Exception {
                handleLoanFee((JsonObjectInfo) data1);
            }

            public void handleLoanFee(JsonObjectInfo<JsonObject> result) {
                // A failed result, like a network failure in onFailed, hides the installment row
                // instead of leaving stale or empty text.
                if (!HttpHelper.isSuccess(result)) {
                    installmentView.setVisibility(View.GONE);
                    return;
                }
                String jsonString = result.getData().toString();
                String loanText = JsonUtils.getString2(jsonString, "desc");
                // A successful response without a "desc" text also hides the row, so the row is
                // shown only when there is something to display.
                if (CommonUtils.isEmpty(loanText)) {
                    installmentView.setVisibility(View.GONE);
                    return;
                }
                installmentView.setVisibility(View.VISIBLE);
                paymentDetailText.setText(loanText);
                String cityName = carInfo.getCityName();
                int cityId = Data.getCityID(cityName);
                // The response's "link" gets city, province, model, series and brand parameters
                // appended; province name and id are looked up from the numeric city id derived
                // from the city name.
                final String uri = UrlUtils.appendParams(JsonUtils.getString2(jsonString, "link")
                        , new Pair<>("city_name", cityName)
                        , new Pair<>("city_id", String.valueOf(cityId))
                        , new Pair<>("prov_name", String.valueOf(Data.getCityProvinceName(cityId)))
                        , new Pair<>("prov_id", String.valueOf(Data.getCityProvinceID(cityId)))
                        , new Pair<>("model_name", carInfo.getModel_name())
                        , new Pair<>("model_id", carInfo.getModel_id())
                        , new Pair<>("series_id", carInfo.getSeries_id())
                        , new Pair<>("brand_id", carInfo.getBrand_id()));
                // The final uri is captured by the listener, so each click opens the link built
                // from this response.
                installmentView.setOnClickListener(v -> openLoanPage(uri, v));
            }

            // Records the loan-page entry event, then opens the URL with a fixed page title.
            private void openLoanPage(String url, View v) {
                AnalyticsTracker.reportKeyValueEvent("进入购车贷款页面", "来源", "车源详情页首付月供");
                CommonUtils.openLink(url, getContext(), "购车贷款", false);
            }

            @Override
            public void onFailed(String error) {
                // The base failure handling runs first, then the row is hidden.
                super.onFailed(error);
                installmentView.setVisibility(View.GONE);
            }
        });
    }

    private void findViews() {
        valueListView = (NoScrollListView) rootView.findViewById(R.id.list_same_value_and_series);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.rl_recommend);
        fromPlatText = (TextView) rootView.findViewById(R.id.from_plat);
        // The scroll view's id comes from a different R class than the other views.
        scrollView = (GradationScrollView) rootView.findViewById(com.dranotia.photoalbum.R.id.scroll);
        // The host must be a CarDetailActivity, because it receives the scroll events; any other
        // host throws ClassCastException here.
        scrollView.setScrollViewListener((CarDetailActivity) getActivity());
        showMoreLayout = (LinearLayout) rootView.findViewById(R.id.show_more_ll);
        showMoreLayout.setOnClickListener(this);
        carLightLayout = (LinearLayout) rootView.findViewById(R.id.car_light);
        nameText = (TextView) rootView.findViewById(R.id.name);
        priceText = (TextView) rootView.findViewById(R.id.price1);
        newCarPriceText = (TextView) rootView.findViewById(R.id.new_car_price);
        dealSucceedLayout = (LinearLayout) rootView.findViewById(R.id.ll_deal_succeed);
        fromText = (TextView) rootView.findViewById(R.id.from);
        sayText = (TextView) rootView.findViewById(R.id.say);
        authText = (TextView) rootView.findViewById(R.id.tv_authe);
        sellerTypeText = (TextView) rootView.findViewById(R.id.tv_seller);
        inspectedText = (TextView) rootView.findViewById(R.id.tv_jian);
        qaFlagText = (TextView) rootView.findViewById(R.id.tv_bao);
        assessPriceText = (TextView) rootView.findViewById(R.id.assess_price);
        vprText = (TextView) rootView.findViewById(R.id.qa_tv);
        sayLayout = (LinearLayout) rootView.findViewById(R.id.say_ll);
        imageSwitchView = (ImageSwichView) rootView.findViewById(R.id.car_images);
        configGridView = (HorizontalListView) rootView.findViewById(R.id.gridview2);
        seeMoreView = rootView.findViewById(R.id.see_more);
        seeMoreView.setOnClickListener(this);
        // tv_more_data is used twice: once as a click target for the full valuation report, and
        // again further down as a DrawableTextView to tint its icon.
        rootView.findViewById(R.id.tv_more_data).setOnClickListener(this);
        carSourceLayout = (RelativeLayout) rootView.findViewById(R.id.car_source_rl);
        carSourceIdText = (TextView) rootView.findViewById(R.id.car_source_id);
        // Tapping header image n opens the full image viewer at that position; the index is passed
        // as a string, so position 2 becomes "2".
        imageSwitchView.setItemClick(new ImageSwichView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // carInfo is null-checked here because this listener can fire later than setup.
                if (carInfo != null) {

                    new Tracker().put("来源","车源详情头部图片区进入").track("进入车源详情图");

                    Intent intent = new Intent(context, CarImageActivity.class);
                    intent.putExtra("baseInfo", carInfo);
                    intent.putExtra("imgIndex", position + "");
                    startActivity(intent);
                }
            }
        });
        rootView.findViewById(R.id.all_config).setOnClickListener(this);
        moreText = (TextView) rootView.findViewById(R.id.text_more);
        moreText.setOnClickListener(this);
        paymentDetailText = (TextView) rootView.findViewById(R.id.tv_payment_detail);
        installmentView = rootView.findViewById(R.id.ll_payment_by_installment);

        contactSellerButton = (TextView) rootView.findViewById(R.id.tv_offering);
        // Type code 2 stands for the discount request; the lowest-price button below uses 3, and
        // contactSeller picks its chat label from that code.
        contactSellerButton.setOnClickListener(this::onContactSeller);
        rootView.findViewById(R.id.tv_lowest_price).setOnClickListener(this::onLowestPriceClick);
        DrawableTextView tvMoreData = (DrawableTextView) rootView.findViewById(R.id.tv_more_data);
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom);
        // it is wrapped, tinted with an opaque brown and set back as the right drawable.
        Drawable right = tvMoreData.getCompoundDrawables()[2];
        Drawable wrap = DrawableCompat.wrap(right);
        DrawableCompat.setTint(wrap, 0xFF8C5616);
        tvMoreData.setRightDrawable(wrap);
    }

    private void onContactSeller(View v) {
        new Tracker().put("进入来源", "车主说我要优惠").track("联系卖家");
        contactSeller(2);
    }


    private void onLowestPriceClick(View e) {
        new Tracker().put("进入来源", "车源详情头部询底价").track("联系卖家");
        contactSeller(3);
    }

    /**
     * Uses in-app chat when the online config enables it, the listing's imStatus is 1 and an
     * activity is attached; otherwise it falls back to the phone contact flow.
     */
    private void contactSeller(int type) {
        if (DataLoader.getOnlineInfo().showIM() && carInfo.getImStatus() == 1) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                // Any type other than 2, such as 3, is labelled as the lowest-price request.
                String eventLabel = type == 2 ? "我要优惠" : "询底价";
                new Tracker().put("来源", eventLabel).track("进入聊天对话");
                ImChatSender.INSTANCE.startChat(carInfo, activity);
                // Returning here skips the phone flow and its analytics event, so only one contact
                // path runs per click.
                return;
            }
        }
        AnalyticsTracker.reportKeyValueEvent("车源详情-我要优惠", "来源平台", carInfo.getCar_source());
        // The contact helper drives the callback: onLoading shows the dialog, and a result or
        // failure dismisses it.
        CarDetailContactHelper.contact(getActivity(), type, carInfo, new PhoneRequestHelper.PhoneCallback() {
            @Override
            public void onLoading() {
                loadingDialog.setMessage("正在获取联系方式...");
                loadingDialog.show();
            }

            @Override
            public void onPhoneResult(String id) {
                // The loading dialog is always hidden; a non-empty id is also tracked as a contact
                // result.
                loadingDialog.dismiss();
                if (CommonUtils.isNotEmpty(id)) {
                    AnalyticsTracker.getInstance().trackContactDealer("联系成功", carInfo.getSource_name(), carInfo.getId(), id, getUsername());
                }
            }

            @Override
            public void onFailure(String id) {
                // Failures dismiss the dialog the same way; only a non-empty id is tracked as a
                // failed contact.
                loadingDialog.dismiss();
                if (CommonUtils.isNotEmpty(id)) {
                    AnalyticsTracker.getInstance().trackContactDealer("联系失败", carInfo.getSource_name(), carInfo.getId(), id, getUsername());
                }
            }

            String getUsername() {
                // A missing or empty stored username is reported as "0", so tracking always gets a
                // non-empty value.
                String username = PrefsUtils.getString3(getContext(), "username");
                if (!CommonUtils.isNotEmpty(username)) {
                    return "0";
                }
                return username;
            }
        });
    }

    /**
     * Reloads what depends on the user, after a login: the valuation of this car.
     */
    public void refresh() {
        loadAssessResult();
    }

    /**
     * 加载评估结果
     */
    private void loadAssessResult() {
        // Builds the valuation query from the listing's region, brand and series, with type 3 and
        // a page size of 20.
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        params.put("prov_id", carInfo.getProv());
        params.put("city_id", carInfo.getCity());
        params.put("brand_id", carInfo.getBrand_id());
        params.put("series_id", carInfo.getSeries_id());
        params.put("page_size", "20");

        // The params and rootView are handed to NewAssessResultActivity.openResultPage, which
        // decides what is drawn for the valuation.
        NewAssessResultActivity.openResultPage(getActivity(), rootView, params);
    }

    /**
     * The value tab is added before the series tab; their texts must match the strings compared in
     * the listener and in onClick's see_more branch.
     */
    private void initTabs() {
        seriesTab = (SimpleTab) rootView.findViewById(R.id.series);
        valueTab = (SimpleTab) rootView.findViewById(R.id.value);
        seriesTab.setText("同车系");
        valueTab.setText("同价位");
        tabGroup.addTab(valueTab);
        tabGroup.addTab(seriesTab);
        tabGroup.setListener(new TabSelector.OnTabSelectedListener() {

            @Override
            public void onTabSelected(SimpleTab tab) {
                if ("同价位".equals(tab.getText())) {
                    // The adapter's item list is emptied and refilled from the cached list, then
                    // redrawn. carListAdapter exists only after setupValueAdapter, which
                    // loadRecommendCars calls before it first selects a tab.
                    carListAdapter.getItems().clear();
                    carListAdapter.getItems().addAll(priceRecommendList);
                    carListAdapter.notifyDataSetChanged();

                } else if ("同车系".equals(tab.getText())) {
                    carListAdapter.getItems().clear();
                    carListAdapter.getItems().addAll(seriesRecommendList);
                    carListAdapter.notifyDataSetChanged();
                }
                // Runs after every tab switch, because the two lists can differ in length.
                updateSeeMoreVisibility();
            }
        });

    }

    private void updateSeeMoreVisibility() {
        // "See more" appears only when there are more than 4 items, the same cap the adapter's
        // getCount uses. With 4 items it is hidden; with 5 it is shown.
        if (carListAdapter == null || carListAdapter.getItems() == null || carListAdapter.getItems().size() <= 4) {
            seeMoreView.setVisibility(View.GONE);
        } else {
            seeMoreView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Creates a new adapter for the recommendation list and stores it in carListAdapter; each call
     * replaces the previous adapter.
     */
    void setupValueAdapter(final List<CarBaseInfo> data) {
        valueListView.setAdapter(carListAdapter = new AbstractListAdapter<CarBaseInfo>(context, data, R.layout.value_to_buy_item) {

            @Override
            public int getCount() {
                // The row count comes from the list given to this method, capped at 4: 3 cars give
                // 3 rows and 7 cars give 4.
                if (data == null || data.size() == 0) return 0;
                if (data.size() < 5) {
                    return data.size();
                }
                return 4;
            }


            @Override
            public void convert(CommonViewHolder viewHolder, CarBaseInfo item) {
                viewHolder.setText(R.id.txt1, item.getTitle());
                if (CommonUtils.isNotEmpty(String.valueOf(item.getEval_price()))) {
                    viewHolder.getView(R.id.ll_eval_price).setVisibility(View.VISIBLE);
                    // The evaluation price goes through String and Float and then
                    // FileUtil.formatSize, and the result is shown followed by 万.
                    viewHolder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万"
                            , FileUtil.formatSize(Float.parseFloat(String.valueOf(item.getEval_price())))
                    ));
                } else {
                    viewHolder.getView(R.id.ll_eval_price).setVisibility(View.GONE);
                }
                // The value-retention badge appears only at 60 or more, and the number is shown as
                // stored, so 72.5 becomes "72.5%".
                if (item.getVpr() >= 60) {
                    viewHolder.getView(R.id.ll_value).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.tv_vpr, MessageFormat.format("{0}%",
                            Double.valueOf(item.getVpr())));
                } else {
                    viewHolder.getView(R.id.ll_value).setVisibility(View.GONE);
                }
                // The info line joins registration date, mileage in 万公里 and city, separated by
                // slashes.
                viewHolder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", item.getRegister_date(),
                        item.getMile_age(), item.getCity_name()));
                viewHolder.setText(R.id.tv_plat, item.getSource_name());
                viewHolder.setText(R.id.date, item.getUpdate_time());
                viewHolder.setText(R.id.price, MessageFormat.format("{0}万", FileUtil.formatSize((float) item.getPrice())));
                ImageView img = (ImageView) viewHolder.getView(R.id.iv_favorite);
                ImageUtils.load(item.getPic_url(), img);
                // Each row opens a new detail page for that car's id.
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CarDetailActivity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
            }
        });
    }


    /**
     * Requests price-band and same-series recommendations, sending the listing's price, id, series
     * and city.
     */
    private void loadRecommendCars() {
        Map<String, String> map = new HashMap<>();
        map.put("price", carInfo.getPrice() + "");
        map.put("carId", carInfo.getId());
        map.put("series", carInfo.getSeries_id());
        map.put("city", carInfo.getCity());

        // The request runs on the io scheduler and is observed on the main thread, so onNext can
        // touch views directly.
        ApiClient.requestObject(true, ApiClient.DEFAULT_HOST, "CarDetail/load_recommend_cars", map).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are ignored, so after a failure the recommendation block keeps its
                    // layout visibility.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object data) {
                        JsonObject jsonObject = (JsonObject) data;
                        try {
                            // The body is expected under "success", with "price" and "series"
                            // entries that are read as text and parsed into CarBaseInfo lists.
                            JSONObject json = new JSONObject(jsonObject.toString()).getJSONObject("success");
                            String value = json.getString("price");
                            priceRecommendList = JsonUtils.fromJson(value, new TypeToken<List<CarBaseInfo>>() {
                            });
                            String series = json.getString("series");
                            seriesRecommendList = JsonUtils.fromJson(series, new TypeToken<List<CarBaseInfo>>() {
                            });
                            // Exactly one of four cases applies: only price results, only series
                            // results, neither, or both. Each decides which tabs show and which
                            // list fills the adapter first.
                            if (priceRecommendList != null && priceRecommendList.size() > 0 && (
                                    seriesRecommendList == null || seriesRecommendList.size() == 0)) {
                                // The adapter gets a copy rather than the cached list, so the tab
                                // listener's clear() on the adapter's items never empties a cached
                                // list.
                                ArrayList<CarBaseInfo> realData = new ArrayList<>();
                                realData.addAll(priceRecommendList);
                                //now display same value car
                                setupValueAdapter(realData);
                                //toggle tab
                                tabGroup.onClick(valueTab);
                                valueTab.setVisibility(View.VISIBLE);
                                seriesTab.setVisibility(View.GONE);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) valueTab.getLayoutParams();
                                // When it stands alone, the value tab gets a 10dp right margin set
                                // in code.
                                layoutParams.setMargins(0, 0, UiHelper.dpToPx(getContext(), 10), 0);
                                valueTab.setLayoutParams(layoutParams);
                                recommendLayout.setVisibility(View.VISIBLE);
                            } else if (seriesRecommendList != null && seriesRecommendList.size() > 0 && (
                                    priceRecommendList == null || priceRecommendList.size() == 0)) {
                                ArrayList<CarBaseInfo> realData = new ArrayList<>();
                                realData.addAll(seriesRecommendList);
                                setupValueAdapter(realData);
                                //toggle tab
                                tabGroup.onClick(seriesTab);
                                valueTab.setVisibility(View.GONE);
                                seriesTab.setVisibility(View.VISIBLE);
                                recommendLayout.setVisibility(View.VISIBLE);
                            } else if ((priceRecommendList == null || priceRecommendList.size() == 0) && (
                                    seriesRecommendList == null || seriesRecommendList.size() == 0)) {
                                // With no results at all the block is hidden and no adapter is
                                // created, which updateSeeMoreVisibility handles through its null
                                // check.
                                recommendLayout.setVisibility(View.GONE);
                            } else if (priceRecommendList != null && priceRecommendList.size() > 0 && (
                                    seriesRecommendList != null && seriesRecommendList.size() > 0)) {
                                ArrayList<CarBaseInfo> realData = new ArrayList<>();
                                realData.addAll(priceRecommendList);
                                setupValueAdapter(realData);
                                valueTab.setVisibility(View.VISIBLE);
                                seriesTab.setVisibility(View.VISIBLE);
                                // When both lists have results, the price list is shown first with
                                // both tabs visible.
                                tabGroup.onClick(valueTab);
                                recommendLayout.setVisibility(View.VISIBLE);
                            }

                            // Recomputed after whichever branch ran, from the adapter content that
                            // branch left.
                            updateSeeMoreVisibility();


                        } catch (JSONException e) {
                            // A malformed body is only logged, and the block keeps its layout
                            // visibility.
                            e.printStackTrace();
                        }
                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_more_ll:
                openAssessHistory();
                break;
            case R.id.text_more:
                // Expands the description to full length with the same contact suffix used in
                // bindCarInfo, and hides the "more" link.
                sayText.setText(MessageFormat.format("{0}\n联系我时，请说明是在车300上看到的。", carInfo.getCar_desc()));
                moreText.setVisibility(View.GONE);
                break;

            case R.id.see_more:
                // Builds the filter for a full search list in the listing's city and province,
                // sorted by value retention in descending order.
                SubscribeInfo info = new SubscribeInfo();
                info.setCityId(carInfo.getCity());
                info.setProvId(carInfo.getProv());
                Intent intent = new Intent(getActivity(), FilterCarListActivity.class);
                HashMap<String, String> sortMap = new HashMap<>();
                sortMap.put("vprSort", "desc");
                intent.putExtra("sort", sortMap);
                switch (tabGroup.getSelectedTab().getText()) {
                    case "同价位":
                        // The price filter is the listing's price ±10%, so a price of 10 (万) gives
                        // a band from formatSize(9.0) to formatSize(11.0).
                        info.setCarPrice(FileUtil.formatSize((float) (carInfo.getPrice() * 0.9)) + "-" + FileUtil.formatSize((float) (carInfo.getPrice() * 1.1)));
                        intent.putExtra("subscribeInfo", info);
                        intent.putExtra("flag", "recommend");
                        intent.putExtra("title", "同价位推荐");
                        startActivity(intent);
                        break;
                    case "同车系":
                        info.setBrandId(carInfo.getBrand_id());
                        info.setBrandName(carInfo.getBrand_name());
                        info.setSeriesId(carInfo.getSeries_id());
                        info.setSeriesName(carInfo.getSeries_name());
                        intent.putExtra("subscribeInfo", info);
                        intent.putExtra("flag", "recommend");
                        intent.putExtra("title", "同车系推荐");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_more_data:
                MobclickAgent.onEvent(getActivity(), "CarDetail_completeReport");
                // The full report opens only when province, city, brand, series, model id, model
                // name, registration date and mileage are all non-empty. Otherwise the click
                // records only the analytics event.
                if (CommonUtils.isNotEmpty(carInfo.getProv())
                        && CommonUtils.isNotEmpty(carInfo.getCity()) && CommonUtils.isNotEmpty(carInfo.getBrand_id()) && CommonUtils.isNotEmpty(carInfo.getSeries_id())
                        && CommonUtils.isNotEmpty(carInfo.getModel_id()) && CommonUtils.isNotEmpty(carInfo.getModel_name())
                        && CommonUtils.isNotEmpty(carInfo.getRegister_date()) && CommonUtils.isNotEmpty(carInfo.getMile_age())) {
                    Intent assessIntent = new Intent();
                    BaseAssessInfo assessInfo = new BaseAssessInfo();
                    assessInfo.setCity(carInfo.getCity());
                    assessInfo.setProv(carInfo.getProv());
                    assessInfo.setBrand(carInfo.getBrand_id());
                    assessInfo.setBrandName(carInfo.getBrand_name());
                    assessInfo.setSeries(carInfo.getSeries_id());
                    assessInfo.setSeriesName(carInfo.getSeries_name());
                    assessInfo.setModel(carInfo.getModel_id());
                    assessInfo.setModelName(carInfo.getModel_name());
                    assessInfo.setMile(carInfo.getMile_age());
                    // The registration date is parsed loosely and reformatted to yyyy-MM, so
                    // "2019-03-15" becomes "2019-03".
                    assessInfo.setRegDate(
                            CommonUtils.formatDateWith(CommonUtils.parseDateLoose(carInfo.getRegister_date()), "yyyy-MM"));
                    // The allowed registration-year range comes from the listing's model info.
                    assessInfo.setMinRegYear(carInfo.getModelInfo().getMin_reg_year());
                    assessInfo.setMaxRegYear(carInfo.getModelInfo().getMax_reg_year());
                    assessIntent.putExtra("assessInfo", assessInfo);
                    assessIntent.putExtra("from", "carBaseInfo");
                    assessIntent.setClass(context, NewAssessResultActivity.class);
                    startActivity(assessIntent);
                }
                break;
            case R.id.all_config:
                AnalyticsTracker.reportKeyValueEvent("进入亮点配置详情页", "来源", "车源详情页");
                // The configuration page gets only city, model, mileage and the registration date
                // reformatted to yyyy-MM.
                BaseAssessInfo configInfo = new BaseAssessInfo();
                Intent configIntent = new Intent(getActivity(), CarConfigureActivity.class);
                configInfo.setCity(carInfo.getCity());
                configInfo.setModel(carInfo.getModel_id());
                configInfo.setMile(carInfo.getMile_age());
                configInfo.setRegDate(CommonUtils.formatDateWith(CommonUtils.parseDateLoose(carInfo.getRegister_date()), "yyyy-MM"));
                configIntent.putExtra("info", configInfo);
                startActivity(configIntent);
                break;
            default:
                break;
        }
    }

    private void bindCarInfo() {
        nameText.setText(carInfo.getModel_name());
        // Price and evaluation price are both formatted by FileUtil.formatSize and shown followed
        // by 万; the evaluation price is set only when it is positive.
        String priceStr = FileUtil.formatSize((float) carInfo.getPrice());
        priceText.setText(priceStr + "万");
        if (carInfo.getEval_price() > 0) {
            String assessStr = FileUtil.formatSize((float) carInfo.getEval_price());
            assessPriceText.setText(assessStr + "万");
        }


        // vpr is scaled by 100 before formatting, so 0.853 is passed as 85.3; nothing is set when
        // vpr is zero or negative.
        double vpr = carInfo.getVpr() * 100;
        if (carInfo.getVpr() > 0) {
            vprText.setText(CommonUtils.formatPercentHalfUp(vpr));
        }
        // The update time is reparsed and shown as month-day followed by 发布.
        fromText.setText(
                CommonUtils.formatDateWith(CommonUtils.parseDateLoose(carInfo.getUpdate_time()), "MM-dd") + "发布");
        String fromPlat = CommonUtils.nullToEmptyStr(carInfo.getSource_name());
        // A positive service fee is appended to the platform name, so a fee of 500 gives
        // "name(服务费500元)".
        if (carInfo.getService_fee() > 0) {
            fromPlat = fromPlat + "(服务费" + carInfo.getService_fee() + "元)";
        }
        fromPlatText.setText(fromPlat);
        if (!CommonUtils.isBlank(carInfo.getCar_desc())) {
            sayLayout.setVisibility(View.VISIBLE);
            String carDesc = MessageFormat.format("{0}\n联系我时，请说明是在车300上看到的。", carInfo.getCar_desc());
            // When spreadCarDesc is 1 the full description is shown at once; otherwise trimming
            // waits until sayText has a measured width.
            if (carInfo.getSpreadCarDesc() == 1) {
                moreText.setVisibility(View.GONE);
                sayText.setText(carDesc);
            } else {
                UiHelper.postWidthCallback(sayText, w -> ellipsizeSay(carDesc, w));
            }

        }
        if (!CommonUtils.isBlank(carInfo.getDeclare())) {
            rootView.findViewById(R.id.ll_warn).setVisibility(View.VISIBLE);
            TextView warnView = (TextView) rootView.findViewById(R.id.warn);
            warnView.setText(carInfo.getDeclare());
        }
        // The dealer card appears only with dealer info, and its certified badge only when
        // is_certified is "1".
        SellerListInfo dealerInfo = carInfo.getDealer_info();
        if (dealerInfo != null) {
            View seller = rootView.findViewById(R.id.seller);
            seller.setVisibility(View.VISIBLE);
            seller.findViewById(R.id.certified).setVisibility("1".equals(dealerInfo.getIs_certified()) ? View.VISIBLE : View.GONE);
            ((TextView) seller.findViewById(R.id.tv_seller_name)).setText(dealerInfo.getDealer_name());
            ((TextView) seller.findViewById(R.id.tv_score)).setText(dealerInfo.getDealer_score());
            ((TextView) seller.findViewById(R.id.tv_credit)).setText(dealerInfo.getDealer_credit());
            ((TextView) seller.findViewById(R.id.tv_sell_num)).setText(dealerInfo.getOnsale_count());
            ((TextView) seller.findViewById(R.id.tv_address)).setText(dealerInfo.getAddress());
            seller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().trackEnterDealerShop("车源详情页");
                    MobclickAgent.onEvent(getContext(), "car_detail_store");
                    Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                    intent.putExtra("url", dealerInfo.getDetail_url());
                    intent.putExtra("title", "商家店铺");
                    startActivity(intent);
                }
            });
        }
        // Both colour fields must be strings Color.parseColor accepts, such as "#RRGGBB", because
        // a non-empty seller type uses them for the text and the outline.
        if (CommonUtils.isNotEmpty(carInfo.getSeller_type())) {
            sellerTypeText.setVisibility(View.VISIBLE);
            sellerTypeText.setText(carInfo.getSeller_type());
            sellerTypeText.setTextColor(Color.parseColor(carInfo.getSeller_color_text()));
            // The badge background is built in code as a rounded outline: 2dp corner radius and a
            // 0.5dp stroke.
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(UiHelper.dpToPxFloat(getActivity(), 2));
            gd.setStroke(UiHelper.dpToPx(getActivity(), 0.5f), Color.parseColor(carInfo.getSeller_color_solid()));
            sellerTypeText.setBackgroundDrawable(gd);
        }
        if (carInfo.getQa_flag() == 1) {
            qaFlagText.setVisibility(View.VISIBLE);
        }
        if (carInfo.getInspected() == 1) {
            inspectedText.setVisibility(View.VISIBLE);
        }
        imageSwitchView.setList(carInfo.getPicUrls());
        // The gear text defaults to 手动. A type containing "-" is shown as is, "2" or "3" becomes
        // 自动, and any other value, including blank or "1", stays 手动.
        String gearDes = "手动";
        String gearType = carInfo.getModelInfo().getGear_type();
        if (!CommonUtils.isBlank(gearType) && gearType.contains("-")) {
            gearDes = gearType;
        } else if (!CommonUtils.isBlank(gearType) && (gearType.equals("2") || gearType.equals("3"))) {
            gearDes = "自动";
        }
        String timeLicence = CommonUtils.formatDateWith(CommonUtils.parseDateLoose(carInfo.getRegister_date()), "yyyy-MM") + "上牌";
        // An empty city name falls back to the province name, for display and for the city saved
        // below.
        String cityName = carInfo.getCityName();
        if (CommonUtils.isEmpty(cityName)) {
            cityName = carInfo.getProvName();
        }
        ((TextView) rootView.findViewById(R.id.tv_car_mile)).setText(carInfo.getMile_age() + "万公里");
        ((TextView) rootView.findViewById(R.id.tv_car_plate_time)).setText(timeLicence);
        ((TextView) rootView.findViewById(R.id.tv_car_city)).setText(cityName);
        ((TextView) rootView.findViewById(R.id.tv_car_out)).setText(carInfo.getModelInfo().getDischarge_standard());
        ((TextView) rootView.findViewById(R.id.tv_car_rate)).setText(gearDes + "/" + carInfo.getLiter());
        if (!CommonUtils.isEmpty(carInfo.getTransfer_time())) {
            rootView.findViewById(R.id.ll_car_guohu).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_car_guohu)).setText(
                    carInfo.getTransfer_time() + "次");
        } else {
            // INVISIBLE rather than GONE keeps the transfer-count cell's space when the count is
            // missing.
            rootView.findViewById(R.id.ll_car_guohu).setVisibility(View.INVISIBLE);
        }
        dataLoader.saveCity("CarBasicInfoActivityCity", cityName);
        String configText = carInfo.getModelInfo().getHighlight_config();
        // Highlight entries are parsed from the model's config text; the grid is shown only if
        // parsing produced at least one entry.
        highlightItems.addAll(ImgTextParser.parseImgTexts(context, configText));
        if (highlightItems.size() > 0) {
            carLightLayout.setVisibility(View.VISIBLE);
            configGridView.setAdapter(
                    new AbstractListAdapter<ImgText>(context, highlightItems, R.layout.item_car_light_configure) {
                        @Override
                        public void convert(CommonViewHolder viewHolder, ImgText item) {
                            viewHolder.setText(com.sdk.R.id.text, item.text);
                            viewHolder.setImageResource(R.id.img, item.img);
                        }
                    });
        }
        // An aux_detail value is shown as a listing number; without one the row is removed.
        if (!CommonUtils.isEmpty(carInfo.getAux_detail())) {
            carSourceLayout.setVisibility(View.VISIBLE);
            carSourceIdText.setText("编号 " + carInfo.getAux_detail());
        } else {
            carSourceLayout.setVisibility(View.GONE);
        }
    }

    private void ellipsizeSay(String carDesc, float width) {
        // Room for the text is four lines of content width minus 60dp. A 1000px view with 20px
        // padding on each side at density 3 gives 960 × 4 − 180 = 3660px.
        CharSequence sayCharSubSequence = TextUtils.ellipsize(carDesc, sayText.getPaint(), (width -
                sayText.getPaddingLeft() - sayText.getPaddingRight()) * 4 - UiHelper.dpToPxFloat(getActivity(), 60), TextUtils.TruncateAt.END);
        String sayStr = sayCharSubSequence.toString();
        // A result shorter than 2 characters is treated as nothing to show, and the section is
        // hidden.
        if (sayStr.length() < 2) {
            sayLayout.setVisibility(View.GONE);
        } else {
            // If nothing was cut, or the cut still reaches the contact suffix, the whole
            // description is shown.
            if (carDesc.equals(sayStr) || sayStr.contains("\n联系我时")) {
                sayText.setText(carDesc);
            } else {
                // TextUtils.ellipsize ends with a single ellipsis character. Dropping the last 2
                // characters removes it and one more character before "..." is added, and the
                // "more" link then offers the full text.
                sayStr = sayStr.substring(0, sayStr.length() - 2) + "...";
                moreText.setVisibility(View.VISIBLE);
                sayText.setText(sayStr);
            }
        }
    }

    private void bindNewCarPrice() {
        // Without a new-car price label, neither the text nor the click handler is set.
        final CarBaseInfo.NewCarPriceLabel newCarPrice = carInfo.getNew_car_price_label();
        if (newCarPrice == null)
            return;
        StringBuilder builder = new StringBuilder();
        // The label text and its price are concatenated with no separator.
        newCarPriceText.setText(builder.append(newCarPrice.getLabel_one())
                .append(newCarPrice.getLabel_one_price()));

        // Tapping the new-car price opens the local floor-price page for the listing's series and
        // brand.
        rootView.findViewById(R.id.ll_new_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "车源详情页");
                AnalyticsTracker.getInstance().trackSeriesPage(carInfo.getBrand_name(), carInfo.getSeries_name(), "车源详情-新车最低价");
                MobclickAgent.onEvent(getActivity(), "CarDetail_newCarPrice");
                Intent intent = new Intent();
                intent.putExtra("series", carInfo.getSeries_id());
                intent.putExtra("series_name", carInfo.getSeries_name());
                intent.putExtra("brand", carInfo.getBrand_id());
                intent.putExtra("brandName", carInfo.getBrand_name());
                intent.putExtra("last_class_name", "CarBasicInfoActivity");
                WebLinkHelper.openFloorPriceWebView(getActivity(), intent);

            }
        });

    }

    /**
     * Loads recorded deals for comparable cars. The request is signed, and the parsed list
     * replaces dealRecords.
     */
    public void loadDealRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("provId", carInfo.getProv());
        params.put("cityId", carInfo.getCity());
        params.put("brandId", carInfo.getBrand_id());
        params.put("modelId", carInfo.getModel_id());
        params.put("seriesId", carInfo.getSeries_id());
        params.put("regYear", carInfo.getReg_year());
        params.put("modelYear", carInfo.getModelInfo().getYear());
        params.put("mile", carInfo.getMile_age());
        // regMonth is taken from characters 5 and 6 with a leading zero dropped: "2019-03-15"
        // gives "3" and "2019-11" gives "11". A date shorter than 7 characters gives "".
        params.put("regMonth", CommonUtils.isNotEmpty(carInfo.getRegister_date()) && carInfo.getRegister_date().length() >= 7 ?
                (carInfo.getRegister_date().substring(5, 7).startsWith("0") ?
                        carInfo.getRegister_date().substring(6, 7) :
                        carInfo.getRegister_date().substring(5, 7)) :
                "");
        // The sign covers seven fields in a fixed key/value order and excludes mileage and
        // regMonth. A null value is concatenated as the text "null", so a missing model year
        // yields "modelYearnull".
        String sign = "provId" + params.get("provId") + "cityId" + params.get("cityId") + "brandId" + params.get("brandId") + "seriesId" +
                params.get("seriesId") + "modelId" + params.get("modelId")
                + "modelYear" + params.get("modelYear") + "regYear" + params.get("regYear");
        // The concatenated string is replaced by Crypt.getEncryptText's output before it is sent
        // as "sign".
        sign = Crypt.getEncryptText(getContext(), sign);
        params.put("sign", sign);

        ApiClient.requestArray(false, ApiClient.DEFAULT_HOST, "app/EvalResult/getHistoryCarListSign", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the other requests, a failure here is shown to the user as a
                        // toast.
                        showToast("网络请求失败");
                    }

                    @Override
                    public void onNext(Object data) {
                        JsonArray jsonArray = (JsonArray) data;
                        try {
                            // The adapter is told the listing's model id before it receives the
                            // new records.
                            dealRecordAdapter.setSelectedModelId(carInfo.getModel_id());
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new TypeToken<ArrayList<DealRecord>>() {
                            }.getType();
                            List<DealRecord> list = gson.fromJson(jsonArray.toString(), type);

                            // The field is replaced before the visibility check, which reads its
                            // size.
                            dealRecords = list;
                            updateDealVisibility();
                            updateDealRecords(dealRecords);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                });

    }

    private void openAssessHistory() {
        Intent intent = new Intent();
        // Collects the listing's identity, registration and location as a map, serialized to JSON
        // for the history page. Gson omits entries whose value is null by default.
        Map map = new HashMap<>();
        map.put("brandId", carInfo.getBrand_id());
        map.put("seriesId", carInfo.getSeries_id());
        map.put("modelId", carInfo.getModel_id());
        if (carInfo.getRegister_date() != null) {
            int regDateLen = carInfo.getRegister_date().length();
            // A date longer than 5 characters gives a regYear from its first 4 characters. The
            // month keeps any leading zero ("2019-03" gives "03") and defaults to "01" when the
            // date is only 6 characters; a date of 5 or fewer characters sends neither.
            if (regDateLen > 5) {
                map.put("regYear", carInfo.getRegister_date().substring(0, 4));
                if (regDateLen < 7) {
                    map.put("regMonth", "01");
                } else {
                    map.put("regMonth", carInfo.getRegister_date().substring(5, 7));
                }
            }
        }
        //车型年款
        map.put("modelYear", carInfo.getModelInfo().getYear());
        //车型价格
        map.put("modelPrice", carInfo.getModelInfo().getPrice());
        //车源里程
        map.put("mile", carInfo.getMile_age());
        map.put("provId", carInfo.getProv());
        map.put("cityId", carInfo.getCity());
        // The current server domain and priceType 2 are sent along so the page can build its own
        // requests.
        map.put("domain", DataLoader.CURRENT_SERVER);
        map.put("priceType", "2");
        intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
        intent.putExtra("params", new com.google.gson.Gson().toJson(map));
        startActivity(intent);

    }

    private void updateDealRecords(List<DealRecord> dealRecords) {
        // Hands the latest list to the existing adapter instead of creating a new one.
        dealRecordAdapter.setRecords(dealRecords);
    }

    private void initDealList() {
        NoScrollListView dealListView = (NoScrollListView) rootView.findViewById(R.id.car_deal_ll);
        // Scrolls to the top when the deal list is set up, before any data arrives.
        scrollView.smoothScrollTo(0, 0);
        // The adapter starts with the empty dealRecords list, so both deal sections start hidden.
        dealRecordAdapter = new DealRecordAdapter(getContext(), dealRecords);
        dealListView.setAdapter(dealRecordAdapter);
        updateDealVisibility();

    }

    private void updateDealVisibility() {
        // The whole deal section is hidden when there are no records.
        if (dealRecords.size() == 0) {
            dealSucceedLayout.setVisibility(View.GONE);
        } else {
            dealSucceedLayout.setVisibility(View.VISIBLE);
        }

        // "Show more" appears only with more than 5 records: 5 hide it and 6 show it.
        if (dealRecords.size() <= 5) {
            showMoreLayout.setVisibility(View.GONE);
        } else {
            showMoreLayout.setVisibility(View.VISIBLE);
        }
    }


    private void loadCarImage(final String picUrl) {
        // Reads the first image's bounds off the main thread and resizes the image area from its
        // aspect ratio.
        Observable.create(new Observable.OnSubscribe<BitmapFactory.Options>() {

            @Override
            public void call(rx.Subscriber<? super BitmapFactory.Options> subscriber) {
                try {
                    BitmapFactory.Options options = ImageUtils.readImageBounds(picUrl);
                    subscriber.onNext(options);
                } catch (Exception e) {
                    // Any exception while reading bounds goes to onError, which ignores it and
                    // leaves the current height.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(Object jsonObject) {
                        BitmapFactory.Options options = (BitmapFactory.Options) jsonObject;
                        double h = options.outHeight;
                        double w = options.outWidth;
                        double d = h / w;
                        // A width of -1 or 0 means the bounds were not read, so the computed ratio
                        // is discarded.
                        if (options.outWidth == -1 || options.outWidth == 0) {
                            return;
                        }
                        // The ratio is capped at 1, so the area is never taller than the screen is
                        // wide. An 800×600 image gives 0.75, while 600 wide by 900 tall gives 1.5,
                        // capped to 1.
                        if (d > 1) {
                            d = 1;
                        }
                        // Resizing is skipped once the fragment is detached or the host activity
                        // is finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            setImageHeight(d);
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

    public void setImageHeight(double d) {
        // car_image must be a ViewGroup, and the screen width is read from the host activity's
        // display metrics.
        ViewGroup image = (ViewGroup) rootView.findViewById(R.id.car_image);
        double screenWidth = UiHelper.getDisplayMetrics(getActivity()).widthPixels;
        // The height is screen width times the ratio, truncated:
        // 1080px * 0.62 gives 669px. New LinearLayout params replace the old ones, so margins from
        // the layout are lost and the parent of car_image is expected to be a LinearLayout.
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (screenWidth * d));
        image.setLayoutParams(imgLayoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
