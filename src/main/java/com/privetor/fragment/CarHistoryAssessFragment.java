/*
 * Runs the vehicle-history order form: the user supplies a VIN (typed, scanned or filled by other
 * screens), a model, a city, a first-registration date, a mileage, and where needed an engine
 * number and a driving-license photo. VinTextWatcher normalises the VIN text, and once it reaches
 * 17 characters onVinChanged calls queryVehicleSupport. That server check fills twoInfo and
 * lastCheckedVin, shows or hides the engine-number and photo sections, and sets the status and
 * error texts. Choosing a model sets brandText, whose watcher runs the same check by series.
 * validateAndSubmit reads all of this shared state in a fixed order and, behind a login gate,
 * calls submitOrder, which either offers an existing report or opens payment and then the order
 * screen.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import rx.Subscriber;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.component.DebounceTextWatcher;
import com.privetor.component.DecimalInputWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.BaseJson;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DefaultInfo;
import com.privetor.data.ModelInfo;
import com.privetor.data.MtncOrder;
import com.privetor.data.TwoInfo;
import com.privetor.data.VinInfo;
import com.privetor.data.assess.AssessModelInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.home.HomeZhugeEvent;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpRequests;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.ClipboardVinHelper;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.UiHelper;
import com.privetor.util.VinCameraHelper;
import com.privetor.util.VinKeyboardHelper;
import com.ralrevel.toc.helper2.BusinessInfoHelper;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.helper2.VinLicenseHelper;
import com.ralrevel.toc.helper2.VinPicPreviewPopup;
import com.ralrevel.toc.helper2.BannerLoader;
import com.ralrevel.toc.keyboard.EngineKeyboardPanel;
import com.ralrevel.toc.keyboard.VisibilityListener;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.util.LifecycleScopes;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.module.orc.VinOcrHelper;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.branerio.result.RxActivityResult;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车历史首页
 */
public class CarHistoryAssessFragment extends BaseFragment implements VisibilityListener {

    private static final String CONDITION_MAP_KEY = "HistoryAssessConditionMap";

    EditText vinInput;
    private TextView dateText = null;
    private TextView brandText = null;
    private TextView cityText = null;
    private EditText mileageInput = null;
    private TextView submitButton = null;

    /**
     * Zero means nothing chosen yet: a zero seriesId stops both checkVehicleSupport and
     * validateAndSubmit. The year bounds come from the chosen model and are passed to the date
     * picker only when they form a valid range.
     */
    private int brandId = 0, seriesId = 0, modelId = 0, minRegYear = 0, maxRegYear = 0;
    private String modelName = "", cityName = "", regDate = "", mileAge = "";
    /**
     * Compact VIN that the server last accepted. The "-1" value cannot equal any 17-character VIN,
     * so it means no accepted VIN. It is reset when the VIN becomes shorter than 17 or the server
     * rejects it, and validateAndSubmit requires it to equal the current VIN.
     */
    private String lastCheckedVin = "-1";
    /**
     * Holds what the server recognised from the VIN as strings: series name in main, series id in
     * attach and brand id in other. All three are emptied while the VIN is short or after a
     * rejection. They preset the model picker and drive the series-mismatch checks.
     */
    private TwoInfo twoInfo = new TwoInfo();
    /**
     * Preview popup for scanned images, anchored on the banner view. It is created only in
     * initViews, so the visibility callbacks check it for null before use.
     */
    private VinPicPreviewPopup scanPhotoHelper;
    ImageView clearVinButton;
    ImageView clearEngineNoButton;
    TextView statusText;
    CheckBox agreementCheckBox;
    EditText engineNoInput;
    RelativeLayout engineNoLayout;
    private TextView vinErrorText;
    private static final int MSG_SHOW_MESSAGE = 5;
    /**
     * Main-thread handler shared with the mileage editor-action listener and the engine-number
     * debounce watcher. Message 5 dismisses the loading dialog and toasts the String in obj.
     * Message 41 runs the full submit validation.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached, so they are dropped rather than
            // touching the dialog or views.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == MSG_SHOW_MESSAGE) {
                loadingDialog.dismiss();
                String message = (String) msg.obj;
                showToast(message);
            } else if (msg.what == 41) {
                validateAndSubmit();
            }
        }
    };
    /**
     * Result of the last successful scan. It waits here until a VIN check asks for a license
     * photo, and then its image file is uploaded and the field is cleared. A failed scan nulls it
     * so an older image is not uploaded.
     */
    private VinInfo selectedVinInfo;
    /**
     * Last rejection text from a VIN check. While it is non-empty, tapping the photo area only
     * shows this text. A later check that returns a msg clears it.
     */
    private String errorMessage;
    private String brandName;
    private String seriesName;

    /**
     * True while the fragment is not shown. Scan and check callbacks then skip toasts and the
     * preview popup.
     */
    private boolean isInvisible = false;
    private RelativeLayout photoLayout;
    private ImageView licensePhotoView;
    private ImageUtils.DisplayOptions placeholderImage = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.uploading_driving_license);
    private LinearLayout photoProgressLayout;
    /**
     * Server URL of the uploaded license photo. It is cleared when an upload starts and set only
     * after the server accepts the file, and it is sent as license_pic.
     */
    private String licensePicUrl;
    /**
     * Compact VIN whose license photo was last accepted. onVinChanged compares against it to reset
     * the photo when the VIN changes, and the support check uses it to redisplay that photo for
     * the same VIN.
     */
    private String lastVin = "";
    private ImageView vinHelpIcon;
    private TextView vinHelpText;
    /**
     * Last message from a successful VIN check. It is written back into statusText whenever a new
     * upload starts, replacing any earlier red error.
     */
    private String statusMessage;


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_history_assess,
                container, false);
    }

    /**
     * Stays null until a banner image URL arrives, and setUserVisibleHint keeps retrying
     * loadBanner while it is empty.
     */
    private String bannerImageUrl = null;

    /**
     * The banner load is tried on every visible call until an image URL is known, and that happens
     * even before initViews. The popup work needs scanPhotoHelper, so it is skipped until views
     * exist. Leaving the screen closes any open preview.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !CommonUtils.isNotEmpty(bannerImageUrl)) {
            loadBanner();
        }
        if (scanPhotoHelper == null) {
            return;
        }
        isInvisible = !isVisibleToUser;
        if (!isVisibleToUser) {
            scanPhotoHelper.dismissPopup();
        }
    }

    /**
     * The Android argument here is the hidden flag despite its parameter name, so storing it
     * directly keeps isInvisible true while hidden, matching setUserVisibleHint. Becoming hidden
     * also closes the preview popup.
     */
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        if (scanPhotoHelper == null) {
            return;
        }
        isInvisible = isVisibleToUser;
        if (isVisibleToUser) {
            scanPhotoHelper.dismissPopup();
        }
    }

    /**
     * Single click handler for every view that initViews registers with this fragment. Each case
     * either starts a picker whose result arrives in onActivityResult, or acts on the form
     * directly.
     */
    public void onClick(View view) {
        FragmentActivity act = getActivity();
        switch (view.getId()) {
            case R.id.ll_qccity:
                Intent citychoice = new Intent();
                citychoice.setClass(act, GetAllCityActivity.class);
                citychoice.putExtra("getAll", false);
                startActivityForResult(citychoice, Constant.REQUEST_CITY);
                break;
            case R.id.ll_qcpinpai:
                Intent intent = new Intent();
                Map<String, String> conditionMap = new HashMap<>();
                // Once a VIN check has recognised both brand and series, the picker opens with
                // them preselected. The map goes through the Intent as a Serializable HashMap.
                if (!CommonUtils.isBlank(twoInfo.getOther()) && !CommonUtils.isBlank(twoInfo.getAttach())) {
                    conditionMap.put("brand", twoInfo.getOther());// brand
                    conditionMap.put("series", twoInfo.getAttach());// series
                    conditionMap.put("series_name", twoInfo.getMain());
                    intent.putExtra("NewCarSearchMap", (Serializable) conditionMap);
                }
                intent.setClass(getActivity(), CarSelectorActivity.class
                );
                intent.putExtra("category", "default");
                // The picker is asked to go down to the model level. Its answer is handled in
                // onActivityResult under REQUEST_MODEL.
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_MODEL);
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;
            case R.id.ll_spshijian:
                // A model must be chosen first because the date picker's year bounds come from
                // that model.
                if (brandText.getText() == null || brandText.getText().length() == 0) {
                    showToast("");
                    return;
                }

                Intent dateIntent = new Intent(act, DateActivity.class);
                // This uses the non-short-circuit & on two booleans, which gives the same result
                // as && here. For example, min 2015 and max 2020 are passed on, while min 0 opens
                // the picker with no bounds.
                if (minRegYear > 0 & maxRegYear >= minRegYear) {
                    dateIntent.putExtra("minRegYear", minRegYear);
                    dateIntent.putExtra("maxRegYear", maxRegYear);
                }
                dateIntent.putExtra("title", "选择上牌时间");
                dateIntent.putExtra("needShowMore", true);
                startActivityForResult(dateIntent, Constant.REQUEST_DATE);
                break;
            case R.id.ll_xslicheng:
                UiHelper.focusAndShowKeyboard(mileageInput);
                break;
            case R.id.submit_button:
                validateAndSubmit();
                break;

            // The view with this id is the engine-number clear button (clearEngineNoButton), so
            // this clears the engine number, not the VIN.
            case R.id.clear_vin_button:
                engineNoInput.setText("");
                break;
            case R.id.iv_scan:
                new Tracker().putParam("", "").onEvent("");
                // Scan flow: the loading dialog shows at start, and success fills the VIN and
                // engine number. Setting the VIN text fires VinTextWatcher, which starts the
                // support check. The preview and recognised toast appear only if an image file
                // exists and the screen is shown.
                VinOcrHelper.startVinScan(getActivity(),"","",new VinOcrHelper.ScanCallback() {
                    @Override
                    public void onStart() {
                        loadingDialog.setMessage("正在识别，请稍候...");
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(VinInfo vinInfo) {
                        // Kept so that a check which asks for a license photo can upload this
                        // scanned image automatically.
                        selectedVinInfo = vinInfo;
                        vinInput.setText(vinInfo.getVin());
                        engineNoInput.setText(vinInfo.getEngine_num());
                        loadingDialog.dismiss();
                        if(vinInfo.getFile()!=null && !isInvisible){
                            VinOcrHelper.showRecognizedToast(getContext());
                            scanPhotoHelper.show(vinInfo.getFile().getAbsolutePath());
                        }
                    }

                    @Override
                    public void onFailure(String toastMsg, String imgPath) {
                        // Cleared on failure so the support check cannot upload an earlier scan's
                        // image.
                        selectedVinInfo = null;
                        loadingDialog.dismiss();
                        if (!isInvisible) {
                            showToast(toastMsg);
                            scanPhotoHelper.show(imgPath);
                        }
                    }
                });
                break;
            // Clearing the VIN goes through VinTextWatcher, which resets the recognised series
            // data and lastCheckedVin.
            case R.id.clear_vin_image_button:
                vinInput.setText("");
                break;
            case R.id.licence_help_text:
            case R.id.licence_help_icon:
                CommonUtils.openLink(DataLoader.getServerURL() + "", getContext(), "车架号在哪找", false);
                break;
            case R.id.ll_vin:
                vinInput.clearFocus();
                break;
            case R.id.ll_agreement:
                // A tap anywhere on the agreement row toggles the checkbox.
                if (agreementCheckBox.isChecked()){
                     agreementCheckBox.setChecked(false);

                }else {
                    agreementCheckBox.setChecked(true);
                }
                break;
            case R.id.tv_user_protocol:
                Intent protocolIntent = new Intent(getActivity(), SimpleWebViewActivity.class);
                protocolIntent.putExtra("url","https://www.vehicle-report.example/activity/history_pricing_agreement.html");
                startActivity(protocolIntent);
                break;
            case R.id.iv_question:
                CommonUtils.openLink(DataLoader.getCarHisExampleURL(), getActivity(), "", false);
                break;
            case R.id.rl_photo:
                // A photo may be taken only when the VIN has not been rejected and has exactly 17
                // characters once the display spaces are removed.
                if (CommonUtils.isNotEmpty(errorMessage)) {
                    showToast(errorMessage);
                    return;
                }
                if (vinInput.getText().toString().replace(" ", "").length() != 17) {
                    showToast("");
                    return;
                }
                VinCameraHelper.requestVinCamera(getActivity(), new VinCameraHelper.CameraCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Puts the placeholder back and shows the progress overlay before the new
                        // upload starts.
                        licensePhotoView.setImageResource(R.drawable.uploading_driving_license);
                        photoProgressLayout.setVisibility(View.VISIBLE);
                        uploadDrivingLicense(file);
                        Log.e("", file.getAbsolutePath());
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e("", errorMsg);
                    }
                });

                break;
        }
    }

    /**
     * Posts the photo and the compact VIN as a multipart form, and OkHttp calls back on a
     * background thread. The JSON is parsed there, and the UI changes are posted to the UI thread
     * only while an activity is attached. licensePicUrl is nulled first, so a submit during the
     * upload cannot send the previous photo.
     */
    private void uploadDrivingLicense(File vinFile) {
        if (statusMessage!=null){
            statusText.setText(statusMessage);
            statusText.setTextColor(0xff666666);
        }
        loadingDialog.setMessage("正在识别，请稍候...");
        loadingDialog.show();
        licensePicUrl = null;
        // An empty username is sent when no user is logged in.
        String username = isLoggedIn() ? UserInfoHelper.getUsername() : "";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_type", "android")
                .addFormDataPart("", "")
                .addFormDataPart("app_version", CommonUtils.getVersionName(getActivity()))
                .addFormDataPart("", vinInput.getText().toString().replace(" ", ""))
                .addFormDataPart("", HttpRequests.fileNamePart(vinFile.getName()), RequestBody.create(MediaType.parse("image/*"), vinFile))
                .addFormDataPart("type", "2")
                .addFormDataPart("", username)
                .addFormDataPart("device_id", CommonUtils.getAppInfoByType(2, getActivity()))
                .build();
        String deckang = DataLoader.getOpenURL() + "api/drivelicense/upload_check";
        // enqueue runs the request asynchronously, so neither callback runs on the main thread.
        Call downloadCall = HttpRequests.newCall(HttpRequests.buildRequest(deckang, requestBody));
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", "error");
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Views may only be changed on the UI thread, and a detached fragment has no
                    // activity, so the error is dropped then.
                    activity.runOnUiThread(() -> showNetworkError());
                }
            }

            private void showNetworkError() {
                statusText.setText("网络断开了，请检查后重新上传");
                statusText.setTextColor(0xFFFF4433);
                showToast("网络开小差了，请检查网络！");
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the OkHttp thread, so the UI thread only applies
                // the parsed result.
                String result = response.body().string();

                DefaultInfo defaultInfo = JsonUtils.fromJson(result, DefaultInfo.class);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> handleUploadResult(defaultInfo));
                }
            }


            private void handleUploadResult(DefaultInfo result) {
                // If the reply could not be parsed, only the loading dialog is closed and the
                // status text is left as it was.
                if (result == null) {
                    loadingDialog.dismiss();
                    return;
                }
                // Code 1 with data means the server accepted the photo: its URL is stored and
                // loaded into the preview. Any other reply keeps licensePicUrl null and shows the
                // server message in red.
                if (result.getCode() == 1 && result.getData() != null) {
                    DefaultInfo.DataBean data = result.getData();
                    licensePicUrl = data.getUrl();
                    ImageUtils.load(licensePicUrl, licensePhotoView, placeholderImage, new ImageUtils.LoadCallback() {
                        @Override
                        public void onLoadStart() {
                            loadingDialog.dismiss();
                            // Records which VIN this photo belongs to, so that a later change of
                            // VIN resets the photo and a recheck of the same VIN can reuse it.
                            lastVin = vinInput.getText().toString().replace(" ", "");
                            showToast(result.getMsg());
                            photoProgressLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadEnd() {

                        }
                    });

                } else {
                    loadingDialog.dismiss();
                    statusText.setText(result.getMsg());
                    statusText.setTextColor(0xFFFF4433);
                }
            }
        });
    }

    @Override
    public void initViews() {
        LoadingDialog loadingDialog = new LoadingDialog(getNaviActivity());
        this.loadingDialog = loadingDialog;
        ImageView questionImage = this.rootView.findViewById(R.id.iv_question);
        questionImage.setOnClickListener(this);
        cityText = this.rootView.findViewById(R.id.qccity);
        brandText = this.rootView.findViewById(R.id.qcpinpai);
        brandText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to brandText, such as after a model pick, rechecks support for the
                // chosen series.
                checkVehicleSupport();
            }
        });
        dateText = this.rootView.findViewById(R.id.spshijian);
        // 时间选择器不能弹起输入法
        dateText.setInputType(InputType.TYPE_NULL);
        vinErrorText = this.rootView.findViewById(R.id.tv_error);
        mileageInput = this.rootView.findViewById(R.id.xslicheng);
        mileageInput.setOnEditorActionListener(new SearchEditorActionListener(messageHandler));
        // Mileage is filtered by DecimalInputWatcher, and the editor action goes through
        // messageHandler.
        mileageInput.addTextChangedListener(new DecimalInputWatcher(mileageInput));

        mileageInput.setOnFocusChangeListener(new HintFocusListener());
        photoLayout = this.rootView.findViewById(R.id.rl_photo);
        photoLayout.setOnClickListener(this);
        licensePhotoView = this.rootView.findViewById(R.id.iv_photo);
        photoProgressLayout = this.rootView.findViewById(R.id.photo_progress_ll);
        vinInput = this.rootView.findViewById(R.id.vin_et);
        vinInput.setOnClickListener(this);
        clearVinButton = this.rootView.findViewById(R.id.clear_vin_image_button);
        clearVinButton.setOnClickListener(this);
        clearEngineNoButton = this.rootView.findViewById(R.id.clear_vin_button);
        clearEngineNoButton.setOnClickListener(this);
        statusText = this.rootView.findViewById(R.id.licence_message_tv);
        agreementCheckBox = this.rootView.findViewById(R.id.checkbox);
        agreementCheckBox.setChecked(true);
        engineNoInput = this.rootView.findViewById(R.id.engine_no_et);
        engineNoInput.setOnFocusChangeListener(new HintFocusListener());
        engineNoLayout = this.rootView.findViewById(R.id.engine_no_layout);
        this.rootView.findViewById(R.id.ll_vin).setOnClickListener(this);
        vinHelpIcon = this.rootView.findViewById(R.id.licence_help_icon);
        vinHelpIcon.setOnClickListener(this);
        vinHelpText = this.rootView.findViewById(R.id.licence_help_text);
        vinHelpText.setOnClickListener(this);
        this.rootView.findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_agreement).setOnClickListener(this);
        this.rootView.findViewById(R.id.iv_scan).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_qcpinpai).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_qccity).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_spshijian).setOnClickListener(this);
        this.rootView.findViewById(R.id.ll_xslicheng).setOnClickListener(this);
        this.rootView.findViewById(R.id.rl_vin_tip).setOnClickListener(this);
        submitButton = this.rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        this.rootView.findViewById(R.id.ll_go2_vin).setOnClickListener(view -> {

            openVinDiscern(view);
        });


        // 绑定车架号、表单输入监听
        bindInputListeners();
        // While the engine-number keyboard panel shows or hides, onVisibilityChanged toggles the
        // activity's root bar.
        new EngineKeyboardPanel(getActivity(), engineNoInput).setVisibilityListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View previewAnchorView = this.rootView.findViewById(R.id.iv_banner);
        // Scan previews pop up anchored on the banner image.
        scanPhotoHelper = new VinPicPreviewPopup(previewAnchorView);

        VinLicenseHelper.reset();
    }

    /**
     * 进入车型识别
     */
    private void openVinDiscern(View view) {
        //进入车型识别页面
        AnalyticsTracker.reportKeyValueEvent("进入车型识别页面", "", "");

        Intent intent = new Intent(view.getContext(), VinDiscernActivity.class);
        intent.putExtra("fromDj",3);
        intent.putExtra("openCamera",true);
        startActivity(intent);
    }

    @Override
    public void onRefresh2() {
        // A refresh only re-binds the notice text.
        showAssessNotice();
    }

    /**
     * 提示文本隐藏时为其绑定业务信息
     */
    private void showAssessNotice() {
        TextView textView = rootView.findViewById(R.id.assess_notice_tv);
        // The business info is bound only while the notice is still hidden. The null check allows
        // layouts that lack this view.
        if (textView != null && textView.getVisibility() == View.GONE) {
            BusinessInfoHelper.bindBusinessInfo("7", textView);
        }
    }

    /**
     * Despite its name, this only hands vinInput to ClipboardVinHelper to fill the VIN from the
     * clipboard.
     */
    public void hideKeyboard() {
        ClipboardVinHelper.fillVinFromClipboard(vinInput, getActivity());
    }

    /**
     * Runs the checks in a fixed order, and the first failure shows a toast (often shaking the
     * field) and stops. The model comes first, then VIN validity and its match with the chosen
     * series, then the engine number, photo, city, date, mileage and agreement. Only when all pass
     * is submitOrder(true) wrapped in the login gate.
     */
    private void validateAndSubmit() {

        if (seriesId == 0) {
            if (statusText.getCurrentTextColor() == Color.parseColor("")) {
                showToast(statusText.getText().toString());
                return;
            }
            showToast("");
            UiHelper.shakeView(brandText);
            return;
        }
        // This text is visible after a series mismatch or a failed series check, and its message
        // is repeated.
        if (vinErrorText.getVisibility() == View.VISIBLE) {
            showToast(vinErrorText.getText().toString());
            return;
        }
        if (vinInput.getText().toString().replace(" ", "").length() < 17) {
            showToast("");
            return;
        }
        // An empty series id from the VIN check means the VIN is not recognised yet or was
        // rejected, and the status text then holds the reason.
        if (!CommonUtils.isNotEmpty(twoInfo.getAttach())) {
            showToast(statusText.getText().toString());
            return;
        }
        // For example, seriesId 123 with a recognised series "456" is blocked here.
        if (!String.valueOf(seriesId).equals(twoInfo.getAttach())) {
            showToast("车架号识别出的车系与您所选择的不一致，请修改车辆型号或车架号");
            return;
        }

        // The VIN was edited after its last accepted check, or the new check has not answered yet.
        // The status line is shaken instead of submitting.
        if (!lastCheckedVin.equals(vinInput.getText().toString().replace(" ", ""))) {
            UiHelper.shakeView(statusText);
            return;
        }

        // An engine number is required only while its section is visible.
        if (engineNoLayout.getVisibility() == View.VISIBLE) {
            String engineNo = engineNoInput.getText().toString();
            if (CommonUtils.isBlank(engineNo)) {
                showToast("请输入发动机号");
                UiHelper.shakeView(engineNoLayout);
                return;
            }
        }

        // All three must hold: the photo section is shown, there is no uploaded URL, and the
        // progress overlay is still up (it hides once an image loads).
        if (photoLayout.getVisibility() == View.VISIBLE && CommonUtils.isBlank(licensePicUrl) && photoProgressLayout.getVisibility() == View.VISIBLE) {
            showToast("请上传行驶证照片");
            return;
        }

        if (!CommonUtils.isNotEmpty(cityName)) {
            showToast("请选择所在城市");
            UiHelper.shakeView(cityText);
            return;
        }
        if (regDate.isEmpty()) {
            showToast("请选择首次上牌");
            UiHelper.shakeView(dateText);
            return;
        }
        if (TextUtils.isEmpty(CommonUtils.getTrimmedText(mileageInput))) {
            showToast("请填写行驶里程");
            UiHelper.shakeView(mileageInput);
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            showToast("请同意《用户协议》");
            return;
        }

        // The city is saved before the mileage check, so it is kept even when the mileage is then
        // refused.
        dataLoader.saveCity("AssessFragmentCity", cityName);

        float miles = CommonUtils.toFloatOrMax(CommonUtils.getTrimmedText(mileageInput));
        // Only values strictly between 0 and 100 that do not end in a dot pass: "12.5" passes,
        // while "0", "100" and "12." are refused.
        if (miles <= 0 || miles >= 100 || CommonUtils.getTrimmedText(mileageInput).endsWith(".")) {
            showToast(getString(R.string.invalid_miles));
            UiHelper.shakeView(mileageInput);
            return;
        }

        // The submission is wrapped in a ReportableEvent and handed to LoginManager.startLogin,
        // and that event sends the order with the report check on.
        LoginManager.startLogin(getContext(), new ReportableEvent() {
            @Override
            public void run() {
                submitOrder(true);
            }
        });
    }

    /**
     * Used whenever the model changes, because the allowed registration years depend on the model.
     */
    private void clearRegDate() {
        dateText.setText("");
        regDate = "";
    }

    /**
     * Only RESULT_OK results are applied, and the request code picks which field gets the returned
     * value.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Constant.REQUEST_MODEL:
                // The ids are copied before modelInfo is checked. A result without modelInfo
                // therefore still changes brandId and seriesId but not brandText, and no support
                // recheck runs.
                brandId = intent.getIntExtra("brandId", 0);
                seriesId = intent.getIntExtra("seriesId", 0);
                brandName = intent.getStringExtra("brandName");
                seriesName = intent.getStringExtra("series_name");
                ModelInfo modelInfo = (ModelInfo) intent
                        .getSerializableExtra("modelInfo");
                if (modelInfo == null) {
                    return;
                }
                modelId = modelInfo.getId();
                modelName = modelInfo.getName();
                minRegYear = modelInfo.getMinRegYear();
                maxRegYear = modelInfo.getMaxRegYear();
                // Setting this text fires the brandText watcher, which runs checkVehicleSupport
                // with the new ids.
                brandText.setText(modelName);
                AnalyticsTracker.getInstance().trackUserAssessRecord("", seriesName);
                clearRegDate();
                break;
            case Constant.REQUEST_DATE:
                regDate = intent.getStringExtra("date");
                dateText.setText(regDate);
                break;
            case Constant.REQUEST_CITY:
                String city = intent.getStringExtra("cityName");
                // A result without a city name leaves the current city untouched.
                if (city == null) {
                    return;
                }
                cityName = city;
                cityText.setText(cityName);
                break;
        }
    }

    /**
     * The button stays unclickable until one of the callbacks re-enables it, which stops double
     * orders. checkReport is true from validation and false when the user asks to check again from
     * the existing-report dialog.
     */
    private void submitOrder(boolean checkReport) {
        submitButton.setClickable(false);
        AnalyticsTracker.getInstance().trackCarHistoryStartAssess("");
        loadingDialog.setMessage("");
        loadingDialog.show();
        // The server takes a city id, looked up here from the chosen city name.
        int cityId = Data.getCityID(cityName);

        float miles = CommonUtils.toFloatOrMax(CommonUtils
                .getTrimmedText(mileageInput));
        Map<String, String> params = new HashMap<>();
        params.put("", vinInput.getText().toString().replace(" ", ""));
        // An engine number is sent only while its section is shown and has text.
        if (engineNoLayout.getVisibility() == View.VISIBLE && CommonUtils.isNotEmpty(engineNoInput.getText().toString())) {
            params.put("engine_no", engineNoInput.getText().toString());
        }
        // The helper gets trimmed text that still contains the inner display spaces, unlike the
        // compact VIN sent above.
        if (VinLicenseHelper.needsUpload(vinInput.getText().toString().trim())) {
            params.put("", VinLicenseHelper.getLicenseModel().getPic_path());
        }
        params.put("brand_id", brandId + "");
        params.put("series_id", seriesId + "");
        params.put("model_id", modelId + "");
        params.put("city_id", cityId + "");
        params.put("reg_date", regDate);
        params.put("check_license", "1");// 开启行驶证照片校验
        params.put("check_report", checkReport ? "1" : "0");// 可能重查
        // Null while no photo is uploaded, and a HashMap accepts the null value.
        params.put("license_pic", licensePicUrl);// 行驶证照片地址
        // Sent as the float's string form: "12.5" gives "12.5" and "3" gives "3.0".
        params.put("mile_age", String.valueOf(miles));

        // The request runs on the io scheduler and its result is delivered on the Android main
        // thread, so the callbacks may touch views.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/vc_history_order_create", params).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitButton.setClickable(true);
                        loadingDialog.dismiss();
                        showToast(getResources().getString(
                                R.string.network_error_new));
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((com.google.gson.JsonObject) response);
                    }

                    public void handleResponse(com.google.gson.JsonObject response) {
                        submitButton.setClickable(true);
                        loadingDialog.dismiss();
                        BaseJson json = CommonUtils.parseBaseJson(response.toString());
                        // On success the order JSON is parsed. An already-queried VIN opens the
                        // choice dialog; otherwise license state is reset and payment opens. On
                        // failure the server message is shown.
                        if (json.isStatus()) {
                            MtncOrder newOrder = JsonUtils.fromJson(
                                    json.getData(), MtncOrder.class);
                            if (newOrder.isQuered()) {
                                showQueryResultDialog(newOrder);
                            } else {
                                VinLicenseHelper.reset();
                                openPaymentPage(newOrder);
                            }
                        } else {
                            showToast(json.getMsg());
                        }
                    }
                });
    }

    /**
     * The payment screen is started through RxActivityResult, and that subscription is bound to
     * this fragment's lifecycle. When it emits, the order screen opens whatever the payment result
     * was. The preview popup is then scheduled to close.
     */
    private void openPaymentPage(MtncOrder newOrder) {
        AnalyticsTracker.reportKeyValueEvent("进入车史支付页面", "", "");
        Intent intent = new Intent(getActivity(), CommonPayActivity.class);
        intent.putExtra("orderId", newOrder.getOrder_id());
        intent.putExtra("price", newOrder.getPrice());
        intent.putExtra("", newOrder.getVin());
        intent.putExtra("type", "7");

        LifecycleScopes.bindToLifecycle(RxActivityResult.with(getContext()).start(intent).subscribe(
                result -> openOrderDetail(newOrder, result),
                Throwable::printStackTrace
        ), this);
        scanPhotoHelper.scheduleDismiss();
    }

    /**
     * Opens the order list screen at type 7 with this order id.
     */
    private void openOrderDetail(MtncOrder newOrder, Intent result) {
        Intent intent = new Intent(getActivity(), MyOrderActivity.class);
        intent.putExtra("flag", "7");
        intent.putExtra("order_id", newOrder.getOrder_id());
        startActivity(intent);
    }

    /**
     * This dialog cannot be dismissed by the back key. The negative button resubmits with the
     * report check off, and the positive button opens the earlier report. The message includes
     * when the VIN was last queried.
     */
    private void showQueryResultDialog(MtncOrder newOrder) {
        BaseDialogBuilder builder = new BaseDialogBuilder(getActivity());
        builder.setNegativeText("")
                .setCancelable(false)
                .setNegativeListener(this::recheckOrder)
                .setPositiveText("")
                .setPositiveListener(view -> openReportPage(newOrder, view))
                .setMessage("此车架号已于" + newOrder.getUpdateTime() + "查询成功，您可以")
                .create()
                .show();
    }

    private void recheckOrder(View view) {
        submitOrder(false);
    }

    private void openReportPage(MtncOrder newOrder, View view) {
        Intent intent = new Intent(view.getContext(), SimpleWebViewActivity.class);
        intent.putExtra("url", newOrder.getReportUrl());
        startActivity(intent);
    }

    private void loadDefaultCity() {
        cityName = dataLoader.getInitCity();
        Log.d("QuickAssessFragment", "" + cityName);
        cityText.setText(cityName);
    }

    /**
     * 绑定车架号、汽车表单输入监听
     */
    private void bindInputListeners() {
        vinInput.addTextChangedListener(new VinTextWatcher());
        VinKeyboardHelper vinKeyboardHelper = new VinKeyboardHelper(getActivity(), vinInput);
        vinKeyboardHelper.setVisibilityListener(this);
        vinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText tv = (EditText) v;
                if (hasFocus) {
                    // The hint is parked in the view tag while focused and put back from the tag
                    // on blur.
                    tv.setTag(tv.getHint().toString());
                    tv.setHint("");
                } else {
                    tv.setHint(tv.getTag().toString());
                }
            }
        });

        engineNoInput.setOnFocusChangeListener(new HintFocusListener());
        engineNoInput.addTextChangedListener(new DebounceTextWatcher(messageHandler) {
            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils.isBlank(s.toString())) {
                    clearEngineNoButton.setVisibility(View.GONE);
                } else {
                    clearEngineNoButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // When the configuration always needs an engine number, the section is shown from the
        // start, and queryVehicleSupport leaves its visibility alone.
        boolean needEngineNo = DataLoader.getOnlineInfo().isNeedEngineNo();
        if (needEngineNo) {
            statusText.setText("需要补充发动机号");
            engineNoLayout.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("");
            engineNoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        View rootBar = getActivity().findViewById(R.id.root_bar);
        if (visible) {
            rootBar.setVisibility(View.GONE);
        } else {
            rootBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes raw text and strips spaces. A complete VIN that differs from lastCheckedVin is sent
     * for checking, while a VIN of exactly 17 that equals it does nothing. Anything shorter than
     * 17 clears the recognised series data, shows the VIN help again and resets lastCheckedVin.
     */
    private void onVinChanged(String vinStr) {
        String vin = vinStr.replaceAll(" ", "");
        if (vin.length() == 17 && !vin.equals(lastCheckedVin)) {
            // If a photo was uploaded for another VIN, the preview, progress and engine number are
            // reset so they cannot carry over to this VIN.
            if (CommonUtils.isNotEmpty(lastVin) && !vin.equals(lastVin)) {
                //字符串不想等代表vin变化
                licensePhotoView.setImageResource(R.drawable.uploading_driving_license);
                photoProgressLayout.setVisibility(View.VISIBLE);
                engineNoInput.setText("");
            }
            statusText.setText("正在查询中，请稍候...");
            statusText.setTextColor(0xFF666666);
            Map<String, String> params = new HashMap<>();
            params.put("", vin);
            params.put("check_license", "1");// 开启行驶证照片校验
            queryVehicleSupport(params);
        } else if (vin.length() < 17) {
            twoInfo.setAttach("");
            twoInfo.setMain("");
            twoInfo.setOther("");
            vinHelpIcon.setVisibility(View.VISIBLE);
            vinHelpText.setVisibility(View.VISIBLE);
            lastCheckedVin = "-1";
        }
    }

    // 车型发生变化时按车系重新查询支持情况
    private void checkVehicleSupport() {
        // The params are built every time, but the request is sent only once a series is chosen.
        Map<String, String> params = new HashMap<>();
        params.put("brand_id", String.valueOf(brandId));
        params.put("series_id", String.valueOf(seriesId));
        params.put("check_license", "1");// 开启行驶证照片校验
        if (seriesId != 0) {
            queryVehicleSupport(params);
        }
    }

    /**
     * One check serves two callers. onVinChanged adds a VIN entry to params, while
     * checkVehicleSupport sends only brand and series. The reply handler uses that VIN entry to
     * decide which case it is in. A VIN reply updates recognition, sections and status; both cases
     * then run the series-mismatch check.
     */
    private void queryVehicleSupport(final Map<String, String> params) {
        ApiClient.postJson(true, ApiClient.TYPE_APP, "util/eval/check_vehicle_support", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the network toast and brings the scan preview
                        // back while the screen is shown.
                        showToast(getResources().getString(R.string.network_error_new));
                        if (!isInvisible) {
                            scanPhotoHelper.display();
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((com.google.gson.JsonObject) response);
                    }

                    public void handleResponse(com.google.gson.JsonObject response) {
                        if (response.getAsJsonPrimitive("status").getAsBoolean()) {
                            if (CommonUtils.isNotEmpty(params.get(""))) {
                                // A message in a successful reply clears the stored rejection, is
                                // shown in grey, and is remembered for later uploads.
                                if (response.getAsJsonPrimitive("msg") != null) {
                                    errorMessage = "";
                                statusText.setText(response.getAsJsonPrimitive("msg").getAsString());
                                statusText.setTextColor(0xFF666666);
                                statusMessage = response.getAsJsonPrimitive("msg").getAsString();
                                }
                                com.google.gson.JsonObject data = response.getAsJsonObject("data");
                                // Without data, the recognised series and lastCheckedVin stay as
                                // they were, so submission is still blocked for a new VIN.
                                if (data == null) {
                                    return;
                                }
                                vinErrorText.setVisibility(View.GONE);
                                if (data.getAsJsonPrimitive("series_name") != null) {
                                    twoInfo.setMain(data.getAsJsonPrimitive("series_name").getAsString());
                                }
                                if (data.getAsJsonPrimitive("series_id") != null) {
                                    twoInfo.setAttach("" + data.getAsJsonPrimitive("series_id").getAsInt());
                                }
                                if (data.getAsJsonPrimitive("brand_id") != null) {
                                    twoInfo.setOther("" + data.getAsJsonPrimitive("brand_id").getAsInt());
                                }
                                // The VIN counts as accepted only once the reply carries data.
                                lastCheckedVin = params.get("");

                                // Per-VIN engine-number needs apply only when the configuration
                                // does not already require it.
                                if (!DataLoader.getOnlineInfo().isNeedEngineNo()) {

                                    if (data.getAsJsonPrimitive("need_engine_no") != null && data.getAsJsonPrimitive("need_engine_no").getAsBoolean()) {
                                        engineNoLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        engineNoLayout.setVisibility(View.GONE);
                                    }
                                }

                                // When a photo is required, the section and progress are shown. A
                                // pending scan image is uploaded at once. If the VIN matches the
                                // one whose photo was last accepted, that image is reloaded and
                                // the progress hidden; otherwise progress stays up, which
                                // validateAndSubmit treats as a missing photo.
                                if (data.getAsJsonPrimitive("need_license_pic") != null && data.getAsJsonPrimitive("need_license_pic").getAsBoolean()) {
                                    photoLayout.setVisibility(View.VISIBLE);
                                    photoProgressLayout.setVisibility(View.VISIBLE);
                                    if (selectedVinInfo != null) {
                                        uploadDrivingLicense(selectedVinInfo.getFile());
                                        selectedVinInfo = null;
                                    }else if(CommonUtils.isNotEmpty(lastVin) && lastVin.equals(vinInput.getText().toString().replace(" ", ""))){
                                        ImageUtils.load(licensePicUrl, licensePhotoView, placeholderImage, new ImageUtils.LoadCallback() {
                                            @Override
                                            public void onLoadStart() {
                                                photoProgressLayout.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadEnd() {

                                            }
                                        });
                                    }

                                } else {
                                    // When no photo is needed, the section is hidden and the
                                    // preview reset, but licensePicUrl is kept and still sent.
                                    photoLayout.setVisibility(View.GONE);
                                    licensePhotoView.setImageResource(R.drawable.uploading_driving_license);
                                }

                                // The VIN help is hidden once the server recognises the VIN.
                                vinHelpIcon.setVisibility(View.GONE);
                                vinHelpText.setVisibility(View.GONE);
                            } else if (vinInput.getText().toString().replaceAll(" ", "").length() != 17) {
                                // 按车系查询且车架号未填完整时聚焦车架号输入框
                                vinInput.requestFocus();
                            }
                            // This runs for both callers. For example, a chosen series 123 against
                            // a recognised series "456" with a name shows the mismatch text, which
                            // then blocks submission.
                            if (seriesId != 0 && !String.valueOf(seriesId).equals(twoInfo.getAttach()) && CommonUtils.isNotEmpty(twoInfo.getMain())) {
                                vinErrorText.setVisibility(View.VISIBLE);
                                String seriesName = twoInfo.getMain();
                                vinErrorText.setText("车架号识别出的车系为" + seriesName + "与您所选择的不一致，请修改车辆型号或车架号");
                            } else {
                                vinErrorText.setVisibility(View.GONE);
                            }

                        } else if (response.getAsJsonPrimitive("error") == null) {
                            // 没有错误信息时不处理
                            return;
                        } else {
                            if (!isInvisible) {
                                scanPhotoHelper.display();
                            }
                            // A VIN rejection is stored, the recognised data is cleared, the
                            // reason is shown in red and lastCheckedVin is reset. A rejection of
                            // the series check is shown under the VIN instead, which blocks
                            // submission.
                            if (CommonUtils.isNotEmpty(params.get(""))) {
                                errorMessage = response.getAsJsonPrimitive("error").getAsString();
                                vinErrorText.setVisibility(View.GONE);
                                twoInfo.setAttach("");
                                twoInfo.setMain("");
                                twoInfo.setOther("");
                                statusText.setText(response.getAsJsonPrimitive("error").getAsString());
                                statusText.setTextColor(0xFFFF4433);
                                lastCheckedVin = "-1";
                            } else {
                                vinErrorText.setVisibility(View.VISIBLE);
                                vinErrorText.setText(response.getAsJsonPrimitive("error").getAsString());
                            }
                        }
                    }
                });

    }

    /**
     * Works in two passes. Text that is not in spaced upper-case form is rewritten, and setText
     * fires this watcher again with the formatted text. On that pass the else branch updates the
     * clear button and status counter and calls onVinChanged.
     */
    private class VinTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String vinStr = s.toString();
            if (vinStr.length() > 0 && (!MaintenanceQueryActivity.Companion.isSpacedFormat(vinStr) || CommonUtils.hasLowerCase(vinStr))) {
                String text = MaintenanceQueryActivity.Companion.formatVin(vinStr.toUpperCase());
                int start = vinInput.getSelectionStart();
                vinInput.setText(text);
                // These pairs are the cases where the caret sits one short of the new formatted
                // length. For example, caret 5 with formatted length 6 moves the caret to 6, at
                // the end. Any other caret position inside the text keeps its old offset.
                if ((text.length() == 6 && start == 5) || (text.length() == 11 && start == 10) || (text.length() == 16 && start == 15) || start >= text.length()) {
                    vinInput.setSelection(text.length());
                } else {
                    vinInput.setSelection(start);
                }

            } else {
                String vin = vinStr.replaceAll(" ", "");
                if (s.length() == 0) {
                    clearVinButton.setVisibility(View.GONE);
                } else {
                    clearVinButton.setVisibility(View.VISIBLE);
                }
                // The counter is built from the typed length and the remaining count. For example,
                // 10 characters give 10 and 7. It is skipped only for a complete VIN that was
                // already accepted. A new complete VIN shows 17 and 0 until onVinChanged replaces
                // it with the querying message.
                if (vin.length() < 17 || !vin.equals(lastCheckedVin)) {
                    if (vin.length() == 0) {
                        if (engineNoLayout.getVisibility() == View.VISIBLE) {
                            statusText.setText("需要补充发动机号");
                        } else {
                            statusText.setText("");
                        }
                    } else {
                        statusText.setText("" + vin.length() + "" + (17 - vin.length()) + "");
                    }
                    statusText.setTextColor(0xFF666666);
                }
                // The raw text still has spaces, and onVinChanged strips them itself.
                onVinChanged(vinStr);
            }
        }
    }

    /**
     * After the network returns, the series check, the VIN check and the notice binding are run
     * again. The VIN check sends a request only for a complete VIN not yet accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType event) {
        switch (event) {
            case NEWWORK_RECOVER_4HOMEFRAGMENT:
                checkVehicleSupport();
                onVinChanged(vinInput.getText().toString());
                showAssessNotice();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromVinDiscern(AssessModelInfo event) {
        switch (event.getType()) {
            case 3:
                seriesId = NumberUtils.toIntSafe(event.getSeries_id());
                brandId = NumberUtils.toIntSafe(event.getBrand_id());
                modelId = NumberUtils.toIntSafe(event.getModel_id());
                modelName = event.getModel_name();
                brandText.setText(modelName);
                minRegYear = event.getMin_reg_year();
                maxRegYear = event.getMax_reg_year();
                vinInput.setText(event.getVin());
                clearRegDate();
                mileageInput.setText("");
                break;
        }
    }

    /**
     * Sticky delivery lets a record chosen before this fragment registered still arrive. It is
     * removed once used so it does not replay. onUserEvent also receives every EventType, and each
     * method acts only on its own case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void fromOrderList(EventHolder.EventType eventInfo) {

        if (eventInfo == null){
            return;
        }
        EventHolder.EventType event = eventInfo;
        switch (event) {
            case HISTORY_TO_CAR_HIS_ASSESS:
                EventBus.getDefault().removeStickyEvent(eventInfo);
                // The event value is expected to be a CarHistoryRecordBean for this case.
                CarHistoryRecordBean carHistoryRecordBean = (CarHistoryRecordBean)event.getValue();
                vinInput.setText(carHistoryRecordBean.getVin());
                String engine_no = carHistoryRecordBean.getEngine_no();
                if (CommonUtils.isNotEmpty(engine_no)){
                    engineNoInput.setText(engine_no);
                }
                // Only VIN, engine number, city and mileage are restored from the record; model
                // and date must be chosen again.
                cityName = carHistoryRecordBean.getCity_name();
                cityText.setText(cityName);
                mileAge = carHistoryRecordBean.getMile_age();
                mileageInput.setText(mileAge);
                break;
        }
    }

    /**
     * Closes any preview popup and always returns true to the caller.
     */
    @Override
    public boolean handleBackPressed() {
        if (scanPhotoHelper != null) {
            scanPhotoHelper.dismissPopup();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in initViews, so the bus does not keep calling a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping focus on pause lets the VIN focus listener restore the hint.
        vinInput.clearFocus();
    }

    /**
     * Asks for the history_pricing_top position and shows the first banner. Storing its image URL
     * stops the retries in setUserVisibleHint. A tap routes to the link with login required when
     * need_login is 1, and it first tracks the event and passes its value when the banner carries
     * a valid event.
     */
    public void loadBanner() {
        HashMap<String, String> map = new HashMap<>();
        map.put("position", "history_pricing_top");
        BannerLoader.loadBanners(getContext(), map, bannerInfo -> {
            List<BannerInfo.BannerBean> banners = bannerInfo.getHistory_pricing_top();
            if (banners != null && banners.size() > 0) {
                ImageView imageView = rootView.findViewById(R.id.iv_banner);
                BannerInfo.BannerBean bannerBean = banners.get(0);
                bannerImageUrl = bannerBean.getImage_url();
                String url = bannerBean.getLink();
                ImageUtils.load(bannerImageUrl, imageView, ImageUtils.DisplayOptionsFactory.forResource(R.drawable.precision_pricing_image_nor));
                if (CommonUtils.isNotEmpty(url)) {
                    imageView.setOnClickListener(v -> {
                        HomeZhugeEvent event = bannerBean.getEvent();
                        if (event != null && bannerBean.getEvent().notNulll()) {
                            bannerBean.getEvent().oneZhugeTrack();
                            LoginRouteKt.routeWithLogin(
                                    RouteBuilder.Companion.with(getActivity()).url(url),
                                    bannerBean.getNeed_login() == 1,
                                    bannerBean.getEvent().getValue());
                        } else {
                            LoginRouteKt.routeWithLogin(
                                    RouteBuilder.Companion.with(getActivity()).url(url),
                                    bannerBean.getNeed_login() == 1,
                                    null);
                        }
                    });
                }
            }
            return null;
        });
    }

    @Override
    public void onFirstShow() {
    }
}
