/*
 * Price-feedback form shown in a WebView. Four values come from the launching intent and are
 * written into the form's fields once the page loads, together with the platform, the device ID
 * and, if known, the user's phone number. Two custom links from the page are handled natively: one
 * closes the screen with a result code and the other opens the event page.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privetor.activity.R;
import com.ralrevel.toc.helper2.UserInfoHelper;

public class PriceFeedActivity extends BaseWebActivity {

    private String factors;
    private String logId;
    private String evalResult;
    private String condition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("价格反馈");
        // The extras are read before initWebView, which loads the page, so onPageFinished never
        // sees them unset.
        Intent intent = getIntent();
        factors = intent.getStringExtra("factors");
        logId = intent.getStringExtra("logId");
        evalResult = intent.getStringExtra("evalResult");
        condition = intent.getStringExtra("condition");
        initWebView();
    }


    /**
     * Overridden so the client and page load run as part of the parent's set-up call.
     */
    @Override
    protected void initWebView() {

        super.initWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String keyword) {
                // Only these two exact strings are handled here, and other links go to the default
                // client behaviour.
                switch (keyword) {
                    case "che300://finishFeedback":
                        showToast("反馈成功");
                        // RESULT_FIRST_USER lets the caller tell a sent form apart from a plain
                        // back press.
                        setResult(RESULT_FIRST_USER);
                        finish();
                        return true;
                    case "che300://open/webv/award.html":
                        Intent intent = new Intent();
                        intent.setClass(PriceFeedActivity.this, AwardActivity.class);
                        startActivity(intent);
                        return true;
                    default:
                        // The base WebViewClient returns false here, so the WebView loads any
                        // other link itself.
                        return super.shouldOverrideUrlLoading(view, keyword);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:$('#platform').val('android')");
                // Type 2 picks which app value getAppInfoByType returns, and that value fills the
                // deviceId field.
                view.loadUrl("javascript:$('#deviceId').val(" + CommonUtils.quoteString(CommonUtils.getAppInfoByType(2, PriceFeedActivity.this)) + ")");
                String phone = UserInfoHelper.getUsername();
                // The phone field is filled only when a username is stored, so the page's own
                // value is kept otherwise.
                if (CommonUtils.isNotEmpty(phone)) {
                    view.loadUrl("javascript:$('#tel').val(" + CommonUtils.quoteString(phone) + ")");
                }
                view.loadUrl("javascript:$('#factors').val(" + CommonUtils.quoteString(factors) + ")");
                view.loadUrl("javascript:$('#logId').val(" + CommonUtils.quoteString(logId) + ")");
                view.loadUrl("javascript:$('#evalResult').val(" + CommonUtils.quoteString(evalResult) + ")");
                // The condition is passed to a page function, not written into a field like the
                // other values.
                view.loadUrl("javascript:activeCondition(" + CommonUtils.quoteString(condition) + ")");
                super.onPageFinished(view, url);
            }
        });
        url = "price_feedback.html";
        loadPage(url, false);
    }
}
