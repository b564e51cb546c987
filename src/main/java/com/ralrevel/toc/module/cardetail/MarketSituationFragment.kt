/*
 * Shows the market quotation for the car passed in the arguments, links to filtered listings and
 * an assessment history page, and loads recent deal records into a list. onViewCreated fills the
 * price fields and wires the click handlers, or hides the whole view when there is no final price.
 * onFirstShow then requests signed deal records, and the response is parsed on the main thread
 * into dealRecords and handed to the adapter. The request's Subscription is kept so onDestroyView
 * can cancel it, and every use of baseInfo is null-safe.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import com.privetor.activity.FilterCarListActivity
import com.privetor.activity.R
import com.privetor.activity.webview.MoreAssessHistoryActivity
import com.privetor.adapter.DealRecordAdapter
import com.privetor.api.ApiClient
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.data.DealRecord
import com.privetor.data.SubscribeInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.postDelayed2
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.fragment_market_situation.*
import org.jetbrains.anko.support.v4.startActivity

class MarketSituationFragment : BaseFragment() {
    /**
     * Read lazily from the "baseInfo" argument; it is null when the argument is missing or is not
     * a CarBaseInfo.
     */
    private val baseInfo by lazy { arguments?.getSerializable("baseInfo") as? CarBaseInfo }
    private var detailCallback: TextViewCallback? = null
    /**
     * Starts empty so the adapter and the visibility checks have a list before any response
     * arrives; handleResponse replaces it wholesale.
     */
    private var dealRecords: List<DealRecord> = ArrayList()
    private var dealAdapter: DealRecordAdapter?= null
    /**
     * Kept only so onDestroyView can cancel a request still in flight.
     */
    private var dealSubscription: Subscription? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_market_situation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val quotation = baseInfo?.marketQuotation
        val price = quotation?.finalPrice ?: 0f
        // A missing quotation counts as price 0, so the view is hidden and the return skips
        // creating the adapter, the listeners and the title callback.
        if (price == 0f) {
            view.hide()
            return
        }

        tv_price.text = "${price}万"
        tv_model_count.text = "${quotation?.sameModelSale}辆"
        tv_series_count.text = "${quotation?.sameSeriesSale}辆"

        // The adapter is built with the initial empty list, and records arrive later through
        // setRecords.
        dealAdapter = DealRecordAdapter(context, dealRecords)
        car_deal_ll.adapter = dealAdapter

        // Same-model listings: the filter carries brand, series, model and province.
        ll_model_count.setThrottledClickListener {
            Tracker().put("来源", "同车型本省在售").track("浏览淘车页面")
            val subscribeInfo = SubscribeInfo()
            subscribeInfo.brandId = baseInfo?.brand_id
            subscribeInfo.brandName = baseInfo?.brand_name
            subscribeInfo.seriesId = baseInfo?.series_id
            subscribeInfo.seriesName = baseInfo?.series_name
            subscribeInfo.modelId = baseInfo?.model_id
            subscribeInfo.modelName = baseInfo?.model_name
            subscribeInfo.provId = baseInfo?.prov
            startActivity<FilterCarListActivity>("subscribeInfo" to subscribeInfo)
        }
        // Same-series listings: unlike the model handler, the model id and name are left unset, so
        // the filter is broader.
        ll_series_count.setThrottledClickListener {
            Tracker().put("来源", "同车系本省在售").track("浏览淘车页面")
            val subscribeInfo = SubscribeInfo()
            subscribeInfo.brandId = baseInfo?.brand_id
            subscribeInfo.brandName = baseInfo?.brand_name
            subscribeInfo.seriesId = baseInfo?.series_id
            subscribeInfo.seriesName = baseInfo?.series_name
            subscribeInfo.provId = baseInfo?.prov
            startActivity<FilterCarListActivity>("subscribeInfo" to subscribeInfo)
        }

        show_more_ll.setThrottledClickListener {
            openAssessHistory()
        }
        // The cast throws unless the fragment is hosted by CarDetailActivity.
        detailCallback = activity as CarDetailActivity
        // After a 300 ms delay, tv_title is passed to the host activity's callback.
        postDelayed2(300) { detailCallback!!.onTextClick(tv_title) }
    }

    /**
     * Builds the assessment parameters as a map and passes them to MoreAssessHistoryActivity as
     * one JSON string.
     */
    private fun openAssessHistory() {
        val assessSignMap = HashMap<String, String?>()
        assessSignMap["brandId"] = baseInfo?.brand_id
        assessSignMap["seriesId"] = baseInfo?.series_id
        assessSignMap["modelId"] = baseInfo?.model_id
        val registerDate = baseInfo?.register_date
        // A register date is used only when it is longer than 5 characters. For "2016-03-15" this
        // gives regYear "2016" and regMonth "03", keeping the zero. A 6-character date gets month
        // "01".
        if (registerDate != null) {
            val length = registerDate.length
            if (length > 5) {
                assessSignMap["regYear"] = registerDate.substring(0, 4)
                if (length < 7) {
                    assessSignMap["regMonth"] = "01"
                } else {
                    assessSignMap["regMonth"] = registerDate.substring(5, 7)
                }
            }
        }
        assessSignMap["modelYear"] = baseInfo?.modelInfo?.year
        assessSignMap["modelPrice"] = baseInfo?.modelInfo?.price
        assessSignMap["mile"] = baseInfo?.mile_age
        assessSignMap["provId"] = baseInfo?.prov
        assessSignMap["cityId"] = baseInfo?.city
        assessSignMap["domain"] = DataLoader.CURRENT_SERVER
        // The price type is fixed at "2" for this page.
        assessSignMap["priceType"] = "2"

        startActivity<MoreAssessHistoryActivity>("params" to Gson().toJson(assessSignMap))
    }

    override fun onFirstShow() {
        requestDealRecords()
    }

    override fun onDestroyView() {
        // Cancelled before super tears down the views, so a late response cannot touch destroyed
        // views.
        dealSubscription?.unsubscribe()
        dealSubscription = null
        super.onDestroyView()
    }

    private fun requestDealRecords() {
        val queryParams = HashMap<String, String>()
        // Missing values become empty strings, so both the query and the sign string contain no
        // nulls.
        queryParams["provId"] = baseInfo?.prov ?: ""
        queryParams["cityId"] = baseInfo?.city ?: ""
        queryParams["brandId"] = baseInfo?.brand_id ?: ""
        queryParams["modelId"] = baseInfo?.model_id ?: ""
        queryParams["seriesId"] = baseInfo?.series_id ?: ""
        queryParams["regYear"] = baseInfo?.reg_year ?: ""
        queryParams["modelYear"] = baseInfo?.modelInfo?.year ?: ""
        queryParams["mile"] = baseInfo?.mile_age ?: ""
        val registerDate = baseInfo?.register_date
        // Month without a leading zero
        queryParams["regMonth"] = if (registerDate.isNullOrEmpty() || registerDate.length < 7) "" else {
            // For "2016-03-15" the month "03" becomes "3", while "2016-11-01" keeps "11". Dates
            // shorter than 7 characters send an empty month.
            val month = registerDate.substring(5, 7)
            if (month.startsWith("0")) {
                registerDate.substring(6, 7)
            } else {
                registerDate.substring(5, 7)
            }
        }
        // The sign joins key and value pairs in a fixed order and leaves out mile and regMonth. An
        // empty prov and city give "provIdcityIdbrandId…", and the result is then encrypted with
        // Crypt.
        val sign = "provId" + queryParams["provId"] + "cityId" + queryParams["cityId"] + "brandId" + queryParams["brandId"] + "seriesId" + queryParams["seriesId"] + "modelId" + queryParams["modelId"] + "modelYear" + queryParams["modelYear"] + "regYear" + queryParams["regYear"]
        queryParams["sign"] = Crypt.getEncryptText(context, sign)
        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // they may update views.
        dealSubscription = ApiClient.getJsonElement(false, ApiClient.BASE_URL, "app/EvalResult/getHistoryCarListSign", queryParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<JsonElement>() {
                    override fun onNext(t: JsonElement?) {
                        // A response that is not a JSON array arrives here as null.
                        handleResponse(t as? JsonArray)
                    }

                    override fun onError(e: Throwable) {
                        showToast("网络请求失败")
                    }

                    override fun onCompleted() {}
                })
    }

    private fun handleResponse(jsonObject: JsonArray?) {
        try {
            // The selected model id is set before the records, so the adapter has it when the list
            // arrives.
            dealAdapter?.setSelectedModelId(baseInfo?.model_id)
            dealRecords = Gson().fromJson(jsonObject.toString(), DealRecordListToken().type)
            updateListVisibility()
            dealAdapter?.setRecords(dealRecords)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateListVisibility() {
        // A non-empty list shows the records and hides the separator line, and an empty list does
        // the reverse. The more link needs at least 3 records, so 2 records hide it and 3 records
        // show it.
        ll_list.setVisible(dealRecords.isNotEmpty())
        line.setVisible(dealRecords.isEmpty())
        show_more_ll.setVisible(dealRecords.size > 2)
    }
}
