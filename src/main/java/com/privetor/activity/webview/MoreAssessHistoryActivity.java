/*
 * Loads the server's history-car-list page. After each page load, it calls the page's
 * getHistoryCarList with the "params" and "result" extras, each quoted as a JavaScript string
 * literal.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;

import java.text.MessageFormat;

public class MoreAssessHistoryActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleRes(R.string.more_assess_his);
        initWebView();
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Runs on every onPageFinished, reloads included. quoteString turns each extra
                // into a literal, so MessageFormat drops it in as a whole argument.
                view.loadUrl(MessageFormat.format(
                        "javascript:getHistoryCarList({0},{1})",
                        CommonUtils.quoteString(getIntent().getStringExtra("params")),
                        CommonUtils.quoteString(getIntent().getStringExtra("result"))
                ));

            };
        });
        // The page path is appended to the server base returned for true.
        loadedUrl = DataLoader.getServerURL(true) + "/h5pages/H5pages/hisCarListPer";
        webView.loadUrl(loadedUrl);
    }

}
