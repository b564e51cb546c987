/*
 * Builds and drives the order payment screen on top of BasePayActivity, which supplies the order
 * fields, coupon loading and the pay calls. The screen reads type, orderId and price from the
 * intent, then lays out the order details and the Alipay or WeChat choice. It shows either the
 * user's coupons or, when there are none to pick, an offer to buy a coupon package. The pay button
 * picks coupon, Alipay or WeChat payment. The base class reports progress and results back through
 * the overridden callbacks, which update the labels, log tracking events and close the screen on
 * success.
 */
package com.ralrevel.toc.module.common_pay

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.MyCouponBean
import com.privetor.data.pay.BuyCouponInfo
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.PayCancelHelper
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.getBooleanExtra2
import com.ralrevel.toc.util.getStringExtra2
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.selectLazy
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_pay.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class CommonPayActivity : BasePayActivity() {
    /**
     * Set from the intent in initViews. It makes the user agreement box mandatory before paying
     * and changes the source reported for default order types on success.
     */
    private var fromCarDetail: Boolean = false
    private var modelName:String? = null
    override fun getLayoutRes(): Int {
        return R.layout.activity_pay
    }

    override fun getPayParams(): PayParams =
        PayParams(getStringExtra2("type", "3"), getStringExtra2("orderId", ""), getStringExtra2("price", "0"))

    override fun initViews() {
        setupTitleBar("支付订单", R.drawable.left_arrow, 0)
        find<View>(R.id.toolbar_nav).onClick { onBackPressed() }
        // Must run before the default box is checked below, so that checking Alipay also clears
        // WeChat through the linked listeners.
        postPaySuccess()
        //判断支付类提示
        if (CommonUtils.isEvaluateApp(this)) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            wx_pay.hide()
        }
        tv_order_id.text = orderId
        fromCarDetail = getBooleanExtra2("key_from_car_detail", false)
        if (fromCarDetail) {
            //车详进入的支付页面
            rl_bottom_msg.visibility = View.VISIBLE
            tv_vin.visibility = View.GONE
            vin.text = getStringExtra2("key_car_detail_msg", "")
            SpanTextBuilder()
                .appendText("使用本服务表明您已同意")
                .appendSpan("《用户协议》", WebLinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement", null))
                .applyToWithLinks(txt_user_agreement)
        } else {
            rl_bottom_msg.visibility = View.GONE
            tv_vin.visibility = View.VISIBLE
            if ("22" == type) {
                //失信查询不需要显示vin码
                ll_information.hide()
            } else {
                modelName = getStringExtra2("model_name", "")
                // A non-empty model name replaces the VIN row, with the label changed to match.
                // Otherwise the VIN extra is shown under the default label.
                if (StringUtils.isNullOrEmpty(modelName)){
                    vin.text = getStringExtra2("vin", "")
                }else{
                    tv_vin.text = "车辆型号"
                    vin.text = modelName
                }

            }
        }

        find<TextView>(R.id.price).text = "¥$price"
        tv_pay.text = "确认支付  ¥$price"
        ll_pay.setThrottledClickListener {
            if (fromCarDetail) {
                if (!cb_user_agreement.isChecked) {
                    showToast("请同意用户协议")
                    return@setThrottledClickListener
                }
            }
            // Coupon payment takes priority over the pay type boxes, which are only read when the
            // base class says the coupon cannot cover the order.
            if (canCouponPay2()) {
                payCoupon()
            } else {
                if (ck_alipay.isChecked) {
                    payAlipay()
                } else if (ck_wx.isChecked) {
                    payWeChat()
                }
            }
        }
        // The first block makes the coupon row selectable. The second disables it and asks for
        // buyable coupon packages instead.
        loadCoupon({
            rl_coupon.onClick { selectCoupon() }
            rl_coupon.isClickable = true
            iv_msg_right_arrow.show()
        }, {
            iv_msg_right_arrow.hide()
            rl_coupon.isClickable = false
            getWxApi()
        })
    }

    private fun getWxApi() {
        // The block runs with the package info and its description text. From then on the coupon
        // row opens package selection instead of coupon selection.
        loadBuyCouponList { info, showText ->
            ll_buy_coupon.show()
            tv_buy_coupon_desc.text = showText
            tv_coupon_title.text = info?.title
            fl_question.onClick {
                if (type == "3") Tracker().putParam("来源", "维修记录支付页面").onEvent("进入支付购券规则说明页面")
                startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/cappCouponRule")
            }
            tv_coupon_desc.text = "${info?.name}x ${info?.count}张"
            tv_buy_coupon_price.text = "¥ ${info?.price}"


            ck_buy_coupon.setOnCheckedChangeListener { _, isChecked ->
                onBuyCouponChecked(isChecked, info)
            }
            rl_coupon.onClick {
                selectCouponPackage()
            }
            // Tapping the whole row toggles the box, which in turn fires onBuyCouponChecked.
            rl_buy_coupon.onClick { ck_buy_coupon.isChecked = !ck_buy_coupon.isChecked }
        }
    }

    private fun onBuyCouponChecked(isChecked: Boolean, info: BuyCouponInfo.ListInfo?) {
        if (isChecked) {
            if (type == "3") Tracker().putParam("来源", "维修记录支付页面").onEvent("支付页勾选购买优惠券")
            couponPackage = info
            rl_coupon.isClickable = true
            iv_msg_right_arrow.show()
            // Both early returns leave the package stored and the row enabled but skip the price
            // refresh when the package lacks coupon info or a name.
            val originPrice = NumberUtils.parseFloatSafe(price)
            val couponInfo = couponPackage?.couponInfo ?: return
            onPayAmountChanged(couponPackage?.name ?: return, calcDiscountedPrice(couponInfo, originPrice), originPrice)
        } else {
            // Unchecking drops the package, any chosen coupon and the reduction list. The amount
            // then falls back to the original price, since couponPackage is null in
            // onPayAmountChanged.
            couponPackage = null
            reduceCouponList.clear()
            selectedCoupon = null
            rl_coupon.isClickable = false
            iv_msg_right_arrow.hide()
            onPayAmountChanged("", 0f, NumberUtils.parseFloatSafe(price))
        }
    }

    override fun onPayAmountChanged(couponName: String, reduction: Float, originPrice: Float) {
        ll_pay_type.show()
        tv_coupon.text = couponName
        if (null == couponPackage) {
            tv_pay.text = "确认支付  ¥${formatPrice(originPrice)}"
            tv_discount.hide()
            return
        }
        // reduction here is the coupon-discounted order price, plus the package's own price. For
        // example, price 100, discounted 80 and package 5 give final 85 and a shown saving of 15.
        val finalPrice = reduction + NumberUtils.parseFloatSafe(couponPackage?.price)
        tv_pay.text = "确认支付  ¥${formatPrice(finalPrice)}"
        val discount = originPrice - finalPrice
        // A saving of zero or less hides the discount label, so buying a package that saves
        // nothing shows no negative saving.
        if (discount > 0) {
            tv_discount.show()
            tv_discount.text = "已优惠${formatPrice(discount)}元"
        } else {
            tv_discount.hide()
        }
    }

    private fun postPaySuccess() {
        ck_alipay.linkCheckBoxes(ck_wx)
        ck_wx.linkCheckBoxes(ck_alipay)
        ali_pay.onClick { ck_alipay.isChecked = !ck_alipay.isChecked }
        wx_pay.onClick { ck_wx.isChecked = !ck_wx.isChecked }

    }

    // Keeps exactly one of the two pay type boxes checked
    private fun CheckBox.linkCheckBoxes(checkbox: CheckBox) {
        // Checking one box clears the other. Unchecking one while the other is already clear
        // re-checks it. For example, tapping a checked Alipay row unchecks it, finds WeChat clear
        // and checks Alipay again, so the user can never clear both.
        setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkbox.isChecked = false
            } else if (!checkbox.isChecked) {
                this.isChecked = true
            }
        }
    }

    override fun onCouponChanged(coupon: MyCouponBean, reduction: Float, originalPrice: Float) {
        tv_coupon.text = coupon.name
        // A positive amount shows the price to pay. Zero means the coupon covers the order, so the
        // pay type choice is hidden. A negative value leaves the labels unchanged.
        if (reduction > 0) {
            tv_pay.text = "确认支付  ¥${formatPrice(reduction)}"
            ll_pay_type.show()
        } else if (reduction == 0f) {
            tv_pay.text = "确认支付"
            ll_pay_type.hide()
        }
    }

    override fun onPayResult(success: Boolean, payType: String) {
        if (!success) {
            if (type == "3") MobclickAgent.onEvent(this, "maintenance_payment_fail")
            showToast("支付失败")
            return
        }
        // Checked only after a success, so failed payments never log the coupon purchase event.
        if (ck_buy_coupon.isChecked && type == "3")
            Tracker().putParam("优惠券购买", "勾选优惠券直减支付成功").onEvent("维保支付成功")
        when (type) {
            "7" -> Tracker().putParam("来源", "订单支付页").onEvent("车史定价支付成功")
            "6" -> Tracker().putParam("来源", "订单支付页").onEvent("出险记录支付成功")
            "22" -> Tracker().putParam("来源", "订单支付页").onEvent("失信被执行人查询支付成功")
            "25" -> Tracker().putParam("来源", "支付订单").onEvent("事故车查询支付成功")
            "26" -> Tracker().putParam("来源", "支付订单").onEvent("综合车况支付成功")
            "27" -> Tracker().putParam("来源", "支付订单").onEvent("车辆信息核验支付成功")
            "28" -> Tracker().putParam("来源", "支付订单").onEvent("抵押状态核验支付成功")
            else ->
                if (fromCarDetail) {
                    Tracker().putParam("来源", "车源订单支付页").onEvent("维保查询支付成功")
                } else {
                    Tracker().putParam("来源", "订单支付页").onEvent("维保支付成功")
                }
        }
        // Returns the incoming intent unchanged with RESULT_OK before closing.
        setResult(android.app.Activity.RESULT_OK, intent)
        finish()
    }

    override fun onPayEnd() {
        // Re-enables the pay button that onPayStart disabled, so taps between the two calls cannot
        // start a second payment.
        ll_pay.isClickable = true
    }

    override fun onPayStart() {
        ll_pay.isClickable = false
    }

    /**
     * 点击返回校验一下支付的状态
     */
    override fun onBackPressed() {
        // Does not call super, so the activity stays open unless PayCancelHelper closes it.
        PayCancelHelper.checkPayCancel(this, type)
    }

    override fun onPayCallback(tip: String?, price: String?) {
        // selectLazy is given whether the tip is empty, a block that hides the tip row and a block
        // that sets the tip text.
        selectLazy(tip.isNullOrEmpty(), {
            ll_tip.hide()
        }, {
            tv_tip.text = tip
        })
        // An empty or null price keeps whatever description is already shown.
        if (!price.isNullOrEmpty()) {
            tv_price_desc.text = price
        }
    }
}
