/*
 * Gathers device details and talks to the ad and monitor endpoints: it reads screen metrics, the
 * MAC address and a WebView user agent, sends them with an ad request, and parses the JSON replies
 * with Gson. The user agent is cached in one shared field. getUserAgent fills it, and requestUrl,
 * reportAdMonitor and fetchAdBean pass it to HttpRequestUtil4SpecialUse, so the first two send
 * null until getUserAgent has run once. loadAdInfos fills the shared adInfoMap from the ad
 * configuration response. Two intent checks tell whether some app can handle a deep link.
 */
package com.ralrevel.toc.helper2

import com.privetor.util.ScreenUtils2
import com.privetor.util.CommonUtils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.data.AdUsualInfo
import com.privetor.data.DataLoader
import com.privetor.data.GetADResultBean
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SystemScreenBean
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.applySchedulers
import com.ralrevel.toc.util.gson.isWildcard
import com.ralrevel.toc.util.gson.removeWildcards
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.net.NetworkInterface
import java.net.SocketException

object AdHelper {
    // Cached WebView user agent, filled on first request
    private var userAgent: String? = null

    /**
     * Filled by loadAdInfos and keyed by the response's member names; entries are added or
     * overwritten but never removed, and callers receive this same instance.
     */
    val adInfoMap = HashMap<String, AdUsualInfo>()

    @JvmStatic
    /**
     * True when some installed app can open the intent (a deep link).
     */
    fun canResolveIntent(context: Context, intent: Intent): Boolean =
        intent.resolveActivity(context.packageManager) != null

    /**
     * Copies display metrics as strings, so a 1080-pixel width becomes "1080"; fetchAdBean reads
     * them back as request parameters.
     */
    fun getScreenInfo(context: Context): SystemScreenBean {
        val bean = SystemScreenBean()
        val displayMetrics = context.resources.displayMetrics
        bean.setDensityDpi(displayMetrics.densityDpi.toString())
        bean.setDensity(displayMetrics.density.toString())
        bean.setScreenWidth(displayMetrics.widthPixels.toString())
        bean.setScreenHeight(displayMetrics.heightPixels.toString())
        return bean
    }

    @JvmStatic
    fun getMacAddress(): String {
        // Falls back to a fixed placeholder address when no interface or address is available
        return try {
            val networkInterface = NetworkInterface.getByName("eth1")
                ?: NetworkInterface.getByName("wlan0")
                ?: return "02:00:00:00:00:02"
            val hardwareAddress = networkInterface.hardwareAddress ?: return "02:00:00:00:00:02"
            val buf = StringBuffer()
            // Each byte prints as two uppercase hex digits plus a colon, and Formatter adds 256 to
            // a negative Byte, so bytes 0x0A and -1 give "0A:FF:" before the trailing colon is
            // removed.
            for (b in hardwareAddress) {
                buf.append(String.format("%02X:", b))
            }
            if (buf.isNotEmpty()) {
                buf.deleteCharAt(buf.length - 1)
            }
            buf.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
            "02:00:00:00:00:02"
        }
    }

    @JvmStatic
    fun requestUrl(url: String) {
        // userAgent is only set by getUserAgent, so until that has run this passes null.
        HttpRequestUtil4SpecialUse.setUserAgent(userAgent)
        // Requests the given url against the monitor base with no extra parameters; the reply is
        // only logged and errors are only printed.
        HttpRequestUtil4SpecialUse.requestByUrl(HttpRequestUtil4SpecialUse.MONITOR_BASE_URL, url, HashMap<String, String>())
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : rx.Subscriber<JsonObject>() {
                override fun onNext(o: JsonObject?) {
                    Log.e("AdHelper", o.toString())
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                }

                override fun onCompleted() {}
            })
    }

    @JvmStatic
    fun reportAdMonitor(link_type: String, url: String, id: String) {
        // The report carries fixed customer and space identifiers and os 1, plus the caller's
        // content id, link type and url; the reply is ignored.
        val map = HashMap<String, String>()
        map["customer_name"] = HttpRequestUtil4SpecialUse.CUSTOMER_NAME
        map["space_id"] = HttpRequestUtil4SpecialUse.SPACE_ID
        map["os"] = "1"
        map["content_id"] = id
        map["link_type"] = link_type
        map["url"] = url
        HttpRequestUtil4SpecialUse.setUserAgent(userAgent)
        HttpRequestUtil4SpecialUse.request(HttpRequestUtil4SpecialUse.MONITOR_BASE_URL, "/api/advertise/monitor", map)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : rx.Subscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject) {
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                }

                override fun onCompleted() {}
            })
    }

    /**
     * Requests the ad configuration for this channel, then parses each member of the response's
     * data object into adInfoMap and hands that map to success.
     */
    fun loadAdInfos(context: Context, success: (HashMap<String, AdUsualInfo>) -> Unit) {
        val channelId = CommonUtils.getChannelId(context)
        DataLoader.getInstance(context)
        val map = HashMap<String, String>()
        map["customer_name"] = HttpRequestUtil4SpecialUse.CUSTOMER_NAME
        map["app_type"] = "1"
        map["type_app"] = "android"
        map["os"] = "1"
        map["version"] = "3.5.6"
        map["app_channel"] = channelId
        // Whatever buildParams derives from the fixed parameters is merged into the same map,
        // replacing keys that match.
        map.putAll(HttpRequestUtil4SpecialUse.buildParams(map))
        HttpHelper.newRequest(context)
            .params(map)
            .url(DataLoader.getOpenURL() + "api/advertise/api_sdk")
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonObject>?) {
                    // Null info or null data returns early, so success is not called in that case.
                    if (info == null || info.data == null) {
                        return
                    }
                    for ((key, element) in info.data.entrySet()) {
                        // Only members whose value is a JSON object are parsed; arrays, primitives
                        // and nulls are skipped.
                        if (element != null && element.isJsonObject) {
                            val json = element.asJsonObject.toString()
                            val gson = Gson()
                            val type = object : TypeToken<AdUsualInfo>() {}.type
                            // AdUsualInfo is a plain class, so its token is not a
                            // ParameterizedType and the removeWildcards branch supplies the type.
                            val rawType = if (type is ParameterizedType && type.isWildcard()) {
                                type.rawType
                            } else {
                                type.removeWildcards()
                            }
                            val adInfo = gson.fromJson<AdUsualInfo>(json, rawType)
                            adInfoMap[key] = adInfo
                        }
                    }
                    // Passes the shared map itself, so it still holds entries stored by earlier
                    // calls.
                    success(adInfoMap)
                }
            })
    }

    @JvmStatic
    fun getUserAgent(context: Context): String {
        // Once set, even to an empty string, the cached value is returned, so a failed WebView
        // creation is never retried.
        if (userAgent != null) {
            return userAgent!!
        }
        userAgent = try {
            val view = WebView(context.applicationContext)
            view.layout(0, 0, 0, 0)
            view.settings.userAgentString ?: ""
        } catch (e: Exception) {
            ""
        }
        return userAgent!!
    }

    fun fetchAdBean(context: Context, success: (GetADResultBean.ADBean) -> Unit, error: () -> Unit): rx.Subscription {
        // Screen metrics, user agent and MAC address join the base parameters; adw repeats the
        // screen width and adh comes from ScreenUtils2 using the screen height.
        val params = CommonUtils.buildBaseParams(context)
        val bean = getScreenInfo(context)
        params["density"] = bean.densityDpi
        params["dvw"] = bean.screenWidth
        params["dvh"] = bean.screenHeight
        params["adw"] = bean.screenWidth
        params["adh"] = ScreenUtils2.getAdHeight(context, bean.screenHeight)
        params.putAll(CommonUtils.buildBaseParams(context))
        // This also fills the cache that requestUrl and reportAdMonitor send.
        val ua = getUserAgent(context)
        params["ua"] = ua
        params["mac"] = getMacAddress()
        HttpRequestUtil4SpecialUse.setUserAgent(ua)
        // The reply becomes a GetADResultBean; only a code equal to SUCCESS_CODE ignoring case
        // with at least one data entry passes, and only data[0] reaches success. Any other reply
        // completes with neither callback run, while errors run error() before the stack trace is
        // printed. The returned Subscription lets the caller cancel.
        return HttpRequestUtil4SpecialUse.request(HttpRequestUtil4SpecialUse.AD_BASE_URL, "/api/advertise", params)
            .applySchedulers()
            .map { jsonObject ->
                val json = jsonObject.toString()
                val gson = Gson()
                val type = object : TypeToken<GetADResultBean>() {}.type
                val rawType = if (type is ParameterizedType && type.isWildcard()) {
                    type.rawType
                } else {
                    type.removeWildcards()
                }
                gson.fromJson<GetADResultBean>(json, rawType)
            }
            .filter { it.code.equals(HttpRequestUtil4SpecialUse.SUCCESS_CODE, true) }
            .filter { it.data != null && it.data.size >= 1 }
            .map { it.data[0] }
            .doOnError(rx.functions.Action1<Throwable> { error() })
            .subscribe(rx.functions.Action1<GetADResultBean.ADBean> { success(it) }, rx.functions.Action1<Throwable> { e -> e.printStackTrace() })
    }

    /**
     * Unlike canResolveIntent, lists matching activities with no flags and treats any exception
     * from the lookup as no match.
     */
    fun isIntentAvailable(context: Context, intent: Intent): Boolean {
        var available = false
        try {
            val activities = context.packageManager.queryIntentActivities(intent, 0)
            available = activities.isNotEmpty()
        } catch (e: Exception) {
            // lookup failure counts as not available
        }
        return available
    }
}
