package com.privetor.activity.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.privetor.activity.R;
import com.privetor.util.UrlUtils;

public class CalculatorActivity extends BaseWebActivity {

    private RelativeLayout headerLayout;
    private boolean pageFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        headerLayout = (RelativeLayout) findViewById(R.id.header_rl);
        setHeaderTitle("车贷费用计算");
        url = getIntent().getStringExtra("url");

        setupWebView();
        webView.addJavascriptInterface(new BaseJavascriptInterface(this), "baseJavascript");
        webView.addJavascriptInterface(new FinishBridge(), "isFinished");
        webView.setWebViewClient(new DefaultWebViewClient());

        url = UrlUtils.resolveUrl(url);
        if (url.startsWith("http")) webView.loadUrl(UrlUtils.encodeUrl(url));
    }

    class FinishBridge {
        @JavascriptInterface
        public void finished() {
            pageFinished = true;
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
        if (pageFinished) {
            webView.loadUrl("javascript:setCurrScreen()");
        } else {
            finish();
        }
    }
}
