/*
 * Runs the payment page for a VIN manual-calibration order through BasePayActivity's hooks.
 * getPayParams passes type "23" with the order id and price extras. initViews shows the order id
 * and price and wires two mutually exclusive payment choices to the pay button. onPayStart and
 * onPayEnd block and restore taps on that button while a payment runs, and a successful result
 * returns RESULT_OK to the caller.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import com.privetor.activity.R
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.util.getStringExtra
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.setThrottledClickListener
import kotlinx.android.synthetic.main.activity_vin_calibration_pay.*

class VinCalibrationPayActivity : BasePayActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_vin_calibration_pay
    }

    override fun initViews() {
        setupTitleBar("支付订单", R.drawable.left_arrow, 0)
        icon1.setOnClickListener { finish() }
        getWxApi()
        tv_pay.setThrottledClickListener {
            // Only one branch can apply because the checkbox listeners keep exactly one option
            // checked.
            when {
                ck_alipay.isChecked -> payAlipay()
                ck_wx.isChecked -> payWeChat()
            }
        }
        tv_order_id.text = orderId
        tv_price.text = "￥$price"
        tv_pay.text = "确认支付  ¥$price"
    }

    override fun getPayParams(): BasePayActivity.PayParams {
        // Missing extras give an empty order id and a price of "0".
        return BasePayActivity.PayParams("23", getStringExtra("extra_order_id", ""),
                getStringExtra("extra_price", "0"))
    }

    private fun getWxApi() {
        // keeps exactly one of the two payment options checked
        ck_alipay.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !ck_wx.isChecked) ck_alipay.isChecked = true
            if (isChecked) ck_wx.isChecked = false
        }
        ck_wx.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !ck_alipay.isChecked) ck_wx.isChecked = true
            if (isChecked) ck_alipay.isChecked = false
        }
        // Only the evaluate app offers WeChat, as the default; elsewhere Alipay is preselected and
        // the WeChat row is hidden.
        if (CommonUtils.isEvaluateApp(this)) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            ll_wx_pay.hide()
        }
        ll_ali_pay.setOnClickListener { ck_alipay.isChecked = !ck_alipay.isChecked }
        ll_wx_pay.setOnClickListener { ck_wx.isChecked = !ck_wx.isChecked }
    }

    override fun onPayResult(isSuccess: Boolean, payType: String) {
        if (!isSuccess) {
            showToast("支付失败")
        } else {
            AnalyticsTracker.reportKeyValueEvent("车型识别人工校验支付成功", "来源", "订单支付页")
            val resultIntent = Intent()
            // The result intent carries no data; the caller only learns that payment succeeded.
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onPayEnd() {
        tv_pay.isClickable = true
    }

    override fun onPayStart() {
        tv_pay.isClickable = false
    }

    override fun onPayCallback(tip: String?, price: String?) {
        // A null or empty tip hides the tip row. Otherwise it becomes the tip text.
        tip.isNullOrEmpty().select({ ll_tip.hide() }, { tv_tip.text = tip })
    }


}
