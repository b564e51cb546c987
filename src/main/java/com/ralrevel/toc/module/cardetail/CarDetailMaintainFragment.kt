/*
 * Shows a maintenance banner on a car detail screen only when the car has a VIN, and turns a tap
 * on it into a maintenance order. After login, the car id is posted to the order-creation
 * endpoint, and the banner is unclickable until the reply arrives. A successful reply opens the
 * payment screen with the order's vin, id and price. When that screen's result stream emits, the
 * order screen for the same order is opened.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.util.UiHelper

import com.privetor.util.CommonUtils

import android.content.Intent
import com.privetor.api.ApiClient
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.data.BaseJson
import com.privetor.data.CarBaseInfo
import com.privetor.data.MtncOrder
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.util.bind
import com.ralrevel.toc.helper2.LoginCallback
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.branerio.result.RxKtResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class CarDetailMaintainFragment : BaseFragment() {

    /**
     * Read lazily on first use; the arguments bundle must hold a CarBaseInfo under "baseInfo", or
     * the !! or the cast throws.
     */
    private val baseInfo by lazy {
        arguments!!.getSerializable("baseInfo") as CarBaseInfo
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_car_detail_maintain, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a VIN the whole view is hidden and no click handler is set, so no order can be
        // started.
        if (!baseInfo.isHas_vin) {
            hide(view)
            return
        }
        show(view)
        // Banner height keeps a 180:750 ratio to the screen width
        val vh = (UiHelper.getDisplayMetrics(activity).widthPixels * 180 / 750 + 0.5F).toInt()
        val mImg = requireView().findViewById<ImageView>(R.id.iv_maintain)
        // E.g. a 1080 px wide screen gives 1080*180/750 = 259 px of height at full width.
        mImg.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vh)

        requireView().findViewById<ImageView>(R.id.iv_maintain).onClick {
                // creatOrder runs only from onLogin, so the user must be logged in first; the car
                // id is its receiver.
                LoginManager.startLogin(activity, object : LoginCallback() {
                    override fun onLogin() {
                        baseInfo.id.creatOrder()
                    }
                })
        }
    }

    override fun onFirstShow() {
    }

    /**
     * Sends this car id as "car_id". Disabling the banner first stops repeated taps from sending
     * duplicate requests until onSuccess or onFailed re-enables it.
     */
    private fun String.creatOrder() {
        requireView().findViewById<ImageView>(R.id.iv_maintain).apply { isClickable = false }
        HttpHelper.newRequest(activity)
                .param("car_id", this)
                .baseUrl(ApiClient.getHost(ApiClient.API_HOST))
                .url("api/inception/order_authorized/mtnc_order_create")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject?) {
                        // Re-enabled before the null check, so a null response still leaves the
                        // banner usable.
                        requireView().findViewById<ImageView>(R.id.iv_maintain).apply { isClickable = true }
                        response ?: return
                        val stringBaseJson: BaseJson = CommonUtils.parseBaseJson(response.toString())
                        // A false status shows the server's msg as a toast; a true status means
                        // data holds an MtncOrder.
                        if (stringBaseJson.isStatus) {
                            val mtnc = Gson().fromJson<MtncOrder>(stringBaseJson.data, MtncOrder::class.java)
                            AnalyticsTracker.reportKeyValueEvent("进入维保支付页面", "来源", "车源详情页")
                            // Skipped if the fragment has no activity. The subscription is bound
                            // to this fragment, and errors go to ErrorLogger.
                            activity?.let { ctx ->
                                RxKtResult.with(ctx)
                                        .start(Intent(ctx, CommonPayActivity::class.java),
                                        "vin" to mtnc.vin,
                                        "orderId" to mtnc.order_id, "price" to mtnc.price,
                                        "model_name" to baseInfo.model_name)
                                        ?.subscribe({
                                            requireActivity().startActivity<MyOrderActivity>("flag" to "3", "order_id" to mtnc.order_id)
                                        }, ErrorLogger)?.bind(this@CarDetailMaintainFragment)
                            }
                        } else showToast(stringBaseJson.msg)
                    }

                    // The banner is re-enabled after the base failure handling runs.
                    override fun onFailed(errorMsg: String?) {
                        super.onFailed(errorMsg)
                        requireView().findViewById<ImageView>(R.id.iv_maintain).apply { isClickable = true }
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
