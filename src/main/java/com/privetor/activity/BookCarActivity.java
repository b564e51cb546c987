/*
 * Builds a used-car filter (city, car, level, source, colours, price/mileage/age ranges,
 * displacement, emission standard, origin, gear, engine, seller) in one of three modes chosen by
 * the "bookCarActivityType" extra: a buy-on-request form with a phone number, an advanced search
 * that shows a live match count and returns the filters as a result, and a new-subscription form.
 * onCreate builds the header for the mode, restores filters through applyFilters and starts
 * background loads of cities, levels, sources and colours. Worker threads post their results as
 * numbered messages to messageHandler, which updates the views on the main thread. Filter changes
 * call requestCarCount, which queries a count only in search mode and tags each request with
 * requestSeq so stale replies are dropped. The get...Param methods turn the current UI state into
 * the string codes used by the count query, the search result intent, the subscription and the buy
 * request text.
 */
package com.privetor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privetor.adapter.RadioItemAdapter;
import com.privetor.component.DebounceTextWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.NetHintView;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.CacheHelper;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BookCarActivity extends NoFragmentActivity {
    /**
     * Values of the "bookCarActivityType" extra; because getIntExtra defaults to 0, a missing
     * extra opens the screen in buy mode.
     */
    private static final int TYPE_VIP_BUY = 0x00;

    private static final int TYPE_HIGH_SEARCH = 0x01;
    private static final int TYPE_SUBSCRIBE = 0x02;
    /**
     * Message codes for messageHandler, used beside the literal codes 0, 1, 2, 15 and 40: MODE_3
     * subscription saved, MODE_4 count reply, MODE_5 level list, MODE_6 saved search map, MODE_7
     * city name, MODE_8 colour list, MODE_9 source list.
     */
    private static final int MODE_3 = 3;
    private static final int MODE_4 = 4;
    private static final int MODE_5 = 5;
    private static final int MODE_6 = 6;
    private static final int MODE_7 = 7;
    private static final int MODE_8 = 8;
    private static final int MODE_9 = 9;

    /**
     * The tv_search view; in search mode its text, size, background and clickability are rewritten
     * by each accepted MODE_4 count reply.
     */
    private TextView carCountButton;
    private GridView colorGrid;
    /**
     * Comma-separated colour names taken from the restored filters; MODE_8 uses them to mark
     * entries when the colour list arrives later.
     */
    private String colorValue;
    /**
     * Comma-separated source codes from the restored filters, matched against each entry's attach
     * value; MODE_9 turns them into the display names shown in sourceView.
     */
    private String sourceValue;
    /**
     * Current source choice: main is the label shown, attach is the code sent as carSource. Null
     * means nothing chosen yet, and getSourceInfo then supplies a no-limit entry.
     */
    private TwoInfo sourceInfo;
    /**
     * The source list as last delivered by MODE_9; applyFilters re-posts it so a newly restored
     * sourceValue is resolved against it.
     */
    private ArrayList<TwoInfo> sourceList;
    private TextView sourceView;
    private TextView levelView;
    /**
     * Level code from the restored filters, matched against the attach value of entries in
     * levelList.
     */
    private String levelValue;
    private TwoInfo levelInfo;
    /**
     * Level list with the no-limit entry at index 0, built by MODE_5; null until that message
     * arrives.
     */
    private List<TwoInfo> levelList;
    /**
     * A value of 0 means no restriction at that depth; brandName, seriesName and modelName hold
     * the matching labels used when choosing what carNameView shows.
     */
    private int brandId, modelId, seriesId;
    private String brandName, modelName, seriesName;
    private int bookType;
    private TextView carNameView;
    /**
     * Platform radio groups, whose listeners fire on any change, including the programmatic check
     * calls made by applyFilters.
     */
    private RadioGroup gearGroup, engineGroup, sellerGroup;
    /**
     * Custom radio groups, driven through checkById and CheckedChangeCallback.onCheckedChanged2;
     * the mileage, year and price groups are alternatives to the free-range edit pairs below.
     */
    private com.privetor.component.RadioGroup makerGroup, literGroup, standardGroup, mileageGroup, yearGroup, priceGroup;
    /**
     * Free-range min/max fields; the get...Param methods read them only while the matching preset
     * group has no checked button.
     */
    private EditText mileMinEdit, mileMaxEdit, yearMinEdit, yearMaxEdit, priceMinEdit, priceMaxEdit;
    /**
     * Shown when the max field of a pair holds a smaller number than the min field.
     */
    private View yearErrorView, priceErrorView, mileErrorView;

    private TextView cityView, submitButton;
    /**
     * Request codes for the level and source pickers; the car, city and login requests use codes
     * from Constant.
     */
    private static final int REQUEST_CAR_LEVEL = 100;
    private static final int REQUEST_CAR_SOURCE = 200;
    private EditText phoneEdit;
    private NetHintView hintView;
    /**
     * Cities where buying on request is offered, delivered by message 2 and handed to
     * LimitedCityActivity when the city row is tapped.
     */
    private List<CityInfo> limitedCities;
    /**
     * City used in buy mode for the request text and for Data.getCityID; read in onCreate from
     * dataLoader using the "last_class_name" extra.
     */
    private String vipCityName;
    private String lastClassName;
    /**
     * Filter map passed in the "carMap" extra in subscribe mode; it is applied to the controls and
     * also used to look up the subscription city.
     */
    private HashMap carMap;
    private String initialCityName, initialModelName;
    /**
     * Set true in initViews and cleared when the user opens the car or city picker, or when
     * message 2 keeps a city and a model name came with the intent.
     */
    private boolean cityPending;
    /**
     * Main-thread handler for every result posted by worker threads. Each message first hides
     * hintView, so the "提交中..." hint disappears on success and on failure alike.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen has started finishing are dropped before any
            // view is touched.
            if (isFinishing()) return;
            hintView.setVisibility(View.GONE);

            switch (msg.what) {
                // Code 15 closes the screen; only subscribe mode reports RESULT_OK, so the caller
                // can tell a saved subscription from a plain back.
                case 15:
                    if (bookType == TYPE_SUBSCRIBE) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                // Code 40 re-colours the submit button in buy mode; this handler is the one given
                // to the phone field's DebounceTextWatcher.
                case 40:
                    if (bookType == TYPE_VIP_BUY) {
                        updateSubmitButton();
                    }
                    break;
                // Code 1 is a successful buy request; the toast and tracking event are limited to
                // buy mode.
                case 1:
                    if (bookType == TYPE_VIP_BUY) {
                        showToast("提交成功，稍后请注意您的来电");
                        AnalyticsTracker
                                .getInstance()
                                .trackSubmitBuyService("提交成功");
                    }
                    break;
                // Code 0 carries a String message and is shared by load failures, failed count
                // queries and failed buy or subscribe uploads; the message is logged and shown as
                // a toast.
                case 0:
                    if (bookType == TYPE_VIP_BUY) {
                        AnalyticsTracker
                                .getInstance()
                                .trackSubmitBuyService("重复提交");
                    }
                    String res = (String) msg.obj;
                    Log.d("BookCarActivity", "重复订阅----------" + res);
                    showToast(res);
                    break;
                // Picks the starting city for buy mode: the "cityName" extra, or
                // dataLoader.getInitCity() when that is empty. The name is kept only if it equals
                // a city name in limitedCities; otherwise the city view is cleared. Example: an
                // extra naming a city absent from the list leaves the view empty so the user must
                // pick one.
                case 2: {// 可帮买的城市
                    limitedCities = (List<CityInfo>) msg.obj;
                    String cityName = initialCityName;
                    if (!CommonUtils.isNotEmpty(cityName)) {
                        cityName = dataLoader.getInitCity();
                    }
                    boolean found = false;
                    if (limitedCities != null) {
                        for (CityInfo city : limitedCities) {
                            if (city.getCityName().equals(cityName)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        cityName = "";
                    }
                    cityView.setText(cityName);
                    // cityPending is cleared only when a city survived the check and a model name
                    // came with the intent.
                    if (!cityName.equals("") && initialModelName != null) {
                        cityPending = false;
                    }
                    break;
                }
                // Reached from SubscribeRunnable, which posts MODE_3. The long notice
                // is shown only the first time: the flag is saved as "false" right after showing.
                // Either branch ends with message 15, which finishes the screen and reports
                // RESULT_OK in subscribe mode.
                case MODE_3:// 订阅成功
                    // The flag is stored as a string; Boolean.parseBoolean is true only for "true"
                    // ignoring case, and the default "true" makes a first run show the dialog.
                    if (Boolean.parseBoolean(dataLoader.load(BookCarActivity.this, "show_subscription_notice", "true"))) {
                        Dialog dialog = new BaseDialogBuilder(BookCarActivity.this).setMessage("订阅成功，您可以在“个人中心-我的订阅”中查看订阅车源。")
                                .hideButtons()
                                .setMessageGravity(Gravity.CENTER)
                                .setPositiveText("我知道了")
                                .create();
                        // Finishing waits for the dialog to be dismissed, whichever way that
                        // happens, so the notice is not cut off by finish().
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendEmptyMessage(15);
                            }
                        });
                        dialog.show();
                        dataLoader.save(BookCarActivity.this, "show_subscription_notice", "false");
                    } else {
                        showToast("订阅成功");
                        this.sendEmptyMessage(15);
                    }
                    break;
                // Count reply. arg1 carries the sequence number captured by requestCarCount;
                // anything other than the latest is ignored. Example: two quick filter changes
                // send seq 1 and 2; if reply 1 arrives after reply 2, its arg1 of 1 no longer
                // equals requestSeq 2 and it is dropped.
                case MODE_4:
                    ArrayList<TwoInfo> cars = (ArrayList<TwoInfo>) msg.obj;
                    if (msg.arg1 != requestSeq) return;
                    // Only the first element is read: main holds the count as text and attach
                    // tells where the count was taken.
                    TwoInfo info = cars.get(0);
                    String main = info.getMain();
                    String attach = info.getAttach();
                    // A count from the chosen city makes the button an active link to those
                    // results.
                    if ("local".equals(attach)) {
                        carCountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        carCountButton.setBackgroundResource(R.drawable.button_can);
                        carCountButton.setText("查看" + main + "条车源");
                        carCountButton.setClickable(true);
                    } else if ("near".equals(attach)) {
                        if ("0".equals(main)) {
                            carCountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            carCountButton.setBackgroundResource(R.drawable.button_defalt);
                            carCountButton.setText("无结果，添加订阅");
                            carCountButton.setClickable(false);
                        } else {
                            carCountButton.setBackgroundResource(R.drawable.button_can);
                            carCountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                            carCountButton.setText("查看周边" + main + "条车源");
                            carCountButton.setClickable(true);
                        }
                    } else {
                        if ("0".equals(main)) {
                            carCountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            carCountButton.setBackgroundResource(R.drawable.button_defalt);
                            carCountButton.setText("无结果，添加订阅");
                            carCountButton.setClickable(false);
                        }
                    }
                    break;
                // Level list reply. The entries are copied into a new list so that inserting the
                // no-limit entry at index 0 does not change the list posted by the worker.
                case MODE_5:// 车辆等级
                    ArrayList<TwoInfo> list = new ArrayList<>();
                    list.addAll((ArrayList<TwoInfo>) msg.obj);
                    TwoInfo infoLevel = new TwoInfo();
                    infoLevel.setMain("不限级别");
                    infoLevel.setAttach("");
                    list.add(0, infoLevel);
                    levelList = list;
                    // Resolves a level code restored by applyFilters before the list existed; if
                    // several entries share the code, the last one wins.
                    for (TwoInfo info1 : list) {
                        if (CommonUtils.isNotEmpty(levelValue) && levelValue.equals(info1.getAttach())) {
                            levelInfo = info1;
                            levelView.setText(levelInfo.getMain());
                        }
                    }
                    requestCarCount();
                    break;
                case MODE_6:
                    applyFilters((Map<String, String>) msg.obj);
                    break;
                case MODE_7:
                    cityView.setText((String) msg.obj);
                    break;
                // Colour list reply. colorList is refilled in place rather than replaced because
                // it is the synchronized list read by getSelectedColors on worker threads.
                case MODE_8:// 颜色
                    colorList.clear();
                    colorList.addAll((Collection<? extends TwoInfo>) msg.obj);
                    TwoInfo infoColor = new TwoInfo();
                    infoColor.setMain("不限");
                    infoColor.setAttach("");
                    // With a saved colour string, each entry whose name appears in it is marked
                    // "check" and the no-limit entry is not. Example: colorValue "A,C" checks A
                    // and C and leaves B and no-limit unchecked.
                    if (CommonUtils.isNotEmpty(colorValue)) {
                        String[] split = colorValue.split(",");
                        infoColor.setOther("no_check");
                        for (TwoInfo info1 : colorList) {
                            info1.setOther("no_check");
                            for (int i = 0; i < split.length; i++) {
                                if (info1.getMain().equals(split[i])) {
                                    info1.setOther("check");
                                }
                            }
                        }
                    } else {
                        infoColor.setOther("check");
                        for (TwoInfo info1 : colorList) {
                            info1.setOther("no_check");
                        }
                    }
                    // The no-limit entry must sit at index 0; the grid click handler and the reset
                    // in applyFilters rely on colorList.get(0) being it.
                    colorList.add(0, infoColor);
                    showColorGrid();
                    requestCarCount();
                    break;
                // Source list reply. The list is kept in sourceList so applyFilters can re-post it
                // later; the saved codes are then turned into a label.
                case MODE_9:
                    ArrayList<TwoInfo> sources = new ArrayList<>();
                    sources.clear();
                    sourceList = (ArrayList<TwoInfo>) msg.obj;
                    sources.addAll(sourceList);
                    TwoInfo infoSource = new TwoInfo();
                    infoSource.setMain(getString(R.string.no_source_limit));
                    infoSource.setAttach("");

                    StringBuilder sb = new StringBuilder("");
                    if (CommonUtils.isNotEmpty(sourceValue)) {
                        // Codes are matched against attach values and the names joined in list
                        // order. Example: sourceValue "a,c" with entries a, b, c gives
                        // "name-a,name-c".
                        String[] split = sourceValue.split(",");
                        for (TwoInfo info1 : sources) {
                            for (int i = 0; i < split.length; i++) {
                                if (info1.getAttach().equals(split[i])) {
                                    sb.append(info1.getMain()).append(",");
                                }
                            }
                        }
                        // The trailing comma is removed; if no code matched, the label stays empty
                        // while the codes are still sent as carSource.
                        if (sb.length() > 0)
                            sb.deleteCharAt(sb.length() - 1);
                    } else {
                        // A null or empty value becomes "" and the label shows the no-limit string
                        // resource.
                        sourceValue = "";
                        sb.append(getString(R.string.no_source_limit));
                    }
                    sources.add(0, infoSource);
                    // A fresh sourceInfo replaces any earlier choice, so a re-post from
                    // applyFilters overrides a previous pick.
                    sourceInfo = new TwoInfo();
                    sourceInfo.setMain(sb.toString());
                    sourceInfo.setAttach(sourceValue);
                    sourceView.setText(sb.toString());
                    requestCarCount();
                    break;
            }
        }
    };

    /**
     * Greys the submit button until the phone field holds at least 11 characters; the same length
     * is checked again when submitting.
     */
    public void updateSubmitButton() {
        if (phoneEdit.getText().toString().length() < 11) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.text4));
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.orange));
        }
    }

    /**
     * Order matters: the mode header is inflated first, initViews finds the shared views, filters
     * are restored, and only then are text and group listeners bound. As a result the synchronous
     * applyFilters calls here run before the watchers exist and do not trigger them, while the
     * search-mode restore arrives later through MODE_6 with the listeners in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_car);
        FrameLayout header = (FrameLayout) findViewById(R.id.header);
        submitButton = (TextView) findViewById(R.id.text_submit);
        phoneEdit = (EditText) findViewById(R.id.txt_phone);
        LinearLayout llExit = (LinearLayout) findViewById(R.id.ll_exit);
        Intent intent = getIntent();
        // A missing extra falls back to 0, which is buy mode.
        bookType = intent.getIntExtra("bookCarActivityType", 0);
        switch (bookType) {
            case TYPE_VIP_BUY: {
                lastClassName = intent.getStringExtra("last_class_name");
                vipCityName = dataLoader.getVipBookCarCity(lastClassName);
                Log.d("BookCarActivity", "----Vip帮买 cityName=" + vipCityName);
                View bookCarHeader = getLayoutInflater().inflate(R.layout.header_bar, null);
                header.addView(bookCarHeader);
                findViewById(R.id.bookCarHeader).setVisibility(View.VISIBLE);
                setupTitleBar(getResources().getString(R.string.vip_service_buycar), R.drawable.left_arrow, 0);
                final ImageButton back = (ImageButton) findViewById(R.id.img_back);
                final ImageView clear = (ImageView) findViewById(R.id.img_clear);

                // The debounce watcher's own behaviour runs first through super; the clear icon is
                // then shown only while the field has text.
                phoneEdit.addTextChangedListener(new DebounceTextWatcher(messageHandler) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        super.afterTextChanged(s);
                        if (s.length() > 0) {
                            clear.setVisibility(View.VISIBLE);
                        } else if (s.length() == 0) {
                            clear.setVisibility(View.GONE);
                        }
                    }
                });
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        phoneEdit.setText("");
                    }
                });
                phoneEdit.setOnFocusChangeListener(new HintFocusListener());
                // The phone field is prefilled from the application when one is known.
                if (getApp().hasPhone()) {
                    phoneEdit.setText(getApp().getPhone());
                }
                submitButton.setOnClickListener(this);
                back.setOnClickListener(this);
                // Buy mode hides the city row; the request uses vipCityName instead.
                findViewById(R.id.lin_city).setVisibility(View.GONE);
            }
            break;
            // Search mode uses its own header with back, clear, search and subscribe actions; the
            // submit button and phone field are made INVISIBLE, so they still occupy layout space.
            case TYPE_HIGH_SEARCH:
                View highSearchHeader = getLayoutInflater().inflate(R.layout.high_search, null);
                header.addView(highSearchHeader);

                findViewById(R.id.img_back).setOnClickListener(this);
                findViewById(R.id.tv_clear).setOnClickListener(this);
                llExit.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
                phoneEdit.setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_search).setOnClickListener(this);
                findViewById(R.id.tv_subscribe).setOnClickListener(this);
                break;
            // Subscribe mode turns the submit button into a full-width subscribe button; the phone
            // field is removed from layout with GONE.
            case TYPE_SUBSCRIBE:
                View subscribeHeader = getLayoutInflater().inflate(R.layout.header_bar, null);
                header.addView(subscribeHeader);
                setupTitleBar(R.string.new_subscription, R.drawable.left_arrow, 0);
                ImageButton imgBack = (ImageButton) findViewById(R.id.img_back);
                submitButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                submitButton.setOnClickListener(this);
                submitButton.setText(R.string.new_subscription);
                // An opaque ARGB colour literal; the alpha byte is FF.
                submitButton.setBackgroundColor(0xFFFF6600);
                phoneEdit.setVisibility(View.GONE);
                imgBack.setOnClickListener(this);
                break;
        }
        initViews();

        switch (bookType) {
            case TYPE_VIP_BUY:
                // Buy mode starts from an empty map, so each control falls back to its no-limit
                // default.
                applyFilters(new HashMap<String, String>());
                ThreadPoolUtils.execute(new BuyCityListRunnable());
                // Buy mode hides the source row, so sourceInfo stays at its default unless a saved
                // value arrives through MODE_9.
                findViewById(R.id.lin_car_source).setVisibility(View.GONE);
                break;
            case TYPE_HIGH_SEARCH:
                // The saved search map and the saved city are loaded on separate worker threads;
                // MODE_6 and MODE_7 may reach the handler in either order.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> highSearch = dataLoader.loadMap("NewCarSearchMap");
                        messageHandler.obtainMessage(MODE_6, highSearch).sendToTarget();
                    }
                });
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String carCity = dataLoader.getCarCity();
                        messageHandler.obtainMessage(MODE_7, carCity).sendToTarget();
                    }
                });
                break;
            case TYPE_SUBSCRIBE:
                // The map may be null; applyFilters treats null as an empty map.
                carMap = (HashMap) getIntent().getSerializableExtra("carMap");
                applyFilters(carMap);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String subscriptionCity = dataLoader.getSubscriptionCity(carMap);
                        messageHandler.obtainMessage(MODE_7, subscriptionCity).sendToTarget();
                    }
                });
                break;
        }
        bindTextWatchers();
        hintView = (NetHintView) findViewById(R.id.netHintView);
        // All three lookups post to the handler, and each arrival calls requestCarCount, so in
        // search mode the count is refreshed as each list lands.
        loadCarLevels();
        loadCarSources();
        loadColors();
    }

    /**
     * Reads the cached colour list off the main thread; a null or empty list posts message 0 with
     * an error text instead of MODE_8, and the colour rows then stay as the layout defines them.
     */
    private void loadColors() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<TwoInfo> carColorList = CacheHelper.getCarColorList();
                if (carColorList == null || carColorList.isEmpty()) {
                    messageHandler.obtainMessage(0, "获取颜色失败").sendToTarget();
                    return;
                }
                messageHandler.obtainMessage(MODE_8, carColorList).sendToTarget();
            }
        });
    }

    /**
     * Finds the views shared by all modes and reads the initial city and model name from the
     * intent; it must run before applyFilters or any handler case touches these fields.
     */
    private void initViews() {
        Intent intent = getIntent();
        cityPending = true;
        initialCityName = intent.getStringExtra("cityName");
        initialModelName = intent.getStringExtra("modelName");
        carNameView = (TextView) findViewById(R.id.adv_car);
        carNameView.setText(initialModelName);
        cityView = (TextView) findViewById(R.id.adv_city);
        levelView = (TextView) findViewById(R.id.car_level);
        sourceView = (TextView) findViewById(R.id.car_source);
        LinearLayout linCity = (LinearLayout) findViewById(R.id.lin_city);
        LinearLayout linCar = (LinearLayout) findViewById(R.id.lin_car);
        LinearLayout linLevel = (LinearLayout) findViewById(R.id.lin_car_level);
        LinearLayout linSource = (LinearLayout) findViewById(R.id.lin_car_source);
        gearGroup = (RadioGroup) findViewById(R.id.rg_speed);
        engineGroup = (RadioGroup) findViewById(R.id.rg_engine);
        sellerGroup = (RadioGroup) findViewById(R.id.rg_sell);
        mileageGroup = (com.privetor.component.RadioGroup) findViewById(R.id.rg_mile);
        yearGroup = (com.privetor.component.RadioGroup) findViewById(R.id.rg_year);
        priceGroup = (com.privetor.component.RadioGroup) findViewById(R.id.rg_price);
        literGroup = (com.privetor.component.RadioGroup) findViewById(R.id.rg_out);
        standardGroup = (com.privetor.component.RadioGroup) findViewById(R.id.rg_standard);
        linCity.setOnClickListener(this);
        linCar.setOnClickListener(this);
        linLevel.setOnClickListener(this);
        linSource.setOnClickListener(this);
        mileErrorView = findViewById(R.id.tv_mile_error);
        yearErrorView = findViewById(R.id.tv_year_error);
        priceErrorView = findViewById(R.id.tv_price_error);
        priceMinEdit = (EditText) findViewById(R.id.ev_price1);
        priceMaxEdit = (EditText) findViewById(R.id.ev_price2);
        mileMinEdit = (EditText) findViewById(R.id.ev_mile1);
        mileMaxEdit = (EditText) findViewById(R.id.ev_mile2);
        yearMinEdit = (EditText) findViewById(R.id.ev_year1);
        yearMaxEdit = (EditText) findViewById(R.id.ev_year2);
        carCountButton = (TextView) findViewById(R.id.tv_search);
        colorGrid = (GridView) findViewById(R.id.car_color);
        makerGroup = (com.privetor.component.RadioGroup) findViewById(R.id.rg_made);
    }

    /**
     * Makes the colour rows visible and lays out the grid. Spacing is the screen width minus
     * 302dp, in pixels, halved with integer division. Example: 1080px at density 3 gives (1080 -
     * 906) / 2 = 87px.
     */
    private void showColorGrid() {
        findViewById(R.id.color_top).setVisibility(View.VISIBLE);
        findViewById(R.id.lin_car_color).setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = UiHelper.getDisplayMetrics((Context) this);
        int spacing = (int) (displayMetrics.widthPixels - displayMetrics.density * 302.0F) / 2;
        colorGrid.setHorizontalSpacing(spacing);
        colorGrid.setAdapter(new RadioItemAdapter(BookCarActivity.this, colorList));
        // Selection rules keep either the no-limit entry alone or one or more colours checked.
        // Tapping a checked colour unchecks it, and the no-limit entry is rechecked if nothing
        // else is left; tapping the checked no-limit entry changes nothing. Tapping an unchecked
        // no-limit entry clears every colour; tapping an unchecked colour clears no-limit.
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("check".equals(colorList.get(position).getOther())) {
                    if (!"不限".equals(colorList.get(position).getMain())) {
                        colorList.get(position).setOther("no_check");
                        // At this point the tapped colour and the no-limit entry are both
                        // unchecked, so an empty result means no colour is left.
                        if (!CommonUtils.isNotEmpty(getSelectedColors())) {
                            colorList.get(0).setOther("check");
                        }
                    }
                } else {
                    colorList.get(position).setOther("check");
                    if ("不限".equals(colorList.get(position).getMain())) {
                        for (int i = 1; i < colorList.size(); i++) {
                            colorList.get(i).setOther("no_check");
                        }
                    } else {
                        colorList.get(0).setOther("no_check");
                    }
                }
                ((BaseAdapter) colorGrid.getAdapter()).notifyDataSetChanged();
                requestCarCount();
            }
        });
    }

    /**
     * Shared between the main thread, which edits check marks, and worker threads that read it
     * through getSelectedColors; it is empty until MODE_8 fills it.
     */
    private final List<TwoInfo> colorList = Collections.synchronizedList(new ArrayList<TwoInfo>());

    /**
     * Joins the names of checked entries with commas. Example: A and C checked gives "A,C"; only
     * the no-limit entry checked gives "不限", which is returned as "".
     */
    private String getSelectedColors() {
        StringBuilder sb = new StringBuilder("");
        // Iterating a synchronized list needs the list's own lock held, otherwise a concurrent
        // edit from the main thread could break the loop.
        synchronized (colorList) {
            for (TwoInfo info1 : colorList) {
                if ("check".equals(info1.getOther())) {
                    sb.append(info1.getMain()).append(",");
                }
            }
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
        }
        String s = sb.toString();
        return "不限".equals(s) ? "" : s;
    }

    /**
     * Incremented on the main thread for every count request; MODE_4 compares it with the reply's
     * arg1.
     */
    private int requestSeq = 0;

    /**
     * Each of the six range fields gets the shared IME-action handler and its own InputWatcher;
     * the preset-group listeners and focus listeners are bound last.
     */
    private void bindTextWatchers() {
        EditorActionListener editorActionListener = new EditorActionListener();
        priceMinEdit.setOnEditorActionListener(editorActionListener);
        priceMaxEdit.setOnEditorActionListener(editorActionListener);
        mileMinEdit.setOnEditorActionListener(editorActionListener);
        mileMaxEdit.setOnEditorActionListener(editorActionListener);
        yearMinEdit.setOnEditorActionListener(editorActionListener);
        yearMaxEdit.setOnEditorActionListener(editorActionListener);

        priceMinEdit.addTextChangedListener(new InputWatcher(priceMinEdit));
        priceMaxEdit.addTextChangedListener(new InputWatcher(priceMaxEdit));
        mileMinEdit.addTextChangedListener(new InputWatcher(mileMinEdit));
        mileMaxEdit.addTextChangedListener(new InputWatcher(mileMaxEdit));
        yearMinEdit.addTextChangedListener(new InputWatcher(yearMinEdit));
        yearMaxEdit.addTextChangedListener(new InputWatcher(yearMaxEdit));

        bindFilterListeners();
    }

    /**
     * Moves focus along the chain price min, price max, mileage min, mileage max, year min, year
     * max; the last field hides the keyboard. Returning true consumes the action for every field.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (v.getId()) {
                case R.id.ev_price1:
                    priceMinEdit.clearFocus();
                    priceMaxEdit.requestFocus();
                    break;
                case R.id.ev_price2:
                    priceMaxEdit.clearFocus();
                    mileMinEdit.requestFocus();
                    break;

                case R.id.ev_mile1:
                    mileMinEdit.clearFocus();
                    mileMaxEdit.requestFocus();
                    break;
                case R.id.ev_mile2:
                    mileMaxEdit.clearFocus();
                    yearMinEdit.requestFocus();
                    break;

                case R.id.ev_year1:
                    yearMinEdit.clearFocus();
                    yearMaxEdit.requestFocus();
                    break;
                case R.id.ev_year2:
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        UiHelper.hideKeyboard(focusedView);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Lazily creates a no-limit level with an empty code, so callers never get null and an
     * unselected level is sent as "".
     */
    private TwoInfo getLevelInfo() {
        if (levelInfo == null) {
            levelInfo = new TwoInfo();
            levelInfo.setMain("不限级别");
            levelInfo.setAttach("");
        }
        return levelInfo;
    }

    /**
     * Same pattern as loadColors: an empty or null cached list posts an error through code 0,
     * otherwise MODE_5.
     */
    private void loadCarLevels() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<TwoInfo> carLevelList = CacheHelper.getCarLevelList();
                if (carLevelList == null || carLevelList.isEmpty()) {
                    messageHandler.obtainMessage(0, "获取车辆级别失败").sendToTarget();
                    return;
                }
                messageHandler.obtainMessage(MODE_5, carLevelList).sendToTarget();
            }
        });
    }

    /**
     * Same lazy default as getLevelInfo, using the no-limit string resource as the label.
     */
    private TwoInfo getSourceInfo() {
        if (sourceInfo == null) {
            sourceInfo = new TwoInfo();
            sourceInfo.setMain(getString(R.string.no_source_limit));
            sourceInfo.setAttach("");
        }
        return sourceInfo;
    }

    /**
     * Same pattern as loadColors, posting MODE_9 with the cached source list.
     */
    private void loadCarSources() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<TwoInfo> carSourceList = CacheHelper.getCarSourceList();
                if (carSourceList == null || carSourceList.isEmpty()) {
                    messageHandler.obtainMessage(0, "获取车辆来源失败").sendToTarget();
                    return;
                }
                messageHandler.obtainMessage(MODE_9, carSourceList).sendToTarget();
            }
        });
    }

    /**
     * Drops focus from whichever range field holds it. A later tap then produces a fresh focus
     * gain, which FieldFocusListener needs to clear the preset again.
     */
    private void clearAllEditFocus() {
        clearFocus(mileMinEdit);
        clearFocus(mileMaxEdit);
        clearFocus(yearMinEdit);
        clearFocus(yearMaxEdit);
        clearFocus(priceMinEdit);
        clearFocus(priceMaxEdit);
    }

    private void clearFocus(EditText editText) {
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    /**
     * Empties the field whenever its text is not blank, leaving the free-range fields empty after
     * a preset is picked.
     */
    private void clearIfInvalid(EditText editText) {
        if (!CommonUtils.isBlank(editText.getText().toString())) {
            editText.setText("");
        }
    }

    /**
     * Choosing a preset in a range group clears its two free-range fields, drops focus, removes
     * error styling, hides the keyboard and refreshes the count.
     */
    private void bindFilterListeners() {
        mileageGroup.setOnCheckedChangeListener(new com.privetor.component.RadioGroup.CheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(com.privetor.component.RadioGroup group, int checkedId) {
                // Non-positive ids are ignored, so only a real selection resets the range fields.
                if (checkedId <= 0) return;
                getMileageParam();
                // The texts are cleared while the group is checked, which makes InputWatcher
                // return early, so this clearing does not run validation or extra count requests.
                clearIfInvalid(mileMinEdit);
                clearIfInvalid(mileMaxEdit);
                clearAllEditFocus();
                mileMinEdit.setBackgroundResource(R.drawable.mine_shape);
                mileMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                mileErrorView.setVisibility(View.GONE);
                UiHelper.hideKeyboard(mileMinEdit);
                requestCarCount();
            }
        });
        yearGroup.setOnCheckedChangeListener(new com.privetor.component.RadioGroup.CheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(com.privetor.component.RadioGroup group, int checkedId) {
                if (checkedId <= 0) return;
                getYearParam();
                clearIfInvalid(yearMinEdit);
                clearIfInvalid(yearMaxEdit);
                clearAllEditFocus();
                yearMinEdit.setBackgroundResource(R.drawable.mine_shape);
                yearMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                yearErrorView.setVisibility(View.GONE);
                UiHelper.hideKeyboard(yearMinEdit);
                requestCarCount();
            }
        });
        priceGroup.setOnCheckedChangeListener(new com.privetor.component.RadioGroup.CheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(com.privetor.component.RadioGroup group, int checkedId) {
                if (checkedId <= 0) return;
                getPriceParam();
                clearIfInvalid(priceMinEdit);
                clearIfInvalid(priceMaxEdit);
                clearAllEditFocus();
                priceMinEdit.setBackgroundResource(R.drawable.mine_shape);
                priceMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                priceErrorView.setVisibility(View.GONE);
                UiHelper.hideKeyboard(priceMinEdit);
                requestCarCount();
            }
        });
        // Displacement, standard and origin groups have no linked fields; a real selection just
        // refreshes the count.
        literGroup.setOnCheckedChangeListener(new com.privetor.component.RadioGroup.CheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(com.privetor.component.RadioGroup group, int checkedId) {
                if (checkedId > 0)
                    requestCarCount();
            }
        });
        standardGroup.setOnCheckedChangeListener(new com.privetor.component.RadioGroup.CheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(com.privetor.component.RadioGroup group, int checkedId) {
                if (checkedId > 0)
                    requestCarCount();
            }
        });
        makerGroup.setOnCheckedChangeListener(new com.privetor.component.RadioGroup.CheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(com.privetor.component.RadioGroup group, int checkedId) {
                if (checkedId > 0)
                    requestCarCount();
            }
        });
        // These listeners also fire when applyFilters checks a button; requestCarCount returns at
        // once outside search mode.
        gearGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestCarCount();
            }
        });
        engineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestCarCount();
            }
        });
        sellerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                requestCarCount();
            }
        });
        FieldFocusListener fieldFocusListener = new FieldFocusListener();
        mileMinEdit.setOnFocusChangeListener(fieldFocusListener);
        mileMaxEdit.setOnFocusChangeListener(fieldFocusListener);
        yearMinEdit.setOnFocusChangeListener(fieldFocusListener);
        yearMaxEdit.setOnFocusChangeListener(fieldFocusListener);
        priceMinEdit.setOnFocusChangeListener(fieldFocusListener);
        priceMaxEdit.setOnFocusChangeListener(fieldFocusListener);
    }

    /**
     * Focusing either field of a pair clears the matching preset group. From then on the param
     * getters read the fields, because they only use the group while getCheckedRadioButtonId() is
     * positive.
     */
    private class FieldFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v.getId() == R.id.ev_mile1 || v.getId() == R.id.ev_mile2) {
                    mileageGroup.clearCheck();
                } else if (v.getId() == R.id.ev_year1 || v.getId() == R.id.ev_year2) {
                    yearGroup.clearCheck();
                } else if (v.getId() == R.id.ev_price1 || v.getId() == R.id.ev_price2) {
                    priceGroup.clearCheck();
                }
            }
        }
    }

    /**
     * Validates and normalises one range field after each edit; mileage and price fields are
     * filtered by a pattern, year fields are only range-checked.
     */
    private class InputWatcher implements TextWatcher {
        private EditText editText;

        InputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("BookCarActivity","----afterTextChanged");
            switch (editText.getId()) {
                case R.id.ev_mile1:
                case R.id.ev_mile2:
                    // While a preset is checked the text is left alone, so programmatic changes
                    // made while a preset is active skip validation.
                    if (mileageGroup.getCheckedRadioButtonId() != -1)
                        return;
                    // An emptied field is a valid open end: error styling is removed and the count
                    // refreshed.
                    if (TextUtils.isEmpty(s.toString())) {
                        mileErrorView.setVisibility(View.GONE);
                        mileMinEdit.setBackgroundResource(R.drawable.mine_shape);
                        mileMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                        requestCarCount();
                        return;
                    }
                    // A lone "0" is accepted only in the min field because the pattern below
                    // rejects it; typed into the max field it fails the pattern and is deleted.
                    if (s.toString().equals("0") && editText.getId() == R.id.ev_mile1) {
                        requestCarCount();
                        return;
                    }
                    // A leading "." becomes "0."; setText re-enters this watcher, and "0." then
                    // passes the pattern.
                    if (s.charAt(0) == '.') {
                        editText.setText("0.");
                        return;
                    }
                    // Allows 0.x and 0.xx, or 1 to 99 with up to two decimals. A failing edit
                    // loses its last character, and the re-entrant call for the shortened text
                    // reaches setSelection. Example: "123" becomes "12", "0.123" becomes "0.12".
                    if (!Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$").matcher(s.toString()).matches()) {
                        editText.setText(s.delete(s.length() - 1, s.length()));
                        return;
                    }
                    // Keeps the cursor at the end after the text has been reset.
                    editText.setSelection(s.length());
                    // An empty min counts as "0" and an empty max as the no-limit label. Example:
                    // min 5 and max 3 shows the error and sends no request; min 3 and max 5 clears
                    // it and refreshes the count.
                    float startRange1 = CommonUtils.toFloatOrMax(getNumberTextOrZero(mileMinEdit));
                    float endRange1 = CommonUtils.toFloatOrMax(getNumberTextOrNoLimit(mileMaxEdit));
                    if (endRange1 < startRange1) {
                        mileErrorView.setVisibility(View.VISIBLE);
                        mileMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                        mileMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                    } else {
                        mileErrorView.setVisibility(View.GONE);
                        mileMinEdit.setBackgroundResource(R.drawable.mine_shape);
                        mileMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                        requestCarCount();
                    }
                    break;
                case R.id.ev_price1:
                case R.id.ev_price2:
                    if (priceGroup.getCheckedRadioButtonId() != -1)
                        return;
                    if (TextUtils.isEmpty(s.toString())) {
                        priceErrorView.setVisibility(View.GONE);
                        priceMinEdit.setBackgroundResource(R.drawable.mine_shape);
                        priceMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                        requestCarCount();
                        return;
                    }
                    if (s.toString().equals("0") && editText.getId() == R.id.ev_price1) {
                        requestCarCount();
                        return;
                    }
                    if (s.charAt(0) == '.') {
                        editText.setText("0.");
                        return;
                    }
                    // Price allows 0.x and 0.xx, or 1 to 9999 with up to two decimals. Example:
                    // "10000" is cut back to "1000".
                    String regex = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                    if (!Pattern.compile(regex).matcher(s.toString()).matches()) {
                        editText.setText(s.delete(s.length() - 1, s.length()));
                        return;
                    }
                    editText.setSelection(s.length());
                    float startRange2 = CommonUtils.toFloatOrMax(getNumberTextOrZero(priceMinEdit));
                    float endRange2 = CommonUtils.toFloatOrMax(getNumberTextOrNoLimit(priceMaxEdit));
                    if (endRange2 < startRange2) {
                        priceErrorView.setVisibility(View.VISIBLE);
                        priceMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                        priceMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                    } else {
                        priceErrorView.setVisibility(View.GONE);
                        priceMinEdit.setBackgroundResource(R.drawable.mine_shape);
                        priceMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                        requestCarCount();
                    }
                    break;
                // Year fields skip the empty, zero and pattern checks and go straight to the
                // min/max comparison.
                case R.id.ev_year1:
                case R.id.ev_year2:
                    float startRange3 = CommonUtils.toFloatOrMax(getNumberTextOrZero(yearMinEdit));
                    float endRange3 = CommonUtils.toFloatOrMax(getNumberTextOrNoLimit(yearMaxEdit));
                    if (endRange3 < startRange3) {
                        yearErrorView.setVisibility(View.VISIBLE);
                        yearMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                        yearMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                    } else {
                        yearErrorView.setVisibility(View.GONE);
                        yearMinEdit.setBackgroundResource(R.drawable.mine_shape);
                        yearMaxEdit.setBackgroundResource(R.drawable.mine_shape);
                        requestCarCount();
                    }
                    break;
            }

        }
    }

    /**
     * Counts are fetched only in advanced search mode (TYPE_HIGH_SEARCH). In other modes the
     * button is not touched.
     */
    private void requestCarCount() {
        // The button shows a busy text at once; the sequence number is captured in a final local
        // so the worker's reply can be matched to this request.
        if (bookType != TYPE_HIGH_SEARCH) return;
        carCountButton.setText("筛选中...");
        requestSeq++;
        final int seq = requestSeq;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // The city name is turned into province and city ids; an empty city view is passed
                // as the "不限" text from textOf.
                TwoInfo cityInfo = Data.getCityAndProvId((textOf(cityView)));
                params.put("city", "" + cityInfo.getAttach());
                params.put("prov", "" + cityInfo.getMain());
                params.put("model", "" + modelId);
                params.put("brand", "" + brandId);
                params.put("series", "" + seriesId);
                params.put("sellerType", getSellerTypeParam());
                params.put("level", getLevelInfo().getAttach());
                params.put("carSource", getSourceInfo().getAttach());
                params.put("color", getSelectedColors());
                params.put("makerType", getMakerParam());
                params.put("engine", getEngineParam());
                params.put("gear", getGearParam());
                params.put("mile", getMileageParam());
                params.put("year", getYearParam());
                params.put("price", getPriceParam());
                params.put("liter", getDisplacementParam());
                params.put("ds", getStandardParam());
                // Success posts MODE_4 with the sequence number in arg1; failure posts code 0 with
                // the server message.
                RestResult restResult = dataLoader.loadCarNumber(params);
                if (restResult.isSuccess()) {
                    messageHandler.obtainMessage(MODE_4, seq, 0, restResult.getData()).sendToTarget();
                } else {
                    messageHandler.obtainMessage(0, seq, 0, restResult.getMessage()).sendToTarget();
                }
            }
        });
    }

    /**
     * One click handler for all rows and buttons, dispatched by view id; the submit, search and
     * subscribe actions all check the ranges first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_submit:
                if (!validateInputs())
                    return;
                switch (bookType) {
                    case TYPE_SUBSCRIBE:
                        submitSubscription();
                        break;
                    case TYPE_VIP_BUY:
                        MobclickAgent.onEvent(this, "book_car_vip");
                        // The check counts characters, matching the 11-character rule in
                        // updateSubmitButton.
                        if (phoneEdit.getText() == null || phoneEdit.getText().length() < 11) {
                            showToast("请输入11位手机号");
                            UiHelper.shakeView(phoneEdit);
                            return;
                        }
                        // Without a ready app the login screen opens with the typed phone number
                        // prefilled, and nothing is sent.
                        if (!isAppReady()) {
                            Intent loginIntent = LoginManager.INSTANCE.buildLoginIntent(this);
                            loginIntent.putExtra("phone", phoneEdit.getText().toString());
                            startActivityForResult(loginIntent, Constant.REQUEST_LOGIN);
                            return;
                        }
                        hintView.showHint("提交中...");

                        // Builds a readable summary filled in placeholder order {0} to {17}.
                        // Ranges are split by getMinPart and getMaxPart: price "5-10" fills 5 and
                        // 10, "30" fills 30 and 不限, "0" fills 0 and 不限.
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                // An unchecked platform group reports -1, and findViewById returns
                                // null for that id, which the format arguments turn into 不限.
                                TextView engine = (TextView) findViewById(engineGroup.getCheckedRadioButtonId());
                                TextView gear = (TextView) findViewById(gearGroup.getCheckedRadioButtonId());
                                TextView standard = (TextView) findViewById(standardGroup.getCheckedRadioButtonId());
                                TextView made = (TextView) findViewById(makerGroup.getCheckedRadioButtonId());
                                TextView seller = (TextView) findViewById(sellerGroup.getCheckedRadioButtonId());

                                String content = MessageFormat
                                        .format("城市：{0}；车型：{1}；车辆等级：{2}；来源平台：{3}；价格：{4}-{5}万元；里程：{6}-{7}万公里；年限：{8}-{9}年；排量：{10}-{11}升；变速箱：{12}；发动机：{13}；排放标准：{14}；卖家：{15}；颜色：{16}；产地：{17}。",
                                                vipCityName,
                                                brandTextOf(carNameView),
                                                getLevelInfo().getMain(),
                                                getSourceInfo().getMain(),
                                                getMinPart(getPriceParam()),
                                                getMaxPart(getPriceParam()),
                                                getMinPart(getMileageParam()),
                                                getMaxPart(getMileageParam()),
                                                getMinPart(getYearParam()),
                                                getMaxPart(getYearParam()),
                                                getMinPart(getDisplacementParam()),
                                                getMaxPart(getDisplacementParam()),
                                                gear == null ? "不限" : textOf(gear),
                                                engine == null ? "不限" : textOf(engine),
                                                standard == null ? "不限" : textOf(standard),
                                                seller == null ? "不限" : textOf(seller),
                                                "".equals(getSelectedColors()) ? "不限" : getSelectedColors(), made == null ? "不限" : textOf(made));
                                // The city id comes from vipCityName rather than cityView; success
                                // posts code 1, failure code 0 with the server message.
                                RestResult restResult = dataLoader.bookCar("" + Data.getCityID(vipCityName), content, phoneEdit.getText()
                                        .toString());
                                if (restResult.isSuccess()) {
                                    messageHandler.obtainMessage(1).sendToTarget();
                                } else {
                                    messageHandler.obtainMessage(0, restResult.getMessage()).sendToTarget();
                                }
                            }
                        });
                        break;
                }
                break;

            case R.id.img_back:
                finish();
                break;
            // Resets every control to its default through an empty map, restores the initial city
            // and clears the car name; brandTextOf later reads that empty name as 不限品牌.
            case R.id.tv_clear:
                if (bookType == TYPE_HIGH_SEARCH) {
                    applyFilters(new HashMap<String, String>());
                    cityView.setText(dataLoader.getInitCity());
                    carNameView.setText("");
                    requestCarCount();
                }
                break;
            case R.id.tv_subscribe:
                if (!validateInputs()) return;
                submitSubscription();
                break;
            // Saves the chosen city, returns the same parameter set as the count query plus the
            // car names as RESULT_OK data, and closes.
            case R.id.tv_search:
                if (!validateInputs()) return;
                dataLoader.saveCity("CarFragmentCity", cityView.getText().toString());
                Intent intent = new Intent();
                TwoInfo cityInfo = Data.getCityAndProvId((textOf(cityView)));
                intent.putExtra("city", cityInfo.getAttach());
                intent.putExtra("prov", cityInfo.getMain());
                intent.putExtra("model", "" + modelId);
                intent.putExtra("brand", "" + brandId);
                intent.putExtra("series", "" + seriesId);
                intent.putExtra("sellerType", getSellerTypeParam());
                intent.putExtra("level", getLevelInfo().getAttach());
                intent.putExtra("carSource", getSourceInfo().getAttach());
                intent.putExtra("color", getSelectedColors());
                intent.putExtra("makerType", getMakerParam());
                intent.putExtra("engine", getEngineParam());
                intent.putExtra("gear", getGearParam());
                intent.putExtra("mile", getMileageParam());
                intent.putExtra("year", getYearParam());
                intent.putExtra("price", getPriceParam());
                intent.putExtra("liter", getDisplacementParam());
                intent.putExtra("ds", getStandardParam());
                intent.putExtra("carName", brandTextOf(carNameView));
                intent.putExtra("brandName", brandName);
                intent.putExtra("series_name", seriesName);
                intent.putExtra("modelName", modelName);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.lin_car:
                cityPending = false;
                // Selector depth passed to CarSelectorActivity: model level for VIP buy, series
                // level for search and subscribe. The default of 0 applies only to an unknown
                // bookType.
                int mode = Constant.CAR_SELECT_LEVEL_SERIES;
                switch (bookType) {
                    case TYPE_VIP_BUY:
                        mode = Constant.CAR_SELECT_LEVEL_MODEL;
                        break;
                    case TYPE_HIGH_SEARCH:
                        break;
                    case TYPE_SUBSCRIBE:
                        break;
                    default:
                        mode = 0;
                        break;
                }
                // Opens the car picker with a no-limit option; the result comes back as
                // Constant.REQUEST_MODEL.
                Intent in = new Intent(this, CarSelectorActivity.class);
                in.putExtra("enableNoLimit", true);
                in.putExtra("category", "default");
                in.putExtra("carSelectLevel", mode);
                startActivityForResult(in, Constant.REQUEST_MODEL);
                break;
            // The current level, possibly null, is passed as the preselected entry.
            case R.id.lin_car_level:
                Intent levelIntent = new Intent(this, CarTypeActivity.class);
                levelIntent.putExtra("select", levelInfo);
                startActivityForResult(levelIntent, REQUEST_CAR_LEVEL);
                break;
            case R.id.lin_car_source:
                Intent sourceIntent = new Intent(this, CarSourceActivity.class);
                sourceIntent.putExtra("select", sourceInfo);
                startActivityForResult(sourceIntent, REQUEST_CAR_SOURCE);
                break;
            // Buy mode restricts the choice to the cities that offer buying on request; the other
            // modes offer the full list.
            case R.id.lin_city:
                cityPending = false;
                if (bookType == TYPE_VIP_BUY) {
                    Intent cityIntent = new Intent(this, LimitedCityActivity.class);
                    cityIntent.putExtra("limitedCities", (Serializable) limitedCities);
                    startActivityForResult(cityIntent, Constant.REQUEST_CITY);
                } else {
                    Intent cityIntent = new Intent(this, GetAllCityActivity.class);
                    startActivityForResult(cityIntent, Constant.REQUEST_CITY);
                }
                break;
        }
    }

    /**
     * Loads a filter map into the controls, using the same keys as the search result intent. A
     * null map is treated as empty, so each control falls back to its default.
     */
    private void applyFilters(Map<String, String> filters) {
        if (filters == null) {
            filters = new HashMap<>();
        }
        // A non-empty "carName" is shown first; the brand, series and model logic further down may
        // replace it.
        String modelFullName = filters.get("carName");
        if (CommonUtils.isNotEmpty(modelFullName)) {
            carNameView.setText(modelFullName);
        }
        // Ids are parsed through CommonUtils.toIntOrMax from the map's string values.
        brandId = CommonUtils.toIntOrMax(filters.get("brand"));
        seriesId = CommonUtils.toIntOrMax(filters.get("series"));
        modelId = CommonUtils.toIntOrMax(filters.get("model"));
        brandName = (filters.get("brandName"));
        seriesName = (filters.get("series_name"));
        modelName = (filters.get("modelName"));
        // A null level or source resets the selection right away. A non-null level is resolved
        // here if the levels are already loaded, otherwise when MODE_5 arrives; a non-null source
        // is resolved when MODE_9 arrives, sent again here if the sources are already loaded.
        levelValue = filters.get("level");
        if (levelValue == null) {
            levelInfo = null;
            levelView.setText("");
        } else if (levelList != null && CommonUtils.isNotEmpty(levelValue)) {
            for (TwoInfo info1 : levelList) {
                if (levelValue.equals(info1.getAttach())) {
                    levelInfo = info1;
                    levelView.setText(levelInfo.getMain());
                }
            }
        }
        sourceValue = filters.get("carSource");
        if (sourceValue == null) {
            sourceInfo = null;
            sourceView.setText("");
        } else if (sourceList != null) {
            messageHandler.obtainMessage(MODE_9, sourceList).sendToTarget();
        }
        // A null colour resets the grid here. A saved colour string is applied here if the list is
        // already loaded, otherwise when MODE_8 builds the list.
        colorValue = filters.get("color");
        if (colorValue == null) {
            if (colorList != null) {
                for (TwoInfo infoColor : colorList) {
                    if ("不限".equals(infoColor.getMain())) {
                        infoColor.setOther("check");
                    } else {
                        infoColor.setOther("no_check");
                    }
                }
                if (colorGrid.getAdapter() != null) {
                    ((BaseAdapter) colorGrid.getAdapter()).notifyDataSetChanged();
                }
            }
        } else if (!colorList.isEmpty()) {
            List<String> names = Arrays.asList(colorValue.split(","));
            for (TwoInfo infoColor : colorList) {
                if (CommonUtils.isNotEmpty(colorValue) ? names.contains(infoColor.getMain()) : "不限".equals(infoColor.getMain())) {
                    infoColor.setOther("check");
                } else {
                    infoColor.setOther("no_check");
                }
            }
            if (colorGrid.getAdapter() != null) {
                ((BaseAdapter) colorGrid.getAdapter()).notifyDataSetChanged();
            }
        }
        // Name precedence: brand 0 shows 不限品牌; otherwise the model name if a model id and name are
        // present, else the series name, else the brand name. If the chosen name is empty the text
        // set from "carName" stays. Example: brand 5, series 0 shows brandName.
        if (brandId != 0) {
            if (seriesId != 0) {
                if (modelId != 0 && CommonUtils.isNotEmpty(modelName)) {
                    carNameView.setText(modelName);
                } else if (CommonUtils.isNotEmpty(seriesName)) {
                    carNameView.setText(seriesName);
                }
            } else if (CommonUtils.isNotEmpty(brandName)) {
                carNameView.setText(brandName);
            }
        } else {
            carNameView.setText("不限品牌");
        }

        // "0" and "1" select the second and third buttons; any other value, or none, selects the
        // first. getEngineParam reads the choice back by label text.
        String engine = filters.get("engine");
        if (engine != null) {
            switch (engine) {
                case "0":
                    engineGroup.check(R.id.rb_engine2);
                    break;
                case "1":
                    engineGroup.check(R.id.rb_engine3);
                    break;
                default:
                    engineGroup.check(R.id.rb_engine1);
                    break;
            }
        } else {
            engineGroup.check(R.id.rb_engine1);
        }

        // "1" and "2" select the second and third seller buttons; anything else, or no value,
        // selects the first.
        String sellerType = filters.get("sellerType");
        if (sellerType != null) {
            switch (sellerType) {
                case "2":
                    sellerGroup.check(R.id.rb_sell3);
                    break;
                case "1":
                    sellerGroup.check(R.id.rb_sell2);
                    break;
                default:
                    sellerGroup.check(R.id.rb_sell1);
                    break;
            }
        } else {
            sellerGroup.check(R.id.rb_sell1);
        }

        // "1" and "2" select the second and third gear buttons; anything else, or no value,
        // selects the first.
        String gear = filters.get("gear");
        if (gear != null) {
            switch (gear) {
                case "1":
                    gearGroup.check(R.id.rb_speed2);
                    break;
                case "2":
                    gearGroup.check(R.id.rb_speed3);
                    break;
                default:
                    gearGroup.check(R.id.rb_speed1);
                    break;
            }
        } else {
            gearGroup.check(R.id.rb_speed1);
        }

        // Empty or "0" selects the first preset and clears the fields. The four preset ranges and
        // the open-ended "10" select their buttons; any other "a-b" fills both fields, and any
        // other single value fills only the min field. Example: "2-4" gives min 2 and max 4; "5"
        // gives min 5 and an empty max.
        String mile = filters.get("mile");
        if (!CommonUtils.isNotEmpty(mile) || mile.equals("0")) {
            mileageGroup.checkById(R.id.rb_mile1);
            mileMinEdit.setText("");
            mileMaxEdit.setText("");
        } else if (mile.contains("-")) {
            String[] buff = mile.split("-");
            switch (mile) {
                case "0-1":
                    mileageGroup.checkById(R.id.rb_mile2);
                    break;
                case "1-3":
                    mileageGroup.checkById(R.id.rb_mile3);
                    break;
                case "3-6":
                    mileageGroup.checkById(R.id.rb_mile4);
                    break;
                case "6-10":
                    mileageGroup.checkById(R.id.rb_mile5);
                    break;
                default:
                    mileMinEdit.setText(buff[0]);
                    mileMaxEdit.setText(buff[1]);
                    break;
            }
        } else if (mile.equals("10")) {
            mileageGroup.checkById(R.id.rb_mile6);
        } else {
            if ("0".equals(mile)) {
                mileageGroup.checkById(R.id.rb_mile1);
                mileMinEdit.setText("");
                mileMaxEdit.setText("");
            } else {
                mileMinEdit.setText(mile);
                mileMaxEdit.setText("");
            }
        }

        // Same scheme as mileage, with presets 0-1, 1-3, 3-5, 5-8 and the open-ended "8".
        String year = filters.get("year");
        if (!CommonUtils.isNotEmpty(year) || year.equals("0")) {
            yearGroup.checkById(R.id.rb_year1);
            yearMinEdit.setText("");
            yearMaxEdit.setText("");
        } else if (year.contains("-")) {
            String[] buff = year.split("-");
            switch (year) {
                case "0-1":
                    yearGroup.checkById(R.id.rb_year2);
                    break;
                case "1-3":
                    yearGroup.checkById(R.id.rb_year3);
                    break;
                case "3-5":
                    yearGroup.checkById(R.id.rb_year4);
                    break;
                case "5-8":
                    yearGroup.checkById(R.id.rb_year5);
                    break;
                default:
                    yearMinEdit.setText(buff[0]);
                    yearMaxEdit.setText(buff[1]);
                    break;
            }
        } else if (year.equals("8")) {
            yearGroup.checkById(R.id.rb_year6);
        } else {
            if ("0".equals(year)) {
                yearGroup.checkById(R.id.rb_year1);
                yearMinEdit.setText("");
                yearMaxEdit.setText("");
            } else {
                yearMinEdit.setText(year);
                yearMaxEdit.setText("");
            }
        }

        // Same scheme, with seven preset ranges from 0-3 up to 25-30 and the open-ended "30".
        String price1 = filters.get("price");
        if (!CommonUtils.isNotEmpty(price1) || price1.equals("0")) {
            priceGroup.checkById(R.id.rb_price1);
            priceMinEdit.setText("");
            priceMaxEdit.setText("");
        } else if (price1.contains("-")) {
            String[] buff = price1.split("-");
            switch (price1) {
                case "0-3":
                    priceGroup.checkById(R.id.rb_price2);
                    break;
                case "3-5":
                    priceGroup.checkById(R.id.rb_price3);
                    break;
                case "5-10":
                    priceGroup.checkById(R.id.rb_price4);
                    break;
                case "10-15":
                    priceGroup.checkById(R.id.rb_price5);
                    break;
                case "15-20":
                    priceGroup.checkById(R.id.rb_price6);
                    break;
                case "20-25":
                    priceGroup.checkById(R.id.rb_price7);
                    break;
                case "25-30":
                    priceGroup.checkById(R.id.rb_price8);
                    break;
                default:
                    priceMinEdit.setText(buff[0]);
                    priceMaxEdit.setText(buff[1]);
            }
        } else if (price1.equals("30")) {
            priceGroup.checkById(R.id.rb_price9);
        } else {
            if ("0".equals(price1)) {
                priceGroup.checkById(R.id.rb_price1);
                priceMinEdit.setText("");
                priceMaxEdit.setText("");
            } else {
                priceMinEdit.setText(price1);
                priceMaxEdit.setText("");
            }
        }

        // Both "0-1.0" and "0-1" select the second button; getDisplacementParam writes back "0-1".
        // An unknown range selects the first button, and a single value other than "0" or "4.0"
        // leaves the group as it was.
        String liter = filters.get("liter");
        if (liter == null || liter.equals("0")) {
            literGroup.checkById(R.id.rb_out1);
        } else if (liter.contains("-")) {
            switch (liter) {
                case "0-1.0":
                case "0-1":
                    literGroup.checkById(R.id.rb_out2);
                    break;
                case "1.1-1.6":
                    literGroup.checkById(R.id.rb_out3);
                    break;
                case "1.7-2.0":
                    literGroup.checkById(R.id.rb_out4);
                    break;
                case "2.1-2.5":
                    literGroup.checkById(R.id.rb_out5);
                    break;
                case "2.6-3.0":
                    literGroup.checkById(R.id.rb_out6);
                    break;
                case "3.1-4.0":
                    literGroup.checkById(R.id.rb_out7);
                    break;
                default:
                    literGroup.checkById(R.id.rb_out1);
                    break;
            }
        } else if (liter.equals("4.0")) {
            literGroup.checkById(R.id.rb_out8);
        }

        // Each "x-5" and "x-0" pair selects the same button; getStandardParam writes back the "-0"
        // form.
        String standard = filters.get("ds");
        if (standard == null || standard.equals("")) {
            standardGroup.checkById(R.id.rb_standard1);
        } else if (standard.contains("-")) {
            switch (standard) {
                case "4-5":
                case "4-0":
                    standardGroup.checkById(R.id.rb_standard3);
                    break;
                case "3-5":
                case "3-0":
                    standardGroup.checkById(R.id.rb_standard4);
                    break;
                case "2-5":
                case "2-0":
                    standardGroup.checkById(R.id.rb_standard5);
                    break;
                default:
                    standardGroup.checkById(R.id.rb_standard1);
                    break;
            }
        } else if (standard.equals("5")) {
            standardGroup.checkById(R.id.rb_standard2);
        }

        // Maps the origin code to a button through an index, mirroring getMakerParam: "1" selects
        // rb_made4, "2" rb_made3, "3" rb_made2, anything else rb_made1.
        String made = filters.get("makerType");
        if (made == null || made.equals("")) {
            makerGroup.checkById(R.id.rb_made1);
        } else {
            int index = -1;
            switch (made) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    makerGroup.checkById(R.id.rb_made4);
                    break;
                case 1:
                    makerGroup.checkById(R.id.rb_made3);
                    break;
                case 2:
                    makerGroup.checkById(R.id.rb_made2);
                    break;
                default:
                    makerGroup.checkById(R.id.rb_made1);
                    break;
            }
        }
    }

    /**
     * With a preset checked the button's fixed code is returned, and an unknown id gives "0".
     * Otherwise the fields are read: an empty min becomes "0", an empty max the no-limit label,
     * and max below min marks both fields and returns "". Example: min 5, max empty gives "5"; min
     * empty, max 20 gives "0-20"; min 10, max 5 gives "".
     */
    private String getPriceParam() {
        if (priceGroup.getCheckedRadioButtonId() > 0) {
            switch (priceGroup.getCheckedRadioButtonId()) {
                case R.id.rb_price2:
                    return "0-3";
                case R.id.rb_price3:
                    return "3-5";
                case R.id.rb_price4:
                    return "5-10";
                case R.id.rb_price5:
                    return "10-15";
                case R.id.rb_price6:
                    return "15-20";
                case R.id.rb_price7:
                    return "20-25";
                case R.id.rb_price8:
                    return "25-30";
                case R.id.rb_price9:
                    return "30";
                case R.id.rb_price1:
                    return "0";
            }
            return "0";
        } else {
            final String carPrice1 = getNumberTextOrZero(priceMinEdit);
            final String carPrice2 = getNumberTextOrNoLimit(priceMaxEdit);
            float number1 = CommonUtils.toFloatOrMax(carPrice1);
            float number2 = CommonUtils.toFloatOrMax(carPrice2);
            if (number2 < number1) {
                priceMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                priceMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                return "";
            }
            // When the max is the no-limit label, only the min is returned, as an open-ended
            // value.
            String s = carPrice1 + "-" + carPrice2;
            if (s.contains("不限"))
                s = carPrice1;
            return s;
        }
    }

    /**
     * Same scheme as getPriceParam, using the year presets and fields.
     */
    private String getYearParam() {
        if (yearGroup.getCheckedRadioButtonId() > 0) {
            switch (yearGroup.getCheckedRadioButtonId()) {
                case R.id.rb_year2:
                    return "0-1";
                case R.id.rb_year3:
                    return "1-3";
                case R.id.rb_year4:
                    return "3-5";
                case R.id.rb_year5:
                    return "5-8";
                case R.id.rb_year6:
                    return "8";
                case R.id.rb_year1:
                    return "0";
            }
            return "0";
        } else {
            final String carAge1 = getNumberTextOrZero(yearMinEdit);
            final String carAge2 = getNumberTextOrNoLimit(yearMaxEdit);
            float number1 = CommonUtils.toFloatOrMax(carAge1);
            float number2 = CommonUtils.toFloatOrMax(carAge2);
            if (number2 < number1) {
                yearMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                yearMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                return "";
            }
            String s = carAge1 + "-" + carAge2;
            if (s.contains("不限"))
                s = carAge1;
            return s;
        }
    }

    /**
     * With no button checked the id matches no case and "0" is returned, the same as the first
     * button.
     */
    private String getDisplacementParam() {
        switch (literGroup.getCheckedRadioButtonId()) {
            case R.id.rb_out2:
                return "0-1";
            case R.id.rb_out3:
                return "1.1-1.6";
            case R.id.rb_out4:
                return "1.7-2.0";
            case R.id.rb_out5:
                return "2.1-2.5";
            case R.id.rb_out6:
                return "2.6-3.0";
            case R.id.rb_out7:
                return "3.1-4.0";
            case R.id.rb_out8:
                return "4.0";
            case R.id.rb_out1:
                return "0";
        }
        return "0";
    }

    /**
     * Same scheme as getPriceParam, using the mileage presets and fields.
     */
    private String getMileageParam() {
        if (mileageGroup.getCheckedRadioButtonId() > 0) {
            switch (mileageGroup.getCheckedRadioButtonId()) {
                case R.id.rb_mile1:
                    return "0";
                case R.id.rb_mile2:
                    return "0-1";
                case R.id.rb_mile3:
                    return "1-3";
                case R.id.rb_mile4:
                    return "3-6";
                case R.id.rb_mile5:
                    return "6-10";
                case R.id.rb_mile6:
                    return "10";
            }
            return "0";
        } else {
            String carMile1 = getNumberTextOrZero(mileMinEdit);
            String carMile2 = getNumberTextOrNoLimit(mileMaxEdit);
            float number1 = CommonUtils.toFloatOrMax(carMile1);
            float number2 = CommonUtils.toFloatOrMax(carMile2);
            if (number2 < number1) {
                mileMinEdit.setBackgroundResource(R.drawable.et_error_shape);
                mileMaxEdit.setBackgroundResource(R.drawable.et_error_shape);
                return "";
            }
            String s = carMile1 + "-" + carMile2;
            if (s.contains("不限"))
                s = carMile1;
            return s;
        }
    }

    /**
     * The first button and an unchecked group both give "", which applyFilters reads back as the
     * first button.
     */
    private String getStandardParam() {
        switch (standardGroup.getCheckedRadioButtonId()) {
            case R.id.rb_standard1:
                return "";
            case R.id.rb_standard2:
                return "5";
            case R.id.rb_standard3:
                return "4-0";
            case R.id.rb_standard4:
                return "3-0";
            case R.id.rb_standard5:
                return "2-0";
        }
        return "";
    }

    /**
     * Code values run in reverse button order, matching the index mapping in applyFilters.
     */
    private String getMakerParam() {
        switch (makerGroup.getCheckedRadioButtonId()) {
            case R.id.rb_made1:
                return "";
            case R.id.rb_made2:
                return "3";
            case R.id.rb_made3:
                return "2";
            case R.id.rb_made4:
                return "1";
        }
        return "";
    }

    /**
     * Decides by the checked button's label rather than its id; an unchecked group, or any label
     * other than the two compared, gives "".
     */
    private String getGearParam() {
        TextView button = (TextView) findViewById(gearGroup.getCheckedRadioButtonId());
        if (button == null) return "";
        if ("手动".equals(textOf(button))) {
            return "1";
        } else if ("自动".equals(textOf(button))) {
            return "2";
        }
        return "";
    }

    /**
     * Same label-based lookup as getGearParam, giving "1" or "0" for the two compared labels and
     * "" otherwise.
     */
    private String getEngineParam() {
        TextView button = (TextView) findViewById(engineGroup.getCheckedRadioButtonId());
        if (button == null) return "";
        if ("涡轮增压".equals(textOf(button))) {
            return "1";
        } else if ("自然吸气".equals(textOf(button))) {
            return "0";
        }
        return "";
    }

    /**
     * Same label-based lookup, giving "1" or "2" for the two compared labels and "" otherwise.
     */
    private String getSellerTypeParam() {
        TextView button = (TextView) findViewById(sellerGroup.getCheckedRadioButtonId());
        if (button == null) return "";
        if ("个人".equals(textOf(button))) {
            return "1";
        } else if ("商家".equals(textOf(button))) {
            return "2";
        }
        return "";
    }

    /**
     * The upload is wrapped in a ReportableEvent handed to LoginManager.startLogin; the event's
     * run() is what shows the hint and starts SubscribeRunnable.
     */
    private void submitSubscription() {
        LoginManager.startLogin(this, new ReportableEvent() {
            @Override
            public void run() {
                hintView.showHint("提交中...");
                ThreadPoolUtils.execute(new SubscribeRunnable());
            }
        });
    }

    /**
     * Collects every filter into a SubscribeInfo on a worker thread. The title is built last,
     * after all fields are set, so buildFilterText sees the full filter; success posts MODE_3,
     * failure code 0.
     */
    class SubscribeRunnable implements Runnable {
        @Override
        public void run() {
            SubscribeInfo info = new SubscribeInfo();
            info.setBrandId(String.valueOf(brandId));
            info.setSeriesId(String.valueOf(seriesId));
            info.setModelId(String.valueOf(modelId));

            info.setCarPrice(getPriceParam());
            info.setCarAge(getYearParam());
            info.setCarLiter(getDisplacementParam());

            TwoInfo cityInfo = Data.getCityAndProvId((textOf(cityView)));
            info.setProvId(cityInfo.getMain());
            info.setCityId(cityInfo.getAttach());

            info.setLevel(getLevelInfo().getAttach());
            info.setSource(getSourceInfo().getAttach());
            info.setColor_(getSelectedColors());
            info.setMade_(getMakerParam());
            info.setGearType(getGearParam());
            info.setEngineType(getEngineParam());
            info.setSellerType(getSellerTypeParam());
            info.setCarMile(getMileageParam());
            info.setStandard(getStandardParam());

            String subTitle = CommonUtils.buildFilterText(info);
            info.setTitle(subTitle);

            RestResult restResult = dataLoader.addSubscription(info);
            if (restResult.isSuccess()) {
                messageHandler.obtainMessage(MODE_3).sendToTarget();
            } else {
                messageHandler.obtainMessage(0, restResult.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * An empty view yields 不限, so city lookups and summaries get a label instead of "".
     */
    private String textOf(TextView textView) {
        if (textView.getText() == null || textView.getText().length() == 0)
            return "不限";
        return textView.getText().toString();
    }

    /**
     * Same as textOf, with the brand-level no-limit label for the car name.
     */
    private String brandTextOf(TextView textView) {
        if (textView.getText() == null || textView.getText().length() == 0)
            return "不限品牌";
        return textView.getText().toString();
    }

    /**
     * Returns the text before the dash, or the whole value when there is none. Example: "5-10"
     * gives "5", "30" gives "30".
     */
    private String getMinPart(String range){
        if (range.contains("-")){
            String[] array = range.split("-");
            return array[0];
        }
        return range;
    }

    /**
     * Returns the text after the dash; a single value has no upper bound and gives 不限. Example:
     * "5-10" gives "10", "30" gives 不限.
     */
    private String getMaxPart(String range){
        if (range.contains("-")){
            String[] array = range.split("-");
            return array[1];
        }
        return "不限";
    }

    /**
     * 获取数字输入框的内容，为空或只有"."时返回"不限"，去掉小数点后多余的0，如"1.0"输出为"1"，"12.50"输出为"12.5"。
     */
    private String getNumberTextOrNoLimit(TextView TextView){
        if (TextView.getText() == null || TextView.getText().length() == 0) return "不限";
        String price = TextView.getText().toString();
        if (price.equals(".")) return "不限";
        // BigDecimal.valueOf goes through Double.toString; stripTrailingZeros can leave an
        // exponent, which toPlainString expands. Example: "100" becomes 100.0, then 1E+2, then
        // "100"; "12.50" becomes "12.5".
        BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(price));
        String s;
        s = bd.stripTrailingZeros().toPlainString();
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    /**
     * 获取数字输入框的内容，为空或只有"."时返回"0"，去掉小数点后多余的0，如"1.0"输出为"1"，"12.50"输出为"12.5"。
     */
    private String getNumberTextOrZero(TextView TextView){
        if (TextView.getText() == null || TextView.getText().length() == 0) return "0";
        String price = TextView.getText().toString();
        if (price.equals(".")) return "0";
        // Same normalisation as getNumberTextOrNoLimit, except that an empty or "." field gives
        // "0".
        BigDecimal bd = BigDecimal.valueOf(Double.parseDouble(price));
        String s;
        s = bd.stripTrailingZeros().toPlainString();
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    /**
     * The non-short-circuit & runs all three getters, so each one that fails marks its own fields
     * with the error style; && would stop at the first failure. An empty result means max was
     * below min.
     */
    private boolean validateInputs() {
        boolean valid = CommonUtils.isNotEmpty(getPriceParam()) &
                CommonUtils.isNotEmpty(getMileageParam()) &
                CommonUtils.isNotEmpty(getYearParam());
        if (!valid) {
            showToast("最大值必须大于最小值");
        }
        return valid;
    }

    /**
     * Only a successful reply posts message 2; on failure nothing is posted and limitedCities
     * stays null.
     */
    class BuyCityListRunnable implements Runnable {
        @Override
        public void run() {
            RestResult restResult = dataLoader.getBuyEnabledCityList();
            if (restResult.isSuccess()) {
                messageHandler.obtainMessage(2, restResult.getData()).sendToTarget();
            }
        }
    }

    /**
     * Cancelled or failed picker results are ignored. A missing "info" extra sets the field to
     * null, and getLevelInfo or getSourceInfo then fall back to no-limit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CAR_LEVEL:
                levelInfo = (TwoInfo) data.getSerializableExtra("info");
                if (levelInfo != null)
                    levelView.setText(levelInfo.getMain());
                requestCarCount();
                break;
            case REQUEST_CAR_SOURCE:
                sourceInfo = (TwoInfo) data.getSerializableExtra("info");
                if (sourceInfo != null)
                    sourceView.setText(sourceInfo.getMain());
                requestCarCount();
                break;
            // Ids are reset to 0 first. A "noLimit" extra means the pick stopped at brand or
            // series level, where -1 stands for none and is turned into 0; otherwise a full
            // ModelInfo supplies the model id and name.
            case Constant.REQUEST_MODEL:
                brandId = 0;
                seriesId = 0;
                modelId = 0;
                modelName = null;
                String noLimit = data.getStringExtra("noLimit");
                if (noLimit != null) {
                    carNameView.setText(noLimit);
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    brandName = (data.getStringExtra("brandName"));
                    seriesName = (data.getStringExtra("series_name"));
                } else {
                    ModelInfo model = (ModelInfo) data
                            .getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    brandName =(data.getStringExtra("brandName"));
                    seriesName = (data.getStringExtra("series_name"));
                    modelName = (model.getName());
                    modelId = model.getId();
                    carNameView.setText(model.getName());
                }
                requestCarCount();
                break;
            // A result without a city name leaves the city and the count unchanged.
            case Constant.REQUEST_CITY:
                String city = data.getStringExtra("cityName");
                if (city == null)
                    return;
                cityView.setText(city);
                requestCarCount();
                break;

        }
    }

}
