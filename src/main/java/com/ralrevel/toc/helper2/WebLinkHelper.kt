/*
 * Opens two car-price web pages built from an Intent's extras. Both methods resolve a city the
 * same way and turn it into the IDs the server needs. openFloorPriceWebView builds the page URL
 * locally and opens it in SimpleWebViewActivity with the status and title bars hidden.
 * openSearchOrderLink asks the server for the link and opens it, or shows the server message as a
 * toast.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.content.Intent
import android.os.Build
import com.privetor.api.ApiClient
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.assess.AssessLowerPriceLinkInfo
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.ToastUtil
import org.jetbrains.anko.startActivity
import java.net.URLEncoder

object WebLinkHelper {
    /**
     * 打开H5建议底价
     */
    @JvmStatic
    fun openFloorPriceWebView(context: Context?, data: Intent) {
        context ?: return
        val seriesName = data.getStringExtra("series_name")
        // Names are URL-encoded as UTF-8. Missing extras become empty strings, so every query key
        // is still present.
        val seriesNameEncode = URLEncoder.encode(seriesName ?: "", "utf-8")
        val series = data.getStringExtra("series") ?: ""
        val intent = Intent(context, SimpleWebViewActivity::class.java)
        // The city is taken from the cityName extra, or else from the city stored for
        // last_class_name. If that is blank, the saved home city is used, with 南京 as its default.
        // A result of 全国 is also replaced by 南京. For example, with no cityName extra and a blank
        // stored city, a saved home city of 全国 ends up as 南京.
        var city = if (data.hasExtra("cityName")) {
            data.getStringExtra("cityName")
        } else {
            val lastClass = data.getStringExtra("last_class_name")
            DataLoader.getInstance(context).getAskCarLowestCity(lastClass)
        }
        if (CommonUtils.isBlank(city)) {
            city =
                DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        }
        if ("全国" == city) {
            city = "南京"
        }
        val cityId = Data.getCityID(city)
        val cityEncode = URLEncoder.encode(city ?: "", "utf-8")
        // The province id and name come from the city id, not from the extras.
        val provinceId = Data.getCityProvinceID(cityId)
        val provinceName = Data.getCityProvinceName(cityId)
        val provinceNameEncode = URLEncoder.encode(provinceName ?: "", "utf-8")
        val brandName = data.getStringExtra("brandName")
        val brandNameEncode = URLEncoder.encode(brandName ?: "", "utf-8")
        val tabValue = data.getStringExtra("h5_tab") ?: ""
        val brand = data.getStringExtra("brand") ?: ""
        intent.putExtra(
            "url", DataLoader.getServerURL()
                    + "/h5pages/H5pages/newCarFloorPrice?series=" + series +
                    "&series_name=" + seriesNameEncode +
                    "&brand_name=" + brandNameEncode +
                    "&brand=" + brand +
                    "&city_id=" + cityId +
                    "&prov_id=" + provinceId +
                    "&city_name=" + cityEncode +
                    "&prov_name=" + provinceNameEncode +
                    "&tab_value=" + tabValue +
                    "&prd_version=337"
        )
        intent.putExtra("hiddenStatusBar", true)
        intent.putExtra("hiddenTitleBar", true)
        // x5Core is true only on API 24 and 25, which lie above M (23) and below O (26).
        intent.putExtra("x5Core", Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        context.startActivity(intent)
    }

    /**
     * 打开易车询价H5
     */
    @JvmStatic
    fun openSearchOrderLink(context: Context?, data: Intent) {
        context ?: return
        val series = data.getStringExtra("series") ?: ""
        // This uses the same city resolution as openFloorPriceWebView, so both pages get the same
        // city for the same extras.
        var city = if (data.hasExtra("cityName")) {
            data.getStringExtra("cityName")
        } else {
            val lastClass = data.getStringExtra("last_class_name")
            DataLoader.getInstance(context).getAskCarLowestCity(lastClass)
        }
        if (CommonUtils.isBlank(city)) {
            city =
                DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "南京")
        }
        if ("全国" == city) {
            city = "南京"
        }
        val cityId = Data.getCityID(city)
        // The city is sent as its numeric id converted to a string.
        HttpHelper.newRequest(context)
            .param("city", cityId.toString())
            .param("series", series)
            .params(
                ApiClient.buildParams(
                    ApiClient.TYPE_DEFAULT
                )
            )
            .url("util/car/yiche_search_order_link")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<AssessLowerPriceLinkInfo>>() {
                override fun onSuccess(o: JsonObjectInfo<AssessLowerPriceLinkInfo>?) {
                    handleLinkInfo(o)
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    ToastUtil.show(context, msg)
                }

                private fun handleLinkInfo(o: JsonObjectInfo<AssessLowerPriceLinkInfo>?) {
                    // When the response is not a success, the server message is shown as a toast,
                    // and that message may be null. Otherwise the returned link is opened in
                    // SimpleWebViewActivity under the url extra.
                    if (!HttpHelper.isSuccess(o)) {
                        ToastUtil.show(context, o?.msg)
                        return
                    }
                    val url = o!!.data.link
                    context.startActivity<SimpleWebViewActivity>(("url" to url))
                }
            })
    }
}
