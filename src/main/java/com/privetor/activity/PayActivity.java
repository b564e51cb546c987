/*
 * Shows an order's amount, vehicle details and coupon, lets the user choose Alipay or WeChat Pay,
 * and drives the payment through the server and the payment SDKs. onCreate reads the order from
 * the launching intent and, except for order type "7", loads coupons; the chosen coupon can change
 * the shown total or hide the pay-type choice. Tapping pay posts the order to the server's pay
 * endpoint. Its reply either counts the order as paid at once (coupon-only) or returns an
 * out-trade number and starts the Alipay or WeChat SDK. The outcome is then confirmed by querying
 * the server with that number, from the Alipay callback, from the WeChat result broadcast, or on
 * resume. onPayResult broadcasts the outcome, logs analytics, and then opens the order list or
 * shows an error.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.component.LoadingDialog;
import com.privetor.component.NetHintView;
import com.privetor.data.BaseJson;
import com.privetor.data.DataUtil;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.data.PayInfo;
import com.privetor.net.HttpHelper;
import com.privetor.pay.PayHelper;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.example.umengsocial.BroadcastHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds one payment attempt's state: the order taken from the intent, the selected coupon, and the
 * out-trade numbers from the pay reply, which the later status queries read.
 */
public class PayActivity extends BaseActivity {
    private IWXAPI wxApi;
    /**
     * Order type from the "type" extra. "7" and "3" choose the analytics events and order-list
     * flags, and "7" also skips the coupon list. It is sent as order_type to the pay endpoint and
     * as business_type to the coupon list.
     */
    String orderType;
    private String modelName;
    private static final String ALIPAY_TYPE = "2";//支付宝支付pay_type=2
    private static final String WECHAT_TYPE = "4";//微信支付pay_type=4
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.tv_vin)
    TextView tvVin;
    @BindView(R.id.vin)
    TextView vin;
    @BindView(R.id.tv_order_id)
    TextView tvOrderId;
    @BindView(R.id.text_pay)
    LinearLayout textPay;
    @BindView(R.id.wx_pay)
    LinearLayout wxPay;
    @BindView(R.id.ck_wx)
    CheckBox ckWx;
    @BindView(R.id.ck_alipay)
    CheckBox ckAlipay;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    /**
     * Order id from the "order_id" extra; it is sent to the pay endpoint, broadcast with the
     * result, and passed to the maintenance start and delete requests.
     */
    String orderId = "";

    @BindView(R.id.rl_coupon_title)
    RelativeLayout rlCouponTitle;
    @BindView(R.id.rl_coupon)
    RelativeLayout rlCoupon;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.ll_pay_type)
    LinearLayout llPayType;
    private List<MyCouponBean> couponList;
    /**
     * Starts as the first coupon of the loaded list and is replaced by the SelectCouponActivity
     * result; pay() and the coupon row read its coupon_id.
     */
    private MyCouponBean selectedCoupon;
    private NetHintView netHintView;
    @BindView(R.id.icon1)
    ImageButton icon1;

    /**
     * Set from the pay reply before the Alipay SDK starts; while it is empty, queryAlipayOrder
     * only re-enables the pay button.
     */
    private String alipayOutTradeNo;
    /**
     * Set from the pay reply's out_trade_no before WeChat Pay starts; once set, onResume and the
     * result broadcast use it to ask the server for the trade state.
     */
    private String wxOutTradeNo;
    private static final int REQUEST_HISTORY = 1;
    private static final int REQUEST_COUPON = 2;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    /**
     * From the "from" extra; when it equals "list", the success paths finish without opening
     * MyOrderActivity.
     */
    private String from;

    /**
     * Both outcomes of the Alipay SDK lead to queryAlipayOrder, so the result shown comes from the
     * server's order query rather than from which callback fired.
     */
    public PayHelper.PayCallback payCallback = new PayHelper.PayCallback() {

        @Override
        public void onSuccess() {
            queryAlipayOrder();
        }

        @Override
        public void onFailure() {
            queryAlipayOrder();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        String title = "支付订单";
        setupTitleBar(title, R.drawable.left_arrow, 0);
        // icon1 is also bound by @OnClick; both routes end in onClick, which treats it as back.
        findViewById(R.id.icon1).setOnClickListener(this);
        bindPayTypeListeners();
        loadingDialog = new LoadingDialog(this);
        // Not cancelable, so back cannot dismiss the dialog while a pay or query call it covers is
        // running.
        loadingDialog.setCancelable(false);
        // WeChat starts checked; from here on the listeners keep exactly one of the two boxes
        // checked.
        ckWx.setChecked(true);
        netHintView = (NetHintView) findViewById(R.id.nhv);
        netHintView.setBadReloadClick(this);

        initWxApi();

        Intent it = getIntent();
        orderType = it.getStringExtra("type");
        from = it.getStringExtra("from");
        orderId = it.getStringExtra("order_id");
        // price holds "¥" plus the raw money extra and tvPay copies that text, while showCoupon
        // parses the raw extra again to compute a discounted total.
        price.setText("¥" + it.getStringExtra("money"));
        tvPay.setText("确认支付  " + price.getText().toString());
        tvOrderId.setText(orderId);
        modelName = it.getStringExtra("model_name");
        // A non-empty model_name changes the label and shows the model instead of the VIN; the
        // same check later makes back delete the order.
        if (CommonUtils.isNotEmpty(modelName)) {
            tvVin.setText("车辆型号");
            vin.setText(modelName);
        } else {
            vin.setText(it.getStringExtra("vin"));
        }
        // For type "7" no coupons are loaded, so selectedCoupon stays null and pay() sends only
        // the chosen pay_type.
        if ("7".equals(orderType)) {
            netHintView.setVisibility(View.GONE);
            rlCoupon.setVisibility(View.GONE);
            rlCouponTitle.setVisibility(View.GONE);
        } else {
            loadCoupons();
        }
        // Registered here and unregistered in onDestroy, so WeChat results arrive for as long as
        // the page exists.
        registerWxReceiver();

    }

    /**
     * The app is registered under the id from CommonUtils.getWxAppId. wxApi is built from the
     * manifest WX_APPID meta-data and is used for the version checks and payWechat.
     */
    private void initWxApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(CommonUtils.getWxAppId(this));

        wxApi = WXAPIFactory.createWXAPI(this, CommonUtils.getApplicationInfo2
                (this).metaData.getString("WX_APPID"));
    }

    private void bindPayTypeListeners() {
        // one of the two pay types stays checked at all times
        ckAlipay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked && !ckWx.isChecked()) {
                ckAlipay.setChecked(true);
            }
            // Checking one box clears the other. Its state is already set when this runs, so the
            // other box's listener sees it checked and does not re-check itself.
            if (isChecked) {
                ckWx.setChecked(false);
            }
        });
        ckWx.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking the only checked box re-checks it. Example: tapping wx_pay while WeChat
            // is checked calls setChecked(false); this listener sees Alipay unchecked and sets
            // WeChat back to true, and the callback for that only clears Alipay again.
            if (!isChecked && !ckAlipay.isChecked()) {
                ckWx.setChecked(true);
            }
            if (isChecked) {
                ckAlipay.setChecked(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Names the personal-center list where the order can be paid later: one label for type
        // "7", one for type "3", and the general order list otherwise.
        String maidanName = "";
        switch (orderType) {
            case "7":
                maidanName = "车史定价订单";
                break;
            case "3":
                maidanName = "维保查询订单";
                break;
            default:
                maidanName = "我的订单";
                break;
        }
        // Orders opened with a model name are deleted on confirm, and deleteMaintenanceOrder
        // finishes the page whether or not the delete succeeds; other orders just close and stay
        // payable from the named list.
        if (CommonUtils.isNotEmpty(modelName)) {
            new BaseDialogBuilder(this).setMessage("您确定要放弃支付订单么").setPositiveListener(view -> deleteMaintenanceOrder(orderId)).create().show();
        } else {
            new BaseDialogBuilder(this).setTitle("您确定要放弃支付订单么").setMessage(Html.fromHtml("点击确定，您可稍后在<font color=\"#ff6600\">[个人中心-" + maidanName + "]</font>继续支付未完成的订单")).setPositiveListener(view -> {
                // The abandon event records the pay method checked at that moment and is logged
                // only for types "3" and "7".
                if (ckAlipay.isChecked()) {
                    if ("3".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackMaintenancePayAbandon("支付宝");
                    }
                    if ("7".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackCarHistoryPayAbandon("支付宝");
                    }
                } else if (ckWx.isChecked()) {
                    if ("3".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackMaintenancePayAbandon("微信");
                    }
                    if ("7".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackCarHistoryPayAbandon("微信");
                    }
                }
                finish();
            }).create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handles returning from WeChat without a result broadcast. If a WeChat trade was started
        // and no broadcast has set wxResultReceived, the server is asked quietly, so an error only
        // re-enables the pay button.
        if (!CommonUtils.isEmpty(wxOutTradeNo) && !wxResultReceived) {
            queryPayResult(false);
        }
    }

    @OnClick({R.id.icon1, R.id.text_pay, R.id.wx_pay, R.id.tv_pay, R.id.rl_coupon})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon1:
                onBackPressed();
                break;
            case R.id.rl_coupon:
                Intent intent = new Intent(this, SelectCouponActivity.class);
                // selectedCoupon must be set here; loadCoupons leaves this row clickable only
                // after it has picked a coupon.
                intent.putExtra("couponID", selectedCoupon.getCoupon_id());
                if ("3".equals(orderType)) {
                    intent.putExtra("business", "3");
                }
                startActivityForResult(intent, REQUEST_COUPON);
                break;
            // reloadBtn retries the coupon list after a failed load.
            case R.id.reloadBtn:
                loadCoupons();
                break;
            case R.id.wx_pay:
                // Tapping a pay row toggles its box; the listeners keep the choice exclusive, so
                // tapping the already checked row leaves it checked.
                ckWx.setChecked(!ckWx.isChecked());
                break;
            case R.id.text_pay:
                ckAlipay.setChecked(!ckAlipay.isChecked());
                break;
            case R.id.tv_pay:
                // Disabled to block a second submit. It is re-enabled on the error and non-payment
                // paths of pay() and the queries, and in onPayResult.
                tvPay.setClickable(false);
                if ("7".equals(orderType)) {
                    MobclickAgent.onEvent(this, "car_history_pay");
                }
                if ("3".equals(orderType)) {
                    MobclickAgent.onEvent(this, "maintenance_record_buy");
                }
                // Alipay is tested first; because the listeners keep one box checked, one of the
                // two branches runs.
                if (ckAlipay.isChecked()) {
                    payByAlipay();
                    if ("7".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackCarHistoryPayClick("支付宝");
                    }
                    if ("3".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackMaintenancePayClick("支付宝");
                    }
                } else if (ckWx.isChecked()) {
                    payByWechat();
                    if ("7".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackCarHistoryPayClick("微信");
                    }
                    if ("3".equals(orderType)) {
                        AnalyticsTracker.getInstance().trackMaintenancePayClick("微信");
                    }

                }
                break;
        }
    }

    /**
     * Ends a payment attempt. type is "2" for Alipay, "4" for WeChat and "" for a coupon-only
     * payment; a failure with "" logs no pay-method failure event.
     */
    public void onPayResult(Context paramContext, boolean isPaySuccess, String type) {
        // Sends a PAY_RESULT broadcast with orderId and the outcome before any navigation, so
        // listeners hear it even though the page finishes.
        BroadcastHelper.send(BroadcastHelper.createIntent("PAY_RESULT").putExtra("order_id", orderId).putExtra("result", isPaySuccess));
        tvPay.setClickable(true);
        if (isPaySuccess) {

            if ("3".equals(orderType)) {
                MobclickAgent.onEvent(this, "maintenance_payment_success");
                AnalyticsTracker.reportKeyValueEvent("维保支付成功", "来源", "订单支付页");
                // Opens the order list unless the page was reached from it: a null from or any
                // value other than "list" opens MyOrderActivity, and "list" does not.
                if (!CommonUtils.isNotEmpty(from) || !from.equals("list")) {
                    startActivity(new Intent(this, MyOrderActivity.class).putExtra("flag", "maintence").putExtra("order_id", orderId));
                }
            }
            if ("7".equals(orderType)) {
                AnalyticsTracker.reportKeyValueEvent("车史定价支付成功", "来源", "订单支付页");
                if (!CommonUtils.isNotEmpty(from) || !from.equals("list")) {
                    // Type "7" opens the car list with the "car" flag only; unlike type "3", no
                    // order_id is passed.
                    startActivity(new Intent(this, MyOrderActivity.class).putExtra("flag", "car"));
                }
            }

            finish();
        } else {
            showError("支付失败");

            if ("3".equals(orderType)) {
                MobclickAgent.onEvent(this, "maintenance_payment_fail");
                //用来区分支付
                if ("2".equals(type)) {
                    AnalyticsTracker.getInstance().trackMaintenancePayFail("支付宝");
                } else if ("4".equals(type)) {
                    AnalyticsTracker.getInstance().trackMaintenancePayFail("微信");
                }
            }
            if ("7".equals(orderType)) {
                //用来区分支付
                if ("2".equals(type)) {
                    AnalyticsTracker.getInstance().trackCarHistoryPayFail("支付宝");
                } else if ("4".equals(type)) {
                    AnalyticsTracker.getInstance().trackCarHistoryPayFail("微信");
                }
            }
        }
    }

    /**
     * Set once a WeChat result broadcast arrives so that onResume stops querying; it stays true
     * for the rest of the activity.
     */
    private boolean wxResultReceived;
    /**
     * Handles the WeChat Pay result action. The server query runs as forced, so a failed or unpaid
     * trade is reported to the user.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("WX_PAY_RESULT_ACTION")) {
                wxResultReceived = true;
                queryPayResult(true);
                // A missing extra reads as 1; only -1 adds the prompt to log in to WeChat, shown
                // alongside the forced query.
                int errCode = intent.getIntExtra("result", 1);
                if (errCode == -1) {
                    new BaseDialogBuilder(PayActivity.this).setMessage("请先登录微信在支付").setPositiveText("我知道了").hideButtons().create().show();
                }
            }
        }
    };

    public void registerWxReceiver() {
        BroadcastHelper.register(wxPayReceiver, "WX_PAY_RESULT_ACTION");
    }

    /**
     * Asks the server about the Alipay trade. A true status counts as paid: it starts the
     * maintenance query and then calls onPayResult. A false status reports failure. A network
     * error tells the user to check the order list later and closes the page.
     */
    private void queryAlipayOrder() {
        // Empty when the pay reply never produced an Alipay trade, so there is nothing to query.
        if (CommonUtils.isEmpty(alipayOutTradeNo)) {
            tvPay.setClickable(true);
        } else {
            loadingDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("out_trade_no", alipayOutTradeNo);
            ApiClient.post(false, ApiClient.API_KEY, "api/inception/order_authorized/alipay_single_order_query", params)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        loadingDialog.dismiss();
                        if (CommonUtils.parseBaseJson(result.toString()).isStatus()) {
                            queryMaintenanceStatus(orderId);
                            onPayResult(PayActivity.this, true, "2");
                        } else {
                            onPayResult(PayActivity.this, false, "2");
                            showError("支付失败");
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        loadingDialog.dismiss();
                        Toast.makeText(PayActivity.this, "请稍后到订单列表去查看详情", Toast.LENGTH_LONG).show();
                        finish();
                    });
        }
    }

    /**
     * @param isForceQuery 如果为false，则出错地时候不会提示
     */
    public void queryPayResult(final boolean isForceQuery) {
        // Same flow for WeChat using wxOutTradeNo. The trade counts as paid only when the reply's
        // status is true and data.trade_state is "SUCCESS".
        if (CommonUtils.isEmpty(wxOutTradeNo)) {
            tvPay.setClickable(true);
        } else {
            loadingDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put("out_trade_no", wxOutTradeNo);
            ApiClient.post(false, ApiClient.API_KEY, "api/inception/order_authorized/query_order", params)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<com.google.gson.JsonObject>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            // A forced query gives up and sends the user to the order list; a
                            // quiet one from onResume only gives the button back.
                            if (isForceQuery) {
                                Toast.makeText(PayActivity.this, "请稍后到订单列表去查看详情", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                tvPay.setClickable(true);
                            }
                        }

                        @Override
                        public void onNext(com.google.gson.JsonObject jsonObject) {
                            handleQueryResult(jsonObject);
                        }

                        public void handleQueryResult(com.google.gson.JsonObject jsonObject) {
                            loadingDialog.dismiss();
                            BaseJson resultBase = CommonUtils.parseBaseJson(jsonObject.toString());
                            if (resultBase.isStatus()) {
                                if ("SUCCESS".equals(jsonObject.getAsJsonObject("data").getAsJsonPrimitive("trade_state").getAsString())) {
                                    queryMaintenanceStatus(orderId);
                                    onPayResult(PayActivity.this, true, "4");
                                } else {
                                    // Any other trade_state counts as failed only on a forced
                                    // query; a quiet query leaves the page as it is, so the later
                                    // broadcast query can still settle it.
                                    if (isForceQuery) {
                                        onPayResult(PayActivity.this, false, "4");
                                    }
                                }
                            } else {
                                tvPay.setClickable(true);
                                if (isForceQuery) {
                                    showError("支付失败");
                                }
                            }
                        }
                    });
        }
    }

    private void payByAlipay() {
        pay(ALIPAY_TYPE);
    }

    private void payByWechat() {
        // A support level of 0 means WeChat cannot be used at all, and a non-zero level below
        // 570425345 is treated as too old. Both branches re-enable the button because pay() never
        // runs.
        if (wxApi.getWXAppSupportAPI() == 0) {
            new BaseDialogBuilder(this).setMessage("微信支付无法使用，请安装最新版本微信").setPositiveText("我知道了").hideButtons().create().show();
            tvPay.setClickable(true);
        } else if (!(wxApi.getWXAppSupportAPI() >= 570425345)) {
            new BaseDialogBuilder(this).setMessage("微信版本过低，微信支付无法使用").setPositiveText("我知道了").hideButtons().create().show();
            tvPay.setClickable(true);
        } else {
            pay(WECHAT_TYPE);
        }
    }


    /**
     * For REQUEST_HISTORY, a non-OK result closes the page. An OK result with do "history" opens
     * the matching order list (unless from is "list") and closes the page, while "rePay" keeps the
     * page open for another attempt.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case REQUEST_HISTORY:
                    finish();
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_HISTORY:
                    String result = data.getStringExtra("do");
                    switch (result) {
                        case "history":
                            switch (orderType) {
                                case "7":
                                    if (!CommonUtils.isNotEmpty(from) || !from.equals("list")) {
                                        startActivity(new Intent(this, MyOrderActivity.class).putExtra("flag", "car"));
                                    }
                                    break;
                                case "3":
                                    if (!CommonUtils.isNotEmpty(from) || !from.equals("list")) {
                                        startActivity(new Intent(this, MyOrderActivity.class).putExtra("flag", "maintence"));
                                    }
                                    break;
                            }
                            finish();
                            break;
                        case "rePay":
                            break;
                    }
                    break;
                //选择优惠券结果
                case REQUEST_COUPON:
                    // SelectCouponActivity returns the bean under "couponBean"; showCoupon then
                    // recomputes the total and the pay-type visibility from it.
                    selectedCoupon = (MyCouponBean) data.getSerializableExtra("couponBean");
                    showCoupon(selectedCoupon);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerWxReceiver in onCreate.
        BroadcastHelper.unregister(wxPayReceiver);
    }

    /**
     * Fetches this user's coupons for the order's business_type with status "1"; netHintView shows
     * loading until either callback hides it.
     */
    public void loadCoupons() {
        netHintView.showLoading();
        HttpHelper.newRequest(this)
                .addParam("tel", dataLoader.load(this, "username", ""))
                .addParam("device_id", CommonUtils.getAppInfoByType(2, this))
                .addParam("business_type", orderType)
                .addParam("status", "1")
                .headers(ApiClient.headers(ApiClient.SIGN_TYPE))
                .url("util/User_authorized/coupon_list")
                .execute(new HttpHelper.ResultCallback<JsonArrayInfo<MyCouponBean>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<MyCouponBean> info) throws Exception {
                        netHintView.setVisibility(View.GONE);
                        if (HttpHelper.isSuccess(info)) {
                            couponList = info.getData();
                            //有优惠券
                            if (couponList != null && couponList.size() > 0) {
                                selectedCoupon = couponList.get(0);
                                showCoupon(selectedCoupon);
                                rlCoupon.setClickable(true);
                                ivArrow.setVisibility(View.VISIBLE);
                            } else {
                                rlCoupon.setClickable(false);
                                ivArrow.setVisibility(View.GONE);
                            }
                        } else {
                            ivArrow.setVisibility(View.GONE);
                            rlCoupon.setClickable(false);
                            showError(info.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        netHintView.setVisibility(android.view.View.GONE);
                        super.onFailed(msg);
                        rlCoupon.setClickable(false);
                        ivArrow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sets the total and decides whether a pay method is needed. The "不使用优惠券" entry restores the
     * full price and shows the pay types. A coupon of type "1" hides the pay types. Any other
     * coupon subtracts minus_price from the money extra.
     */
    private void showCoupon(MyCouponBean selectedCoupon) {
        tvCoupon.setText(selectedCoupon.getName());
        if (selectedCoupon.getName().equals("不使用优惠券")) {
            llPayType.setVisibility(View.VISIBLE);
            tvPay.setText("确认支付  " + price.getText().toString());
        } else {
            if ("1".equals(selectedCoupon.getType())) {
                llPayType.setVisibility(View.GONE);
                tvPay.setText("确认支付");
            } else {
                String oldPrice = getIntent().getStringExtra("money");
                String newPrice = selectedCoupon.getMinus_price();
                BigDecimal oldDecimal = new BigDecimal(oldPrice);
                BigDecimal newDecimal = new BigDecimal(newPrice);
                // The difference goes through float and its text form. Example: money "30" minus
                // "10" gives 20.0, which splits into "20" and "0" and is shown as "¥20"; "29.9"
                // minus "10" gives 19.9, shown as "¥19.9".
                float aFloat = oldDecimal.subtract(newDecimal).floatValue();
                if (aFloat > 0) {
                    String[] split = String.valueOf(aFloat).split("\\.");
                    if (split[1].equals("0") || split[1].equals("00")) {
                        tvPay.setText("确认支付  ¥" + split[0]);
                    } else {
                        tvPay.setText("确认支付  ¥" + String.valueOf(aFloat));
                    }
                    llPayType.setVisibility(View.VISIBLE);
                } else {
                    tvPay.setText("确认支付");
                    llPayType.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Deletes the order through the signed maintenance delete call. The reply only decides whether
     * a log line is written, because the page finishes after success, a parse error or a failed
     * request alike.
     */
    final void deleteMaintenanceOrder(String orderId) {
        HttpHelper.newRequest(this).addParam("orders", orderId)
                .headers(ApiClient.headers(ApiClient.API_KEY)).sign()
                .url("api/inception/maintenance_query/maintenance_query_authorized/delete")
                .execute(new HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                    @Override
                    public void onSuccess(com.google.gson.JsonObject response) throws Exception {
                        try {
                            if (response.has("success") && response.get("success").getAsString().equals("ok")) {
                                Log.i("deleteMaintenance", "delete success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void onFailed(String msg) {
                        super.onFailed(msg);
                        finish();
                    }
                });
    }

    /**
     * Posts the order to the pay endpoint. With the pay-type row visible, the chosen type is sent
     * as pay_type, plus the coupon id when there is one.
     */
    public void pay(final String payType) {
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("order_type", orderType);
        params.put("order_id", orderId);
        if (llPayType.getVisibility() == View.VISIBLE) {
            params.put("pay_type", payType);
            if (selectedCoupon != null) {
                if (CommonUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                    params.put("coupon_id", selectedCoupon.getCoupon_id());
                }
            }
        } else {
            // With the row hidden the coupon alone pays. selectedCoupon must then be set, which
            // holds because in this class only showCoupon hides the row.
            params.put("pay_type", "5");
            params.put("coupon_id", selectedCoupon.getCoupon_id());
        }


        ApiClient.post(false, ApiClient.API_KEY, "api/inception/order_authorized/pay", params).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<com.google.gson.JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        // A failed request shows a network dialog and gives the button back; no
                        // trade number is stored, so no status query follows.
                        new BaseDialogBuilder(PayActivity.this).setMessage(getResources().getString(R.string.network_error_new)).setPositiveText("我知道了").hideButtons().create().show();
                        tvPay.setClickable(true);
                    }

                    @Override
                    public void onNext(com.google.gson.JsonObject stationJson) {
                        handlePayResult(stationJson);
                    }

                    public void handlePayResult(com.google.gson.JsonObject jsonObject) {
                        loadingDialog.dismiss();
                        BaseJson resultBase = CommonUtils.parseBaseJson(jsonObject.toString());

                        if (resultBase.isStatus()) {
                            try {
                                // Coupon usage is logged only after the server accepts the pay
                                // request.
                                if (selectedCoupon != null && CommonUtils.isNotEmpty(selectedCoupon.getCoupon_id())) {
                                    //优惠券统计
                                    AnalyticsTracker.getInstance().trackUseCoupon(selectedCoupon.getName());
                                }
                                // A hidden pay-type row marks a coupon-only order, counted as paid
                                // as soon as the server returns a true status, with no SDK
                                // involved.
                                if (llPayType.getVisibility() == View.GONE) {
                                    onPayResult(PayActivity.this, true, "");
                                } else {
                                    if (payType.equals(ALIPAY_TYPE)) {
                                        PayInfo payInfo = DataUtil.covertPayInfoFromJson(new JSONObject(resultBase.getData()));
                                        // The trade number is stored before the SDK starts, so
                                        // payCallback can query the order once the SDK returns.
                                        alipayOutTradeNo = payInfo.getOrderNumber();
                                        PayHelper.payWithAlipayCallback(PayActivity.this, payInfo, payCallback);
                                    }
                                    if (payType.equals(WECHAT_TYPE)) {
                                        JSONObject jsonMapObj = new JSONObject(resultBase.getData());
                                        // Stored before WeChat opens, so onResume and the result
                                        // broadcast can query this trade afterwards.
                                        wxOutTradeNo = jsonMapObj.optString("out_trade_no");
                                        PayHelper.payWithWeChat(PayActivity.this, resultBase.getData(), wxApi);
                                    }
                                }
                            } catch (Exception e) {
                                // A reply the parsers cannot read leaves the attempt open, and
                                // only the button comes back.
                                e.printStackTrace();
                                tvPay.setClickable(true);
                            }
                        } else {
                            // The server's message explains the refusal, and the page stays ready
                            // for another attempt.
                            new BaseDialogBuilder(PayActivity.this).setMessage(resultBase.getMsg()).setPositiveText("我知道了").hideButtons().create().show();
                            tvPay.setClickable(true);
                        }
                    }
                });
    }

    //维保付费后开始查询
    public void queryMaintenanceStatus(String maintenanceOid) {
        // Only type "3" orders start the server-side maintenance query after payment. The call's
        // result and any error are both ignored, so it never changes what the page shows.
        if ("3".equals(orderType)) {
            Map<String, String> params = new HashMap<>();
            params.put("order", maintenanceOid);
            ApiClient.post(false, ApiClient.API_KEY, "api/inception/maintenance_query/maintenance_query_authorized/start_query", params)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                    }, throwable -> {
                    });
        }
    }
}
