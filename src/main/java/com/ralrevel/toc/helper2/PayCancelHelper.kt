/*
 * Decides what to show when a user backs out of a payment and builds that confirmation dialog.
 * Online config supplies an enable flag, a per-type show limit and the message text, and a
 * per-business-type counter in preferences caps how often the configured message appears. When
 * those checks fail, a plain note pointing to the personal-center order list is shown instead. The
 * two click listeners then act on the continuePay flag chosen here.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.util.colorText
import com.ralrevel.toc.util.htmlText
import com.ralrevel.toc.tracking.Tracker

object PayCancelHelper {

    // Business types for which the pay-cancel dialog may be shown
    private val businessTypes = arrayOf("3", "6", "26", "25")

    fun getBusinessTypes(): Array<String> {
        return businessTypes
    }

    fun checkPayCancel(context: Activity, businessType: String) {
        var content: CharSequence = ""
        // The counter is incremented only on the configured path, before the dialog shows, so the
        // limit counts displays rather than clicks.
        if (!shouldShowCancel(context, businessType)) {
            val title =
                "[" + "个人中心" + "-" + getBusinessTitle(businessType) + "]"
            content = htmlText(
                "点击确定，您可稍后在" + colorText(title, "#ff6600") + "继续支付未完成的订单"
            )
            showCancelDialog(context, content, businessType, false)
        } else {
            content = getDialogContent()
            AppPrefs.PayDialogCounter.incrementPayDialogShowTimes(context, businessType)
            showCancelDialog(context, content, businessType, true)
        }
    }

    private fun shouldShowCancel(context: Context, businessType: String): Boolean {
        val isEnable = isDialogEnabled()
        val times = getDialogCount()
        val showTimes = AppPrefs.PayDialogCounter.getPayDialogShowTimes(context, businessType)
        val content = getDialogContent()
        // Example: isShow "1", dialogCount "2", type "6", non-empty text and one prior display
        // gives 1 < 2, so the result is true. After the increment the count reaches 2, and the
        // next call returns false.
        return isEnable && businessTypes.contains(businessType) && showTimes < times && content.isNotEmpty()
    }

    private fun isDialogEnabled(): Boolean {
        val onlineInfo = DataLoader.getOnlineInfo()
        return onlineInfo.payCancleInfo != null
                && onlineInfo.payCancleInfo.isShow == "1"
    }

    private fun getDialogContent(): String {
        val onlineInfo = DataLoader.getOnlineInfo()
        return if (onlineInfo.payCancleInfo == null) "" else onlineInfo.payCancleInfo.dialogContent
    }

    private fun getDialogCount(): Int {
        val onlineInfo = DataLoader.getOnlineInfo()
        // A non-numeric dialogCount makes toInt throw NumberFormatException to the caller.
        return if (onlineInfo.payCancleInfo == null) 1 else onlineInfo.payCancleInfo.dialogCount.toInt()
    }

    private fun showCancelDialog(
        activity: Activity,
        content: CharSequence,
        businessType: String,
        continuePay: Boolean
    ) {
        val negativeText = if (continuePay) "退出" else "取消"
        val positiveText = if (continuePay) "继续支付" else "确定"
        BaseDialogBuilder(activity)
            .setMessage(content)
            .setNegativeText(negativeText)
            .setPositiveText(positiveText)
            .setPositiveListener(PayCancelClickListener(continuePay, activity, businessType))
            .setNegativeListener(CancelClickListener(continuePay, activity))
            .setTitle("您确定要放弃支付订单么？").create()
            .show()
    }

    internal fun reportBusinessType(businessType: String) {
        // Only types 3, 6, 25 and 26 have a source label; any other type sends no event.
        val from = when (businessType) {
            "3" -> "维保"
            "6" -> "碰撞"
            "25" -> "事故车"
            "26" -> "综合车况"
            else -> ""
        }
        if (from.isNotEmpty()) {
            AnalyticsTracker.reportKeyValueEvent("继续支付", "来源", from)
        }
    }

    private fun getBusinessTitle(businessType: String): String {
        // Besides returning a title, types 6 and 26 fire an analytics event on every call.
        // Unlisted types fall back to the type 3 title.
        return when (businessType) {
            "3" -> "维保查询订单"
            "6" -> {
                AnalyticsTracker.reportKeyValueEvent("出险记录支付页返回", "来源", "订单支付页")
                "碰撞记录订单"
            }

            "7" -> "车况定价订单"
            "22" -> "失信被执行人"
            "25" -> "事故车查询"
            "26" -> {
                Tracker().putParam("来源", "订单支付页").onEvent("综合车况支付页返回")
                "综合车况查询"
            }

            "27" -> "车辆信息核验"
            "28" -> "抵押状态核验"
            else -> "维保查询订单"
        }
    }
}
