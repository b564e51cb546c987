/*
 * Payment screen for an order tied to a VIN, built on BasePayActivity: this class supplies the
 * layout, the pay parameters and the screen's reactions, while the base class runs the payment.
 * The pay button prefers coupon payment and otherwise uses whichever of Alipay or WeChat is
 * checked. A successful payment returns the VIN and order id to the caller with RESULT_OK. Leaving
 * the screen always goes through a confirmation dialog.
 */
package com.ralrevel.toc.module.compQuery

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.component.NetHintView
import com.privetor.data.MyCouponBean
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.util.stringExtra
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.htmlText
import com.ralrevel.toc.util.colorText
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.module.pay.BasePayActivity

class CompQueryPayActivity : BasePayActivity() {

    /**
     * Read lazily from the "vin" intent extra, defaulting to empty. It is shown in tv_vin and sent
     * back in the result intent.
     */
    private val vin by lazy { stringExtra("vin", "") }

    override fun getLayoutRes(): Int = R.layout.activity_vin_pay

    /**
     * Order id and price come from intent extras, with price defaulting to "0". The first argument
     * is passed through unchanged.
     */
    override fun getPayParams(): BasePayActivity.PayParams = BasePayActivity.PayParams("26", stringExtra("orderId", ""), stringExtra("price", "0"))

    /**
     * On failure the activity only shows a toast and stays open, so the user can retry.
     */
    override fun onPayResult(result: Boolean, payType: String) {
        if (!result) {
            showToast("支付失败")
            return
        }
        val intent = Intent()
        intent.putExtra("vin", vin)
        intent.putExtra("order_id", orderId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initViews() {
        setupTitleBar("支付订单", R.drawable.left_arrow, 0)
        findViewById<View>(R.id.ext_left).setOnClickListener { onBackPressed() }

        hide(findViewById<View>(R.id.ll_share_pop))
        hide(findViewById<View>(R.id.tv_share))
        initCheckBox()
        // WeChat is the default. This runs after initCheckBox so that the listener unchecks
        // ck_alipay.
        findViewById<CheckBox>(R.id.ck_wx).isChecked = true
        findViewById<TextView>(R.id.tv_vin).text = vin
        findViewById<TextView>(R.id.tv_order_id).text = orderId
        findViewById<TextView>(R.id.tv_price).text = "¥$price"
        findViewById<TextView>(R.id.tv_pay).text = "确认支付  ¥$price"
        // Coupon payment takes priority whenever canCouponPay2() allows it, and the checkboxes are
        // then ignored. Otherwise Alipay is checked before WeChat.
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            if (canCouponPay2()) {
                payCoupon()
                return@setOnClickListener
            }
            if (findViewById<CheckBox>(R.id.ck_alipay).isChecked) {
                payAlipay()
            } else if (findViewById<CheckBox>(R.id.ck_wx).isChecked) {
                payWeChat()
            }
        }
        findViewById<View>(R.id.rl_coupon).setOnClickListener { selectCoupon() }

        // Called with autoPay left false, so opening the screen never pays automatically.
        loadCouponInfo()
    }

    override fun onPayStart() = onLoadingStateChange(true)

    override fun onPayEnd() = onLoadingStateChange(false)

    /**
     * True shows the loading state in net_hint. False hides the whole view.
     */
    private fun onLoadingStateChange(state: Boolean) {
        if (state) {
            findViewById<NetHintView>(R.id.net_hint).showLoading()
        } else {
            hide(findViewById<View>(R.id.net_hint))
        }
    }

    override fun onCouponChanged(couponBean: MyCouponBean, newPrice: Float, oldPrice: Float) {
        findViewById<TextView>(R.id.tv_coupon).text = couponBean.name
        show(findViewById<ImageView>(R.id.iv_right_arrow))
        // A price of 0 hides the payment-type section and drops the amount from the button. A
        // positive price, such as 12.5, shows the section and "确认支付  ¥" plus formatPrice(12.5). A
        // negative price updates only the coupon name and arrow.
        if (newPrice == 0f) {
            hide(findViewById<View>(R.id.ll_pay_type))
            findViewById<TextView>(R.id.tv_pay).text = "确认支付"
        } else if (newPrice > 0) {
            show(findViewById<View>(R.id.ll_pay_type))
            findViewById<TextView>(R.id.tv_pay).text = "确认支付  ¥${formatPrice(newPrice)}"
        }
    }

    // autoPay: submit right away when the selected coupon (type "1") makes the order free
    private fun loadCouponInfo(autoPay: Boolean = false) {
        // The second lambda makes the coupon row unclickable and hides its arrow.
        loadCoupon({
            if (autoPay) {
                // Auto-payment needs both a type "1" coupon and a non-empty coupon_id.
                if (getCouponBean()?.type == "1" && !StringUtils.isEmpty(getCouponBean()?.coupon_id)) {
                    payCoupon()
                }
            }
        },{
            findViewById<View>(R.id.rl_coupon).isClickable = false
            hide(findViewById<View>(R.id.iv_right_arrow))
        })
    }

    private fun initCheckBox() {
        // Each listener keeps exactly one box checked. Checking one unchecks the other, and
        // unchecking the only checked box re-checks it.
        findViewById<CheckBox>(R.id.ck_alipay).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<CheckBox>(R.id.ck_wx).isChecked) {
                findViewById<CheckBox>(R.id.ck_alipay).isChecked = true
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.ck_wx).isChecked = false
            }
        }
        findViewById<CheckBox>(R.id.ck_wx).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<CheckBox>(R.id.ck_alipay).isChecked) {
                findViewById<CheckBox>(R.id.ck_wx).isChecked = true
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.ck_alipay).isChecked = false
            }
        }

        // Tapping the row of the box that is already selected leaves it selected, because its
        // listener re-checks it.
        findViewById<View>(R.id.ali_pay).setOnClickListener {
            findViewById<CheckBox>(R.id.ck_alipay).isChecked = !findViewById<CheckBox>(R.id.ck_alipay).isChecked
        }
        findViewById<View>(R.id.wx_pay).setOnClickListener {
            findViewById<CheckBox>(R.id.ck_wx).isChecked = !findViewById<CheckBox>(R.id.ck_wx).isChecked
        }

    }

    /**
     * The title-bar arrow also routes here. Super is never called, so the screen closes only
     * through the dialog's positive button, and the tracking event is logged on every attempt.
     */
    override fun onBackPressed() {
        Tracker().put("来源", "订单支付页").track("综合车况支付页返回")
        BaseDialogBuilder(this)
            .setMessage(htmlText("点击确定，您可稍后在" + colorText("[个人中心-综合车况查询]", "#ff6600") + "继续支付未完成的订单"))
            .setPositiveListener(View.OnClickListener {
                finish()
            })
            .setTitle("您确定要放弃支付订单么")
            .create().show()
    }
}
