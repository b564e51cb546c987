/*
 * Shows the sell-success page from the "success_url" extra. Its sellSuccessJS bridge turns button
 * labels into navigation to other screens. While alive, the screen subscribes to EventBus so that
 * a FINISH_SELL_CAR event closes it.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.DataLoader;
import com.privetor.event.EventHolder;
import com.privetor.util.AnalyticsTracker;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class SellCarSuccessActivity extends WebViewActivity {
    private boolean flag;
    private String params;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("提交成功");
        // Kept for the "淘二手车" button, which saves it as the car-list city.
        city = getIntent().getStringExtra("city");
        initWebView();
        loadedUrl = getIntent().getStringExtra("success_url");
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        webView.addJavascriptInterface(new SellSuccessBridge(), "sellSuccessJS");
        // Only URLs starting with "http" are loaded.
        if (loadedUrl.startsWith("http"))
            webView.loadUrl(loadedUrl);
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType eventType) {
        switch (eventType) {
            case FINISH_SELL_CAR:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class SellSuccessBridge {
        @JavascriptInterface
        public void onButtonClick(String name) {
            // Labels must match the page's text exactly; unknown labels do nothing.
            switch (name) {
                case "淘二手车":
                    AnalyticsTracker.getInstance().trackAfterSellEnterTaocheSite("卖车申请成功提示页（淘二手车）");
                    // The city is stored under "CarFragmentCity" before NaviActivity is asked to
                    // show its car fragment.
                    dataLoader.saveCity("CarFragmentCity", city);
                    Intent naviIntent = new Intent(SellCarSuccessActivity.this, NaviActivity.class);
                    naviIntent.putExtra("showFragment", "carFragment");
                    startActivity(naviIntent);
                    break;
                case "底价买新车":
                    AnalyticsTracker.getInstance().trackSellSuccessPage("卖车成功页");
                    String min_buy_url;
                    // The relative path is appended to the root URL.
                    // CalculatorOrLowestPriceActivity's backSellRoot bridge can later post
                    // FINISH_SELL_CAR back to this screen.
                    min_buy_url = DataLoader.getServerRootURL(true) + "buy_car/floor_price_buy_car";
                    startActivity(new Intent(SellCarSuccessActivity.this, CalculatorOrLowestPriceActivity.class).putExtra("url", min_buy_url).putExtra("title", "底价买新车"));
                    break;
                case "新车底价":
                    AnalyticsTracker.getInstance().trackEnterNewCarBottomPrice("卖车完成页面");
                    Intent intent = new Intent(SellCarSuccessActivity.this, NewCarPriceActivity.class);
                    startActivity(intent);
                    break;
                case "完成":
                    finish();
                    break;
            }
        }

        @JavascriptInterface
        public void onButtonClick(String name, String url) {
            switch (name) {
                case "申请置换新车":
                    startActivity(new Intent(SellCarSuccessActivity.this, SimpleWebViewActivity.class).putExtra("url", url));
                    break;
                default:
                    onButtonClick(name);
            }
        }
    }
}
