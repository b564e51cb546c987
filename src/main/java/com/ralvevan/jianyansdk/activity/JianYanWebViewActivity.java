/*
 * Shows the operator's agreement page from a fixed URL in a WebView with JavaScript enabled and
 * the title hidden. The return button and the back key both close the screen and destroy the
 * WebView. Any SSL error stops the load.
 */
package com.ralvevan.jianyansdk.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sdk.base.framework.utils.resource.ResourceUtil;

public class JianYanWebViewActivity extends Activity {
    private WebView webView;
    private Button returnButton;
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    private void initViews() {
        // Layout and view ids are resolved by name through ResourceUtil, so the names must exist
        // in the app's resources.
        setContentView(ResourceUtil.getResourceId(this, "layout", "jysdk_acitvity_webview"));
        webView = (WebView) findViewById(ResourceUtil.getResourceId(this, "id", "jy_webview"));
        titleText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "jysdk_title_name_text"));
        returnButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "jysdk_title_return_button"));
        titleText.setVisibility(View.INVISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed right after finish() is called, so nothing may use
                // webView once the page is closed.
                finish();
                webView.destroy();
            }
        });
        webView.loadUrl("https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load on any SSL error; the page is never shown over a failed
                // certificate check.
                handler.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes and destroys the WebView; web history is not walked
        // back first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            webView.destroy();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
