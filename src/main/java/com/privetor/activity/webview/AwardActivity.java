/*
 * Shows the event-detail page in a WebView and sends every link the page tries to open to another
 * app on the device, not to the WebView. Links are passed through stripNativeScheme before they
 * are launched as a view intent.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;

/**
 * 描述：活动详情
 */
public class AwardActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("活动详情");
        initWebView();
        // This client replaces any client that initWebView installed, so it must be set after that
        // call.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link goes out as an ACTION_VIEW intent, so the system picks the app that
                // opens it.
                String uri = CommonUtils.stripNativeScheme(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                // If no installed app accepts the link, the exception is swallowed and the tap
                // does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app can handle this link
                }
                // Returning true tells the WebView not to load the link itself, so the page never
                // navigates away.
                return true;
            }
        });
        url = "award.html";
        loadPage(url, false);
    }
}
