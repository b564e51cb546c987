/*
 * Groups the sell-car screen's network calls and its privacy-agreement overlay in one singleton.
 * District info is saved to and read from preferences as JSON. Each request collects its
 * parameters and passes the object to HttpHelper.newRequest. A callback class then turns the reply
 * into a nullable result or an error string for the caller's lambda. A successful submission
 * queues the follow-up mail request before the success URL is delivered. createView covers the
 * layout with the agreement popup until the user agrees, and keeps one removal action per fragment
 * in pendingCallbacks; the agree button drains these actions and ON_DESTROY prunes them.
 */
package com.ralrevel.toc.module.sellcar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarChannelInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.city.CityDistInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.toJson
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.UnsupportedEncodingException
import java.lang.reflect.ParameterizedType
import java.net.URLEncoder
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

/**
 * Being a LifecycleObserver lets createView register this singleton on a fragment's lifecycle, so
 * onDestroy can drop that fragment's pending overlay removal.
 */
object SellCarHelp : LifecycleObserver {

    // 区域信息
    private const val DISTRICT_INFO_KEY = "sell_car_district_info"

    /**
     * A null info clears the stored value, so loadDistrictInfo later returns null; otherwise the
     * info is saved as JSON under DISTRICT_INFO_KEY.
     */
    fun saveDistrictInfo(context: Context, info: DistrictInfo?) {
        if (info == null) {
            PrefsUtil.remove(context, DISTRICT_INFO_KEY)
        } else {
            PrefsUtil.putString(context, DISTRICT_INFO_KEY, info.toJson())
        }
    }

    /**
     * Returns null when nothing was saved; otherwise Gson parses the JSON written by
     * saveDistrictInfo back into a DistrictInfo.
     */
    fun loadDistrictInfo(context: Context): DistrictInfo? {
        val json = PrefsUtil.getString(context, DISTRICT_INFO_KEY)
        return if (json != null) {
            val type = object : TypeToken<DistrictInfo>() {}.type
            // a wildcard-only generic type is read as its raw type
            val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) type.rawType else GsonTypes.removeTypeWildcards(type)
            Gson().fromJson<DistrictInfo>(json, rawType)
        } else null
    }

    /**
     * Asks the server to match a city name and district name. The callback gets null when the
     * request fails, when HttpHelper.isSuccess rejects the result, or when the result carries no
     * data.
     */
    @JvmStatic
    fun identifyDistrict(initCity: String, initDis: String, callBack: (CityDistInfo?) -> Unit) {
        HttpHelper.newRequest(this)
                .param("city_name", initCity)
                .param("dist_name", initDis)
                .url("util/city/identify_dist")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<CityDistInfo>?>() {

                    override fun onSuccess(result: JsonObjectInfo<CityDistInfo>?) {
                        handleResult(result)
                    }

                    fun handleResult(result: JsonObjectInfo<CityDistInfo>?) {
                        if (!HttpHelper.isSuccess(result)) {
                            callBack(null)
                            return
                        }
                        val data = result?.data
                        // Returning here means callBack runs exactly once: null data reports null
                        // and exits before the non-null call below.
                        data ?: return callBack(null)
                        callBack(data)
                    }

                    override fun onFailed(msg: String?) {
                        callBack(null)
                    }

                })
    }


    /**
     * Requests the channel list for a city, together with the common API params;
     * ChannelListCallback converts the reply.
     */
    fun fetchChannelsByCity(cityId: String, callBack: (List<SellCarChannelInfo>?) -> Unit) {
        HttpHelper.newRequest(this)
                .param("city", cityId)
                .params(ApiClient.commonParams())
                .url("sale_car_channel/find_by_city")
                .enqueue(ChannelListCallback(callBack))
    }


    /**
     * A null array and a failed request both report null, while an empty array yields an empty
     * list.
     */
    class ChannelListCallback(private val callBack: (List<SellCarChannelInfo>?) -> Unit) : HttpHelper.ResultCallback<JsonArray?>() {
        override fun onSuccess(data: JsonArray?) {
            parseChannels(data)
        }

        fun parseChannels(data: JsonArray?) {
            if (data == null) {
                callBack(null)
                return
            }
            // Parsed again through org.json so that optString turns a missing field into an empty
            // string; each element must be an object, since getJSONObject throws otherwise.
            val arr = JSONArray(data.toString())
            val infoList = mutableListOf<SellCarChannelInfo>()
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                // The local names differ from their keys; the assignments below decide the
                // mapping, for example choose_times goes to chooseTimes and cash_return goes to
                // cashReturn.
                val channelName = item.optString("channel_name")
                val aliaName = item.optString("alias_name")
                val desc = item.optString("channel_desc")
                val content = item.optString("platform_desc")
                val fans = item.optString("choose_times")
                val layoutText = item.optString("cash_return")
                val typeText = item.optString("channel_type")
                val carMileText = item.optString("car_mile")
                val carAgeText = item.optString("car_age")
                val specialTagsDetail = item.optString("special_tags_str")
                val img = item.optString("logo")
                val sellCarChannelInfo = SellCarChannelInfo()
                sellCarChannelInfo.channelName = channelName
                sellCarChannelInfo.aliasName = aliaName
                sellCarChannelInfo.channelDesc = desc
                sellCarChannelInfo.platformDesc = content
                sellCarChannelInfo.chooseTimes = fans
                sellCarChannelInfo.cashReturn = layoutText
                sellCarChannelInfo.channelType = typeText
                sellCarChannelInfo.carMile = carMileText
                sellCarChannelInfo.carAge = carAgeText
                sellCarChannelInfo.specialTags = specialTagsDetail
                sellCarChannelInfo.logo = img
                infoList.add(sellCarChannelInfo)
            }
            callBack(infoList)
        }


        override fun onFailed(msg: String?) {
            callBack(null)
        }

    }

    /**
     * success is called only from parseCount, and only when a non-null body arrives.
     */
    fun fetchTotalCount(success: (String) -> Unit) {
        HttpHelper.newRequest(this)
                .params(ApiClient.commonParams())
                .url("sale_car/total_count_no_banner")
                .execute(SaleCountCallback(success))
    }

    class SaleCountCallback(private val callBack: (String) -> Unit) : HttpHelper.ResultCallback<JsonObject?>() {
        override fun onSuccess(json: JsonObject?) {
            parseCount(json)
        }

        fun parseCount(json: JsonObject?) {
            if (json == null) return
            val countElement = json["count"]
            // Read as a string, so a numeric count of 1234 is passed on as "1234".
            val count = countElement.asString
            callBack(count)
        }

    }

    /**
     * 托管出售车辆
     * @param success 参数：提交成功页面URL
     */
    fun submitSellCar(info: SellCarInfo, tel: String, fromEval: Boolean, verCode: String, success: (String) -> Unit, error: (String) -> Unit) {
        // The registration date is cut to its year plus "-01", so "2015-06-12" is sent as
        // "2015-01". regDate must be at least four characters long or substring throws. The source
        // value depends on fromEval.
        val params = hashMapOf<String, String>(
                "city" to info.cityId.toString(), //城市ID
                "prov_id" to info.provId.toString(),  //省份ID
                "contact_tel" to tel,
                "brand" to info.brandId.toString(),
                "series" to info.seriesId.toString(),
                "reg_date" to info.regDate.substring(0, 4) + "-01",
                "source" to if (fromEval) "che300_app_eval" else "che300_app_sell_car",
                "sell_channels" to info.serverName,
                "code" to verCode
        )
        // district_id is sent only for a known district; a districtId of 0 counts as unset and is
        // left out.
        if (info.districtInfo != null && info.districtInfo!!.districtId != 0) {
            val districtInfo = info.districtInfo
            params["district_id"] = districtInfo!!.districtId.toString()
        }
        HttpHelper.newRequest(this)
                .params(ApiClient.commonParams())
                .params(params)
                .url("sale_car/add")
                .enqueue(SubmitSellCarCallback(error, info, tel, success))
    }

    /**
     * Ends in exactly one of two calls: onError with a message, or success with the result page
     * URL.
     */
    class SubmitSellCarCallback(private val onError: (String) -> Unit, private val info: SellCarInfo, private val tel: String, private val success: (String) -> Unit) : HttpHelper.ResultCallback<JsonObject?>() {
        override fun onSuccess(json: JsonObject?) {
            handleSubmitResponse(json)
        }

        fun handleSubmitResponse(json: JsonObject?) {
            if (json == null) {
                onError.invoke("提交失败")
                return
            }
            val body = JSONObject(json.toString())
            // A missing status reads as false, so the server's error text goes to onError, and an
            // absent error text goes as an empty string.
            if (!body.optBoolean("status")) {
                onError.invoke(body.optString("error"))
                return
            }
            // The mail request is queued before success runs, using the info and tel captured when
            // the submission was made.
            sendDetailMail(info, tel)
            val successUrl = body.optString("sell_car_success_url")
            success(successUrl)
        }

        override fun onFailed(msg: String?) {
            // The base handling runs first, then the caller gets the generic failure message.
            super.onFailed(msg)
            onError.invoke("提交失败")
        }
    }

    /**
     * Builds an HTML-style summary of brand-series, city, phone and registration date joined by
     * <br>, URL-encodes it as UTF-8 and posts it with the chosen channels. If that encoding is
     * unsupported, the raw text is sent.
     */
    fun sendDetailMail(info: SellCarInfo, tel: String) {
        var detail = String.format("帮卖需求：%s<br>地区：%s<br>联系方式：%s<br>上牌时间：%s<br>", *arrayOf(info.brandName + "-" + info.seriesName, info.cityName, tel, info.regDate))
        try {
            detail = URLEncoder.encode(detail, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val params = hashMapOf<String, String>(
                "detail" to detail,
                "sell_channels" to info.serverName,
                "from" to "che300_app"
        )
        HttpHelper.newRequest(this)
                .params(ApiClient.commonParams())
                .params(params)
                .url("sale_car/send_mail")
                .enqueue(SendMailCallback())
    }

    /**
     * The mail reply never reaches the submit caller: a null body returns early and a non-null
     * body is not inspected.
     */
    class SendMailCallback : HttpHelper.ResultCallback<JsonObject?>() {
        override fun onSuccess(json: JsonObject?) {
            handleMailResponse(json)
        }

        override fun onFailed(msg: String?) {
            super.onFailed(msg)
        }


        
        fun handleMailResponse(body: JsonObject?) {
            if (body == null) return

        }

    }

    /**
     * Maps a fragment's hashCode to the action that removes that fragment's agreement overlay.
     */
    private val pendingCallbacks = SparseArray<(() -> Unit)?>(2)

    private const val AGREE_DIALOG_KEY = "sell_car_agree_dialog"
    /**
     * When the online config asks for the privacy notice and consent has not been stored yet,
     * returns a FrameLayout holding the requested layout with the agreement popup on top;
     * otherwise returns the plain inflated layout. The fragment must be attached, because its
     * context is force-unwrapped.
     */
    fun createView(fragment: Fragment, @LayoutRes layoutId: Int): View {
        val ctx = fragment.context!!
        if (DataLoader.getOnlineInfo().isSellCarPrivacy && !PrefsUtil.getBoolean(ctx, AGREE_DIALOG_KEY, false)) {

            // The observer is registered only in the overlay case, which is the only case that
            // adds a pendingCallbacks entry for onDestroy to remove.
            fragment.lifecycle.addObserver(this)
            val layout = FrameLayout(ctx)
            View.inflate(ctx, layoutId, layout)
            val view = View.inflate(ctx, R.layout.pop_sellcar_agreement, null)
            val privacyHint = SpanTextBuilder("使用本服务表明您已同意").appendSpan("《个人信息保护声明》", WebLinkSpan(ctx, DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement", "个人信息保护声明"))
            privacyHint.applyToWithLinks(view.findViewById(R.id.tv_hint))
            val removeViewAction = RemoveViewAction(layout, view)
            // Keyed by the fragment's hashCode, so a second createView for the same fragment
            // replaces the earlier action.
            pendingCallbacks.put(fragment.hashCode(), removeViewAction)
            val agreeBox = view.findViewById<CheckBox>(R.id.checkbox)
            // Pre-checked, so tapping agree without touching the box stores consent.
            agreeBox.isChecked = true
            view.findViewById<View>(R.id.btn_agree).setOnClickListener(AgreeClickListener(agreeBox, ctx))
            view.findViewById<View>(R.id.ll_hint).setOnClickListener(CheckToggleListener(agreeBox))
            layout.addView(view)
            return layout
        }
        return View.inflate(ctx, layoutId, null)
    }


    internal class RemoveViewAction(private val layout: FrameLayout, private val view: View) : () -> Unit {
        override fun invoke() {
            removeAgreementView()
        }

        fun removeAgreementView() {
            layout.removeView(view)
        }

    }
    private class AgreeClickListener(private val agreeBox: CheckBox, private val ctx: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            // Consent is stored only when the box is checked, but the overlay is removed either
            // way; after an unchecked agree, the next createView shows the popup again.
            if (agreeBox.isChecked) {
                PrefsUtil.putBoolean(ctx, AGREE_DIALOG_KEY, true)
            }
            clearCallbacks()
        }
    }

    /**
     * Removes the overlay of every fragment still pending, not only the one whose button was
     * tapped, then empties the map so each action runs once.
     */
    private fun clearCallbacks() {
        for (i in 0 until pendingCallbacks.size()) {
            pendingCallbacks.valueAt(i)?.invoke()
        }
        pendingCallbacks.clear()
    }

    /**
     * owner is the fragment whose lifecycle createView observed, so its hashCode matches the key
     * stored there.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy(owner: LifecycleOwner) {
        pendingCallbacks.remove(owner.hashCode())
    }

    /**
     * Lets a tap anywhere on the hint row flip the checkbox.
     */
    private class CheckToggleListener(private val agreeBox: CheckBox) : View.OnClickListener {
        override fun onClick(v: View) {
            agreeBox.isChecked = !agreeBox.isChecked
        }
    }

    /**
     * Consumes every touch that reaches it, and centers children inflated with XML attributes.
     */
    class InterceptTouchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // Returning true claims the gesture, so touches are not passed on to views behind this
            // layout.
            return true
        }

        override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams {
            val lp = super.generateLayoutParams(attrs)
            lp.gravity = Gravity.CENTER
            return lp
        }
    }

}
