package com.privetor.activity.webview;

import android.os.Bundle;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.util.StringUtils;

import java.text.MessageFormat;

public class HotSellActivity extends BaseChartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUrl = "hotsell.html";
        loadPage(pageUrl, false);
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
        String cityID = String.valueOf(Data.getCityID(city));
        webView.loadUrl(MessageFormat.format("javascript:showSeriesEvalCount({0},{1},{2})",
                StringUtils.toJsArg(cityID),
                StringUtils.toJsArg(city),
                StringUtils.toJsArg(DataLoader.getServerURL())));

    }

}
