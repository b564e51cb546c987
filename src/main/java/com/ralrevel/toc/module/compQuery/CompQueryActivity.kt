/*
 * Runs a screen where the user enters a 17-character VIN and, when needed, an engine number. The
 * VIN can be typed, filled from the clipboard, or scanned by OCR. The screen asks the server
 * whether the vehicle is supported, then creates an order and opens a payment screen. onCreate
 * builds the keyboard helpers and loading dialog, then bindViews wires the click handlers, and
 * setupVinScan attaches the watcher that starts the server check once the VIN reaches 17
 * characters. The check's outcome lives in vinCheckFailed and in the tv_tip text, and the submit
 * handler reads both before calling submitOrder.
 */
package com.ralrevel.toc.module.compQuery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.DebounceTextWatcher
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.VinInfo
import com.privetor.data.compQuery.CompQueryVinCheckInfo
import com.privetor.net.HttpHelper
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.JsonUtils
import com.privetor.util.UiHelper
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.component.query.RegistrationUploadView
import com.ralrevel.toc.keyboard.EngineKeyboardPanel
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.BusinessInfoHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.helper2.VinLicenseHelper
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import com.google.gson.JsonObject

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class CompQueryActivity : NoFragmentActivity() {

    /**
     * Nullable and only reached through safe calls in releaseHelpers, so hiding is skipped if a
     * helper was never created.
     */
    private var vinInputHelper: VinKeyboardHelper? = null
    private var engineInputHelper: EngineKeyboardPanel? = null
    /**
     * Set in onCreate; the scan callbacks and submitOrder use it, so none of them may run before
     * onCreate.
     */
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comp_query)
        vinInputHelper = VinKeyboardHelper(this, findViewById(R.id.et_vin))
        engineInputHelper = EngineKeyboardPanel(this, findViewById(R.id.engine))
        loadingDialog = LoadingDialog(this)
        findViewById<ScanTipsView>(R.id.scan_tips).setup(this, null)
        findViewById<TextView>(R.id.tv_title).text = ""
        findViewById<TextView>(R.id.right).text = ""
        val content = SpannableStringBuilder().apply {
            append("一次查询=成功避免")
            append(UiHelper.buildColoredText("", -39424, 20))
            append("")
        }
        findViewById<TextView>(R.id.append_text).text = content
        // bindViews runs before the agreement dialog and prefills the VIN from the intent, so a
        // 17-character extra can start the server check while the dialog is still open.
        bindViews()
        showAgreementDialog()
        showRaisePriceMsg()
        // submitOrder calls the same reset after an order succeeds, so each visit starts from that
        // state.
        VinLicenseHelper.reset()
    }

    /**
     * True while the agreement dialog is showing. onResume skips the clipboard fill during that
     * time, and the dialog listener does the fill itself when the dialog closes.
     */
    private var agreementShown = false
    private fun showRaisePriceMsg() {
        BusinessInfoHelper.bindBusinessInfo("26", findViewById(R.id.tv_raise_price_msg))
    }

    /**
     * Lazy, so the provider is first asked when either the dialog or the agreement link needs the
     * URL.
     */
    private val agreeUrl by lazy { ReportProtocolUrlProvider.getProtocolUrl() }

    /**
     * Read from DataLoader on every call. When this is true, the engine row is shown from the
     * start and the per-VIN flag from the server check is ignored.
     */
    private fun isEngineNoRequired(): Boolean {
        val onlineInfo = DataLoader.getOnlineInfo()
        return onlineInfo.isNeedEngineNo
    }

    /**
     * Hides both custom keyboards; called before submit validation and whenever the screen pauses.
     */
    private fun releaseHelpers() {
        vinInputHelper?.hide()
        engineInputHelper?.hide()
    }

    private fun showAgreementDialog() {
        // Once the preference is stored, the dialog never shows again and agreementShown stays
        // false.
        if (PrefsUtil.getBoolean(this, confirmKey, false)) {
            return
        }
        agreementShown = true
        VinAgreeDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable("content", HashMap<String, String>().apply {
                    put("《用户协议》", agreeUrl)
                })
            }
            show(supportFragmentManager, "COMP_DIALOG")
            setListener(object : VinAgreeDialogFragment.AgreeListener {
                override fun onResult(isConfirm: Boolean, isFinish: Boolean) {
                    // Finishing closes the screen without filling the VIN or storing consent.
                    if (isFinish) {
                        finish()
                        return
                    }
                    agreementShown = false
                    // The clipboard fill runs whether or not the user confirmed. Only the stored
                    // flag depends on isConfirm, so an unconfirmed close shows the dialog again on
                    // the next launch.
                    ClipboardVinHelper.fillVinFromClipboard(findViewById(R.id.et_vin), this@CompQueryActivity)
                    if (isConfirm) PrefsUtil.putBoolean(this@CompQueryActivity, confirmKey, true)
                }
            })
        }
    }

    /**
     * A property initialised at construction, so it is already set when onCreate calls
     * showAgreementDialog.
     */
    private val confirmKey = "comp_query_has_confirm"



    private fun bindViews() {
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }
        findViewById<TextView>(R.id.right).onClick {
            // goToMyOrder is passed as the action to requireLogin rather than called directly.
            LoginManager.requireLogin(this@CompQueryActivity) { goToMyOrder() }
        }
        setupRegistrationUpload()
        setupVinScan()
        findViewById<TextView>(R.id.tv_agreement).onClick {
            startActivity<SimpleWebViewActivity>("url" to agreeUrl)
        }
        findViewById<LinearLayout>(R.id.lin_check).onClick {
            // Tapping anywhere in the row flips the checkbox, giving it a larger touch area.
            findViewById<CheckBox>(R.id.checkbox).also { it.isChecked = !it.isChecked }
        }
        findViewById<TextView>(R.id.maintain_tv).setOnClickListener(maintainClickListener)
        findViewById<ImageView>(R.id.maintain).setOnClickListener(maintainClickListener)
        findViewById<TextView>(R.id.tv_example).onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to "${DataLoader.getServerURL()}/h5pages/H5pages/comprehensiveReportPerV2?order_id=example&type=26"
            )
        }
        findViewById<TextView>(R.id.sell_submit).onClick {
            releaseHelpers()
            val vin = findViewById<VinEditText>(R.id.et_vin).vin
            // A VIN must have exactly 17 characters, the same length at which the watcher starts
            // the server check.
            if (vin.length != 17 || findViewById<TextView>(R.id.tv_tip).text.contains("")) {
                showToast("")
                return@onClick
            }
            // vinCheckFailed comes from checkCompVehicleSupport. When the tip holds the exact text
            // that onFailed writes, the check is re-run. Its success callback clicks submit again,
            // so every validation repeats with the fresh result.
            if (vinCheckFailed) {
                if (findViewById<TextView>(R.id.tv_tip).text == "似乎已经断开网络链接") {
                    checkCompVehicleSupport(vin) {
                        findViewById<TextView>(R.id.sell_submit).performClick()
                    }
                }
                showToast(findViewById<TextView>(R.id.tv_tip).text.toString())
                return@onClick
            }
            // The engine number is required only while its row is visible. The online config and
            // the server check both control that visibility.
            if (findViewById<RelativeLayout>(R.id.ll_engine).visibility == View.VISIBLE && findViewById<EditText>(R.id.engine).text.isNullOrEmpty()) {
                showToast("请输入发动机号")
                return@onClick
            }
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                showToast("请同意《用户协议》")
                return@onClick
            }
            // Blocks submission while registration photos are still uploading, because submitOrder
            // sends only the URLs that are already available.
            if (findViewById<RegistrationUploadView>(R.id.registration_view).isUploading()) {
                showToast("图片正在上传")
                return@onClick
            }
            LoginManager.requireLogin(this@CompQueryActivity) {
                // The VIN is read again inside the lambda instead of reusing the local vin, so the
                // field's value when the lambda runs is what gets sent.
                submitOrder(findViewById<VinEditText>(R.id.et_vin).vin)
            }
        }
    }

    /**
     * Shared by the maintain text and its icon; both open the server's root URL.
     */
    private val maintainClickListener = View.OnClickListener {
        startActivity<SimpleWebViewActivity>("url" to "${DataLoader.getServerURL()}")
    }


    /**
     * Lazy and anchored on iv_head. Scan results and failed VIN checks both use it to show a
     * picture preview.
     */
    private val vinErrorPicPreview by lazy { VinPicPreviewPopup(findViewById(R.id.iv_head)) }

    private fun setupRegistrationUpload() {
        findViewById<RegistrationUploadView>(R.id.registration_view)
            .setCallback(object : RegistrationUploadView.PhotoCallback {
            override val activity: Activity
                get() = this@CompQueryActivity

            // Records a tracking event and always returns false, so this callback never reports
            // the screen as busy.
            override fun isBusy(): Boolean {
                Tracker().putParam("", "").onEvent("")
                return false
            }

            override fun showToast(msg: String) {
                this@CompQueryActivity.showToast(msg)
            }
        })
        // Any value other than 1 hides the space view, including a null compVehicleOrderPer.
        if (DataLoader.getOnlineInfo().compVehicleOrderPer?.registerShow != 1) {
            findViewById<View>(R.id.space).hide()

        }
    }

    /**
     * 前往我的订单
     */
    private fun goToMyOrder() {
        // "26" is the same type value used for the business info, the example report and the
        // payment screen.
        startActivity<MyOrderActivity>("flag" to "26")
    }


    private fun setupVinScan() {
        findViewById<ImageView>(R.id.iv_vin).onClick {
            findViewById<ScanTipsView>(R.id.scan_tips).dismiss()
            Tracker().putParam("", "").onEvent("")
            // onStart shows the loading dialog, and both outcomes dismiss it. On success, setting
            // the VIN triggers the text watcher and therefore the server check.
            VinOcrHelper.startVinScan(this@CompQueryActivity, "" ,"", object : VinOcrHelper.ScanCallback {
                override fun onSuccess(info: VinInfo) {
                    findViewById<VinEditText>(R.id.et_vin).setText(info.vin)
                    // A missing engine number clears the engine field instead of keeping the old
                    // value.
                    findViewById<EditText>(R.id.engine).setText(info.engine_num ?: "")
                    loadingDialog.dismiss()
                    vinErrorPicPreview.show(info.file?.absolutePath)
                }

                override fun onFailure(msg: String, filePath: String) {
                    loadingDialog.dismiss()
                    showToast("智能识别失败，请重试或核对输入")
                    vinErrorPicPreview.show(filePath)
                }

                override fun onStart() {
                    loadingDialog.setMessage("正在识别，请稍候...")
                    loadingDialog.show()
                }
            })
        }
        findViewById<VinEditText>(R.id.et_vin).addFormatWatcher(VinEditText.FormatTextWatcher(findViewById<VinEditText>(R.id.et_vin), object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                findViewById<ImageView>(R.id.vin_del).setVisible(editable.isNotEmpty())
                // At 17 characters the tip is cleared and the check starts with a no-op callback.
                // Its result arrives later and overwrites the tip and the flag.
                if (editable.length == 17) {
                    findViewById<TextView>(R.id.tv_tip).text = ""
                    checkCompVehicleSupport(editable.toString()) {}
                } else if (isEngineNoRequired()) {
                    if (editable.isEmpty()) {
                        findViewById<TextView>(R.id.tv_tip).text = "需要补充发动机号"
                    } else {
                        // The tip joins the typed length and the remaining count; for example, 10
                        // characters gives "10" then "7".
                        findViewById<TextView>(R.id.tv_tip).text = "${editable.length}${17 - editable.length}"
                    }
                } else {
                    // When the config does not require an engine number, any edit that leaves the
                    // VIN short of 17 characters hides the row again, undoing a show triggered by
                    // the server.
                    findViewById<RelativeLayout>(R.id.ll_engine).hide()
                    if (editable.isNotEmpty()) {
                        findViewById<TextView>(R.id.tv_tip).text = "${editable.length}${17 - editable.length}"
                    } else {
                        findViewById<TextView>(R.id.tv_tip).text = ""
                    }
                }
                // Runs on every edit, including right after a check is started, so the flag only
                // turns true again when a check result sets it.
                vinCheckFailed = false
            }
        }))

        findViewById<ImageView>(R.id.vin_del).onClick { findViewById<VinEditText>(R.id.et_vin).setText("") }
        // Runs after the watcher is attached, so a full VIN from the intent starts the check at
        // once.
        findViewById<VinEditText>(R.id.et_vin).setText(intent.getStringExtra( ""))
        findViewById<RelativeLayout>(R.id.ll_engine).apply {
            val onlineInfo = DataLoader.getOnlineInfo()
            // Initial visibility comes from the config; later VIN edits and check results may
            // change it.
            setVisible(onlineInfo.isNeedEngineNo)
        }
        // Handler() binds to the current thread's looper, which here is the main thread inside
        // onCreate.
        findViewById<EditText>(R.id.engine).addTextChangedListener(object : DebounceTextWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.engine_del).setVisible(s.isNullOrEmpty().not())
            }
        })
        findViewById<ImageView>(R.id.engine_del).onClick {
            findViewById<EditText>(R.id.engine).setText("")
        }
        // Falls back to an empty field when the launching intent has no engine_no extra.
        findViewById<EditText>(R.id.engine).setText(intent.getStringExtra(
            "engine_no") ?: "")
    }

    override fun onStart() {
        super.onStart()
        // The banner is requested again on every onStart, not just once.
        loadTopBanner()
    }

    override fun onResume() {
        super.onResume()
        // Each resume tries to fill the VIN from the clipboard, except while the agreement dialog
        // is open.
        if (agreementShown.not()) {
            ClipboardVinHelper.fillVinFromClipboard(findViewById(R.id.et_vin), this)
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<VinEditText>(R.id.et_vin).clearFocus()
        releaseHelpers()
    }

    /**
     * Set true by a rejected check or a network failure. Cleared by any VIN edit or a successful
     * check, and read by the submit handler.
     */
    private var vinCheckFailed = false
    private fun checkCompVehicleSupport(vin: String, callback: () -> Unit) {
        HttpHelper.newRequest(this).addParam( "", vin)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("util/eval/check_comp_vehicle_support")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<CompQueryVinCheckInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<CompQueryVinCheckInfo>?) {
                    if (HttpHelper.isSuccess(info).not()) {
                        vinCheckFailed = true
                        // On a rejected check the tip shows the server message, which may be null,
                        // and the preview popup is displayed.
                        findViewById<TextView>(R.id.tv_tip).text = info?.msg
                        vinErrorPicPreview.display()
                    } else {
                        vinCheckFailed = false
                        info!!.data.let {
                            findViewById<TextView>(R.id.tv_tip).text = info.msg
                            // When the config already requires an engine number, the row is
                            // visible, so the per-VIN flag is skipped and the tip keeps the server
                            // message.
                            if (isEngineNoRequired()) return@let
                            if (it.isNeedEngineNo) {
                                findViewById<RelativeLayout>(R.id.ll_engine).show()
                                findViewById<TextView>(R.id.tv_tip).text = "需要补充发动机号"
                            } else {
                                findViewById<RelativeLayout>(R.id.ll_engine).hide()
                            }
                        }
                        // The callback runs only after a successful check. This is how the submit
                        // retry re-clicks only once the VIN has passed.
                        callback()
                    }

                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    // The submit handler compares the tip against this exact text to decide
                    // whether to retry the check.
                    findViewById<TextView>(R.id.tv_tip).text = "似乎已经断开网络链接"
                    vinCheckFailed = true
                    vinErrorPicPreview.display()
                }
            })
    }

    private fun loadTopBanner() {
        BannerLoader.loadBanners(this, hashMapOf("position" to "comp_vehicle_query_top"), {
            val list = it.comp_vehicle_query_top
            // Only the first banner is used, and an empty or missing list leaves the header image
            // unchanged.
            if (list.isNullOrEmpty()) return@loadBanners
            val bean = list.first()
            val headImage = findViewById<ImageView>(R.id.iv_head)
            headImage.loadCircleImage(bean.image_url)
            // Without a link the image is shown but gets no click handler.
            if (StringUtils.isEmpty(bean.link)) {
                return@loadBanners
            }
            headImage.onClick {
                bean.event?.oneZhugeTrack()
                // need_login equal to 1 makes the route require login, and the event value is
                // passed through unchanged, null included.
                RouteBuilder.from(this@CompQueryActivity).url(bean.link).routeWithLogin(
                    bean.need_login == 1,
                    bean.event?.value.let { if (it == null) null else it }
                )
            }
        })
    }

    private fun submitOrder(vin: String) {
        // Submit is made unclickable until a response arrives, and both callbacks make it
        // clickable again.
        findViewById<TextView>(R.id.sell_submit).isClickable = false
        loadingDialog.show()
        HttpHelper.newRequest(this)
            .addParam("", vin)
            .apply {
                // The license picture path is added only when needsUpload accepts the trimmed VIN
                // text.
                if (VinLicenseHelper.needsUpload(findViewById<VinEditText>(R.id.et_vin).text.toString().trim())) {
                    addParam("", VinLicenseHelper.getLicenseModel().pic_path)
                }
            }
            .addParam(
                "engine_no",
                if (findViewById<RelativeLayout>(R.id.ll_engine).visibility != View.GONE) {
                    val text = findViewById<EditText>(R.id.engine)
                    if (!text.text.isNullOrEmpty())text.text.toString() else ""
                } else {
                    ""
                }
            )
            .addParam(
                "register_pic",
                TextUtils.join(",", findViewById<RegistrationUploadView>(R.id.registration_view).picsUrl)
            )
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .relativeToRoot()
            .setUrl("api/inception/comp_vehicle_query/query_authorized/order_create")
            .post(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(jsonObject: JsonObject) {
                    findViewById<TextView>(R.id.sell_submit).isClickable = true
                    val baseModel = BaseModel(jsonObject.toString())
                    if (baseModel.status) {
                        VinLicenseHelper.reset()
                        val data = baseModel.data
                        Tracker().putParam("", "").onEvent("")
                        // Opens the payment screen with the order id, price and type taken from
                        // the response data. When a result comes back, the subscriber opens the
                        // order list.
                        val subscription = RxKtResult.with(this@CompQueryActivity).start(
                            Intent(this@CompQueryActivity, CommonPayActivity::class.java),
                            "orderId" to JsonUtils.getString2(data, "order_id"),
                            "" to JsonUtils.getString2(data, ""),
                            "price" to JsonUtils.getString2(data, "price"),
                            "type" to "26"
                        ).subscribe {
                            goToMyOrder()
                        }
                        // Binding the subscription to this activity lets cancelActivity in
                        // onDestroy cancel it.
                        LifecycleScopes.bindToActivity(subscription, this@CompQueryActivity)

                        vinErrorPicPreview.scheduleDismiss()

                    } else {
                        showToast(baseModel.msg)
                    }
                    // The loading dialog is dismissed on both the success and the error-status
                    // branch.
                    loadingDialog.dismiss()
                }

                override fun onFailed(msg: String?) {
                    findViewById<TextView>(R.id.sell_submit).isClickable = true
                    showToast("似乎已经断开网络连接")
                    loadingDialog.dismiss()
                }
            })
    }

    override fun onDestroy() {
        // Cancels the bound subscriptions before the activity is torn down by super.onDestroy.
        LifecycleScopes.cancelActivity(this)
        super.onDestroy()
    }
}
