/*
 * Runs a car filter screen that, depending on the "bookCarActivityType" extra, returns search
 * filters to its caller with a live matching-car count, or creates or edits a subscription.
 * onCreate builds the filter rows and sliders, then loadData seeds pending selections from stored
 * data or the "carMap" extra and starts a FlowRunner that loads countries and highlights. The
 * highlight step zips three cached option lists, and onOptionsLoaded applies the pending
 * selections and asks for the first count. Labels on the city, car, price, mileage, age and
 * displacement views double as state and are parsed back into request values by getFilterValue.
 */
package com.privetor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.android_utils.flow.FlowItem;
import com.privetor.android_utils.flow.FlowNode;
import com.privetor.android_utils.flow.FlowRunner;
import com.privetor.api.ApiClient;
import com.privetor.component.FilterRangeSeekBar;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollGridView;
import com.privetor.component.RangeSeekBar;
import com.privetor.data.BaseModel;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.FilterItem;
import com.privetor.data.ModelInfo;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.TwoInfo;
import com.privetor.net.HttpHelper;
import com.privetor.net.RxTransformers;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.component.SelectListView;
import com.ralrevel.toc.helper2.CacheHelper;
import com.ralrevel.toc.helper2.CountryRepository;
import com.ralrevel.toc.helper2.LightSpotCache;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.module.selector.CitySelectorActivity;
import com.ralrevel.toc.util.LifecycleScopes;
import com.ralrevel.toc.util.NumberUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every filter change ends in refreshCarCount. The result leaves either through returnResult, as
 * Intent extras, or through buildSubscribeParams for the subscribe endpoints, and both read the
 * same filterItems map and view labels.
 */
public class NewBookCarActivity extends NoFragmentActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.text_submit)
    TextView textSubmit;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    @BindView(R.id.share)
    ImageButton share;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.car_source)
    TextView carSource;
    @BindView(R.id.ng_source)
    NoScrollGridView ngSource;
    @BindView(R.id.ll_up_down)
    LinearLayout llUpDown;
    @BindView(R.id.car_price)
    TextView carPrice;
    @BindView(R.id.car_mile)
    TextView carMile;
    @BindView(R.id.range_mile)
    RangeSeekBar rangeMile;
    @BindView(R.id.car_year)
    TextView carYear;
    @BindView(R.id.range_year)
    RangeSeekBar rangeYear;

    @BindView(R.id.net_hint_view)
    NetHintView netHintView;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.tv_ignore_city)
    TextView tvIgnoreCity;

    @BindView(R.id.car_liter)
    TextView carLiter;
    @BindView(R.id.range_liter)
    FilterRangeSeekBar rangeLiter;

    @BindView(R.id.icon3)
    TextView icon3;
    @BindView(R.id.icon4)
    TextView icon4;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;//动态添加子view
    @BindView(R.id.lin_city)
    LinearLayout linCity;
    @BindView(R.id.adv_city)
    TextView advCity;

    @BindView(R.id.lin_car)
    LinearLayout linCar;
    @BindView(R.id.adv_car)
    TextView advCar;
    @BindView(R.id.lin_car_price)
    LinearLayout linCarPrice;

    @BindView(R.id.ll_ignore_city)
    LinearLayout llIgnoreCity;//屏蔽城市选择

    /**
     * Read from the "bookCarActivityType" extra, default 0. A value that matches no Constant case
     * leaves the layout defaults, and loadData then seeds nothing before loading options.
     */
    private int activityType;

    /**
     * 记录当前选中的车源
     */
    private TwoInfo sourceInfo;//用于显示的车来源

    /**
     * Set only after a successful update. It is returned as "newSubKey" for EDIT_SUBSCRIPTION.
     */
    String newSubKey;//回传给修改车源使用

    /**
     * Taken from the "id" entry of the "carMap" extra, only for EDIT_SUBSCRIPTION, and sent as the
     * "id" parameter of the update request.
     */
    String subscribeId;

    /**
     * The in-flight count request. refreshCarCount unsubscribes it before starting a new one, so
     * only the newest response updates the count button.
     */
    Subscription countSubscription;

    /**
     * Stays null until cities are first chosen or restored. showIgnoredCities replaces it with a
     * fresh ArrayList copy, and the list is handed to the city selector as "selected_list" so
     * earlier choices show as selected.
     */
    private ArrayList<CityInfo> ignoredCities;//屏蔽城市

    /**
     * Backed by shownSourceItems, not allSourceItems, so the grid shows either the first
     * collapsedCount entries or all of them.
     */
    private AbstractListAdapter<TwoInfo> sourceAdapter;

    /**
     * 车源列表是否处于收起状态
     */
    private boolean sourceExpanded = true;

    /**
     * 是否重置数据
     */
    private boolean resetting = false;

    private final int collapsedCount = 6;//收起状态时源显示的个数

    /**
     * After setSourceItems, index 0 always holds the synthetic "不限" entry. The click listener
     * indexes this list by grid position, which works because shownSourceItems is always a prefix
     * of it.
     */
    private List<TwoInfo> allSourceItems = new ArrayList<>();//全部车源
    private List<TwoInfo> shownSourceItems = new ArrayList<>();//部分车源（展开和收起显示的车源数据不一样）

    private List<TwoInfo> colorItems = new ArrayList<>();
    private List<TwoInfo> levelItems = new ArrayList<>();

    /**
     * Each key equals the item's type. Insertion order decides the order of the rows in
     * recyclerView and of the entries written to the request parameters and result Intent.
     */
    private HashMap<String, FilterItem> filterItems = new LinkedHashMap<>();//使用linkHashMap按照插入顺序

    private String brandName;
    private String seriesName;
    private String modelName;
    private String searchTitle;

    /**
     * 0 means no brand, series or model is chosen. The car selector's -1 is normalised to 0 in
     * onActivityResult.
     */
    private int brandId;
    private int seriesId;
    private int modelId;

    /**
     * Comma-separated source ids restored from saved data. setSourceItems marks matching grid
     * items as checked and sets it to "" when it is empty.
     */
    private String carSourceValue;

    /**
     * Pending selections kept until their option lists arrive: level and highlightConfig are
     * applied as values, selectedColor and country as names.
     */
    private String level;
    private String selectedColor;
    private String highlightConfig;
    private String country;

    //里程范围，单位为万公里
    int maxMile = 12;
    int minMile = 0;

    int maxYear = 12;
    int minYear = 0;

    int maxLiter = 5;
    int minLiter = 0;

    /**
     * Ids of the two FlowRunner nodes; each is reported to the FlowCallback's onNodeStart.
     */
    private int countryRequestCode = 1;
    private int highlightRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind before setupViews touches the views, and setupViews must fill
        // filterItems before loadData assigns option lists to its rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_book_car);
        ButterKnife.bind(this);
        setupViews();
        loadData();
    }

    private void setupViews() {
        NewBookCarActivity activity = this;
        // The three search types and SELECT_CAR are filter screens with the count button (tvYes).
        // ADD_SUBSCRIPTION creates a subscription and EDIT_SUBSCRIPTION edits one; both use
        // textSubmit. Any other value leaves the layout defaults.
        activityType = getIntent().getIntExtra("bookCarActivityType", 0);
        // Only the button row and title differ by type. The grid, sliders and filter rows below
        // are built the same way for every type.
        switch (activityType) {
            case Constant.ADVANCE_SEARCH:
            case Constant.ADVANCE_SEARCH_FROM_FILTER_LIST:
            case Constant.SELECT_CAR:
            case Constant.FILTER_FROM_SEARCH_CAR_LIST:
                if (activityType == Constant.SELECT_CAR) {
                    title.setText("智能选车");
                } else {
                    title.setText("高级筛选");
                }
                textSubmit.setVisibility(View.GONE);
                tvYes.setVisibility(View.VISIBLE);
                break;
            case Constant.ADD_SUBSCRIPTION:
                title.setText(R.string.new_subscription);
                icon2.setVisibility(View.GONE);
                textSubmit.setVisibility(View.VISIBLE);
                textSubmit.setText("立即订阅");
                tvYes.setVisibility(View.GONE);
                break;
            case Constant.EDIT_SUBSCRIPTION:
                title.setText("修改订阅条件");
                icon2.setVisibility(View.GONE);
                textSubmit.setVisibility(View.VISIBLE);
                textSubmit.setText("确认修改");
                tvYes.setVisibility(View.GONE);
                break;
        }
        sourceAdapter = new AbstractListAdapter<TwoInfo>(getApplicationContext(), shownSourceItems, R.layout.item_new_book_car_info) {
            @Override
            public void convert(CommonViewHolder holder, TwoInfo s) {
                ImageView imageView = (ImageView) holder.findView(R.id.iv_checked);
                TextView textView = (TextView) holder.findView(R.id.content_text);
                if ("check".equals(s.getOther())) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.orange));
                    textView.setBackgroundResource(R.drawable.item_car_book_source_checked);
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setTextColor(getResources().getColor(R.color.text2));
                    textView.setBackgroundResource(R.drawable.item_car_book_source_defalt);
                }
                textView.setText(s.getMain());
            }
        };
        ngSource.setAdapter(sourceAdapter);
        // Keeps the source grid consistent: "不限" is exclusive with specific sources, tapping a
        // checked "不限" does nothing, and checking every specific source falls back to "不限" alone.
        // After each tap, sourceInfo is rebuilt and the count refreshed.
        ngSource.setOnItemClickListener((parent, view, position, id) -> {
            //车源状态切换
            TwoInfo s = allSourceItems.get(position);
            if ("check".equals(s.getOther())) {//已选中->变为未选中
                if (!"不限".equals(s.getMain())) {
                    s.setOther("no_check");
                    //没有其他指定选项时
                    if (!CommonUtils.isNotEmpty(buildSourceSelection().getAttach())) {
                        allSourceItems.get(0).setOther("check");//不限 选中
                    }
                }
            } else {//未选中->变为选中
                s.setOther("check");
                if (!"不限".equals(s.getMain())) {
                    allSourceItems.get(0).setOther("no_check");//第一个位置置为不选中

                    boolean isOtherCheck = false;
                    // Starts at 1 to skip "不限". If no specific source is still unchecked, all of
                    // them are checked, which is the same as no limit, so only "不限" stays checked.
                    for (int i = 1; i < allSourceItems.size(); i++) {
                        if ("no_check".equals(allSourceItems.get(i).getOther())) {
                            isOtherCheck = true;
                            break;
                        }
                    }
                    if (!isOtherCheck) {//其余全部选中时恢复为不限
                        allSourceItems.get(0).setOther("check");
                        for (int i = 1; i < allSourceItems.size(); i++) {
                            allSourceItems.get(i).setOther("no_check");//将其余位置置为不选中
                        }
                    }
                } else {
                    // Checking "不限" clears every specific source.
                    for (int i = 1; i < allSourceItems.size(); i++) {
                        allSourceItems.get(i).setOther("no_check");//将其余位置置为不选中
                    }
                }
            }
            sourceAdapter.notifyDataSetChanged();//切换UI

            sourceInfo = buildSourceSelection();

            refreshCarCount();
        });

        rangeLiter.setValue(minLiter, maxLiter);
        // minValue and maxValue hold the range at touch start, so onStopTrackingTouch sends a
        // count request only when the drag changed the range. onRangeChanged only updates the
        // label.
        rangeLiter.setOnRangeChangedListener(new FilterRangeSeekBar.OnRangeChangedListener() {
            float minValue;
            float maxValue;

            @Override
            public void onStartTrackingTouch(FilterRangeSeekBar view) {
                float[] range = view.getCurrentRange();
                minValue = CommonUtils.trimTrailingZero(range[0]);
                maxValue = CommonUtils.trimTrailingZero(range[1]);
            }

            @Override
            public void onRangeChanged(FilterRangeSeekBar view, float min, float max) {
                float minFloat = CommonUtils.trimTrailingZero(min);
                float maxFloat = CommonUtils.trimTrailingZero(max);
                // Both ends at the bounds means no limit. Example: 0 to 5 shows "不限"; 1.5 to 5
                // builds "1.5" and formatFilterValue gives "1.5L以上"; 0 to 2 builds "0.0-2.0",
                // shown as "2.0L以内".
                if (minFloat == minLiter && maxFloat == maxLiter) {
                    carLiter.setText("不限");
                    carLiter.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    String range;
                    if (maxFloat == maxLiter) {
                        range = String.valueOf(minFloat);
                    } else {
                        range = minFloat + "-" + maxFloat;
                    }
                    String value = formatFilterValue("liter", range);
                    carLiter.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carLiter.setText(value);
                }
            }

            @Override
            public void onStopTrackingTouch(FilterRangeSeekBar view) {
                float[] range = view.getCurrentRange();
                float minNum = CommonUtils.trimTrailingZero(range[0]);
                float maxNum = CommonUtils.trimTrailingZero(range[1]);
                if (minValue != minNum || maxValue != maxNum) {
                    refreshCarCount();
                }
            }
        });

        rangeMile.setValue(minMile, maxMile);
        // Mileage works like the displacement slider but truncates the floats to whole units, so
        // sub-unit drags that leave the integers unchanged send no count request.
        rangeMile.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            int minValue;
            int maxValue;

            @Override
            public void onStartTrackingTouch(RangeSeekBar view) {
                float[] range = view.getCurrentRange();
                minValue = (int) range[0];
                maxValue = (int) range[1];
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                int minNum = (int) min;
                int maxNum = (int) max;
                // Example: 0 to 5 builds "0-5", shown as "5万公里以内"; 3 to 12 builds "3", shown as
                // "3万公里以上"; 3 to 8 is shown as "3-8万公里".
                if (minNum == minMile && maxNum == maxMile) {
                    carMile.setText("不限");
                    carMile.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    String range;
                    if (maxNum == maxMile) {
                        range = String.valueOf(minNum);
                    } else {
                        range = minNum + "-" + maxNum;
                    }
                    String value = formatFilterValue("mile", range);
                    carMile.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carMile.setText(value);
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view) {
                float[] range = view.getCurrentRange();
                int minNum = (int) range[0];
                int maxNum = (int) range[1];
                if (minValue != minNum || maxValue != maxNum) {
                    refreshCarCount();
                }
            }
        });

        rangeYear.setValue(minYear, maxYear);
        // Vehicle age follows the same rules as mileage, with "年" suffixes. Example: 0 to 3 is
        // shown as "3年以内" and 2 to 12 as "2年以上".
        rangeYear.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            int minValue;
            int maxValue;

            @Override
            public void onStartTrackingTouch(RangeSeekBar view) {
                float[] range = view.getCurrentRange();
                minValue = (int) range[0];
                maxValue = (int) range[1];
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max) {
                int minNum = (int) min;
                int maxNum = (int) max;

                if (minNum == minYear && maxNum == maxYear) {
                    carYear.setText("不限");
                    carYear.setTextColor(getResources().getColor(R.color.gray_666666));
                } else {
                    String range;
                    if (maxNum == maxYear) {
                        range = String.valueOf(minNum);
                    } else {
                        range = minNum + "-" + maxNum;
                    }
                    String value = formatFilterValue("year", range);
                    carYear.setTextColor(getResources().getColor(R.color.yellow_ff6600));
                    carYear.setText(value);
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view) {
                float[] range = view.getCurrentRange();
                int minNum = (int) range[0];
                int maxNum = (int) range[1];

                if (minValue != minNum || maxValue != maxNum) {
                    refreshCarCount();
                }
            }
        });


        // Rows whose lists start empty (level, color, country, highlightConfig) are filled later
        // by the asynchronous loaders. The other rows take their fixed option lists from Constant.
        filterItems.put("gear", new FilterItem(Constant.bookSpeedItem, "gear", "变速箱"));
        filterItems.put("level", new FilterItem(new ArrayList<TwoInfo>(), "level", "车辆类型"));

        filterItems.put("ds", new FilterItem(Constant.bookStandardItem, "ds", "排放标准"));
        filterItems.put("engine", new FilterItem(Constant.bookEngineItem, "engine", "发动机"));

        filterItems.put("body_type", new FilterItem(2, Constant.bookCarStructure, "body_type", "车辆结构"));
        filterItems.put("color", new FilterItem(2, new ArrayList<TwoInfo>(), "color", "颜色"));
        filterItems.put("fuel_type", new FilterItem(2, Constant.bookOilItem, "fuel_type", "燃油类型"));

        //去除 attach 为 "1" 的驱动选项
        List<TwoInfo> driveData = new ArrayList<>();
        driveData.addAll(Constant.bookDriveItem);
        for (int i = 0; i < driveData.size(); i++) {
            if ("1".equals(driveData.get(i).getAttach())) {
                driveData.remove(i);
                break;
            }
        }
        filterItems.put("driveType", new FilterItem(driveData, "driveType", "驱动类型"));

        filterItems.put("country", new FilterItem(2, new ArrayList<TwoInfo>(), "country", "国别"));
        filterItems.put("makerType", new FilterItem(Constant.bookMadeItem, "makerType", "产地"));
        filterItems.put("sellerType", new FilterItem(Constant.bookSellerItem, "sellerType", "车源类型"));
        filterItems.put("seatNumber", new FilterItem(Constant.bookSeatItem, "seatNumber", "座位数"));
        filterItems.put("highlightConfig", new FilterItem(2, new ArrayList<TwoInfo>(), "highlightConfig", "亮点配置"));


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Turns off the list's own vertical scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter gets a snapshot list of the FilterItem objects. Later setList and
        // setSelected calls on those same objects show up after notifyDataSetChanged, but keys
        // added to filterItems after this point would not appear.
        recyclerView.setAdapter(new RBAdapter<FilterItem>(this)
                .setLayoutId(R.layout.item_filter_layout)
                .setItems(new ArrayList<>(filterItems.values()))
                .setConverter(activity::bindFilterItem));

    }

    private void bindFilterItem(ViewHolderHelper helper, FilterItem item) {
        // Called on every bind, so the row always redraws from the FilterItem. Selected values win
        // over selected names, and with neither the row's selection is cleared.
        SelectListView selectListView = (SelectListView) helper.findView(R.id.select_list);

        selectListView.setTitle(item.getTitle())
                .setData(item.getList())
                .setMode(item.getSelectedMode())
                .setOnSelectedChangeListener(it -> onFilterSelected(item, selectListView, it));

        if (CommonUtils.isNotEmpty(item.getSelectedValues())) {
            selectListView.setSelectedValue(item.getSelectedValues());
        } else if (CommonUtils.isNotEmpty(item.getSelectedNames())) {
            selectListView.setSelectedName(item.getSelectedNames());
        } else {
            selectListView.setSelectedValue(null);
        }
    }

    private void onFilterSelected(FilterItem item, SelectListView selectListView, boolean fromUser) {
        // Copies both the names and the values back, because some readers use names (colour,
        // country, the analytics text) and others use values.
        item.setSelectedNames(selectListView.getSelectedName());
        item.setSelectedValues(selectListView.getSelectedValue());

        // Only user taps request a new count; selection changes made in code during a bind send
        // none.
        if (fromUser) refreshCarCount();
    }

    @OnClick(R.id.ll_ignore_city)
    public void onIgnoreCityClick(View v) {
        NewBookCarActivity activity = this;
        // Opens the city selector in multi-select mode without the country, base-city or recent
        // sections. The chosen list comes back under "city_list" and replaces the ignored cities;
        // errors are only printed. The subscription is tied to the activity's lifecycle.
        Intent intent = new Intent(this, CitySelectorActivity.class)
                .putExtra("choseMore", true)
                .putExtra("showCountry", false)
                .putExtra("hasBaseCity", false)
                .putExtra("showRecently", false)
                .putExtra("selected_list", ignoredCities);
        LifecycleScopes.bindToActivity(com.branerio.result.RxActivityResult.with(this)
                .start(intent)
                .map(it -> parseCityList(it))
                .subscribe(it -> {
                            activity.showIgnoredCities((List<CityInfo>) it);
                        }, (Action1<Throwable>) Throwable::printStackTrace
                ), this);

    }

    private static ArrayList parseCityList(Intent it) {
        return it.getParcelableArrayListExtra("city_list");
    }

    private void showIgnoredCities(List<CityInfo> list) {
        // A null or empty list shows "无" and empties the existing list in place; the field keeps
        // the same instance.
        if (null == list || list.isEmpty()) {
            tvIgnoreCity.setText("无");
            if (ignoredCities != null) ignoredCities.clear();
        } else {
            int size = list.size();
            // Shows at most two names, joined with commas through CityInfo's string form. Example:
            // three cities show the first two, then "等3个".
            boolean overLimit = size > 2;
            List<CityInfo> showList = overLimit ? list.subList(0, 2) : list;
            String str = TextUtils.join(",", showList);
            if (overLimit) {
                str += "等" + size + "个";
            }
            tvIgnoreCity.setText(str);
            // Copies the list so later changes to the caller's list do not affect the stored
            // selection.
            ignoredCities = new ArrayList<>(list);
        }
    }

    @Override
    @OnClick({R.id.icon1, R.id.icon2, R.id.text_submit, R.id.ll_up_down, R.id.tv_yes, R.id.reload, R.id.lin_city, R.id.lin_car, R.id.lin_car_price, R.id.bad_network})
    public void onClick(View v) {
        // Only the price branch uses temp, as the current selection passed to the price picker.
        TwoInfo temp = new TwoInfo();
        switch (v.getId()) {
            case R.id.icon1:
                this.finish();
                break;
            case R.id.reload://重试
                // Clears resetting so loadData restores the stored selections again rather than
                // clearing them.
                resetting = false;
                loadData();
                break;
            case R.id.lin_city:
                NewBookCarActivity.this.startActivityForResult(new Intent(this, GetAllCityActivity.class), Constant.REQUEST_CITY);
                break;
            case R.id.icon2:
                // Reset works only on the four filter types. resetFilters clears the fields and
                // labels first; with resetting set, loadData and its callbacks then clear the
                // asynchronous rows instead of reapplying stored values.
                switch (activityType) {
                    case Constant.ADVANCE_SEARCH:
                    case Constant.ADVANCE_SEARCH_FROM_FILTER_LIST:
                    case Constant.SELECT_CAR:
                    case Constant.FILTER_FROM_SEARCH_CAR_LIST:
                        resetFilters();
                        resetting = true;
                        loadData();
                        break;
                }

                break;
            case R.id.lin_car:

                Intent carIntent = new Intent(this, CarSelectorActivity.class);
                carIntent.putExtra("enableNoLimit", true);
                carIntent.putExtra("category", "default");
                carIntent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(carIntent, Constant.REQUEST_MODEL);
                break;
            case R.id.lin_car_price:
                // The current label is turned back into an id so the picker can preselect it; its
                // result arrives as REQUEST_CAR_PRICE.
                String price = carPrice.getText().toString();
                temp.setMain(price);
                temp.setAttach(CommonUtils.sellValueToId("price", price));
                Intent priceIntent = new Intent(this, BookCarContainsCustomItemActivity.class);
                priceIntent.putExtra("title", "选择价格");
                priceIntent.putExtra("type", "price");
                priceIntent.putExtra("select", temp);
                startActivityForResult(priceIntent, Constant.REQUEST_CAR_PRICE);

                break;
            case R.id.ll_up_down:
                MobclickAgent.onEvent(this, "screen_platform");
                // Toggles the grid between the collapsed prefix and the full list; both branches
                // flip sourceExpanded.
                if (sourceExpanded) {
                    expandSourceList();
                } else {
                    collapseSourceList();
                }
                break;
            case R.id.tv_yes:
                // Analytics are sent before returnResult, which finishes the activity.
                reportSelection();
                returnResult();
                break;
            case R.id.text_submit://提交订阅
                // EDIT_SUBSCRIPTION edits the existing subscription by subscribeId. Every other
                // type adds a new one.
                if (activityType == Constant.EDIT_SUBSCRIPTION) {
                    this.updateSubscription();
                    return;
                }

                this.submitSubscription();//订阅车源
                break;
        }
    }

    private void reportSelection() {

        // Builds a comma-joined summary of the non-default choices in a fixed order for analytics.
        // The city is always included, even "全国"; the brand is left out only when it reads "不限品牌".
        // Example: city "北京" plus an age of "3年以内" gives "北京,3年以内".
        StringBuilder sb = new StringBuilder();
        String brand = this.advCar.getText().toString();
        if (!"不限品牌".equals(brand)) {
            sb.append(brand + ",");
        }
        String city = this.advCity.getText().toString();
        sb.append(city + ",");

        appendFilterSelection("level", sb);


        String price = this.carPrice.getText().toString();
        if (!price.equals("不限")) {
            sb.append(price + ",");
        }

        String mileage = this.carMile.getText().toString();
        if (!mileage.equals("不限")) {
            sb.append(mileage + ",");
        }

        String year = this.carYear.getText().toString();
        if (!year.equals("不限")) {
            sb.append(year + ",");
        }

        String liter = this.carLiter.getText().toString();
        if (!liter.equals("不限")) {
            sb.append(liter + ",");
        }

        appendFilterSelection("color",  sb);

        appendFilterSelection("country", sb);


        appendFilterSelection("highlightConfig", sb);


        appendFilterSelection("makerType",  sb);

        TwoInfo source = buildSourceSelection();
        // An empty attach means no specific source is chosen, so the source names are added only
        // when it is non-empty. The same attach, possibly empty, goes to the platform event below.
        String sourceAttach = source.getAttach();
        if (CommonUtils.isNotEmpty(sourceAttach)) {
            sb.append(this.buildSourceSelection().getMain() + ",");
        }


        appendFilterSelection("sellerType", sb);

        appendFilterSelection("gear",  sb);

        appendFilterSelection("fuel_type",  sb);


        appendFilterSelection("engine",  sb);


        appendFilterSelection("ds", sb);

        appendFilterSelection("driveType",  sb);


        appendFilterSelection("seatNumber",  sb);

        appendFilterSelection("body_type", sb);

        if (null != ignoredCities && !ignoredCities.isEmpty()) {
            for (CityInfo cityInfo : ignoredCities) {
                // Each ignored city adds its own "屏蔽" entry.
                sb.append("屏蔽" + cityInfo.getCityName() + ",");
            }
        }
        String result = sb.toString();
        // Removes the single trailing comma left by the last entry.
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        AnalyticsTracker.getInstance().trackAdvancedFilterApply(result);
        // The platform event is sent only for the three search types, not for SELECT_CAR.
        if (activityType == Constant.ADVANCE_SEARCH
                || activityType == Constant.ADVANCE_SEARCH_FROM_FILTER_LIST
                || activityType == Constant.FILTER_FROM_SEARCH_CAR_LIST) {
            AnalyticsTracker.getInstance().trackPlatformFilterSelect(sourceAttach);
        }
    }

    /**
     * 添加筛选项选中拼接到统计埋点sb中
     */
    private void appendFilterSelection(String key, StringBuilder sb) {
        // Adds nothing when the key is missing, when nothing is selected, or when the selection is
        // "不限".
        FilterItem item = filterItems.get(key);
        if (item != null) {
            String name = item.getSelectedNames();
            if (CommonUtils.isNotEmpty(name)) {
                if (!"不限".equals(name)) {
                    sb.append(name);
                    sb.append(",");
                }
            }
        }
    }

    /**
     * 格式化显示某样筛选值
     */
    private String formatFilterValue(String key, String value) {
        // Turns a raw range into its display label. "0" or "0.0" gives "", a range starting at 0
        // becomes "以内", a single number becomes "以上", and other ranges just get the unit. Keys
        // other than the three ranges are looked up with CommonUtils.idToLabel.
        String result = "";
        if (value == null) return result;
        switch (key) {
            case "liter":
                if (!CommonUtils.isNotEmpty(value) || value.equals("0.0") || value.equals("0")) {
                    result = "";
                } else {
                    if (value.contains("-")) {
                        // The slider's float values produce "0.0-", and restored strings may use
                        // "0-". Both prefixes are stripped: "0.0-2.0" gives "2.0L以内" and "0-2"
                        // gives "2L以内".
                        if (value.startsWith("0.0-")) {
                            result = value.replace("0.0-", "") + "L以内";
                        } else if (value.startsWith("0-")) {
                            result = value.replace("0-", "") + "L以内";
                        } else {
                            result = value + "L";
                        }
                    } else {
                        result = value + "L以上";
                    }
                }
                break;
            case "mile":
                if (!CommonUtils.isNotEmpty(value) || value.equals("0")) {
                    result = "";
                } else {
                    if (value.contains("-")) {
                        // Matches any value starting with "0" but strips only "0-". Example: "0-5"
                        // gives "5万公里以内".
                        if (value.startsWith("0")) {
                            result = value.replace("0-", "") + "万公里以内";
                        } else {
                            result = value + "万公里";
                        }
                    } else {
                        result = value + "万公里以上";
                    }
                }
                break;
            case "year":
                if (!CommonUtils.isNotEmpty(value) || value.equals("0")) {
                    result = "";
                } else {
                    if (value.contains("-")) {
                        if (value.startsWith("0")) {
                            result = value.replace("0-", "") + "年以内";
                        } else {
                            result = value + "年";
                        }
                    } else {
                        result = value + "年以上";
                    }
                }
                break;
            default:
                result = CommonUtils.idToLabel(key, value);
        }
        return result;
    }


    /**
     * 解析筛选
     */
    private String parseFilterValue(String key, String value) {
        // Reverses formatFilterValue by reading the view labels. "以上" and "以内" are checked before
        // the bare unit because the labels that carry them also contain the unit. A label without
        // a unit, such as "不限", gives "".
        String result = "";
        if (value == null) return result;
        switch (key) {
            case "liter":
                if (value.contains("L以上")) {
                    int indexOf = value.indexOf("L以上");
                    if (indexOf > 0) {
                        // indexOf > 0 requires at least one character before the suffix, so a bare
                        // suffix gives "". Example: "1.5L以上" gives "1.5".
                        result = value.substring(0, indexOf);
                    }
                } else if (value.contains("L以内")) {
                    // Example: "2.0L以内" gives "0-2.0", the same range form the slider builds.
                    result = "0-" + value.replace("L以内", "");
                } else if (value.contains("L")) {
                    int indexOf = value.indexOf("L");
                    if (indexOf > 0) {
                        result = value.substring(0, indexOf);
                    }
                }
                break;
            case "mile":
                if (value.contains("万公里以上")) {
                    int indexOf = value.indexOf("万公里以上");
                    if (indexOf > 0) {
                        result = value.substring(0, indexOf);
                    }
                } else if (value.contains("万公里以内")) {
                    // Example: "5万公里以内" gives "0-5" and "3-8万公里" gives "3-8".
                    result = "0-" + value.replace("万公里以内", "");
                } else if (value.contains("万公里")) {
                    int indexOf = value.indexOf("万公里");
                    if (indexOf > 0) {
                        result = value.substring(0, indexOf);
                    }
                }
                break;
            case "year":
                if (value.contains("年以上")) {
                    int indexOf = value.indexOf("年以上");
                    if (indexOf > 0) {
                        result = value.substring(0, indexOf);
                    }
                } else if (value.contains("年以内")) {
                    result = "0-" + value.replace("年以内", "");
                } else if (value.contains("年")) {
                    int indexOf = value.indexOf("年");
                    if (indexOf > 0) {
                        result = value.substring(0, indexOf);
                    }
                }
                break;
            default:
                // The price label and other keys are turned into ids by CommonUtils.sellValueToId.
                result = CommonUtils.sellValueToId(key, value);
        }
        return result;
    }


    /**
     * 修改订阅条件
     */
    private void updateSubscription() {
        // Runs the same checks as a new subscription but needs no login or network pre-check. The
        // existing subscription is named by subscribeId.
        if (!validateFilters()) return;

        netHintView.showLoading();

        HttpHelper
                .newRequest(this)
                .url("subscribe_authorized/update")
                .params(buildSubscribeParams())
                .params(ApiClient.commonParams())
                .param("id", subscribeId)
                .request(new HttpHelper.ResultCallback<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject data) throws Exception {
                        handleSuccess(data);
                    }

                    private void handleSuccess(JsonObject json) {
                        // Hides the loading view before checking the status, so a failed status
                        // still removes it.
                        netHintView.setVisibility(View.GONE);
                        BaseModel baseModel = new BaseModel(json.toString());
                        //失败返回
                        if (!baseModel.trueStatus(NewBookCarActivity.this)) return;

                        showToast("订阅条件已修改成功");

                        //获取产生的新的key
                        newSubKey = JsonUtils.getString2(baseModel.data, "sub_key");

                        //延迟后回传结果并关闭页面
                        new Handler().postDelayed(() -> closeAfterDelay(), 1500L);
                    }

                    private void closeAfterDelay() {
                        returnResult();
                    }

                    @Override
                    public void onFailed(String message) {
                        netHintView.setVisibility(View.GONE);
                        showToast(message);
                    }
                });
    }

    /**
     * 提交订阅
     */
    private void submitSubscription() {

        // The network check happens before login, so an offline tap neither opens login nor sends
        // a request.
        if (!validateFilters()) return;

        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error_new));
            return;
        }

        NewBookCarActivity activity = this;
        // addSubscription runs only through the login action's callback.
        LoginManager.loginWithAction(this, "高级筛选订阅车源时登录", () -> activity.onLoginSuccess());
    }

    /**
     * Returns Unit for the Kotlin callback type; the value itself is unused.
     */
    private Unit onLoginSuccess() {
        this.addSubscription();
        return null;
    }

    /**
     * 订阅条件是否合法
     */
    private boolean validateFilters() {
        // A subscription needs at least one non-default condition; with none, an information
        // dialog is shown and nothing is sent.
        int selectCount = countSelectedFilters();

        if (selectCount <= 0) {
            new BaseDialogBuilder(this)
                    .setMessage("请添加订阅条件")
                    .setPositiveText("我知道了")
                    .hideButtons()
                    .create().show();
            return false;
        } else {

            // getCityAndProvId gives the province id as main and the city id as attach, as used
            // for the "prov" and "city" parameters. The subscription is refused when that city id
            // is also among the ignored cities.
            TwoInfo cityInfo = Data.getCityAndProvId(advCity.getText().toString());
            //确定屏蔽城市选项中是否有车辆地区
            if (ignoredCities != null) {
                for (CityInfo city : ignoredCities) {
                    if (String.valueOf(city.getId()).equals(cityInfo.getAttach())) {
                        showToast("车辆地区和屏蔽城市矛盾，请重新选择。");
                        return false;
                    }
                }
            }


        }
        return true;
    }

    /**
     * 统计选择的条件个数
     */
    private int countSelectedFilters() {
        // Counts one per non-default condition, so the total is only compared with zero. Each
        // filter row counts once even when both its names and values are set.
        int result = 0;
        //城市
        if (!advCity.getText().toString().equals("全国")) {
            result++;
        }
        //车品牌
        if (!advCar.getText().toString().equals("不限品牌") && !"不限".equals(advCar.getText().toString())) {
            result++;
        }
        //车价格
        if (!carPrice.getText().toString().equals("不限")) {
            result++;
        }
        //行驶里程
        String mile = carMile.getText().toString();
        if (!mile.equals("不限")) {
            result++;
        }
        //车龄
        if (!carYear.getText().toString().equals("不限")) {
            result++;
        }
        //排量
        if (!carLiter.getText().toString().equals("不限")) {
            result++;
        }

        //车源选择(不限除外)
        if (!allSourceItems.isEmpty() && "no_check".equals(allSourceItems.get(0).getOther())) {
            result++;
        }

        //屏蔽城市
        if (ignoredCities != null && !ignoredCities.isEmpty()) {
            result++;
        }


        //筛选条件，有选中值的计数
        for (Map.Entry<String, FilterItem> entry : filterItems.entrySet()) {
            FilterItem item = entry.getValue();

            if (CommonUtils.isNotEmpty(item.getSelectedNames())) {
                result++;
            } else if (CommonUtils.isNotEmpty(item.getSelectedValues())) {
                result++;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the screen unchanged and sends no count request.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Constant.REQUEST_MODEL://选择品牌
                // The ids are cleared first so a no-limit choice does not keep an older series or
                // model.
                brandId = 0;
                seriesId = 0;
                modelId = 0;

                // A "noLimit" extra means the user stopped at brand or series level. Its text
                // becomes the label, -1 ids become 0, and modelName is cleared.
                String carOrderName = data.getStringExtra("noLimit");
                if (null != carOrderName) {
                    //不限
                    advCar.setText(carOrderName);

                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) brandId = 0;
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) seriesId = 0;
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = "";

                } else {
                    //具体选择
                    ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    brandName = data.getStringExtra("brandName");
                    seriesName = data.getStringExtra("series_name");
                    modelName = modelInfo.getName();

                    modelId = modelInfo.getId();
                    advCar.setText(modelInfo.getName());
                }
                // Clearing searchTitle makes returnResult and refreshCarCount send the brand,
                // series and model ids instead of a search title.
                searchTitle = null;
                break;
            case Constant.REQUEST_CITY:
                String cityName = data.getStringExtra("cityName");
                // Returns before refreshCarCount, so a result without a city name sends no
                // request.
                if (cityName == null) return;
                advCity.setText(cityName);
                break;
            case Constant.REQUEST_CAR_PRICE://价格选择回调
                TwoInfo priceInfo = (TwoInfo) data.getSerializableExtra("info");
                if (priceInfo != null) {
                    carPrice.setText(CommonUtils.idToLabel("price", priceInfo.getAttach()));
                }

                break;
            case Constant.REQUEST_CAR_YEAR://车龄点击的回调
                TwoInfo yearInfo = (TwoInfo) data.getSerializableExtra("info");
                if (yearInfo != null) {
                    // Stores the formatted label, since getFilterValue later parses the age back
                    // from carYear's text.
                    carYear.setText(formatFilterValue("year", yearInfo.getAttach()));
                }
                break;
        }
        // Every handled result ends with one count request; the subscription types return from it
        // at once.
        refreshCarCount();
    }

    /**
     * 获取界面上对应筛选条件值得value
     */
    private String getFilterValue(String name) {
        // Reads the current selections back from the labels; names other than the five below give
        // "".
        String result = "";
        switch (name) {
            case "liter":
                result = parseFilterValue("liter", carLiter.getText().toString());
                break;
            case "mile":
                result = parseFilterValue("mile", carMile.getText().toString());
                break;
            case "year":
                result = parseFilterValue("year", carYear.getText().toString());
                break;
            case "price":
                result = CommonUtils.sellValueToId("price", carPrice.getText().toString());
                break;
            case "carSource":
                // Creates a default "不限" selection when none exists, for example after
                // resetFilters, so the source value is "" rather than null.
                if (sourceInfo == null) {
                    sourceInfo = new TwoInfo();
                    sourceInfo.setMain("不限");
                    sourceInfo.setAttach("");
                }
                result = sourceInfo.getAttach();
                break;
            default:
                break;
        }
        return result;
    }

    private void applyRestoredFilters(HashMap<String, String> data) {
        // Restores a saved filter map. The car label is set first, and updateCarName may then
        // replace it using the ids.
        String carName = data.get("carName");
        if (CommonUtils.isNotEmpty(carName)) {
            advCar.setText(carName);
        }
        // The ids are always reassigned, so a map without them sets them through CommonUtils.toInt
        // of null.
        brandId = CommonUtils.toInt(data.get("brand"));
        seriesId = CommonUtils.toInt(data.get("series"));
        modelId = CommonUtils.toInt(data.get("model"));

        brandName = data.get("brandName");
        seriesName = data.get("series_name");
        modelName = data.get("modelName");
        searchTitle = data.get("search_title");

        // These values wait in fields because their option lists are not loaded yet. They are
        // applied in setSourceItems, onOptionsLoaded, applyCountries and applyHighlights.
        this.level = data.get("level");
        carSourceValue = data.get("carSource");
        this.selectedColor = data.get("color");
        this.highlightConfig = data.get("highlightConfig");
        this.country = data.get("country");

        updateCarName();

        applyFilterValue("engine", data.get("engine"));
        applyFilterValue("sellerType", data.get("sellerType"));
        applyFilterValue("gear", data.get("gear"));
        applyFilterValue("driveType", data.get("driveType"));

        String makerType = data.get("makerType");
        // "0" also means no selection for makerType.
        if (CommonUtils.isNotEmpty(makerType) && !makerType.equals("0")) {
            FilterItem filterItem = filterItems.get("makerType");
            if (filterItem != null) {
                filterItem.setSelectedValues(makerType);
            }
        }

        String mile = data.get("mile");
        // Moves the slider and sets the label together. Example: "3-8" sets the range to 3..8 with
        // label "3-8万公里"; "3" sets 3..maxMile with label "3万公里以上".
        if (CommonUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                String[] miles = mile.split("-");
                int min = NumberUtils.toInt(miles[0]);
                int max = NumberUtils.toInt(miles[1]);
                rangeMile.setValue(min, max);
            } else {
                int min = NumberUtils.toInt(mile);
                rangeMile.setValue(min, maxMile);
            }
            carMile.setText(formatFilterValue("mile", mile));
            carMile.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }
        String year = data.get("year");
        if (CommonUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                String[] miles = year.split("-");
                int min = NumberUtils.toInt(miles[0]);
                int max = NumberUtils.toInt(miles[1]);
                rangeYear.setValue(min, max);
            } else {
                int min = NumberUtils.toInt(year);
                rangeYear.setValue(min, maxYear);
            }

            carYear.setText(formatFilterValue("year", year));
            carYear.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }


        String liter = data.get("liter");
        // Displacement treats both "0" and "0.0" as no selection, matching formatFilterValue.
        if (CommonUtils.isNotEmpty(liter) && !liter.equals("0.0") && !liter.equals("0")) {
            if (liter.contains("-")) {
                String[] temps = liter.split("-");
                float min = NumberUtils.toFloat(temps[0]);
                float max = NumberUtils.toFloat(temps[1]);
                rangeLiter.setValue(min, max);
            } else {
                float min = NumberUtils.toFloat(liter);
                rangeLiter.setValue(min, maxLiter);
            }

            carLiter.setText(formatFilterValue("liter", liter));
            carLiter.setTextColor(getResources().getColor(R.color.yellow_ff6600));
        }
        String price = data.get("price");
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            carPrice.setText(CommonUtils.idToLabel("price", price));
        }

        // The saved ds value goes through CommonUtils.convertDsValue first; a null result leaves
        // the row unselected.
        String ds = CommonUtils.convertDsValue(data.get("ds"));
        if (ds != null) {
            applyFilterValue("ds", ds);
        }
        applyFilterValue("fuel_type", data.get("fuel_type"));

        //座位数
        applyFilterValue("seatNumber", data.get("seatNumber"));

        //车辆结构
        applyFilterValue("body_type", data.get("body_type"));


        //屏蔽城市
        String ignore_cities = data.get("ignore_cities");
        if (CommonUtils.isNotEmpty(ignore_cities)) {
            // Saved ignored cities are JSON; showIgnoredCities updates both the label and the
            // list.
            List<CityInfo> list = (List) JsonUtils.fromJsonList(ignore_cities, new TypeToken<List<CityInfo>>() {
            });

            showIgnoredCities(list);
        }
    }

    private void updateCarName() {
        // Label precedence is model, then series, then brand. A missing name at the chosen level
        // keeps the current label; brandId 0 always shows the no-brand text.
        if (brandId == 0) {
            advCar.setText(getResources().getString(R.string.no_brand_limit));
        } else {
            if (seriesId != 0) {
                if (modelId != 0 && CommonUtils.isNotEmpty(modelName)) {
                    advCar.setText(modelName);
                } else if (CommonUtils.isNotEmpty(seriesName)) {
                    advCar.setText(seriesName);
                }
            } else {
                if (CommonUtils.isNotEmpty(brandName)) {
                    advCar.setText(brandName);
                }
            }
        }
    }

    private void applyFilterValue(String key, String value) {
        if (CommonUtils.isNotEmpty(value)) {
            FilterItem item = filterItems.get(key);
            if (item != null) {
                item.setSelectedValues(value);
            }
        }
    }

    private void setLevelItems(List<TwoInfo> levels) {
        levelItems.clear();
        levelItems.addAll(levels);
        //添加不限
        levelItems.add(0, new TwoInfo("不限", ""));
    }

    private void setColorItems(List<TwoInfo> colorArr) {
        colorItems.clear();
        colorItems.addAll(colorArr);
        //添加不限
        colorItems.add(0, new TwoInfo("不限", null));
    }

    /**
     * 初始化车源列表
     */
    private void setSourceItems(List<TwoInfo> sources) {
        // Rebuilds the grid from the source list and marks checked items from carSourceValue.
        // Example: "3,7" checks the items whose attach is 3 or 7 and unchecks "不限"; an empty value
        // checks only "不限".
        allSourceItems.clear();
        allSourceItems.addAll(sources);

        TwoInfo temp = new TwoInfo();
        temp.setMain("不限");
        temp.setAttach("");
        if (CommonUtils.isNotEmpty(carSourceValue)) {
            String[] selectVPS = carSourceValue.split(",");

            temp.setOther("no_check");


            for (TwoInfo info : allSourceItems) {
                info.setOther("no_check");
                for (String vp : selectVPS) {
                    if (info.getAttach().equals(vp)) {
                        info.setOther("check");
                    }
                }
            }
        } else {
            temp.setOther("check");
            for (TwoInfo info : allSourceItems) {
                info.setOther("no_check");
            }
        }

        // "不限" is inserted at index 0 after the marking loop, which the click listener and
        // countSelectedFilters rely on.
        allSourceItems.add(0, temp);

        StringBuilder sbName = new StringBuilder();

        // sourceInfo is rebuilt to match, with the matched names joined by commas and attach equal
        // to carSourceValue.
        if (CommonUtils.isNotEmpty(carSourceValue)) {
            String[] split = carSourceValue.split(",");
            for (TwoInfo info : allSourceItems) {
                for (int i = 0; i < split.length; i++) {
                    if (info.getAttach().equals(split[i])) {
                        sbName.append(info.getMain());
                        sbName.append(",");
                    }
                }
            }
            if (sbName.length() > 0)
                sbName.deleteCharAt(sbName.length() - 1);
        } else {
            carSourceValue = "";
            sbName.append("不限");
        }
        sourceInfo = new TwoInfo();
        sourceInfo.setMain(sbName.toString());
        sourceInfo.setAttach(carSourceValue);
    }

    /**
     * 获取资源选中数据
     */
    private TwoInfo buildSourceSelection() {
        // Joins the names and attach values of all checked items with commas. Example: checked
        // items with attach 3 and 7 give attach "3,7"; nothing checked gives "" for both.
        TwoInfo info = new TwoInfo();

        StringBuilder sourceMainSB = new StringBuilder();
        StringBuilder sourceAttachSB = new StringBuilder();

        for (TwoInfo twoInfo : allSourceItems) {
            if ("check".equals(twoInfo.getOther())) {
                sourceMainSB.append(twoInfo.getMain());
                sourceMainSB.append(",");

                sourceAttachSB.append(twoInfo.getAttach());
                sourceAttachSB.append(",");
            }
        }
        if (sourceMainSB.length() > 0) {
            sourceMainSB.deleteCharAt(sourceMainSB.length() - 1);
            sourceAttachSB.deleteCharAt(sourceAttachSB.length() - 1);
        }
        String selectMain = sourceMainSB.toString();
        StringBuilder sourceAttach = sourceAttachSB;

        // A selection that is only "不限" or "不限平台" means no limit, so the attach is cleared.
        if ("不限".equals(selectMain) || "不限平台".equals(selectMain)) {
            sourceAttach = new StringBuilder();
        }

        info.setMain(sourceMainSB.toString());
        info.setAttach(sourceAttach.toString());
        return info;
    }

    /**
     * 展开车源列表(点击更多的事件)
     */
    public void expandSourceList() {
        // Shows every source and flips the toggle to "收起", with analytics for the search types and
        // ADD_SUBSCRIPTION only.
        shownSourceItems.clear();
        shownSourceItems.addAll(allSourceItems);
        sourceAdapter.notifyDataSetChanged();

        carSource.setText("收起");
        ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
        sourceExpanded = false;
        switch (activityType) {
            case Constant.ADVANCE_SEARCH:
            case Constant.ADVANCE_SEARCH_FROM_FILTER_LIST:
            case Constant.FILTER_FROM_SEARCH_CAR_LIST:
                MobclickAgent.onEvent(this, "filter_source_platform_ expand");
                AnalyticsTracker.getInstance().trackPlatformExpandAll("高级筛选");
                break;
            case Constant.ADD_SUBSCRIPTION:
                MobclickAgent.onEvent(this, "subscription_source_platform_ expand");
                AnalyticsTracker.getInstance().trackPlatformExpandAll("订阅");
                break;
        }
    }

    /**
     * 隐藏车源列表，仅显示几个车源（可刷新adapter）
     */
    public void collapseSourceList() {
        shownSourceItems.clear();

        // Caps the prefix at the list size. Example: with 4 sources all 4 are shown; with 10, the
        // first 6.
        int maxIndex = collapsedCount > allSourceItems.size() ? allSourceItems.size() : collapsedCount;
        shownSourceItems.addAll(allSourceItems.subList(0, maxIndex));
        sourceAdapter.notifyDataSetChanged();

        carSource.setText("更多");
        ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
        sourceExpanded = true;
    }

    /**
     * Returns the filters to the caller and finishes. Colour and country are returned by name,
     * other filters by value, and empty filters are omitted. ADVANCE_SEARCH also saves the city,
     * SELECT_CAR adds the city name, and EDIT_SUBSCRIPTION adds the new subscription key.
     */
    private void returnResult() {
        // Only ADVANCE_SEARCH saves the chosen city under "CarFragmentCity".
        String adv_city_ = advCity.getText().toString();
        if (activityType == Constant.ADVANCE_SEARCH) {
            dataLoader.saveCity("CarFragmentCity", adv_city_);
        }

        Intent intent = new Intent();
        TwoInfo cityInfo = Data.getCityAndProvId(adv_city_);
        //智能选车->选择的城市
        if (activityType == Constant.SELECT_CAR) {
            intent.putExtra("cityName", adv_city_);
        }//修改订阅条件界面回传新的key
        else if (activityType == Constant.EDIT_SUBSCRIPTION) {
            intent.putExtra("newSubKey", newSubKey);
        }

        // Added only once cities have been chosen or restored, as JSON text.
        if (ignoredCities != null) {
            intent.putExtra("ignore_cities", JsonUtils.listToJson(ignoredCities));
        }

        intent.putExtra("city", cityInfo.getAttach());
        intent.putExtra("prov", cityInfo.getMain());
        intent.putExtra("carSource", getFilterValue("carSource"));
        intent.putExtra("mile", getFilterValue("mile"));
        intent.putExtra("year", getFilterValue("year"));
        intent.putExtra("price", getFilterValue("price"));
        intent.putExtra("liter", getFilterValue("liter"));

        // Car ids and a search title are mutually exclusive in the result: with a search title, no
        // brand, series or model extras are sent.
        if (CommonUtils.isEmpty(searchTitle)) {
            String carID = "" + modelId;
            intent.putExtra("carName", getCarNameText());
            intent.putExtra("model", carID);
            intent.putExtra("brand", "" + brandId);
            intent.putExtra("series", "" + seriesId);

            intent.putExtra("brandName", brandName);
            intent.putExtra("series_name", seriesName);
            intent.putExtra("modelName", modelName);
        } else {
            intent.putExtra("search_title", searchTitle);
        }


        Iterator<Map.Entry<String, FilterItem>> it = filterItems.entrySet().iterator();            //遍历输出结果
        while (it.hasNext()) {
            Map.Entry<String, FilterItem> entry = it.next();
            FilterItem item = entry.getValue();
            // Only non-empty selections become extras, keyed by the item type.
            switch (item.getType()) {
                case "country":
                case "color":
                    String selectedNames = item.getSelectedNames();
                    if (CommonUtils.isNotEmpty(selectedNames)) {
                        intent.putExtra(item.getType(), selectedNames);
                    }
                    break;
                default:
                    String selectedValues = item.getSelectedValues();
                    if (CommonUtils.isNotEmpty(selectedValues)) {
                        intent.putExtra(item.getType(), selectedValues);
                    }
                    break;
            }
        }

        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取车信息
     */
    private String getCarNameText() {
        // An empty label is reported as "不限品牌".
        if (advCar.getText() == null || advCar.getText().length() == 0) {
            return "不限品牌";
        }
        return advCar.getText().toString();
    }

    //请求数据，初始化
    private void loadData() {
        // Each type seeds the city and filters from a different place. ADVANCE_SEARCH uses
        // stored values (skipped while resetting), the two subscription types use the "carMap"
        // extra, ADVANCE_SEARCH_FROM_FILTER_LIST and FILTER_FROM_SEARCH_CAR_LIST use "carMap"
        // unless resetting, and SELECT_CAR uses the stored home city. Exceptions while reading
        // the map are swallowed and leave the defaults in place.
        netHintView.showLoading();
        switch (activityType) {
            case Constant.ADVANCE_SEARCH:
                String carList_City = dataLoader.getCarCity();
                advCity.setText(carList_City);
                // A reset keeps the stored city but skips the stored filter map.
                if (!this.resetting) {
                    HashMap<String, String> data = (HashMap) dataLoader.loadMap("NewCarSearchMap");
                    if (data == null) {
                        data = new HashMap<>();
                    }
                    applyRestoredFilters(data);
                }
                break;
            case Constant.ADD_SUBSCRIPTION:
            case Constant.EDIT_SUBSCRIPTION:
                try {
                    HashMap<String, String> data;
                    data = (HashMap<String, String>) getIntent().getSerializableExtra("carMap");
                    // This city is only checked for emptiness to default the label to "全国".
                    // applyCityFromMap may then replace that with a city or province from the map.
                    String carBook_City = dataLoader.getSubscriptionCity(data);
                    if (activityType == Constant.EDIT_SUBSCRIPTION && data != null) {
                        this.subscribeId = data.get("id");
                    }


                    if (CommonUtils.isEmpty(carBook_City)) {
                        advCity.setText("全国");
                    }
                    if (data != null) {
                        applyCityFromMap(data);
                        applyRestoredFilters(data);
                    }
                } catch (Exception e) {
                }
                break;
            case Constant.ADVANCE_SEARCH_FROM_FILTER_LIST:
            case Constant.FILTER_FROM_SEARCH_CAR_LIST:
                try {
                    HashMap<String, String> data;
                    data = (HashMap<String, String>) getIntent().getSerializableExtra("carMap");

                    if (data != null) {
                        // The city from the map is applied even during a reset, so a reset keeps
                        // the caller's city for these two types.
                        applyCityFromMap(data);
                        if (!this.resetting) {
                            applyRestoredFilters(data);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case Constant.SELECT_CAR: {
                // Only the city label is seeded here; no stored filters are applied.
                String priceCity = dataLoader.load(this, "HomeLeftTopCityName", "全国");
                advCity.setText(priceCity);
            }
            break;
        }

        // Adds the country node, then the highlight node; each node ends by cancelling its
        // FlowItem. The highlight step starts loadSubscriptionOptions, so the other option lists
        // load after the highlight list has arrived. The callback only logs.
        FlowRunner.Companion.Builder builder = new FlowRunner.Companion.Builder();
        builder.addNode(createCountryFlow());
        builder.addNode(createHighlightFlow());
        builder.setCallback(new FlowRunner.FlowCallback() {
            @Override
            public void onStart() {
                Log.i("handlePopSequence", "ActionFlow开始执行");
            }

            @Override
            public void onFinish() {
                Log.i("handlePopSequence", "弹框顺序执行完毕");
            }

            @Override
            public void onNodeStart(int id) {
                Log.i("handlePopSequence", "执行了" + id);
            }
        });
        builder.build().start();
    }

    private void loadCountries(FlowItem response) {
        // The repository callback runs onCountriesLoaded, which must cancel the FlowItem on both
        // its branches.
        CountryRepository.loadCountries(it -> {
            return onCountriesLoaded(response, it);
        });
    }

    private FlowNode createCountryFlow() {
        NewBookCarActivity activity = this;
        return new FlowNode(countryRequestCode, it -> activity.loadCountries(it));
    }

    private Unit onCountriesLoaded(FlowItem response, ArrayList countryItems) {
        // A null list leaves the country row empty but still ends the node.
        if (countryItems != null) {
            applyCountries((List<TwoInfo>) countryItems, response);
        } else {
            response.cancel();
        }
        return null;
    }

    private void applyCountries(List<TwoInfo> countryItems, FlowItem response) {
        List<TwoInfo> list = new ArrayList<>();
        // Copies the list and puts "不限" first. The country is restored by name unless a reset is
        // in progress.
        list.addAll(countryItems);
        //添加不限
        list.add(0, new TwoInfo("不限", null));

        FilterItem item = filterItems.get("country");
        if (item != null) {
            item.setList(list);
            if (this.resetting) {
                item.setSelectedNames(null);
            } else {
                if (CommonUtils.isNotEmpty(country)) {
                    item.setSelectedNames(country);
                }
            }
        }
        response.cancel();
    }


    private void loadHighlights(FlowItem response) {
        // Same pattern for highlights, except that this step also starts the zipped option load.
        LightSpotCache.withSpots(it -> {
            return onHighlightsLoaded(response, it);
        });
    }

    private FlowNode createHighlightFlow() {
        NewBookCarActivity activity = this;
        return new FlowNode(highlightRequestCode, it -> activity.loadHighlights(it));
    }

    private Unit onHighlightsLoaded(FlowItem response, ArrayList spots) {
        if (spots != null) {
            applyHighlights((List<TwoInfo>) spots, response);
        } else {
            // Option loading still runs when no highlights arrive, so the screen still leaves its
            // loading state.
            loadSubscriptionOptions();
            response.cancel();
        }
        return null;
    }

    private void applyHighlights(List<TwoInfo> data, FlowItem response) {
        List<TwoInfo> list = new ArrayList<>();
        list.addAll(data);
        list.add(0, new TwoInfo("不限", null));

        FilterItem item = filterItems.get("highlightConfig");
        if (item != null) {
            item.setList(list);
            if (this.resetting) {
                // Highlights are restored by value, unlike country, which uses names.
                item.setSelectedValues(null);
            } else if (CommonUtils.isNotEmpty(highlightConfig)) {
                item.setSelectedValues(highlightConfig);
            }
        }
        loadSubscriptionOptions();
        response.cancel();
    }

    private static void fetchColorOptions(Subscriber subscriber) {
        // Emits one list and never completes. That is enough for zip, which combines the first
        // item of each source.
        subscriber.onNext(CacheHelper.getCarColorList());
    }

    private static void fetchLevelOptions(Subscriber subscriber) {
        subscriber.onNext(CacheHelper.getCarLevelList());
    }

    private static void fetchSourceOptions(Subscriber subscriber) {
        subscriber.onNext(CacheHelper.getCarSourceList());
    }

    private void loadSubscriptionOptions() {
        NewBookCarActivity activity = this;

        // The three cache reads are zipped, so combineOptions runs once, after all three lists
        // have arrived. It runs on the main thread, after observeOn, so it only fills the
        // backing lists. Views are touched in onOptionsLoaded on the main thread.
        Observable.zip(
                Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
                    fetchColorOptions(subscriber);
                }),
                Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
                    fetchLevelOptions(subscriber);
                }),
                Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
                    fetchSourceOptions(subscriber);
                }),
                (colorList, levelList, sourceList) -> {
                    return Arrays.asList(colorList, levelList, sourceList);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(options -> {
                    // The zipped result is the three-item list built above, in colour, level,
                    // source order.
                    List lists = (List) options;
                    activity.combineOptions((List) lists.get(0), (List) lists.get(1), (List) lists.get(2));
                    activity.onOptionsLoaded(options);
                }, e -> {
                    activity.onOptionsError(e);
                });
    }

    /**
     * Called on the main thread. It fills colorItems, levelItems and allSourceItems, each with "不限"
     * prepended. The returned value is ignored.
     */
    private Object combineOptions(List colorList, List levelList, List sourceList) {
        setColorItems((List<TwoInfo>) colorList);
        setLevelItems((List<TwoInfo>) levelList);
        setSourceItems((List<TwoInfo>) sourceList);
        return null;
    }

    private void onOptionsLoaded(Object o) {
        netHintView.setVisibility(View.GONE);

        FilterItem levelItem = filterItems.get("level");
        // Level is restored by value and colour by name. During a reset, both are cleared.
        if (levelItem != null) {
            levelItem.setList(this.levelItems);
            if (this.resetting) {
                levelItem.setSelectedValues(null);
            } else {
                levelItem.setSelectedValues(level);
            }
        }
        FilterItem colorItem = filterItems.get("color");
        if (colorItem != null) {
            colorItem.setList(this.colorItems);
            if (this.resetting) {
                colorItem.setSelectedNames(null);
            } else {
                if (CommonUtils.isNotEmpty(selectedColor)) {
                    colorItem.setSelectedNames(selectedColor);
                }
            }
        }

        if (!this.resetting) {
            shownSourceItems.clear();
            //车源大于6个时显示更多；后面的车源有选中时默认展开
            int maxShowSize = 6;
            if (allSourceItems.size() > maxShowSize) {
                llUpDown.setVisibility(View.VISIBLE);
                for (int i = maxShowSize; i < allSourceItems.size(); i++) {
                    if ("check".equals(allSourceItems.get(i).getOther())) {
                        sourceExpanded = false;
                        break;
                    }
                    // Set for each unchecked item, so the flag ends true when none after the sixth
                    // is checked.
                    sourceExpanded = true;
                }
                if (!sourceExpanded) {//展开全部车源
                    shownSourceItems.addAll(allSourceItems);
                    carSource.setText("收起");
                    ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
                } else {//收起状态
                    int maxIndex = collapsedCount > allSourceItems.size() ? allSourceItems.size() : collapsedCount;
                    shownSourceItems.addAll(allSourceItems.subList(0, maxIndex));

                    carSource.setText("更多");
                    ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
                }
            } else {
                // Six or fewer sources are all shown, and the toggle row's visibility is left as
                // the layout sets it.
                shownSourceItems.addAll(allSourceItems);
            }
            sourceAdapter.notifyDataSetChanged();

        } else {
            // After a reset, only "不限" is checked and the grid collapses.
            for (TwoInfo twoInfo : allSourceItems) {
                if (twoInfo.getMain().equals("不限")) {
                    twoInfo.setOther("check");
                } else {
                    twoInfo.setOther("no_check");
                }
            }
            collapseSourceList();
        }
        // Redraws every filter row so the lists and selections set above appear.
        recyclerView.getAdapter().notifyDataSetChanged();

        // This is the first count request after loading; user changes send later ones.
        refreshCarCount();
    }

    private void onOptionsError(Throwable throwable) {
        // Only hides loading; the colour, level and source lists stay empty.
        netHintView.setVisibility(View.GONE);
        throwable.printStackTrace();
    }


    private void applyCityFromMap(HashMap<String, String> data) {
        // Uses the city name when the city id is known, then the province name, and shows "全国"
        // when the province is "0". Example: city "0" and province "0" show "全国". Parse failures
        // are swallowed, leaving the label as it was.
        try {
            String city = data.get("city");
            String prov = data.get("prov");
            boolean getCityFailed = true;

            if (!CommonUtils.isEmpty(city) && !city.equalsIgnoreCase("0")) {
                String cityName = Data.getCityName(Integer.parseInt(city));
                if (!CommonUtils.isEmpty(cityName)) {
                    advCity.setText(cityName);
                    getCityFailed = false;
                }
            }

            if (getCityFailed && !CommonUtils.isEmpty(prov) && !prov.equalsIgnoreCase("0")) {
                ProvinceInfo provinceInfo = Data.getProvince(Integer.parseInt(prov));
                if (provinceInfo != null && !CommonUtils.isEmpty(provinceInfo.getProvinceName())) {
                    advCity.setText(provinceInfo.getProvinceName());
                }
            }

            // 省份为0时显示全国
            if (getCityFailed && !CommonUtils.isEmpty(prov) && prov.equalsIgnoreCase("0")) {
                advCity.setText("全国");
            }
        } catch (Exception e) {
        }
    }


    /**
     * Joins the ignored city ids with commas without a trailing comma. Example: ids 12 and 34 give
     * "12,34"; null or empty gives "".
     */
    private String getIgnoredCityIds() {
        if (ignoredCities == null) {
            return "";
        }
        Iterator<CityInfo> iterator = ignoredCities.iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        CityInfo city = iterator.next();
        sb.append(city.getId());
        while (iterator.hasNext()) {
            sb.append(",");
            sb.append(iterator.next().getId());
        }
        return sb.toString();
    }

    /**
     * 添加订阅
     */
    private void addSubscription() {
        netHintView.showLoading();
        //统计
        if (title.getText().toString().equals("高级筛选")) {
            if (CommonUtils.isNotEmpty(seriesName)) {
                AnalyticsTracker.getInstance().trackUserSubscribeRecord("高级筛选", seriesName);
            }
        }
        if ("mineInto".equals(getIntent().getStringExtra("intoBookFlag")) && CommonUtils.isNotEmpty(seriesName)) {
            AnalyticsTracker.getInstance().trackUserSubscribeRecord("个人中心-新增订阅", seriesName);
        }
        if ("carInto".equals(getIntent().getStringExtra("intoBookFlag")) && CommonUtils.isNotEmpty(seriesName)) {
            AnalyticsTracker.getInstance().trackUserSubscribeRecord("淘车页-订阅", seriesName);
        }

        HashMap<String, String> params = buildSubscribeParams();

        //发送请求
        NewBookCarActivity activity = this;
        // Posts the parameters, wraps the reply in a BaseModel, and hides loading for every reply.
        // Replies that fail trueStatus are dropped by the filter, so only a successful reply
        // reaches onSubscribeSuccess; errors go to onAddError.
        ApiClient
                .postJson(true, ApiClient.TYPE_DEFAULT, "subscribe_authorized/add", params)
                .compose(RxTransformers.transformer())
                .map(t -> t.toString())
                .map(BaseModel::new)
                .doOnNext(it -> {
                    activity.onRequestDone(it);
                })
                .filter(it -> {
                    return activity.checkRequestStatus(it);
                })
                .subscribe(it -> {
                            activity.onSubscribeSuccess(it);
                        }, e -> {
                            activity.onAddError(e);
                        }
                );
    }

    private void onRequestDone(BaseModel model) {
        netHintView.setVisibility(View.GONE);
    }

    private Boolean checkRequestStatus(BaseModel model) {
        return model.trueStatus(this);
    }

    private void onSubscribeSuccess(BaseModel model) {
        //统计
        String source = this.sourceInfo != null ? this.sourceInfo.getMain() : "不限平台";
        NewBookCarActivity activity = this;
        FilterItem levelItem = filterItems.get("level");
        String level = levelItem != null ? levelItem.getSelectedNames() : "不限";
        FilterItem colorItem = filterItems.get("color");
        String color = colorItem != null ? colorItem.getSelectedNames() : "不限";
        FilterItem makerTypeItem = filterItems.get("makerType");
        String makerType = makerTypeItem != null ? makerTypeItem.getSelectedNames() : "不限";
        FilterItem sellerTypeItem = filterItems.get("sellerType");
        String sellerType = sellerTypeItem != null ? sellerTypeItem.getSelectedNames() : "不限";
        FilterItem gearItem = filterItems.get("gear");
        String gear = gearItem != null ? gearItem.getSelectedNames() : "不限";
        FilterItem fuelItem = filterItems.get("fuel_type");
        String fuel = fuelItem != null ? fuelItem.getSelectedNames() : "不限";
        FilterItem engineItem = filterItems.get("engine");
        String engine = engineItem != null ? engineItem.getSelectedNames() : "不限";
        String carLiterText = carLiter.getText().toString();
        FilterItem dsItem = filterItems.get("ds");
        String dsItemName = dsItem != null ? dsItem.getSelectedNames() : "不限";
        FilterItem seatNumberItem = filterItems.get("seatNumber");
        String seatNumberName = seatNumberItem != null ? seatNumberItem.getSelectedNames() : "不限";
        FilterItem highlightConfigItem = filterItems.get("highlightConfig");
        String highlightConfigName = highlightConfigItem != null ? highlightConfigItem.getSelectedNames() : "不限";
        FilterItem countryItem = filterItems.get("country");
        String countryName = countryItem != null ? countryItem.getSelectedNames() : "不限";
        AnalyticsTracker.getInstance().trackSubscribeDetail(activity.advCity.getText().toString(),
                activity.advCar.getText().toString(),
                level,
                activity.carPrice.getText().toString(),
                activity.carMile.getText().toString(),
                activity.carYear.getText().toString(),
                color,
                makerType,
                source,
                sellerType,
                gear,
                fuel,
                engine,
                carLiterText,
                dsItemName,
                seatNumberName,
                highlightConfigName,
                countryName
                );

        BaseDialogBuilder builder = new BaseDialogBuilder(activity);
        builder.setMessage("订阅成功，您可以在“个人中心-我的订阅”中查看订阅车源。").hideButtons().setMessageGravity(Gravity.CENTER).setPositiveText("我知道了");
        Dialog dialog = builder.create();
        // Dismissing the dialog, not showing it, triggers finishAfterSubscribe, so the screen
        // reacts only after the user closes the message.
        dialog.setOnDismissListener(it -> {
            activity.finishAfterSubscribe();
        });
        dialog.show();
    }

    private void onAddError(Throwable throwable) {
        netHintView.setVisibility(View.GONE);
        showToast(getResources().getString(R.string.network_loading_fail));
    }

    /**
     * 构建新增或修改订阅时，相应的参数
     */
    @NotNull
    private HashMap<String, String> buildSubscribeParams() {
        HashMap<String, String> params = new HashMap<>();

        // Builds parameters shared by add and update. The city, car ids, range values, source and
        // ignored cities are always present, even when empty.
        TwoInfo cityInfo = Data.getCityAndProvId(advCity.getText().toString());
        params.put("prov", cityInfo.getMain());
        params.put("city", cityInfo.getAttach());
        params.put("brand", String.valueOf(brandId));
        params.put("series", String.valueOf(seriesId));
        params.put("model", String.valueOf(modelId));
        params.put("year", getFilterValue("year"));
        params.put("price", getFilterValue("price"));
        params.put("mile", getFilterValue("mile"));
        params.put("carSource", getFilterValue("carSource"));
        params.put("liter", getFilterValue("liter"));
        params.put("ignore_cities", getIgnoredCityIds());

        //遍历筛选条件
        for (Map.Entry<String, FilterItem> entry : filterItems.entrySet()) {
            FilterItem item = entry.getValue();
            switch (item.getType()) {
                case "country":
                case "color":
                    String selectedNames = item.getSelectedNames();
                    if (CommonUtils.isNotEmpty(selectedNames)) {
                        params.put(item.getType(), selectedNames);
                    } else {
                        params.remove(item.getType());
                    }
                    break;
                // The subscribe endpoint gets fuel_type as "fuelType" and body_type as "bodyType".
                // The count request and returnResult keep the original keys.
                case "fuel_type":
                    String fuelTypeValue = item.getSelectedValues();
                    if (CommonUtils.isNotEmpty(fuelTypeValue)) {
                        params.put("fuelType", fuelTypeValue);
                    } else {
                        params.remove("fuelType");
                    }
                    break;
                case "body_type":
                    String bodyTypeValue = item.getSelectedValues();
                    if (CommonUtils.isNotEmpty(bodyTypeValue)) {
                        params.put("bodyType", bodyTypeValue);
                    } else {
                        params.remove("bodyType");
                    }
                    break;

                default:
                    String selectedValues = item.getSelectedValues();
                    if (CommonUtils.isNotEmpty(selectedValues)) {
                        params.put(item.getType(), selectedValues);
                    } else {
                        params.remove(item.getType());
                    }
                    break;
            }
        }

        return params;
    }

    /**
     * ADD_SUBSCRIPTION finishes with RESULT_OK. ADVANCE_SEARCH, ADVANCE_SEARCH_FROM_FILTER_LIST
     * and SELECT_CAR stay open and only show a toast.
     */
    private void finishAfterSubscribe() {
        netHintView.setVisibility(View.GONE);
        switch (this.activityType) {
            case Constant.ADD_SUBSCRIPTION:
                setResult(RESULT_OK);
                finish();
                break;
            case Constant.ADVANCE_SEARCH:
            case Constant.SELECT_CAR:
            case Constant.ADVANCE_SEARCH_FROM_FILTER_LIST:
                showToast("订阅成功，车源更新将在第一时间内通知您");
                break;
        }
    }

    /**
     * 更新车辆数量
     */
    private void refreshCarCount() {

        // Subscription screens (ADD_SUBSCRIPTION and EDIT_SUBSCRIPTION) show no count button, so
        // no request is made for them.
        if (activityType == Constant.ADD_SUBSCRIPTION
                || activityType == Constant.EDIT_SUBSCRIPTION) {
            return;
        }

        // Cancelling the previous request keeps a slower, older reply from overwriting the button
        // after a newer change.
        if (this.countSubscription != null && !this.countSubscription.isUnsubscribed()) {
            this.countSubscription.unsubscribe();
        }

        Map<String, String> params = new HashMap<String, String>();
        //城市
        TwoInfo cityInfo = Data.getCityAndProvId(advCity.getText().toString());
        params.put("city", "" + cityInfo.getAttach());
        params.put("prov", "" + cityInfo.getMain());

        //车源
        params.put("carSource", getFilterValue("carSource"));

        //里程
        params.put("mile", getFilterValue("mile"));

        //车龄
        params.put("year", getFilterValue("year"));

        //价格
        params.put("price", getFilterValue("price"));

        params.put("liter", getFilterValue("liter"));
        // When the vehicle city is also ignored, the button is disabled and no request is sent. It
        // stays disabled until a later count reply with a non-zero count turns it back on.
        if (null != ignoredCities && !ignoredCities.isEmpty()) {
            TwoInfo temp = Data.getCityAndProvId(advCity.getText().toString());
            boolean find = false;
            for (CityInfo cityInfo2 : ignoredCities) {
                if (String.valueOf(cityInfo2.getId()).equals(temp.getAttach())) {
                    find = true;
                    break;
                }
            }
            if (find) {
                showToast("车辆地区和屏蔽城市矛盾，请重新选择。");
                //设置按钮不可点击状态，和背景
                tvYes.setBackgroundResource(R.color.text4);
                tvYes.setClickable(false);
                return;
            }
        }
        params.put("ignore_cities", getIgnoredCityIds());


        // Search title and car ids are exclusive here too, matching returnResult.
        if (CommonUtils.isEmpty(searchTitle)) {
            String model = "" + modelId;
            String brand = "" + brandId;
            String series = "" + seriesId;
            params.put("model", model);
            params.put("brand", brand);
            params.put("series", series);
        } else {
            params.put("search_title", searchTitle);
        }
        //遍历筛选条件
        for (Map.Entry<String, FilterItem> entry : filterItems.entrySet()) {

            FilterItem item = entry.getValue();
            switch (item.getType()) {
                case "country":
                case "color":
                    String selectedNames = item.getSelectedNames();
                    if (CommonUtils.isNotEmpty(selectedNames)) {
                        params.put(item.getType(), selectedNames);
                    } else {
                        params.remove(item.getType());
                    }
                    break;
                default:
                    String selectedValues = item.getSelectedValues();
                    if (CommonUtils.isNotEmpty(selectedValues)) {
                        params.put(item.getType(), selectedValues);
                    } else {
                        params.remove(item.getType());
                    }
                    break;
            }
        }

        // The subscription is kept so the next call can cancel it; the reply is handled on the
        // main thread.
        this.countSubscription = ApiClient.postJsonElement(true, ApiClient.TYPE_DEFAULT, "util/car/mixed_car_count", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    updateCountButton(it.getAsJsonArray());
                }, throwable -> {
                    onCountError(throwable);
                });
    }

    private void updateCountButton(JsonArray response) {
        // Scans every object in the reply; when several contain "count" or "type", the last one
        // wins.
        String count = "";
        String type = "";
        for (int i = 0; i < response.size(); i++) {
            JsonObject json = response.get(i).getAsJsonObject();
            if (json.has("count")) {
                count = json.get("count").getAsString();
            }
            if (json.has("type")) {
                type = json.get("type").getAsString();
            }
        }
        // Example: {"count":"25","type":"local"} shows "查看25条车源"; a count of "0" disables the
        // button; "near" shows the nearby text in a smaller font. Any other type leaves the button
        // as it was.
        if ("0".equals(count)) {
            tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tvYes.setBackgroundResource(R.color.text4);
            tvYes.setText("暂无符合条件的车辆");
            tvYes.setClickable(false);//设置按钮不可点击状态
        } else if ("local".equals(type)) {
            tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            tvYes.setBackgroundResource(R.color.orange);
            tvYes.setText("查看" + count + "条车源");
            tvYes.setClickable(true);
        } else if ("near".equals(type) && !count.equalsIgnoreCase("0")) {
            tvYes.setBackgroundResource(R.color.orange);
            tvYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tvYes.setText("查看周边" + count + "条车源");
            tvYes.setClickable(true);
        }
    }

    private void onCountError(Throwable error) {
        // The button keeps its previous state; only a toast reports the failure.
        error.printStackTrace();
        showToast(getResources().getString(R.string.network_loading_fail));
    }

    /**
     * 重置数据
     */
    private void resetFilters() {
        //城市
        String carListCity = dataLoader.getCarCity();
        advCity.setText(carListCity);
        if (ignoredCities != null)
            ignoredCities.clear();
        // Passes the emptied list, so the label shows "无".
        showIgnoredCities(ignoredCities);

        //车源
        sourceInfo = null;
        //车辆品牌
        advCar.setText(getResources().getString(R.string.no_brand_limit));
        //车价格
        carPrice.setText(getResources().getString(R.string.no_limit));
        //公里数
        carMile.setText(getResources().getString(R.string.no_limit));
        carMile.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeMile.setValue(minMile, maxMile);
        //车龄
        carYear.setText(getResources().getString(R.string.no_limit));
        carYear.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeYear.setValue(minMile, maxMile);
        //排量
        carLiter.setText(getResources().getString(R.string.no_limit));
        carLiter.setTextColor(getResources().getColor(R.color.gray_666666));
        rangeLiter.setValue(minLiter, maxLiter);

        //重置选中
        Iterator<Map.Entry<String, FilterItem>> it = filterItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FilterItem> entry = it.next();
            FilterItem item = entry.getValue();
            item.setSelectedValues(null);
            item.setSelectedNames(null);
        }
        recyclerView.getAdapter().notifyDataSetChanged();

        this.level = "";
        this.selectedColor = "";

        this.highlightConfig = "";

        this.country = "";

        this.brandId = 0;
        this.seriesId = 0;
        this.modelId = 0;
        this.brandName = "";
        this.seriesName = "";
        this.modelName = "";
        carSourceValue = "";

        // Null so later requests send the zeroed car ids instead of a search title.
        searchTitle = null;
    }
}
