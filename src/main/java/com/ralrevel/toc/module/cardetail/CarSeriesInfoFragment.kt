/*
 * Shows up to three summary rows for a car series and opens a detail web page when tapped. On
 * first show it reads the "baseInfo" argument and requests util/series/summary with the series,
 * model, province, mileage and registration month. It then fills the desc/value text views from
 * the first three items. After the view is created, the detail row and the "show detail" text
 * share one listener that logs an analytics event, builds a URL from the same car data and opens
 * it in SimpleWebViewActivity.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.util.CommonUtils

import android.os.Bundle
import com.privetor.api.ApiClient
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.activity.webview.SimpleWebViewActivity
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.cardetail.SeriesInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import org.jetbrains.anko.support.v4.startActivity
import java.net.URLEncoder
import java.text.MessageFormat

class CarSeriesInfoFragment : BaseFragment() {

    /**
     * 获取参数中的[CarBaseInfo]
     */
    private val baseInfo by lazy { arguments!!.getSerializable("baseInfo") as CarBaseInfo }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_car_series_info, container, false)
    }

    override fun onFirstShow() {
        // Reads the same "baseInfo" argument as the lazy property, but into a local that shadows
        // it within this method.
        val baseInfo = arguments?.getSerializable("baseInfo") as CarBaseInfo

        HttpHelper.newRequest(this)
                .url(ApiClient.getBaseUrl(ApiClient.MAIN_HOST))
                .param("series_id", baseInfo.series_id)
                .param("model", baseInfo.model_id)
                .param("prov", baseInfo.prov)
                .param("mile", baseInfo.mile_age)
                .param("reg_date", CommonUtils.formatDateWith(CommonUtils.parseDateLoose(baseInfo.register_date), "yyyy-MM"))
                .path("util/series/summary")
                .request(object : HttpHelper.ResultCallback<JsonArrayInfo<SeriesInfo>>() {
                    override fun onSuccess(t: JsonArrayInfo<SeriesInfo>?) {
                        showSeriesInfo(t)
                    }

                    fun showSeriesInfo(info: JsonArrayInfo<SeriesInfo>?) {
                        // Leaves the views unchanged when HttpHelper.isSuccess rejects the
                        // response; the !! on the next line depends on this check.
                        if (!HttpHelper.isSuccess(info)) return
                        info!!.data.forEachIndexed { index, seriesInfo ->
                            when (index) {
                                0 -> {
                                    requireView().findViewById<TextView>(R.id.tv_desc_1).text = seriesInfo.desc
                                    requireView().findViewById<TextView>(R.id.tv_value_1).text = seriesInfo.value
                                }

                                1 -> {
                                    requireView().findViewById<TextView>(R.id.tv_desc_2).text = seriesInfo.desc
                                    requireView().findViewById<TextView>(R.id.tv_value_2).text = seriesInfo.value
                                }

                                2 -> {
                                    requireView().findViewById<TextView>(R.id.tv_desc_3).text = seriesInfo.desc
                                    requireView().findViewById<TextView>(R.id.tv_value_3).text = seriesInfo.value
                                }
                            }
                        }
                    }
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val onClickListener = View.OnClickListener {
            // The level name is derived from modelInfo.level via CommonUtils.levelNameFromId.
            AnalyticsTracker.getInstance().trackSeriesBillboardDetail(baseInfo.city_name, baseInfo.brand_name, CommonUtils.levelNameFromId(baseInfo.modelInfo.level), baseInfo.series_name)
            // series_id is substituted into the pattern returned by DataLoader.getPraiseURL.
            var daDanUrl = MessageFormat.format(DataLoader.getPraiseURL(), baseInfo.series_id)
            var name = baseInfo.series_name
            name = URLEncoder.encode(name, "UTF-8")
            // A second encoding pass leaves the name double-encoded: "A B" becomes "A+B", then
            // "A%2BB".
            name = URLEncoder.encode(name, "UTF-8")
            // Repeats the summary request's model, province, mileage and year-month date, then
            // adds the encoded series name and a fixed prd_version of 320.
            daDanUrl += "&model=" + baseInfo.model_id + "&prov=" +
                    baseInfo.prov + "&mile=" + baseInfo.mile_age + "&reg_date=" +
                    CommonUtils.formatDateWith(CommonUtils.parseDateLoose(baseInfo.register_date),
                            "yyyy-MM") + "&series_name=" + name + "&prd_version=" + 320
            startActivity<SimpleWebViewActivity>("url" to daDanUrl)

        }
        // The row and the text view share one listener, so tapping either opens the same page and
        // logs the same event.
        requireView().findViewById<LinearLayout>(R.id.ll_detail).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.tv_show_detail).setOnClickListener(onClickListener)
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
