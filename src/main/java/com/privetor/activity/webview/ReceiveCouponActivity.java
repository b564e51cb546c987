/*
 * Coupon event page: the page's script calls the login bridge with an activity ID and a success
 * URL. If the user is logged in, the coupon is claimed at once. If not, login opens first and the
 * claim runs when it returns OK. A successful claim opens the success page with the user's phone
 * number added to the URL.
 */
package com.privetor.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.ralrevel.toc.application.ClientInfo;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.CouponBean;
import com.privetor.data.JsonObjectInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.ralrevel.toc.helper2.UserInfoHelper;

/**
 * 描述：领取优惠券
 */
public class ReceiveCouponActivity extends BaseWebActivity {

    /**
     * Request code for the login screen, matched again in onActivityResult.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    /**
     * Set by the bridge and read later, possibly after the login round trip, so they must keep the
     * last values the page sent.
     */
    private String successUrl;
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("活动详情");
        initWebView();
        // The page address is passed in under the key success_url even though it opens the coupon
        // event page.
        url = getIntent().getStringExtra("success_url");
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        // The page reaches the bridge under the script name getCouponJS.
        webView.addJavascriptInterface(new LoginBridge(), "getCouponJS");
        webView.setWebViewClient(new PageClient());
        // Full web addresses load directly, while local pages go through loadPage without any
        // query string.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            // For example, coupon.html?id=5 becomes coupon.html before it reaches loadPage.
            if (url.contains("?"))
                url = url.substring(0, url.indexOf("?"));
            loadPage(url, false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return claims the coupon, so a cancelled login leaves the page as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REQUEST_CODE:
                    // The claim attempt is tracked before the request, and the result is tracked
                    // separately in the callback.
                    AnalyticsTracker.getInstance().track("领取优惠券");
                    requestCoupon();
                    break;
            }
        }
    }


    /**
     * Claims the coupon for the stored activityId, using the device ID, the logged-in username and
     * signed API parameters.
     */
    private void requestCoupon() {

        HttpHelper.newRequest(this).addParam("device_token", ClientInfo.getDeviceId())
                .addParam("tel", UserInfoHelper.getUsername())
                .addParam("activity_id", activityId)
                .addParam("app_type", "android").params(ApiClient.buildParams(ApiClient.signType))
                .setUrl("api/lib/Coupon_activity/receive_coupon")
                .execute(new HttpHelper.ResultCallback<JsonObjectInfo<CouponBean>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<CouponBean> obj) throws Exception {
                        handleResult(obj);
                    }

                    public void handleResult(JsonObjectInfo<CouponBean> dwPageInfo) {
                        // Only code 1 counts as success, and any other code is tracked as a
                        // failure with no message to the user.
                        if (dwPageInfo.getCode() == 1) {
                            startActivity(new Intent(ReceiveCouponActivity.this, ReceiveCouponSuccessActivity.class)
                                    .putExtra("success_url", successUrl + "&tel=" + UserInfoHelper.getUsername()));
                            showToast("您已领取成功");
                            AnalyticsTracker.getInstance().trackResult("成功");
                        } else {
                            AnalyticsTracker.getInstance().trackResult("失败");
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        super.onFailed(errorMessage);
                        // A network failure shows a toast, while a server-side rejection is only
                        // tracked.
                        showToast("网络开小差了，请您检查网络！");
                    }
                });
    }

    @SuppressWarnings("unused")
    class LoginBridge {
        @JavascriptInterface
        public void login(String successUrl, String activityId) {
            ReceiveCouponActivity.this.activityId = activityId;
            ReceiveCouponActivity.this.successUrl = successUrl;
            if (isLoggedIn()) {
                requestCoupon();
            } else {
                requestLogin(LOGIN_REQUEST_CODE);
            }
        }
    }
}
