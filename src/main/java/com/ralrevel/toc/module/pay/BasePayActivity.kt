/*
 * Base screen for paying an order by Alipay, WeChat or coupon. onCreate takes PayParams from the
 * subclass, then initPayment fetches pay info. Coupon loading and selection set selectedMyCoupon,
 * selectedCoupon and useCouponPkg, and report discounted prices through the onCouponChanged and
 * onPayAmountChanged hooks. requestPay sends these to the server and hands off to the Alipay or
 * WeChat SDK, keeping orderNumber or outTradeNo so a later server query can confirm payment. That
 * query is started by the Alipay callback, the EventBus WeChat event or onResume, and calls
 * onPayResult and posts PAY_SUCCESS_RESULT on success.
 */
package com.ralrevel.toc.module.pay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.FloatRange
import androidx.annotation.LayoutRes
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.activity.SelectCouponActivity
import com.privetor.api.HttpRequestUtil
import com.privetor.component.LoadingDialog
import com.privetor.data.DataUtil
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.MyCouponBean
import com.privetor.data.pay.BuyCouponInfo
import com.privetor.data.pay.BuyCouponInfo.ListInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.pay.PayHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.bindToActivity
import com.branerio.result.RxKtResult
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import java.math.RoundingMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Subclasses supply the layout, the PayParams and the start, end and result callbacks, and call
 * payAlipay, payWeChat or payCoupon from their views.
 */
abstract class BasePayActivity : BaseActivity() {

    /**
     * Copied from getPayParams in onCreate; reading these lateinit fields before onCreate throws.
     * type and orderId become order_type and order_id in requestPay.
     */
    protected lateinit var type: String
    protected lateinit var orderId: String
    protected lateinit var price: String

    /**
     * 支付方式
     */
    protected val payTypeAlipay = "2"
    /**
     * Same value as the "4-微信" case in requestPay's doc; it is sent as pay_type and tags WeChat
     * results passed to onPayResult.
     */
    protected val payTypeWeChat = "4"
    /**
     * Sent only when canCouponPay2 allows it; the server response alone settles this payment, with
     * no SDK step.
     */
    protected val payTypeCoupon = "5"

    /**
     * Built on first use by payWeChat, whose version check reads it, and requestPay, which passes
     * it to PayHelper.payWithWeChat.
     */
    private val api: IWXAPI by lazy {
        val api = WXAPIFactory.createWXAPI(this@BasePayActivity, null)
        api.registerApp(CommonUtils.getWxAppId(this@BasePayActivity))

        // The lazy value is this second instance, created with the WX_APPID entry of the
        // application's metadata; the `!!` throws if getApplicationInfo2 returns null.
        val info = CommonUtils.getApplicationInfo2(this)
        WXAPIFactory.createWXAPI(this@BasePayActivity, info!!.metaData.getString("WX_APPID"))
    }

    /**
     * Both outcomes of the Alipay SDK lead to the same server query, so the server, not the client
     * callback, decides the result reported to onPayResult.
     */
    private val listener: PayHelper.PayCallback by lazy {
        object : PayHelper.PayCallback {
            override fun onSuccess() {
                queryAlipayOrder()
            }

            override fun onFailure() {
                queryAlipayOrder()
            }
        }
    }

    /**
     * orderNumber is set from the Alipay pay response and outTradeNo from the WeChat one; each
     * query method returns at once while its value is empty.
     */
    private var orderNumber: String? = null
    private var outTradeNo: String? = null
    /**
     * Set once a WeChat result event arrives, so onResume stops running its own silent status
     * query for this screen.
     */
    private var wxPayResultReceived = false
    /**
     * couponPackage is the package the subclass offers; selectedCoupon is the chosen copy of it,
     * while selectedMyCoupon is the single coupon sent as coupon_id.
     */
    protected var couponPackage: ListInfo? = null
    protected var selectedCoupon: ListInfo? = null
    private var selectedMyCoupon: MyCouponBean? = null
    protected var reduceCouponList = ArrayList<ListInfo>()
    /**
     * "1" uses the package and "0" declines it; applyCoupon changes it, and requestPay sends it
     * only while couponPackage is non-null.
     */
    private var useCouponPkg = "1"

    protected open fun onPayCallback(code: String?, data: String?) {}

    protected open fun initViews() {

    }

    /**
     * Runs on the main thread for every EventType posted; the guard below drops all types except
     * WX_PAY_RESULT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPayResult(wxPayEvent: EventHolder.EventType) {
        if (wxPayEvent != EventHolder.EventType.WX_PAY_RESULT) {
            return
        }

        wxPayResultReceived = true
        // Reports failure too (notifyOnFailure true), since the WeChat flow has ended and no later
        // check would otherwise report it.
        queryOrderStatus(true)

        val value = wxPayEvent.value
        // A value of -1 carried by the event leads to a dialog telling the user to log in to
        // WeChat before paying.
        if (value is Int && value == -1) {
            BaseDialogBuilder(this@BasePayActivity)
                    .setMessage("请先登录微信再支付")
                    .setPositiveText("我知道了")
                    .hideButtons()
                    .create()
                    .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        // getPayParams is called after setContentView, so subclasses may read views or the intent
        // there; the three lateinit fields are filled before any hook runs.
        val payParams = getPayParams()
        type = payParams.type
        orderId = payParams.orderId
        price = payParams.price
        loadingDialog = LoadingDialog(this@BasePayActivity)
        // Not cancelable, so the user cannot dismiss the dialog by back press.
        loadingDialog.setCancelable(false)

        // initViews runs before initPayment, so views exist when onPayCallback delivers data.
        initViews()
        initPayment()

        // The isRegistered check keeps a second register call from throwing; onDestroy unregisters
        // before super.onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * 初始化支付
     */
    protected open fun initPayment() {
        // Forwards the fetched code and data unchanged to onPayCallback, which does nothing unless
        // a subclass overrides it.
        PayInfoFetcher.fetchPayInfo(this, getPayParams().type, getPayParams().orderId) { code, data ->
            onPayCallback(code, data)
        }
    }

    /**
     * 加载代金券
     */
    protected open fun loadCoupon(onSuccess: (() -> Unit)? = null,
                                  onFailure: (() -> Unit)? = null) {
        // Each exit calls exactly one of onSuccess or onFailure: server error (with a toast),
        // empty list, null first element, or network failure (with a toast).
        setLoading(true)
        HttpHelper.newRequest(this)
                .addParam("business_type", getPayParams().type)
                .addParam("status", "1")
                .addParams(HttpRequestUtil.buildParams(HttpRequestUtil.TYPE_DEFAULT))
                .url("util/User_authorized/coupon_list")
                .enqueue(object : HttpHelper.ResultCallback<JsonArrayInfo<MyCouponBean>>() {

                    override fun onSuccess(obj: JsonArrayInfo<MyCouponBean>) {
                        setLoading(false)
                        if (!HttpHelper.isSuccess(obj)) {
                            ToastUtil.show(this@BasePayActivity, obj.msg)
                            onFailure?.invoke()
                            return
                        }

                        val list = obj.data
                        if (list.isNullOrEmpty()) {
                            onFailure?.invoke()
                            return
                        }

                        // 这里是默认取第一个可用的代金券
                        selectedMyCoupon = list[0]
                        if (selectedMyCoupon == null) {
                            onFailure?.invoke()
                            return
                        }

                        applyCouponBean(selectedMyCoupon!!)
                        onSuccess?.invoke()
                    }

                    override fun onFailed(msg: String?) {
                        setLoading(false)
                        ToastUtil.show(this@BasePayActivity, msg)
                        onFailure?.invoke()
                    }
                })
    }

    /**
     * 加载购卡券包
     */
    protected open fun loadBuyCouponList(onSuccess: (ListInfo, String) -> Unit) {
        // Unlike loadCoupon, failures are silent and onSuccess is only called when the first
        // package is non-null; this method does not assign couponPackage.
        setLoading(true)
        HttpHelper.newRequest(this)
                .addParam("business_type", getPayParams().type)
                .addParams(HttpRequestUtil.buildParams(HttpRequestUtil.TYPE_DEFAULT))
                .url("util/User_authorized/pay_buy_coupon_list")
                .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<BuyCouponInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<BuyCouponInfo>?) {
                        setLoading(false)
                        if (!HttpHelper.isSuccess(info)) {
                            return
                        }

                        val data = info!!.data
                        val list = data.list
                        if (list.isNullOrEmpty()) {
                            return
                        }
                        val couponPackage = list[0]
                        if (couponPackage != null) {
                            // Passes the first package together with the list's desc text.
                            onSuccess.invoke(couponPackage, data.desc)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        setLoading(false)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Covers returning from WeChat with no result event yet: it queries with notifyOnFailure
        // false, so a still-unpaid order reports nothing.
        if (StringUtils.isNotEmpty(outTradeNo) && !wxPayResultReceived) {
            queryOrderStatus(false)
        }
    }

    /**
     * 检查代金券是否可以直接支付
     *
     * @see calcDiscountedPrice
     */
    protected open fun canCouponPay2(): Boolean {
        // Type "1" always allows coupon payment; any other type allows it only when the discounted
        // amount is exactly 0f. With no coupon selected it is false.
        val coupon = selectedMyCoupon ?: return false
        if ("1" == coupon.type) {
            return true
        }
        val price = getPayParams().amount
        return calcDiscountedPrice(coupon, price) == 0f
    }

    /**
     * 计算优惠券抵用金额后的支付价格
     */
    protected open fun calcDiscountedPrice(
            couponBean: MyCouponBean,
            price: Float
    ): Float {
        // Type "1" yields 0, type "2" subtracts minus_price clamped at 0, and any other type keeps
        // the price. Example type "2": price 30, minus_price "50" gives -20, so 0; price 100,
        // minus_price "30" gives 70.
        return when (couponBean.type) {
            "1" -> {
                // 0元使用
                0f
            }
            "2" -> {
                // 抵扣
                val p = price - NumberUtils.toFloat(couponBean.minus_price)
                if (p < 0) {
                    // 支付 0 元
                    0f
                } else {
                    p
                }
            }
            else -> {
                price
            }
        }
    }

    /**
     * 价格格式化
     */
    fun formatPrice(price: Float): String {
        // Rounds half-up to two decimals, then drops the fraction when it is whole. Example:
        // 9.999f becomes 10.00, so "10"; 3.5f becomes 3.50, so "3.5".
        val toFloat = BigDecimal(price.toDouble())
                .setScale(2, RoundingMode.HALF_UP)
                .toFloat()
        val toInt = toFloat.toInt()
        return if (toFloat == toInt.toFloat()) toInt.toString()
        else toFloat.toString()
    }

    /**
     * Called many times: onCreate, initPayment, both coupon loaders and each price calculation. It
     * should return the same values each time.
     */
    abstract fun getPayParams(): PayParams

    /**
     * 支付结果
     */
    abstract fun onPayResult(success: Boolean, payType: String)

    /**
     * 开始支付
     */
    abstract fun onPayStart()

    /**
     * 支付结束
     */
    abstract fun onPayEnd()

    /**
     * price is the amount after the coupon and amount is the full price from PayParams.amount.
     */
    protected open fun onCouponChanged(couponBean: MyCouponBean,
                                       @FloatRange(to = 0.0) price: Float,
                                       amount: Float) {

    }

    protected open fun onPayAmountChanged(name: String,
                                          @FloatRange(to = 0.0) price: Float,
                                          amount: Float) {

    }

    /**
     * Does nothing without couponPackage. The copy list is built only while empty, so earlier
     * selections survive repeat visits.
     */
    protected open fun selectCouponPackage() {
        if (couponPackage == null) {
            return
        }

        if (reduceCouponList.isNullOrEmpty()) {
            // 为空才从初始化数据
            val count = NumberUtils.toInt(couponPackage?.count)
            if (count <= 0) {
                return
            }

            // Builds count copies of the package with positions 0 to count-1. Example: count "3"
            // gives positions 0, 1, 2, with position 0 preselected.
            for (i in 0 until count) {
                val clone = couponPackage?.clone()
                clone?.position = i

                if (i == 0) {
                    // 第一个自动选中（默认启用）
                    selectedCoupon = clone
                }

                reduceCouponList.add(clone!!)
            }
        }

        RxKtResult.with(this@BasePayActivity)
                .start(
                        Intent(this@BasePayActivity, SelectCouponActivity::class.java),
                        Pair("reduceCouponList", reduceCouponList),
                        Pair("selectedPosition", selectedCoupon?.position.toString())
                )
                .subscribe(Action1 {
                    // The returned copy replaces selectedCoupon and reprices the order; a
                    // cancelled picker returns no extra and changes nothing.
                    val bean = it.getSerializableExtra("couponBean") as ListInfo?
                    if (bean != null) {
                        selectedCoupon = bean
                        applyCoupon(bean)
                    }
                }, Action1 { it.printStackTrace() })
                .bindToActivity(this@BasePayActivity)
    }

    private fun applyCoupon(info: ListInfo) {
        val price = getPayParams().amount
        val name = info.name
        // Position -1 means the user declined the package: the full price is reported, and
        // useCouponPkg "0" is sent with the next pay request.
        if (info.position == -1) {
            // 不使用
            useCouponPkg = "0"
            onPayAmountChanged(name, price, price)
            return
        }

        useCouponPkg = "1"

        val couponInfo = info.couponInfo
        // The discount uses the coupon carried inside the package entry, with the same rules as
        // calcDiscountedPrice.
        val p = calcDiscountedPrice(couponInfo, price)
        onPayAmountChanged(name, p, price)
    }

    /**
     * 选择代金券
     */
    protected open fun selectCoupon() {
        // Sends the current coupon_id (empty string when none) and the business type so the picker
        // can mark the selection; a non-null result replaces selectedMyCoupon and reprices.
        RxKtResult.with(this@BasePayActivity)
                .start(
                        Intent(this@BasePayActivity, SelectCouponActivity::class.java),
                        Pair("couponID", selectedMyCoupon?.coupon_id ?: ""),
                        Pair("business", getPayParams().type)
                )
                .subscribe(Action1 {
                    val bean = it.getSerializableExtra("couponBean") as MyCouponBean?
                    if (bean != null) {
                        selectedMyCoupon = bean
                        applyCouponBean(selectedMyCoupon!!)
                    }
                }, Action1 { it.printStackTrace() })
                .bindToActivity(this@BasePayActivity)
    }

    private fun applyCouponBean(bean: MyCouponBean) {
        val price = getPayParams().amount
        val p = calcDiscountedPrice(bean, price)
        onCouponChanged(bean, p, price)
    }

    protected fun getCouponBean(): MyCouponBean? {
        return selectedMyCoupon
    }

    /**
     * 支付宝支付
     */
    fun payAlipay() = requestPay(payTypeAlipay)

    /**
     * 微信支付
     */
    fun payWeChat() {
        when {
            // Zero means WeChat reports no supported API level; values below 0x22000001 get the
            // too-old message. Either way no pay request is sent.
            api.wxAppSupportAPI == 0 -> {
                BaseDialogBuilder(this@BasePayActivity)
                        .setMessage("微信支付无法使用，请安装最新版本微信")
                        .setPositiveText("我知道了")
                        .hideButtons()
                        .create()
                        .show()
            }
            api.wxAppSupportAPI < 0x22000001 -> {
                BaseDialogBuilder(this@BasePayActivity)
                        .setMessage("微信版本过低，微信支付无法使用")
                        .setPositiveText("我知道了")
                        .hideButtons()
                        .create()
                        .show()
            }
            else -> {
                requestPay(payTypeWeChat)
            }
        }
    }

    /**
     * 代金券支付
     */
    fun payCoupon() {
        // Uses the same check as the screen, so a coupon that does not cover the full amount only
        // logs an error and sends nothing.
        if (canCouponPay2()) {
            requestPay(payTypeCoupon)
        } else {
            Log.e("BasePayActivity", "canCouponPay() return false, 不能使用代金券支付")
        }
    }

    private fun postPaySuccess() {
        // The order id is stored on the shared PAY_SUCCESS_RESULT constant just before it is
        // posted, so subscribers read it from the event's value.
        val result = EventHolder.EventType.PAY_SUCCESS_RESULT
        result.value = orderId
        EventBus.getDefault().post(result)
    }

    /**
     * 支付宝支付完成，查询订单，确认是否支付成功
     */
    private fun queryAlipayOrder() {
        // orderNumber is only set by a successful Alipay pay response, so an SDK callback without
        // it does nothing.
        if (StringUtils.isEmpty(orderNumber)) {
            return
        }

        setLoading(true)

        val params = HashMap<String, String>()
        params["out_trade_no"] = orderNumber!!

        HttpRequestUtil.postObservable(
                false,
                HttpRequestUtil.TYPE_APP,
                "api/inception/order_authorized/alipay_single_order_query",
                params
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    setLoading(false)
                    val json = CommonUtils.parseBaseJson(it.toString())
                    // A successful query starts the maintenance query (order type "3" only), posts
                    // the success event and reports success; any other status reports failure.
                    if (json.isStatus) {
                        startMaintenanceQuery(orderId)
                        postPaySuccess()
                        onPayResult(true, payTypeAlipay)
                    } else {
                        onPayResult(false, payTypeAlipay)
                    }
                }, Action1 {
                    // On a network error no result is reported; a dialog tells the user to check
                    // the order list later, unless the screen is closing.
                    it.printStackTrace()
                    if (isFinishing) {
                        return@Action1
                    }
                    BaseDialogBuilder(this@BasePayActivity)
                            .setMessage("请稍后到订单列表去查看详情")
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create()
                            .show()
                })
                .bindToActivity(this@BasePayActivity)
    }

    /**
     * 微信支付完成，查询订单，确认是否支付成功
     */
    private fun queryOrderStatus(notifyOnFailure: Boolean) {
        // outTradeNo comes from the WeChat pay response; without it neither the event nor onResume
        // can query.
        if (StringUtils.isEmpty(outTradeNo)) {
            return
        }

        setLoading(true)

        val params = HashMap<String, String>()
        params["out_trade_no"] = outTradeNo!!

        HttpRequestUtil.postObservable(
                false,
                HttpRequestUtil.TYPE_APP,
                "api/inception/order_authorized/query_order",
                params
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    setLoading(false)
                    val json = CommonUtils.parseBaseJson(it.toString())
                    if (json.isStatus) {
                        // Reads data.trade_state; only "SUCCESS" counts as paid. Other states
                        // report failure only when notifyOnFailure is true, but a false server
                        // status always reports failure.
                        val tradeState = it.getAsJsonObject("data")
                                .getAsJsonPrimitive("trade_state")
                        if ("SUCCESS" == tradeState.asString) {
                            postPaySuccess()
                            startMaintenanceQuery(orderId)
                            onPayResult(true, payTypeWeChat)
                        } else {
                            if (notifyOnFailure) {
                                onPayResult(false, payTypeWeChat)
                            }
                        }
                    } else {
                        onPayResult(false, payTypeWeChat)
                    }
                }, Action1 {
                    it.printStackTrace()
                    if (isFinishing) {
                        return@Action1
                    }
                    BaseDialogBuilder(this@BasePayActivity)
                            .setMessage("请稍后到订单列表去查看详情")
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create()
                            .show()
                })
                .bindToActivity(this@BasePayActivity)
    }

    /**
     * 封装的支付请求
     *
     * @param payType 支付类型: 2-支付宝; 4-微信,5-卡券包
     */
    private fun requestPay(payType: String) {
        // onPayStart runs before the request and onPayEnd once it returns, on both success and
        // error paths.
        onPayStart()
        setLoading(true)

        val params = HashMap<String, String>()
        params["order_type"] = type
        params["order_id"] = orderId
        params["pay_type"] = payType

        // coupon_id is sent only for a non-empty selected coupon, whatever the pay type.
        val couponId = selectedMyCoupon?.coupon_id
        if (StringUtils.isNotEmpty(couponId)) {
            params["coupon_id"] = couponId!!
        }

        // use_coupon_pkg is sent whenever a package is offered, and coupon_pkg_id only when its id
        // is non-null.
        if (couponPackage != null) {
            couponPackage?.couponPkgId?.run {
                params["coupon_pkg_id"] = this
            }
            params["use_coupon_pkg"] = useCouponPkg
        }

        HttpRequestUtil.postObservable(
                false,
                HttpRequestUtil.TYPE_APP,
                "api/inception/order_authorized/pay",
                params
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    setLoading(false)
                    onPayEnd()
                    val json = CommonUtils.parseBaseJson(it.toString())
                    if (json.isStatus) {
                        // Parse errors in the pay data are printed and swallowed, so no SDK is
                        // launched and onPayResult is never called.
                        try {
                            when (payType) {
                                payTypeCoupon -> {
                                    postPaySuccess()
                                    onPayResult(true, payTypeCoupon)
                                }
                                payTypeAlipay -> {
                                    val payInfo = DataUtil.covertPayInfoFromJson(JSONObject(json.data))
                                    // Stored before starting the SDK, since listener's query reads
                                    // orderNumber once Alipay returns.
                                    orderNumber = payInfo.orderNumber
                                    PayHelper.payWithAlipayCallback(this@BasePayActivity, payInfo, listener)
                                }
                                payTypeWeChat -> {
                                    val obj = JSONObject(json.data)
                                    // Stored before launching WeChat so the event handler and
                                    // onResume can query this trade.
                                    outTradeNo = obj.optString("out_trade_no")
                                    PayHelper.payWithWeChat(this@BasePayActivity, json.data, api)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Server refusal shows its own message text in a dialog, skipped if the
                        // activity is finishing.
                        if (isFinishing) {
                            return@Action1
                        }
                        BaseDialogBuilder(this@BasePayActivity)
                                .setMessage(json.msg)
                                .setPositiveText("我知道了")
                                .hideButtons()
                                .create()
                                .show()
                    }
                }, Action1 {
                    it.printStackTrace()
                    if (isFinishing) {
                        return@Action1
                    }
                    // On this path onPayEnd is skipped when the activity is finishing.
                    onPayEnd()
                    BaseDialogBuilder(this@BasePayActivity)
                            .setMessage(getResources().getString(R.string.network_error_new))
                            .setPositiveText("我知道了")
                            .hideButtons()
                            .create()
                            .show()
                })
                .bindToActivity(this@BasePayActivity)
    }


    private fun startMaintenanceQuery(order: String) {
        // Fire and forget: the response is ignored and errors are only printed.
        if (type != "3") {
            // 仅订单类型为 3 时开启查询
            return
        }
        val params = HashMap<String, String>()
        params["order"] = order

        HttpRequestUtil.postObservable(
                false,
                HttpRequestUtil.TYPE_APP,
                "api/inception/maintenance_query/maintenance_query_authorized/start_query",
                params
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { }, Action1 { it.printStackTrace() })
                .bindToActivity(this@BasePayActivity)
    }

    /**
     * 显示正在加载的界面
     */
    open fun setLoading(isLoading: Boolean) {
        // true only hides the empty view; false dismisses the progress indicator.
        if (isLoading) {
            hideEmptyView()
        } else {
            dismissProgress()
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * amount is parsed once from price when the object is built and is the base for every discount
     * calculation.
     */
    class PayParams(val type: String, val orderId: String, val price: String) {
        val amount: Float = NumberUtils.toFloat(price)
    }
}
