/*
 * Pays with Alipay in three steps. It builds an order string from PayInfo, posts it to the server
 * for signing, then runs the Alipay SDK with the signed string on a pool thread and reports the
 * outcome to a Handler as message codes. payWithAlipayCallback creates that Handler itself and
 * turns the codes into PayCallback calls. buildOrderInfo runs once for the signing request and
 * again for the payment string, so it must return identical text for the same PayInfo.
 * payWithWeChat turns a server JSON order into a WeChat PayReq and sends it through the given
 * IWXAPI.
 */
package com.privetor.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.alipay.sdk.app.PayTask;
import com.privetor.api.ApiClient;
import com.privetor.data.PayInfo;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.ToastUtils;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay and WeChat Pay helpers
 */
public class PayHelper {

    /**
     * Codes placed in Message.what and dispatched by the handler in payWithAlipayCallback.
     */
    public static final int MSG_PAY_SUCCESS = 10;

    public static final int MSG_PAY_PENDING = 20;

    public static final int MSG_PAY_FAILURE = 30;

    public static final int MSG_SHOW_TOAST = 40;

    /**
     * The Activity is held only weakly, so the pending network request and pool task do not keep a
     * finished Activity alive.
     */
    public static void payWithAlipay(final Activity activity, final PayInfo payInfo, final Handler handler) {

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        Map<String, String> params = new HashMap<>();
        // The unsigned order string goes to the server as signStr, and the JSON reply is expected
        // to carry a "sign" field.
        params.put("signStr", buildOrderInfo(payInfo));

        boolean logged = false;

        // The request runs on the io scheduler and results arrive on the main thread; the blocking
        // payV2 call is then moved off the main thread through the thread pool.
        ApiClient.postJson(logged, ApiClient.TYPE_APP, "api/inception/maintenance_query/sign/do_sign", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

            @Override
            public void onError(Throwable e) {
                // Request errors become MSG_PAY_FAILURE with the exception message as msg.obj.
                handler.obtainMessage(MSG_PAY_FAILURE, e.getMessage()).sendToTarget();
            }

            @Override
            public void onNext(Object value) {
                handleSignResult((JsonObject) value);
            }

            @Override
            public void onCompleted() {
            }

            public void handleSignResult(final JsonObject result) {

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // If the Activity has been collected, the task returns without sending
                            // any message, so no callback fires.
                            if (activityRef.get() == null) {
                                return;
                            }

                            PayTask alipay = new PayTask(activityRef.get());
                            // The Gson result is re-parsed with org.json to read "sign"; a missing
                            // key throws JSONException, which is only printed below, so the
                            // handler gets no message.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // Appends the signature and sign type to the same order string, e.g.
                            // ...&it_b_pay="30m"&sign="abc"&sign_type="RSA"; the true flag asks
                            // the SDK to show its loading view.
                            Map<String, String> payParams = alipay.payV2(buildOrderInfo(payInfo) + "&sign=\"" + jsonObject.getString("sign") + "\"&" + PayHelper.getSignType(), true);
                            PayResult payResult = new PayResult(payParams);

                            payResult.getResult();

                            String resultStatus = payResult.getResultStatus();
                            // "9000" means success, "8000" is reported as failure with a message
                            // string, and any other status is failure with no obj.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                handler.obtainMessage(MSG_PAY_SUCCESS).sendToTarget();
                            } else {
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    handler.obtainMessage(MSG_PAY_FAILURE, "支付结果确认中").sendToTarget();
                                } else {
                                    handler.obtainMessage(MSG_PAY_FAILURE).sendToTarget();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                ThreadPoolUtils.execute(payRunnable);
            }
        });

    }

    public static void payWithAlipayCallback(final Activity activity,final PayInfo info, final PayCallback callback) {
        // Binds to the calling thread's Looper, so this must be called from a thread that has one,
        // such as the main thread.
        final Handler handler = new Handler(Looper.myLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Codes not listed here are ignored, so no callback runs for them.
                switch (msg.what) {
                    case MSG_PAY_SUCCESS:
                        callback.onSuccess();
                        break;

                    case MSG_PAY_FAILURE:
                        callback.onFailure();
                        break;

                    case MSG_SHOW_TOAST:
                        ToastUtils.showShortToast(activity, (String) msg.obj);
                        break;
                }
            }

        };
        payWithAlipay(activity, info, handler);
    }

    /**
     * Joins key="value" pairs with &, inserting PayInfo values as they are; the fixed pairs keep
     * the same order on every call.
     */
    public static String buildOrderInfo(PayInfo payInfo) {

        // 合作者身份ID
        String orderInfo = "partner=\"YOUR_PARTNER_ID\"";

        // 卖家支付宝账号
        orderInfo += "&seller_id=\"seller@shop.example\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=\"" + payInfo.getOrderNumber() + "\"";

        // 商品名称
        orderInfo += "&subject=\"" + payInfo.getProductName() + "\"";

        // 商品详情
        orderInfo += "&body=\"" + payInfo.getProductDesc() + "\"";

        // 商品金额
        orderInfo += "&total_fee=\"" + payInfo.getAmount() + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=\"" + payInfo.getAlipayCallback() + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }

    /**
     * Always appended after the signature in the string passed to payV2.
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * The order JSON must hold appid, partnerid, prepayid, noncestr, timestamp, package and sign.
     * If it contains "retcode", nothing is sent; a missing key throws JSONException, which is
     * printed, and no request goes out.
     */
    public static void payWithWeChat(Context activity, String order, IWXAPI msgApi) {

        WeakReference<IWXAPI> weakApi = new WeakReference<>(msgApi);

        try {
            PayReq req = new PayReq();
            JSONObject jsonObject = new JSONObject(order);

            if (!jsonObject.has("retcode")) {

                req.appId = jsonObject.getString("appid");
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.packageValue = jsonObject.getString("package");
                req.sign = jsonObject.getString("sign");
                req.extData = "app data";

                // The IWXAPI reference is checked just before sending; if it has been cleared, the
                // request is dropped.
                if (weakApi.get() == null) {
                    return;
                }

                weakApi.get().sendReq(req);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the Alipay outcome on the Looper thread that called payWithAlipayCallback.
     */
    public interface PayCallback {
        void onSuccess();

        void onFailure();
    }

}
