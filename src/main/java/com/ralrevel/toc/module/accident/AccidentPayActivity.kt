/*
 * Runs the payment screen for an accident-record order on top of BasePayActivity, which supplies
 * the payment, coupon-loading and price helpers used here. initViews fills in order details, wires
 * the coupon row and keeps the Alipay and WeChat boxes mutually exclusive. The pay button then
 * picks coupon, Alipay or WeChat payment. The overridden callbacks update the price and pay-type
 * area, toggle the loading hint, and close with RESULT_OK on success. Backing out asks for
 * confirmation first.
 */
package com.ralrevel.toc.module.accident

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.MyCouponBean
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.util.htmlText
import com.ralrevel.toc.util.colorText
import com.ralrevel.toc.util.handleNetworkState
import com.ralrevel.toc.util.getString
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.module.pay.BasePayActivity
import kotlinx.android.synthetic.main.activity_pay.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccidentPayActivity : BasePayActivity() {
    override fun getPayParams(): PayParams {
        // The order type is fixed at "6", and the price falls back to "0" when no price value is
        // found.
        return PayParams("6", getString("orderId", ""), getString("price", "0"))
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_pay
    }

    override fun initViews() {
        setupTitleBar("支付订单", R.drawable.left_arrow, 0)
        (findViewById(R.id.back_img) as View).onClick {
            onBackPressed()
        }
        hide(net_hint)
        rl_coupon.onClick {
            selectCoupon()
        }
        initCheckBox()
        ck_wx.isChecked = true
        tv_order_id.text = orderId
        vin.text = getString("vin", "")
        (findViewById(R.id.price) as TextView).text = "¥$price"
        tv_pay.text = "确认支付  ¥$price"
        tv_pay.onClick {
            when {
                // The coupon check runs first, so a coupon that allows coupon payment is used even
                // when a payment box is checked.
                canCouponPay2() -> payCoupon()
                ck_alipay.isChecked -> payAlipay()
                ck_wx.isChecked -> payWeChat()
            }
        }
        // The first callback enables the coupon row and shows its arrow; the second hides the
        // arrow and blocks coupon selection.
        loadCoupon({
            rl_coupon.isClickable = true
            show(iv_msg_right_arrow)
        }, {
            hide(iv_msg_right_arrow)
            rl_coupon.isClickable = false
        })
    }

    // Keeps exactly one of the two payment methods checked
    private fun initCheckBox() {
        // Unchecking Alipay while WeChat is also unchecked re-checks Alipay, so both can never be
        // cleared; checking Alipay clears WeChat.
        ck_alipay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !ck_wx.isChecked) {
                ck_alipay.isChecked = true
            }
            if (isChecked) {
                ck_wx.isChecked = false
            }
        }
        ck_wx.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !ck_alipay.isChecked) {
                ck_wx.isChecked = true
            }
            if (isChecked) {
                ck_alipay.isChecked = false
            }
        }
        // A tap on the row toggles the box, and the listener undoes a toggle that would leave
        // neither method selected.
        ali_pay.onClick {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        wx_pay.onClick {
            ck_wx.isChecked = !ck_wx.isChecked
        }
    }

    override fun onCouponChanged(couponBean: MyCouponBean, newPrice: Float, oldPrice: Float) {
        tv_coupon.text = couponBean.name
        // A positive price keeps the method picker. At zero, the coupon covers everything, so the
        // picker is hidden. A negative price leaves the text unchanged.
        if (newPrice > 0) {
            tv_pay.text = "确认支付  ¥${formatPrice(newPrice)}"
            show(ll_pay_type)
        } else if (newPrice == 0f) {
            tv_pay.text = "确认支付"
            hide(ll_pay_type)
        }
    }

    override fun onPayStart() = onLoadingStateChange(true)

    override fun onPayEnd() = onLoadingStateChange(false)

    private fun onLoadingStateChange(state: Boolean) {
        handleNetworkState(state, {
            net_hint.showLoading()
        }, {
            hide(net_hint)
        })
    }

    /**
     * On success, the incoming intent is returned with RESULT_OK and the screen closes; on
     * failure, it stays open.
     */
    override fun onPayResult(result: Boolean, payType: String) {
        if (!result) {
            showMessage("支付失败")
        } else {
            AnalyticsTracker.reportKeyValueEvent("出险记录支付成功", "来源", "订单支付页")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        AnalyticsTracker.reportKeyValueEvent("出险记录支付页返回", "来源", "订单支付页")
        // Back never closes the screen directly; only the dialog's positive button calls finish.
        BaseDialogBuilder(this)
                .setMessage(htmlText("点击确定，您可稍后在${colorText("[个人中心-出险记录订单]", "#ff6600")}继续支付未完成的订单"))
                .setPositiveListener(View.OnClickListener {
                    finish()
                })
                .setTitle("您确定要放弃支付订单么")
                .create()
                .show()
    }
}
