/*
 * Drives a vehicle-information check screen: the user types or scans a VIN, plate number, engine
 * number and vehicle type. The VIN is checked against the server once it reaches 17 characters,
 * and a valid form creates an order that is paid for in CommonPayActivity. Vehicle types are
 * fetched once into carTypes and reused by the type picker. networkOffline and tv_tip carry the
 * result of the last VIN check into the submit handler. A first-visit agreement dialog sets
 * inputBlocked, which stops onResume from pasting a clipboard VIN until the dialog closes.
 */
package com.ralrevel.toc.module.carinfo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.NewVinInfo
import com.privetor.data.carinfo.CarInfoConfigInfo
import com.privetor.net.HttpHelper
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.privetor.util.UiHelper
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.util.bindActivity
import com.ralrevel.toc.util.getPrefBoolean
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.isNullOrEmptyText
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.putPrefBoolean
import com.ralrevel.toc.util.releaseSubscriptions
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.visible
import com.ralrevel.toc.util.visibleIf
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.PopupHelper
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.helper2.VinRecognizer
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.keyboard.EngineKeyboardPanel
import com.ralrevel.toc.keyboard.PlateKeyboardPanel
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.branerio.result.RxKtResult
import com.google.gson.JsonObject

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_car_info.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick

//车辆信息核验
class CarInfoActivity : NoFragmentActivity() {
    /**
     * The three custom keyboards for the VIN, plate and engine fields; resetInput hides all of
     * them before a popup, a scan or a submit.
     */
    private var vinInputHelper: VinKeyboardHelper? = null
    private var plateInputHelper: PlateKeyboardPanel? = null
    private var engineInputHelper: EngineKeyboardPanel? = null
    /**
     * Assigned in onCreate before any click handler can run; scanVin and createOrder both show and
     * dismiss it.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * True while the agreement dialog is open, so that onResume does not fill the VIN from the
     * clipboard behind the dialog.
     */
    private var inputBlocked = false//拦弹框是否显示
    /**
     * Set by checkVin when the request fails or the server rejects the VIN, and cleared on every
     * VIN edit and on a passing check; while true, submit shows tv_tip instead of continuing.
     */
    private var networkOffline: Boolean = false
    /**
     * Lazy because iv_head is a layout view that only exists after setContentView in onCreate.
     */
    private val vinErrorPicPreview by lazy {
        VinPicPreviewPopup(iv_head)
    }
    /**
     * Cached vehicle types; an empty list means not loaded yet, so loadCarTypes fetches them
     * again.
     */
    private val carTypes = ArrayList<CarInfoConfigInfo.TypesInfo>()
    /**
     * Empty until a type is preselected, picked or recognized from a scan; submit refuses to
     * continue while it is empty.
     */
    private var carTypeId = ""
    /**
     * Preference key that is written once the user agrees, after which showAgreementDialog returns
     * at once.
     */
    private val confirmKey = "car_info_has_confirm"
    private val agreeUrl by lazy {
        "${DataLoader.getServerURL()}/h5pages/H5pages/carInfoVerificationAgreementPer"
    }

    /**
     * Shared by maintain_tv and maintain so that both views open the same help page.
     */
    private val whereVinClickListener = View.OnClickListener {
        AnkoInternals.internalStartActivity(
            this,
            SimpleWebViewActivity::class.java,
            arrayOf("url" to "${DataLoader.getServerURL()}/h5pages/H5pages/where_vin")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_info)
        vinInputHelper = VinKeyboardHelper(this, this.et_vin)
        plateInputHelper = PlateKeyboardPanel(this, et_car_plate)
        engineInputHelper = EngineKeyboardPanel(this, et_engine)
        loadingDialog = LoadingDialog(this)
        tv_title.text = "车辆信息核验"
        right.text = "查询记录"
        // UiHelper.buildColoredText styles the middle segment with the colour and size values
        // passed here.
        val builder = SpannableStringBuilder()
            .append("一次查询=成功避免")
            .append(UiHelper.buildColoredText("25万元", -39424, 20))
            .append("的损失")
        append_text.text = builder
        // initInput runs inside initClick, so intent extras prefill the fields before the dialog
        // appears, and inputBlocked is set here in onCreate, before the first onResume reads it.
        initClick()
        showAgreementDialog()
        // Prefetches the types without a callback, so the picker usually opens with no network
        // wait.
        loadCarTypes()
    }


    /**
     * 加载车辆类型，已加载过则直接回调
     */
    private fun loadCarTypes(onReady: (() -> Unit)? = null) {
        // On a cache hit the callback runs at once; otherwise it runs only after a successful
        // fetch, and it is dropped on failure or on an empty list.
        if (carTypes.isNotEmpty()) {
            onReady?.invoke()
            return
        }
        HttpHelper.newRequest(this).host(ApiClient.getHost(ApiClient.HOST_CONFIG))
            .setUrl("car_info/configs").get(object : HttpHelper.ResultCallback<JsonObjectInfo<CarInfoConfigInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<CarInfoConfigInfo>?) {
                    // A non-success result or an empty list leaves carTypes empty, so the next tap
                    // on the type row requests the list again.
                    if (!HttpHelper.isSuccess(info)) {
                        showToast(info?.msg); return
                    }
                    if (info == null) return
                    val data = info.data ?: return
                    val list = data.types
                    if (list.isNullOrEmpty()) {
                        showToast(info.msg); return
                    }
                    // A car_type_id extra is kept as carTypeId even when no listed type has that
                    // id, and in that case tv_car_type keeps its current text; with ids 1, 2, 3
                    // and extra "3", the third name is shown.
                    intent.getStringExtra("car_type_id").let {
                        if (it.isNullOrEmpty()) {
                            tv_car_type.text = list[0].name; carTypeId = list[0].id
                        } else {
                            carTypeId = it
                            for (typesInfo in list)
                                if (it == typesInfo.id) {
                                    tv_car_type.text = typesInfo.name
                                    break
                                }

                        }
                    }
                    // Filled only after preselection; from here on, carTypes is non-empty and
                    // later calls skip the request.
                    carTypes.addAll(list)
                    onReady?.invoke()
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    showToast("网络开小差了，请检查网络")
                }
            })
    }

    /**
     * 首次进页提示用户协议, 用户不同意则关闭页面
     */
    private fun showAgreementDialog() {
        if (getPrefBoolean(confirmKey, false)) return
        inputBlocked = true
        val dialog = VinAgreeDialogFragment()
        val bundle = Bundle()
        val hashMap = HashMap<String, String>()
        hashMap["《用户协议》"] = agreeUrl
        bundle.putSerializable("content", hashMap)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "CAR_INFO_DIALOG")
        // On exit the page closes. Otherwise input is unblocked and the clipboard is filled now,
        // because onResume already ran while blocked. The preference is saved only when isAgree is
        // set, so closing without agreeing shows the dialog again next time.
        dialog.setListener { isAgree, isExit ->
            if (isExit) {
                finish()
            } else {
                inputBlocked = false
                fillClipboard()
                if (isAgree) putPrefBoolean(confirmKey, true)
            }
        }
    }

    private fun initClick() {
        icon1.onClick { finish() }
        // The query-record list requires login first.
        right.onClick {
            LoginManager.requireLogin(this@CarInfoActivity) { openMyOrder() }
        }
        initInput()
        tv_agreement.onClick {
            AnkoInternals.internalStartActivity(this@CarInfoActivity, SimpleWebViewActivity::class.java, arrayOf("url" to agreeUrl))
        }

        // The whole row toggles the agreement checkbox, not just the box itself.
        lin_check.onClick { checkbox.isChecked = !checkbox.isChecked }

        maintain_tv.setOnClickListener(whereVinClickListener)
        maintain.setOnClickListener(whereVinClickListener)
        tv_example.onClick {
            //跳转示例
            AnkoInternals.internalStartActivity(
                this@CarInfoActivity,
                SimpleWebViewActivity::class.java,
                arrayOf("url" to DataLoader.getServerURL() + "/h5pages/H5pages/carMessageReportPer?report_type=sample")
            )
        }
        // Checks run in order: photo step, VIN, last VIN-check result, plate, vehicle type and
        // agreement; only then does login gate createOrder.
        sell_submit.onClick {
            resetInput()
            // The photo layout stays visible until a licence scan succeeds when no old_id was
            // passed.
            if (layout_photo.visibility == View.VISIBLE) {
                showToast("请上传行驶证图片")
                return@onClick
            }
            val vin = et_vin.vin
            if (vin.isEmpty()) {
                showToast("请输入车架号")
            } else if (vin.length != 17 || tv_tip.text.contains("正确")) {
                showToast("请输入正确的车架号")
            } else {
                // If the last check failed with the network tip, the VIN is checked again, and on
                // success submit is clicked again so validation reruns with networkOffline false;
                // the current tip is shown as a toast either way.
                if (networkOffline) {
                    if (tv_tip.text == "似乎已经断开网络连接") {
                        checkVin(vin) {
                            sell_submit.performClick()
                        }
                    }
                    showToast(tv_tip.text.toString())
                } else {
                    val plate = et_car_plate.text.toString()
                    when {
                        plate.isEmpty() -> showToast("请输入车牌号")
                        !CommonUtils.isValidToken(plate) -> showToast("请输入正确的车牌号")
                        carTypeId.isEmpty() -> showToast("请选择车辆类型")
                        !checkbox.isChecked -> showToast("您需要先同意并勾选用户协议")
                        else -> {
                            // The VIN is read again inside the callback, so an edit made during
                            // login is the one sent.
                            LoginManager.requireLogin(this@CarInfoActivity) {
                                createOrder(et_vin.vin)
                            }
                        }
                    }
                }
            }

        }
        rl_car_type.onClick {
            // The picker opens only after the types are available; if the fetch fails, nothing
            // opens.
            loadCarTypes {
                resetInput()
                val carTypeNames = carTypes.map { it.name }
                PopupHelper.showColorPopup(
                    this@CarInfoActivity,
                    "选择车辆类型",
                    ArrayList(carTypeNames),
                    tv_car_type.text.toString()
                ) {
                    tv_car_type.text = it
                    // Maps the chosen name back to its id; with duplicate names, find takes the
                    // first match.
                    carTypes.find { carTypesInfo -> carTypesInfo.name == it }?.let { carTypesInfo ->
                        carTypeId = carTypesInfo.id
                    }
                }.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Also called from onPause, so no custom keyboard stays open when the screen leaves the
     * foreground.
     */
    fun resetInput() {
        vinInputHelper?.hide()
        plateInputHelper?.hidePanel()
        engineInputHelper?.hide()
    }

    private fun openMyOrder() {
        AnkoInternals.internalStartActivity(this, MyOrderActivity::class.java, arrayOf("flag" to "27"))
    }

    private fun initInput() {
        // Logs a tracking event with its source before opening the camera.
        iv_vin.onClick {
            resetInput()
            Tracker().put("来源", "车辆信息核验")
                .track("车架号统一识别页-拍行驶证")
            scanVin()
        }

        et_vin.addFormatWatcher(
            VinEditText.FormatTextWatcher(
                et_vin,
                object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        s ?: return
                        vin_del.visibleIf(s.isNotEmpty())
                        // At exactly 17 characters, a server check starts with an empty callback.
                        // Otherwise the engine row is hidden and the remaining count is shown, for
                        // example 12 typed gives 12 entered and 5 missing.
                        if (s.length == 17) {
                            tv_tip.text = "正在查询，请稍候..."
                            checkVin(s.toString()) {}
                        } else {
                            ll_engine.hide()
                            if (s.isEmpty()) tv_tip.text = ""
                            else tv_tip.text = "已输入${s.length}位，还差${17 - s.length}位"
                        }
                        // This runs after checkVin has only been started, so the asynchronous
                        // response can still set networkOffline to true later.
                        networkOffline = false
                    }
                }
            )
        )
        vin_del.onClick {
            et_vin.setText("")
        }
        // Setting the text fires the format watcher, so a 17-character VIN passed in the extras is
        // checked immediately.
        et_vin.setText(intent.getStringExtra("vin"))
        // The delete icons for plate and engine appear only while their fields have text.
        et_car_plate.addTextChangedListener(ClearButtonWatcher(plate_del, Handler()))
        plate_del.onClick {
            et_car_plate.setText("")
        }
        et_engine.addTextChangedListener(ClearButtonWatcher(del_engine, Handler()))
        del_engine.onClick {
            et_engine.setText("")
        }
        et_engine.setText(intent.getStringExtra("engine"))
        // Without old_id, a photo must be scanned before the form shows. With old_id, the form
        // shows at once, prefilled from the extras, and oldId is later sent as old_order_id.
        if (oldId.isEmpty()) {
            layout_photo.visible()
            layout_form.hide()
            layout_photo.onClick {
                scanVin()
            }
        } else {
            layout_photo.hide()
            layout_form.visible()
            et_vin.setText(intent.getStringExtra("vin"))
            et_car_plate.setText(intent.getStringExtra("car_number"))
        }
    }

    /**
     * Set only by a successful scan and sent with create_order; it stays empty when the fields are
     * typed by hand.
     */
    private var uploadTaskId = ""
    /**
     * Empty string when the extra is absent, which selects the photo-first flow in initInput.
     */
    private val oldId by lazy { intent.getStringExtra("old_id") ?: "" }

    /**
     * 扫描行驶证
     */
    private fun scanVin() {
        // onStart shows the loading dialog. onSuccess reveals the form, fills it and previews the
        // captured image. onFailure dismisses the dialog and shows the tip. The "28" argument is
        // passed through unchanged.
        VinRecognizer.openVinCamera(this,
            object : VinRecognizer.VinCallback {
                override fun onSuccess(info: NewVinInfo) {

                    layout_photo.hide()
                    layout_form.visible()
                    // Setting et_vin fires the VIN watcher, so a recognized 17-character VIN is
                    // checked right away.
                    uploadTaskId = info.uploadTaskId ?: ""
                    et_vin.setText(info.vin)
                    et_car_plate.setText(info.plate_num)
                    et_engine.setText(info.engine_num)
                    info.carType.let {
                        carTypeId = it.id
                        tv_car_type.text = it.name
                    }
                    loadingDialog.dismiss()
                    vinErrorPicPreview.show(info.file?.absolutePath)
                }

                override fun onFailure(tips: String) {
                    loadingDialog.dismiss()
                    showToast(tips)
                }

                override fun onStart() {
                    loadingDialog.setMessage("正在识别，请稍候...")
                    loadingDialog.show()
                }
            }, "28"
        )
    }

    /**
     * The banner reloads each time the activity becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        loadBanner()
    }

    override fun onResume() {
        super.onResume()
        if (inputBlocked) return
        fillClipboard()
    }

    private fun fillClipboard() {
        // Fills the VIN only once the form is showing, not on the photo step.
        if (layout_photo.visibility == View.GONE)
            ClipboardVinHelper.fillVinFromClipboard(
                et_vin,
                this
            )
    }


    override fun onPause() {
        super.onPause()
        resetInput()
    }

    /**
     * There are three outcomes. A null body only shows the preview popup. A false status puts the
     * server message in tv_tip and sets networkOffline. A request failure shows the network tip
     * and sets networkOffline. success runs only when the status is true.
     */
    private fun checkVin(vin: String, success: () -> Unit) {
        HttpHelper.newRequest(this).addParam("vin", vin).host(ApiClient.getHost(ApiClient.HOST_BUSINESS))
            .setUrl("car_info/check_vin").get(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(obj: JsonObject?) {
                    obj ?: run {
                        vinErrorPicPreview.display()
                        return
                    }
                    val baseModel = BaseModel(obj.toString())
                    tv_tip.text = baseModel.msg
                    if (!baseModel.status) {
                        networkOffline = true
                        vinErrorPicPreview.display()
                        return
                    }
                    networkOffline = false
                    success.invoke()

                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    tv_tip.text = "似乎已经断开网络连接"
                    networkOffline = true
                    vinErrorPicPreview.display()
                }
            })
    }

    /**
     * Only the first car_info_top banner is used; its click handler is attached only when it has a
     * link, and it routes with login required when need_login is 1.
     */
    private fun loadBanner() {
        BannerLoader.loadBanners(
            this,
            hashMapOf("position" to "car_info_top"),
            {
                it.car_info_top?.takeIf { topBanners -> topBanners.isNotEmpty() }?.let { list ->
                    val bean = list[0]
                    iv_head.loadImage(bean.image_url)
                    if (bean.link.isNullOrEmptyText()) return@let
                    iv_head.onClick {
                        bean.event?.oneZhugeTrack()
                        RouteBuilder.with(this@CarInfoActivity).url(bean.link)
                            .routeWithLogin(
                                bean.need_login == 1,
                                (bean.event?.value == null).select(null, bean.event?.value)
                            )
                    }
                }
            }
        )
    }

    /**
     * A successful status query opens the returned route in the web view; a failed one falls back
     * to the order list.
     */
    private fun showStateMessage(orderId: String) {
        OrderStatusApi.queryOrderStatus(orderId, { orderState ->
            showRouteToWeb(orderState)
        }, {
            openMyOrder()
        })
    }

    private fun showRouteToWeb(route: String) {
        AnkoInternals.internalStartActivity(this, SimpleWebViewActivity::class.java, arrayOf("url" to route))
    }

    /**
     * Submit is made unclickable until the response arrives, so that repeated taps cannot create
     * duplicate orders; oldId and uploadTaskId may be empty.
     */
    private fun createOrder(vin: String) {
        sell_submit.isClickable = false
        loadingDialog.show()
        HttpHelper.newRequest(this).addParam("vin", vin)
            .addParam("car_number", et_car_plate.text.toString())
            .addParam("car_type", carTypeId)
            .addParam("old_order_id", oldId)
            .addParam("upload_task_id", uploadTaskId)
            .addParam("engine_no", et_engine.text.toString())
            .host(ApiClient.getHost(ApiClient.HOST_BUSINESS))
            .setUrl("car_info/create_order").post(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(obj: JsonObject) {
                    sell_submit.isClickable = true
                    val baseModel = BaseModel(obj.toString())
                    if (baseModel.status) {
                        val data = baseModel.data
                        Tracker().put("来源", "车辆信息核验查询页面")
                            .track("进入车辆信息核验支付页")
                        val orderId = JsonUtils.getString2(data, "order_id")
                        val pairs = arrayOf(
                            "orderId" to orderId,
                            "vin" to JsonUtils.getString2(data, "vin"),
                            "price" to JsonUtils.getString2(data, "price"),
                            "type" to "27"
                        )
                        // Starts the payment screen with the order extras; when it returns a
                        // result, the order status is queried with the same orderId, and the
                        // subscription is bound to this activity.
                        RxKtResult.with(this@CarInfoActivity)
                            .start(Intent(this@CarInfoActivity, CommonPayActivity::class.java), *pairs)
                            .subscribe({
                                showStatusOf(orderId)
                            }) {
                                it.printStackTrace()
                            }
                            .bindActivity(this@CarInfoActivity)
                    } else {
                        showToast(baseModel.msg)
                    }
                    // Dismissed in both the success and the error branch.
                    loadingDialog.dismiss()
                }

                override fun onFailed(msg: String?) {
                    sell_submit.isClickable = true
                    showToast("似乎已经断开网络连接")
                    loadingDialog.dismiss()
                }
            })
    }

    private fun showStatusOf(it: String) {
        showStateMessage(it)
    }

    override fun onDestroy() {
        // Subscriptions are released before super.onDestroy.
        releaseSubscriptions()
        super.onDestroy()
    }
}
