/*
 * Exposes native actions to page script running inside a WebViewActivity; each
 * @JavascriptInterface method here can be called from JavaScript once WebViewActivity.initWebView
 * registers an instance under the name "baseJavascript". Bridge calls arrive on a WebView worker
 * thread, not the UI thread. Methods that touch views or show UI therefore post their work with
 * runOnUiThread. Lookups such as getAppInfo, location, getUserinfo and getLocationInfo build and
 * return their strings directly. Share, call-button and title requests are forwarded to the
 * activity, and results go back to the page by loading "javascript:" URLs that name a callback the
 * page supplied.
 */
package com.privetor.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ProvinceInfo;
import com.privetor.data.TwoInfo;
import com.privetor.data.newcar.NewCarHistoryInfo;
import com.privetor.data.vin.VinResultInfo;
import com.privetor.event.EventHolder;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.helper2.RequestSigner;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.mine.MineActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.module.webview.UrlParamsParser;
import com.ralrevel.toc.util.NumberUtils;
import com.common.crypt.Crypt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    /**
     * Set once by the constructor; every bridge call reaches views, preferences and other screens
     * through it.
     */
    private WebViewActivity activity;

    public JsBridge(WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        // Ends the whole hosting screen, not just the current page.
        activity.finish();
    }

    private void showToast(String msg) {
        ToastUtils.showShortToast(activity, msg);
    }

    @JavascriptInterface
    public void toast(final String msg) {

        // Posted to the UI thread because this method runs on the WebView's bridge thread.
        activity.runOnUiThread(() -> showToast(msg));

    }

    @JavascriptInterface
    public void youMeng(String message) {
        // The raw message is used as the event name on a Tracker built with argument 2; no
        // parameters are attached, unlike zhugeTrack.
        new Tracker(2).onEvent(message);
    }

    @JavascriptInterface
    public void zhugeTrack(String eventName, String jsonParams) {
        // jsonParams is handed to addJsonString before the event named eventName is recorded.
        new Tracker()
                .addJsonString(jsonParams)
                .onEvent(eventName);
    }

    @JavascriptInterface
    public void startTrack(String screenName) {
        // Pairs with endTrack, which closes the same screenName and can attach parameters.
        new Tracker().onPageStart(screenName);
    }

    @JavascriptInterface
    public void endTrack(String screenName, String jsonParams) {
        new Tracker()
                .addJsonString(jsonParams)
                .onPageEnd(screenName);
    }

    @JavascriptInterface
    public String getAppInfo(String appInfoType) {
        // A type not listed leaves info as the empty string, so the page gets "" rather than null;
        // a null appInfoType throws from the string switch.
        String info = "";
        switch (appInfoType) {
            case "APP_VERSION":
                info = CommonUtils.getVersionName(activity);
                break;
            case "APP_CHANNEL":
                info = CommonUtils.getChannelId(activity);
                break;
            case "APP_TYPE":
                info = "android";
                break;
            case "DEVICE_ID":
                // Uses the same lookup (type 2) as the device_id field of getUserinfo, so both
                // report the same value.
                info = CommonUtils.getAppInfoByType(2, activity);
                break;
            // VERSION, API_VERSION and PRD_VERSION are fixed strings and do not follow the
            // installed package version that APP_VERSION reports.
            case "VERSION":
                info = "3.5.6";
                break;
            case "API_VERSION":
                info = "2.8.9";
                break;
            case "PRD_VERSION":
                info = "337";
                break;
        }
        return info;
    }

    private void applyTitle(String title) {
        activity.setTitleText(title);
    }

    @JavascriptInterface
    public void changeTitle(String title) {
        // The title view may only be changed on the UI thread, hence the post.
        activity.runOnUiThread(() -> applyTitle(title));
    }

    @JavascriptInterface
    public void openNew(String url) {
        // Opens url in a separate SimpleWebViewActivity. Parameters parsed from url are copied as
        // extras first, and "url" is put afterwards, so any parsed key named url is replaced by
        // the full address.
        Intent intent = new Intent(activity, SimpleWebViewActivity.class);
        intent.putExtras(UrlParamsParser.parseParams(url));
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }


    @JavascriptInterface
    public String location() {
        // Joins the stored initial province, city and district with commas, e.g. "P,C,D". String
        // concatenation turns a null part into the text "null".
        return DataLoader.getInstance(activity).getInitProv() + "," + DataLoader.getInstance(activity).getInitCity() + ","
                + DataLoader.getInstance(activity).getInitDis();
    }

    @JavascriptInterface
    public void invokeShare(String json) {
        // Missing keys become "" through optString. Malformed JSON is only printed, so nothing is
        // shared. Unlike ShareBridge.checkSharable, which only arms the share button, this shares
        // immediately on the UI thread. The callback is stored by the activity and called with
        // true or false when the share ends.
        Log.d("WebViewActivity", "share json is: " + json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            final String url = jsonObject.optString("url");
            final String title = jsonObject.optString("title");
            final String imgUrl = jsonObject.optString("imgUrl");
            final String shareText = jsonObject.optString("shareText");
            final String callback = jsonObject.optString("callback");
            activity.runOnUiThread(() -> shareWithUrl(url, title, imgUrl, shareText, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void shareWithUrl(String url, String title, String imgUrl, String shareText, String callback) {
        activity.shareWithUrl(url, title, imgUrl, shareText, callback);
    }

    @JavascriptInterface
    public void makingCall(String json) {
        // The parsing pattern matches invokeShare. The number decides whether the activity shows
        // its call button. The event, key and value fields are the analytics event reported when
        // that button is tapped.
        Log.d("WebViewActivity", "makingCall json is: " + json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            final String number = jsonObject.optString("number");
            final String eventName = jsonObject.optString("event");
            final String eventKey = jsonObject.optString("key");
            final String eventValue = jsonObject.optString("value");
            activity.runOnUiThread(() -> setCallButton(number, eventName, eventKey, eventValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCallButton(String callNumber, String eventName, String eventKey, String eventValue) {
        activity.setCallButton(callNumber, eventName, eventKey, eventValue);
    }


    /**
     * 获取用户以及 app 信息
     */
    @JavascriptInterface
    public String getUserinfo() {
        activity.getSharedPreferences("share", Context.MODE_PRIVATE);
        String phone = UserInfoHelper.getUsername();
        String userId = UserInfoHelper.getUserId();
        String zhugeId = UserInfoHelper.getZhugeId();
        String deviceId = CommonUtils.getAppInfoByType(2, activity);
        String appVersion = CommonUtils.getVersionName(activity);
        // Builds the JSON text by hand. tel, user_id, zhuge_id and device_id are top-level
        // strings, and app_type is always "android" inside a nested app_info object.
        return "{\"tel\":\"" + phone + "\"," +
                "\"user_id\":\"" + userId + "\"," +
                "\"zhuge_id\":\"" + zhugeId + "\"," +
                "\"device_id\":\"" + deviceId + "\"," +
                "\"app_info\":{" +
                "\"app_type\":\"android\"" + "," +
                "\"app_version\":\"" + appVersion +
                "\"}}";
    }


    /**
     * 需登录校验
     */
    @JavascriptInterface
    public void needLogin(String params) {
        Log.i("BaseJavascript", "needLogin: " + params);
        // Only the callBack name is read from params. The ReportableEvent given to
        // LoginManager.startLogin is where the page is answered.
        String callBack = JsonUtils.getString2(params, "callBack");
        LoginManager.startLogin(activity, new ReportableEvent() {
            @Override
            public void run() {
                // Hops to the UI thread because the WebView can only be driven from there.
                activity.runOnUiThread(() -> callJs(callBack));
            }

            private void callJs(String callBack) {
                // The page function is called with no arguments, e.g. callBack "onLogin" loads
                // "javascript:onLogin()".
                activity.loadUrl("javascript:" + callBack + "()");
            }
        });
    }

    /**
     * 定位信息获取
     */
    @JavascriptInterface
    public String getLocationInfo() {
        // A missing or blank stored city name falls back to a fixed default name, which is then
        // resolved like any other city.
        String city_name = DataLoader.getInstance(activity).load(activity, "HomeLeftTopCityName", "");
        if (CommonUtils.isBlank(city_name)) {
            city_name = "全国";
        }
        //TwoInfo:main=prov_id,attach=city_id
        TwoInfo provInfo = Data.getCityAndProvId(city_name);
        // NumberUtils converts the two ids carried as text in TwoInfo to ints.
        int city_id = NumberUtils.toInt(provInfo.getAttach());
        int prov_id = NumberUtils.toInt(provInfo.getMain());
        ProvinceInfo provinceInfo = Data.getProvince(prov_id);
        // When no province matches prov_id, the city name is reported as the province name too.
        String prov_name = provinceInfo == null ? city_name : provinceInfo.getProvinceName();
        // Coordinates are returned as stored text and default to "0" when never saved.
        String longitude = DataLoader.getInstance(activity).load(activity, "Longitude", "0");//经度
        String latitude = DataLoader.getInstance(activity).load(activity, "Latitude", "0");//纬度
        // Every value is quoted, including the numeric ids, e.g.
        // {"city_name":"X","city_id":"12","prov_id":"3",...}.
        return "{" + "\"city_name\":" + "\"" + city_name + "\"" + "," +
                "\"city_id\":" + "\"" + city_id + "\"" + "," +
                "\"prov_id\":" + "\"" + prov_id + "\"" + "," +
                "\"prov_name\":" + "\"" + prov_name + "\"" + "," +
                "\"longitude\":" + "\"" + longitude + "\"" + "," +
                "\"latitude\":" + "\"" + latitude + "\"" + "}";
    }


    @JavascriptInterface
    public void callByNative(String phone) {
        // Blank numbers are ignored. Otherwise the number is dialed on the UI thread.
        if (CommonUtils.isBlank(phone)) return;
        activity.runOnUiThread(() -> dialNumber(phone));
    }

    private void dialNumber(String phone) {
        // ACTION_DIAL only pre-fills the dialer; the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void determineModel(boolean isFromDj, String vinResultInfoJson, String assessDiff, String assessTag) {
        // Hands the parsed VinResultInfo and isFromDj back as RESULT_OK to the screen that started
        // this activity for a result, then closes this one.
        VinResultInfo vinInfo = JsonUtils.fromJson(vinResultInfoJson, VinResultInfo.class);
        Intent intent = new Intent()
                .putExtra("vinInfo", vinInfo)
                .putExtra("isFromDj", isFromDj);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * 跳转至指定页面
     */
    @JavascriptInterface
    public void jumpWithData(String jsonParam) {
        Log.i("BaseJavascript", "jumpWithData: " + jsonParam);
        String url = JsonUtils.getString2(jsonParam, "url");
        if (CommonUtils.isBlank(url)) return;
        // Only the "accurate_assess_price" route sets index to 0, and that route gets
        // "?fromH5=true" appended.
        int index = -1;
        switch (url) {
            case "accurate_assess_price":
                index = 0;
                break;
        }
        if (index == 0) { //跳校准估价页
            url += "?fromH5=true";
        }
        // Without data, the route is opened as built so far.
        String data = JsonUtils.getString2(jsonParam, "data");
        if (CommonUtils.isBlank(data)) {
            RouteBuilder.Companion.with(activity).go(url);
            return;
        }
        String vin = JsonUtils.getString2(data, "vin");
        String engine_no = JsonUtils.getString2(data, "engine_no");
        // vin is appended before engine_no, and the separator depends on whether a "?" is already
        // present. For example, route "accurate_assess_price" with data
        // {"vin":"V1","engine_no":"E1"} becomes
        // "accurate_assess_price?fromH5=true&vin=V1&engine_no=E1".
        if (!CommonUtils.isBlank(vin)) {
            url += (url.contains("?") ? "&" : "?") + "vin=" + vin;
            if (!CommonUtils.isBlank(engine_no)) url += "&engine_no=" + engine_no;
        } else if (!CommonUtils.isBlank(engine_no)) {
            url += (url.contains("?") ? "&" : "?") + "engine_no=" + engine_no;
        }
        RouteBuilder.Companion.with(activity).go(url);
    }

    /**
     * 根据路由地址跳转
     */
    @JavascriptInterface
    public void jumpWithRoute(String routeUrl) {
        // Blank routes are ignored. The route is URL-decoded once; if decoding throws, the
        // exception is printed and the undecoded text is routed instead.
        if (CommonUtils.isBlank(routeUrl)) return;
        try {
            routeUrl = URLDecoder.decode(routeUrl, "utf-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(getClass().getSimpleName(), "jumpWithRoute: " + routeUrl);
        RouteBuilder.Companion.with(activity).go(routeUrl);
    }

    @JavascriptInterface
    public String generateKey(String urlPath) {
        // RequestSigner builds a signature for urlPath, and Crypt encrypts it with the activity
        // context; the encrypted text is what the page receives.
        String signature = RequestSigner.buildSignature(urlPath);
        return Crypt.getEncryptText(activity, signature);
    }

    private SharedPreferences cachePrefs() {
        // A private preferences file shared by saveCache and getCache, so values outlive the page
        // and the process.
        return activity.getSharedPreferences("car300_h5_cache_file", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public void saveCache(String key, String value) {
        // A null key is ignored. SharedPreferences treats a null value as removing the key, and
        // apply writes in the background.
        if (key == null) return;
        cachePrefs().edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public String getCache(String key) {
        // An unknown key returns null to the page.
        return cachePrefs().getString(key, null);
    }

    @JavascriptInterface
    public void updateNewCarHistory(String ID, String timeStamp) {
        // The history entry is attached to the NEW_CAR_HISTORY type with setValue and posted
        // sticky. A subscriber that registers later still receives the last posted type.
        NewCarHistoryInfo info = new NewCarHistoryInfo(ID, timeStamp);
        EventHolder.EventType type = EventHolder.EventType.NEW_CAR_HISTORY;
        type.setValue(info);
        EventBus.getDefault().postSticky(type);
    }

    /**
     * 退登录，回个人中心
     */
    @JavascriptInterface
    public void logoutBackUserCenter() {
        // Runs on the UI thread because it starts an activity and finishes this one.
        activity.runOnUiThread(this::logoutAndOpenMine);
    }

    /**
     * The order matters: the user is logged out first, then the user centre opens, then this page
     * finishes so back does not return to it.
     */
    private void logoutAndOpenMine() {
        LoginManager.logout(activity);
        activity.startActivity(new Intent(activity, MineActivity.class));
        activity.finish();
    }
}
