/*
 * Collects a car-sale lead made of brand and series, first-registration year, city, phone and a
 * set of sale channels, submits it and opens a success page. Work that blocks (city list, channel
 * list, location, submission) runs off the main thread and reports back through the shared handler
 * by message code, and the handler then updates the views and the shared sellCarInfo. At start,
 * initData fills sellCarInfo from arguments and the cache and runs locationLoader; a city chosen
 * by handler code 28, by location or by the picker leads to loadChannels, whose code 29 result
 * fills allChannels, which refreshChannels filters by registration year into channels. The banner
 * and the sale count load when the page is first shown and again when it becomes visible.
 */
package com.privetor.fragment;

import com.privetor.util.UiHelper;

import com.privetor.util.ImageUtils;

import com.privetor.util.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.LimitedCityActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarHistoryActivity;
import com.privetor.activity.webview.SellCarSuccessActivity;
import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.api.ApiClient;
import com.ralrevel.toc.application.Car300App;
import com.privetor.component.HintFocusListener;
import com.privetor.component.HandlerTextWatcher;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollGridView;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SellCarChannelInfo;
import com.privetor.data.SellCarInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.home.HomeZhugeEvent;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpHelper;
import com.privetor.task.SellCityTask;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.net.AsyncTasks;
import com.ralrevel.toc.helper2.CacheHelper;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SellCarFragmentB extends BaseFragment{
    /**
     * Message codes for handler; the other cases use bare numbers (0, 2, 3, 28, 29, 30) that the
     * tasks in this class post.
     */
    private static final int MSG_BANNER = 1;
    private static final int MSG_HIDE_NUMBER = 4;
    private static final int MSG_RESERVED_5 = 5;
    /**
     * Cache key under which saveSellCarInfo writes the chosen car and registration date and
     * restoreSellCarInfo reads them back.
     */
    private static final String SELL_CAR_INFO_MAP_KEY = "sellCarInfoMap";
    /**
     * Request code for the login screen opened from the history button; onActivityResult opens the
     * sell history when it returns with RESULT_OK.
     */
    private static final int REQUEST_SELL_HISTORY = 17;
    private static final int MAX_SELL_PLATFORM_COUNT = 3;

    private EditText phoneEdit;
    private PopupWindow popupWindow;
    private TextView submitButton, countText;
    private ImageView bannerImage;
    private RelativeLayout mRelaLoad;
    private ImageView arrowImage1, arrowImage2, arrowImage3, arrowImage4, arrowImage5;
    private TextView descriptionText, answerText2, answerText3, answerText4, answerText5;
    private ScrollView scrollView;
    private TextView carNameText, ageText ;
    private TextView cityText;
    private NoScrollGridView channelGridView;
    private View cityLayout;
    private View carLayout;
    private View ageLayout;
    private Car300App app;
    /**
     * The lead being built. initData may replace it with the "sellCarInfo" argument, and the
     * handler, onActivityResult and the phone watcher then change it. submitSellCar reads it on a
     * worker thread.
     */
    private SellCarInfo sellCarInfo = new SellCarInfo();
    private int brandId, seriesId;
    private String brandName, seriesName;
    private List<CityInfo> limitedCities;
    /**
     * Written by ChannelListTask on a worker thread and reset to 0 on the main thread by handler
     * code 0, so a failed city is fetched again next time instead of reusing allChannels.
     */
    private volatile int lastCityId = 0;
    private boolean isEval;
    private String comeFrom;
    private SellCityTask locationLoader;
    /**
     * Year set once in initData; refreshChannels subtracts the registration year from it to get
     * the car's age.
     */
    private int currentYear = 0;
    private AbstractListAdapter channelAdapter;
    private NetHintView netHintView;
    private LinearLayout channelLayout;
    /**
     * Every channel returned for the current city. channels below is the subset that passes the
     * age filter, and the adapter is built on that same list object, so refreshChannels clears and
     * refills it rather than assigning a new list.
     */
    private List<SellCarChannelInfo> allChannels = new ArrayList<>();
    private List<SellCarChannelInfo> channels = new ArrayList<>();
    /**
     * Page flag, replaced by the "from" argument when that is non-empty. It decides which fields
     * initData prefills and is the analytics fallback when "goSell" is empty.
     */
    private String fromPage = "sellCar";

    /**
     * Null until a banner response supplies a URL. loadSellCount shows the banner only when it is
     * set, and onReVisible and the network-recover event reload the banner while it is empty.
     */
    private String bannerUrl = null;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment, so messages
     * posted by the worker tasks are handled there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message hides the progress hint first, including messages unrelated to
            // submission.
            netHintView.setVisibility(View.GONE);
            // A message can arrive after the fragment is detached; without this check,
            // getActivity() and view work would run with no host.
            if(getActivity() == null){
                return;
            }
            switch (msg.what) {
                case MSG_HIDE_NUMBER:
                    rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
                    break;

                // Expects a JSONObject with a "banner" key. If the key is missing, bannerUrl keeps
                // its previous value and the sale count is still loaded.
                case MSG_BANNER:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        bannerUrl = obj.getString("banner");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadSellCount();
                    break;

                // Error from CityListTask or ChannelListTask. Resetting lastCityId makes the next
                // loadChannels call request again, and the channel section stays hidden until a
                // list arrives.
                case 0:
                    showToast((String) msg.obj);
                    lastCityId = 0;
                    channelLayout.setVisibility(View.GONE);
                    break;

                // Carries a city list. A saved sell city of "全国" starts location; any other name
                // must match an entry in the list through selectCity.
                case 28:
                    limitedCities = (List<CityInfo>) msg.obj;
                    String tmpCityName = dataLoader.getSellCarCity(sellCarInfo);
                    if ("全国".equals(tmpCityName)) {
                        locateCity();
                    } else {
                        selectCity(tmpCityName);
                    }
                    break;

                // Carries the city list from CityListTask, which is passed to the picker.
                case 30:
                    limitedCities = (List<CityInfo>) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LimitedCityActivity.class);
                    intent.putExtra("limitedCities", (Serializable) limitedCities);
                    // The chosen city comes back through onActivityResult with request REQUEST_CITY.
                    startActivityForResult(intent, Constant.REQUEST_CITY);
                    break;

                // Successful submission from submitSellCar. The saved "goSell" flag wins over
                // fromPage for the analytics event names. onHiddenChanged clears that flag when
                // the fragment is hidden.
                case 3:
                    String pageFlag = dataLoader.load(getActivity(),
                            "goSell", "");
                    if(CommonUtils.isEmpty(pageFlag)){
                        pageFlag = fromPage;
                    }
                    AnalyticsTracker
                            .getInstance()
                            .track(AnalyticsTracker.toEntryEventName(pageFlag));
                    MobclickAgent.onEvent(getContext(), AnalyticsTracker.toUmengEventId(pageFlag));
                    // Re-enables the button that onClick disabled before submit.
                    submitButton.setClickable(true);
                    JSONObject json = (JSONObject) msg.obj;

                    Intent serviceIntent = new Intent(getActivity(), SellCarSuccessActivity.class);
                    // The "url" extra is added only for a non-empty redirect_url; success_url and
                    // the shown city are always passed.
                    if (CommonUtils.isNotEmpty(json.optString("redirect_url"))) {
                        serviceIntent.putExtra("url", json.optString("redirect_url"));
                    }
                    serviceIntent.putExtra("success_url", json.optString("sell_car_success_url"));
                    serviceIntent.putExtra("city", cityText.getText().toString());
                    startActivity(serviceIntent);
                    break;

                // Failure or repeat submission from submitSellCar. The raw text "网络操作失败" is
                // replaced by the network_error resource, and any other text is shown as it is.
                case 2:
                    submitButton.setClickable(true);
                    String str = (String) msg.obj;
                    if(str.equals("网络操作失败")){
                        new BaseDialogBuilder(getActivity()).setMessage(getString(R.string.network_error)).setPositiveText("我知道了").hideButtons().create().show();
                    }else{
                        new BaseDialogBuilder(getActivity()).setMessage(str).setPositiveText("我知道了").hideButtons().create().show();
                    }
                    break;

                case DataLoader.GET_LOCATION_SUCCESS://定位城市结果
                    final String initCity = (String) msg.obj;
                    // An empty located city falls back to the channels for "南京", as when location
                    // is off.
                    if (!CommonUtils.isNotEmpty(initCity)) {
                        loadChannels("南京");
                        cityText.setText("");
                        return;
                    }

                    // Stores the located city on sellCarInfo, then runs locationLoader again so
                    // the next city-list result is handled with that city set.
                    sellCarInfo.updateProvAndCityId(Data.getCityID(initCity));
                    sellCarInfo.setCityName(initCity);
                    AsyncTasks.execute(locationLoader);
                    break;

                case 29://销售渠道
                    allChannels = (List<SellCarChannelInfo>) msg.obj;
                    // An empty list hides the channel section and leaves channels and the adapter
                    // untouched.
                    if (allChannels.size() == 0){
                        channelLayout.setVisibility(View.GONE);
                        return;
                    }
                    // Each channel starts checked, so by default every channel is sent on submit.
                    for (SellCarChannelInfo channel:allChannels){
                        channel.setIsChecked(true);
                    }
                    channelLayout.setVisibility(View.VISIBLE);
                    // A new adapter is built on each list. refreshChannels then applies the age
                    // filter and notifies it.
                    setupChannelAdapter();
                    refreshChannels();
                    break;
            }
        }
    };

    /**
     * Accepts the city only when its name exactly equals a name in limitedCities. For example, if
     * the saved name is absent from the list, the city text is cleared and channels load for "南京",
     * so submit still asks the user to pick a city.
     */
    private void selectCity(String tmpSellCarCity) {
        boolean hasPermission = false;
        if (limitedCities!=null && CommonUtils.isNotEmpty(tmpSellCarCity)){
            for (CityInfo city:limitedCities){
                if (city.getCityName().equals(tmpSellCarCity)){
                    hasPermission = true;
                    break;
                }
            }
        }
        if (hasPermission){
            cityText.setText(tmpSellCarCity);
            sellCarInfo.setCityName(tmpSellCarCity);
            sellCarInfo.updateProvAndCityId(Data.getCityID(tmpSellCarCity));
            loadChannels(tmpSellCarCity);
        }else {
            cityText.setText("");
            loadChannels("南京");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sell_car_fragment_b, container, false);
    }

    /**
     * Finds and sizes the views, wires the FAQ rows and the privacy-notice link, and calls
     * initData only after channelLayout is assigned, because handler messages started there touch
     * that view.
     */
    @Override
    public void initViews() {
        initTitleBar();
        scrollView = (ScrollView) rootView.findViewById(com.dranotia.photoalbum.R.id.scroll);
        // 设置轮播图大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (UiHelper.getDisplayMetrics((Context) getActivity()).widthPixels * 240 / 750 + 0.5f));
        bannerImage = (ImageView) rootView.findViewById(R.id.bannerImage);
        bannerImage.setLayoutParams(params);
        // The wrapper gets the same height as the image so the two line up.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (UiHelper.getDisplayMetrics((Context) getActivity()).widthPixels * 240 / 750 + 0.5f));
        mRelaLoad = (RelativeLayout) rootView.findViewById(R.id.rl_banner);
        mRelaLoad.setLayoutParams(layoutParams3);

        countText = (TextView) rootView.findViewById(R.id.tv_count);
        // The five FAQ rows share onClick, which toggles the matching answer and arrow.
        rootView.findViewById(R.id.rl_answer1).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer2).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer3).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer4).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer5).setOnClickListener(this);

        arrowImage1 = (ImageView) rootView.findViewById(R.id.iv_arrow1);
        arrowImage2 = (ImageView) rootView.findViewById(R.id.iv_arrow2);
        arrowImage3 = (ImageView) rootView.findViewById(R.id.iv_arrow3);
        arrowImage4 = (ImageView) rootView.findViewById(R.id.iv_arrow4);
        arrowImage5 = (ImageView) rootView.findViewById(R.id.iv_arrow5);

        descriptionText = (TextView) rootView.findViewById(R.id.tv_description1);
        descriptionText.setText("蓝鲸与全国多家大型卖车平台建立了长期友好合作，在您填写车辆信息、勾选卖车平台并成功提交后，卖车平台客服将在20分钟内和您联系。卖车成功后即可拨打"
                + DataLoader.getTel()
                + "客服热线申请现金返现红包，申请成功后将在15个工作日内到账。若卖车信息已经在其他平台登记过，则不符合现金红包领取条件。若卖车成功一个月内没有致电客服申请红包，则视为放弃领取现金红包，本活动最终解释权归蓝鲸所有。");
        answerText2 = (TextView) rootView.findViewById(R.id.tv_answer2);
        answerText3 = (TextView) rootView.findViewById(R.id.tv_answer3);
        answerText4 = (TextView) rootView.findViewById(R.id.tv_answer4);
        answerText5 = (TextView) rootView.findViewById(R.id.tv_answer5);
        //卖车平台选择
        channelGridView = (NoScrollGridView) rootView.findViewById(R.id.ng_channel);

        // Moves initial focus onto the banner rather than leaving it on an input field when the
        // page opens.
        bannerImage.setFocusable(true);
        bannerImage.setFocusableInTouchMode(true);
        bannerImage.requestFocus();
        channelLayout = (LinearLayout) rootView.findViewById(R.id.lin_channel);
        initData();
        SpannableString span = new SpannableString("提交代表同意《个人信息保护声明》，并接受合作商来电服务。");
        // Indices 6 to 16 cover the ten characters 《个人信息保护声明》, which follow the six-character
        // prefix 提交代表同意; a tap opens that notice in the web view.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(widget.getContext(), SimpleWebViewActivity.class)
                        .putExtra("title","个人信息保护声明")
                        .putExtra("url", DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link text orange with no underline.
                ds.setColor(getResources().getColor(R.color.orange));
                ds.setUnderlineText(false);
            }
        }, 6, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView personDeclare = (TextView) rootView.findViewById(R.id.tv_decleration);
        personDeclare.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        personDeclare.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Skipped in the "sellCarActivity" flow, so a car passed in from there is not written to the
     * cache. Ids are stored as strings and are parsed back in restoreSellCarInfo.
     */
    private void saveSellCarInfo() {
        if ("sellCarActivity".equals(comeFrom)) {
            return;
        }
        Map<String, String> cacheMap = new HashMap<>();
        cacheMap.put("registerDate", sellCarInfo.getRegDate());
        cacheMap.put("brandId", String.valueOf(sellCarInfo.getBrandId()));
        cacheMap.put("seriesId", String.valueOf(sellCarInfo.getSeriesId()));
        cacheMap.put("brandName", sellCarInfo.getBrandName());
        cacheMap.put("series_name", sellCarInfo.getSeriesName());

        dataLoader.saveMap(SELL_CAR_INFO_MAP_KEY, cacheMap);
    }

    /**
     * In the "sellCarActivity" flow it only shows what the passed sellCarInfo already holds.
     * Otherwise it copies cached values into both the views and sellCarInfo. The year shown is the
     * first four characters of the stored date, so a "yyyy-M" value shows just "yyyy".
     */
    private void restoreSellCarInfo() {
        if ("sellCarActivity".equals(comeFrom)) {
            if (CommonUtils.isNotEmpty(sellCarInfo.getBrandName()) && CommonUtils.isNotEmpty(sellCarInfo.getSeriesName())) {
                String carName = sellCarInfo.getBrandName() + "-" + sellCarInfo.getSeriesName();
                carNameText.setText(carName);
            }
            if (CommonUtils.isNotEmpty(sellCarInfo.getRegDate())) {
                ageText.setText(sellCarInfo.getRegDate().substring(0, 4));
            }
        } else {
            Map<String, String> cacheMap = dataLoader.loadMap(SELL_CAR_INFO_MAP_KEY);
            String brandName = cacheMap.get("brandName");
            String seriesName = cacheMap.get("series_name");
            // A cached brand and series replace any car set earlier in initData, including one
            // from the PhotoAssessResultActivity arguments.
            if (CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(seriesName)) {
                carNameText.setText(brandName + "-" + seriesName);
                sellCarInfo.setSeriesName(seriesName);
                sellCarInfo.setBrandName(brandName);
            }
            // With only a series cached, the text shows the series alone.
            if(!CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(seriesName)){
                carNameText.setText(seriesName);
                sellCarInfo.setSeriesName(seriesName);
                sellCarInfo.setBrandName(brandName);
            }

            String regDate = cacheMap.get("registerDate");
            if (CommonUtils.isNotEmpty(regDate)) {
                ageText.setText(regDate.substring(0, 4));
                sellCarInfo.setRegDate(regDate);
            }
            // The ids are restored only when the names were restored above.
            if (CommonUtils.isNotEmpty(seriesName)) {
                sellCarInfo.setBrandId(CommonUtils.toInt(cacheMap.get("brandId")));
                sellCarInfo.setSeriesId(CommonUtils.toInt(cacheMap.get("seriesId")));
            }
        }
    }

    /* 定位当前城市，无法定位时默认南京 */
    private void locateCity() {
        // With location services off, the city text is cleared and channels load for "南京" without
        // a location request.
        if (!CommonUtils.isLocationEnabled(getContext())) {
            loadChannels("南京");
            cityText.setText("");
            return;
        }
        // The result comes back to handler as DataLoader.GET_LOCATION_SUCCESS.
        dataLoader.getLocationCity(getActivity(), handler);
    }

    /**
     * Order matters here. Arguments are read first, then the city defaults (init city, then the
     * home city for "carFragment" or the argument city for "PhotoAssessResultActivity"), then the
     * views are found, then cached values are restored, the phone is prefilled, locationLoader
     * starts and the EventBus registration is made.
     */
    public void initData() {
        if (getArguments() != null) {
            if (CommonUtils.isNotEmpty(getArguments().getString("from"))) {
                fromPage = getArguments().getString("from");
            }
        }
        if (getArguments() != null) {
            if (CommonUtils.isNotEmpty(getArguments().getString("comeFrom"))) {
                comeFrom = getArguments().getString("comeFrom");
            }
        }
        // Opened from "sellCarActivity", the left button goes back and the bottom spacer shrinks
        // to 20dp; otherwise the left button opens the sell history.
        if ("sellCarActivity".equals(comeFrom)) {
            ImageButton edit = (ImageButton) rootView.findViewById(R.id.ib_left);
            edit.setImageResource(R.drawable.left_arrow);
            edit.setOnClickListener(this::onBackClick);
            View sell_car_bottom = rootView.findViewById(com.sdk.R.id.bottom);
            ViewGroup.LayoutParams params = sell_car_bottom.getLayoutParams();
            params.height = UiHelper.dpToPx(getContext(), 20.0F);
            sell_car_bottom.setLayoutParams(params);
        } else {
            ImageButton edit = (ImageButton) rootView.findViewById(R.id.ib_left);
            edit.setImageResource(R.drawable.icon_salecar_history);
            edit.setOnClickListener(this::onHistoryClick);
        }

        app = (Car300App) this.getActivity().getApplication();
        if (getArguments() != null) {
            // A passed SellCarInfo replaces the default object, so later setters change the
            // caller's instance.
            SellCarInfo info = (SellCarInfo) getArguments().getSerializable("sellCarInfo");
            if (null != info) {
                sellCarInfo = info;
            }
        }

        if (getArguments() != null) {
            this.isEval = getArguments().getBoolean("eval", false);
        }

        // In eval mode the city in the passed info is kept instead of the init city.
        if (!isEval) {
            String city = dataLoader.getInitCity();
            if (CommonUtils.isNotEmpty(city)) {
                sellCarInfo.setCityName(city);
            }
        }
        carNameText = (TextView) rootView.findViewById(R.id.tv_brand);
        if ("carFragment".equals(fromPage)) {
            String homeCityName = dataLoader.load(getContext(), "HomeLeftTopCityName", "");
            if (CommonUtils.isNotEmpty(homeCityName)) {
                sellCarInfo.setCityName(homeCityName);
            }
        } else if ("PhotoAssessResultActivity".equals(fromPage)) {
            String cityName = getArguments().getString("cityName");
            if (CommonUtils.isNotEmpty(cityName)) {
                sellCarInfo.setCityName(cityName);
            }
            brandId = getArguments().getInt("brandId", 0);
            seriesId = getArguments().getInt("seriesId", 0);
            sellCarInfo.setBrandId(brandId);
            sellCarInfo.setSeriesId(seriesId);
            brandName = getArguments().getString("brandName");
            seriesName = getArguments().getString("series_name");
            sellCarInfo.setBrandName(brandName);
            sellCarInfo.setSeriesName(seriesName);
            if (CommonUtils.isNotEmpty(brandName)) {
                carNameText.setText(brandName + "-" + seriesName);
            } else {
                carNameText.setText(seriesName);
            }
        }
        netHintView = (NetHintView) rootView.findViewById(R.id.net_hint_view);
        cityText = (TextView) rootView.findViewById(R.id.tv_city);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        /*上牌时间选择*/
        currentYear = Integer.parseInt(new SimpleDateFormat("yyyy-M")
                .format(new Date()).split("-")[0]);

        cityLayout = rootView.findViewById(R.id.lin_sell_city);
        cityLayout.setOnClickListener(this);
        carLayout = rootView.findViewById(R.id.lin_sell_car);
        carLayout.setOnClickListener(this);
        ageLayout = rootView.findViewById(R.id.lin_age);
        ageLayout.setOnClickListener(this);
        submitButton = (TextView) rootView.findViewById(R.id.tv_commit);
        submitButton.setOnClickListener(this);

        // Must come after carNameText and ageText are found, because it writes to them.
        restoreSellCarInfo();

        rootView.findViewById(R.id.tv_phone).setOnClickListener(this);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_assurance_phone);
        phoneEdit.setOnFocusChangeListener(new HintFocusListener());
        final ImageView clearBtn = (ImageView) rootView.findViewById(R.id.ib_clear);
        // The super call lets HandlerTextWatcher do its own work with handler. The phone is copied
        // to sellCarInfo only when it passes isValidToken, so a partly typed number does not
        // replace a valid one.
        phoneEdit.addTextChangedListener(new HandlerTextWatcher(handler) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                    if (CommonUtils.isValidToken(s.toString())) {
                        sellCarInfo.setTel_(s.toString());
                    }
                } else if (s.length() == 0) {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
        clearBtn.setOnClickListener(this::onClearPhoneClick);
        // Prefill priority is the phone already on sellCarInfo, then the "phone" argument, then
        // the logged-in account.
        if (CommonUtils.isNotEmpty(sellCarInfo.getTel_())) {
            phoneEdit.setText(sellCarInfo.getTel_());
        } else if (getArguments() != null && CommonUtils.isNotEmpty(getArguments().getString("phone"))) {
            phoneEdit.setText(getArguments().getString("phone"));
        } else if (app.isLogin()) {
            String account = app.getAccount();
            phoneEdit.setText(account);
        }
        if (phoneEdit.length() > 0) {
            phoneEdit.setSelection(phoneEdit.length());
        }

        // Kept in a field so refreshLocation and the location result can run the same task again.
        locationLoader = new SellCityTask(getActivity(), handler);

        AsyncTasks.execute(locationLoader);

        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when already done. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    private void onBackClick(View view) {
        getActivity().finish();
    }

    /**
     * When logged out, login starts first and the history opens in onActivityResult under
     * REQUEST_SELL_HISTORY.
     */
    private void onHistoryClick(View view) {
        if (isLoggedIn()) {
            Intent intent = new Intent(getActivity(), SellCarHistoryActivity.class);
            startActivity(intent);
        } else {
            startLoginForResult(REQUEST_SELL_HISTORY);
        }
    }

    private void onClearPhoneClick(View view) {
        phoneEdit.setText("");
    }

    /**
     * Filters first when a registration year is already chosen, then builds an adapter over
     * channels. Each item shows its logo, with sale_morenpingtai as the placeholder, and shows a
     * cash-back label only when cashReturn is non-empty and not "0"; for example, "50" shows
     * 返红包50元.
     */
    private void setupChannelAdapter() {
        final ImageUtils.DisplayOptions holder = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.sale_morenpingtai);
        if (CommonUtils.isNotEmpty(ageText.getText().toString())) {
            refreshChannels();
        }
        channelAdapter = new AbstractListAdapter<SellCarChannelInfo>(getContext(), channels, R.layout.item_sellcar_channel_b) {
            @Override
            public void convert(CommonViewHolder viewHolder, SellCarChannelInfo o) {
                ImageView logo = (ImageView) viewHolder.getView(R.id.iv_channel);
                TextView packet = (TextView) viewHolder.getView(R.id.tv_packet);
                String money = o.getCashReturn();
                if (CommonUtils.isNotEmpty(money) && !money.equals("0")) {
                    packet.setVisibility(View.VISIBLE);
                    packet.setText(MessageFormat.format("返红包{0}元", money));
                } else {
                    packet.setVisibility(View.GONE);
                }
                ImageUtils.load(o.getLogo(), logo, holder);
            }
        };
        channelGridView.setAdapter(this.channelAdapter);
    }

    /**
     * Runs on a worker thread through AsyncTasks. A non-null cached list goes to handler as code
     * 30, which opens the picker; null posts code 0 with a network message.
     */
    class CityListTask implements Runnable {

        @Override
        public void run() {
            List<CityInfo> cities = CacheHelper.getSellCarCityList();
            if(cities!=null){
                handler.obtainMessage(30, cities).sendToTarget();
            }else {
                handler.obtainMessage(0, "网络开小差了，请检查网络！").sendToTarget();
            }
        }
    }

    /**
     * Loads the sale channels for one city id on a worker thread and posts code 29 with the list,
     * or code 0 with the server message.
     */
    class ChannelListTask implements Runnable {
        private Context context;
        private Handler handler;
        private int cityId;

        ChannelListTask(Context context, Handler handler, int cityId) {
            this.context = context;
            this.handler = handler;
            this.cityId = cityId;
        }

        @Override
        public void run() {
            // A city equal to lastCityId reuses allChannels without a request, read and shown in
            // one step on the main thread. Case 29 then re-checks every channel, so any channels
            // the user unchecked are checked again.
            if (cityId == lastCityId) {//城市未变化时直接使用上次的渠道列表
                handler.post(() -> handler.dispatchMessage(handler.obtainMessage(29, allChannels)));
                return;
            }else {
                // Set before the request, so another load for the same id started during this
                // request reuses allChannels.
                lastCityId = cityId;
            }
            RestResult restResult;
            // Blocking network call; this is why the task runs off the main thread.
            restResult = DataLoader.getInstance(context).getSellCarChannel(String.valueOf(cityId));
            if (restResult.isSuccess()) {
                handler.obtainMessage(29, restResult.getData())
                        .sendToTarget();
            } else {
                handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
            }
        }
    }

    //获取已选渠道的名称
    private String getCheckedChannelNames() {
        if (channels ==null || channels.size() ==0) {
            return "";
        }
        StringBuilder channelBuilder = new StringBuilder();
        for (int i=0;i<channels.size();i++) {
            SellCarChannelInfo item = channels.get(i);
            if (item.isChecked()){
                channelBuilder.append(item.getChannelName());
                channelBuilder.append(",");
            }
        }
        return channelBuilder.toString();
    }

    /**
     * The right button opens the phone dialer through onClick.
     */
    protected void initTitleBar() {
        TextView title = (TextView) rootView.findViewById(com.sdk.R.id.title);
        ImageView phoneButton = (ImageView) rootView.findViewById(R.id.ib_right);
        title.setText("卖车");
        phoneButton.setImageResource(R.drawable.nav_phone_black);
        phoneButton.setOnClickListener(this);
    }

    @Override
    public void onFirstShow() {
        loadBanner();
    }

    @Override
    public void onReVisible() {
        if(!CommonUtils.isNotEmpty(bannerUrl)){
            loadBanner();
        }
        loadSellCount();

        refreshLocation();
    }

    /**
     * 刷新城市信息
     */
    private void refreshLocation() {
        if ("全国".equals(dataLoader.getSellCarCity(sellCarInfo))) {
            locateCity();
        } else {
            AsyncTasks.execute(locationLoader);
        }
    }

    private void loadBanner() {
        // Requests banners for position sale_car_top, with the city id taken from the init city.
        HttpHelper.newRequest(this)
                .path("common/banners")
                .param("city", String.valueOf(Data.getCityID(dataLoader.getInitCity())))
                .param("position", "sale_car_top")
                .baseUrl(ApiClient.getHost(ApiClient.HOST_API))
                .get(new HttpHelper.ResultCallback<JsonObjectInfo<BannerInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BannerInfo> data) throws Exception {
                        handleBanner(data);
                    }

                    private void handleBanner(JsonObjectInfo<BannerInfo> object) throws Exception {
                        // A failed response hides the count strip and skips the count and the
                        // banner.
                        if(!HttpHelper.isSuccess(object)){
                            rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
                            return;
                        }
                        loadSellCount();
                        List<BannerInfo.BannerBean> sale_car_top = object.getData().getSale_car_top();
                        if(sale_car_top!=null && sale_car_top.size()>0){
                            // Only the first banner is used. A click listener is set only when the
                            // banner has a link, and need_login == 1 makes the route require
                            // login.
                            BannerInfo.BannerBean banner = sale_car_top.get(0);
                            bannerUrl = banner.getImage_url();
                            if (CommonUtils.isNotEmpty(banner.getLink())) {
                                bannerImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HomeZhugeEvent event = banner.getEvent();
                                        // When the banner has an event, it is tracked and its
                                        // value is passed with the route; otherwise null is
                                        // passed.
                                        if (event != null && banner.getEvent().notNulll()) {
                                            banner.getEvent().oneZhugeTrack();
                                            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getActivity()).url(banner.getLink()), banner.getNeed_login() == 1, banner.getEvent().getValue());
                                        } else {
                                            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getActivity()).url(banner.getLink()), banner.getNeed_login() == 1, null);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        super.onFailed(msg);
                        // On failure the count strip is hidden as well.
                        rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears "goSell" on hide, so the next success event falls back to fromPage unless the
        // flag is set again.
        if (hidden) {
            dataLoader.save(getContext(),"goSell",null);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lin_sell_car:
                intent.setClass(getActivity(), CarSelectorActivity.class);
                intent.putExtra("category", "sell");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;

            case R.id.lin_sell_city:
                // The picker opens once CityListTask posts code 30.
                AsyncTasks.execute(new CityListTask());
                break;

            case R.id.lin_age:
                intent.setClass(getActivity(), DateActivity.class);
                // The date picker offers registration years from 2000 through the current calendar
                // year.
                final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                intent.putExtra("minRegYear", 2000);
                intent.putExtra("maxRegYear", currentYear);
                intent.putExtra("title","选择上牌时间");
                intent.putExtra("from", "sellCar");
                startActivityForResult(intent, Constant.REQUEST_DATE);
                break;

            case R.id.tv_commit:
                // Disabled so a second tap cannot submit twice; each validation failure and each
                // result message in handler enables it again.
                submitButton.setClickable(false);
                View focusView = getActivity().getCurrentFocus();
                if(focusView != null){
                    UiHelper.hideKeyboard(focusView);
                }
                submit();
                break;

            case R.id.ib_right:
                UiHelper.callPhone(getActivity());
                break;

            case R.id.rl_answer1:
                toggleList(descriptionText, arrowImage1);
                break;

            case R.id.rl_answer2:
                toggleList(answerText2, arrowImage2);
                break;

            case R.id.rl_answer3:
                toggleList(answerText3, arrowImage3);
                break;

            case R.id.rl_answer4:
                toggleList(answerText4, arrowImage4);
                break;

            case R.id.rl_answer5:
                toggleList(answerText5, arrowImage5);
                // Posted so the scroll runs after layout, when the expanded last answer has its
                // height.
                scrollView.post(this::scrollToBottom);

                break;

            case R.id.tv_phone :
                // Tapping the phone label focuses the field, moves the caret to the end and opens
                // the keyboard.
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.length());
                UiHelper.showKeyboard(phoneEdit);
                break;
        }

    }

    /* 滚动页面到最底部 */
    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Checks, in order, network, car, year, city, non-empty phone, valid phone and at least one
     * checked channel. Each failure shows a toast, shakes the matching view where there is one,
     * and re-enables the button.
     */
    private void submit() {
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            showToast("网络开小差了，请检查网络！");
            submitButton.setClickable(true);
            return;
        }
        if (carNameText.getText() == null || !CommonUtils.isNotEmpty(carNameText.getText().toString())) {
            showToast("请选择品牌和车系");
            UiHelper.shakeView(carLayout);
            submitButton.setClickable(true);
            return;
        }

        if (ageText.getText() == null || ageText.getText().length() == 0) {
            showToast("请选择首次上牌时间");
            UiHelper.shakeView(ageLayout);
            submitButton.setClickable(true);
            return;
        }

        if (cityText.getText() == null || cityText.getText().length() == 0) {
            showToast("请选择车辆所在城市");
            UiHelper.shakeView(cityLayout);
            submitButton.setClickable(true);
            return;
        }

        String phone = phoneEdit.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(phone)) {
            showToast("请输入手机号码");
            UiHelper.shakeView(phoneEdit);
            submitButton.setClickable(true);
            return;
        }
        if (!CommonUtils.isValidToken(phone)) {
            showToast("请输入正确的手机号码");
            UiHelper.shakeView(phoneEdit);
            submitButton.setClickable(true);
            return;
        }
        String channelNames = getCheckedChannelNames();
        if (channelNames.length() > 0){
            // Strips the trailing comma, for example "A,B," to "A,B".
            channelNames = channelNames.substring(0,channelNames.length()-1);
        }else {
            showToast("至少选择一个卖车平台");
            submitButton.setClickable(true);
            return;
        }
        sellCarInfo.setServerName(channelNames);
        AnalyticsTracker.getInstance().trackFillSellInfo(sellCarInfo.getBrandName(), sellCarInfo.getSeriesName(), ageText.getText().toString(),
                cityText.getText().toString(), phone, getCheckedAliases());
        // The hint stays until handler receives the result message, since handler hides it on any
        // message.
        netHintView.showHint("提交中");
        // A plain thread is used because addSellCarInfo blocks; the phone is passed explicitly
        // rather than read from sellCarInfo.
        new Thread(() -> submitSellCar(phone)).start();
    }

    /**
     * Runs on the submit thread. A successful response whose is_repeat_submit equals "true" is
     * shown as the sell_car_already message through code 2. Any other success sends the
     * notification mail and posts code 3 with the response JSON.
     */
    private void submitSellCar(String phone) {
        //提交
        RestResult r = this.dataLoader.addSellCarInfo(sellCarInfo, phone, isEval);
        if (r.isSuccess()) {
            JSONObject json = (JSONObject) r.getData();
            JSONObject serv = json;

            if (serv != null && serv.optString("is_repeat_submit").equals("true")) {
                handler.obtainMessage(2,
                        app.getResources().getString(R.string.sell_car_already)).sendToTarget();
            } else {
                this.dataLoader.sendSellNotificationMail(sellCarInfo, phone);
                handler.obtainMessage(3, json).sendToTarget();
            }
        } else {
            handler.obtainMessage(2, r.getMessage()).sendToTarget();
        }
    }

    /**
     * Same selection as getCheckedChannelNames but with aliases, and it removes the trailing comma
     * itself; its only caller is the analytics call in submit.
     */
    private String getCheckedAliases() {
        if (channels ==null || channels.size() ==0) {
            return "";
        }
        StringBuilder aliasBuilder = new StringBuilder();
        for (int i=0;i<channels.size();i++) {
            SellCarChannelInfo item = channels.get(i);
            if (item.isChecked()){
                aliasBuilder.append(item.getAliasName());
                aliasBuilder.append(",");
            }
        }
        if (aliasBuilder.length() > 0){
            aliasBuilder.deleteCharAt(aliasBuilder.length()-1);
        }
        return aliasBuilder.toString();
    }

    /* 折叠、展开问题 */
    public void toggleList(TextView answer, ImageView icon) {
        if (answer.getVisibility() == View.VISIBLE) {
            icon.setBackgroundResource(R.drawable.icon_down_shaixuan);
            answer.setVisibility(View.GONE);
        } else {
            icon.setBackgroundResource(R.drawable.icon_up_shaixuan);
            answer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELL_HISTORY:
                AnalyticsTracker.getInstance().track("点击卖车记录登录");
                Intent innerIntent = new Intent(getActivity(), SellCarHistoryActivity.class);
                startActivity(innerIntent);
                break;
            case Constant.REQUEST_MODEL:
                // Missing ids default to 0. Without a brand name the car text shows the series
                // alone.
                brandId = intent.getIntExtra("brandId", 0);
                seriesId = intent.getIntExtra("seriesId", 0);
                sellCarInfo.setBrandId(brandId);
                sellCarInfo.setSeriesId(seriesId);
                brandName = intent.getStringExtra("brandName");
                seriesName = intent.getStringExtra("series_name");
                sellCarInfo.setBrandName(brandName);
                sellCarInfo.setSeriesName(seriesName);
                if (CommonUtils.isNotEmpty(brandName)) {
                    carNameText.setText(brandName + "-" + seriesName);
                } else {
                    carNameText.setText(seriesName);
                }
                saveSellCarInfo();
                break;
            case Constant.REQUEST_DATE:
                // Stores the returned date string, then refilters, because the age filter depends
                // on the year.
                String date = intent.getStringExtra("date");
                ageText.setText(date);
                sellCarInfo.setRegDate(date);
                saveSellCarInfo();
                refreshChannels();
                break;
            case Constant.REQUEST_CITY:
                String cityName = intent.getStringExtra("cityName");

                // A missing city name leaves the current city and channels as they are.
                if(cityName == null){
                    return;
                }
                sellCarInfo.updateProvAndCityId(Data.getCityID(cityName));
                sellCarInfo.setCityName(cityName);
                cityText.setText(cityName);
                // Saves the city under the key "SellCarFragmentA" before loading that city's
                // channels.
                dataLoader.saveCity("SellCarFragmentA",cityName);
                loadChannels(cityName);
                break;
        }
    }

    /**
     * With no year chosen, every channel is shown. Otherwise each channel's carAge above 0 is the
     * maximum car age it accepts. For example, carAge 6 with a car registered 8 years before
     * currentYear gives 6 >= 8, false, so the channel is dropped, while carAge 0 always keeps it.
     */
    public void refreshChannels() {
        channels.clear();
        if (ageText.getText() == null || ageText.getText().length() == 0) {
            channels.addAll(allChannels);
        } else {
            for (int i = 0; i < allChannels.size(); i++) {
                int channelOptionalAge = Integer.parseInt(allChannels.get(i)
                        .getCarAge());
                if (channelOptionalAge > 0) {
                    if (channelOptionalAge >= (currentYear - Integer
                            .parseInt(ageText.getText().toString()
                                    .substring(0, 4)))) {
                        channels.add(allChannels.get(i));
                    }
                } else {
                    channels.add(allChannels.get(i));
                }
            }
        }
        // Before the first channel list arrives there is no adapter to notify.
        if (channelAdapter == null) {
            return;
        }
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the total sale count on the io scheduler and handles it on the main thread; errors
     * are ignored. The count strip is shown and filled only when bannerUrl is set and the banner
     * image starts loading, with banner_moren as the placeholder.
     */
    private void loadSellCount() {
        Map<String, String> param = new HashMap<>();
        ApiClient.request(false, ApiClient.HOST_API, "api/lib/sale_car/total_count_no_banner", param)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object value) {
                        handleCount((JsonObject) value);
                    }

                    private void handleCount(JsonObject json) {
                        final ImageUtils.DisplayOptions holder = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.banner_moren);
                        String count = json.get("count").getAsString();
                        if (bannerUrl != null && count != null) {
                            ImageUtils.load(bannerUrl, bannerImage, holder, new ImageUtils.LoadCallback() {
                                @Override
                                public void onLoadStart() {
                                    rootView.findViewById(R.id.ll_number).setVisibility(View.VISIBLE);
                                    countText.setText(count);
                                }

                                @Override
                                public void onLoadEnd() {

                                }
                            });
                        }
                    }
                });
    }


    /**
     * Converts the name to an id with Data.getCityID. An id equal to lastCityId reuses allChannels
     * without a request.
     */
    private void loadChannels(String cityName) {
        int cityId = Data.getCityID(cityName);
        AsyncTasks.execute(new ChannelListTask(getContext(), handler, cityId));
    }

    /**
     * Delivered on the main thread. After login the account replaces whatever phone text was
     * typed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType event) {
        if (event == EventHolder.EventType.LOGIN_SUCCESSS) {
            if (app.isLogin()) {
                String account = app.getAccount();
                phoneEdit.setText(account);
            }
            if (phoneEdit.length() > 0) {
                phoneEdit.setSelection(phoneEdit.length());
            }

        }

        // After the network recovers, the city is refreshed and either the banner (when no URL is
        // known yet) or only the count is reloaded.
        if(event == EventHolder.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT){
            //网络恢复后重新加载
            refreshLocation();
            if(!CommonUtils.isNotEmpty(bannerUrl)){
                loadBanner();
            }else {
                loadSellCount();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the bus drops this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
