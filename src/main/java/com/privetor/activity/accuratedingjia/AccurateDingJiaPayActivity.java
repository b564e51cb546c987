/*
 * Collects payment for an accurate-pricing order. onCreate reads the order id, price, assessment
 * params and model name from the intent, fills the summary from the params, and starts the
 * coupon-list and pay-tip requests. The chosen coupon decides, through showCoupon, whether the
 * pay-type rows stay visible and what amount the pay button shows. Tapping the button calls
 * requestPay, which either settles the order with the coupon alone or passes the server's data to
 * the Alipay or WeChat SDK. The outcome is confirmed by querying the server with the stored
 * out_trade_no, and onPayFinished opens AccuratePriceActivity once on success; EventBus brings in
 * the WeChat result and carries the pay-success notice out.
 */
package com.privetor.activity.accuratedingjia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.R;
import com.privetor.activity.SelectCouponActivity;
import com.privetor.api.ApiClient;
import com.privetor.component.LoadingDialog;
import com.privetor.component.NetHintView;
import com.privetor.data.BaseJson;
import com.privetor.data.Data;
import com.privetor.data.DataUtil;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.data.PayInfo;
import com.privetor.data.SheetInfo;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpHelper;
import com.privetor.pay.PayHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.pay.PayInfoFetcher;
import com.ralrevel.toc.util.NumberUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class AccurateDingJiaPayActivity extends NoFragmentActivity {
    @BindView(R.id.icon2)
    ImageButton icon2;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    /**
     * Order id from the intent extra order_id. It is sent as order_id with every pay request and
     * shown in the order number view.
     */
    private String orderId = "";
    private String modelName;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.ll_tip)
    LinearLayout llTip;
    /**
     * Coupons returned by loadCoupons; the first entry becomes selectedCoupon when the list is not
     * empty.
     */
    private List<MyCouponBean> couponList;
    /**
     * Coupon currently applied. It stays null until loadCoupons returns a non-empty list or
     * SelectCouponActivity returns one. While it is null, the coupon row ignores taps, and no
     * coupon_id is sent when the pay types are visible.
     */
    private MyCouponBean selectedCoupon;
    /**
     * Request code for SelectCouponActivity; onActivityResult only reads a coupon back under this
     * code.
     */
    private static final int COUPON_REQUEST_CODE = 3;
    @BindView(R.id.order_price_tip)
    TextView orderPriceTip;
    @BindView(R.id.order_price_unit)
    TextView orderPriceUnit;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.order_order_tip)
    TextView orderOrderTip;
    @BindView(R.id.order_no)
    TextView orderNo;
    @BindView(R.id.split_line)
    TextView splitLine;
    @BindView(R.id.top_info_ll)
    LinearLayout topInfoLl;
    @BindView(R.id.car_info)
    TextView carInfo;
    @BindView(R.id.line1)
    FrameLayout line1;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.card_date)
    TextView cardDate;
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.transfer_count)
    TextView transferCount;
    @BindView(R.id.transfer_ll)
    LinearLayout transferLl;
    @BindView(R.id.tip2)
    TextView tip2;
    @BindView(R.id.color)
    TextView color;
    @BindView(R.id.color_ll)
    LinearLayout colorLl;
    @BindView(R.id.madedate)
    TextView madedate;
    @BindView(R.id.madedate_ll)
    LinearLayout madedateLl;
    @BindView(R.id.outward)
    TextView outward;
    @BindView(R.id.outward_ll)
    LinearLayout outwardLl;
    @BindView(R.id.inside)
    TextView inside;
    @BindView(R.id.inside_ll)
    LinearLayout insideLl;
    @BindView(R.id.condition)
    TextView condition;
    @BindView(R.id.condition_ll)
    LinearLayout conditionLl;
    @BindView(R.id.re_1)
    RelativeLayout re1;
    /**
     * Raw JSON of the assessment form. It is parsed into SheetInfo for the summary and forwarded
     * unchanged as the params extra to AccuratePriceActivity.
     */
    private String assessParams;

    @BindView(R.id.header_rl)
    RelativeLayout headerRl;


    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.ll_pay_type)
    LinearLayout llPayType;

    //for view
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.ali_pay)
    LinearLayout aliPay;
    @BindView(R.id.wx_pay)
    LinearLayout wxPay;
    @BindView(R.id.ck_alipay)
    CheckBox ckAlipay;
    @BindView(R.id.ck_wx)
    CheckBox ckWx;
    //for view

    //pay common
    private static final String ALIPAY_TYPE = "2";
    /**
     * Like ALIPAY_TYPE above, this is a pay_type value sent to the server. handlePayResponse
     * compares payMode against both to pick which SDK to launch.
     */
    private static final String WX_TYPE = "4";
    private IWXAPI wxApi;
    /**
     * out_trade_no of the last Alipay request; queryAlipayOrder returns at once while it is blank.
     */
    private String alipayOrderNo;
    /**
     * out_trade_no of the last WeChat request. Once it is set, every onResume queries its status
     * until a WX_PAY_RESULT event arrives.
     */
    private String wxOrderNo;
    /**
     * Set by the WX_PAY_RESULT event so that onResume stops making provisional queries.
     */
    private boolean wxPayResultReceived;
    // 微信支付成功只处理一次
    private boolean queryPending = true;
    /**
     * Keeps onPayFinished from opening AccuratePriceActivity more than once when several success
     * reports arrive.
     */
    private boolean navigatedToPrice = false;

    @BindView(R.id.stub)
    NetHintView mViewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accurate_dingjia_pay);
        ButterKnife.bind(this);
        setupTitleBar("", R.drawable.left_arrow, 0);
        icon1.setOnClickListener(this);

        // The listeners are attached before the default box is checked below, so that initial
        // check already clears the other box.
        initPayTypeChecks();

        // The back confirmation posts message 0 here, so finish runs on the main looper after the
        // dialog click has returned.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    finish();
                }
            }
        };
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        // Only an app for which isEvaluateApp is true offers WeChat, with it preselected.
        // Otherwise the WeChat row is hidden and Alipay stays the only choice.
        if (CommonUtils.isEvaluateApp(this)) {
            ckWx.setChecked(true);
        } else {
            ckAlipay.setChecked(true);
            wxPay.setVisibility(View.GONE);
        }
        // Reload taps on the network hint come back to onClick, whose reload case retries
        // loadCoupons.
        mViewStub.setBadReloadClick(this);
        initWxApi();

        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        String priceStr = intent.getStringExtra("price");

        price.setText(priceStr);
        // The pay button starts at the full price; showCoupon may replace it once a coupon loads.
        tvPay.setText("" + price.getText().toString());
        orderNo.setText(orderId);


        assessParams = intent.getStringExtra("params");
        modelName = intent.getStringExtra("modelName");

        // A blank order id or a blank price closes the page with a toast.
        if (CommonUtils.isBlank(orderId)) {
            showToast("");
            finish();
        } else if (CommonUtils.isBlank(priceStr)) {
            showToast("");
            finish();
        }
        // Three independent loads: coupons over the network, the summary from the params extra,
        // and the pay tip for this order.
        loadCoupons();
        bindSheetInfo();
        loadPaymentInfo();
        // The guard matters because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadPaymentInfo() {
        // The fetcher calls showTip with two tip strings once the pay info for this order arrives;
        // only the first string is shown.
        PayInfoFetcher.fetchPayInfo(this, "", orderId, this::showTip);
    }

    /**
     * Used as a Kotlin function-type callback, hence the Unit return type; null is returned as
     * that value.
     */
    private Unit showTip(String tip1, String tip2) {
        if (CommonUtils.isNotEmpty(tip1)) {
            tvTip.setText(tip1);
        } else {
            llTip.setVisibility(View.GONE);
        }
        return null;
    }


    /**
     * Fills the car summary from assessParams. The city field is converted with NumberUtils.toInt
     * and looked up through Data.getCityName. Registration date and mileage are joined with an
     * empty string, so a null value shows as the text null.
     */
    private void bindSheetInfo() {
        SheetInfo sheetInfo = JsonUtils.fromJson(assessParams, SheetInfo.class);
        carInfo.setText(modelName);
        city.setText(Data.getCityName(NumberUtils.toInt((sheetInfo.getCity()))));
        cardDate.setText(sheetInfo.getReg_date() + "");
        distance.setText(sheetInfo.getMile() + "");

        // A null transfer count and the value "11" get the same text; any other value is shown as
        // it is.
        if (sheetInfo.getTransfer_times() == null) {
            transferCount.setText("");
        } else if (sheetInfo.getTransfer_times().equals("11")) {
            transferCount.setText("");
        } else {
            transferCount.setText(sheetInfo.getTransfer_times() + "");
        }
        color.setText(sheetInfo.getColor());
        madedate.setText(sheetInfo.getMake_date());


        // Surface, interior and working state each go through keyToLevelLabel and
        // setStatusBackground. An empty value leaves that view as the layout defines it.
        String surFace = sheetInfo.getSurface();
        if (CommonUtils.isNotEmpty(surFace)) {
            setStatusBackground(outward, CommonUtils.keyToLevelLabel(surFace));
        }
        String inside = sheetInfo.getInterior();
        if (CommonUtils.isNotEmpty(inside)) {
            setStatusBackground(this.inside, CommonUtils.keyToLevelLabel(inside));
        }
        String workState = sheetInfo.getWork_state();
        if (CommonUtils.isNotEmpty(workState)) {
            setStatusBackground(condition, CommonUtils.keyToLevelLabel(workState));
        }
        // Binds the make date again, this time with a fallback text for an empty value, so it
        // overrides the plain setText above.
        String makeDate = sheetInfo.getMake_date();
        if (CommonUtils.isNotEmpty(makeDate)) {
            madedate.setText(makeDate);

        } else {
            madedate.setText("");
        }

    }

    /**
     * Styles a status view by its level label. Each branch sets one of four drawables (you, liang,
     * zhong, cha) and a matching text. A label that matches no branch leaves the view unchanged.
     */
    private void setStatusBackground(final TextView textView, String state) {

        if (state.equalsIgnoreCase("")) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.accurate_assess_status_you_bg));
            textView.setText("");
        }
        else if (state.equalsIgnoreCase("")) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.accurate_assess_status_liang_bg));
            textView.setText("");
        }
        else if (state.equalsIgnoreCase("")) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.accurate_assess_status_zhong_bg));
            textView.setText("");

        }
        else if (state.equalsIgnoreCase("")) {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.accurate_assess_status_cha_bg));
            textView.setText("");
        }
    }

    private void initWxApi() {
        // The first instance only registers the app id from getWxAppId. The kept wxApi is built
        // from the WX_APPID meta-data entry, and it is the instance used for the support checks
        // and for payWithWeChat.
        WXAPIFactory.createWXAPI(this, null).registerApp(CommonUtils.getWxAppId(this));
        wxApi = WXAPIFactory.createWXAPI(this, CommonUtils.getApplicationInfo2(this).metaData.getString("WX_APPID"));
    }

    /**
     * Makes the two boxes act as a radio pair. Checking one clears the other, and clearing the
     * only checked box re-checks it. Trace: with Alipay checked, checking WeChat clears Alipay;
     * the Alipay listener then sees WeChat checked and does nothing.
     */
    private void initPayTypeChecks() {
        ckAlipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !ckWx.isChecked()) {
                    ckAlipay.setChecked(true);
                }
                if (isChecked) {
                    ckWx.setChecked(false);
                }
            }
        });
        ckWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && !ckAlipay.isChecked()) {
                    ckWx.setChecked(true);
                }
                if (isChecked) {
                    ckAlipay.setChecked(false);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The back key and the title icon both land here. Only the positive button leaves, through
        // handler message 0; the order stays unpaid and can be paid later from the order list.
        new BaseDialogBuilder(this)
                .setMessage(Html.fromHtml("点击确定，您可稍后在<font color='#ff9702'>[我的-定价订单]</font>继续支付未完成的订单"))
                .setTitle("您确定要放弃支付订单么").setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(0);
            }
        }).create().show();
    }


    @OnClick({R.id.icon1, R.id.ali_pay, R.id.wx_pay, R.id.tv_pay, R.id.rl_coupon})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ali_pay:
                // Tapping a row toggles its box, and the listeners turn that into a switch.
                // Tapping the row that is already selected clears the box, which then re-checks
                // itself.
                ckAlipay.setChecked(!ckAlipay.isChecked());
                break;
            case R.id.icon1:
                AnalyticsTracker.reportKeyValueEvent("", "", "");
                onBackPressed();
                break;
            case R.id.wx_pay:
                ckWx.setChecked(!ckWx.isChecked());
                break;
            case R.id.tv_pay:
                //普通付款
                if (llPayType.getVisibility() != View.VISIBLE) {
                    requestPay("5");
                    return;
                }
                MobclickAgent.onEvent(this, "dingjia_pay");
                // initPayTypeChecks keeps one box checked, so one of these branches normally runs.
                if (ckAlipay.isChecked()) {
                    payWithAlipay();
                    AnalyticsTracker.getInstance().trackPayAccuratePrice("");
                } else if (ckWx.isChecked()) {
                    payWithWx();
                    AnalyticsTracker.getInstance().trackPayAccuratePrice("");
                }
                break;
            // This id is not in the @OnClick list; it reaches onClick through the hint view's
            // reload listener set in onCreate.
            case R.id.reload:
                loadCoupons();
                break;
            case R.id.rl_coupon:
                // No coupon means the list was empty or failed to load, so there is nothing to
                // choose from.
                if (selectedCoupon == null) {
                    return;
                }
                Intent intent = new Intent(this, SelectCouponActivity.class);
                // Passes the current coupon id, and business "2", the same value loadCoupons sends
                // as business_type.
                intent.putExtra("couponID", selectedCoupon.getCoupon_id());
                intent.putExtra("business", "2");
                startActivityForResult(intent, COUPON_REQUEST_CODE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key to the same confirmation dialog instead of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Common end point for every pay path. Success posts PAY_SUCCESS_RESULT, and only the first
     * success opens AccuratePriceActivity with the assessment params and finishes. Later successes
     * only post the event again. Failure just shows a toast and leaves the page open for another
     * try.
     */
    public void onPayFinished(Context context, boolean isPaySuccess, String payType) {
        if (isPaySuccess) {
            AnalyticsTracker.reportKeyValueEvent("精准定价支付成功", "", "");
            AnalyticsTracker.getInstance().trackViewAccurateReport("估值页面入口");
            notifyPaySuccess();
            if (!navigatedToPrice) {
                navigatedToPrice = true;
                showToast("");
                Intent intent = new Intent(this, AccuratePriceActivity.class);
                intent.putExtra("params", assessParams);
                startActivity(intent);
                finish();
            }
        } else {
            showToast("");
        }
    }

    private void notifyPaySuccess(){
        // Posts the enum constant itself. wxPayResult subscribes to the same type and returns at
        // once for anything other than WX_PAY_RESULT.
        EventBus.getDefault().post(EventHolder.EventType.PAY_SUCCESS_RESULT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiHelper.hideKeyboard(getWindow().getDecorView());

        // On returning from WeChat before the result event, this queries with isFinalResult false.
        // A trade that is not finished yet is then not reported as a failure, while SUCCESS still
        // completes the order.
        if (!CommonUtils.isBlank(wxOrderNo) && !wxPayResultReceived) {
            queryWxOrder(false);
        }

    }

    /**
     * Final check after WeChat reports back. It marks the result as received and queries with
     * isFinalResult true, so any trade state other than SUCCESS reports failure. It also shows a
     * dialog when the event value is -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(EventHolder.EventType eventType) {
        if (eventType != EventHolder.EventType.WX_PAY_RESULT) return;

        wxPayResultReceived = true;
        queryWxOrder(true);
        Object object = eventType.getValue();
        if (object instanceof Integer) {
            int code = (int) object;
            if (code == -1) {
                new BaseDialogBuilder(this).setMessage("")
                        .setPositiveText("")
                        .hideButtons().create().show();
            }
        }
    }

    /**
     * Asks the server about the Alipay trade by out_trade_no and turns the status flag into
     * success or failure. On a request error it reports failure and points the user to the order
     * list, unless the page is already finishing.
     */
    private void queryAlipayOrder() {
        if (CommonUtils.isBlank(alipayOrderNo)) {
            return;
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", alipayOrderNo);
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/alipay_single_order_query", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    loadingDialog.dismiss();
                    BaseJson baseJson = CommonUtils.parseBaseJson(o.toString());
                    if (baseJson.isStatus()) {
                        onPayFinished(this, true, ALIPAY_TYPE);
                    } else {
                        onPayFinished(this, false, ALIPAY_TYPE);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    onPayFinished(this, false, ALIPAY_TYPE);
                    new BaseDialogBuilder(this).setMessage("请稍后到订单列表去查看详情")
                            .setPositiveText("")
                            .hideButtons().create().show();
                });
    }
    /**
     * Checks the WeChat trade by out_trade_no. A true status with trade_state SUCCESS completes
     * the order. A false status or a request error reports failure and shows a dialog.
     */
    public void queryWxOrder(final boolean isFinalResult) {
        if (CommonUtils.isBlank(wxOrderNo)) {
            return;
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", wxOrderNo);
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/query_order", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        onPayFinished(AccurateDingJiaPayActivity.this, false, WX_TYPE);
                        new BaseDialogBuilder(AccurateDingJiaPayActivity.this).setMessage("请稍后到订单列表去查看详情")
                                .setPositiveText("")
                                .hideButtons().create().show();
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        handleQueryResult(o);
                    }

                    public void handleQueryResult(JsonObject o) {
                        loadingDialog.dismiss();
                        BaseJson baseJson = CommonUtils.parseBaseJson(o.toString());
                        if (baseJson.isStatus()) {
                            JsonObject dataJson = o.getAsJsonObject("data");
                            String result = dataJson.getAsJsonPrimitive("trade_state").getAsString();
                            // The queryPending guard lets only one SUCCESS through. Trace: an
                            // onResume query that sees a state other than SUCCESS with
                            // isFinalResult false does nothing; the event-driven query that
                            // follows and sees SUCCESS then completes the order.
                            if ("SUCCESS".equals(result)) {
                                if (queryPending) {
                                    queryPending = false;
                                    onPayFinished(AccurateDingJiaPayActivity.this, true, WX_TYPE);
                                }

                            } else if (isFinalResult) {
                                onPayFinished(AccurateDingJiaPayActivity.this, false, WX_TYPE);
                            }
                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            onPayFinished(AccurateDingJiaPayActivity.this, false, WX_TYPE);
                            new BaseDialogBuilder(AccurateDingJiaPayActivity.this).setMessage(baseJson.getMsg())
                                    .setPositiveText("")
                                    .hideButtons().create().show();
                        }
                    }
                });
    }


    /**
     * Creates the payment on the server for order_type 2. The pay button is disabled and the
     * loading dialog shown until the response or the error arrives; both handlers restore them.
     */
    public void requestPay(final String payMode) {
        tvPay.setClickable(false);
        loadingDialog.show();
        final String url = "api/inception/order_authorized/pay";
        Map<String, String> params = new HashMap<>();
        params.put("order_type", "2");
        params.put("order_id", orderId);
        // With pay types visible, the chosen mode is sent, plus the coupon when one is selected.
        // Otherwise the coupon alone settles the order, so pay_type is 5 and its coupon_id is
        // always sent.
        if (llPayType.getVisibility() == View.VISIBLE) {
            params.put("pay_type", payMode);//支付方式  4：wx  2：支付宝
            if (selectedCoupon != null && CommonUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                params.put("coupon_id", selectedCoupon.getCoupon_id());
            }
        } else {
            params.put("pay_type", "5");
            params.put("coupon_id", selectedCoupon.getCoupon_id());
        }

        ApiClient.postJson(false, ApiClient.TYPE_APP, url, params).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        tvPay.setClickable(true);
                        onPayFinished(AccurateDingJiaPayActivity.this, false, payMode);
                        new BaseDialogBuilder(AccurateDingJiaPayActivity.this).setMessage(getResources().getString(R.string.network_error_new))
                                .setPositiveText("")
                                .hideButtons().create().show();
                    }

                    @Override
                    public void onNext(JsonObject o) {
                        handlePayResponse(o);
                    }

                    public void handlePayResponse(JsonObject o) {
                        loadingDialog.dismiss();
                        tvPay.setClickable(true);
                        BaseJson baseJson = CommonUtils.parseBaseJson(o.toString());
                        if (baseJson.isStatus()) {
                            try {
                                // Coupon use is tracked only after the server accepts the payment
                                // request.
                                if (selectedCoupon != null && CommonUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                                    AnalyticsTracker.getInstance().trackUseCoupon(selectedCoupon.getName());
                                }
                                //只用优惠券直接跳过
                                if (llPayType.getVisibility() == View.GONE) {
                                    // Same result as a success in onPayFinished, but without the
                                    // navigatedToPrice guard, and the fromAssessEntrance extra is
                                    // passed on.
                                    notifyPaySuccess();
                                    showToast("");
                                    Intent intent = new Intent(AccurateDingJiaPayActivity.this, AccuratePriceActivity.class);
                                    intent.putExtra("params", assessParams);
                                    intent.putExtra("fromAssessEntrance", getIntent().getBooleanExtra("fromAssessEntrance", false));
                                    startActivity(intent);
                                    finish();
                                    return;
                                }

                                // The order number is stored before the launch because payListener
                                // queries the server on either SDK outcome.
                                if (payMode.equals(ALIPAY_TYPE)) {
                                    PayInfo payInfo = DataUtil.covertPayInfoFromJson(new JSONObject(baseJson.getData()));
                                    alipayOrderNo = payInfo.getOrderNumber();
                                    PayHelper.payWithAlipayCallback(AccurateDingJiaPayActivity.this, payInfo, payListener);
                                }
                                // out_trade_no is stored first so that onResume and wxPayResult
                                // can query it when control returns from WeChat.
                                if (payMode.equals(WX_TYPE)) {
                                    JSONObject jsonObject = new JSONObject(baseJson.getData());
                                    wxOrderNo = jsonObject.optString("out_trade_no");
                                    PayHelper.payWithWeChat(AccurateDingJiaPayActivity.this, baseJson.getData(), wxApi);
                                }
                            } catch (Exception e) {
                                onPayFinished(AccurateDingJiaPayActivity.this, false, payMode);
                                e.printStackTrace();
                            }

                        } else {
                            if (isFinishing()) {
                                return;
                            }
                            onPayFinished(AccurateDingJiaPayActivity.this, false, payMode);
                            new BaseDialogBuilder(AccurateDingJiaPayActivity.this).setMessage(baseJson.getMsg())
                                    .setPositiveText("")
                                    .hideButtons().create().show();
                        }
                    }
                });
    }


    /**
     * Either SDK outcome leads to a server query, so the result reported to onPayFinished comes
     * from queryAlipayOrder.
     */
    public PayHelper.PayCallback payListener = new PayHelper.PayCallback() {
        @Override
        public void onSuccess() {
            queryAlipayOrder();
        }

        @Override
        public void onFailure() {
            queryAlipayOrder();
        }
    };

    // 支付宝支付
    private void payWithAlipay() {
        requestPay(ALIPAY_TYPE);
    }

    // 微信支付
    private void payWithWx() {
        // 检测是否安装了微信
        if (wxApi.getWXAppSupportAPI() == 0) {
            new BaseDialogBuilder(this).setMessage("微信支付无法使用，请安装最新版本微信")
                    .setPositiveText("")
                    .hideButtons().create().show();
            return;
        }

        // 检测微信版本是否支持微信支付
        boolean isSupportPay = wxApi.getWXAppSupportAPI() >= 570425345;
        if (!isSupportPay) {
            new BaseDialogBuilder(this).setMessage("微信版本过低，微信支付无法使用")
                    .setPositiveText("")
                    .hideButtons().create().show();
            return;
        }

        requestPay(WX_TYPE);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK under the coupon request code replaces selectedCoupon; a cancelled picker
        // keeps the current choice.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case COUPON_REQUEST_CODE: {
                selectedCoupon = (MyCouponBean) intent.getSerializableExtra("couponBean");
                showCoupon(selectedCoupon);
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber that onCreate registered, so EventBus stops delivering to the
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Fetches this user's coupons for this device with status 1 and business_type 2. The hint view
     * shows loading until the call returns.
     */
    public void loadCoupons() {
        mViewStub.showLoading();
        HttpHelper.newRequest(this).addParam("", UserInfoHelper.getUserId())
                .addParam("device_id", CommonUtils.getAppInfoByType(2, this))
                .addParam("business_type", "2")
                .addParam("status", "1").setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/User_authorized/coupon_list").execute(new HttpHelper.ResultCallback<JsonArrayInfo<MyCouponBean>>() {
            @Override
            public void onSuccess(JsonArrayInfo<MyCouponBean> data) throws Exception {
                mViewStub.setVisibility(View.GONE);
                // Code 1 counts as success. The first coupon is preselected and applied, so the
                // pay amount can change before the user does anything. An empty list or any other
                // code makes the coupon row inert.
                if (data.getCode() == 1) {
                    couponList = data.getData();
                    if (couponList == null || couponList.size() <= 0) {
                        ivArrow.setVisibility(View.GONE);
                        rlCoupon.setClickable(false);
                    } else {
                        rlCoupon.setClickable(true);
                        ivArrow.setVisibility(View.VISIBLE);
                        selectedCoupon = couponList.get(0);
                        showCoupon(selectedCoupon);
                    }
                } else {
                    ivArrow.setVisibility(View.GONE);
                    rlCoupon.setClickable(false);
                    showToast(data.getMsg());
                }
            }

            @Override
            public void onFailed(String errorText) {
                // Shows the bad-network view, whose reload tap runs loadCoupons again, and makes
                // the coupon row inert.
                mViewStub.showBadNetView();
                super.onFailed(errorText);
                rlCoupon.setClickable(false);
                ivArrow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Derives the pay amount and payment-type visibility from the coupon. The no-coupon entry
     * restores the full price. Type 1 hides the pay types, so paying settles with the coupon
     * alone. Any other type subtracts minus_price from the price and hides the pay types when
     * nothing is left to pay.
     */
    private void showCoupon(MyCouponBean coupon) {
        tvCoupon.setText(coupon.getName());
        if (coupon.getName().equals("不使用优惠券")) {
            llPayType.setVisibility(View.VISIBLE);
            tvPay.setText("" + price.getText().toString());
            return;
        }
        if ("1".equals(coupon.getType())) {
            llPayType.setVisibility(View.GONE);
            tvPay.setText("");
        } else {
            //满减需要算
            String price = this.price.getText().toString();
            String minus_price = coupon.getMinus_price();
            // Example: price 100 minus 20 gives 80.0, which splits into "80" and "0", so 80 is
            // shown. 99.5 minus 10 gives 89.5, shown as it is. 10 minus 20 gives -10, which is not
            // above zero, so the pay types are hidden.
            float r = new BigDecimal(price).subtract(new BigDecimal(minus_price)).floatValue();
            if (r > 0) {
                String[] split = String.valueOf(r).split("\\.");
                if (split[1].equals("0") || split[1].equals("00")) {
                    tvPay.setText("" + split[0]);
                } else {
                    tvPay.setText("" + String.valueOf(r));
                }
                llPayType.setVisibility(View.VISIBLE);
            } else {
                tvPay.setText("");
                llPayType.setVisibility(View.GONE);
            }

        }
    }
}
