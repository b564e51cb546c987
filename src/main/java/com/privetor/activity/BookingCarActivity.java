/*
 * Collects a "help me buy a car" request and posts it to the server. Launch extras and the home
 * city pre-fill the brand, series and city, and a banner image is loaded. Each selector row opens
 * a picker for a result, and onActivityResult writes the chosen label back into that row's
 * TextView. The TextViews therefore hold most of the current choices, while the ids and names of
 * the chosen car and the car level are kept in fields. On submit, checkRequiredFields gates
 * submitBooking, which turns each shown label back into an id and adds a readable summary of all
 * rows.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscriber;

import com.privetor.activity.databinding.ActivityBookingCarBinding;
import com.privetor.api.ApiClient;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.application.ClientInfo;
import com.ralrevel.toc.util.LifecycleScopes;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮买车
 */

public class BookingCarActivity extends BaseActivity {

    /**
     * Left with its layout image unless the banner request succeeds, in which case loadBanner
     * loads the returned image_url into it.
     */
    @BindView(R.id.bookCarHeader)
    ImageView bookCarHeader;
    @BindView(R.id.adv_city)
    TextView advCity;
    @BindView(R.id.adv_car)
    TextView advCar;
    @BindView(R.id.car_price)
    TextView carPrice;

    @BindView(R.id.car_year)
    TextView carYear;
    @BindView(R.id.car_mile)
    TextView carMile;
    @BindView(R.id.car_out)
    TextView carOut;
    @BindView(R.id.car_speed)
    TextView carSpeed;
    @BindView(R.id.car_engine)
    TextView carEngine;
    @BindView(R.id.car_standard)
    TextView carStandard;
    @BindView(R.id.car_level)
    TextView carLevel;
    @BindView(R.id.car_made)
    TextView carMade;
    @BindView(R.id.car_color)
    TextView carColor;
    @BindView(R.id.lin_city)
    LinearLayout linCity;
    @BindView(R.id.lin_car)
    LinearLayout linCar;
    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;
    @BindView(R.id.lin_car_year)
    LinearLayout linCarYear;
    @BindView(R.id.lin_car_mile)
    LinearLayout linCarMile;
    @BindView(R.id.lin_car_out)
    LinearLayout linCarOut;
    @BindView(R.id.lin_car_speed)
    LinearLayout linCarSpeed;
    @BindView(R.id.lin_car_engine)
    LinearLayout linCarEngine;
    @BindView(R.id.lin_car_standard)
    LinearLayout linCarStandard;
    @BindView(R.id.lin_car_level)
    LinearLayout linCarLevel;
    @BindView(R.id.lin_car_made)
    LinearLayout linCarMade;
    @BindView(R.id.lin_car_color)
    LinearLayout linCarColor;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Car selection state, submitted as-is; ids stay 0 and names null when nothing is chosen, and
     * a new car pick in onActivityResult resets all of them first.
     */
    private int brandId;
    private int seriesId;
    private String modelName;
    private int modelId;
    private String seriesName;
    private String brandName;
    private String cityName;
    /**
     * This code shares one switch in onActivityResult with the Constant.REQUEST_* codes, so it
     * must differ from each of them.
     */
    private static final int REQUEST_CODE_CAR_LEVEL = 100;
    /**
     * The only choice kept as an object rather than as text: main is the shown label, attach is
     * sent as the level parameter, and the object is handed back to the picker as the current
     * selection.
     */
    private TwoInfo carLevelInfo;
    @BindView(R.id.show_more)
    TextView showMore;
    @BindView(R.id.go_arraw)
    ImageView goArraw;
    @BindView(R.id.ll_more)
    LinearLayout llMore;
    @BindView(R.id.llTip)
    LinearLayout llTip;
    @BindView(R.id.show_more_ll)
    LinearLayout showMoreLl;
    @BindView(R.id.submit)
    TextView submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must come after the content view is set, so the bound views resolve
        // against this layout.
        ActivityBookingCarBinding bookingCarBinding = DataBindingUtil.setContentView(this, R.layout.activity_booking_car);
        setupTitleBar("帮买服务", R.drawable.left_arrow, R.drawable.nav_phone_black);
        ButterKnife.bind(this);
        // Every extra is optional; a missing or empty one leaves the field at its default of 0 or
        // null.
        String brand_id = getIntent().getStringExtra("brand_id");
        if (CommonUtils.isNotEmpty(brand_id)) {
            brandId = Integer.parseInt(brand_id);
        }
        String series_id = getIntent().getStringExtra("series_id");
        if (CommonUtils.isNotEmpty(series_id)) {
            seriesId = Integer.parseInt(series_id);
        }
        String series_name = getIntent().getStringExtra("series_name");
        if (CommonUtils.isNotEmpty(series_name)) {
            seriesName = series_name;
        }
        String brand_name = getIntent().getStringExtra("brand_name");
        if (CommonUtils.isNotEmpty(brand_name)) {
            brandName = brand_name;
        }
        String city_name = getIntent().getStringExtra("city_name");
        if (CommonUtils.isNotEmpty(city_name)) {
            cityName = city_name;
        }
        // The tip block is bound only when online info exists and has help-buy tip text; otherwise
        // the whole block is hidden.
        if (DataLoader.getOnlineInfo() != null && bookingCarBinding != null && CommonUtils.isNotEmpty(DataLoader.getOnlineInfo().getHelp_buy_tip())) {
            bookingCarBinding.setOnlineInfo(DataLoader.getOnlineInfo());
        } else {
            llTip.setVisibility(View.GONE);
        }
        // Runs after the extras are read, because it prefers the city and series names taken from
        // them.
        refreshSearchHeader();
        loadBanner();
    }

    /**
     * 加载banner
     */
    private void loadBanner() {
        // The request runs on the io scheduler and delivers on the main thread, and it is bound to
        // this activity's lifecycle; a failure only shows the network error toast.
        LifecycleScopes.bindToActivity(ApiClient.getJson(true, ApiClient.TYPE_DEFAULT, "car/bookingBuyCarBanner", new HashMap()).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(getResources().getString(R.string.network_error));
            }

            @Override
            public void onNext(Object obj) {
                JsonObject msg = (JsonObject) obj;
                // A false status leaves the header image untouched.
                if (msg.getAsJsonPrimitive("status").getAsBoolean()) {
                    ImageUtils.load(msg.getAsJsonObject("data").getAsJsonPrimitive("image_url").getAsString(), bookCarHeader);
                }
            }
        }), this);
    }


    /**
     * 刷新header
     */
    private void refreshSearchHeader() {
        // The order gives the launch extra priority: the home city is shown first unless it is the
        // "全国" label, then a non-empty cityName overwrites it. With home city A and extra B, B is
        // shown.
        String city_name = dataLoader.getHomeLeftTopCity();
        if (CommonUtils.isNotEmpty(city_name) && !"全国".equals(city_name)) {
            advCity.setText(city_name);
        }
        if (CommonUtils.isNotEmpty(cityName)) {
            advCity.setText(cityName);
        }
        if (CommonUtils.isNotEmpty(seriesName)) {
            advCar.setText(seriesName);
        }
    }

    @OnClick({R.id.lin_car_price, R.id.lin_car, R.id.lin_car_year, R.id.lin_city, R.id.lin_car_mile,
            R.id.lin_car_out, R.id.lin_car_speed, R.id.lin_car_engine, R.id.lin_car_standard,
            R.id.lin_car_level, R.id.lin_car_made, R.id.lin_car_color, R.id.submit, R.id.back, R.id.call_phone, R.id.show_more_ll})
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.call_phone:
                UiHelper.callPhone(this);
                break;
            case R.id.back:
                finish();
                break;
            // Each list picker gets the row's current label and its id through createSelectIntent,
            // so it can mark the existing choice; its request code maps the result back to the
            // same TextView and type key.
            case R.id.lin_car_price:
                intent = createSelectIntent(carPrice, "booking_price", "选择价格");
                startActivityForResult(intent, Constant.REQUEST_CAR_PRICE);
                break;
            case R.id.lin_car_year:
                intent = createSelectIntent(carYear, "year", "选择年限");
                startActivityForResult(intent, Constant.REQUEST_CAR_YEAR);
                break;
            case R.id.lin_car_mile:
                intent = createSelectIntent(carMile, "mile", "选择里程");
                startActivityForResult(intent, Constant.REQUEST_CAR_MILE);
                break;
            case R.id.lin_car_out:
                intent = createSelectIntent(carOut, "liter", "选择排量");
                startActivityForResult(intent, Constant.REQUEST_CAR_LITER);
                break;
            case R.id.lin_car_speed:
                intent = createSelectIntent(carSpeed, "gear", "选择变速箱");
                startActivityForResult(intent, Constant.REQUEST_CAR_GEAR);
                break;
            case R.id.lin_car_engine:
                intent = createSelectIntent(carEngine, "engine", "选择发动机");
                startActivityForResult(intent, Constant.REQUEST_CAR_ENGINE);
                break;
            case R.id.lin_car_standard:
                intent = createSelectIntent(carStandard, "ds", "选择排放标准");
                startActivityForResult(intent, Constant.REQUEST_CAR_DS);
                break;
            // The car level uses its own picker and request code, and the previous TwoInfo is
            // passed as the current selection.
            case R.id.lin_car_level:
                MobclickAgent.onEvent(this, "screen_carrank");
                intent = new Intent(this, CarTypeActivity.class);
                intent.putExtra("select", carLevelInfo);
                startActivityForResult(intent, REQUEST_CODE_CAR_LEVEL);
                break;
            case R.id.lin_car_made:
                intent = createSelectIntent(carMade, "makerType", "选择产地");
                startActivityForResult(intent, Constant.REQUEST_CAR_MADE);
                break;
            case R.id.lin_city:
                intent = new Intent(this, GetAllCityActivity.class);
                intent.putExtra("getAll", false);
                startActivityForResult(intent, Constant.REQUEST_CITY);
                break;
            // The colour picker receives the raw text and returns a plain string under "selected",
            // not a TwoInfo.
            case R.id.lin_car_color:
                intent = new Intent(this, MoreSelectActivity.class);
                intent.putExtra("title", "选择颜色");
                intent.putExtra("select", carColor.getText().toString());
                startActivityForResult(intent, Constant.REQUEST_CAR_COLOR);
                break;
            // The car selector stops at series level and offers a no-limit option; its result is
            // handled under REQUEST_MODEL.
            case R.id.lin_car:
                intent = new Intent(this, CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;
            case R.id.submit:
                // Nothing is posted unless validation passes; failures are reported to the user
                // inside checkRequiredFields.
                if (checkRequiredFields()) {
                    submitBooking();

                }
                break;
            case R.id.show_more_ll:
                // The panel, its caption and its arrow icon are switched together, so the caption
                // always matches the panel state.
                if (llMore.getVisibility() == View.GONE) {
                    llMore.setVisibility(View.VISIBLE);
                    showMore.setText("收起更多");
                    goArraw.setImageDrawable(getResources().getDrawable(R.drawable.icon_up_helpme));
                } else {
                    llMore.setVisibility(View.GONE);
                    showMore.setText("更多要求");
                    goArraw.setImageDrawable(getResources().getDrawable(R.drawable.icon_down_helpme));
                }

                break;
        }
    }

    /**
     * The city must be non-empty. Then at least one of price or car must hold a real value, and a
     * field counts as unset when it is empty or contains "不限". With price "不限" and car empty, the
     * dialog shows and false is returned; with a price range chosen and car empty, the check
     * passes.
     */
    private boolean checkRequiredFields() {

        if (TextUtils.isEmpty(advCity.getText())) {
            showToast("请选择地区");
            return false;
        }

        // The empty branch is the passing case; only when both fields are unset does the else
        // branch show the dialog.
        if (!("".equals(carPrice.getText().toString()) || carPrice.getText().toString().contains("不限"))
                || !("".equals(advCar.getText().toString()) || advCar.getText().toString().contains("不限"))) {

        } else {
            new BaseDialogBuilder(this)
                    .setMessage("意向品牌和期望价格必须选择其中一项哦~")
                    .hideButtons()
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    private void submitBooking() {
        TwoInfo cityAndProvId = null;
        Map params = new HashMap();
        // Ids are sent as strings, so an unset id goes as "0"; null names are sent as empty
        // strings.
        params.put("brand", brandId + "");
        params.put("series", seriesId + "");
        params.put("model", modelId + "");
        params.put("brand_name", brandName == null ? "" : brandName);
        params.put("model_name", modelName == null ? "" : modelName);
        params.put("series_name", seriesName == null ? "" : seriesName);
        String cityText = advCity.getText().toString();
        // The shown city text is looked up to get the province id (main) and the city id (attach)
        // that the request needs.
        cityAndProvId = Data.getCityAndProvId(cityText);
        params.put("city_name", cityText);
        params.put("prov", cityAndProvId.getMain());
        params.put("city", cityAndProvId.getAttach());
        // The price label is converted to an id with the same "booking_price" key that
        // createSelectIntent and onActivityResult use for this row.
        params.put("price", CommonUtils.sellValueToId("booking_price", carPrice.getText().toString().trim()) + "");
        params.put("from", "android_booking");
        // The readable summary is sent alongside the id fields.
        params.put("buy_condition", buildBuyCondition());
        params.put("device_token", ClientInfo.getDeviceId());
        putCarParam(params, "year", carYear, "year");
        // Level is sent only after a level was picked, and colour only when it is not "不限"; the
        // other optional rows are always sent through putCarParam.
        if (carLevelInfo != null) {
            params.put("level", carLevelInfo.getAttach());
        }
        putCarParam(params, "mile", carMile, "mile");
        if (!"不限".equals(CommonUtils.getTrimmedText(carColor))) {
            params.put("color", CommonUtils.getTrimmedText(carColor));
        }
        putCarParam(params, "liter", carOut, "liter");
        putCarParam(params, "gear", carSpeed, "gear");
        putCarParam(params, "ds", carStandard, "ds");
        putCarParam(params, "engine", carEngine, "engine");
        putCarParam(params, "makerType", carMade, "makerType");
        ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "buy_car_authorized/add_booking", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(getResources().getString(R.string.network_error));
            }

            @Override
            public void onNext(Object obj) {
                JsonObject msg = (JsonObject) obj;
                // On success the server's message is shown and the submission is tracked with the
                // brand, price text and city text.
                if (msg.getAsJsonPrimitive("status").getAsBoolean()) {
                    showToast(msg.getAsJsonPrimitive("msg").getAsString());
                    AnalyticsTracker.getInstance().trackSubmitPurchaseRequest("提交成功", brandName, carPrice.getText().toString().trim(), cityText);
                    MobclickAgent.onEvent(BookingCarActivity.this, "submit_reserve_car_successful");
                } else {
                    // This one server error text marks a repeat booking and gets its own dialog
                    // and analytics events; any other error text is shown as a toast.
                    if ("该预约已经提交过了".equals(msg.getAsJsonPrimitive("error").getAsString())) {
                        AnalyticsTracker.getInstance().trackSubmitPurchaseRequest("重复提交", "", "", "");
                        MobclickAgent.onEvent(BookingCarActivity.this, "submit_reserve_car_reject");
                        new BaseDialogBuilder(BookingCarActivity.this)
                                .setMessage("该预约已经提交过了")
                                .setPositiveText("我知道了")
                                .hideButtons()
                                .create()
                                .show();
                    } else
                        showToast(msg.getAsJsonPrimitive("error").getAsString());
                }
            }
        });

    }

    /**
     * Converts the row's trimmed label to an id for typeName and stores it under keyName; every
     * caller passes the same string for both.
     */
    private void putCarParam(Map<String, String> params, String keyName, TextView textView, String typeName) {
        params.put(keyName, CommonUtils.sellValueToId(typeName, CommonUtils.getTrimmedText(textView)));
    }


    /**
     * Produces "name:value;" pairs. The three main fields always come first with fixed names, then
     * the nine optional rows in a fixed order, for example "意向品牌:X;期望价格:不限;所在地区:Y;" followed by
     * each optional row.
     */
    private String buildBuyCondition() {
        StringBuilder builder = new StringBuilder();
        builder.append("意向品牌:").append(CommonUtils.getTrimmedText(advCar)).append(";");
        builder.append("期望价格:").append(CommonUtils.getTrimmedText(carPrice)).append(";");
        builder.append("所在地区:").append(CommonUtils.getTrimmedText(advCity)).append(";");
        appendLayoutItem(builder, linCarYear);
        appendLayoutItem(builder, linCarLevel);
        appendLayoutItem(builder, linCarMile);
        appendLayoutItem(builder, linCarColor);
        appendLayoutItem(builder, linCarOut);
        appendLayoutItem(builder, linCarSpeed);
        appendLayoutItem(builder, linCarEngine);
        appendLayoutItem(builder, linCarStandard);
        appendLayoutItem(builder, linCarMade);
        return builder.toString();
    }

    private void appendLayoutItem(StringBuilder builder, LinearLayout layout) {
        // Only rows with exactly two children are read as a name and value pair; any other row
        // adds nothing.
        if (layout.getChildCount() != 2) {
            return;
        }
        TextView nameText = (TextView) layout.getChildAt(0);
        TextView valueText = (TextView) layout.getChildAt(1);
        // A row with a blank name is skipped, but an empty value is still written as "name:;".
        if (!CommonUtils.isNotEmpty(CommonUtils.getTrimmedText(nameText))) return;
        builder.append(nameText.getText().toString()).append(":").append(CommonUtils.getTrimmedText(valueText)).append(";");
    }

    /**
     * Wraps the current label and its id in a TwoInfo sent as "select"; the type key tells the
     * picker which option list to show and is the same key used to turn its result back into a
     * label.
     */
    private Intent createSelectIntent(TextView textView, String type, String title) {
        Intent intent;
        String priceString;
        TwoInfo two;
        priceString = textView.getText().toString();
        two = new TwoInfo();
        two.setMain(priceString);
        two.setAttach(CommonUtils.sellValueToId(type, priceString));
        intent = new Intent(this, BookCarContainsCustomItemActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("select", two);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves every field and label unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_CAR_LEVEL:
                carLevelInfo = (TwoInfo) data.getSerializableExtra("info");
                if (carLevelInfo != null) {
                    carLevel.setText(carLevelInfo.getMain());
                }
                break;
            case Constant.REQUEST_MODEL:
                // All car ids and the model name are cleared before the new choice is read, so
                // values from an earlier pick are never submitted with a later one.
                brandId = 0;
                seriesId = 0;
                modelId = 0;
                modelName = null;
                String selected = data.getStringExtra("noLimit");
                // A non-null "noLimit" extra means a brand or series was picked without a model.
                // Its text is shown, the model stays cleared, and -1 ids become 0 so the request
                // sends 0 as for no choice.
                if (selected != null) {
                    advCar.setText(selected);
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                } else {
                    // Otherwise a full model was picked, and its name and id come from the
                    // returned ModelInfo, with the name shown in the car row.
                    ModelInfo info = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = info.getName();
                    modelId = info.getId();
                    advCar.setText(info.getName());
                }
                break;
            case Constant.REQUEST_CAR_LITER:
                applyResultValue(carOut, "liter", data);
                break;
            case Constant.REQUEST_CAR_GEAR:
                applyResultValue(carSpeed, "gear", data);
                break;
            case Constant.REQUEST_CAR_ENGINE:
                applyResultValue(carEngine, "engine", data);
                break;
            case Constant.REQUEST_CAR_DS:
                applyResultValue(carStandard, "ds", data);
                break;
            case Constant.REQUEST_CAR_MADE:
                applyResultValue(carMade, "makerType", data);
                break;
            case Constant.REQUEST_CAR_PRICE:
                applyResultValue(carPrice, "booking_price", data);
                break;
            case Constant.REQUEST_CAR_MILE:
                applyResultValue(carMile, "mile", data);
                break;
            case Constant.REQUEST_CAR_YEAR:
                applyResultValue(carYear, "year", data);
                break;
            case Constant.REQUEST_CITY:
                // This local variable hides the field of the same name, so only the shown city
                // changes; a null result leaves the previous city.
                String cityName = data.getStringExtra("cityName");
                if (cityName == null) {
                    return;
                }
                advCity.setText(cityName);
                break;
            case Constant.REQUEST_CAR_COLOR:
                String selectedColor = data.getStringExtra("selected");
                // A blank colour result keeps the previous colour.
                if (!CommonUtils.isBlank(selectedColor)) {
                    carColor.setText(selectedColor);
                }
                break;
        }
    }

    /**
     * Reads the returned TwoInfo and shows the label that idToLabel gives for its id, so the text
     * is what sellValueToId later converts back to an id on submit; a missing result leaves the
     * text as it was.
     */
    private void applyResultValue(TextView textView, String typeName, Intent data) {
        TwoInfo two;
        two = (TwoInfo) data.getSerializableExtra("info");
        if (two != null) {
            textView.setText(CommonUtils.idToLabel(typeName, two.getAttach()));
        }
    }
}
