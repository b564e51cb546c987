/*
 * Shows one fixed remote page in a JavaScript-enabled web view, with a baseJavascript bridge and a
 * progress bar driven by the chrome client. When the activity is destroyed, the web view is taken
 * out of its layout and destroyed, and the field is cleared.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;

public class LowestPriceCarActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lowest_price_car);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // With LOAD_NO_CACHE, every visit fetches the page from the network and never uses a
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new BaseJavascriptInterface(this), "baseJavascript");
        webView.loadUrl("http://api.pricing-service.example/api/lib/buy_car/floor_price_buy_car");
        webView.setWebChromeClient(new ProgressChromeClient((ProgressBar) findViewById(R.id.progressBar)));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is removed from its parent before destroy() so the layout does not keep a
            // destroyed view. Setting the field to null makes the outer check skip this block if
            // it runs again.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
