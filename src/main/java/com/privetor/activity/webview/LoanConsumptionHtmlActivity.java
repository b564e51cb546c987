/*
 * Opens the installment purchase web page "loan_apply.html" in a WebView with caching off and
 * JavaScript on. The title bar's right button opens LoanConsumptionActivity, passing on the
 * "source" and "car_id" extras this activity was launched with.
 */
package com.privetor.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.privetor.activity.R;
import com.privetor.activity.LoanConsumptionActivity;

public class LoanConsumptionHtmlActivity extends BaseWebActivity {
    /**
     * Copied from the launching Intent and forwarded unchanged; either may be null when the caller
     * did not set it.
     */
    private String source,carId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_consumption_html);
        setupTitleBar("分期购车", R.drawable.ic_chat_white_24dp, 0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        // The page is fetched from the network on every load instead of from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        source = getIntent().getStringExtra("source");
        carId = getIntent().getStringExtra("car_id");
        loadPage("loan_apply.html", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_btn:
                Intent intent = new Intent(this,LoanConsumptionActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("car_id", carId);
                startActivity(intent);
                break;
        }
    }
}
