/*
 * Collects a used-car pricing form (model, city, first registration month, mileage, colour,
 * transfer count, working, interior and paint condition, optional production month and usage
 * type), checks it, and submits it as a JSON sheet. The check endpoint either points to an
 * existing unpaid or paid order, or the fragment creates a new pricing order and opens the pay
 * screen. Form values come from picker activities through onActivityResult, from EventBus events
 * (VIN recognition, a history order, a reset from the report screen) and from a map that saveState
 * writes and restoreState reads back on first show. Event handlers that fill the form set
 * skipNextLoad, so the next onFirstShow does not overwrite their values with the cached map. The
 * usage-type list is static and loaded over the network, so all instances share it.
 */
package com.privetor.fragment.accuratedingjia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.api.ApiClient;
import com.privetor.component.DecimalInputWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.AccuAssessCreateOrderResultBean;
import com.privetor.data.AccurateCheckInfo;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.ModelInfo;
import com.privetor.data.SheetInfo;
import com.privetor.data.assess.AssessModelInfo;
import com.privetor.data.assess.CarType;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.vin.VinRecognizeInfo;
import com.privetor.event.EventHolder;
import com.privetor.fragment.BaseFragment;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.AssessSelectPopup;
import com.ralrevel.toc.helper2.BannerLoader;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.util.NumberUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccurateAssessFragment extends BaseFragment {
    /**
     * Full-width colon that splits a usage type's text. Only the part before the first colon is
     * shown, so a text "A：B" is displayed as "A".
     */
    private final String separator = "：";
    private TextView firstRegView = null;
    private TextView modelView = null;
    private TextView cityView = null;
    private EditText mileageEdit = null;
    private TextView startButton = null;
    private ImageView bannerImage;
    /**
     * Both start empty rather than null because startAssess treats an empty value as "not chosen
     * yet".
     */
    private String cityName = "";
    private String registerDate = "";
    private String brandName;
    private String seriesName;
    private TextView colorView;
    private TextView buyTimesView;
    private TextView workView;

    /**
     * Selected positions in the condition popups. -1 means the popup opens with nothing
     * preselected. They are reset to -1 whenever the label is set from outside a popup, because
     * that label is not matched back to an index.
     */
    private int workIndex = -1;
    private int trimIndex = -1;
    private int paintIndex = -1;

    private TextView trimView;
    // 外观
    private TextView paintView;
    // 出厂日期
    private TextView productionDateView;
    private TextView protocolView;
    private CheckBox agreeCheckBox;

    private TextView carTypeView;

    private PopupWindow popupWindow;

    /**
     * Usage type code, matched against CarType.getUse_type(). It starts at 0 and is reset to 0
     * whenever the model changes, so the usage label is cleared along with it.
     */
    private int carUseType = 0;
    private int brandId = 0;
    private int seriesId = 0;
    private int modelId = 0;
    private String modelName = "";
    /**
     * Registration-year bounds of the selected model, passed to the date picker only when min is
     * positive and max is not below min.
     */
    private int minRegYear = 0;
    private int maxRegYear = 0;
    // 出厂日期
    private int minProYear = 0;
    private int maxProYear = 0;
    /**
     * Chosen values kept as display labels. An empty string means not chosen, and startAssess
     * rejects a submit with any of them empty except makeDate, which is optional.
     */
    private String color = "";
    private String transferTimes = "";
    private String workState = "";
    private String interior = "";
    private String paintState = "";
    private String makeDate = "";
    /**
     * JSON sheet built by buildSheetParams when a submit passes validation. The check and create
     * requests, the pay screen and the report screen all reuse it, so it must be set before any of
     * them runs.
     */
    private String params = "";
    private ArrayList<String> trimOptions;
    private ArrayList<String> paintOptions;
    private ArrayList<String> workOptions;
    private ArrayList<String> colorOptions;
    /**
     * Twelve transfer-count labels. The chosen label is stored verbatim and only converted to the
     * request value by timesMainFromAttach when the sheet is built.
     */
    private ArrayList<String> transferTimeOptions = new ArrayList<String>(Arrays.asList("0次", "1次", "2次", "3次", "4次", "5次", "6次", "7次", "8次", "9次", "10次", "10次以上"));
    // 是否强制更新，更新后不需要从历史记录或者缓存加载（通过历史记录跳过来的情况）
    private boolean skipNextLoad;

    /**
     * Builds the three condition lists, each with four levels from best to worst, plus the colour
     * list. The list position is what the popups report back and store in trimIndex, paintIndex
     * and workIndex. The label text is what is stored and later turned into a key by levelToKey.
     */
    public AccurateAssessFragment() {
        trimOptions = new ArrayList<String>(Arrays.asList("方向盘及按键无磨损；座椅及内饰崭新；车内无异味",
                "方向盘及按键轻微磨损；座椅及内饰轻微磨损；车内轻微异味",
                "方向盘及按键有明显磨损；座椅及内饰有几处较为明显的破损、污渍或霉斑；车内有异味",
                "方向盘及按键有破损或者缺失；座椅及内饰有多处破损、污渍或者霉斑；车内有明显异味"));
        paintOptions = new ArrayList<String>(Arrays.asList("原厂漆，漆面轻微瑕疵；车窗玻璃光洁", "几乎无色差，喷漆不超过2个面；车窗玻璃完好", "喷漆不超过4个面，钣金不超过2处，略有色差；车窗玻璃有轻微裂痕", "全车多处喷漆或钣金，色差较为明显，或者车身多处凹陷、裂痕或锈迹"));
        workOptions = new ArrayList<String>(Arrays.asList("发动机及变速箱运行良好且无维修；底盘及电气系统运行良好；按时保养且记录完整",
                "发动机运行正常且无维修；变速箱、底盘及电气系统运行正常；保养记录较为完整",
                "发动机工况一般，或有启动困难、轻微渗油、异常抖动等；变速箱及底盘无明显故障或异响；电气系统偶发故障但不影响安全行驶",
                "发动机即将大修或者已经大修；变速箱及底盘某些部件老化需更换；电气系统易发故障且某些故障较难修复"));
        colorOptions = new ArrayList<String>(Arrays.asList("米色", "白色", "灰色", "红色", "棕色",
                "蓝色", "黄色", "紫色", "黑色", "橙色", "银色", "金色", "绿色"));
        // Handler() with no looper binds to the constructing thread's looper. initViews passes it
        // to the mileage field's editor-action listener, and a message whose what is 41 runs
        // startAssess.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ignores the message once the fragment is detached, because startAssess needs
                // views and a context.
                if (getActivity() == null)
                    return;
                switch (msg.what) {
                    case 41:
                        startAssess();
                        break;
                }
            }
        };


        Log.i(AccurateAssessFragment.class.getSimpleName(), "create AccurateAssessFragment");
    }

    /**
     * Resolved once, when the fragment instance is created, from the server URL known at that
     * moment. It is opened by the sample-report button.
     */
    private String pricingUrl = DataLoader.getServerURL() + "/pricereport/PriceReportDemo_newc2c";

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dingjia, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 加载精准定价页上方的banner图
        if (isVisibleToUser && !CommonUtils.isNotEmpty(bannerUrl)) {
            loadBanner();
        }
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            // 跳转相关逻辑
            case R.id.ll_qcpinpai: {
                Intent intent = new Intent();
                intent.setClass(activity, CarSelectorActivity.class);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_MODEL);
                startActivityForResult(intent, Constant.REQUEST_MODEL);

            }
            break;
            case R.id.ll_trim: {
                UiHelper.hideKeyboard(trimView);
                // The Kotlin callback returns null for Unit. It stores the label text for the
                // request and the index for preselecting the popup next time.
                AssessSelectPopup.showSelectPopup(getActivity(), "车辆内饰", trimOptions, trimIndex, (result, index) -> {
                    trimView.setText(result);
                    interior = result;
                    trimIndex = index;
                    return null;
                });
                break;
            }
            case R.id.ll_paint:
                UiHelper.hideKeyboard(paintView);
                AssessSelectPopup.showSelectPopup(getActivity(), "外观状况", paintOptions, paintIndex, (result, index) -> {
                    paintView.setText(result);
                    paintState = result;
                    paintIndex = index;
                    return null;
                });
                break;

            case R.id.ll_work:
                UiHelper.hideKeyboard(trimView);
                AssessSelectPopup.showSelectPopup(getActivity(), "工况状况", workOptions, workIndex, (result, index) -> {
                    workView.setText(result);
                    workState = result;
                    workIndex = index;
                    return null;
                });
                break;

            case R.id.ll_xslicheng:
                // Tapping anywhere on the mileage row only moves focus into the edit field.
                mileageEdit.requestFocus();
                break;
            case R.id.ll_qccity: {
                Intent intent = new Intent();
                intent.setClass(activity, GetAllCityActivity.class);
                // The result arrives under REQUEST_CITY, and a null city name is ignored there.
                intent.putExtra("getAll", false);
                startActivityForResult(intent, Constant.REQUEST_CITY);
            }
            break;
            case R.id.ll_buy_times:
                // Both option rows share one popup. The title string decides which field a pick is
                // written to.
                showOptionPopup("过户次数", transferTimeOptions, buyTimesView);
                break;
            case R.id.ll_color:
                showOptionPopup("选择颜色", colorOptions, colorView);
                break;
            case R.id.tv_protocol: {
                startActivity(new Intent(activity, SimpleWebViewActivity.class)
                        .putExtra("url", "https://www.carvalue.example/activity/pricing_agreement.html")
                        .putExtra("title", "用户协议"));
            }
            break;
            case R.id.ll_spshijian: {
                // A model is required first because its year bounds limit the selectable
                // registration dates.
                if (modelView.getText() == null || modelView.getText().length() == 0) {
                    showToast("请先选择车型");
                } else {
                    Intent intent = new Intent(activity, DateActivity.class);
                    // Uses the non-short-circuit &, so both comparisons run. The outcome is the
                    // same as with &&. For example, min 2015 and max 2020 send the limits, while
                    // min 0 sends none and leaves the picker unbounded.
                    boolean hasYearLimit = minRegYear > 0 & maxRegYear >= minRegYear;
                    if (hasYearLimit) {
                        intent.putExtra("minRegYear", minRegYear);
                        intent.putExtra("maxRegYear", maxRegYear);
                    }
                    intent.putExtra("title", "选择上牌时间");
                    intent.putExtra("needShowMore", true);
                    startActivityForResult(intent, Constant.REQUEST_DATE);
                }

            }
            break;
            case R.id.ll_production_date: {
                if (modelView.getText() == null || modelView.getText().length() == 0) {
                    showToast("请先选择车型");
                } else {
                    Intent intent = new Intent(activity, DateActivity.class);
                    // Production years travel under the same extra names as registration years.
                    // The distinct request code REQUEST_DATE_NEW is what routes the result into
                    // makeDate instead of registerDate.
                    boolean hasYearLimit = minProYear > 0 & maxProYear >= minProYear;
                    if (hasYearLimit) {
                        intent.putExtra("minRegYear", minProYear);
                        intent.putExtra("maxRegYear", maxProYear);
                    }
                    intent.putExtra("title", "选择出厂时间");
                    startActivityForResult(intent, Constant.REQUEST_DATE_NEW);
                }
            }
            break;
            case R.id.iv_go_report:
                CommonUtils.openLink(pricingUrl, getActivity(), "精准定价样例", false);
                break;
            case R.id.checkbox:
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
                break;
            case R.id.ll_car_type: {
                // With no usage types loaded yet, the tap only starts a load and shows nothing.
                // The user has to tap again once the list has arrived.
                if (carTypes.isEmpty()) {
                    loadCarTypes();
                    return;
                } else {
                    // Stays -1 when no loaded type matches carUseType, for example 0 after a model
                    // change, so the popup opens without a selection.
                    int activePosition = -1;
                    ArrayList<Pair<String, String>> options = new ArrayList<>();

                    for (int i = 0; i < carTypes.size(); i++) {
                        CarType carType = carTypes.get(i);
                        options.add(new Pair<>(carType.getName(), carType.getSummary()));
                        if (carType.getUse_type() == carUseType) {
                            activePosition = i;
                        }
                    }

                    AssessSelectPopup.showSelectPopup(getActivity(), "使用性质", options, activePosition, i -> onCarTypeSelected(i));

                }
            }
            break;
        }
    }

    /**
     * Maps the popup position back into carTypes. It shows getName() here, whereas loadCarTypes
     * and restoreState show the text before the separator.
     */
    private Unit onCarTypeSelected(Integer i) {
        CarType carType = carTypes.get(i);
        carUseType = carType.getUse_type();
        carTypeView.setText(carType.getName());
        return null;
    }

    /**
     * Static, so every instance shares it and it survives the fragment being recreated. Each
     * successful load clears it and refills it.
     */
    private static ArrayList<CarType> carTypes = new ArrayList<>();

    @Override
    public void initViews() {
        // Looks up every view before the listeners and the bus registration, because the click and
        // event handlers write to these fields.
        loadingDialog = new LoadingDialog(getNaviActivity());
        cityView = rootView.findViewById(R.id.qccity);
        modelView = rootView.findViewById(R.id.qcpinpai);
        bannerImage = rootView.findViewById(R.id.iv_precision_pricing_nor);
        firstRegView = rootView.findViewById(R.id.spshijian);
        firstRegView.setText(registerDate);
        // TYPE_NULL keeps the soft keyboard from opening. The date can only be set through the
        // date picker.
        firstRegView.setInputType(InputType.TYPE_NULL);
        mileageEdit = rootView.findViewById(R.id.xslicheng);
        mileageEdit.setOnEditorActionListener(new SearchEditorActionListener(handler));
        mileageEdit.addTextChangedListener(new DecimalInputWatcher(mileageEdit));
        mileageEdit.setOnFocusChangeListener(new HintFocusListener());
        colorView = rootView.findViewById(R.id.sp_color);
        buyTimesView = rootView.findViewById(R.id.tv_buy_times);
        workView = rootView.findViewById(R.id.tv_work);
        trimView = rootView.findViewById(R.id.tv_trim);
        paintView = rootView.findViewById(R.id.tv_paint);
        productionDateView = rootView.findViewById(R.id.tv_production_date);
        protocolView = rootView.findViewById(R.id.tv_protocol);
        protocolView.setOnClickListener(this);
        agreeCheckBox = rootView.findViewById(R.id.checkbox);
        rootView.findViewById(R.id.ll_qcpinpai).setOnClickListener(this);
        rootView.findViewById(R.id.ll_qccity).setOnClickListener(this);
        rootView.findViewById(R.id.ll_spshijian).setOnClickListener(this);
        rootView.findViewById(R.id.ll_xslicheng).setOnClickListener(this);
        rootView.findViewById(R.id.ll_color).setOnClickListener(this);
        rootView.findViewById(R.id.ll_buy_times).setOnClickListener(this);
        rootView.findViewById(R.id.ll_work).setOnClickListener(this);
        rootView.findViewById(R.id.ll_trim).setOnClickListener(this);
        rootView.findViewById(R.id.ll_paint).setOnClickListener(this);
        rootView.findViewById(R.id.ll_production_date).setOnClickListener(this);
        rootView.findViewById(R.id.checkbox).setOnClickListener(this);
        rootView.findViewById(R.id.iv_go_report).setOnClickListener(this);
        rootView.findViewById(R.id.ll_go2_vin).setOnClickListener(this::openVinDiscern);
        bindStartButton();
        // Guarded because registering the same subscriber twice throws. Sticky events that were
        // already posted are delivered during this call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView.findViewById(R.id.ll_car_type).setOnClickListener(this);
        carTypeView = rootView.findViewById(R.id.tv_car_type);
        // Loads on every view creation so the usage label can be filled as soon as the list
        // matches carUseType.
        loadCarTypes();
    }

    /**
     * Opens VIN recognition with the camera started. It uses startActivity, not
     * startActivityForResult, so nothing returns through onActivityResult.
     */
    private void openVinDiscern(View v) {
        AnalyticsTracker.reportKeyValueEvent("进入车型识别页面", "来源", "精准定价");
        MobclickAgent.onEvent(getContext(), "dingjia_vin");
        // 跳转VIN码识别
        startActivity(new Intent(v.getContext(), VinDiscernActivity.class)
                .putExtra("fromDj", 2).putExtra("openCamera", true));
    }

    /**
     * GET of the usage-type list. An unsuccessful response leaves the current list and label
     * untouched. A successful one replaces the shared list and relabels the view for the type
     * equal to carUseType.
     */
    private void loadCarTypes() {
        HttpHelper.newRequest(this)
                .url("common/car_use_types")
                .params(ApiClient.buildParams(ApiClient.TYPE_COMMON))
                .get(new HttpHelper.ResultCallback<JsonArrayInfo<CarType>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<CarType> carTypeListInfo) {
                        if (!HttpHelper.isSuccess(carTypeListInfo)) {
                            return;
                        }
                        carTypes.clear();

                        carTypes.addAll(carTypeListInfo.getData());
                        for (CarType carType : carTypes) {
                            if (carType.getUse_type() == carUseType) {
                                // split returns the whole text when it has no separator, so [0] is
                                // always present.
                                carTypeView.setText(carType.getText().split(separator)[0]);
                            }
                        }
                    }
                });
    }

    /**
     * Full-screen popup with a grid of options. The entry equal to the target view's current text
     * is highlighted. Picking that same entry only closes the popup. Picking another writes
     * transferTimes when the title is the transfer-count title, writes color for any other title,
     * and sets the target text.
     */
    private void showOptionPopup(String title, final List<String> options,
                                 final TextView target) {
        UiHelper.hideKeyboard(target);
        final View contentView = LayoutInflater.from(getNaviActivity())
                .inflate(R.layout.pop_color, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        contentView.findViewById(R.id.dismiss_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((TextView) contentView.findViewById(R.id.title)).setText(title);
        // The field is replaced on every call, and the dismiss handlers read the field, so they
        // act on the most recently shown popup.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GridView gridView = contentView.findViewById(R.id.gv_pop);
        gridView.setAdapter(new AbstractListAdapter<String>(getNaviActivity(), options,
                R.layout.pop_car_color_item) {
            @Override
            public void convert(CommonViewHolder viewHolder, String model) {
                TextView textView = (TextView) viewHolder.getView(R.id.tv_color);
                viewHolder.setText(R.id.tv_color, model);
                // mutate() gives this cell its own drawable state. Without it, setStroke would
                // change the shared drawable of every cell.
                GradientDrawable border = (GradientDrawable) ContextCompat.getDrawable(AccurateAssessFragment.this.getContext(), R.drawable.radiob_new).mutate();
                // The current value gets an orange stroke and text colour and every other cell a
                // light grey one. An empty target leaves all cells grey.
                if (CommonUtils.isNotEmpty(target.getText().toString())) {
                    if (model.equals(target.getText().toString())) {
                        textView.setTextColor(getResources().getColor(R.color.orange));
                        border.setStroke(UiHelper.dpToPx(AccurateAssessFragment.this.getContext(), 0.5F), 0xffff6600);
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.text2));
                        border.setStroke(UiHelper.dpToPx(AccurateAssessFragment.this.getContext(), 0.5F), 0xfff0f0f0);
                    }
                } else {
                    textView.setTextColor(getResources().getColor(R.color.text2));
                    border.setStroke(UiHelper.dpToPx(AccurateAssessFragment.this.getContext(), 0.5F), 0xfff0f0f0);
                }
                ViewCompat.setBackground(textView, border);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (options.get(position).equals(target.getText().toString())) {
                    popupWindow.dismiss();
                } else {
                    if (title.equals("过户次数"))
                        transferTimes = options.get(position);
                    else
                        color = options.get(position);
                    target.setText(options.get(position));
                    popupWindow.dismiss();
                }
            }
        });
        // Anchored to the activity's main layout at the bottom. The popup is full-size, so it
        // covers the screen.
        popupWindow.showAtLocation((View) getNaviActivity().findViewById(R.id.main_layout),
                Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    @Override
    public void onFirstShow() {
        if (skipNextLoad) {
            skipNextLoad = false;
            return;
        }
        restoreState();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler;

    private void bindStartButton() {
        startButton = rootView.findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.reportKeyValueEvent("精准定价点开始定价", "操作", "点击开始定价按钮");
                MobclickAgent.onEvent(getActivity(), "start_dingjia");
                // The click and the editor action both enter startAssess, and it revalidates each
                // time.
                startAssess();
            }
        });
    }

    /**
     * Validates in a fixed order: model, city, registration month, mileage, colour, transfer
     * count, working, interior and paint condition, then agreement. The first failure shows a
     * toast, shakes the offending field where there is one, and returns. If everything passes, it
     * builds params, asks LoginManager to run the pricing check, and saves the form.
     */
    private void startAssess() {
        // 是否输入正确判断
        if (modelId == 0) {
            showToast("请选择车辆型号");
            UiHelper.shakeView(modelView);
            return;
        }
        if (!CommonUtils.isNotEmpty(cityName)) {
            showToast("请选择所在城市");
            UiHelper.shakeView(cityView);
            return;
        }
        if (TextUtils.isEmpty(registerDate)) {
            showToast("请选择首次上牌");
            UiHelper.shakeView(firstRegView);
            return;
        }
        String miles = CommonUtils.getTrimmedText(mileageEdit).trim();
        if (TextUtils.isEmpty(miles)) {
            showToast("请填写行驶里程");
            UiHelper.shakeView(mileageEdit);
            return;
        }

        if (!CommonUtils.isNotEmpty(color)) {
            showToast("请选择车身颜色");
            UiHelper.shakeView(colorView);
            return;
        }

        if (!CommonUtils.isNotEmpty(transferTimes)) {
            showToast("请选择过户次数");
            UiHelper.shakeView(buyTimesView);
            return;
        }

        if (!CommonUtils.isNotEmpty(workState)) {
            showToast("请选择工况状况");
            UiHelper.shakeView(workView);
            return;
        }

        if (!CommonUtils.isNotEmpty(interior)) {
            showToast("请选择车辆内饰");
            UiHelper.shakeView(trimView);
            return;
        }

        if (!CommonUtils.isNotEmpty(paintState)) {
            showToast("请选择外观状况");
            UiHelper.shakeView(paintView);
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            showToast("请同意《用户协议》");
            return;
        }

        // Checked only when both months are set. For example, registration "2020-05" with
        // production "2020-06" is rejected. A parse failure skips the check instead of blocking
        // the submit.
        if (CommonUtils.isNotEmpty(registerDate) && CommonUtils.isNotEmpty(makeDate)) {
            try {
                Date reg = new SimpleDateFormat("yyyy-MM").parse(registerDate);
                Date make = new SimpleDateFormat("yyyy-MM").parse(makeDate);
                if (!CommonUtils.isNotBefore(reg, make)) {
                    showToast("出厂年月不能晚于首次上牌");
                    UiHelper.shakeView(productionDateView);
                    UiHelper.shakeView(firstRegView);
                    return;
                }
            } catch (Exception e) {
            }
        }
        float milesVal = CommonUtils.toFloatOrMax(CommonUtils.getTrimmedText(mileageEdit));
        // Mileage must be greater than 0 and below 100, and must not end with a dot. For example,
        // "12.5" passes, while "0", "100" and "12." are rejected with the same message.
        if (milesVal <= 0 || milesVal >= 100 || CommonUtils.getTrimmedText(mileageEdit).endsWith(".")) {
            showToast(getString(R.string.invalid_miles));
            UiHelper.shakeView(mileageEdit);
            return;
        }

        // Built before login starts, so the deferred requestCheckPricing sees the submitted
        // values. The form is then saved right after startLogin returns, without waiting for the
        // request.
        params = buildSheetParams();
        LoginManager.startLogin(getContext(), new ReportableEvent() {
            @Override
            public void run() {
                requestCheckPricing();
            }
        });
        saveState();
    }

    /**
     * 清空首次上牌时间
     */
    private void clearRegisterDate() {
        firstRegView.setText("");
        registerDate = "";
    }

    /**
     * 同时清空出厂日期和车辆类型
     */
    private void clearMakeDateAndCarType() {
        // Called after each model change, because production bounds and usage type belong to the
        // previous model.
        productionDateView.setText("");
        makeDate = "";
        carUseType = 0;
        carTypeView.setText(null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and then the data intent is read for every request code
        // without a null check.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constant.REQUEST_DATE:
                // The picker's date string is later parsed as yyyy-MM in startAssess.
                registerDate = data.getStringExtra("date");
                firstRegView.setText(registerDate);
                break;
            case Constant.REQUEST_MODEL:
                // 车型选择结束
                brandId = data.getIntExtra("brandId", 0);
                seriesId = data.getIntExtra("seriesId", 0);
                brandName = data.getStringExtra("brandName");
                seriesName = data.getStringExtra("series_name");
                ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                if (modelInfo == null)
                    return;

                modelId = modelInfo.getId();
                modelName = modelInfo.getName();
                minRegYear = modelInfo.getMinRegYear();
                maxRegYear = modelInfo.getMaxRegYear();
                minProYear = modelInfo.getMin_make_year();
                maxProYear = modelInfo.getMax_make_Year();

                modelView.setText(modelName);
                AnalyticsTracker.getInstance().trackUserAssessRecord("精准定价", seriesName);
                // Clearing both dates makes the user pick them again within the new model's year
                // bounds.
                clearRegisterDate();
                clearMakeDateAndCarType();
                break;
            case Constant.REQUEST_CITY:
                String newCity = data.getStringExtra("cityName");
                // A result without a city name keeps the previous city.
                if (newCity == null)
                    return;

                cityName = newCity;
                cityView.setText(newCity);
                break;
            case Constant.REQUEST_DATE_NEW:
                makeDate = data.getStringExtra("date");
                productionDateView.setText(makeDate);
                break;
        }
    }

    /**
     * 从vin码识别返回的填充表单数据
     **/
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void fromVinDiscern(VinRecognizeInfo.ModelListInfo modelListInfo) {
        // Removes the sticky copy so that a later registration does not replay it. skipNextLoad
        // stops the next first show from overwriting these values with the cached map.
        EventBus.getDefault().removeStickyEvent(modelListInfo);
        skipNextLoad = true;

        // 车型选择结束
        seriesId = modelListInfo.getSeriesId();
        brandId = modelListInfo.getBrandId();
        modelId = modelListInfo.getModelId();
        modelName = modelListInfo.getModelName();
        modelView.setText(modelName);
        // The VIN result carries the year bounds as strings, parsed with NumberUtils.toInt.
        this.maxRegYear = NumberUtils.toInt(modelListInfo.getMaxRegYear());
        this.minRegYear = NumberUtils.toInt(modelListInfo.getMinRegYear());
        this.maxProYear = NumberUtils.toInt(modelListInfo.getMaxMakeYear());
        this.minProYear = NumberUtils.toInt(modelListInfo.getMinMakeYear());
        clearRegisterDate();
        clearMakeDateAndCarType();
    }

    /**
     * 清空上一次的评估结果
     **/
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void fromReport(EventHolder.EventType eventType) {
        // fromReport and fromOrderList both subscribe to EventType, so each receives every such
        // event. Each removes the sticky event only for its own value and leaves the other value
        // for its subscriber.
        if (eventType != EventHolder.EventType.REPORT_TO_ASSESS) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(eventType);

        // Clears the model, both date bounds, both dates, the usage type, every condition field
        // with its popup index, and the mileage. The city is kept.
        seriesId = 0;
        brandId = 0;
        modelId = 0;
        modelName = "";
        modelView.setText("");
        this.maxRegYear = 0;
        this.minRegYear = 0;
        this.maxProYear = 0;
        this.minProYear = 0;
        clearRegisterDate();
        clearMakeDateAndCarType();
        // 车身颜色
        color = "";
        colorView.setText("");
        // 过户次数
        transferTimes = "";
        buyTimesView.setText("");
        // 工况情况
        workState = "";
        workView.setText("");
        workIndex = -1;
        // 车身内饰
        interior = "";
        trimView.setText("");
        trimIndex = -1;
        paintState = "";
        paintView.setText("");
        paintIndex = -1;
        mileageEdit.setText("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromVinDiscern(AssessModelInfo modelListInfo) {
        // Non-sticky VIN scan result, handled only when its type is 2. Unlike the sticky variant
        // it also clears mileage and does not set skipNextLoad.
        if (modelListInfo.getType() == 2) {
            // vin 码扫描
            seriesId = NumberUtils.toInt(modelListInfo.getSeries_id());
            brandId = NumberUtils.toInt(modelListInfo.getBrand_id());
            modelId = NumberUtils.toInt(modelListInfo.getModel_id());
            modelName = modelListInfo.getModel_name();
            modelView.setText(modelName);
            this.minRegYear = modelListInfo.getMin_reg_year();
            this.maxRegYear = modelListInfo.getMax_reg_year();
            this.minProYear = modelListInfo.getMin_make_year();
            this.maxProYear = modelListInfo.getMax_make_year();
            clearRegisterDate();
            clearMakeDateAndCarType();
            mileageEdit.setText("");
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void fromOrderList(EventHolder.EventType eventType) {
        // A history order carries an AccurateHistoryInfo.DataBean whose params JSON is decoded
        // into the same SheetInfo shape that buildSheetParams writes.
        if (eventType == null || eventType != EventHolder.EventType.HISTORY_TO_ACCURATE) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(eventType);
        AccurateHistoryInfo.DataBean dataBean = (AccurateHistoryInfo.DataBean) eventType.getValue();
        skipNextLoad = true;

        com.google.gson.JsonObject json = dataBean.getParams();
        SheetInfo sheetInfo = new GsonBuilder().create().fromJson(json, SheetInfo.class);
        // The sheet stores a city id, which is turned back into a name. A blank name or the
        // nationwide label leaves the current city untouched.
        String City = Data.getCityName(NumberUtils.toInt(sheetInfo.getCity()));
        if (!CommonUtils.isBlank(City) && !"全国".equals(City)) {
            cityName = City;
            cityView.setText(cityName);
        }
        mileageEdit.setText(sheetInfo.getMile());
        color = sheetInfo.getColor();
        colorView.setText(color);
        // Reverse conversions of those in buildSheetParams, from stored keys back to display
        // labels. The popup indices are reset because no position is recovered. Model and dates
        // are not taken from the history entry.
        transferTimes = CommonUtils.timesAttachFromMain(sheetInfo.getTransfer_times());
        buyTimesView.setText(transferTimes);
        workState = CommonUtils.keyToLevelLabel(sheetInfo.getWork_state());
        workView.setText(workState);
        workIndex = -1;
        interior = CommonUtils.keyToLevelLabel(sheetInfo.getInterior());
        trimView.setText(interior);
        trimIndex = -1;
        paintState = CommonUtils.keyToLevelLabel(sheetInfo.getSurface());
        paintView.setText(paintState);
        paintIndex = -1;
    }

    /**
     * Key under which dataLoader stores the form map. saveState and restoreState must use it and
     * the same entry names.
     */
    public static final String MAP_KEY = "AccurateAssessMap";

    /**
     * Stores every form value as a string. Ints go through String.valueOf and mileage is kept as
     * raw text. restoreState must read back exactly these entry names, including the two
     * production-year ones without the prefix.
     */
    private void saveState() {
        Map<String, String> map = new HashMap<>();
        map.put("accurateBrandId", String.valueOf(brandId));
        map.put("accurateSeriesId", String.valueOf(seriesId));
        map.put("accurateModelId", String.valueOf(modelId));
        map.put("accurateModelName", modelName);
        map.put("accurateMinRegYear", String.valueOf(minRegYear));
        map.put("accurateMaxRegYear", String.valueOf(maxRegYear));
        map.put("accurateCity", cityName);
        map.put("accurateRegisterDate", registerDate);
        map.put("accurateMilesStr", CommonUtils.getTrimmedText(mileageEdit));
        map.put("accurateColor", color);
        map.put("accurateTimes", transferTimes);
        map.put("accurateWork", workState);
        map.put("accurateTrim", interior);
        map.put("accuratePaint", paintState);
        map.put("accurateDate", makeDate);
        map.put("minProYear", String.valueOf(minProYear));
        map.put("maxProYear", String.valueOf(maxProYear));
        map.put("accurateCarType", String.valueOf(carUseType));
        dataLoader.saveMap(MAP_KEY, map);
    }

    private void restoreState() {
        // Reads the map written by saveState, using the same entry names.
        Map<String, String> map = dataLoader.loadMap(MAP_KEY);
        // Numeric values go through toIntOrMax, except the IDs and carUseType, which use NumberUtils.toInt.
        brandId = NumberUtils.toInt(map.get("accurateBrandId"));
        seriesId = NumberUtils.toInt(map.get("accurateSeriesId"));
        modelId = NumberUtils.toInt(map.get("accurateModelId"));
        modelName = map.get("accurateModelName");
        minRegYear = CommonUtils.toIntOrMax(map.get("accurateMinRegYear"));
        maxRegYear = CommonUtils.toIntOrMax(map.get("accurateMaxRegYear"));
        registerDate = map.get("accurateRegisterDate");
        cityName = map.get("accurateCity");
        color = map.get("accurateColor");
        transferTimes = map.get("accurateTimes");
        workState = map.get("accurateWork");
        interior = map.get("accurateTrim");
        paintState = map.get("accuratePaint");
        makeDate = map.get("accurateDate");
        minProYear = CommonUtils.toIntOrMax(map.get("minProYear"));
        maxProYear = CommonUtils.toIntOrMax(map.get("maxProYear"));
        carUseType = NumberUtils.toInt(map.get("accurateCarType"));

        // Shows the usage label only if the static list is already filled, possibly by an earlier
        // instance. Otherwise loadCarTypes labels it when its response arrives.
        for (CarType carType : carTypes) {
            if (carType.getUse_type() == carUseType) {
                carTypeView.setText(carType.getText().split(separator)[0]);
            }
        }
        modelView.setText(modelName);
        firstRegView.setText(registerDate);
        mileageEdit.setText(map.get("accurateMilesStr"));
        // A cached city is dropped when Data no longer yields a positive id for it. Without a
        // cached city, the initial city from dataLoader is used, or an empty string when there is
        // none.
        if (CommonUtils.isNotEmpty(cityName)) {
            // 检查缓存中的城市是否是最新的
            if (Data.getCityID(cityName) <= 0) {
                cityName = "";
            }
        } else {
            cityName = dataLoader.getInitCity();
            if (!CommonUtils.isNotEmpty(cityName))
                cityName = "";
        }
        cityView.setText(cityName);
        // 车身颜色
        colorView.setText(color);
        // 过户次数
        buyTimesView.setText(transferTimes);
        // 工况情况
        workView.setText(workState);
        // 车身内饰
        trimView.setText(interior);
        // 外观
        paintView.setText(paintState);
        // 出厂时间

        productionDateView.setText(makeDate);
    }

    /**
     * Serialises the form into the request sheet. Ids become strings, the city id and its province
     * id are looked up from the city name, condition labels are read from the views and turned
     * into keys, type is fixed at "1", and car_type comes from carUseType.
     */
    private String buildSheetParams() {
        SheetInfo params = new SheetInfo();
        params.setBrand(brandId + "");
        params.setSeries(seriesId + "");
        params.setModel(modelId + "");
        int cityId = Data.getCityID(cityName);
        params.setCity(cityId + "");
        String provID = Data.getCityProvinceID(cityId) + "";
        params.setProv(provID);
        params.setReg_date(registerDate);
        params.setMile(CommonUtils.getTrimmedText(mileageEdit));
        params.setColor(color);

        // 枚举数据转换
        params.setTransfer_times(CommonUtils.timesMainFromAttach(buyTimesView.getText().toString().trim()));
        params.setWork_state(CommonUtils.levelToKey(workView.getText().toString().trim()));
        params.setInterior(CommonUtils.levelToKey(trimView.getText().toString().trim()));
        params.setSurface(CommonUtils.levelToKey(paintView.getText().toString().trim()));
        params.setMake_date(makeDate);
        params.setType("1");
        params.setCar_type(String.valueOf(carUseType));
        return JsonUtils.toJson(params);
    }

    /**
     * Posts the sheet to the check endpoint with a fixed merchant type. Status "1" offers to pay
     * an existing unpaid order and status "2" offers the already-paid report. An empty status
     * creates a new order, and any other status shows nothing. A failed base status only closes
     * the loading dialog.
     */
    private void requestCheckPricing() {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("params", this.params);
        params.put("mch_type", "che300_c2c");
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/check_pricing", params)
                // 先在继续工作在Schedulers.io()队列, 所以我们可以在请求在后台线程进行处理
                .subscribeOn(Schedulers.io())
                // 还原结果到Android主线程, 以便在UI上使用结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    loadingDialog.dismiss();
                    if (CommonUtils.parseBaseJson(response.toString()).isStatus()) {
                        JsonObject jsonObject = response.getAsJsonObject("data");
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<AccurateCheckInfo>() {
                            }.getType();
                            AccurateCheckInfo accurateCheckInfo = gson.fromJson(jsonObject.toString(), type);
                            String price = accurateCheckInfo.getPrice();
                            String order_id = accurateCheckInfo.getOrder_id();
                            if (CommonUtils.isNotEmpty(accurateCheckInfo.getStatus())) {
                                if ("1".equals(accurateCheckInfo.getStatus())) {
                                    showCheckDialog(getNaviActivity(), "", "您有一条该车辆的未支付订单，支付成功后可查看报告", "前去支付", false, price, order_id);
                                } else if ("2".equals(accurateCheckInfo.getStatus())) {
                                    showCheckDialog(getNaviActivity(), "", "您已支付过该车辆，可以免支付查看报告", "查看报告", false, price, order_id);
                                }
                            } else {
                                createPricingOrder();
                            }
                        }
                    }
                }, throwable -> {
                    loadingDialog.dismiss();
                    showToast(getResources().getString(R.string.network_error_new));
                });
    }

    private void createPricingOrder() {
        // Disabled while the order request is in flight, so repeated taps cannot create several
        // orders. It is re-enabled in both the success and the error callback.
        startButton.setClickable(false);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("params", this.params);
        params.put("mch_type", "che300_c2c");
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/pricing_order_create", params)
                // 先在继续工作在Schedulers.io()队列, 所以我们可以在请求在后台线程进行处理
                .subscribeOn(Schedulers.io())
                // 还原结果到Android主线程, 以便在UI上使用结果
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    startButton.setClickable(true);
                    loadingDialog.dismiss();
                    if (CommonUtils.parseBaseJson(response.toString()).isStatus()) {
                        JsonObject jsonObject = response.getAsJsonObject("data");
                        if (jsonObject != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<AccuAssessCreateOrderResultBean>() {
                            }.getType();
                            AccuAssessCreateOrderResultBean createErrorInfo = gson.fromJson(jsonObject.toString(), type);
                            // Requires an order id first and then a price, showing a separate
                            // notice for each. Only with both does it open the pay screen, marked
                            // as coming from this entrance.
                            if (!CommonUtils.isNotEmpty(createErrorInfo.getOrder_id())) {
                                new BaseDialogBuilder(getActivity()).setMessage("订单号不能为空").setTitle("提示").hideButtons().setPositiveText("我知道了").create().show();
                            } else if (!CommonUtils.isNotEmpty(createErrorInfo.getPrice())) {
                                new BaseDialogBuilder(getActivity()).setMessage("信息不能为空").setTitle("提示").hideButtons().setPositiveText("我知道了").create().show();
                            } else {
                                AnalyticsTracker.reportKeyValueEvent("进入精准定价支付页面", "来源", "精准定价查询页");
                                Intent intent = new Intent(getActivity(), AccurateDingJiaPayActivity.class);
                                intent.putExtra("order_id", createErrorInfo.getOrder_id());
                                intent.putExtra("price", createErrorInfo.getPrice());
                                intent.putExtra("params", this.params);
                                intent.putExtra("modelName", modelView.getText());
                                intent.putExtra("fromAssessEntrance", true);
                                startActivity(intent);
                            }
                        }
                    }
                }, throwable -> {
                    startButton.setClickable(true);
                    loadingDialog.dismiss();
                    showToast(getResources().getString(R.string.network_error_new));
                });

    }

    /**
     * The button action is chosen by comparing buttonText with the two labels that
     * requestCheckPricing passes, "前去支付" for pay and "查看报告" for report. Any other text gives a
     * button that does nothing.
     */
    public void showCheckDialog(Activity act, String mode, String message, String buttonText, boolean isPayFromInvoice, String price, String orderId) {
        new BaseDialogBuilder(act)
                .setMessage(message)
                .setTitle("提示")
                .setPositiveText(buttonText)
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonText.equals("前去支付")) {
                            openPayPage(orderId, price);
                        } else if (buttonText.equals("查看报告")) {
                            openPriceReport();
                        }
                    }
                }).create().show();
    }

    /**
     * Sends the same extras as the new-order path except fromAssessEntrance. It reuses the params
     * field from the last submit.
     */
    public void openPayPage(String orderId, String price) {
        AnalyticsTracker.reportKeyValueEvent("进入精准定价支付页面", "来源", "精准定价查询页");
        Intent intent = new Intent(getActivity(), AccurateDingJiaPayActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("price", price);
        intent.putExtra("params", params);
        intent.putExtra("modelName", modelView.getText());
        startActivity(intent);

    }

    /**
     * The report screen receives only the sheet JSON from the last submit.
     */
    public void openPriceReport() {
        Intent intent = new Intent(getActivity(), AccuratePriceActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * Stays null until a banner list with at least one entry arrives, and setUserVisibleHint keeps
     * retrying while it is empty.
     */
    private String bannerUrl = null;

    public void loadBanner() {
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "accurate_pricing_top");
        // Requests the banners for this page's top position. The callback returns Unit, so
        // onBannerLoaded returns null.
        BannerLoader.loadBanners(getContext(), params, bannerInfo -> onBannerLoaded(bannerInfo));
    }

    private Unit onBannerLoaded(BannerInfo bannerInfo) {
        // Uses only the first banner and shows a local placeholder image while it loads. A click
        // listener is attached only when the banner has a non-empty link.
        List<BannerInfo.BannerBean> bannerBeanList = bannerInfo.getAccurate_pricing_top();
        if (null != bannerBeanList && bannerBeanList.size() > 0) {
            BannerInfo.BannerBean bannerBean = bannerBeanList.get(0);
            bannerUrl = bannerBean.getImage_url();
            ImageUtils.load(bannerUrl, bannerImage,
                    ImageUtils.DisplayOptionsFactory.forResource(R.drawable.precision_pricing_image_nor));
            String link = bannerBean.getLink();
            if (!CommonUtils.isNotEmpty(link)) {
                return null;
            }
            bannerImage.setOnClickListener(v -> onBannerClick(bannerBean, link, v));
        }
        return null;
    }

    private void onBannerClick(BannerInfo.BannerBean bannerBean, String link, View v) {
        // When the banner has a non-empty tracking event, it is tracked and its value is passed on
        // to the route. Otherwise the route gets null. need_login equal to 1 makes routeWithLogin
        // require login first.
        if (bannerBean.getEvent() != null && bannerBean.getEvent().notNulll()) {
            bannerBean.getEvent().oneZhugeTrack();
            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getActivity()).url(link), bannerBean.getNeed_login() == 1,
                    bannerBean.getEvent().getValue());
        }
        else {
            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(getActivity()).url(link), bannerBean.getNeed_login() == 1, null);
        }
    }

}
