/*
 * Loads the "url" extra in a web view and exposes three JavaScript bridges: a page-ready signal, a
 * request to close the sell-car flow, and a way to open another instance of this screen. What Back
 * does depends on whether the page has signalled ready.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.privetor.activity.R;
import com.privetor.event.EventHolder;
import com.privetor.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class CalculatorOrLowestPriceActivity extends WebViewActivity {
    private boolean isFinished = false;
    private RelativeLayout loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("title"));
        loadedUrl = intent.getStringExtra("url");
        initWebView();
        webView.getSettings().setDomStorageEnabled(true);
        // The second argument to each call is the JavaScript object name the page uses to reach
        // that bridge.
        webView.addJavascriptInterface(new FinishedBridge(), "isFinished");
        webView.addJavascriptInterface(new SellRootBridge(), "backToSellRoot");
        webView.addJavascriptInterface(new NewWebviewBridge(), "openNewWebview");
        webView.setWebViewClient(new PageClient());
        // Only a result starting with "http" is loaded; otherwise the web view stays blank.
        loadedUrl = CommonUtils.stripNativeScheme(loadedUrl);
        if (loadedUrl.startsWith("http")) {
            webView.loadUrl(loadedUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // After the page calls finished(), Back runs the page's setCurrScreen instead of closing
        // the screen.
        if (isFinished) {
            webView.loadUrl("javascript:setCurrScreen()");
        } else {
            finish();
        }
    }

    class FinishedBridge {
        @android.webkit.JavascriptInterface
        public void finished() {
            // Bridge methods run off the UI thread, so the overlay change is posted through
            // runOnUiThread.
            isFinished = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.GONE);
                }
            });
        }
    }

    class SellRootBridge {
        @android.webkit.JavascriptInterface
        public void backSellRoot() {
            // Posts FINISH_SELL_CAR so that subscribers such as SellCarSuccessActivity close, then
            // finishes this screen 500 ms later.
            EventBus.getDefault().post(EventHolder.EventType.FINISH_SELL_CAR);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    class NewWebviewBridge {
        @android.webkit.JavascriptInterface
        public void openSelf(String url, String title) {
            // Stacks a new instance on top, which reads the same "url" and "title" extras.
            startActivity(new Intent(CalculatorOrLowestPriceActivity.this,
                    CalculatorOrLowestPriceActivity.class).putExtra("url", url)
                    .putExtra("title", title));
        }
    }
}
