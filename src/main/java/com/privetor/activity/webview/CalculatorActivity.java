/*
 * Loads the URL passed in the intent into the inherited web view, after registering two JavaScript
 * bridges and a page client. Once the page calls finished() on the isFinished bridge, the header
 * is hidden and Back is handed to the page instead of closing the activity.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.privetor.activity.R;
import com.privetor.util.CommonUtils;

public class CalculatorActivity extends BaseWebActivity {

    private RelativeLayout headerLayout;
    private boolean pageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        headerLayout = (RelativeLayout) findViewById(R.id.header_rl);
        setTitleText("车贷费用计算");
        url = getIntent().getStringExtra("url");

        initWebView();
        webView.addJavascriptInterface(new JsBridge(this), "baseJavascript");
        webView.addJavascriptInterface(new FinishBridge(), "isFinished");
        webView.setWebViewClient(new PageClient());

        url = CommonUtils.stripNativeScheme(url);
        // Only URLs beginning with http, which covers https, are loaded; any other value leaves
        // the web view blank.
        if (url.startsWith("http")) webView.loadUrl(CommonUtils.escapeNonLatin(url));
    }

    class FinishBridge {
        @JavascriptInterface
        public void finished() {
            pageFinished = true;
            // JavaScript interface methods do not run on the UI thread, so the header change is
            // posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // After the page has signalled it is finished, Back calls the page's setCurrScreen
        // function and stays open; before that, Back closes the activity.
        if (pageFinished) {
            webView.loadUrl("javascript:setCurrScreen()");
        } else {
            finish();
        }
    }
}
