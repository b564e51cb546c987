/*
 * Runs the maintenance-record query screen. The user enters a 17-character VIN, the server checks
 * whether it is supported, and the screen may then ask for an engine number or a driving-license
 * photo. After login and device registration it creates an order and opens payment. VinTextWatcher
 * turns the text into upper-case groups of four and posts a support check once 17 characters are
 * present; that check fills checkedVin, errorMsg and tipMsg and shows or hides the engine and
 * photo rows. uploadLicense stores licensePicUrl and lastLicenseVin, and submitOrder sends these
 * fields when the submit checks in onClick pass.
 */
package com.privetor.activity;

import com.privetor.util.ImageUtils;

import com.privetor.util.CommonUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.api.ApiClient;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.NetHintView;
import com.privetor.data.BaseJson;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.DefaultInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.MtncOrder;
import com.privetor.data.TwoInfo;
import com.privetor.data.VinInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.net.HttpHelper;
import com.privetor.net.HttpRequests;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.JsonUtils;
import com.privetor.util.PhotoUtil;
import com.privetor.util.UiHelper;
import com.privetor.util.VinKeyboardHelper;
import com.ralrevel.toc.keyboard.EngineKeyboardPanel;
import com.ralrevel.toc.module.orc.LicenseOcr;
import com.ralrevel.toc.module.orc.ScanTipsView;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MaintenanceQueryActivity extends BaseActivity {
    /**
     * Request codes passed to requestLogin. onActivityResult uses them after a successful login to
     * resume the action that was tapped: the order list, or device registration followed by the
     * order.
     */
    private static final int REQUEST_ORDER_LIST = 1;
    private static final int REQUEST_REGISTER_DEVICE = 2;
    @BindView(R.id.ll_engine)
    RelativeLayout llEngine;
    @BindView(R.id.engine)
    EditText engine;
    @BindView(R.id.query_submit)
    TextView querySubmit;
    @BindView(R.id.net_hint_view)
    NetHintView netHintView;
    @BindView(R.id.scroll)
    ScrollView scroll;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.ll_hide)
    LinearLayout llHide;
    @BindView(R.id.et_vin)
    EditText etVin;
    @BindView(R.id.vin_del)
    ImageView vinDel;
    @BindView(R.id.iv_vin)
    ImageView iv_vin;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.maintain)
    ImageView maintain;
    @BindView(R.id.maintain_tv)
    TextView maintainTv;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.rl_photo)
    RelativeLayout rlPhoto;
    @BindView(R.id.ll_photo)
    LinearLayout llPhoto;
    @BindView(R.id.scan_tips_view)
    ScanTipsView scanTipsView;
    @BindView(R.id.append_text)
    TextView appendText;
    @BindView(R.id.lin_check)
    LinearLayout linCheck;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.reload)
    TextView reload;

    /**
     * OCR result from the scan button. Once a VIN check asks for a license photo, its file is
     * uploaded and this field is cleared, so a scan is uploaded at most once.
     */
    private VinInfo scannedVinInfo;
    /**
     * Error text from the last failed VIN check. While it is nonempty, tapping the photo row shows
     * it as a toast instead of opening the camera. It is reset to an empty string only when a
     * later successful check carries a msg.
     */
    private String errorMsg;
    /**
     * Tip text from the last successful check that carried one. uploadLicense writes it back into
     * tvTip in grey before each upload, replacing any earlier red upload error.
     */
    private String tipMsg;

    /**
     * Space-free VIN that the server last accepted, or "-1" when no VIN is accepted. Submit
     * requires it to equal the current field text, so any edit resets acceptance until a new check
     * succeeds for the new text.
     */
    private String checkedVin = "-1";
    /**
     * Only receives the series name from a successful VIN check.
     */
    private TwoInfo twoInfo = new TwoInfo();
    /**
     * Placeholder options used for both loads of the uploaded license into ivPhoto, after an
     * upload and when a VIN returns to the one the photo belongs to.
     */
    ImageUtils.DisplayOptions imageOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.uploading_driving_license);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must happen before any of the init calls below, because each of them touches
        // bound views. The dialog is non-cancelable, so it stays up until a callback dismisses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_query);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        // The watcher is attached here first, so the VIN text set at the end of onCreate passes
        // through VinTextWatcher. At 17 characters that text immediately starts the support check.
        initVinInput();
        loadBanners();
        // Hides the form and shows the loading dialog until the price query answers.
        queryOrderPrice();
        initTips();
        new EngineKeyboardPanel(this, engine);
        String vinString = getIntent().getStringExtra("vin");
        // formatVin returns "" for a missing extra, so the field ends up empty when no VIN was
        // passed. Lower-case input is upper-cased by the watcher when it reformats.
        etVin.setText(formatVin(vinString));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VIN field types with the app's VIN keyboard, so a system keyboard left open is closed.
        UiHelper.hideKeyboard(etVin);
    }

    private void initTips() {
        // Ticks the agreement box by default, builds a sentence with one colored segment, and
        // links the outer tip to the server's example page.
        scanTipsView.setup(this, null);
        checkbox.setChecked(true);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("一次查询=成功避免");
        style.append(UiHelper.buildColoredText("25万元", 0xFFff6600, 20));
        style.append("的损失");
        appendText.setText(style);
        findViewById(R.id.tv_tip_out).setOnClickListener(v ->
                CommonUtils.openLink(DataLoader.getServerURL() + "/h5pages/H5pages/mtexample#/", this, "", false));
    }

    private void loadBanners() {
        // Loads banners for the init city at position mtnc_query_top. Only the first banner is
        // shown. If the list is missing or empty, the header keeps its layout image.
        HttpHelper.newRequest(this)
                .path("common/banners")
                .param("city", String.valueOf(Data.getCityID(dataLoader.getInitCity())))
                .param("position", "mtnc_query_top")
                .host(ApiClient.getHost(ApiClient.COMMON_HOST))
                .get(new HttpHelper.ResultCallback<JsonObjectInfo<BannerInfo>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<BannerInfo> data) throws Exception {
                        showBanners((JsonObjectInfo) data);
                    }

                    public void showBanners(JsonObjectInfo<BannerInfo> data) throws Exception {
                        if (HttpHelper.isSuccess(data)) {
                            List<BannerInfo.BannerBean> list = data.getData().getMtnc_query_top();
                            if (list == null || list.size() <= 0) {
                                return;
                            }
                            ImageUtils.DisplayOptions imageOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.maintenance_banner_moren);
                            ImageUtils.load(list.get(0).getImage_url(), ivHead, imageOptions);
                            // A click handler is installed only when the first banner has a link,
                            // so banners without one are not clickable.
                            if (CommonUtils.isNotEmpty(list.get(0).getLink())) {
                                ivHead.setOnClickListener(v -> {
                                    // The banner is read again from the list at click time, not
                                    // when the handler is created.
                                    BannerInfo.BannerBean banner = list.get(0);
                                    // need_login equal to 1 makes routeWithLogin require login before
                                    // opening the link. The event value is passed only when the
                                    // banner carries a complete event.
                                    boolean needLogin = banner.getNeed_login() == 1;
                                    if (banner.getEvent() != null && banner.getEvent().notNulll()) {
                                        AnalyticsTracker.reportKeyValueEvent(banner.getEvent().getName(), banner.getEvent().getKey(),
                                                banner.getEvent().getValue());
                                        LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(MaintenanceQueryActivity.this.getApplicationContext())
                                                .url(banner.getLink()), needLogin, banner.getEvent().getValue());
                                    } else {
                                        LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(MaintenanceQueryActivity.this.getApplicationContext())
                                                .url(banner.getLink()), needLogin, null);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private void queryOrderPrice() {
        // The form stays hidden until the server confirms pricing for order type 3. A false status
        // shows the server's error in a dialog and leaves the form hidden. A transport error shows
        // the bad-network view, and the reload click repeats this query together with loadBanners.
        scroll.setVisibility(View.GONE);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("order_type", "3");
        ApiClient.post(false, ApiClient.API_HOST, "api/lib/util/Eval/order_price", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<com.google.gson.JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.showBadNetView();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(com.google.gson.JsonObject jsonObject) {
                        netHintView.setVisibility(View.GONE);
                        loadingDialog.dismiss();
                        // Both status and error are read as primitives from the top level of the
                        // response.
                        if (jsonObject.getAsJsonPrimitive("status").getAsBoolean()) {
                            scroll.setVisibility(View.VISIBLE);
                        } else {
                            showMessage(jsonObject.getAsJsonPrimitive("error").getAsString(), MaintenanceQueryActivity.this);
                        }
                    }
                });
    }

    private void initVinInput() {

        // Attaches the formatting watcher, the engine field's focus hint handler, and the VIN
        // keyboard helper.
        etVin.addTextChangedListener(new VinTextWatcher());
        engine.setOnFocusChangeListener(new HintFocusListener());
        new VinKeyboardHelper(this, etVin);
        String vinString = getIntent().getStringExtra("vin");
        // Only a non-empty extra is used here. It is upper-cased before grouping, and the watcher
        // then runs on the result.
        if (!TextUtils.isEmpty(vinString)) {
            etVin.setText(formatVin(vinString.toUpperCase()));
        }
        // Hide the hint while the field has focus and restore it afterwards
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText et = (EditText) view;
                if (hasFocus) {
                    // The hint is stashed in the view's tag while focused. The unfocused branch
                    // reads the tag back, so it depends on focus having been gained first.
                    et.setTag(et.getHint().toString());
                    et.setHint("");
                } else {
                    et.setHint(et.getTag().toString());
                }
            }
        });
    }

    @OnClick({R.id.icon1, R.id.icon2, R.id.vin_del, R.id.query_submit, R.id.tv_agreement, R.id.et_vin, R.id.ll_hide, R.id.lin_check, R.id.reload, R.id.maintain, R.id.maintain_tv, R.id.iv_vin, R.id.rl_photo})
    @Override
    public void onClick(View view) {
        // Handles every bound click by view id.
        switch (view.getId()) {
            case R.id.query_submit:
                // Submit checks run in this order and stop at the first failure. First, no
                // accepted VIN shows the current tip, which holds either the server error or the
                // count of missing characters. Then the accepted VIN must match the field without
                // spaces. Then the engine number is required while its row is visible. Then a
                // photo is required while both photo rows are shown and no URL is stored. Finally
                // the agreement box must be ticked.
                if ("-1".equals(checkedVin)) {
                    showToast(tvTip.getText().toString());
                } else if (!checkedVin.equals(etVin.getText().toString().replace(" ", ""))) {
                    showToast("请输入车架号");
                } else if (llEngine.getVisibility() == View.VISIBLE && CommonUtils.isEmpty(engine.getText().toString())) {
                    showToast("请输入发动机号");
                } else if (rlPhoto.getVisibility() == View.VISIBLE && CommonUtils.isEmpty(licensePicUrl) && llPhoto.getVisibility() == View.VISIBLE) {
                    showToast("请上传行驶证照片");
                } else if (!checkbox.isChecked()) {
                    showToast("请同意《用户协议》");
                } else {
                    AnalyticsTracker.getInstance().recordSubmit();
                    MobclickAgent.onEvent(this, "maintenance_record_check");
                    // When not logged in, login is requested with REQUEST_REGISTER_DEVICE, and
                    // onActivityResult continues with registerDevice on RESULT_OK.
                    if (!isLoggedIn()) {
                        requestLogin(REQUEST_REGISTER_DEVICE);
                    } else {
                        registerDevice();
                    }
                }
                break;
            case R.id.vin_del:
                // Clearing the field runs the watcher with empty text. That hides the delete
                // button, resets checkedVin to "-1" and shows 0 characters typed with 17 to go.
                etVin.setText("");
                break;
            case R.id.icon1:
                finish();
                break;
            case R.id.ll_hide:
                // Tapping outside the field clears focus, which restores the VIN hint through the
                // focus listener.
                etVin.clearFocus();
                break;
            case R.id.icon2:
                MobclickAgent.onEvent(this, "view_maintenance_record");
                if (!isLoggedIn()) {
                    requestLogin(REQUEST_ORDER_LIST);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MyOrderActivity.class).putExtra("flag", "maintence");
                    startActivity(intent);
                }
                break;
            case R.id.lin_check:
                // Lets the whole row toggle the agreement checkbox.
                if (checkbox.isChecked()) {
                    checkbox.setChecked(false);
                } else {
                    checkbox.setChecked(true);
                }
                break;
            case R.id.reload:
                loadBanners();
                queryOrderPrice();
                break;
            case R.id.tv_agreement:
                CommonUtils.openLink("https://www.autoapp.example/activity/privacy_agreement.html", this, "用户协议", false);
                break;
            case R.id.maintain:
            case R.id.maintain_tv:
                CommonUtils.openLink(DataLoader.getServerURL() + "/h5pages/H5pages/where_vin", this, "车架号在哪找", false);
                break;
            case R.id.rl_photo:
                // The camera opens only when the last check left no error and the field holds
                // exactly 17 characters without spaces. For example, 16 characters show a toast
                // instead.
                if (CommonUtils.isNotEmpty(errorMsg)) {
                    showToast(errorMsg);
                } else if (etVin.getText().toString().replace(" ", "").length() != 17) {
                    showToast("请输入完整车架号");
                } else {
                    PhotoUtil.takePhoto(this, new PhotoUtil.Callback() {
                        @Override
                        public void onSuccess(File file) {
                            // Resets the preview to the placeholder and shows the overlay before
                            // uploading, so a failed upload does not leave the previous photo
                            // visible.
                            ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                            llPhoto.setVisibility(View.VISIBLE);
                            uploadLicense(file);
                            Log.e("License", file.getAbsolutePath());
                        }

                        @Override
                        public void onFailed(String msg) {
                            Log.e("License", msg);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            case R.id.iv_vin:
                AnalyticsTracker.reportKeyValueEvent("进入拍照行驶证页面", "来源", "维修记录");
                // Scans a driving license by OCR. The loading dialog is shown in onStart and
                // dismissed in both outcomes.
                LicenseOcr.Companion.recognize(this, new LicenseOcr.OcrCallback() {
                    @Override
                    public void onSuccess(VinInfo info) {
                        // The scan is stored before setText because setText fires the watcher. The
                        // support check it starts reads scannedVinInfo when it answers, and then
                        // uploads the scanned image if a photo is required.
                        scannedVinInfo = info;
                        etVin.setText(info.getVin());
                        loadingDialog.dismiss();
                        netHintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(String message) {
                        loadingDialog.dismiss();
                        scannedVinInfo = null;
                        netHintView.setVisibility(View.GONE);
                        showToast(message);
                    }

                    @Override
                    public void onStart() {
                        loadingDialog.setMessage("正在识别，请稍候");
                        loadingDialog.show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * URL returned by a successful license upload. It is null before any upload and reset at the
     * start of each one, and it is sent as license_pic with the order.
     */
    String licensePicUrl;
    /**
     * Space-free VIN that the current license photo was uploaded for. The watcher compares it with
     * each new 17-character VIN: a different VIN resets the photo and engine number, and a
     * matching VIN reloads the stored photo.
     */
    String lastLicenseVin = "";

    private void uploadLicense(File file) {
        // Restores the last successful check's tip in grey, so a red error from an earlier upload
        // does not remain during this one.
        if (tipMsg != null) {
            tvTip.setText(tipMsg);
            tvTip.setTextColor(0xff666666);
        }
        // Clears the previous URL first, so a failed upload leaves no stale URL to satisfy the
        // submit check.
        licensePicUrl = null;
        loadingDialog.setMessage("正在识别，请稍候...");
        loadingDialog.show();

        String longitude, latitude;
        String tel = "";
        // The phone number is sent only for a logged-in user; otherwise an empty tel part is sent.
        if (isLoggedIn()) {
            tel = dataLoader.load(this, "username", "");
        }
        // Stored coordinates default to "0" when none were saved.
        longitude = dataLoader.load(this, "Longitude", "0");
        latitude = dataLoader.load(this, "Latitude", "0");
        // Multipart form with the app details, the space-free VIN, the image file as pic, type 1,
        // the phone, the device id and the location.
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_type", "android")
                .addFormDataPart("mch_type", "autoapp_c2c")
                .addFormDataPart("app_version", CommonUtils.getVersionName(this))
                .addFormDataPart("vin", etVin.getText().toString().replace(" ", ""))
                .addFormDataPart("pic", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("type", "1")
                .addFormDataPart("tel", tel)
                .addFormDataPart("device_id", CommonUtils.getAppInfoByType(2, this))
                .addFormDataPart("longitude", longitude)
                .addFormDataPart("latitude", latitude)
                .build();
        HttpRequests.newCall(HttpRequests.buildPostRequest(DataLoader.getOpenURL() + "api/drivelicense/upload_check", multipartBody))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("License", "error");
                        runOnUiThread(() -> {
                            tvTip.setText("网络断开了，请检查后重新上传");
                            tvTip.setTextColor(0xffff4433);
                            showToast("网络开小差了，请检查网络！");
                            loadingDialog.dismiss();
                            netHintView.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the background thread before switching threads. A
                        // body that fails to parse yields a null info, which only dismisses the
                        // dialog.
                        DefaultInfo info = JsonUtils.fromJson(response.body().string(), DefaultInfo.class);
                        runOnUiThread(() -> {
                            netHintView.setVisibility(View.GONE);
                            if (info == null) {
                                loadingDialog.dismiss();
                            } else if (info.getCode() == 1 && info.getData() != null) {
                                DefaultInfo.DataBean data = info.getData();
                                licensePicUrl = data.getUrl();
                                ImageUtils.load(licensePicUrl, ivPhoto, imageOptions, new ImageUtils.LoadCallback() {
                                    @Override
                                    public void onLoadStart() {
                                        loadingDialog.dismiss();
                                        // lastLicenseVin is recorded only once the image starts
                                        // loading, tying this photo to the VIN currently in the
                                        // field.
                                        lastLicenseVin = etVin.getText().toString().replace(" ", "");
                                        showToast(info.getMsg());
                                        llPhoto.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadEnd() {
                                    }
                                });
                            } else {
                                // A failed upload shows the server message in red in the tip line
                                // and leaves licensePicUrl null.
                                loadingDialog.dismiss();
                                tvTip.setText(info.getMsg());
                                tvTip.setTextColor(0xffff4433);
                            }
                        });
                    }
                });
    }

    private void registerDevice() {
        // The order is created only after device registration reports success; otherwise a network
        // toast is shown.
        dataLoader.registerDevice(this, registered -> {
            if (registered) {
                submitOrder();
            } else {
                showToast("网络开小差了，请检查网络！");
            }
        });
    }

    public void submitOrder() {
        // Submit is disabled while the request is pending, so repeated taps cannot post several
        // orders. Both callbacks re-enable it.
        querySubmit.setClickable(false);
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("vin", etVin.getText().toString().replace(" ", ""));
        params.put("check_license", "1");
        // When no photo was needed, licensePicUrl is still null and is put into the map as is.
        params.put("license_pic", licensePicUrl);
        // engine_no is sent only when the user typed one.
        if (CommonUtils.isNotEmpty(engine.getText().toString())) {
            params.put("engine_no", engine.getText().toString());
        }
        ApiClient.post(false, ApiClient.API_HOST, "api/inception/order_authorized/mtnc_order_create", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<com.google.gson.JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        querySubmit.setClickable(true);
                        loadingDialog.dismiss();
                        netHintView.setVisibility(View.GONE);
                        showMessage(getResources().getString(R.string.network_error_new), MaintenanceQueryActivity.this);
                    }

                    @Override
                    public void onNext(com.google.gson.JsonObject jsonObject) {
                        querySubmit.setClickable(true);
                        loadingDialog.dismiss();
                        netHintView.setVisibility(View.GONE);
                        final BaseJson result = CommonUtils.parseBaseJson(jsonObject.toString());
                        // On success, data is parsed into MtncOrder and the payment screen opens
                        // with order id, price and type 3.
                        if (result.isStatus()) {

                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            MtncOrder order = parser.fromJson(result.getData(), MtncOrder.class);
                            AnalyticsTracker.reportKeyValueEvent("进入维保支付页面", "来源", "维保查询页");

                            Intent mIntent = new Intent(MaintenanceQueryActivity.this, PayActivity.class);
                            mIntent.putExtra("vin", etVin.getText().toString());
                            mIntent.putExtra("type", "3");
                            mIntent.putExtra("order_id", order.getOrder_id());
                            mIntent.putExtra("money", order.getPrice());
                            // This putExtra uses the same key as the first vin extra and replaces
                            // it, so PayActivity receives the VIN returned in the order.
                            mIntent.putExtra("vin", order.getVin());
                            MaintenanceQueryActivity.this.startActivity(mIntent);
                        } else {
                            String msg = result.getMsg();

                            // On failure the server message is shown in a dialog. Confirming it
                            // opens the order list only when the response has data whose
                            // redirect_to is order_list.
                            new BaseDialogBuilder(MaintenanceQueryActivity.this).setMessage(msg).hideButtons().setPositiveText("我知道了").setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (result.getData() != null && !"null".equals(result.getData())) {
                                        com.google.gson.JsonObject data = jsonObject.getAsJsonObject("data");
                                        if ("order_list".equals(data.getAsJsonPrimitive("redirect_to").getAsString())) {
                                            Intent i = new Intent(MaintenanceQueryActivity.this, MyOrderActivity.class);
                                            startActivity(i);
                                        }
                                    }
                                }
                            }).create().show();
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus when leaving the screen restores the VIN hint through the focus listener.
        etVin.clearFocus();
    }

    // A formatted VIN has spaces at positions 4, 9 and 14
    public static boolean isFormattedVin(String vin) {
        // Only the indices that fall inside the string are checked. For example, "ABCD 12" passes,
        // while "ABCD1" fails because index 4 is '1', which makes the watcher reformat it.
        if (CommonUtils.isEmpty(vin)) {
            return false;
        } else {
            int len = vin.length();
            return (len <= 4 || vin.charAt(4) == ' ') && (len <= 9 || vin.charAt(9) == ' ')
                    && (len <= 14 || vin.charAt(14) == ' ');
        }
    }

    // Groups the VIN into blocks of four characters separated by spaces
    public static String formatVin(String vin) {
        // All spaces are removed first, then a space is inserted before indices 4, 8 and 12. For
        // example, "ABCD1234EFGH56789" becomes "ABCD 1234 EFGH 56789", so the last group holds
        // five characters and the spaces land at 4, 9 and 14, matching isFormattedVin.
        if (vin == null) {
            return "";
        } else {
            vin = vin.replace(" ", "");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < vin.length(); i++) {
                if (i == 4 || i == 8 || i == 12) {
                    sb.append(" ");
                }
                sb.append(vin.charAt(i));
            }
            return sb.toString();
        }
    }

    public static void showMessage(String message, Activity mContext) {
        // Skipped when there is no activity or it is finishing, so a callback arriving after the
        // screen closes shows no dialog.
        if (mContext != null && !mContext.isFinishing()) {
            new BaseDialogBuilder(mContext).setMessage(message).hideButtons().setPositiveText("我知道了").create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK resumes the pending action; a cancelled login does nothing.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            switch (requestCode) {
                case REQUEST_ORDER_LIST:
                    intent.setClass(this, MyOrderActivity.class).putExtra("flag", "maintence");
                    startActivity(intent);
                    break;
                case REQUEST_REGISTER_DEVICE:
                    registerDevice();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * vin监听器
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
            // Runs on every edit, including the text this watcher sets itself.
            String vinString = s.toString();
            // Text that is misformatted or contains lower case is rewritten. setText re-enters
            // this method with the formatted text, which then takes the else branch, so the
            // support check runs on that second pass.
            if (vinString.length() > 0 && (!isFormattedVin(vinString) || CommonUtils.hasLowerCase(vinString))) {

                vinString = formatVin(vinString.toUpperCase());
                // The cursor is read before setText, because setText moves it.
                int index = etVin.getSelectionStart();
                etVin.setText(vinString);
                // When an inserted space shifts the text, the cursor moves to the end. For
                // example, typing a fifth character gives "ABCDE" with the cursor at 5; it becomes
                // "ABCD E" with length 6, and the cursor goes to 6 so it stays after E. Otherwise
                // the old index is kept.
                if ((vinString.length() == 6 && index == 5) || (vinString.length() == 11 && index == 10)
                        || (vinString.length() == 16 && index == 15) || (index >= vinString.length())) {
                    etVin.setSelection(vinString.length());
                } else {
                    etVin.setSelection(index);
                }
            } else {
                // From here on the text is already formatted; spaces are removed for counting and
                // for the request.
                vinString = vinString.replaceAll(" ", "");
                if (s.length() == 0) {
                    vinDel.setVisibility(View.GONE);
                } else {
                    vinDel.setVisibility(View.VISIBLE);
                }

                if (vinString.length() == 17) {
                    // A full VIN that differs from the one the stored photo was uploaded for
                    // resets the photo overlay and clears the engine number.
                    if (CommonUtils.isNotEmpty(lastLicenseVin) && !vinString.equals(lastLicenseVin)) {
                        ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                        llPhoto.setVisibility(View.VISIBLE);
                        engine.setText("");
                    }
                    tvTip.setText("正在查询中，请稍候...");
                    tvTip.setTextColor(0xff666666);
                    Map<String, String> params = new HashMap<>();
                    params.put("vin", vinString);
                    params.put("check_license", "1");

                    // The VIN is captured because the field may change before the response
                    // arrives.
                    final String finalVinString = vinString;
                    ApiClient.post(false, ApiClient.API_HOST, "api/lib/util/Eval/check_vin_support", params)
                            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<com.google.gson.JsonObject>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showMessage(getResources().getString(R.string.network_error_new), MaintenanceQueryActivity.this);
                                }

                                @Override
                                public void onNext(com.google.gson.JsonObject jsonObject) {
                                    if (jsonObject.getAsJsonPrimitive("status").getAsBoolean()) {
                                        twoInfo.setMain(jsonObject.getAsJsonPrimitive("series_name").getAsString());
                                        // checkedVin is set only if the field still holds the VIN
                                        // that was checked, so a late answer for older text cannot
                                        // approve new text.
                                        if (finalVinString.equalsIgnoreCase(etVin.getText().toString().replaceAll(" ", ""))) {
                                            checkedVin = finalVinString;
                                        }
                                        // The server decides whether the engine number row is
                                        // shown.
                                        if (jsonObject.getAsJsonPrimitive("need_engine_no").getAsBoolean()) {
                                            llEngine.setVisibility(View.VISIBLE);
                                        } else {
                                            llEngine.setVisibility(View.GONE);
                                        }
                                        // msg is optional. When present, it clears errorMsg,
                                        // becomes the grey tip, and is kept in tipMsg for
                                        // uploadLicense to restore.
                                        if (jsonObject.getAsJsonPrimitive("msg") != null) {
                                            errorMsg = "";
                                            tvTip.setText(jsonObject.getAsJsonPrimitive("msg").getAsString());
                                            tvTip.setTextColor(0xff666666);
                                            tipMsg = jsonObject.getAsJsonPrimitive("msg").getAsString();

                                        }
                                        // need_license_pic is optional and counts only when
                                        // present and true.
                                        if (jsonObject.getAsJsonPrimitive("need_license_pic") != null && jsonObject.getAsJsonPrimitive("need_license_pic").getAsBoolean()) {
                                            rlPhoto.setVisibility(View.VISIBLE);
                                            llPhoto.setVisibility(View.VISIBLE);
                                            // A pending OCR scan is uploaded first and then
                                            // cleared.
                                            if (scannedVinInfo != null) {
                                                uploadLicense(scannedVinInfo.getFile());
                                                scannedVinInfo = null;
                                            } else if (CommonUtils.isNotEmpty(lastLicenseVin)
                                                    && lastLicenseVin.equals(etVin.getText().toString().replace(" ", ""))) {
                                                ImageUtils.load(licensePicUrl, ivPhoto, imageOptions, new ImageUtils.LoadCallback() {

                                                    @Override
                                                    public void onLoadStart() {
                                                        llPhoto.setVisibility(View.GONE);
                                                    }


                                                    @Override
                                                    public void onLoadEnd() {
                                                    }
                                                });
                                            }
                                        } else {
                                            // When no photo is needed, the row is hidden and the
                                            // preview is reset, so the submit photo check no
                                            // longer applies.
                                            rlPhoto.setVisibility(View.GONE);
                                            ivPhoto.setImageResource(R.drawable.uploading_driving_license);
                                        }
                                        // A supported VIN hides the help for finding the VIN.
                                        maintain.setVisibility(View.GONE);
                                        maintainTv.setVisibility(View.GONE);

                                    } else {
                                        // A failed check stores the error for the photo button,
                                        // shows it in red, and withdraws acceptance.
                                        errorMsg = jsonObject.getAsJsonPrimitive("error").getAsString();

                                        tvTip.setText(jsonObject.getAsJsonPrimitive("error").getAsString());
                                        tvTip.setTextColor(0xffff4433);
                                        checkedVin = "-1";
                                    }
                                }
                            });
                } else {
                    // Any length other than 17 withdraws acceptance and shows the help links. The
                    // tip shows the count typed and 17 minus it; for example, 10 characters give
                    // 10 and 7.
                    checkedVin = "-1";
                    maintain.setVisibility(View.VISIBLE);
                    maintainTv.setVisibility(View.VISIBLE);
                    tvTip.setText("已输入" + vinString.length() + "位，还差" + (17 - vinString.length()) + "位");
                    tvTip.setTextColor(0xff666666);
                }
            }
        }
    }

}
