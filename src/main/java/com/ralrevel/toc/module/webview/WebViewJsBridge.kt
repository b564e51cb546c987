/*
 * Exposes native actions to the H5 page as methods callable from JavaScript. The WebView invokes
 * these methods off the UI thread, so methods that touch views, windows or page JavaScript post
 * their work with runOnUiThread. Most methods read JSON or plain string arguments and forward them
 * to the activity, the router, trackers, login or persistent storage. Results go back to the page
 * either as synchronous string returns or by loading "javascript:" URLs. Some methods set flags or
 * fields on the activity, such as the back and close handlers or the result callback name, and the
 * activity reads them later.
 */
package com.ralrevel.toc.module.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface

import com.privetor.activity.ActivityView
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.newcar.NewCarHistoryInfo
import com.privetor.data.vin.VinResultInfo
import com.privetor.event.EventHolder
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.privetor.util.ToastUtils
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.RequestSigner
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.module.im.ImChatSender
import com.ralrevel.toc.module.mine.MineActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.common.crypt.Crypt

import org.greenrobot.eventbus.EventBus

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

/**
 * JavaScript 与原生的交互桥接类
 * 通过 @JavascriptInterface 注解暴露给 H5 页面调用
 */
class WebViewJsBridge(private val activity: SimpleWebViewActivity) {
    
    @JavascriptInterface
    fun close() {
        activity.finish()
    }
    
    @JavascriptInterface
    fun toast(message: String?) {
        // Posted to the UI thread because bridge calls arrive on a WebView worker thread.
        activity.runOnUiThread {
            ToastUtils.showShortToast(activity, message)
        }
    }
    
    @JavascriptInterface
    fun youMeng(eventName: String?) {
        // Forwards the event name unchanged to Tracker.
        Tracker(2).onEvent(eventName)
    }
    
    @JavascriptInterface
    fun zhugeTrack(eventName: String?, jsonStr: String?) {
        Tracker().addJsonString(jsonStr).onEvent(eventName)
    }
    
    @JavascriptInterface
    fun startTrack(eventName: String?) {
        Tracker().onPageStart(eventName)
    }
    
    @JavascriptInterface
    fun endTrack(eventName: String?, jsonStr: String?) {
        Tracker().addJsonString(jsonStr).onPageEnd(eventName)
    }
    
    @JavascriptInterface
    fun getAppInfo(type: String?): String {
        // A null or unrecognised type returns an empty string, never null. Some keys return fixed
        // strings and the rest are read through CommonUtils.
        if (type == null) return ""
        return when (type) {
            "VERSION" -> "3.5.6"
            "API_VERSION" -> "2.8.9"
            "PRD_VERSION" -> "337"
            "APP_TYPE" -> "android"
            "APP_CHANNEL" -> CommonUtils.getChannelId(activity)
            "APP_VERSION" -> CommonUtils.getVersionName(activity)
            "DEVICE_ID" -> CommonUtils.getAppInfoByType(2, activity)
            else -> ""
        }
    }
    
    @JavascriptInterface
    fun changeTitle(title: String?) {
        activity.runOnUiThread {
            activity.setTitleText(title)
        }
    }
    
    @JavascriptInterface
    fun openNew(url: String?) {
        // The URL's query parameters become typed extras. "url" is put afterwards, so a query
        // parameter also named url is replaced by the full URL.
        val intent = Intent(activity, SimpleWebViewActivity::class.java).apply {
            putExtras(UrlParamsParser.parseParams(url))
            putExtra("url", url)
        }
        activity.startActivity(intent)
    }
    
    @JavascriptInterface
    fun location(): String {
        // Returns the stored province, city and district joined by commas, in that order.
        return "${DataLoader.getInstance(activity).initProv},${DataLoader.getInstance(activity).initCity},${DataLoader.getInstance(activity).initDis}"
    }
    
    @JavascriptInterface
    fun invokeShare(jsonShare: String) {
        Log.d("WebViewActivity", "share json is: $jsonShare")
        try {
            // Missing fields become empty strings through optString. Malformed JSON is only
            // logged, and nothing is shared.
            val shareJson = JSONObject(jsonShare)
            val url = shareJson.optString("url")
            val title = shareJson.optString("title")
            val imgUrl = shareJson.optString("imgUrl")
            val shareText = shareJson.optString("shareText")
            val callback = shareJson.optString("callback")
            
            activity.runOnUiThread {
                activity.shareInternal(url, title, imgUrl, shareText, callback)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    
    @JavascriptInterface
    fun makingCall(jsonCall: String) {
        Log.d("WebViewActivity", "makingCall json is: $jsonCall")
        try {
            // Same parsing as invokeShare: absent fields are empty strings, and invalid JSON sets
            // up no call button.
            val callButtonJson = JSONObject(jsonCall)
            val number = callButtonJson.optString("number")
            val event = callButtonJson.optString("event")
            val key = callButtonJson.optString("key")
            val value = callButtonJson.optString("value")
            
            activity.runOnUiThread {
                activity.setupCallButton(number, event, key, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    
    /**
     * 获取用户信息（同步方法，供 H5 页面读取）
     */
    @JavascriptInterface
    fun getUserinfo(): String {
        // Built by string concatenation into an object with tel, user_id, zhuge_id, device_id and
        // a nested app_info.
        return "{\"tel\":\"${UserInfoHelper.getUsername()}\"," +
                "\"user_id\":\"${UserInfoHelper.getUserId()}\"," +
                "\"zhuge_id\":\"${UserInfoHelper.getZhugeId()}\"," +
                "\"device_id\":\"${CommonUtils.getAppInfoByType(2, activity)}\"," +
                "\"app_info\":{\"app_type\":\"android\",\"app_version\":\"${CommonUtils.getVersionName(activity)}\"}}"
    }
    
    @JavascriptInterface
    fun needLogin(url: String) {
        Log.i("BaseJavascript", "needLogin: $url")
        // The argument is parsed as JSON for its callBack field despite its name. After a
        // successful login that function is called with no arguments, and the call is posted to
        // the UI thread because loadUrl must run there.
        val callback: String = JsonUtils.getString2(url, "callBack")
        LoginManager.startLogin(activity, object : ReportableEvent(false) {
            override fun run() {
                activity.runOnUiThread {
                    activity.loadUrl("javascript:$callback()")
                }
            }
        })
    }
    
    @JavascriptInterface
    fun getLocationInfo(): String {
        var cityName: String? = DataLoader.getInstance(activity).load(activity, "HomeLeftTopCityName", "")
        // A blank stored city falls back to the nationwide label. The ids then come from the
        // lookup's attach (city) and main (province) parts.
        if (CommonUtils.isBlank(cityName)) cityName = "全国"
        val cityAndProvId = Data.getCityAndProvId(cityName)
        val cityId = NumberUtils.parseInt(cityAndProvId.attach)
        val provId = NumberUtils.parseInt(cityAndProvId.main)
        val provinceInfo = Data.getProvince(provId)
        // When no province matches the id, the city name is reported as the province name.
        val provinceName: String? = if (provinceInfo != null) provinceInfo.getProvinceName() else cityName
        // Longitude and latitude default to "0" when never stored.
        return "{\"city_name\":\"$cityName\",\"city_id\":\"$cityId\",\"prov_id\":\"$provId\",\"prov_name\":\"$provinceName\",\"longitude\":\"${DataLoader.getInstance(activity).load(activity, "Longitude", "0")}\",\"latitude\":\"${DataLoader.getInstance(activity).load(activity, "Latitude", "0")}\"}"
    }
    
    @JavascriptInterface
    fun callByNative(phone: String) {
        if (!CommonUtils.isBlank(phone)) {
            activity.runOnUiThread {
                // ACTION_DIAL only opens the dialer with the number filled in, and a blank number
                // does nothing.
                activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            }
        }
    }
    
    @JavascriptInterface
    fun determineModel(isFromDj: Boolean, json: String?, orderId: String?, vin: String?) {
        // Returns the parsed VIN result and the isFromDj flag to the caller as RESULT_OK, then
        // closes this page.
        val vinInfo = JsonUtils.fromJson(json, VinResultInfo::class.java) as VinResultInfo
        val intent = Intent()
            .putExtra("vinInfo", vinInfo)
            .putExtra("isFromDj", isFromDj)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
    
    @JavascriptInterface
    fun jumpWithData(json: String) {
        Log.i("BaseJavascript", "jumpWithData: $json")
        var route = JsonUtils.getString2(json, "url")
        val data = JsonUtils.getString2(json, "data")
        if (!CommonUtils.isBlank(data)) {
            // The callback name is stored before the route is checked, so it is set even when a
            // blank url stops navigation.
            activity.resultCallback = JsonUtils.getString2(data, "callBack")
        }
        if (CommonUtils.isBlank(route)) {
            return
        }
        when (route) {
            "accurate_assess_price" -> route += "?fromH5=true"
        }
        if (CommonUtils.isBlank(data)) {
            RouteBuilder.from(activity).navigate(route)
            return
        }
        val vin = JsonUtils.getString2(data, "vin")
        val engineNo = JsonUtils.getString2(data, "engine_no")
        if (!CommonUtils.isBlank(vin)) {
            // Example: url "x" with data {"vin":"V","engine_no":"E"} becomes
            // "x?vin=V&engine_no=E". With only an engine number it becomes "x?engine_no=E".
            route = "$route${if (route.contains("?")) "&" else "?"}vin=$vin"
            if (!CommonUtils.isBlank(engineNo)) {
                route = "$route&engine_no=$engineNo"
            }
        } else if (!CommonUtils.isBlank(engineNo)) {
            route = "$route${if (route.contains("?")) "&" else "?"}engine_no=$engineNo"
        }
        RouteBuilder.from(activity).navigate(route)
    }
    
    @JavascriptInterface
    fun jumpWithRoute(route: String) {
        if (CommonUtils.isBlank(route)) return
        var finalRoute = route
        try {
            // If decoding fails, the raw route is used unchanged.
            finalRoute = URLDecoder.decode(route, "utf-8")
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Log.i(this::class.java.simpleName, "jumpWithRoute: $finalRoute")
        RouteBuilder.from(activity).navigate(finalRoute)
    }
    
    @JavascriptInterface
    fun generateKey(paramJson: String?): String {
        // Signs the parameter JSON first and then encrypts the signed text for the page.
        val signedJson = RequestSigner.buildSignature(paramJson!!)
        return Crypt.getEncryptText(activity, signedJson)
    }
    
    /**
     * Looked up again on each access from one private preferences file shared by saveCache and
     * getCache.
     */
    private val cachePrefs: android.content.SharedPreferences
        get() = activity.getSharedPreferences("car300_h5_cache_file", Context.MODE_PRIVATE)
    
    /**
     * 将 H5 页面的数据写入原生持久化缓存
     */
    @JavascriptInterface
    fun saveCache(cacheKey: String?, value: String?) {
        if (cacheKey == null) return
        // A null key is ignored. A null value removes the entry, as
        // SharedPreferences.Editor.putString defines.
        cachePrefs.edit().putString(cacheKey, value).apply()
    }
    
    @JavascriptInterface
    fun getCache(cacheKey: String?): String? {
        // Returns null when nothing was saved under the key.
        return cachePrefs.getString(cacheKey, null)
    }
    
    @JavascriptInterface
    fun updateNewCarHistory(seriesId: String?, seriesName: String?) {
        val info = NewCarHistoryInfo(seriesId, seriesName)
        val event = EventHolder.EventType.NEW_CAR_HISTORY
        event.setValue(info)
        // Posted as sticky, so subscribers that register later still receive the most recent
        // history entry.
        EventBus.getDefault().postSticky(event)
    }
    
    @JavascriptInterface
    fun logoutBackUserCenter() {
        // Logs out, opens the user centre and finishes this page, all on the UI thread.
        activity.runOnUiThread {
            LoginManager.logout(activity)
            val intent = Intent(activity, MineActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }
    
    @JavascriptInterface
    fun jumpWithJson(): String? {
        // Hands the page the JSON string the activity holds.
        return activity.jsonString
    }
    
    @JavascriptInterface
    fun newCarChatAction(jsonString: String) {
        activity.runOnUiThread {
            // The chat helper needs the activity as an ActivityView, so the activity is cast
            // before the call.
            ImChatSender.startNewCarChat(
                jsonString,
                activity as ActivityView
            )
        }
    }
    
    @JavascriptInterface
    fun busDetailChatAction(jsonString: String) {
        activity.runOnUiThread {
            ImChatSender.startBusDetailChat(
                jsonString,
                activity as ActivityView
            )
        }
    }
    
    /**
     * 该方法可以控制状态栏是否显示
     *
     * @param type 1 显示状态栏
     */
    @JavascriptInterface
    fun changeStatusBar(type: Int) {
        activity.runOnUiThread {
            // Any type other than 1 hides the status bar. The flag is kept on the activity
            // alongside the window change.
            activity.kt_hiddenStatusBar = 1 != type
            if (!activity.kt_hiddenStatusBar) {
                // 显示状态栏
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                // 隐藏状态栏
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }
    
    /**
     * 该方法可以增加城市选择按钮
     */
    @JavascriptInterface
    fun addCitySelector(cityName: String?) {
        activity.runOnUiThread {
            activity.showCitySelector(cityName)
        }
    }
    
    @JavascriptInterface
    fun canBack(flag: Boolean) {
        // The flag is stored on the activity, which reads it when handling back presses.
        activity.jsBackHandler = flag
    }
    
    @JavascriptInterface
    fun canClose(flag: Boolean) {
        activity.jsCloseHandler = flag
    }
    
    /**
     * 该方法可以在标题栏增加文字按钮
     * 增加的按钮可以响应点击，并且可以向js回传数据
     *
     * @param jsonParams 包含 name、callBack、info、route 字段的 json
     */
    @JavascriptInterface
    fun addTextButton(jsonParams: String) {
        activity.runOnUiThread {
            // The binder updates a TextView and sets its click listener, so it runs on the UI
            // thread.
            activity.kt_resultHandler.bindButton(jsonParams)
        }
    }
    
    /**
     * 该方法可以切换屏幕方向
     * flag ：0： 竖屏 1 ： 横屏 2 ：自动切换
     */
    @JavascriptInterface
    fun changeOrientation(flag: String) {
        // Any value other than 0, 1 or 2 leaves the orientation unchanged.
        when (NumberUtils.parseInt(flag)) {
            0 -> activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            1 -> activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            2 -> activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
    }
}
