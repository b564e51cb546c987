/*
 * Lets the user pick a set of car filters and returns them as Intent extras to the activity that
 * started it. onCreate binds the views and fills them from a map stored under the key directMap,
 * via loadCachedMap and applyMap. Each row click in onClick opens a picker with
 * startActivityForResult, and onActivityResult writes the picked value back into that row's
 * TextView. Most rows keep their state only as displayed text, which getParamValue turns back into
 * parameter values at submit. The car row also keeps ids and names in fields, and submit sends
 * those alongside.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.TwoInfo;

import java.util.HashMap;

public class DirectBookCarActivity extends BaseActivity {

    @BindView(com.dranotia.toasty.R.id.title)
    TextView title;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.car_speed)
    TextView carSpeed;
    @BindView(R.id.lin_car_speed)
    LinearLayout linCarSpeed;
    @BindView(R.id.adv_city)
    TextView advCity;
    @BindView(R.id.lin_city)
    LinearLayout linCity;
    @BindView(R.id.adv_car)
    TextView advCar;
    @BindView(R.id.lin_car)
    LinearLayout linCar;
    @BindView(R.id.car_price)
    TextView carPrice;
    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;
    @BindView(R.id.car_mile)
    TextView carMile;
    @BindView(R.id.lin_car_mile)
    LinearLayout linCarMile;
    @BindView(R.id.car_year)
    TextView carYear;
    @BindView(R.id.lin_car_year)
    LinearLayout linCarYear;
    @BindView(R.id.car_color)
    TextView carColor;
    @BindView(R.id.lin_car_color)
    LinearLayout linCarColor;
    @BindView(R.id.text_submit)
    TextView textSubmit;
    @BindView(R.id.car_standard)
    TextView carStandard;
    @BindView(R.id.lin_car_standard)
    LinearLayout linCarStandard;

    /**
     * Car choice ids, where 0 means no restriction: resetFields sets 0, refreshCarName tests
     * against 0, and onActivityResult folds -1 into 0. submit sends them as strings, so an unset
     * id goes out as "0".
     */
    private int brandId;
    private int seriesId;
    private int modelId;
    /**
     * Names paired with the ids above. They can be null when the stored map or the reply Intent
     * lacks the key, and refreshCarName skips empty ones.
     */
    private String brandName;
    private String seriesName;
    private String modelName;
    /**
     * Set only from the stored map in applyMap. submit reads the color from the carColor view, not
     * from this field.
     */
    private String color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_book_car);
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind, because applyMap writes straight into the bound views.
        loadCachedMap();
    }

    @Override
    @OnClick({R.id.icon1, R.id.icon2, R.id.lin_car_speed, R.id.lin_city, R.id.lin_car,
            R.id.lin_car_price, R.id.lin_car_mile, R.id.lin_car_year, R.id.lin_car_color, R.id.text_submit,
            R.id.lin_car_standard})
    public void onClick(View view) {
        // A fresh TwoInfo on each click, filled only by the picker branches. main holds the row's
        // shown text and attach holds the value sellValueToId gives for it, so the picker receives
        // the current choice under the select extra.
        TwoInfo twoInfo = new TwoInfo();
        switch (view.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.icon2:
                resetFields();
                break;

            case R.id.lin_car_speed:
                // Gear, price, mile, year and ds all follow the same pattern: the key passed to
                // sellValueToId must equal the type extra and the key idToLabel uses in
                // onActivityResult.
                String gear = carSpeed.getText().toString();
                twoInfo.setMain(gear);
                twoInfo.setAttach(CommonUtils.sellValueToId("gear",gear));
                Intent gearIntent = new Intent(this, BookCarContainsCustomItemActivity.class);
                gearIntent.putExtra("title", "选择变速箱");
                gearIntent.putExtra("type", "gear");
                gearIntent.putExtra("select", twoInfo);
                // REQUEST_CAR_GEAR must match the gear case in onActivityResult. Each picker row has
                // its own request code.
                startActivityForResult(gearIntent, Constant.REQUEST_CAR_GEAR);
                break;
            case R.id.lin_city:
                // The city picker gets no current selection. Its reply is read from the cityName
                // extra.
                startActivityForResult(new Intent(this, GetAllCityActivity.class), Constant.REQUEST_CITY);
                break;

            case R.id.lin_car:
                Intent carIntent = new Intent(this, CarSelectorActivity.class);
                // enableNoLimit lets the selector return a noLimit result, which the REQUEST_MODEL branch
                // handles without a model.
                carIntent.putExtra("enableNoLimit", true);
                carIntent.putExtra("category", "default");
                // Passes CAR_SELECT_LEVEL_SERIES as the selection level. The REQUEST_MODEL branch
                // handles both the noLimit reply and the modelInfo reply.
                carIntent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(carIntent, Constant.REQUEST_MODEL);
                break;

            case R.id.lin_car_price:
                String price = carPrice.getText().toString();
                twoInfo.setMain(price);
                twoInfo.setAttach(CommonUtils.sellValueToId("price",price));
                Intent priceIntent = new Intent(this, BookCarContainsCustomItemActivity.class);
                priceIntent.putExtra("title", "选择价格");
                priceIntent.putExtra("type", "price");
                priceIntent.putExtra("select", twoInfo);
                startActivityForResult(priceIntent, Constant.REQUEST_CAR_PRICE);
                break;

            case R.id.lin_car_mile:
                String mile = carMile.getText().toString();
                twoInfo.setMain(mile);
                twoInfo.setAttach(CommonUtils.sellValueToId("mile",mile));
                Intent mileIntent = new Intent(this, BookCarContainsCustomItemActivity.class);
                mileIntent.putExtra("title", "选择里程");
                mileIntent.putExtra("type", "mile");
                mileIntent.putExtra("select", twoInfo);
                startActivityForResult(mileIntent, Constant.REQUEST_CAR_MILE);
                break;

            case R.id.lin_car_year:
                String year = carYear.getText().toString();
                twoInfo.setMain(year);
                twoInfo.setAttach(CommonUtils.sellValueToId("year",year));
                Intent yearIntent = new Intent(this, BookCarContainsCustomItemActivity.class);
                yearIntent.putExtra("title", "选择年限");
                yearIntent.putExtra("type", "year");
                yearIntent.putExtra("select", twoInfo);
                startActivityForResult(yearIntent, Constant.REQUEST_CAR_YEAR);
                break;

            case R.id.lin_car_color:
                // Unlike the other pickers, color goes to MoreSelectActivity with the plain shown
                // text rather than a TwoInfo. It comes back as the selected string extra.
                String selectedColor = carColor.getText().toString();
                Intent moreSelectIntent = new Intent(this, MoreSelectActivity.class);
                moreSelectIntent.putExtra("title","选择颜色");
                moreSelectIntent.putExtra("select",selectedColor);
                startActivityForResult(moreSelectIntent,Constant.REQUEST_CAR_COLOR);

                break;
            case R.id.lin_car_standard:

                String displace = carStandard.getText().toString();
                twoInfo.setMain(displace);
                twoInfo.setAttach(CommonUtils.sellValueToId("ds",displace));
                Intent displaceIntent = new Intent(this, BookCarContainsCustomItemActivity.class);
                displaceIntent.putExtra("title", "选择排放标准");
                displaceIntent.putExtra("type", "ds");
                displaceIntent.putExtra("select", twoInfo);
                startActivityForResult(displaceIntent, Constant.REQUEST_CAR_DS);
                break;

            case R.id.text_submit:
                // submit sets the result and finishes, so nothing after this click runs on the
                // screen.
                submit();
                break;
        }

    }

    /**
     * Puts every row back to its unrestricted text and clears the car ids and names, so a submit
     * right after sends "0" for brand, series and model. The stored directMap is not touched here.
     */
    private void resetFields() {
        // The city is a fixed literal; at submit, Data.getCityAndProvId resolves whatever text
        // this row shows.
        advCity.setText("全国");
        advCar.setText(getResources().getString(R.string.no_brand_limit));
        carPrice.setText(getResources().getString(R.string.no_limit));
        carMile.setText(getResources().getString(R.string.no_limit));
        carYear.setText(getResources().getString(R.string.no_limit));
        carColor.setText(getResources().getString(R.string.no_limit));
        carSpeed.setText(getResources().getString(R.string.no_limit));
        carStandard.setText(getResources().getString(R.string.no_limit));
        brandId = 0;
        seriesId = 0;
        modelId = 0;
        brandName = "";
        seriesName = "";
        modelName = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CAR_GEAR:
                    TwoInfo gearInfo = (TwoInfo) data.getSerializableExtra("info");
                    if (gearInfo != null) {
                        // The label is rebuilt from the attach value through idToLabel, not
                        // taken from the picker's main text.
                        carSpeed.setText(CommonUtils.idToLabel("gear",gearInfo.getAttach()));
                    }
                    break;
                case Constant.REQUEST_CITY:
                    String cityName = data.getStringExtra("cityName");
                    if (cityName != null) {
                        advCity.setText(cityName);
                    }
                    break;
                case Constant.REQUEST_MODEL:

                    // Clears the car fields before reading the reply, so an extra the reply omits
                    // cannot keep a value from an earlier pick. For example, choosing only a brand
                    // after a full model sets modelId back to 0.
                    brandId = 0;
                    seriesId = 0;
                    modelId = 0;
                    modelName = "";
                    String noLimit = data.getStringExtra("noLimit");

                    // noLimit reply: it carries display text plus brand and series ids without a
                    // model. A -1 from the selector is folded into 0 so that submit and
                    // refreshCarName treat it as unset. Example: brandId 12 with seriesId -1 ends
                    // as brandId 12, seriesId 0.
                    if (noLimit != null) {
                        advCar.setText(noLimit);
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
                        // Model reply: the label comes from the ModelInfo name. Brand and series
                        // ids are taken as sent, with no -1 folding as in the branch above.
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
                case Constant.REQUEST_CAR_PRICE:
                    TwoInfo priceInfo = (TwoInfo) data.getSerializableExtra("info");

                    if (priceInfo != null) {
                        // Price, mile, year and ds all rebuild their label from attach, as the
                        // gear case does.
                        carPrice.setText(CommonUtils.idToLabel("price",priceInfo.getAttach()));
                    }
                    break;
                case Constant.REQUEST_CAR_MILE:
                    TwoInfo mileInfo = (TwoInfo) data.getSerializableExtra("info");

                    if (mileInfo != null) {
                        carMile.setText(CommonUtils.idToLabel("mile",mileInfo.getAttach()));
                    }
                    break;
                case Constant.REQUEST_CAR_YEAR:
                    TwoInfo yearInfo = (TwoInfo) data.getSerializableExtra("info");

                    if (yearInfo != null) {
                        carYear.setText(CommonUtils.idToLabel("year",yearInfo.getAttach()));
                    }
                    break;

                case Constant.REQUEST_CAR_COLOR:
                    String selectedColor = data.getStringExtra("selected");
                    // A null or empty selection keeps the previous color text.
                    if(!CommonUtils.isEmpty(selectedColor)) {
                        carColor.setText(selectedColor);
                    }
                    break;

                case Constant.REQUEST_CAR_DS:

                    TwoInfo displaceInfo = (TwoInfo) data.getSerializableExtra("info");

                    if (displaceInfo != null) {
                        carStandard.setText(CommonUtils.idToLabel("ds",displaceInfo.getAttach()));
                    }
                    break;
            }
        }
    }

    // Converts the text shown for a filter into the value sent back as a parameter.
    private String getParamValue(String key) {
        // A key matching none of the branches returns an empty string.
        String ret = "";
        if (key.equalsIgnoreCase("color")) {
            ret = carColor.getText().toString();

            // The literal placeholder text is sent as an empty color; any other text is sent
            // unchanged.
            if (ret.equalsIgnoreCase("不限")) {
                ret = "";
            }
        } else if (key.equalsIgnoreCase("gear")) {

            // These rows hold a label, so sellValueToId maps it back under the same key that was
            // used when the picker was opened.
            ret = CommonUtils.sellValueToId("gear", carSpeed.getText().toString());

        } else if (key.equalsIgnoreCase("mile")) {
            ret = CommonUtils.sellValueToId("mile", carMile.getText().toString());
        } else if (key.equalsIgnoreCase("year")) {
            ret = CommonUtils.sellValueToId("year", carYear.getText().toString());
        } else if (key.equalsIgnoreCase("price")) {
            ret = CommonUtils.sellValueToId("price",carPrice.getText().toString());
        } else if (key.equalsIgnoreCase("ds")) {
            ret = CommonUtils.sellValueToId("ds", carStandard.getText().toString());
        }

        return ret;
    }

    /**
     * Restores the screen from a stored map of strings. A row changes only when its key has a
     * usable value, so on an empty map the layout's texts stay. Two exceptions: color is always
     * set, and refreshCarName always rewrites the car label when brandId is 0. Mileage, year and
     * price treat "0" like a missing value; gear_type and ds do not.
     */
    private void applyMap(HashMap<String, String> map) {

        String cityName = map.get("cityName");
        if (CommonUtils.isNotEmpty(cityName)) {
            advCity.setText(cityName);
        }

        String carName = map.get("carName");
        if (CommonUtils.isNotEmpty(carName)) {
            advCar.setText(carName);
        }

        // The ids are read even when their key is absent. Whatever toInt returns for a missing
        // value is what refreshCarName compares against 0.
        brandId = CommonUtils.toInt(map.get("brand_id"));

        seriesId = CommonUtils.toInt(map.get("series_id"));

        modelId = CommonUtils.toInt(map.get("model_id"));

        brandName = map.get("brandName");
        seriesName = map.get("series_name");
        modelName = map.get("modelName");

        color = map.get("color");

        if(!CommonUtils.isNotEmpty(color)) {
            carColor.setText(getResources().getString(R.string.no_limit));
        }else {
            carColor.setText(color);
        }

        // Runs after the ids and names are loaded, so it can override the carName text set above.
        // Example: carName present but brand_id missing ends with the no-brand-limit label.
        refreshCarName();

        String mileAge = map.get("mile_age");

        if (CommonUtils.isNotEmpty(mileAge) && !mileAge.equals("0")) {
            carMile.setText(CommonUtils.idToLabel("mile", mileAge));
        }

        String year = map.get("year");

        if (CommonUtils.isNotEmpty(year) && !year.equals("0")) {
            carYear.setText(CommonUtils.idToLabel("year", year));
        }

        String gearType = map.get("gear_type");
        if(!CommonUtils.isEmpty(gearType)) {
            carSpeed.setText(CommonUtils.idToLabel("gear", gearType));
        }

        String price = map.get("price");

        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            carPrice.setText(CommonUtils.idToLabel("price", price));
        }

        String ds = map.get("ds");
        if (ds != null && !ds.equals("")) {
            carStandard.setText(CommonUtils.idToLabel("ds", ds));
        }
    }

    /**
     * Packs the chosen filters into the result Intent and closes the screen. The city text is
     * resolved through Data.getCityAndProvId: attach goes out as city and main as prov. Ids go out
     * as strings, e.g. brandId 12 becomes "12". The other rows go through getParamValue.
     */
    private void submit() {
        Intent intent = new Intent();
        TwoInfo twoInfo = Data.getCityAndProvId(advCity.getText().toString());
        intent.putExtra("city", twoInfo.getAttach());
        intent.putExtra("prov", twoInfo.getMain());
        intent.putExtra("model", modelId + "");
        intent.putExtra("brand", brandId + "");
        intent.putExtra("series", seriesId + "");

        intent.putExtra("color", getParamValue("color"));
        intent.putExtra("gear", getParamValue("gear"));
        intent.putExtra("mile", getParamValue("mile"));
        intent.putExtra("year", getParamValue("year"));
        intent.putExtra("price", getParamValue("price"));

        intent.putExtra("ds", getParamValue("ds"));
        intent.putExtra("carName", getCarName());
        intent.putExtra("brandName", brandName);
        intent.putExtra("series_name", seriesName);
        intent.putExtra("modelName", modelName);

        setResult(RESULT_OK, intent);
        finish();
    }

    private String getCarName() {
        // An empty car label falls back to a fixed literal rather than the no_brand_limit resource
        // that refreshCarName uses.
        if (advCar.getText() == null || advCar.getText().length() == 0) {
            return "不限品牌";
        } else {
            return advCar.getText().toString();
        }
    }

    private void loadCachedMap() {
        // dataLoader is inherited. The cast assumes a map of strings, and a missing map becomes an
        // empty one so applyMap needs no null check.
        HashMap<String, String> map = (HashMap<String, String>) dataLoader.loadMap("directMap");
        if (map == null) {
            map = new HashMap<>();
        }
        applyMap(map);
    }

    // Shows the most specific car name known: model, then series, then brand.
    private void refreshCarName() {
        // Example: brandId 3, seriesId 7 and modelId 0 shows seriesName; brandId 3 with seriesId 0
        // shows brandName. If the chosen name is empty the label keeps its current text. brandId 0
        // always shows the no_brand_limit resource.
        if (brandId!= 0) {
            if (seriesId != 0) {
                if (modelId != 0 && CommonUtils.isNotEmpty(modelName)) {
                    advCar.setText(modelName);
                } else if (CommonUtils.isNotEmpty(seriesName)) {
                    advCar.setText(seriesName);
                }
            } else if (CommonUtils.isNotEmpty(brandName)) {
                advCar.setText(brandName);
            }
        } else {
            advCar.setText(getResources().getString(R.string.no_brand_limit));
        }
    }
}
