/*
 * Shows a free lowest-price inquiry screen for one car model passed in through the launching
 * intent: it lists nearby dealer shops for a location city, loads partner platforms and purchase
 * cities, and on submit either opens a used-car list or sends a low-price request. Shop loading
 * runs through an Rx subscription, while platform, city and submit calls run on plain threads that
 * post numbered messages to messageHandler on the main thread. The handler fills the lists that
 * the adapters share and calls setPlatformSectionVisible, which sets usedCarMode. That flag
 * decides which branch submitInfo takes.
 */
package com.privetor.activity;

import com.privetor.util.UiHelper;

import com.privetor.util.CommonUtils;

import android.app.Activity;
import com.privetor.api.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.R;
import com.privetor.adapter.PlatformAdapter;
import com.privetor.adapter.ShopAdapter;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollListView;
import com.privetor.component.HintFocusListener;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.GetPlatformResultBean;
import com.privetor.data.PlatformBean;
import com.privetor.data.RestResult;
import com.privetor.data.Shop4sBean;
import com.privetor.data.SubscribeInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.JsonUtils;
import com.privetor.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity whose screen state is spread over several lists and string fields that the click
 * handlers, onActivityResult and messageHandler all read and update.
 */
public class FreeAskLowestCarPriceActivity extends BaseActivity {

    @BindView(R.id.tv_cattype)
    TextView tvCattype;
    @BindView(R.id.ll_cartype)
    LinearLayout llCartype;
    @BindView(R.id.ll_4s)
    LinearLayout ll4s;
    @BindView(R.id.lv_4s)
    NoScrollListView lv4s;
    @BindView(R.id.loadmore_tv)
    TextView loadmoreTv;
    @BindView(R.id.loadmore_4s)
    RelativeLayout loadmore4s;
    @BindView(R.id.gps_city)
    TextView gpsCity;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.lin_sell_tel)
    LinearLayout linSellTel;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.tv_buycar_city)
    TextView tvBuycarCity;
    @BindView(R.id.ll_buycar_city)
    LinearLayout llBuycarCity;
    @BindView(R.id.et_tel)
    EditText etTel;
    @BindView(R.id.lv_platform)
    NoScrollListView lvPlatform;
    @BindView(R.id.ll_name)
    LinearLayout llName;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.ll_platform)
    LinearLayout llPlatform;
    @BindView(R.id.scroll)
    ScrollView scroll;
    @BindView(R.id.mViewStub)
    NetHintView mViewStub;
    @BindView(R.id.tv_platform_tip1)
    TextView tvPlatformTip1;
    @BindView(R.id.tv_platform_tip2)
    TextView tvPlatformTip2;

    /**
     * Built in initAdapters with messageHandler, so its rows can post to the same handler that the
     * loader threads use.
     */
    private PlatformAdapter platformAdapter;
    /**
     * Intent extra passed on unchanged to FilterCarListActivity and used to look up the stored
     * location city.
     */
    private String lastClassName;
    /**
     * List held by shopAdapter; it is cleared and refilled in place so the adapter keeps the same
     * list object.
     */
    private ArrayList<Shop4sBean> shownShops = new ArrayList<>();
    /**
     * Full parsed shop response for the current location city; shownShops holds either its first
     * three entries or all of them.
     */
    private ArrayList<Shop4sBean> allShops = new ArrayList<>();
    /**
     * List held by platformAdapter; it is replaced in place by message 88 or 89.
     */
    private ArrayList<PlatformBean> platforms = new ArrayList<>();
    /**
     * Purchase cities from message 90, passed to LimitedCityActivity when the buy city is picked.
     * It stays empty until that load has delivered.
     */
    private ArrayList<CityInfo> cities = new ArrayList<>();
    private ShopAdapter shopAdapter;
    /**
     * Holds the shop-list subscription so onDestroy can unsubscribe it.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * City id of the location city shown in gpsCity, used only for the shop list; the buy city
     * used for platforms is computed separately.
     */
    private int cityId = 0;
    private String brandId = "";
    private String seriesId = "";
    private String modelId = "";
    private String modelName = "";
    private static final String LOG_TAG = "FreeAskLowestCarPrice";
    /**
     * Starts true, so submit opens the used-car list until a non-empty platform list switches it
     * off.
     */
    private boolean usedCarMode = true;

    private String brandName = "";

    private String seriesName = "";
    /**
     * Entrance value read in readIntentExtras and sent with every low-price request.
     */
    private String entranceConfig = "";
    private boolean isReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_require_low_price);
        ButterKnife.bind(this);
        // The hint view gets this activity for its reload click; reloadData repeats the initial
        // loads.
        mViewStub.setBadReloadClick(this);
        bindFocusListeners();
        initAdapters();
        ((TextView) findViewById(R.id.title_4s).findViewById(R.id.text))
                .setText(getResources().getString(R.string.price_4s_provide));
        ((TextView) findViewById(R.id.lowprice_title).findViewById(R.id.text))
                .setText(getResources().getString(R.string.get_lowest_price));

        // Must run before readIntentExtras, because that method records gpsCity's text for
        // analytics.
        initLocalCity();
        readIntentExtras();
        tvCattype.setText(modelName);
        // The shop list needs all four ids; platforms and cities load even when a parameter is
        // missing.
        if (checkRequiredParams()) {
            loadShopList(modelId, cityId + "");
        }
        loadPlatformList();
        loadCityList();
    }

    private void readIntentExtras() {
        // Each extra is copied only when present, so an absent extra keeps the empty-string
        // default.
        if (getIntent().getStringExtra("modelName") != null) {
            modelName = getIntent().getStringExtra("modelName");
        }
        if (getIntent().getStringExtra("seriesId") != null) {
            seriesId = getIntent().getStringExtra("seriesId");
        }
        if (getIntent().getStringExtra("brandId") != null) {
            brandId = getIntent().getStringExtra("brandId");
        }
        if (getIntent().getStringExtra("modelId") != null) {
            modelId = getIntent().getStringExtra("modelId");
        }
        if (getIntent().getStringExtra("brandName") != null) {
            brandName = getIntent().getStringExtra("brandName");
        }
        if (getIntent().getStringExtra("series_name") != null) {
            seriesName = getIntent().getStringExtra("series_name");
        }
        // Read once per screen and later passed into submitLowPriceRequest.
        entranceConfig = DataLoader.getInstance(getAppContext()).load(getAppContext(), "app_entrance", "android_home");
        AnalyticsTracker.getInstance().recordEntry(gpsCity.getText().toString(), brandName, seriesName, modelName);
    }

    /**
     * Checks the fields in a fixed order and shows a message only for the first empty one. For
     * example, if modelName is set and seriesId is empty, only the series message appears and
     * false is returned, even if brandId is also empty.
     */
    private boolean checkRequiredParams() {
        boolean shop4sValid = false;
        if (CommonUtils.isEmpty(modelName)) {
            showMessage(getResources().getString(R.string.model_name_is_empty));
        } else if (CommonUtils.isEmpty(seriesId)) {
            showMessage(getResources().getString(R.string.series_id_is_empty));
        } else if (CommonUtils.isEmpty(brandId)) {
            showMessage(getResources().getString(R.string.brand_id_is_empty));
        } else if (CommonUtils.isEmpty(modelId)) {
            showMessage(getResources().getString(R.string.model_id_is_empty));
        }else {
            shop4sValid = true;
        }
        return shop4sValid;
    }

    private void bindFocusListeners() {
        etName.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                String txt = etName.getText().toString();
                // Both checks run only when the field loses focus, so the user is not warned while
                // typing.
                if (!hasFocus) {
                    // Unlike the phone check below, this check has no length guard, so an empty
                    // name is still passed to isAllCjk on blur.
                    if (!CommonUtils.isAllCjk(txt.toString())) {
                        showMessage(getResources().getString(R.string.only_chinese_is_permit));
                        UiHelper.shakeView(llName);
                    }
                }
            }
        });
        etTel.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                String text = etTel.getText().toString();
                if (!hasFocus) {
                    // An empty phone field is not flagged on blur; submitInfo reports it as
                    // missing instead.
                    if (text.length() > 0 && !CommonUtils.isValidToken(text)) {
                        showMessage(getResources().getString(R.string.phone_format_error));
                        UiHelper.shakeView(linSellTel);
                    }
                }
            }
        });
    }

    private void initAdapters() {
        shopAdapter = new ShopAdapter(getAppContext(), shownShops);
        lv4s.setAdapter(shopAdapter);

        // The adapter gets messageHandler, which lets its rows post messages to the same handler
        // that the loader threads use.
        platformAdapter = new PlatformAdapter(getAppContext(), platforms, messageHandler);
        lvPlatform.setAdapter(platformAdapter);
    }

    private void initLocalCity() {
        lastClassName = getIntent().getStringExtra("last_class_name");
        // The stored inquiry city is looked up by the caller's class name, so different entry
        // screens can start with different cities.
        String cityName = dataLoader.getAskCarLowestCity(lastClassName);
        Log.d(LOG_TAG, "lastClassName=" + lastClassName + "---" + "cityName = " + cityName);
        gpsCity.setText(cityName);
        // The name is converted to the numeric id that loadShopList sends as its city parameter.
        cityId = Data.getCityID(cityName);
    }

    @OnClick(R.id.back)
    public void finishCurrentActivity() {
        this.finish();
    }

    @OnClick(R.id.ll_buycar_city)
    public void pickBuyCarCity() {
        Intent intent = new Intent(this, LimitedCityActivity.class);
        // The cities list is passed as loaded so far; request code 8000 is handled in
        // onActivityResult.
        intent.putExtra("limitedCities", cities);
        startActivityForResult(intent, 8000);
    }

    @OnClick(R.id.submit)
    public void submitInfo() {
        // usedCarMode is set only by setPlatformSectionVisible, so this branch runs until
        // platforms have loaded with at least one entry.
        if(usedCarMode){
            com.umeng.analytics.MobclickAgent.onEvent(this, "AskPrice_toUsedCar");
            Intent intent = new Intent(this, FilterCarListActivity.class);
            SubscribeInfo info = new SubscribeInfo();
            info.setBrandId(brandId);
            info.setSeriesId(seriesId);
            info.setBrandName(brandName);
            info.setSeriesName(seriesName);
            String cityName = tvBuycarCity.getText().toString();
            // In used-car mode the buy city is optional; without it no city id is set on the
            // SubscribeInfo.
            if (cityName != null && !CommonUtils.isEmpty(cityName)) {
                info.setCityId(Data.getCityID(cityName) + "");
            }

            intent.putExtra("subscribeInfo", info);
            intent.putExtra( "last_class_name" , lastClassName );
            intent.putExtra("flag", "freeAsk");
            // Stores a marker under a fixed key before the used-car list opens.
            DataLoader.getInstance(this).save(this, "To_FilterCarList_Activity", "freeAsk");
            startActivity(intent);
        }else{

            com.umeng.analytics.MobclickAgent.onEvent(this, "AskPrice_askPrice");
            // Inquiry mode checks car type, buy city, name, phone and platform choice in that
            // order; the first failure shows a message, shakes the matching row where there is
            // one, and stops.
            if (!CommonUtils.isNotEmpty(tvCattype.getText().toString()) || CommonUtils.isEmpty(brandId) || CommonUtils.isEmpty(seriesId) || CommonUtils.isEmpty(modelId)) {
                showMessage(getResources().getString(R.string.cartype_cannot_be_empty));
                UiHelper.shakeView(llCartype);
                return;
            }
            String tvCity = tvBuycarCity.getText().toString();
            if (!CommonUtils.isNotEmpty(tvCity)) {
                showMessage(getResources().getString(R.string.city_cannot_be_empty));
                UiHelper.shakeView(llBuycarCity);
                return;
            }

            // This local buy-city id shadows the location cityId field and is the one sent with
            // the request.
            String cityId = Data.getCityID(tvCity) + "";
            String name = etName.getText().toString().trim();
            if (!CommonUtils.isNotEmpty(name)) {
                showMessage(getResources().getString(R.string.name_cannot_be_empty));
                UiHelper.shakeView(llName);
                return;
            } else if (!CommonUtils.isAllCjk(name)) {
                showMessage(getResources().getString(R.string.only_chinese_is_permit));
                UiHelper.shakeView(llName);
                return;
            }
            String phone = etTel.getText().toString().trim();
            if (!CommonUtils.isNotEmpty(phone)) {
                showMessage(getResources().getString(R.string.phone_cannot_be_empty));
                UiHelper.shakeView(linSellTel);
                return;
            } else if (!CommonUtils.isValidToken(phone)) {
                showMessage(getResources().getString(R.string.input_correct_phone));
                UiHelper.shakeView(linSellTel);
                return;
            }
            // An empty platform list and an empty selection both show the same message.
            if (platforms.size() == 0) {
                showMessage(getResources().getString(R.string.paltform_cannot_be_empty));
                return;
            }
            // The selected platform ids come from the adapter as one string and are sent as
            // companyIds.
            String companyIds = platformAdapter.getSelectedIds();
            if (CommonUtils.isEmpty(companyIds)) {
                showMessage(getResources().getString(R.string.paltform_cannot_be_empty));
                return;
            }

            submitLowPriceRequest(cityId, brandId, seriesId, modelId, companyIds, name, phone, entranceConfig);

        }
    }

    @OnClick(R.id.ll_location)
    public void selectCity() {
        Intent intent = new Intent(this, GetAllCityActivity.class);
        intent.putExtra("getAll", false);
        // REQUEST_CITY is handled in onActivityResult by reloading the shop list for the new location
        // city.
        startActivityForResult(intent, Constant.REQUEST_CITY);
    }

    /**
     * Repeats the three loads from onCreate and shows the loading state first.
     */
    @OnClick(2131690278)
    public void reloadData() {
        mViewStub.showLoading();
        if (checkRequiredParams()) {
            loadShopList(modelId, cityId + "");
        }
        loadPlatformList();
        loadCityList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A new location city updates cityId and reloads only the shop list; unlike
                // onCreate, the required-parameter check is not repeated here.
                case Constant.REQUEST_CITY:
                    String gps_city_name = data.getStringExtra("cityName");
                    if (gps_city_name != null && !CommonUtils.isEmpty(gps_city_name)) {
                        gpsCity.setText(gps_city_name);
                        cityId = Data.getCityID(gps_city_name);
                        loadShopList(modelId, cityId + "");
                    }
                    break;
                // A new buy city reloads the platforms valid for that city and car, delivered as
                // message 89.
                case 8000:
                    String cityName = data.getStringExtra("cityName");
                    if (cityName != null && !CommonUtils.isEmpty(cityName)) {
                        tvBuycarCity.setText(cityName);
                        String dstcityId = Data.getCityID(cityName) + "";
                        loadValidPlatforms(dstcityId, brandId, seriesId, modelId);
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Posts model and city to the shop-list endpoint on the io scheduler and handles the result on
     * the main thread; an error replaces the content with the bad-network view.
     */
    private void loadShopList(String model, final String cityId) {
        mViewStub.showLoading();
        final HashMap<String, String> map = new HashMap<>();
        map.put("model", model);
        map.put("city", cityId);
        final String url = "util/sale_shop/online_shop_list";
        subscriptions.add(ApiClient.requestArray(true, ApiClient.HOST, url, map)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mViewStub.showBadNetView();
                    }

                    @Override
                    public void onNext(Object o) {
                        com.google.gson.JsonArray object = (com.google.gson.JsonArray) o;
                        handleShopResponse(object);
                    }

                    public void handleShopResponse(com.google.gson.JsonArray object) {
                        mViewStub.setVisibility(View.GONE);
                        // The JSON array is parsed into a new list that replaces allShops.
                        allShops = JsonUtils.fromJson(object.toString(), new
                                com.google.gson.reflect.TypeToken<ArrayList<Shop4sBean>>() {
                                });
                        // Counts the parsed shops. Zero hides the section. One to three are all
                        // shown with no load-more row. More than three shows the first three and a
                        // "load more" button. For example, 5 shops show 3, and 2 shops show both.
                        rx.Observable.from(allShops).count().subscribe(new rx.functions.Action1<Integer>() {
                            @Override
                            public void call(Integer integer) {
                                // A copy is made so that clearing it for the three-item preview
                                // does not empty allShops.
                                ArrayList<Shop4sBean> list = (ArrayList<Shop4sBean>) allShops.clone();
                                if (integer == 0) {
                                    ll4s.setVisibility(View.GONE);
                                    loadmore4s.setVisibility(View.GONE);
                                } else {
                                    ll4s.setVisibility(View.VISIBLE);
                                    if (integer > 3) {
                                        list.clear();
                                        list.add(allShops.get(0));
                                        list.add(allShops.get(1));
                                        list.add(allShops.get(2));
                                        //更换加载更多button的内容
                                        loadmore4s.setVisibility(View.VISIBLE);
                                        updateLoadMoreButton(true);
                                    } else {
                                        loadmore4s.setVisibility(View.GONE);
                                    }
                                }
                                // shownShops is updated in place so that shopAdapter, which holds
                                // this list, sees the change.
                                shownShops.clear();
                                shownShops.addAll(list);
                                shopAdapter.notifyDataSetChanged();

                            }
                        });
                    }
                }));
    }

    @OnClick(R.id.loadmore_4s)
    public void change4sShopList() {
        // The current button label is the only toggle state; updateLoadMoreButton sets it to one
        // of the two strings compared here.
        String string = loadmoreTv.getText().toString();

        // Expanding shows every shop in allShops and flips the button to "retract".
        if (string.equalsIgnoreCase(getResources().getString(R.string.load_more))) {
            shownShops.clear();
            shownShops.addAll(allShops);
            shopAdapter.notifyDataSetChanged();
            updateLoadMoreButton(false);
        } else if (string.equalsIgnoreCase(getResources().getString(R.string.click_retract))) {
            shownShops.clear();
            shownShops.add(allShops.get(0));
            shownShops.add(allShops.get(1));
            shownShops.add(allShops.get(2));
            shopAdapter.notifyDataSetChanged();
            updateLoadMoreButton(true);
        }
    }

    /**
     * true shows the "load more" text with a down arrow, and false shows the "retract" text with
     * an up arrow; the text doubles as the state read by change4sShopList.
     */
    public void updateLoadMoreButton(boolean loadMore) {
        String loadMoreStr;
        Drawable drawable = null;
        if (loadMore) {
            loadMoreStr = getResources().getString(R.string.load_more);
            drawable = getResources().getDrawable(
                    R.drawable.spread_more_down);

        } else {
            loadMoreStr = getResources().getString(R.string.click_retract);
            drawable = getResources().getDrawable(
                    R.drawable.spread_more_up);
        }
        loadmoreTv.setText(loadMoreStr);
        loadmoreTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Runs the partner-list call off the main thread and posts 88 with the result on success, or 0
     * with the error text on failure.
     */
    private void loadPlatformList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetPlatformResultBean result = DataLoader.getInstance(getAppContext()).purchase_all_partner_list();
                Message msg = new Message();
                if (result.isSuccess()) {
                    msg.obj = result;
                    msg.what = 88;
                    messageHandler.sendMessage(msg);
                } else {
                    msg.obj = result.getMessage();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Shows loading, then always posts 89 with the result; success is checked in the handler
     * instead of here.
     */
    private void loadValidPlatforms(final String cityId, final String brandId, final String seriesId, final String modelId) {
        mViewStub.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetPlatformResultBean result = DataLoader.getInstance(getAppContext()).purchase_validate_partner_list(cityId, brandId, seriesId, modelId);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 89;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Posts 90 with the city result on success, or 0 with the error text, just as loadPlatformList
     * does.
     */
    private void loadCityList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = DataLoader.getInstance(getAppContext()).list_purchase_cities();
                Message msg = new Message();
                if (result.isSuccess()) {
                    msg.obj = result;
                    msg.what = 90;
                    messageHandler.sendMessage(msg);
                } else {
                    msg.obj = result.getMessage();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Sends the inquiry on a background thread and posts 91 with the result; all outcome dialogs
     * are shown by the handler.
     */
    private void submitLowPriceRequest(final String cityId,final String brandId,final String seriesId,
                                       final String modelId,final String companyIds,final String name,
                                       final String phone,final String entranceConfig) {
        // The hint view shows a literal submitting text while the request runs.
        mViewStub.showHint("提交中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = DataLoader.getInstance(getAppContext()).add_low_price_request_record(cityId, brandId, seriesId, modelId, companyIds, name, phone, entranceConfig);
                Message msg = new Message();
                msg.obj = result;
                msg.what = 91;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the activity. The what codes are 0 (load error), 88 (all platforms), 89
     * (platforms for a buy city), 90 (cities), 91 (submit result), 92 (finish), 93 (reopen
     * buy-city picker) and 94 (resubmit).
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String error = (String) msg.obj;
                    // One exact error text is treated as a network failure and shows the
                    // bad-network view; any other text is shown as a message and the overlay is
                    // hidden.
                    if ("网络开小差了，请检查网络！".equals(error)) {
                        mViewStub.showBadNetView();
                    } else {
                        showMessage(error);
                        mViewStub.setVisibility(View.GONE);
                    }

                    break;
                case 88:
                    if(msg.obj==null){
                        mViewStub.setVisibility(View.GONE);
                        return;
                    }
                    GetPlatformResultBean bean = (GetPlatformResultBean) msg.obj;
                    ArrayList<PlatformBean> list = bean.getList4Platform();
                    // A null list leaves the platform section and usedCarMode as they were.
                    if (list != null) {
                        // An empty list hides the section and so keeps submit in used-car mode; a
                        // non-empty one switches to inquiry mode.
                        if(list.size()==0){
                            //平台经销商为0，自动隐藏平台经销商地区板块
                            setPlatformSectionVisible(false);
                        }else{
                            setPlatformSectionVisible(true);
                            platforms.clear();
                            platforms.addAll(list);
                            platformAdapter.notifyDataSetChanged();
                        }
                    }
                    mViewStub.setVisibility(View.GONE);
                    break;
                case 89:
                    if (msg.obj == null) {
                        mViewStub.setVisibility(View.GONE);
                        return;
                    }
                    GetPlatformResultBean result = (GetPlatformResultBean) msg.obj;
                    // With a null list nothing changes and only the overlay is hidden; a failed
                    // result with a list shows the network error message.
                    if (result.getList4Platform() != null) {
                        if (result.isSuccess()) {
                            ArrayList<PlatformBean> listData = result.getList4Platform();
                            // No platforms for this buy city hides the section and offers a dialog
                            // whose button posts 93 to reopen the city picker.
                            if(listData.size()==0){
                                //该目的地找不到平台经销商，提示用户选择地区
                                llPlatform.setVisibility(View.GONE);
                                setPlatformSectionVisible(false);
                                BaseDialogBuilder builder = new BaseDialogBuilder(FreeAskLowestCarPriceActivity.this);
                                builder.setTitle(getResources().getString(R.string.try_change_city))
                                        .setMessage(getResources().getString(R.string.no_platform_with_city_series))
                                        .setPositiveText(getResources().getString(R.string.change_city))
                                        .setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageHandler.sendEmptyMessage(93);
                                            }
                                        })
                                        .create().show();

                            }else{
                                llPlatform.setVisibility(View.VISIBLE);
                                setPlatformSectionVisible(true);
                            }
                            // The list is replaced even when empty, so stale platforms from an
                            // earlier city are not kept.
                            platforms.clear();
                            platforms.addAll(listData);
                            platformAdapter.notifyDataSetChanged();
                        } else {
                            showMessage(getResources().getString(R.string.network_error));
                        }
                    }
                    mViewStub.setVisibility(View.GONE);
                    break;
                case 90:
                    if (msg.obj == null) {
                        mViewStub.setVisibility(View.GONE);
                        return;
                    }
                    RestResult data = (RestResult) msg.obj;
                    // The list from the result is copied into cities, which pickBuyCarCity later
                    // passes on.
                    if (data != null && data.getData() != null) {
                        cities.clear();
                        cities.addAll((ArrayList<CityInfo>) data.getData());
                        platformAdapter.notifyDataSetChanged();
                    }
                    mViewStub.setVisibility(View.GONE);
                    break;
				case 91:
					// On success a dialog is shown whose button posts 92 to close the screen, and
					// the success is recorded in analytics.
					if (msg.obj != null) {
						RestResult resultBean = (RestResult) msg.obj;
						if(resultBean!=null){
							if (resultBean.isSuccess()) {
								new BaseDialogBuilder(FreeAskLowestCarPriceActivity.this)
										.setTitle(getResources().getString(R.string.waiting_phone))
										.setMessage(getResources().getString(R.string.submit_success))
										.setPositiveText(getResources().getString(R.string.understand))
										.setCancelable()
										.setPositiveListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												messageHandler.sendEmptyMessage(92);
											}
										})
										.create()
										.show();
								AnalyticsTracker.getInstance().recordSubmitResult(gpsCity.getText().toString(), brandName, seriesName, modelName, tvBuycarCity.getText().toString(), "询价成功");
							} else if(!resultBean.isSuccess()){
								// One exact network-error text offers a resubmit button that posts
								// 94. Any other failure text is shown as a plain dialog and
								// recorded under a separate analytics label.
								if(resultBean.getMessage().equalsIgnoreCase("网络开小差了，请检查网络！")){
									new BaseDialogBuilder(FreeAskLowestCarPriceActivity.this)
											.setTitle(resultBean.getMessage())
											.setPositiveText(getResources().getString(R.string.resubmit))
											.setCancelable()
											.setPositiveListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													messageHandler.sendEmptyMessage(94);
												}
											})
											.create()
											.show();
								}else{
									new BaseDialogBuilder(FreeAskLowestCarPriceActivity.this)
											.setTitle(resultBean.getMessage())
											.setPositiveText(getResources().getString(R.string.understand))
											.setCancelable()
											.create()
											.show();
									AnalyticsTracker.getInstance().recordSubmitResult(gpsCity.getText().toString(), brandName, seriesName, modelName, tvBuycarCity.getText().toString(), "重复询价");
								}
							}
						}else{
							new BaseDialogBuilder(FreeAskLowestCarPriceActivity.this)
									.setTitle(getResources().getString(R.string.network_loading_fail))
									.setPositiveText(getResources().getString(R.string.resubmit))
									.setCancelable()
									.setPositiveListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											messageHandler.sendEmptyMessage(94);
										}
									})
									.create()
									.show();
						}
					}
                    mViewStub.setVisibility(View.GONE);
					break;
				// Posted from the success dialog's button.
				case 92:
					finish();
					break;
                // Posted from the no-platform dialog's button; it reopens the buy-city picker.
                case 93:
                    pickBuyCarCity();
                    mViewStub.setVisibility(View.GONE);
					break;
                // Hides the overlay, then runs submitInfo again with the current field values, so
                // all validation repeats.
                case 94:
                    mViewStub.setVisibility(View.GONE);
                    submitInfo();
					break;

                default:
                    break;
            }
        }
    };

    /**
     * The only place that changes usedCarMode. Showing the section switches submit to the
     * price-inquiry label and branch, and hiding it switches to the used-car label and branch.
     */
    private void setPlatformSectionVisible(boolean visible){
        if(visible){
            llPlatform.setVisibility(View.VISIBLE);
            usedCarMode = false;
            submit.setText(getResources().getString(R.string.free_require_price));
        }else{
            llPlatform.setVisibility(View.GONE);
            usedCarMode = true;
            submit.setText(getResources().getString(R.string.no_data4newcar));
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the shop-list subscription before the activity is torn down, so no later result
        // reaches its views.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    /**
     * Loader and adapter calls get the application context instead of the activity.
     */
    private Context getAppContext() {
        return this.getApplicationContext();
    }

}
