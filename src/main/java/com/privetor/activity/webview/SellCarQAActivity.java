/*
 * Selling-questions page in a WebView. The toolbar shows the loaded page's own title, with a fixed
 * fallback. Every link the page tries to follow is handed to openLink rather than loaded in place.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;

/**
 * 描述：卖车解答
 */
public class SellCarQAActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initWebView();
        webView.setWebChromeClient(new ProgressChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An empty or missing page title falls back to the fixed heading, so the toolbar
                // is never blank.
                if (CommonUtils.isNotEmpty(title))
                    setTitleText(title);
                else
                    setTitleText("卖车解答");
                // The parent is still called so its own handling of the title is kept.
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Empty text and false are passed through as they are, and openLink decides how the
               // link is shown.
               CommonUtils.openLink(url, SellCarQAActivity.this, "", false);
                // Returning true keeps the WebView on sell.html.
                return true;
            }
        });
        url = "sell.html";
        loadPage(url, false);
    }
}
