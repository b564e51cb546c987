package com.privetor.activity.webview;

import android.os.Bundle;
import android.webkit.WebView;

import com.privetor.activity.R;
import com.privetor.util.CommonUtils;

/**
 * Web page holding a chart for one city. The city comes from the "city" extra, else the city the
 * user last chose. Once the page has loaded, the subclass feeds it its data in loadChartData.
 */
public abstract class BaseChartActivity extends BaseWebActivity {
    protected String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        city = getIntent().getStringExtra("city");
        if (CommonUtils.isEmpty(city)) {
            city = dataLoader.getInitCity();
        }
        setTitleText(getChartTitle());
        initWebView();
        webView.setWebViewClient(new PageClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadChartData();
            }
        });
    }

    /**
     * Page statistics name the chart together with its city.
     */
    @Override
    public String getTitleText() {
        return getSubtitle();
    }

    public abstract String getChartTitle();

    protected abstract String getSubtitle();

    protected abstract void loadChartData();
}
