/*
 * Full-configuration page for one car model. The model ID comes from the launching intent. Once a
 * page finishes loading, a script call asks it to fetch that model's settings from the current
 * server.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;

import java.text.MessageFormat;

/**
 * 描述：更多参数配置
 */
public class MoreCarParamsActivity extends BaseWebActivity {

    private String modelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("更多参数配置");
        // Read before the client is set, so onPageFinished always sees the value the screen was
        // opened with.
        modelId = getIntent().getStringExtra("modelId");
        initWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends DataLoader.CURRENT_SERVER, not getServerURL as the chart screens do.
                view.loadUrl(MessageFormat.format("javascript:getModelConfigure({0}, {1})",
                        CommonUtils.quoteString(modelId),
                        CommonUtils.quoteString(DataLoader.CURRENT_SERVER)));
            }
        });
        url = "detail_more.html";
        loadPage(url, false);
    }

}
