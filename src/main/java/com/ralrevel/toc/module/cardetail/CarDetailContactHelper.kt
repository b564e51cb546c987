/*
 * Decides how a car-detail page contacts the seller. contactSeller opens IM chat when the online
 * switch and the car's imStatus allow it and the activity is a BaseActivity. Otherwise
 * contactWithCallback wraps the loading dialog and analytics in a PhoneCallback and calls contact.
 * contact hands its branch to LoginManager.loginWithAction. Cars with enable_contact == 1 get a
 * fire-and-forget report and the submit-tel dialog; the rest get a PhoneRequestHelper phone lookup
 * that reports back through the callback.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.privetor.activity.ActivityView
import com.privetor.activity.BaseActivity
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.helper.PhoneRequestHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.im.ImChatSender
import com.ralrevel.toc.tracking.Tracker

/**
 * 车源详情页联系商家信息.
 */
object CarDetailContactHelper {
    /**
     * Keys are the type values that callers pass to contact, so any type outside 1–4 gives a null
     * title.
     */
    private val titlesByType = mapOf(
        3 to "车源详情-联系卖家",
        2 to "车源详情-我要优惠",
        1 to "车源详情-图片询底价",
        4 to "车源详情-联系看车",
    )

    /**
     * 显示联系方式对话框.
     */
    @JvmStatic
    fun contact(
        activity: FragmentActivity,
        type: Int,
        info: CarBaseInfo,
        callback: PhoneRequestHelper.PhoneCallback? = null,
    ) {
        val title = titlesByType[type]
        // The title, which may be null, goes to loginWithAction together with the branch below.
        LoginManager.loginWithAction(activity, title) {
            // Only the value 1 takes the dialog path. The callback is used only on the other path,
            // so a dialog contact never shows or dismisses the loading dialog built in
            // contactWithCallback.
            if (info.enable_contact == 1) {
                // 提交联系信息
                reportContactRequest(info)
                val dialog = CarDetailSubmitTelDialog()
                val bundle = Bundle()
                bundle.putInt("dialog_type", type)
                bundle.putSerializable("baseInfo", info)
                // The arguments are attached before showDialog, so the dialog can read dialog_type
                // and baseInfo.
                dialog.arguments = bundle
                dialog.showDialog(activity.supportFragmentManager)
            } else {
                val helper = PhoneRequestHelper(activity, callback)
                // The car's tel, id, url and car_source are passed on unchanged. The caller learns
                // the outcome only through callback, which may be null.
                helper.requestPhone(info.tel, info.id, info.url, info.car_source)
            }
        }
    }

    /**
     * 上报联系请求.
     */
    @JvmStatic
    fun reportContactRequest(info: CarBaseInfo?) {
        // A null info sends nothing.
        if (info == null) return
        val params = HashMap<String, String>().apply {
            put("car_id", info.id)
            put("url", info.url)
            put("car_source", info.car_source)
            put("type", "6")
        }
        // The request runs on the io scheduler with empty success and error handlers. The response
        // and any error are dropped, and the caller does not wait for them.
        ApiClient
            .postJson(true, ApiClient.TYPE_DEFAULT, "util/Get_phone_request_method/submit_request_result", params)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .subscribe({ }, { })
    }

    /**
     * 卖家联系方式入口：登录 → 判断是否提交信息 → 弹窗/拨号.
     * 开启 IM 时直接进入聊天界面.
     */
    @JvmStatic
    fun contactSeller(
        activity: FragmentActivity?,
        type: Int,
        info: CarBaseInfo?,
        ld: LoadingDialog,
    ) {
        if (activity == null || info == null) return
        // IM needs both the online switch and imStatus == 1. If either is false, or if the
        // activity is not a BaseActivity, control falls through to the phone flow.
        val useIM = DataLoader.getOnlineInfo().showIM() &&
            info.imStatus == 1
        if (useIM && activity is BaseActivity) {
            // Type 2 is tracked as 我要优惠; every other type, including 3 and 4, is tracked as 询底价.
            val source = if (type == 2) "我要优惠" else "询底价"
            Tracker().putParam("来源", source).onEvent("进入聊天对话")
            ImChatSender.insertHis(info, activity as ActivityView)
            return
        }
        contactWithCallback(activity, type, info, ld)
    }

    /**
     * 拨打电话流程 构造一个 PhoneCallback.
     */
    @JvmStatic
    fun contactWithCallback(
        activity: FragmentActivity?,
        type: Int,
        info: CarBaseInfo,
        ld: LoadingDialog,
    ) {
        activity ?: return

        // This is evaluated at each tracking call, so a login during the flow is picked up. An
        // empty user id is reported as "0".
        fun loaderId() = UserInfoHelper.getUserId().ifEmpty { "0" }

        contact(activity, type, info, object : PhoneRequestHelper.PhoneCallback {
            override fun onLoading() {
                // The dialog is shown only if PhoneRequestHelper calls onLoading. Both result
                // callbacks below dismiss it.
                ld.setMessage("正在获取联系方式...")
                ld.show()
            }

            // ld is dismissed on every failure. A non-empty error is also tracked as "联系失败".
            override fun onFailure(err: String?) {
                ld.dismiss()
                if (CommonUtils.isNotEmpty(err)) {
                    AnalyticsTracker.getInstance().trackContactDealer(
                        "联系失败",
                        info.source_name,
                        info.id,
                        err,
                        loaderId(),
                    )
                }
            }

            // Same rule as onFailure: ld is always dismissed.
            override fun onPhoneResult(phone: String?) {
                ld.dismiss()
                // An empty phone result still dismisses ld but is not tracked.
                if (CommonUtils.isNotEmpty(phone)) {
                    AnalyticsTracker.getInstance().trackContactDealer(
                        "联系成功",
                        info.source_name,
                        info.id,
                        phone,
                        loaderId(),
                    )
                }
            }
        })
    }
}
