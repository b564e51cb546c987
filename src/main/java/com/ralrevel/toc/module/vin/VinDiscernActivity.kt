/*
 * Lets the user type or scan a 17-character vehicle VIN and looks up its brand as soon as the VIN
 * is complete. When the user submits, it asks the server whether the VIN is authorized and then
 * either reuses the returned order or creates a new one. The order's status decides the next step:
 * opening VinPayActivity for payment, asking VinOrderManager to recognize the VIN, or requesting
 * the recognition detail. discernInfo holds an authorization result until handleDiscernInfo
 * consumes it. Results from other pages come back through RxKtResult subscriptions bound with
 * LifecycleScopes and cancelled in onDestroy, and a FINISH_VIN_DISCERN event from EventBus closes
 * the page.
 */
package com.ralrevel.toc.module.vin

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.VinInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.data.mycar.MyCarVinInfo
import com.privetor.data.vin.VinDiscernInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.JsonUtils
import com.privetor.util.UiHelper
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.module.myCar.VinChecker
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.loadCircleImage
import com.branerio.result.RxKtResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import java.lang.reflect.ParameterizedType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.Observer

class VinDiscernActivity : NoFragmentActivity() {

    /**
     * Both paths that open VinPayActivity use this observer: status "1" in handleDiscernInfo, and
     * a successful createVinOrder. Each result drops the cached discernInfo and passes the
     * returned order_id to VinOrderManager.recognizeVin, together with this activity and its
     * loader.
     */
    val payResult: Observer<Intent> by lazy {
        object : Observer<Intent> {
            override fun onCompleted() {}

            /**
             * Errors are only printed, so the user gets no feedback from the pay page on this
             * path.
             */
            override fun onError(e: Throwable?) {
                e?.printStackTrace()
            }

            override fun onNext(t: Intent) {
                // Cleared before recognition so that the next submit asks the server again instead
                // of reusing an old authorization result.
                discernInfo = null
                VinOrderManager.recognizeVin(t.getStringExtra("order_id"), t.getStringExtra(""), this@VinDiscernActivity, loader)
            }
        }
    }
    private lateinit var vinInputHelper: VinKeyboardHelper
    private lateinit var loader: LoadingDialog
    /**
     * Read once from the launching intent; when true, onCreate starts a cloud scan straight away.
     */
    private val openCamera by lazy { intent.getBooleanExtra("openCamera", false) }
    /**
     * When this is non-null at submit time, checkVinAuthorized passes it directly to
     * handleDiscernInfo and sends no check_vin request.
     */
    var discernInfo: VinDiscernInfo? = null
    /**
     * Filled by queryVin from the brand lookup that runs each time the text reaches 17 characters;
     * its brand_name is shown in tv_tip.
     */
    private var carVinInfo: MyCarVinInfo? = null
    /**
     * Lazy so that findViewById runs only after setContentView. The popup previews the scanned
     * picture, is shown again when authorization fails, and is scheduled to close once an order
     * goes ahead.
     */
    private val vinErrorPicPreview: VinPicPreviewPopup by lazy { VinPicPreviewPopup(findViewById(R.id.iv_head)) }
    /**
     * A single listener shared by maintain_tv and maintain, so both open the same web page.
     */
    private val onClickListener = View.OnClickListener {
        startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vin_discern)
        // The scan starts before the input helper, loader and click handlers below are set up.
        if (openCamera) recognizeVin(true)
        vinInputHelper = VinKeyboardHelper(this, findViewById<View>(R.id.et_vin) as VinEditText)
        loader = LoadingDialog(this)
        findViewById<ScanTipsView>(R.id.scan_tips).setup(this, null)
        (findViewById<View>(R.id.tv_title) as TextView).text = ""
        (findViewById<View>(R.id.right) as TextView).text = ""
        val builder = SpannableStringBuilder()
        builder.append("一次查询=成功避免")
        builder.append(UiHelper.buildColoredText("", 0xFFFF6600.toInt(), 20))
        builder.append("")
        (findViewById<View>(R.id.append_text) as TextView).text = builder
        (findViewById<View>(R.id.tv_tip) as TextView).text = ""
        initViews()
        // Guarded because EventBus throws if the same subscriber registers twice; onDestroy
        // unregisters behind the same check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    private fun initViews() {
        findViewById<View>(R.id.icon1).onClick { finish() }
        // The order list needs a logged-in user, so openOrderPage runs inside
        // LoginManager.requireLogin.
        findViewById<View>(R.id.right).onClick {
            LoginManager.requireLogin(this@VinDiscernActivity) {
                openOrderPage()
            }
        }
        initVinInput()
        findViewById<View>(R.id.tv_agreement).onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getAggrementURL() + "/activity/distinguish_agreement.html")
        }
        // Tapping the surrounding row flips the agreement checkbox, which gives the user a larger
        // tap target.
        findViewById<View>(R.id.lin_check).onClick {
            findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked
        }
        findViewById<View>(R.id.maintain_tv).setOnClickListener(onClickListener)
        findViewById<View>(R.id.maintain).setOnClickListener(onClickListener)
        findViewById<View>(R.id.tv_example).onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "")
        }
        // Submit flow: check the VIN length and the agreement checkbox, then run
        // checkVinAuthorized on the current VIN inside LoginManager.startLogin.
        findViewById<View>(R.id.sell_submit).onClick {
            MobclickAgent.onEvent(this@VinDiscernActivity, "click_vinchaxun")
            AnalyticsTracker.reportKeyValueEvent("", "", "车型识别页面")
            // Input of any length other than 17 goes to the toast in the else branch.
            if (findViewById<VinEditText>(R.id.et_vin).vin.length == 17 && !findViewById<TextView>(R.id.tv_tip).text.contains("")) {
                if (findViewById<TextView>(R.id.tv_tip).text.contains("")) {
                    showToast(findViewById<TextView>(R.id.tv_tip).text.toString())
                    return@onClick
                }
                // Submission stops here with a toast until the agreement checkbox is ticked.
                if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    showToast("请同意《用户协议》")
                    return@onClick
                }
                LoginManager.startLogin(this@VinDiscernActivity, object : ReportableEvent() {
                    override fun run() {
                        // Unless isSettingOn() returns true, the cached result is dropped so
                        // checkVinAuthorized sends a fresh request.
                        if (!isSettingOn()) discernInfo = null
                        checkVinAuthorized(findViewById<VinEditText>(R.id.et_vin).vin)
                    }
                })
            } else {
                showToast("")
            }
        }
    }

    // Opens the order list and closes this page once it returns a result
    private fun openOrderPage() {
        // fromDj is copied unchanged from this page's intent and defaults to 0.
        val fromDj = intent.getIntExtra("fromDj", 0)
        val subscription = RxKtResult.with(this)
                .start(Intent(this, MyOrderActivity::class.java), "flag" to "1", "fromDj" to fromDj)
                .subscribe({ finish() }, { it.printStackTrace() })
        // Binding ties the subscription to this activity so that cancelActivity in onDestroy
        // disposes of it.
        LifecycleScopes.bindActivity(subscription, this)
    }

    private fun initVinInput() {
        findViewById<View>(R.id.iv_vin).onClick {
            recognizeVin(false)
        }
        findViewById<VinEditText>(R.id.et_vin).addFormatWatcher(VinEditText.FormatTextWatcher(findViewById<VinEditText>(R.id.et_vin), object : SimpleTextWatcher() {
            /**
             * this method is called after the text has changed
             *
             * @param s text
             */
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                // The delete button is shown only while the field holds text.
                findViewById<View>(R.id.vin_del).visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                // At exactly 17 characters the cached authorization is dropped and a brand lookup
                // starts; queryVin later replaces the "querying" tip with its result.
                if (s.length == 17) {
                    discernInfo = null
                    (findViewById<View>(R.id.tv_tip) as TextView).text = "正在查询中，请稍候..."
                    queryVin(s.toString())
                } else if (s.isNotEmpty()) {
                    (findViewById<View>(R.id.tv_tip) as TextView).text = "" + s.length + "" + (17 - s.length) + ""
                } else {
                    (findViewById<View>(R.id.tv_tip) as TextView).text = ""
                }
            }
        }))
        findViewById<View>(R.id.vin_del).onClick {
            findViewById<VinEditText>(R.id.et_vin).setText("")
        }
        findViewById<VinEditText>(R.id.et_vin).setText(intent.getStringExtra(""))
    }

    /**
     * cloud is passed straight to VinOcrHelper.startVinScan; it is true when the page is launched
     * with openCamera and false from the iv_vin button.
     */
    private fun recognizeVin(cloud: Boolean) {
        // The scan tips are hidden before each scan starts.
        findViewById<ScanTipsView>(R.id.scan_tips).dismiss()
        Tracker().putParam("", "").onEvent("")
        VinOcrHelper.startVinScan(this, "", "", object : VinOcrHelper.ScanCallback {

            override fun onSuccess(info: VinInfo) {
                findViewById<VinEditText>(R.id.et_vin).setText(info.vin)
                loader.dismiss()
                // The scanned picture is previewed after success as well as after failure, so the
                // user can compare it with the recognized text.
                vinErrorPicPreview.show(info.file?.absolutePath)
            }

            override fun onFailure(msg: String, filePath: String) {
                loader.dismiss()
                showToast(msg)
                vinErrorPicPreview.show(filePath)
            }

            // Called before recognition, so the loader covers the whole scan; both outcome
            // callbacks dismiss it.
            override fun onStart() {
                loader.setMessage("正在识别，请稍候...")
                loader.show()
            }
        }, cloud)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to the page may fill the field from the clipboard
        // again.
        ClipboardVinHelper.fillVinFromClipboard(findViewById<VinEditText>(R.id.et_vin), this)
        // Banners are reloaded each time the page becomes visible.
        loadBanner()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VinEditText>(R.id.et_vin).clearFocus()
    }

    /**
     * Brand lookup for a complete VIN. A failed request shows a network message in tv_tip. A
     * response with a false status shows the server's msg there instead.
     */
    private fun queryVin(vin: String) {
        VinChecker.checkVin(vin, object : HttpHelper.ResultCallback<JsonObject>() {
            override fun onFailed(msg: String?) {
                findViewById<TextView>(R.id.tv_tip).text = "似乎已经断开网络链接"
            }

            override fun onSuccess(obj: JsonObject?) {

                // obj is nullable, and in Kotlin calling toString on null gives the text "null",
                // which is what BaseModel would receive.
                val model = BaseModel(obj.toString())
                if (model.status) {
                    val type = object : TypeToken<MyCarVinInfo>() {}.type
                    // TypeToken<MyCarVinInfo> yields a plain class, not a ParameterizedType, so
                    // the removeTypeWildcards branch is the one taken here.
                    val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) type.rawType else GsonTypes.removeTypeWildcards(type)
                    carVinInfo = Gson().fromJson(model.data, rawType)
                    findViewById<TextView>(R.id.tv_tip).text = carVinInfo?.brand_name
                } else {
                    findViewById<TextView>(R.id.tv_tip).text = model.msg
                }
            }
        })
    }

    private fun loadBanner() {

        // Banners are requested for the vin_query_top position, and only the first non-empty entry
        // is used.
        BannerLoader.loadBanners(this, hashMapOf("position" to "vin_query_top"), { banner ->
            var sellBanner: BannerInfo.BannerBean
            banner.vin_query_top?.takeIf { it.isNotEmpty() }?.run {
                sellBanner = get(0)
                findViewById<ImageView>(R.id.iv_head).loadCircleImage(sellBanner.image_url)
                // A banner without a link keeps its image but gets no click handler;
                // return@loadBanners exits the whole callback.
                if (StringUtils.isEmpty(sellBanner.link)) return@loadBanners
                findViewById<ImageView>(R.id.iv_head).onClick {
                    sellBanner.event?.oneZhugeTrack()
                    RouteBuilder.create(this@VinDiscernActivity)
                        .withUrl(sellBanner.link)
                        .routeWithLogin(sellBanner.need_login == 1, sellBanner.event?.value ?: null)
                }
            }
        })
    }

    /**
     * Asks check_vin whether this VIN can be queried. A failure or a false status shows the
     * picture preview again and puts the reason in tv_tip and a toast. Success parses
     * VinDiscernInfo into discernInfo and hands it on.
     */
    private fun checkVinAuthorized(vin: String) {

        if (discernInfo != null) {
            handleDiscernInfo(discernInfo!!)
            return
        }
        // Shown only when a request is sent; both callbacks dismiss it.
        loader.show()
        HttpHelper.newRequest(this)
                .addParam("", vin)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("api/inception/order_authorized/check_vin")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        vinErrorPicPreview.display()
                        showToast("似乎已经断开网络连接")
                        findViewById<TextView>(R.id.tv_tip).text = "似乎已经断开网络连接"
                        loader.dismiss()
                    }

                    override fun onSuccess(obj: JsonObject) {
                        BaseModel(obj.toString()).let {
                            if (it.status) {
                                findViewById<TextView>(R.id.tv_tip).text = "此车架号可查询"
                                val type = object : TypeToken<VinDiscernInfo>() {}.type
                                val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) type.rawType else GsonTypes.removeTypeWildcards(type)
                                discernInfo = Gson().fromJson(it.data, rawType)
                                // handleDiscernInfo clears discernInfo on entry, so this value is
                                // used once and is not kept for the next submit.
                                handleDiscernInfo(discernInfo!!)
                            } else {
                                vinErrorPicPreview.display()
                                val msg = it.msg
                                findViewById<TextView>(R.id.tv_tip).text = msg
                                showToast(msg)
                            }
                        }
                        loader.dismiss()
                    }
                })


    }

    /**
     * Chooses the next step. With no order_id a new order is created. Otherwise status "1" opens
     * payment, "2" asks VinOrderManager to recognize, "-1" or "-2" creates a fresh order, "3"
     * requests the recognition detail, and any other status shows a toast.
     */
    private fun handleDiscernInfo(info: VinDiscernInfo) {
        // Cleared on entry so the same result cannot be reused by a later submit.
        discernInfo = null
        if (StringUtils.isEmpty(info.order_id)) {
            createVinOrder(info.vin)
        } else {
            when (info.status) {
                "1" -> {
                    AnalyticsTracker.reportKeyValueEvent("", "", "车型识别页面")
                    // The pay page's result goes to payResult, which starts recognition for the
                    // order id it returns.
                    val subscription = RxKtResult.with(this)
                            .start(Intent(this, VinPayActivity::class.java), "orderId" to info.order_id, "" to info.vin, "price" to info.price)
                            .subscribe(payResult)
                    LifecycleScopes.bindActivity(subscription, this)
                }
                "2" ->
                    VinOrderManager.recognizeVin(info.order_id, info.vin, this, loader)
                "-1", "-2" -> {
                    createVinOrder(info.vin)
                }
                "3" -> {
                    VinOrderManager.requestRecognizeDetail(info.order_id, info.vin, info.info, this, loader)
                }
                else ->
                    ToastUtil.show(this, "")
            }
            // Reached only for an existing order; createVinOrder schedules the same dismissal
            // after its own success.
            vinErrorPicPreview.scheduleDismiss()
        }
    }

    /**
     * Creates an order for the VIN. On success it opens VinPayActivity with the order_id and price
     * read from the response's data by JsonUtils.getString2.
     */
    private fun createVinOrder(vin: String) {

        // Submit stays unclickable until either callback re-enables it, so a second create cannot
        // start while one is pending.
        findViewById<View>(R.id.sell_submit).isClickable = false
        loader.show()
        HttpHelper.newRequest(this)
                .addParam("", vin)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                
                .url("api/inception/order_authorized/vin_order_create")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        findViewById<View>(R.id.sell_submit).isClickable = true
                        showToast("似乎已经断开网络连接")
                        loader.dismiss()
                    }

                    override fun onSuccess(obj: JsonObject) {
                        findViewById<View>(R.id.sell_submit).isClickable = true
                        BaseModel(obj.toString()).let {
                            if (it.status) {
                                AnalyticsTracker.reportKeyValueEvent("", "", "车型识别页面")
                                val subscription = RxKtResult.with(this@VinDiscernActivity)
                                        .start(Intent(this@VinDiscernActivity, VinPayActivity::class.java),
                                                "orderId" to JsonUtils.getString2(it.data, "order_id"),
                                                "" to JsonUtils.getString2(it.data, ""),
                                                "price" to JsonUtils.getString2(it.data, "price"))
                                        .subscribe(payResult)
                                LifecycleScopes.bindActivity(subscription, this@VinDiscernActivity)
                                vinErrorPicPreview.scheduleDismiss()
                            } else {
                                // A false status shows only the server message; the submit button
                                // is already enabled again.
                                showToast(it.msg)
                            }
                        }
                        loader.dismiss()
                    }
                })


    }

    /**
     * Delivered on the main thread, so finish() runs there; every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishEvent(commonEvent: EventHolder.EventType) {
        if (commonEvent == EventHolder.EventType.FINISH_VIN_DISCERN) {
            this.finish()
        }
    }

    override fun onDestroy() {
        // Cancels the subscriptions bound with bindActivity, then unregisters from EventBus before
        // super.onDestroy.
        LifecycleScopes.cancelActivity(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
