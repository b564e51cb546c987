/*
 * Shows the models of one car series as titled sections and lets the user narrow them by gear
 * type, engine displacement and model year. loadModels fetches the data on a worker thread and
 * posts a result code to the UI-thread handler, which fills the shared modelGroups map and builds
 * the filter option lists. The three filter tabs share one popup whose list is rebound on each
 * open. A pick writes filterState, and applyFilters then rebuilds modelGroups from the full
 * fetched result. Filter tabs do nothing until a successful load has set filterOptions, and
 * tapping a model opens FreeAskLowestCarPriceActivity with that model's details.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.ModelAdapter;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.component.ChannelLinearLayout;
import com.privetor.component.NetHintView;
import com.privetor.component.SortPopupWindow;
import com.privetor.data.SeriesResultInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewModelActivity extends BaseActivity {
    private ListView modelList;
    /**
     * The adapter holds this exact map instance, so the code only clears and refills it and never
     * reassigns it. LinkedHashMap keeps the sections in the order they were inserted.
     */
    private LinkedHashMap<String, List<SeriesResultInfo.ModelBean>> modelGroups = new LinkedHashMap<>();
    /**
     * Comes from the "map" intent extra and may be null. loadModels creates it when missing and
     * always writes the "series" key into it.
     */
    private Map<String, String> requestParams;
    private String seriesId;
    private String lastClassName;
    /**
     * Written by the worker thread and read later on the UI thread. applyFilters always starts
     * from this complete result rather than from modelGroups, so widening a filter brings models
     * back.
     */
    private SeriesResultInfo resultInfo;
    private NetHintView hintView;
    private View noCarView;
    /**
     * Codes the worker thread sends to the handler, one per load outcome.
     */
    private static final int MSG_ERROR = 1;
    private static final int MSG_EMPTY = 2;
    private static final int MSG_LOADED = 6;
    private TextView literText;
    private ImageView literIcon;
    private TextView speedText;
    private ImageView speedIcon;
    private TextView yearText;
    private ImageView yearIcon;
    private ListView popupList;
    /**
     * Keyed by "gear", "liter" and "year". It stays null until a load succeeds, which is why
     * onClick checks it before opening a popup.
     */
    private Map<String, List<String>> filterOptions;
    /**
     * A zero gear type, a zero year or an empty liter string means that criterion is not applied.
     */
    private FilterState filterState = new FilterState();
    private LinearLayout headerLayout;
    private SortPopupWindow sortPopup;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views. The loading hint is hidden first for every outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hintView.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_LOADED:
                    // Copies into the existing map so the adapter's reference stays valid.
                    modelGroups.clear();
                    modelGroups.putAll(resultInfo.getModelBeen());
                    ((ModelAdapter) modelList.getAdapter()).notifyDataSetChanged();
                    // Runs only on success, so after an error or an empty result the filter tabs
                    // stay inert.
                    buildFilterOptions();
                    break;
                case MSG_ERROR:
                    hintView.showBadNetView();
                    break;
                case MSG_EMPTY:
                    // With no models there is nothing to filter, so the sort bar is hidden along
                    // with showing the empty view.
                    findViewById(R.id.ll_sort).setVisibility(View.GONE);
                    noCarView.setVisibility(View.VISIBLE);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_model);
        String name = getIntent().getStringExtra("series_name");
        seriesId = getIntent().getStringExtra("series");
        lastClassName = getIntent().getStringExtra("last_class_name");
        // Both the series name and the series id are required; if either is missing the activity
        // is finished.
        if (!CommonUtils.isNotEmpty(name) || !CommonUtils.isNotEmpty(seriesId)) {
            finish();
        }
        // Unchecked cast of the serialized extra; a null value is handled later in loadModels.
        requestParams = (Map<String, String>) getIntent().getSerializableExtra("map");
        setupTitleBar(name, R.drawable.left_arrow, 0);
        findViewById(R.id.rl_back).setOnClickListener(this);
        modelList = (ListView) findViewById(R.id.list);
        // Must run before loadModels, because the handler casts the list's adapter when data
        // arrives.
        setupModelList();
        LinearLayout linSpeed = (LinearLayout) findViewById(R.id.lin_speed);
        linSpeed.setOnClickListener(this);
        speedText = (TextView) findViewById(R.id.tv_speed);
        speedIcon = (ImageView) findViewById(R.id.iv_speed);
        LinearLayout linLiter = (LinearLayout) findViewById(R.id.lin_liter);
        linLiter.setOnClickListener(this);
        literText = (TextView) findViewById(R.id.tv_liter);
        literIcon = (ImageView) findViewById(R.id.iv_liter);
        LinearLayout linYear = (LinearLayout) findViewById(R.id.lin_year);
        linYear.setOnClickListener(this);
        yearText = (TextView) findViewById(R.id.tv_year);
        yearIcon = (ImageView) findViewById(R.id.iv_year);
        hintView = (NetHintView) findViewById(R.id.rl_refresh);
        noCarView = findViewById(R.id.no_car);
        findViewById(R.id.selector).setOnClickListener(this);
        // The popup is not needed until a filter tab is clicked, which cannot happen before the
        // load succeeds.
        loadModels();
        initPopup();
    }

    private void setupModelList() {
        // Receives modelGroups by reference; each map key becomes a section and each list entry
        // becomes a row.
        final ModelAdapter adapter = new ModelAdapter<SeriesResultInfo.ModelBean>(this, modelGroups, R.layout.item_new_model) {

            @Override
            public void bindItem(View itemView, SeriesResultInfo.ModelBean item) {
                ((TextView) itemView.findViewById(R.id.name)).setText(item.getModel_name());
                ((TextView) itemView.findViewById(R.id.price)).setText("指导价：" + item.getPrice() + "万");
                ChannelLinearLayout linearLayout = (ChannelLinearLayout) itemView.findViewById(R.id.goods);
                // Rows may be reused, so chips from the previous binding are removed before new
                // ones are added.
                linearLayout.removeAllViewsInLayout();
                List<String> highLights = item.getHighlight_config();
                // One chip is inflated per highlight string. A null or empty list hides the
                // container entirely.
                if (highLights != null && highLights.size() > 0) {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (String item1 : highLights) {
                        TextView good = (TextView) LayoutInflater.from(context).inflate(R.layout.model_good_item, null)
                                .findViewById(R.id.tv_hotsearch1);
                        good.setText(item1);
                        linearLayout.addView(good);
                    }
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            protected String getSectionTitle(int position) {
                // Appends the same suffix used for the year filter labels to each section key.
                return super.getSectionTitle(position) + "款";
            }
        };
        modelList.setAdapter(adapter);
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs an analytics event before opening the price inquiry screen for the tapped
                // model.
                MobclickAgent.onEvent(NewModelActivity.this, "NewcarDetail_askPrice");
                SeriesResultInfo.ModelBean b = (SeriesResultInfo.ModelBean) adapter.getItemAt(position);
                Intent intent = new Intent(NewModelActivity.this, FreeAskLowestCarPriceActivity.class);
                intent.putExtra("modelName", b.getModel_name());
                intent.putExtra("brandId", String.valueOf(b.getBrand_id()));
                intent.putExtra("seriesId", String.valueOf(b.getSeries_id()));
                intent.putExtra("modelId", String.valueOf(b.getModel_id()));
                intent.putExtra("brandName", String.valueOf(b.getBrand_name()));
                intent.putExtra("series_name", String.valueOf(b.getSeries_name()));
                intent.putExtra("price", String.valueOf(b.getPrice()));
                // The city name is passed through from the intent that started this screen.
                intent.putExtra("cityName", getIntent().getStringExtra("cityName"));
                intent.putExtra("last_class_name", lastClassName);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading hint, then fetches on a new thread. The outcome is reported only through
     * handler messages, never by touching views directly.
     */
    private void loadModels() {
        hintView.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (requestParams == null) {
                    requestParams = new HashMap<>();
                }
                // Always overwrites any "series" entry that arrived in the passed map.
                requestParams.put("series", String.valueOf(seriesId));
                resultInfo = dataLoader.getNewCarModelList(requestParams);
                // A null result is treated as a request failure. A result with a null or empty
                // model map shows the empty view instead.
                if (resultInfo == null) {
                    handler.obtainMessage(MSG_ERROR).sendToTarget();
                } else if (resultInfo.getModelBeen() == null || resultInfo.getModelBeen().size() == 0) {
                    handler.obtainMessage(MSG_EMPTY).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOADED).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * True gives the orange text and down arrow that mark a tab with an active filter; false
     * restores the grey text and plain arrow.
     */
    private void setSortHighlight(TextView textView, ImageView imageView, Boolean is) {
        if (is) {//设置橘色
            textView.setTextColor(0xFFFF6600);
            imageView.setImageResource(R.drawable.down_arrow);
        } else {
            textView.setTextColor(0xFF666666);
            imageView.setImageResource(R.drawable.down_arrow_d);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.lin_speed:
                // Opens the shared popup anchored to the clicked tab, showing that tab's option
                // list.
                if (filterOptions != null) {
                    showFilterPopup(v, filterOptions.get("gear"));
                }
                break;
            case R.id.lin_liter:
                if (filterOptions != null) {
                    showFilterPopup(v, filterOptions.get("liter"));
                }
                break;
            case R.id.lin_year:
                if (filterOptions != null) {
                    showFilterPopup(v, filterOptions.get("year"));
                }
                break;
            case R.id.selector:
                // Retries the fetch from the retry control, reusing requestParams with the series
                // id written again.
                loadModels();
                hintView.setVisibility(View.GONE);
                break;
            case R.id.out:
                // Tapping the area outside the popup list closes the popup.
                sortPopup.dismiss();
                break;
        }
    }

    /**
     * Every list starts with its "no restriction" label, so position 0 always clears that
     * criterion. For example, gear codes [2, 1] become the no-restriction label, then automatic,
     * then manual.
     */
    private void buildFilterOptions() {
        filterOptions = new HashMap<>();
        List<String> gearOptions = new ArrayList<>();
        gearOptions.add("不限手自动");
        for (int item : resultInfo.getGearTypeFilterList()) {
            // Only gear codes 1 and 2 get a label; any other code adds no option.
            if (item == 1) {
                gearOptions.add("手动");
            } else if (item == 2) {
                gearOptions.add("自动");
            }
        }
        filterOptions.put("gear", gearOptions);

        List<String> literOptions = new ArrayList<>();
        literOptions.add("不限排量");
        for (String item : resultInfo.getLiterFilterList()) {
            // Null displacement entries are skipped and add no option.
            if (item == null) {

            } else if ("0.0".equals(item)) {
                literOptions.add("电动车");
            } else {
                literOptions.add(item + "L");
            }
        }
        filterOptions.put("liter", literOptions);

        List<String> yearOptions = new ArrayList<>();
        yearOptions.add("不限年份");
        for (int item : resultInfo.getYearFilterList()) {
            yearOptions.add(item + "款");
        }
        filterOptions.put("year", yearOptions);
    }

    /**
     * 按当前筛选条件过滤车型列表
     */
    private void applyFilters() {
        LinkedHashMap<String, List<SeriesResultInfo.ModelBean>> filteredMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<SeriesResultInfo.ModelBean>> entry : resultInfo.getModelBeen().entrySet()) {
            List<SeriesResultInfo.ModelBean> filteredGroup = entry.getValue();
            String key = entry.getKey();
            List<SeriesResultInfo.ModelBean> list = new ArrayList<>();
            for (SeriesResultInfo.ModelBean item : filteredGroup) {
                // A model is excluded as soon as any active criterion differs. Displacement is
                // compared as an exact string, so a filter of "1.5" matches only models whose
                // liter value is "1.5".
                if ((filterState.getYear() != 0 && filterState.getYear() != item.getYear())
                        || (!"".equals(filterState.getLiter()) && !filterState.getLiter().equals(item.getLiter()))
                        || (filterState.getGearType() != 0 && filterState.getGearType() != item.getGear_type())) {
                    continue;
                } else {
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                filteredMap.put(key, list);
            }
        }
        modelGroups.clear();
        modelGroups.putAll(filteredMap);
        // The empty view is shown only when every section was filtered away.
        if (modelGroups.size() > 0) {
            noCarView.setVisibility(View.INVISIBLE);

        } else {
            noCarView.setVisibility(View.VISIBLE);
        }
        ((ModelAdapter) modelList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * 初始化popup
     */
    private void initPopup() {
        // One popup serves all three tabs; showFilterPopup rebinds its list each time it opens.
        View popup = LayoutInflater.from(this).inflate(R.layout.new_popup_sort, null);
        popupList = (ListView) popup.findViewById(R.id.popup_list);
        // Fills the whole window and is focusable, so it takes touches until dismissed.
        sortPopup = new SortPopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.findViewById(R.id.out).setOnClickListener(this);
        sortPopup.setOutsideTouchable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x90000000);
        // 设置弹出窗体的背景
        sortPopup.setBackgroundDrawable(dw);
    }

    /**
     * Marks the tab whose popup is open, using orange text and an up arrow.
     */
    private void setSortArrowUp(TextView textView, ImageView arrowIcon) {
        textView.setTextColor(0xFFFF6600);
        arrowIcon.setImageResource(R.drawable.up_arrow);
    }

    /**
     * Binds the options, shows the popup under the tab, flips that tab's arrow up, then installs a
     * dismiss listener. Each call replaces the previous listener with one that remembers this
     * anchor.
     */
    private void showFilterPopup(final View anchor, final List<String> list) {
        bindFilterList(popupList, anchor, list);
        sortPopup.showAsDropDown(anchor);
        switch (anchor.getId()) {
            case R.id.lin_speed:
                setSortArrowUp(speedText, speedIcon);
                break;
            case R.id.lin_liter:
                setSortArrowUp(literText, literIcon);
                break;
            case R.id.lin_year:
                setSortArrowUp(yearText, yearIcon);
                break;
        }
        // On close, the tab's colour reflects whether its criterion is active, not merely that it
        // was opened.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (anchor.getId()) {
                    case R.id.lin_speed:
                        if (filterState.getGearType() == 0) {
                            setSortHighlight(speedText, speedIcon, false);
                        } else {
                            setSortHighlight(speedText, speedIcon, true);
                        }
                        break;
                    case R.id.lin_liter:
                        if ("".equals(filterState.getLiter())) {
                            setSortHighlight(literText, literIcon, false);
                        } else {
                            setSortHighlight(literText, literIcon, true);
                        }
                        break;
                    case R.id.lin_year:
                        if (filterState.getYear() == 0) {
                            setSortHighlight(yearText, yearIcon, false);
                        } else {
                            setSortHighlight(yearText, yearIcon, true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Installs a new adapter on every open. The currently selected label is rebuilt from
     * filterState using the same formatting as buildFilterOptions, so plain string equality finds
     * the row to mark.
     */
    private void bindFilterList(ListView listView, final View anchor, List<String> options) {
        listView.setAdapter(new AbstractListAdapter<String>(this, options, R.layout.item_model_filter) {
            @Override
            public void convert(CommonViewHolder holder, String item) {
                TextView label = (TextView) holder.getView();
                label.setText(item);
                String selected = "";
                switch (anchor.getId()) {
                    case R.id.lin_speed:
                        switch (filterState.getGearType()) {
                            case 0:
                                selected = "不限手自动";
                                break;
                            case 1:
                                selected = "手动";
                                break;
                            case 2:
                                selected = "自动";
                                break;
                        }
                        break;
                    case R.id.lin_liter:
                        // An empty value maps to the no-restriction label, "0.0" to the electric
                        // label, and any other value such as "2.0" to "2.0L".
                        selected = "".equals(filterState.getLiter()) ? "不限排量" :
                                ("0.0".equals(filterState.getLiter()) ? "电动车" : filterState.getLiter() + "L");
                        break;
                    case R.id.lin_year:
                        selected = filterState.getYear() == 0 ? "不限年份" : filterState.getYear() + "款";
                        break;
                }
                if (item.equals(selected)) {
                    label.setTextColor(0xFFFF6600);
                    label.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                            .getDrawable(R.drawable.vehicle_level_selected), null);
                } else {
                    label.setTextColor(0xFF666666);
                    label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });
        // Maps the tapped label back into filterState, the reverse of the formatting in
        // buildFilterOptions.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (anchor.getId()) {
                    case R.id.lin_speed:
                        // The position lines up with this list because the same list was handed to
                        // the popup adapter.
                        String speed = filterOptions.get("gear").get(position);
                        speedText.setText(speed);
                        // Each gear branch returns after dismissing and filtering, so the shared
                        // code at the end of the method is skipped.
                        switch (speed) {
                            case "不限手自动":
                                filterState.setGearType(0);
                                sortPopup.dismiss();
                                applyFilters();
                                return;
                            case "手动":
                                filterState.setGearType(1);
                                sortPopup.dismiss();
                                applyFilters();
                                return;
                            case "自动":
                                filterState.setGearType(2);
                                sortPopup.dismiss();
                                applyFilters();
                                return;
                            default:
                                sortPopup.dismiss();
                                applyFilters();
                                return;
                        }
                    case R.id.lin_liter:
                        String liter = filterOptions.get("liter").get(position);
                        literText.setText(liter);
                        if ("不限排量".equals(liter)) {
                            filterState.setLiter("");
                        } else if ("电动车".equals(liter)) {
                            filterState.setLiter("0.0");
                        } else {
                            // Removes the "L" suffix, so "1.8L" is stored as "1.8" to match model
                            // liter values.
                            filterState.setLiter(liter.replace("L", ""));
                        }
                        break;
                    case R.id.lin_year:
                        String year = filterOptions.get("year").get(position);
                        yearText.setText(year);
                        if ("不限年份".equals(year)) {
                            filterState.setYear(0);
                        } else {
                            // Removes the year suffix and parses the remaining digits as the year.
                            filterState.setYear(Integer.parseInt(year.replace("款", "")));
                        }
                        break;
                }
                // filterState is already updated at this point, so the dismiss listener colours
                // the tab from the new choice before the list is refiltered.
                sortPopup.dismiss();
                applyFilters();
            }
        });
    }

    /**
     * Holds the current choice for each filter. The defaults of 0, 0 and an empty string mean "no
     * restriction" to both applyFilters and the popup marking.
     */
    public class FilterState {
        private int gearType = 0;
        private int year = 0;
        private String liter = "";

        public int getGearType() {
            return gearType;
        }

        public void setGearType(int gearType) {
            this.gearType = gearType;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page record that onResume starts, using the same string resource as
        // the page name.
        MobclickAgent.onPageEnd(getResources().getString(R.string.car_series_detail));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getResources().getString(R.string.car_series_detail));
        MobclickAgent.onResume(this);
    }
}
