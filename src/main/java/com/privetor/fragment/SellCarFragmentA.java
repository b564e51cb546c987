/*
 * Drives a sell-a-car lead form: the user picks a car series, a first-registration date, a city, a
 * phone number and one or more sale channels, and the form is posted to the server. Every
 * background result (city check, location, channel list, city list, submission outcome) comes back
 * as a numbered message to the one main-thread handler, which updates the views. City resolution
 * ends in loadChannels, whose loader fills channelList. refreshChannelList then copies into
 * showSellCarChannelList only the channels whose age limit the chosen year meets. The shared
 * sellCarInfo collects every choice and is what submitToServer sends from a worker thread.
 */
package com.privetor.fragment;

import com.privetor.util.UiHelper;

import com.privetor.util.ImageUtils;

import com.privetor.util.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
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

@SuppressWarnings("unchecked")
public class SellCarFragmentA extends BaseFragment {
    /**
     * Request code for the login screen opened from the history button; a RESULT_OK reply opens
     * the sell history in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 17;
    private static final int STEP_SIZE = 3;
    private static final int MSG_BANNER = 1;
    private static final int MSG_HIDE_NUMBER = 4;
    private static final int MSG_REFRESH = 5;
    /**
     * Preference key under which saveSellCarInfoMap stores the chosen car and registration date
     * and restoreSellCarInfo reads them back; both skip it when comeFrom is "sellCarActivity".
     */
    private static final String SELL_CAR_INFO_MAP = "sellCarInfoMap";
    private NoScrollGridView channelGrid;
    private TextView submitButton;
    private EditText phoneEdit;
    private ImageView bannerView;
    private TextView bannerCountView;
    private ScrollView scrollView;
    private RelativeLayout bannerLayout;
    /**
     * Application object read in initData; it gives the login state and the logged-in phone used
     * to prefill phoneEdit, and the resources used by submitToServer.
     */
    private Car300App app;
    private AbstractListAdapter channelAdapter;
    private NetHintView hintView;
    private PopupWindow popupWindow;
    /**
     * Last car choice from the car picker or from the PhotoAssessResultActivity arguments,
     * mirrored into sellCarInfo.
     */
    private String brandName, seriesName;
    /**
     * Created once in initData with this fragment's handler and run again after a located city is
     * stored in sellCarInfo and on each refreshCityLocation with a named city.
     */
    private SellCityTask initTask;
    /**
     * lastCityId is the city whose channels were last requested successfully; ChannelLoader
     * compares against it under the fragment's lock, and every message 0 resets it to 0 so the
     * next request goes to the server. brandId and seriesId hold the last picked car.
     */
    private int lastCityId, brandId, seriesId;
    /**
     * Answer texts of five collapsible help sections; each pairs with the arrow of the same number
     * and is toggled by toggleSection from its rl_answer row.
     */
    private TextView section1Text;
    private TextView section2Text;
    private TextView section3Text;
    private TextView section4Text;
    private TextView section5Text;

    private ImageView section1Arrow;
    private ImageView section2Arrow;
    private ImageView section3Arrow;
    private ImageView section4Arrow;
    private ImageView section5Arrow;

    /**
     * Collects every choice the form makes and is the object sent by submitToServer; initData may
     * replace this instance with the "sellCarInfo" argument, so code reads the field each time
     * rather than keeping a reference.
     */
    private SellCarInfo sellCarInfo = new SellCarInfo();
    /**
     * Year taken from the device clock in initData; refreshChannelList subtracts the registration
     * year from it to get the car's age.
     */
    private int currentYear = 0;
    /**
     * Full channel list for the current city as last delivered by message 29.
     * showSellCarChannelList is the age-filtered subset bound to the grid adapter; the adapter
     * keeps that same list object, so refreshChannelList refills it in place instead of replacing
     * it.
     */
    private List<SellCarChannelInfo> channelList = new ArrayList<>();
    private List<SellCarChannelInfo> showSellCarChannelList = new ArrayList<>();
    private View ll_city, ll_sell_car, ll_age;
    private TextView tv_city;
    /**
     * City list from message 28 or 30; selectCity accepts only a city name found in it.
     */
    private List<CityInfo> list;
    private TextView tv_sell_car;
    private TextView tv_age;
    /**
     * Entry source from the "from" argument, defaulting to "sellCar"; it decides which stored city
     * initData applies and is the tracking source on success when the stored "goSell" value is
     * blank.
     */
    private String from = "sellCar";
    /**
     * "sellCarActivity" marks a page hosted by its own activity: the top-left button becomes a
     * back arrow and the saved-form map is neither read nor written.
     */
    private String comeFrom;
    /**
     * Image URL of the first top banner, null until loadBanners succeeds or message 1 sets it;
     * loadTotalCount draws the banner only when it is set, and onReVisible and the network-recover
     * event reload banners while it is empty.
     */
    private String bannerUrl = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment and all cases below run there; loaders, tasks and the submit thread post
     * to it with obtainMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends a loading state, so the hint opened by loadChannels, the city tap
            // or submission is hidden first, even before the detached-fragment check.
            hintView.setVisibility(View.GONE);
            // Results can arrive after the fragment has left its activity; dialogs and intents
            // below need getActivity(), so such messages are dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case DataLoader.GET_LOCATION_SUCCESS: // 定位返回的城市
                    String locatedCity = (String) msg.obj;
                    // An empty located city falls back to the channels for "南京", as when location
                    // is off.
                    if (!CommonUtils.isNotEmpty(locatedCity)) {
                        loadChannels("南京");
                        tv_city.setText("");
                        return;
                    }
                    // The located city goes into sellCarInfo but tv_city is not set here; it is
                    // filled only through selectCity or the city picker.
                    sellCarInfo.updateProvAndCityId(Data.getCityID(locatedCity));
                    sellCarInfo.setCityName(locatedCity);
                    AsyncTasks.execute(initTask);
                    break;

                case 0: // 加载失败
                    String response = (String) msg.obj;
                    showToast(response);
                    // Failures from both ChannelLoader and CityListLoader land here, so even a
                    // failed city list resets the channel cache and hides the grid.
                    lastCityId = 0;
                    channelGrid.setVisibility(View.GONE);
                    break;

                case MSG_BANNER: // banner信息

                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        // getString throws when the key is missing, which leaves bannerUrl
                        // unchanged; loadTotalCount still runs and draws nothing while bannerUrl
                        // is null.
                        bannerUrl = json.getString("banner");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadTotalCount();
                    break;

                case 2: // 提交失败
                    // Re-enabled because onClick disabled the button before submitting; message 2
                    // carries either the server's error text or the repeat-submit text chosen in
                    // submitToServer.
                    submitButton.setClickable(true);
                    String errorMsg = (String) msg.obj;
                    // When the message equals that exact literal, the dialog shows the
                    // R.string.network_error text instead of the raw message.
                    if (errorMsg.equals("网络操作失败")) {
                        new BaseDialogBuilder(getActivity()).setMessage(getString(R.string.network_error)).setPositiveText("我知道了").hideButtons().create().show();
                    } else {
                        new BaseDialogBuilder(getActivity()).setMessage(errorMsg).setPositiveText("我知道了").hideButtons().create().show();
                    }
                    break;

                case 28:// 确定城市信息
                    list = (List<CityInfo>) msg.obj;
                    // The literal "全国" sends the page to locateCity; any other name is checked by
                    // selectCity against the list just received.
                    String cityName = dataLoader.getSellCarCity(sellCarInfo);
                    if ("全国".equals(cityName)) {
                        locateCity();
                    } else {
                        selectCity(cityName);
                    }

                    break;

                case 29: // 能卖车的平台信息
                    // A null obj reposts the current channelList.
                    if (msg.obj != null)
                        channelList = (List<SellCarChannelInfo>) msg.obj;
                    // An empty list hides the grid and skips rebuilding the adapter.
                    if (channelList.size() == 0) {
                        channelGrid.setVisibility(View.GONE);
                        return;
                    }
                    channelGrid.setVisibility(View.VISIBLE);
                    // A new adapter is built on every channel message; setupChannelGrid refreshes
                    // only when a year is chosen, while the call below refreshes in every case.
                    setupChannelGrid();
                    refreshChannelList();
                    break;
                case 30: // 选择城市
                    // Message 30 comes from CityListLoader after a tap on the city row; the chosen
                    // city returns through onActivityResult under REQUEST_CITY.
                    list = (List<CityInfo>) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LimitedCityActivity.class);
                    intent.putExtra("limitedCities", (Serializable) list);
                    startActivityForResult(intent, Constant.REQUEST_CITY);
                    break;
                case 3: // 提交成功
                    // The stored "goSell" value names the entry that led here; onHiddenChanged
                    // clears it when the page is hidden, and a blank value falls back to from. The
                    // same source feeds both trackers.
                    String fromSource = dataLoader.load(getActivity(), "goSell", "");
                    if (CommonUtils.isBlank(fromSource)) {
                        fromSource = from;
                    }
                    AnalyticsTracker.getInstance().track(AnalyticsTracker.toEntryEventName(fromSource));
                    MobclickAgent.onEvent(getContext(), AnalyticsTracker.toUmengEventId(fromSource));

                    submitButton.setClickable(true);
                    JSONObject data = (JSONObject) msg.obj;
                    Intent i = new Intent(getActivity(), SellCarSuccessActivity.class);
                    // redirect_url is passed only when non-empty, while success_url and the shown
                    // city are always passed; optString yields an empty string for a missing key.
                    if (CommonUtils.isNotEmpty(data.optString("redirect_url"))) {
                        i.putExtra("url", data.optString("redirect_url"));
                    }
                    i.putExtra("success_url", data.optString("sell_car_success_url"));
                    i.putExtra("city", tv_city.getText().toString());
                    startActivity(i);
                    break;
                case MSG_HIDE_NUMBER:
                    // Hides the banner count row that loadTotalCount shows.
                    rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sell_car_fragment, container, false);
    }

    @Override
    public void initViews() {
        initTitleBar();

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);
        // The banner height keeps a 750:240 width-to-height ratio. widthPixels * 240 / 750 is
        // integer division, so the added 0.5f does not round up: on a 1080 px screen, 259200 / 750
        // = 345, and 345.5 casts back to 345.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (UiHelper.getDisplayMetrics((Context) getActivity()).widthPixels * 240 / 750 + 0.5f));
        bannerView = (ImageView) rootView.findViewById(R.id.iv_banner);
        bannerView.setLayoutParams(params);

        // The enclosing banner layout gets the same computed height.
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (UiHelper.getDisplayMetrics((Context) getActivity()).widthPixels * 240 / 750 + 0.5f));
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_banner);
        bannerLayout.setLayoutParams(bannerLayoutParams);

        bannerCountView = (TextView) rootView.findViewById(R.id.tv_number);
        // Each help row routes to onClick, which toggles the matching section.
        rootView.findViewById(R.id.rl_answer1).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer2).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer3).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer4).setOnClickListener(this);
        rootView.findViewById(R.id.rl_answer5).setOnClickListener(this);

        section1Arrow = (ImageView) rootView.findViewById(R.id.iv_arrow1);
        section2Arrow = (ImageView) rootView.findViewById(R.id.iv_arrow2);
        section3Arrow = (ImageView) rootView.findViewById(R.id.iv_arrow3);
        section4Arrow = (ImageView) rootView.findViewById(R.id.iv_arrow4);
        section5Arrow = (ImageView) rootView.findViewById(R.id.iv_arrow5);

        section1Text = (TextView) rootView.findViewById(R.id.tv_answer1);
        // The first answer embeds the support number from DataLoader.getTel() when the view is
        // built.
        section1Text.setText("易估网与全国多家大型卖车平台建立了长期友好合作，在您填写车辆信息、勾选卖车平台并成功提交后，卖车平台客服将在20分钟内和您联系。卖车成功后即可拨打"
                + DataLoader.getTel() + "客服热线申请现金返现红包，申请成功后将在15个工作日内到账。若卖车信息已经在其他平台登记过，则不符合现金红包领取条件。若卖车成功一个月内没有致电客服申请红包，则视为放弃领取现金红包，本活动最终解释权归易估网所有。");
        section2Text = (TextView) rootView.findViewById(R.id.tv_answer2);
        section3Text = (TextView) rootView.findViewById(R.id.tv_answer3);
        section4Text = (TextView) rootView.findViewById(R.id.tv_answer4);
        section5Text = (TextView) rootView.findViewById(R.id.tv_answer5);
        channelGrid = (NoScrollGridView) rootView.findViewById(R.id.ng_channel);
        // 获取焦点
        bannerView.setFocusable(true);
        // Focusable in touch mode plus requestFocus give the banner the initial focus, so
        // phoneEdit does not take it.
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();
        initData();

        String ch = "提交代表同意《个人信息保护声明》，并接受合作商来电服务。";
        SpannableString spannableString = new SpannableString(ch);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The statement page opens in SimpleWebViewActivity from the server URL's h5pages
                // path.
                String url = DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement";
                startActivity(new Intent(view.getContext(), SimpleWebViewActivity.class)
                        .putExtra("title", "个人信息保护声明")
                        .putExtra("url", url));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the span in the orange color without an underline, replacing
                // ClickableSpan's default link style.
                ds.setColor(getResources().getColor(R.color.orange));
                ds.setUnderlineText(false);
            }
        };
        // Offsets 6 to 15 (end exclusive) cover the statement title starting at its opening
        // bracket, so only that part of ch is orange and tappable; any change to ch needs new
        // offsets.
        spannableString.setSpan(clickableSpan, 6, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_agreement);
        textView.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows and loads the given city only if it appears in list. A null list, an empty name or an
     * unknown name clears tv_city and loads the 南京 channels. Example: with a list of A and B,
     * cityName B is stored in sellCarInfo and B's channels load; with cityName C the field is
     * cleared, so submission later asks for a city.
     */
    private void selectCity(String cityName) {

        boolean isin = false;
        if (list != null) {
            if (CommonUtils.isNotEmpty(cityName)) {
                for (CityInfo cityInfo : list) {
                    if (cityInfo.getCityName().equals(cityName)) {
                        isin = true;
                        break;
                    }
                }
            }
        }

        if (isin) {
            tv_city.setText(cityName);
            sellCarInfo.setCityName(cityName);
            sellCarInfo.updateProvAndCityId(Data.getCityID(cityName));
            loadChannels(cityName);
        } else {
            tv_city.setText("");
            loadChannels("南京");
        }
    }

    /**
     * Persists registration date, ids and names after each date or car pick so a later visit can
     * restore them; the ids are saved as strings and read back with CommonUtils.toInt.
     */
    private void saveSellCarInfoMap() {
        if ("sellCarActivity".equals(comeFrom)) return;
        Map<String, String> sellCarInfoMap = new HashMap<>();
        sellCarInfoMap.put("registerDate", sellCarInfo.getRegDate());
        sellCarInfoMap.put("brandId", String.valueOf(sellCarInfo.getBrandId()));
        sellCarInfoMap.put("seriesId", String.valueOf(sellCarInfo.getSeriesId()));
        sellCarInfoMap.put("brandName", sellCarInfo.getBrandName());
        sellCarInfoMap.put("series_name", sellCarInfo.getSeriesName());
        dataLoader.saveMap(SELL_CAR_INFO_MAP, sellCarInfoMap);
    }

    /**
     * For the sellCarActivity host only the views are filled from the argument sellCarInfo,
     * showing the first four characters of the date, the same part refreshChannelList parses as
     * the year. Otherwise the saved map fills both the views and sellCarInfo.
     */
    private void restoreSellCarInfo() {
        if ("sellCarActivity".equals(comeFrom)) {
            if (CommonUtils.isNotEmpty(sellCarInfo.getBrandName()) && CommonUtils.isNotEmpty(sellCarInfo.getSeriesName())) {
                tv_sell_car.setText(sellCarInfo.getBrandName() + "-" + sellCarInfo.getSeriesName());
            }
            if (sellCarInfo.getRegDate() != null) {
                tv_age.setText(sellCarInfo.getRegDate().substring(0, 4));
            }
            return;
        }
        Map<String, String> sellCarInfoMap = dataLoader.loadMap(SELL_CAR_INFO_MAP);
        String brandName = sellCarInfoMap.get("brandName");
        String series_name = sellCarInfoMap.get("series_name");
        // Both names show "brand-series"; a series name alone is shown by itself; a brand without
        // a series restores nothing.
        if (CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(series_name)) {
            tv_sell_car.setText(brandName + "-" + series_name);
            sellCarInfo.setSeriesName(series_name);
            sellCarInfo.setBrandName(brandName);
        }
        if (!CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(series_name)) {
            tv_sell_car.setText(series_name);
            sellCarInfo.setSeriesName(series_name);
            sellCarInfo.setBrandName(brandName);
        }
        String registerDate = sellCarInfoMap.get("registerDate");
        if (CommonUtils.isNotEmpty(registerDate)) {
            tv_age.setText(registerDate.substring(0, 4));
            sellCarInfo.setRegDate(registerDate);
        }
        // The ids are copied only when the names were restored above.
        if (CommonUtils.isNotEmpty(series_name)) {
            sellCarInfo.setBrandId(CommonUtils.toInt(sellCarInfoMap.get("brandId")));
            sellCarInfo.setSeriesId(CommonUtils.toInt(sellCarInfoMap.get("seriesId")));
        }
    }

    /**
     * With location services off, the 南京 channels load and the city field stays empty; otherwise
     * dataLoader is given the handler, whose GET_LOCATION_SUCCESS case takes the located name.
     */
    private void locateCity() {
        if (CommonUtils.isLocationEnabled(getContext())) {
            dataLoader.getLocationCity(getActivity(), handler);
        } else {
            loadChannels("南京");
            tv_city.setText("");
        }
    }

    /**
     * Order matters: arguments are read first, then sellCarInfo may be replaced by the argument
     * copy, then city and car overrides apply, and restoreSellCarInfo runs after them, so saved
     * names and date replace argument values when present. tv_sell_car, tv_age and tv_city are
     * found before their first use, and initTask starts only after all fields are set.
     */
    private void initData() {
        if (getArguments() != null && CommonUtils.isNotEmpty(getArguments().getString("from"))) {
            from = getArguments().getString("from");
        }
        if (getArguments() != null && CommonUtils.isNotEmpty(getArguments().getString("comeFrom"))) {
            comeFrom = getArguments().getString("comeFrom");
        }
        // A hosted page gets a back arrow and a 20 dp bottom spacer; otherwise the same button
        // opens the sell history behind a login check.
        if ("sellCarActivity".equals(comeFrom)) {
            ImageButton ib_zx_back = (ImageButton) rootView.findViewById(R.id.ib_zx_back);
            ib_zx_back.setImageResource(R.drawable.left_arrow);
            ib_zx_back.setOnClickListener(this::onBackClick);
            View bottom = rootView.findViewById(R.id.bottom);
            ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
            layoutParams.height = UiHelper.dpToPx(getContext(), 20.0f);
            bottom.setLayoutParams(layoutParams);
        } else {
            ImageButton ib_zx_back = (ImageButton) rootView.findViewById(R.id.ib_zx_back);
            ib_zx_back.setImageResource(R.drawable.icon_salecar_history);
            ib_zx_back.setOnClickListener(this::onHistoryClick);
        }
        app = (Car300App) getActivity().getApplication();
        if (getArguments() != null) {
            SellCarInfo arg = (SellCarInfo) getArguments().getSerializable("sellCarInfo");
            if (arg != null)
                sellCarInfo = arg;
        }
        // eval is forwarded to addSellCarInfo and, when true, keeps the stored initial city from
        // overriding the city in sellCarInfo.
        if (getArguments() != null) {
            isEval = getArguments().getBoolean("eval", false);
        }

        if (!isEval) {
            String initCity = dataLoader.getInitCity();
            if (CommonUtils.isNotEmpty(initCity)) {
                sellCarInfo.setCityName(initCity);
            }
        }
        tv_sell_car = (TextView) rootView.findViewById(R.id.tv_sell_car);
        // carFragment entries prefer the city stored under HomeLeftTopCityName;
        // PhotoAssessResultActivity entries take city, ids and names from the arguments, filling
        // the views as REQUEST_MODEL does for the picker.
        if ("carFragment".equals(from)) {
            String homeLeftTopCityName = dataLoader.load(getContext(), "HomeLeftTopCityName", "");
            if (CommonUtils.isNotEmpty(homeLeftTopCityName)) {
                sellCarInfo.setCityName(homeLeftTopCityName);
            }
        } else if ("PhotoAssessResultActivity".equals(from)) {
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
                tv_sell_car.setText(brandName + "-" + seriesName);
            } else {
                tv_sell_car.setText(seriesName);
            }
        }

        hintView = (NetHintView) rootView.findViewById(R.id.ll_loading);
        tv_city = (TextView) rootView.findViewById(R.id.tv_city);
        tv_age = (TextView) rootView.findViewById(R.id.tv_age);
        // Formats today as year-month and keeps the part before the dash, the four-digit year; the
        // month is discarded.
        currentYear = Integer.parseInt(new SimpleDateFormat("yyyy-M").format(new Date()).split("-")[0]);

        ll_city = rootView.findViewById(R.id.ll_city);
        ll_city.setOnClickListener(this);
        ll_sell_car = rootView.findViewById(R.id.lin_sell_car);
        ll_sell_car.setOnClickListener(this);
        ll_age = rootView.findViewById(R.id.lin_age);
        ll_age.setOnClickListener(this);

        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        restoreSellCarInfo();
        rootView.findViewById(R.id.tv_phone).setOnClickListener(this);
        phoneEdit = (EditText) rootView.findViewById(R.id.edittext_phone);
        rootView.findViewById(R.id.et_tel).setVisibility(View.GONE); // the layout's phone field of the standalone sell page
        phoneEdit.setOnFocusChangeListener(new HintFocusListener());
        final ImageView erase2 = (ImageView) rootView.findViewById(R.id.erase_2);
        // Only input that passes isValidToken is copied into sellCarInfo; an invalid or cleared
        // field leaves the last valid number there, and submitSellCar re-checks the visible text
        // itself. The prefills below also pass through this watcher.
        phoneEdit.addTextChangedListener(new HandlerTextWatcher(handler) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() > 0) {
                    erase2.setVisibility(View.VISIBLE);
                    if (CommonUtils.isValidToken(s.toString()))
                        sellCarInfo.setTel_(s.toString());

                } else if (s.length() == 0) {
                    erase2.setVisibility(View.GONE);
                }
            }
        });
        erase2.setOnClickListener(this::onClearPhoneClick);
        // Prefill order: the number already in sellCarInfo, then the "phone" argument, then the
        // logged-in user's phone; with none of these the field stays empty.
        if (CommonUtils.isNotEmpty(sellCarInfo.getTel_())) {
            phoneEdit.setText(sellCarInfo.getTel_());
        } else {
            if (getArguments() != null && CommonUtils.isNotEmpty(getArguments().getString("phone"))) {
                phoneEdit.setText(getArguments().getString("phone"));
            } else {
                if (app.isLogin()) {
                    String phone = app.getPhone();
                    phoneEdit.setText(phone);
                }
            }
        }
        // Puts the cursor after any prefilled number.
        if (phoneEdit.length() > 0) {
            phoneEdit.setSelection(phoneEdit.length());
        }

        // The hint stays until the handler receives its first message.
        hintView.showHint("加载中");
        initTask = new SellCityTask(getActivity(), handler);
        AsyncTasks.execute(initTask);

        // EventBus throws if the same subscriber registers twice, hence the check; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void onBackClick(View v) {
        getActivity().finish();
    }

    /**
     * Without login, the login screen opens under REQUEST_LOGIN and the history opens from
     * onActivityResult after RESULT_OK; with login, the history opens directly.
     */
    private void onHistoryClick(View v) {
        if (!isLoggedIn())
            startLoginForResult(REQUEST_LOGIN);
        else
            startActivity(new Intent(getActivity(), SellCarHistoryActivity.class));
    }

    private void onClearPhoneClick(View v) {
        phoneEdit.setText("");
    }

    /**
     * Set from the "eval" argument in initData; false by default.
     */
    private boolean isEval;


    /**
     * Binds a new adapter to showSellCarChannelList, the same list instance refreshChannelList
     * refills, and a click listener that toggles selection. Logos load through ImageUtils with
     * options built from the default channel drawable.
     */
    private void setupChannelGrid() {
        final ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.sale_morenpingtai);

        if (CommonUtils.isNotEmpty(tv_age.getText().toString())) {
            refreshChannelList();
        }
        channelGrid.setAdapter(channelAdapter = new AbstractListAdapter<SellCarChannelInfo>(getContext(), showSellCarChannelList, R.layout.item_sellcar_channel) {

            @Override
            public void convert(CommonViewHolder holder, SellCarChannelInfo entity) {

                View rl_channel = holder.getView(R.id.rl_channel);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_channel);
                ImageView iv_checked = (ImageView) holder.getView(R.id.iv_checked);
                TextView tv_red_packet = (TextView) holder.getView(R.id.tv_red_packet);
                LinearLayout ll_returncash = (LinearLayout) holder.getView(R.id.ll_returncash);
                ImageView iv_money = (ImageView) holder.getView(R.id.iv_money);
                String returnCash = entity.getCashReturn();
                // The cash row shows only for a non-empty value other than "0"; MessageFormat puts
                // the raw string into {0}, so "200" appears as 200 in the label.
                if (CommonUtils.isNotEmpty(returnCash) && !returnCash.equals("0")) {//现金红包
                    ll_returncash.setVisibility(View.VISIBLE);
                    tv_red_packet.setText(MessageFormat.format("现金红包{0}元", returnCash));
                } else {
                    ll_returncash.setVisibility(View.GONE);
                }
                // Checked cells get the highlighted icon, red text, checked background and tick;
                // unchecked cells get the grey set. Cells are reused, so both branches set every
                // one of these properties.
                if (entity.isChecked()) {
                    iv_money.setImageResource(R.drawable.icon_maichehongbao);
                    tv_red_packet.setTextColor(Color.parseColor("#ff5d5d"));
                    rl_channel.setBackgroundResource(R.drawable.image_sellcar_channel_checked);
                    iv_checked.setVisibility(View.VISIBLE);
                } else {
                    iv_money.setImageResource(R.drawable.icon_hongbao_hui);
                    tv_red_packet.setTextColor(Color.parseColor("#666666"));
                    rl_channel.setBackgroundResource(R.drawable.image_sellcar_channel_default);
                    iv_checked.setVisibility(View.GONE);
                }
                ImageUtils.load(entity.getLogo(), imageView, options);

            }
        });
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View init, int position, long l) {
                // A checked cell is unchecked only if another stays checked.
                // getCheckedChannelNames ends with a comma and split drops the trailing empty
                // piece, so "A," gives one element and the tap is refused with a toast, while
                // "A,B," gives two and the cell is unchecked. An unchecked cell always becomes
                // checked.
                if (showSellCarChannelList.get(position).isChecked()) {
                    String s = getCheckedChannelNames();
                    if (s.split(",").length == 1) {
                        showToast("至少选择一个卖车平台");
                    } else {
                        showSellCarChannelList.get(position).setIsChecked(false);
                    }
                } else {
                    showSellCarChannelList.get(position).setIsChecked(true);
                }
                channelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Joins the names of the checked shown channels, each followed by a comma, so checked A and B
     * give "A,B,"; callers split or strip the trailing comma. Only showSellCarChannelList counts,
     * so channels filtered out by age are never sent.
     */
    private String getCheckedChannelNames() {
        if (showSellCarChannelList == null || showSellCarChannelList.size() == 0)
            return "";
        StringBuilder itemStr = new StringBuilder();
        for (int j = 0; j < showSellCarChannelList.size(); j++) {
            SellCarChannelInfo serverInfo = showSellCarChannelList.get(j);
            if (serverInfo.isChecked()) {
                itemStr.append(serverInfo.getChannelName()).append(",");
            }
        }
        return itemStr.toString();
    }

    /**
     * Sets the title and makes the right-hand icon a phone button, handled by onClick's iv_phone
     * case.
     */
    protected void initTitleBar() {
        TextView tv_title = (TextView) rootView.findViewById(R.id.title);

        ImageView iv_nav_right = (ImageView) rootView.findViewById(R.id.iv_phone);
        tv_title.setText("卖车");

        iv_nav_right.setImageResource(R.drawable.nav_phone_black);
        iv_nav_right.setOnClickListener(this);
    }

    /**
     * Banners load when the page is first shown rather than in initViews.
     */
    @Override
    public void onFirstShow() {
        loadBanners();
    }

    /**
     * On each return the banner is fetched again only if none has loaded, the count always
     * reloads, and the city is resolved again, which may reload channels.
     */
    @Override
    public void onReVisible() {
        if (!CommonUtils.isNotEmpty(bannerUrl)) {
            loadBanners();
        }
        loadTotalCount();
        refreshCityLocation();

    }

    /**
     * Same "全国" decision as message 28, but a named city reruns initTask instead of going straight
     * to selectCity.
     */
    private void refreshCityLocation() {
        String cityName = dataLoader.getSellCarCity(sellCarInfo);
        if ("全国".equals(cityName)) {
            locateCity();
        } else {
            AsyncTasks.execute(initTask);
        }
    }

    /**
     * Asks the main host for banners at position sale_car_top for the id of the stored initial
     * city. Only the first banner is used; its URL is stored, and the image itself is drawn by
     * loadTotalCount once a count is also known.
     */
    private void loadBanners() {
        HttpHelper.newRequest(this).url("common/banners")
                .param("city", String.valueOf(Data.getCityID(dataLoader.getInitCity())))
                .param("position", "sale_car_top")
                .host(ApiClient.create(ApiClient.HOST_MAIN))
                .execute(new HttpHelper.ResultCallback<JsonObjectInfo<BannerInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BannerInfo> data) throws Exception {
                        if (HttpHelper.isSuccess(data)) {
                            // The count request starts before bannerUrl is assigned below; it runs
                            // asynchronously, and its callback reads bannerUrl only when the count
                            // arrives.
                            loadTotalCount();
                            List<BannerInfo.BannerBean> sale_car_top = data.getData().getSale_car_top();

                            if (sale_car_top != null && sale_car_top.size() > 0) {
                                final BannerInfo.BannerBean banner = sale_car_top.get(0);
                                bannerUrl = banner.getImage_url();
                                // Without a link the banner gets no click listener, but bannerUrl
                                // is already kept for display.
                                if (!CommonUtils.isNotEmpty(banner.getLink()))
                                    return;
                                //跳转
                                bannerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // When the banner carries a usable event, it is tracked
                                        // and its value passed to routeWithLogin; need_login equal
                                        // to 1 is passed as true.
                                        if (banner.getEvent() != null && banner.getEvent().notNulll()) {
                                            banner.getEvent().oneZhugeTrack();
                                            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getActivity()).url(banner.getLink()), banner.getNeed_login() == 1, banner.getEvent().getValue());
                                        } else {
                                            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getActivity()).url(banner.getLink()), banner.getNeed_login() == 1, null);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A non-success response, like a failed request below, hides the count
                            // row.
                            rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        super.onFailed(message);
                        rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Clearing "goSell" when the page is hidden keeps an old entry source out of message 3's
     * tracking; the next success then falls back to from.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dataLoader.save(getContext(), "goSell", null);
        }
    }

    /**
     * One click handler for the title phone, submit, help rows, city, car and date rows; the
     * intent is filled only by the branches that start an activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_phone:
                UiHelper.callPhone(getActivity());
                break;
            case R.id.tv_submit:
                // Submit is disabled first so a second tap cannot post twice; every early return
                // in submitSellCar and the result messages 2 and 3 enable it again.
                submitButton.setClickable(false);
                View vv = getActivity().getCurrentFocus();
                if (vv != null)
                    UiHelper.hideKeyboard(vv);
                submitSellCar();
                break;
            case R.id.tv_phone:
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneEdit.length());
                UiHelper.showKeyboard(phoneEdit);

                break;
            case R.id.rl_answer1:
                toggleSection(section1Text, section1Arrow);
                break;
            case R.id.rl_answer2:
                toggleSection(section2Text, section2Arrow);
                break;
            case R.id.rl_answer3:
                toggleSection(section3Text, section3Arrow);
                break;
            case R.id.rl_answer4:
                toggleSection(section4Text, section4Arrow);
                break;
            case R.id.rl_answer5:
                toggleSection(section5Text, section5Arrow);
                // post defers the scroll until the expanded fifth answer has been laid out, so
                // fullScroll reaches the new bottom.
                scrollView.post(this::scrollToBottom);
                break;
            case R.id.ll_city:
                // 选择城市
                hintView.showHint("加载城市中");
                // Loads the sell-car city list off the main thread; the handler hides the hint
                // when message 30 or 0 comes back.
                AsyncTasks.execute(new CityListLoader());
                break;
            case R.id.lin_sell_car:
                // The picker, opened at the CAR_SELECT_LEVEL_SERIES level, returns brandId,
                // seriesId, brandName and series_name under REQUEST_MODEL.
                intent.setClass(getActivity(), CarSelectorActivity.class);
                intent.putExtra("category", "sell");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;
            case R.id.lin_age:
                // 请选择上牌时间
                intent.setClass(getActivity(), DateActivity.class);
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // Registration years offered run from 2000 to the current year; the chosen date
                // returns under request code REQUEST_DATE.
                intent.putExtra("minRegYear", 2000);
                intent.putExtra("maxRegYear", year);
                intent.putExtra("title", "选择上牌时间");
                intent.putExtra("from", "sellCar");
                startActivityForResult(intent, Constant.REQUEST_DATE);
                break;
            default:
                break;
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Checks in a fixed order and stops at the first failure with a toast, a shake of the matching
     * row and a re-enabled button: network, car, registration date, city, phone present, phone
     * valid, at least one channel. Car, date and city are checked through their text views, not
     * through sellCarInfo.
     */
    private void submitSellCar() {
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            showToast("网络开小差了，请检查网络！");
            submitButton.setClickable(true);
            return;
        }
        if ((tv_sell_car.getText() == null || !CommonUtils.isNotEmpty(tv_sell_car.getText().toString()))) {
            showToast("请选择品牌和车系");
            UiHelper.shakeView(ll_sell_car);
            submitButton.setClickable(true);
            return;
        }

        if (tv_age.getText() == null || tv_age.getText().length() == 0) {
            showToast("请选择首次上牌时间");
            UiHelper.shakeView(ll_age);
            submitButton.setClickable(true);
            return;
        }

        if (tv_city.getText() == null || tv_city.getText().length() == 0) {
            showToast("请选择车辆所在城市");
            UiHelper.shakeView(ll_city);
            submitButton.setClickable(true);
            return;
        }

        // The trimmed visible text is what gets sent, not the tel_ stored in sellCarInfo.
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

        // Drops the trailing comma, so "A,B," becomes the server name "A,B".
        String serverNameArray = getCheckedChannelNames();
        if (serverNameArray.length() > 0) {
            sellCarInfo.setServerName(serverNameArray.substring(0, serverNameArray.length() - 1));
        } else {
            showToast("至少选择一个卖车平台");
            submitButton.setClickable(true);
            return;
        }

        // Tracking gets the alias names, which getCheckedChannelAliases joins without a trailing
        // comma.
        AnalyticsTracker.getInstance().trackFillSellInfo(sellCarInfo.getBrandName(), sellCarInfo.getSeriesName(), tv_age.getText().toString(), tv_city.getText().toString(), phone, getCheckedChannelAliases());
        hintView.showHint("提交中");
        // The server call blocks, so it runs on a plain worker thread; results reach the main
        // thread only through handler messages.
        new Thread(() -> submitToServer(phone)).start();
    }

    /**
     * Runs on the worker thread. A success whose data has is_repeat_submit equal to "true" becomes
     * failure message 2 with the sell_car_already text; any other success sends the notification
     * mail and posts message 3 with the data; a failed result posts its message as 2. The text
     * resource is read through app rather than the fragment.
     */
    private void submitToServer(String phone) {
        RestResult result = dataLoader.addSellCarInfo(sellCarInfo, phone, isEval);
        if (result.isSuccess()) {
            JSONObject data = (JSONObject) result.getData();
            if (data != null && data.optString("is_repeat_submit").equals("true")) {
                handler.obtainMessage(2, app.getResources().getString(R.string.sell_car_already)).sendToTarget();
            } else {
                dataLoader.sendSellNotificationMail(sellCarInfo, phone);
                handler.obtainMessage(3, data).sendToTarget();
            }
        } else {
            handler.obtainMessage(2, result.getMessage()).sendToTarget();
        }
    }

    /**
     * Same walk as getCheckedChannelNames but over alias names and with the last comma removed, so
     * checked A and B give "A,B" and none gives "".
     */
    private String getCheckedChannelAliases() {
        if (showSellCarChannelList == null || showSellCarChannelList.size() == 0)
            return "";
        StringBuilder itemStr = new StringBuilder();
        for (int j = 0; j < showSellCarChannelList.size(); j++) {
            SellCarChannelInfo serverInfo = showSellCarChannelList.get(j);
            if (serverInfo.isChecked()) {
                itemStr.append(serverInfo.getAliasName()).append(",");
            }
        }
        if (itemStr.length() > 0)
            itemStr.deleteCharAt(itemStr.length() - 1);
        return itemStr.toString();
    }

    /**
     * Flips the answer's visibility and swaps the arrow's background between the down and up
     * icons.
     */
    public void toggleSection(TextView tv, ImageView iv) {
        if (tv.getVisibility() == View.VISIBLE) {
            iv.setBackgroundResource(R.drawable.icon_down_shaixuan);
            tv.setVisibility(View.GONE);
        } else {
            iv.setBackgroundResource(R.drawable.icon_up_shaixuan);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling a picker leaves the form
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_LOGIN:
                AnalyticsTracker.getInstance().track("点击卖车记录登录");
                startActivity(new Intent(getActivity(), SellCarHistoryActivity.class));
                break;
            case Constant.REQUEST_DATE:
                // The picked date is shown in full and stored, then the shown channels are
                // filtered again for the new car age.
                String s = data.getStringExtra("date");
                tv_age.setText(s);
                sellCarInfo.setRegDate(s);
                saveSellCarInfoMap();
                refreshChannelList();
                break;
            case Constant.REQUEST_MODEL:
                brandId = data.getIntExtra("brandId", 0);
                seriesId = data.getIntExtra("seriesId", 0);
                sellCarInfo.setBrandId(brandId);
                sellCarInfo.setSeriesId(seriesId);
                brandName = data.getStringExtra("brandName");
                seriesName = data.getStringExtra("series_name");
                sellCarInfo.setBrandName(brandName);
                sellCarInfo.setSeriesName(seriesName);
                if (CommonUtils.isNotEmpty(brandName)) {
                    tv_sell_car.setText(brandName + "-" + seriesName);
                } else {
                    tv_sell_car.setText(seriesName);
                }
                saveSellCarInfoMap();
                break;
            case Constant.REQUEST_CITY://回传城市
                // A missing cityName extra is ignored; otherwise the city goes into sellCarInfo
                // and is saved under this fragment's name, then its channels load, which reaches
                // the network only if its id differs from lastCityId.
                String city = data.getStringExtra("cityName");
                if (city == null)
                    return;

                sellCarInfo.updateProvAndCityId(Data.getCityID(city));
                sellCarInfo.setCityName(city);
                tv_city.setText(city);
                dataLoader.saveCity("SellCarFragmentA", city);
                loadChannels(city);

                break;

        }
    }

    /**
     * Rebuilds showSellCarChannelList from channelList. With no date every channel is shown;
     * otherwise a channel with carAge above 0 stays only if carAge is at least currentYear minus
     * the year in tv_age, and carAge 0 or below means no limit. Example: a car registered five
     * years before currentYear has age 5, so a channel with carAge 3 is dropped and ones with 6 or
     * 0 stay.
     */
    public void refreshChannelList() {
        showSellCarChannelList.clear();
        if (tv_age.getText() == null || tv_age.getText().length() == 0) {
            showSellCarChannelList.addAll(channelList);
        } else {
            for (int i = 0; i < channelList.size(); i++) {
                int carAge = Integer.parseInt(channelList.get(i).getCarAge());
                if (carAge > 0) {
                    if (carAge >= currentYear - Integer.parseInt(tv_age.getText().toString().substring(0, 4))) {
                        showSellCarChannelList.add(channelList.get(i));
                    }
                } else {
                    showSellCarChannelList.add(channelList.get(i));
                }
            }
        }
        // Before the first channel message there is no adapter yet; the list is still filled, and
        // the adapter built later shows it.
        if (channelAdapter == null)
            return;
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the sale count from the main host on an io thread and handles it on the main thread;
     * onError does nothing, so the banner stays as it was. The count row appears only once a
     * banner image load starts.
     */
    private void loadTotalCount() {
        ApiClient.request(false, ApiClient.HOST_MAIN, "api/lib/sale_car/total_count_no_banner", new HashMap<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        onCountLoaded((JsonObject) value);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void onCountLoaded(JsonObject data) {
                        ImageUtils.DisplayOptions imageOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.banner_moren);
                        final String count = data.get("count").getAsString();
                        // Both bannerUrl and count must be present; the count text is set into the
                        // row when the image load starts.
                        if (bannerUrl != null && count != null)
                            ImageUtils.load(bannerUrl, bannerView, imageOptions, new ImageUtils.LoadCallback() {
                                @Override
                                public void onLoadStart() {
                                    rootView.findViewById(R.id.ll_number).setVisibility(View.VISIBLE);
                                    bannerCountView.setText(count);
                                }

                                @Override
                                public void onLoadEnd() {

                                }
                            });
                    }
                });
    }

    /**
     * Turns the name into an id with Data.getCityID and runs a ChannelLoader through AsyncTasks;
     * the outcome returns as message 29 or 0, either of which hides the hint.
     */
    private void loadChannels(String cityName) {
        hintView.showHint("加载平台中");
        int cityID = Data.getCityID(cityName);
        AsyncTasks.execute(new ChannelLoader(getContext(), handler, cityID));
    }

    /**
     * Carries the context, handler and city id captured when loadChannels was called.
     */
    class ChannelLoader implements Runnable {
        private Context context;
        private Handler handler;
        private int cityId;

        ChannelLoader(Context context, Handler handler, int cityId) {
            this.context = context;
            this.handler = handler;
            this.cityId = cityId;
        }

        @Override
        public void run() {
            // The cache check compares against the city of the last successful request, so picking
            // the same city again reposts the current channelList without a network call; a failed
            // request resets lastCityId so that city is fetched again next time.
            synchronized (SellCarFragmentA.this) {
                if (cityId == lastCityId) {
                    if (channelList != null) {
                        handler.obtainMessage(29, null).sendToTarget();
                    }
                    return;
                }
                // Loaders run one at a time, so a second loader for the same city waits for this
                // one and then reposts the list it loaded instead of fetching twice.
                lastCityId = cityId;
                RestResult result = DataLoader.getInstance(context).getSellCarChannel(String.valueOf(cityId));
                if (result.isSuccess()) {
                    handler.obtainMessage(29, result.getData()).sendToTarget();
                } else {
                    lastCityId = 0;
                    handler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        }
    }

    /**
     * Reads the sell-car city list from CacheHelper off the main thread; a null list becomes
     * message 0 with a network toast text, which also resets lastCityId and hides the channel
     * grid.
     */
    class CityListLoader implements Runnable {

        @Override
        public void run() {
            List<CityInfo> cityInfos = CacheHelper.getSellCarCityList();
            if (cityInfos != null) {
                handler.obtainMessage(30, cityInfos).sendToTarget();
            } else {
                handler.obtainMessage(0, "网络开小差了，请检查网络！").sendToTarget();
            }
        }
    }

    /**
     * Runs on the main thread. After a login success the logged-in phone replaces the field's text
     * and passes through the text watcher; after the network-recover event the city is resolved
     * again and either the banner or, if one is already known, only the count is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType e) {
        if (e == EventHolder.EventType.LOGIN_SUCCESSS) {
            if (app.isLogin()) {
                String phone = app.getPhone();
                phoneEdit.setText(phone);
            }
            if (phoneEdit.length() > 0) {
                phoneEdit.setSelection(phoneEdit.length());
            }
        }
        if (e == EventHolder.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
            refreshCityLocation();
            if (!CommonUtils.isNotEmpty(bannerUrl)) {
                loadBanners();
            } else {
                loadTotalCount();
            }
        }
    }

    /**
     * Unregisters from EventBus, pairing with the guarded register in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
