/*
 * Shows the payment page for a keep-sell order, filling order number, price and car details from
 * the launching intent and base-class values. The user picks Alipay or WeChat Pay, and
 * BasePayActivity runs the payment using getPayParams, answering through the onPay overrides. Both
 * checkbox listeners read each other's views so exactly one method stays selected. The back key
 * and the title arrow both lead to a confirmation dialog.
 */
package com.ralrevel.toc.module.keepSell

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.component.NetHintView
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.util.htmlText
import com.ralrevel.toc.util.colorText
import com.ralrevel.toc.util.handleNetworkState
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.stringExtra
import com.ralrevel.toc.module.pay.BasePayActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

class KeepSellPayActivity : BasePayActivity() {
    override fun getPayParams(): PayParams {
        // Missing extras fall back to an empty order id and a price of "0".
        return PayParams("11", stringExtra("orderId", ""), stringExtra("price", "0"))
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_keep_sell_pay
    }

    override fun initViews() {
        setupTitleBar("支付订单", R.drawable.left_arrow, 0)
        // Routes the title arrow through onBackPressed, so it shows the same abandon-payment
        // dialog as the back key.
        findViewById<View>(R.id.back).onClick {
            onBackPressed()
        }
        initCheckBox()
        // Runs after initCheckBox so the listeners are live; checking WeChat here also clears
        // Alipay, making WeChat the default.
        findViewById<CheckBox>(R.id.ck_wx).isChecked = true
        findViewById<TextView>(R.id.order_no).text = orderId
        findViewById<TextView>(R.id.tv_price).text = price.toString()
        findViewById<TextView>(R.id.tv_pay).text = "确认支付  ¥$price"
        findViewById<TextView>(R.id.car_info).text = stringExtra("model_name", "")
        findViewById<TextView>(R.id.city).text = stringExtra("city", "")
        findViewById<TextView>(R.id.card_date).text = stringExtra("date", "") + "上牌"
        findViewById<TextView>(R.id.tv_mile).text = stringExtra("mile", "0") + "万公里"
        // Alipay is tested first; since the listeners keep one box checked, one branch runs.
        findViewById<TextView>(R.id.tv_pay).onClick {
            if (findViewById<CheckBox>(R.id.ck_alipay).isChecked) {
                payAlipay()
            } else if (findViewById<CheckBox>(R.id.ck_wx).isChecked) {
                payWeChat()
            }
        }
    }

    // Keeps exactly one of the two payment methods checked
    private fun initCheckBox() {
        findViewById<CheckBox>(R.id.ck_alipay).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<CheckBox>(R.id.ck_wx).isChecked) {
                findViewById<CheckBox>(R.id.ck_alipay).isChecked = true
            }
            // Clearing WeChat fires its listener, which sees Alipay checked and does not revert.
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

        findViewById<LinearLayout>(R.id.ali_pay).onClick {
            findViewById<CheckBox>(R.id.ck_alipay).isChecked = !findViewById<CheckBox>(R.id.ck_alipay).isChecked
        }
        findViewById<LinearLayout>(R.id.wx_pay).onClick {
            findViewById<CheckBox>(R.id.ck_wx).isChecked = !findViewById<CheckBox>(R.id.ck_wx).isChecked
        }
    }

    override fun onPayStart() = onLoadingStateChange(true)

    override fun onPayEnd() = onLoadingStateChange(false)

    /**
     * Gives handleNetworkState the flag and two actions on net_hint, one showing loading and one
     * hiding it.
     */
    private fun onLoadingStateChange(state: Boolean) {
        handleNetworkState(state,
                {
                    findViewById<NetHintView>(R.id.net_hint).showLoading()
                },
                {
                    findViewById<NetHintView>(R.id.net_hint).hide()
                })
    }

    override fun onPayResult(result: Boolean, payType: String) {
        if(!result){
            showError("支付失败")
        }else{
            // On success the caller gets RESULT_OK with the incoming intent; on failure the page
            // stays open to retry.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        // The activity finishes only from the positive button; otherwise the user stays on the
        // page.
        BaseDialogBuilder(this)
                .setMessage(htmlText("点击确定，您可稍后在${colorText("[个人中心-保卖定价订单]", "#ff6600")}继续支付未完成的订单"))
                .setPositiveListener(View.OnClickListener {
                    finish()
                })
                .setTitle("您确定要放弃支付订单么")
                .create()
                .show()
    }
}
