/*
 * Lets a web page open native screens through one JavaScript-callable method: the page passes an
 * action name and a string payload. The two loan actions treat the payload as a web URL and hand
 * it to the router. The remaining actions parse it as a car-history-report bean and build an
 * Intent for the matching activity. The Activity given to the constructor is the context for every
 * route and every startActivity call.
 */
package com.privetor.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.privetor.activity.CarUserLoanActivity;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.SellCarActivity;
import com.privetor.data.CarHistoryReportGoToBean;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.util.NumberUtils;

public class JsBridge2 {
    /**
     * Context for routing and for every Intent built below; the bridge has no other state.
     */
    private Activity activity;

    public JsBridge2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loan names use jsonData as a URL and return before any JSON parsing. Every other name is
     * parsed first, and a name that matches no case below is parsed and then ignored.
     */
    @JavascriptInterface
    public void gotoAction(String name, String jsonData) {
        switch (name) {
            case "车主贷款":
                AnalyticsTracker.reportKeyValueEvent("进入车主贷款页面", "来源", "车况定价报告");
                // 埋点后与购车贷款一样打开网页
            case "购车贷款":
                // The action name itself goes along as old_title, so both loan names reach the
                // router with the same URL handling.
                RouteBuilder.Companion.with(activity).url(jsonData).param("old_title", name).start();
                return;
        }
        // Parsed once here and shared by the three cases below, which read data directly.
        CarHistoryReportGoToBean data = JsonUtils.fromJson(jsonData, CarHistoryReportGoToBean.class);
        switch (name) {
            case "我要买车":
                AnalyticsTracker.reportKeyValueEvent("进入车源列表二级页面", "来源", "车史定价报告");
                // Buying opens the filtered car list with brand, series, province and city copied
                // as strings; the flag extra marks the list as opened from the history report.
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setBrandId(data.getBrandID());
                subscribeInfo.setSeriesId(data.getSeriesID());
                subscribeInfo.setBrandName(data.getBrandName());
                subscribeInfo.setSeriesName(data.getSeriesName());
                subscribeInfo.setProvId(data.getProvID());
                subscribeInfo.setCityId(data.getCityID());
                Intent intent = new Intent(activity, FilterCarListActivity.class);
                intent.putExtra("subscribeInfo", subscribeInfo);
                intent.putExtra("flag", "carHisReport");
                activity.startActivity(intent);
                break;
            case "我要卖车":
                // SellCarInfo takes ints while the bean carries IDs and years as strings, so each
                // one goes through NumberUtils.toInt. Names, mileage and registration date are
                // copied as they are.
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setBrandId(NumberUtils.toInt(data.getBrandID()));
                sellCarInfo.setCityId(NumberUtils.toInt(data.getCityID()));
                sellCarInfo.setCityName(data.getCityName());
                sellCarInfo.setProvId(NumberUtils.toInt(data.getProvID()));
                sellCarInfo.setMileAge(data.getMiles());
                sellCarInfo.setModelName(data.getModelName());
                sellCarInfo.setModelId(NumberUtils.toInt(data.getModelID()));
                sellCarInfo.setRegDate(data.getRegisterDate());
                sellCarInfo.setSeriesId(NumberUtils.toInt(data.getSeriesID()));
                sellCarInfo.setMinRegYear(NumberUtils.toInt(data.getMinRegYear()));
                sellCarInfo.setMaxRegYear(NumberUtils.toInt(data.getMaxRegYear()));
                sellCarInfo.setBrandName(data.getBrandName());
                sellCarInfo.setSeriesName(data.getSeriesName());
                Intent sellCarIntent = new Intent();
                sellCarIntent.putExtra("sellCarInfo", sellCarInfo);
                sellCarIntent.setClass(activity, SellCarActivity.class);
                sellCarIntent.putExtra("eval", true);
                sellCarIntent.putExtra("from", "carHistory");
                activity.startActivity(sellCarIntent);
                // The sell-page analytics event is recorded only after the activity has been
                // started.
                AnalyticsTracker.getInstance().trackEnterSellPage("车史定价报告页");
                break;
            case "抵押贷款":
                // The mortgage screen gets only the payload's city name plus a fixed source tag.
                Intent intentLoan = new Intent();
                intentLoan.setClass(activity, CarUserLoanActivity.class);
                intentLoan.putExtra("source", "android_vh_his");
                intentLoan.putExtra("cityName", data.getCityName());
                activity.startActivity(intentLoan);
                break;
        }


    }
}
