/*
 * Page shown after a coupon has been claimed. It offers two script bridges: one for using a coupon
 * by type and one for opening the user's coupon list. The page's data refresh runs each time the
 * screen comes back to the front.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.privetor.activity.MaintenanceQueryActivity;
import com.privetor.activity.MyCouponActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;
import com.privetor.event.EventHolder;
import com.privetor.util.AnalyticsTracker;

import org.greenrobot.eventbus.EventBus;

public class ReceiveCouponSuccessActivity extends BaseWebActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("活动详情");
        initWebView();
        // The success URL is built by ReceiveCouponActivity and ends with the user's phone number.
        url = getIntent().getStringExtra("success_url");
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        webView.addJavascriptInterface(new CouponClickBridge(), "jumpToBusiness");
        webView.addJavascriptInterface(new MyCouponBridge(), "jumpToMyCoupon");
        webView.setWebViewClient(new PageClient());
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        } else {
            // Cutting at the first question mark removes the tel parameter for local pages, so
            // only full web addresses keep it.
            if (url.contains("?"))
                url = url.substring(0, url.indexOf("?"));
            loadPage(url, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call is made on first display as well
        // as on each return.
        webView.loadUrl("javascript:getNewData()");
    }

    @SuppressWarnings("unused")
    class CouponClickBridge {

        /**
         * Called from the page's script under the name jumpToBusiness.
         */
        @JavascriptInterface
        public void onCouponClick(String couponType) {
            // Only types 2 and 3 are handled, and any other value is ignored.
            switch (couponType) {
                case "2":
                    // A sticky event is kept by the bus, so NaviActivity can receive it even
                    // though it registers after this post.
                    EventBus.getDefault().postSticky(EventHolder.EventType.JUMP_TO_ASSESS);
                    startActivity(new Intent(ReceiveCouponSuccessActivity.this, NaviActivity.class));
                    break;
                case "3":
                    AnalyticsTracker.getInstance().trackClick("大礼包领取页");
                    startActivity(new Intent(ReceiveCouponSuccessActivity.this, MaintenanceQueryActivity.class));
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    class MyCouponBridge {
        /**
         * Called from the page's script under the name jumpToMyCoupon.
         */
        @JavascriptInterface
        public void onButtonClick() {
            startActivity(new Intent(ReceiveCouponSuccessActivity.this, MyCouponActivity.class));
        }
    }
}
