/*
 * Shows a car's violation-record page in a web view, using the car info passed in the launching
 * intent under "info" and the query link it carries. Absolute http links load as they are; other
 * links lose their query string and go through loadPage. Pages can read the same car info back as
 * JSON through the "myCarIllegalJS" bridge.
 */
package com.privetor.activity.webview;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.mycar.MyCarBasicInfo;
import com.privetor.util.JsonUtils;

public class MyCarIllegalActivity extends BaseWebActivity {
    private MyCarBasicInfo basicInfo;
    private String illegalUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("违章记录");
        // A missing "info" extra leaves basicInfo null, and the next line then throws.
        basicInfo = (MyCarBasicInfo) getIntent().getSerializableExtra("info");
        illegalUrl = basicInfo.getIllegal_query_list_link();
        initWebView();
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));

        webView.addJavascriptInterface(new IllegalInfoJs(), "myCarIllegalJS");
        if (illegalUrl.startsWith("http")) {
            webView.loadUrl(illegalUrl);
        } else {
            // Relative links are loaded as local pages without their query string
            if (illegalUrl.contains("?")) {
                illegalUrl=illegalUrl.substring(0,illegalUrl.indexOf("?"));
            }
            loadPage(illegalUrl, false);
        }
    }

    class IllegalInfoJs {
        @JavascriptInterface
        public String getIllegalInfo() {
            return JsonUtils.toJson(basicInfo);
        }
    }
}
