/*
 * Loads the server's province-price page. Once it finishes, the same script sizes the page
 * container from a hidden field and calls getOtherProvPrices with the "params" extra and the
 * server base URL.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;

import java.text.MessageFormat;

public class ProvsPriceActivity extends WebViewActivity {
    private String params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleRes(R.string.provs_price);
        params = getIntent().getStringExtra("params");
        // Declared final so the anonymous client can use it. The same base builds the page URL and
        // is passed to the script.
        final String serverUrl = DataLoader.getServerURL(true);
        initWebView();
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // Two statements run in one javascript: URL, with the height set before the call.
                // For example, a containerHeight value of 600 gives a height of "600px".
                view.loadUrl("javascript:$('#container').css('height', $('#containerHeight').val()+'px');"
                        + MessageFormat.format(
                        "getOtherProvPrices({0},{1})",
                        CommonUtils.quoteString(params),
                        CommonUtils.quoteString(serverUrl)
                ));

            };
        });
        loadedUrl = serverUrl + "/h5pages/H5pages/provPricePer";
        webView.loadUrl(loadedUrl);
    }

}
