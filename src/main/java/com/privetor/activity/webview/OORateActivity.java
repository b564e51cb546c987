/*
 * Chart screen for the used-car market trend in the chosen city. It works like the hot-sell chart:
 * the parent class supplies city and calls loadChartData, and this class sets the page file, the
 * titles and the showOORate script call.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.os.Bundle;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;

import java.text.MessageFormat;

/**
 * 二手车市场趋势
 */
public class OORateActivity extends BaseChartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "trend.html";
        loadPage(url, false);
    }

    @Override
    public String getChartTitle() {
        return "二手车市场趋势";
    }

    @Override
    protected String getSubtitle() {
        // The city name is put before the fixed label, so the subtitle changes with the chosen
        // city.
        return city + "二手车市场趋势";
    }

    @Override
    protected void loadChartData() {
        String cityID = String.valueOf(Data.getCityID(city));
        // MessageFormat puts the three quoted strings into {0} to {2} in order: city ID, city
        // name, then server URL.
        webView.loadUrl(MessageFormat.format("javascript:showOORate({0},{1},{2})",
                CommonUtils.quoteString(cityID),
                CommonUtils.quoteString(city),
                CommonUtils.quoteString(DataLoader.getServerURL())));

    }

}
