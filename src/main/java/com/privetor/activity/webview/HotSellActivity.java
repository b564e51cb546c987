/*
 * Chart screen for the best-selling car series in the chosen city. The parent class supplies the
 * city and decides when loadChartData runs; this class only names the page and builds the
 * JavaScript call that draws the chart.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.os.Bundle;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;

import java.text.MessageFormat;

public class HotSellActivity extends BaseChartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "hotsell.html";
        loadPage(url, false);
    }

    @Override
    public String getChartTitle() {
        return "热销车系排行榜";
    }

    @Override
    protected String getSubtitle() {
        return city + "热销车系排行榜";
    }

    @Override
    protected void loadChartData() {
        // The numeric city ID is turned into text so it can be quoted like the other two
        // arguments.
        String cityID = String.valueOf(Data.getCityID(city));
        // With city ID 1, the page gets a call like showSeriesEvalCount(id, name, server) with
        // each argument made by quoteString.
        webView.loadUrl(MessageFormat.format("javascript:showSeriesEvalCount({0},{1},{2})",
                CommonUtils.quoteString(cityID),
                CommonUtils.quoteString(city),
                CommonUtils.quoteString(DataLoader.getServerURL())));

    }

}
