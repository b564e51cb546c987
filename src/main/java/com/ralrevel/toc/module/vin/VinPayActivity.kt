/*
 * Runs the checkout screen for a VIN order: it reads the VIN, order id and price from the
 * launching intent, and pays through a coupon, Alipay or WeChat. Payment runs through
 * BasePayActivity's hooks. onPayStart and onPayEnd lock and unlock the pay button, and onPayResult
 * returns the VIN and order id to the caller. Separately, loadShareInfo fetches sharing settings
 * that shareVin uses later. A successful share is logged by logShare, and a first share of the day
 * re-runs queryOrderStatus with auto-pay enabled. initViews must run first, because it binds the
 * pay-type checkboxes, the share button and the first coupon load.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.view.View
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.MyCouponBean
import com.privetor.data.vin.VinShareInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.helper.share.ShareCompute
import com.ralrevel.toc.helper.share.ShareHelper
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.colorText
import com.ralrevel.toc.util.getStringExtra2
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.htmlText
import com.ralrevel.toc.util.isEmptyValue
import com.ralrevel.toc.util.selectLazy
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_vin_pay.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class VinPayActivity : BasePayActivity() {
    private var lastTime = 0L
    private val vin by lazy { getStringExtra2("vin", "") }

    private var shareInfo: VinShareInfo? = null
    private var shareMode = ShareCompute.ShareType.CALLBACK

    /**
     * The order id defaults to empty and the price to "0" when the intent lacks them.
     */
    override fun getPayParams(): PayParams {
        return PayParams(
            "1",
            getStringExtra2("orderId", ""),
            getStringExtra2("price", "0")
        )
    }

    /**
     * On success the caller receives RESULT_OK with the "vin" and "order_id" extras. On failure
     * the screen stays open so the user can retry.
     */
    override fun onPayResult(success: Boolean, payType: String) {
        if (!success) {
            showToast("支付失败")
        } else {
            AnalyticsTracker.reportKeyValueEvent("车型识别支付成功", "来源", "订单支付页")
            val intent = Intent()
            intent.putExtra("vin", vin)
            intent.putExtra("order_id", orderId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onPayEnd() {
        tv_pay.isClickable = true
    }

    /**
     * Disabling the button here stops a second tap from starting another payment while one is in
     * flight.
     */
    override fun onPayStart() {
        tv_pay.isClickable = false
    }

    override fun getLayoutRes(): Int = R.layout.activity_vin_pay

    override fun initViews() {
        setupTitleBar("支付订单", R.drawable.left_arrow, 0)
        findViewById<View>(R.id.iv_tvBack).onClick { onBackPressed() }
        bindPayTypeListeners()
        // WeChat is the default pay type only when its package is installed. Otherwise Alipay is
        // checked and the WeChat row is hidden, so it cannot be chosen.
        if (CommonUtils.isPackageInstalled(this, "com.tencent.mm")) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            wx_pay.hide()
        }
        tv_vin.text = vin
        tv_order_id.text = orderId
        tv_price.text = "¥${price}"
        tv_pay.text = "确认支付  ¥${price}"
        // A usable coupon takes priority over both pay types. Among the pay types, Alipay is tried
        // before WeChat.
        tv_pay.setThrottledClickListener {
            if (canCouponPay2()) {
                payCoupon()
            } else if (ck_alipay.isChecked) {
                payAlipay()
            } else if (ck_wx.isChecked) {
                payWeChat()
            }
        }
        rl_coupon.onClick { selectCoupon() }
        tv_share.onClick {
            shareVin()
        }

        // The share info and the coupon load run together. The first coupon load passes false, so
        // it never pays automatically.
        loadShareInfo()
        queryOrderStatus(false)
    }

    private fun loadShareInfo() {
        HttpHelper.newRequest(this)
            .url("util/user/vin_share_info")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<VinShareInfo>>(){
                // The share views stay hidden unless the request succeeds, carries data and has
                // isShow_share set. The bean is kept only in that case, so shareVin otherwise
                // falls back to its default texts.
                override fun onSuccess(result: JsonObjectInfo<VinShareInfo>?) {
                    val data = result
                    if (!HttpHelper.isSuccess(data)) return
                    val bean = data?.data ?: return
                    if (!bean.isShow_share) return
                    shareInfo = bean
                    val bubbleMsg: CharSequence? = bean.bubbleMsg
                    // An empty bubble message leaves the tv_share_desc text as the layout defines
                    // it.
                    if (!bubbleMsg.isNullOrEmpty()) {
                        tv_share_desc.text = bubbleMsg
                    }
                    ll_share_pop.show()
                    tv_share.show()
                }
            })
    }

    private fun shareVin() {
        val shareInfoOnline = DataLoader.getOnlineInfo().shareInfo?.vinOnlineInfo
        val shareTime = DataLoader.getOnlineInfo().shareInfo?.shareTime
        // An unset online share type counts as 2, which gives CALLBACK mode. Only the value 1
        // selects RESUME.
        val shareType = shareInfoOnline?.shareType ?: 2
        shareMode =
            if (shareType == 1) ShareCompute.ShareType.RESUME else ShareCompute.ShareType.CALLBACK
        val shareCompute = ShareHelper.createShare(
            this,
            shareMode,
            shareTime,
            true,
            "车型识别免单分享",
            object : ShareCompute.ShareResultCallback {
                override fun onStart2(platform: SHARE_MEDIA?) {
                }

                override fun onShareSuccess(platform: SHARE_MEDIA?) {
                    logShare()
                }

                // Every finished result, whatever its kind, shows the "share again" toast.
                override fun onShareFinished(
                    platform: SHARE_MEDIA?,
                    result: ShareCompute.ShareResultKind
                ) {
                    showToast("分享失败，请重新分享")
                }
            })

        val weExtraData = shareInfo?.model_recog_share_free?.data
        var openInWX = false
        val shareText = ""
        val title: String?
        val desc: String?
        when (shareInfo?.model_recog_share_free?.key) {
            "text" -> {
                openInWX = true
                desc = weExtraData?.text
                    ?: "【估价宝二手车】独立第三方的车况车价查询服务平台，买车卖车车贷，先查估价宝！点击下载：https://www.gujiabao.example/app_direct?source=vinshare 大数据人工智能定价，快捷查询车辆历史状况！"
                title = ""
            }
            else -> {
                title =
                    shareInfo?.share_title ?: "为你推荐一款二手车估值神器--估价宝"
                desc =
                    shareInfo?.share_sub_title ?: "大数据人工智能定价，快捷查询车辆历史状况"
            }
        }
        val platform = arrayOf(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)

        ShareUtils.shareWebOrOpen(this, desc, title, shareText, openInWX, platform, shareCompute)
    }

    private fun logShare() {
        HttpHelper.newRequest(this)
            .url("util/user_authorized/log_vin_share")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>(){
                override fun onSuccess(result: JsonObjectInfo<JsonObject>?) {
                    val data = result
                    if (!HttpHelper.isSuccess(data)) return
                    // day_first_share decides the outcome. When it is true, the coupon list is
                    // reloaded with auto-pay after 500 ms. When it is false, the user is only told
                    // that today's free coupon was already granted.
                    val isFirst = data!!.data.getAsJsonPrimitive("day_first_share").getAsBoolean()

                    if (isFirst) {
                        ToastUtil.showToast(this@VinPayActivity, "分享成功")
                        window.decorView.postDelayed({ queryOrderStatus(true) }, 500)
                    } else {
                        ToastUtil.showToast(this@VinPayActivity, "今日您已获得过免费券")
                    }
                }

            })
    }

    /**
     * A priceL of 0 means the coupon covers the whole price, so the pay-type rows are hidden and
     * the button shows no amount. A negative priceL matches neither branch and leaves the views as
     * they were.
     */
    override fun onCouponChanged(couponBean: MyCouponBean, priceL: Float, priceD: Float) {
        tv_coupon.text = couponBean.name
        iv_right_arrow.show()

        if (priceL == 0f) {
            ll_pay_type.hide()
            tv_pay.text = "确认支付"
        } else if (priceL > 0) {
            ll_pay_type.show()
            tv_pay.text = "确认支付  ¥${formatPrice(priceL)}"
        }
    }

    /**
     * The first block auto-pays only when autoPayIfFree is true and the selected coupon exists,
     * has type "1" and has a non-empty coupon_id. The trailing block locks the coupon row whenever
     * loadCoupon invokes it.
     */
    private fun queryOrderStatus(autoPayIfFree: Boolean) {
        loadCoupon({
            // pay right away when a selected coupon of type "1" has an id
            if (autoPayIfFree && getCouponBean() != null
                && getCouponBean()!!.type == "1"
                && !getCouponBean()!!.coupon_id.isEmptyValue()
            ) {
                payCoupon()
            }
        }) {
            rl_coupon.isClickable = false
            iv_right_arrow.hide()
        }
    }

    private fun bindPayTypeListeners() {
        // keep exactly one pay type checked
        ck_alipay.setOnCheckedChangeListener { _, checked ->
            if (!checked && !ck_wx.isChecked) {
                ck_alipay.isChecked = true
            }
            if (checked) {
                ck_wx.isChecked = false
            }
        }
        ck_wx.setOnCheckedChangeListener { _, checked ->
            if (!checked && !ck_alipay.isChecked) {
                ck_wx.isChecked = true
            }
            if (checked) {
                ck_alipay.isChecked = false
            }
        }
        ali_pay.onClick { ck_alipay.isChecked = !ck_alipay.isChecked }
        wx_pay.onClick { ck_wx.isChecked = !ck_wx.isChecked }
    }

    /**
     * super is not called, so leaving the screen happens only through the dialog's positive
     * button.
     */
    override fun onBackPressed() {
        AnalyticsTracker.reportKeyValueEvent("车型识别支付页返回", "来源", "订单支付页")
        BaseDialogBuilder(this)
            .setMessage(
                htmlText(
                    "点击确定，您可稍后在${colorText("[个人中心-车型识别订单]", "#ff6600")}继续支付未完成的订单"
                )
            )
            .setPositiveListener(View.OnClickListener {
                finish()
            })
            .setTitle("您确定要放弃支付订单么")
            .create()
            .show()
    }

    /**
     * Null or empty text hides the tip row. Otherwise the text is put into tv_tip.
     */
    override fun onPayCallback(text: String?, amount: String?) {
        selectLazy(text.isNullOrEmpty(), { ll_tip.hide() }) {
            tv_tip.text = text
        }
    }

}
