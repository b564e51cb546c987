/*
 * Runs a mortgage-status check order: the user supplies a VIN (typed, pasted or read by the
 * camera), a plate number, a car type and, when the server asks for it, a mortgage status, then
 * submits an order and goes on to payment. loadConfigs fetches the car-type and status lists that
 * the two pickers read. Each complete VIN is checked by checkVin, which writes the tip text and
 * the vinInvalid flag that the submit handler reads later. carTypeId, mortgageStatus and
 * uploadTaskId are filled by pickers, config loading or the scanner, and createOrder sends them.
 * After a successful order the payment screen is started, and when it returns the order list
 * opens.
 */
package com.ralrevel.toc.module.mortgage

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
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
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.NewVinInfo
import com.privetor.data.mortgage.MortgageStateInfo
import com.privetor.net.HttpHelper
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.privetor.util.UiHelper
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.PopupHelper
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.helper2.VinRecognizer
import com.ralrevel.toc.keyboard.PlateKeyboardPanel
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.cancelActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import com.google.gson.JsonObject
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 抵押状态核验
 */
class MortgageStateActivity : NoFragmentActivity() {
    /**
     * Keyboard helpers for the VIN and plate fields, created in onCreate once the layout exists;
     * releaseHelpers hides both before popups, scanning and submit validation.
     */
    private var vinInputHelper: VinKeyboardHelper? = null
    private var plateInputHelper: PlateKeyboardPanel? = null
    /**
     * True only while the agreement dialog is on screen and not yet accepted; onResume skips the
     * clipboard VIN fill while it is true.
     */
    private var agreed: Boolean = false
    /**
     * Set true when the server rejects the VIN or the check request fails. Every edit resets it to
     * false, so submit is blocked only for the exact text that failed.
     */
    private var vinInvalid: Boolean = false

    /**
     * Lazy, so findViewById runs only after setContentView. It shows the scanned photo after
     * recognition and is displayed again whenever a VIN check fails.
     */
    private val vinErrorPicPreview: VinPicPreviewPopup by lazy {
        VinPicPreviewPopup(findViewById<ImageView>(R.id.iv_head))
    }
    /**
     * Both lists are filled by loadConfigs. Each entry has a display name and an id, and the
     * pickers map the chosen name back to its id.
     */
    private val carTypes = ArrayList<MortgageStateInfo.CarTypeInfo>()
    private val mortgageStatuses = ArrayList<MortgageStateInfo.CarTypeInfo>()
    /**
     * Ids sent as car_type and mortgage_status. An empty value means nothing has been picked, and
     * submit validation rejects it.
     */
    private var carTypeId = ""
    private var mortgageStatus = ""
    /**
     * Preference key; once it is stored as true, the agreement dialog is skipped on later visits.
     */
    private val confirmKey = "mortgage_has_confirm"
    private val agreeUrl: String by lazy {
        DataLoader.getServerURL() + "/h5pages/H5pages/carMortgageVerificationAgreementPer"
    }
    /**
     * One listener shared by both help views, opening the help page in the web view screen.
     */
    private val maintainClickListener = View.OnClickListener {
        startActivity<SimpleWebViewActivity>(
            "url" to DataLoader.getServerURL() + "/h5pages/H5pages/where_vin"
        )
    }
    /**
     * Filled only from a successful camera scan and sent with the order; it stays empty if the VIN
     * is typed in.
     */
    private var uploadTaskId = ""
    /**
     * A non-empty id from the caller makes the screen skip the photo step and prefill from the
     * intent; it is also sent as old_order_id.
     */
    private val oldId: String by lazy { intent.getStringExtra("old_id") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortgage_state)
        // Both helpers take views, so they must be created after setContentView.
        vinInputHelper = VinKeyboardHelper(this, findViewById<VinEditText>(R.id.et_vin))
        plateInputHelper = PlateKeyboardPanel(this, findViewById<EditText>(R.id.et_car_plate))

        // Must be assigned before setupViews, because scanner callbacks and createOrder use this
        // dialog.
        loadingDialog = LoadingDialog(this)

        // Title & Hardcode text
        findViewById<TextView>(R.id.tv_title).text = "抵押状态核验"
        findViewById<TextView>(R.id.right).text = "查询记录"

        // Tagline built from a plain prefix, a colored and sized amount span from UiHelper, and a
        // plain suffix.
        val builder = SpannableStringBuilder()
        builder.append("一次查询=成功避免")
        builder.append(UiHelper.buildColoredText("25万元", -39424, 20))
        builder.append("的损失")
        findViewById<TextView>(R.id.append_text).text = builder

        // Behavior setup
        setupViews()

        // The dialog shows first. loadConfigs runs here without a callback, only to preload the
        // lists and preselect the first car type.
        showAgreementDialog()
        loadConfigs()
    }

    // ======================== Data Loading ========================
 
    private fun loadConfigs(callback: (() -> Unit)? = null) {
        // If already loaded once
        if (findViewById<RelativeLayout>(R.id.rl_state).visibility == View.VISIBLE) {
            // While the status row is visible, both lists must be cached to skip the fetch;
            // otherwise car types alone are enough. Example: row visible, car types loaded,
            // statuses empty, so a new fetch is made.
            if (carTypes.isNotEmpty() && mortgageStatuses.isNotEmpty()) {
                 callback?.invoke()
                 return
            }
        } else if (carTypes.isNotEmpty()) {
            callback?.invoke()
            return
        }
        
        // Fetch it
        HttpHelper.newRequest(this)
            .withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .setUrl("car_mortgage/configs")
            .get(object : HttpHelper.ResultCallback<JsonObjectInfo<MortgageStateInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<MortgageStateInfo>?) {
                    onConfigLoaded(info)
                }

                private fun onConfigLoaded(info: JsonObjectInfo<MortgageStateInfo>?) {
                    // Failure paths only toast and leave the lists as they were, so the next
                    // picker tap fetches again.
                    if (!HttpHelper.isSuccess(info)) {
                        showToast(info?.msg)
                        return
                    }
                    val data = info?.data ?: return
                    val types = data.carType
                    if (types.isNullOrEmpty()) {
                        showToast(info.msg)
                        return
                    }
                    // The first car type is preselected unless one is already set, so carTypeId
                    // is non-empty after any successful load.
                    if (carTypeId.isEmpty()) {
                        findViewById<TextView>(R.id.tv_car_type).text = types[0].name
                        carTypeId = types[0].id
                    }
                    // The lists are cleared before refilling, so a repeat fetch does not duplicate
                    // picker entries.
                    carTypes.clear()
                    carTypes.addAll(types)
                    
                    // The server's isShow flag decides whether the status row appears. Submit and
                    // the cache check both test that row's visibility, so this flag also decides
                    // whether a status is required.
                    if (data.isShow) {
                        findViewById<RelativeLayout>(R.id.rl_state).show()
                        mortgageStatuses.clear()
                        mortgageStatuses.addAll(data.mortgageStatus)
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_state).hide()
                    }
                    // The callback runs only on this success path, so a failed load never opens a
                    // picker.
                    callback?.invoke()
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    // The server message is ignored on transport failure and a fixed network toast
                    // is shown.
                    showToast("网络开小差了，请检查网络")
                }
            })
    }

    // ======================== Actions ========================

    private fun showAgreementDialog() {
        // The dialog shows only until the user has once accepted with the message read.
        if (PrefsUtil.getBoolean(this, confirmKey, false)) return
        agreed = true
        val dialog = VinAgreeDialogFragment()
        val bundle = Bundle()
        val content = HashMap<String, String>()
        content["《用户协议》"] = agreeUrl
        bundle.putSerializable("content", content)
        dialog.arguments = bundle
        // The listener is attached right after show(). A close result ends the activity. Otherwise
        // agreed is cleared, the clipboard fill runs and, if isMessageRead, the confirmation is
        // saved.
        dialog.show(supportFragmentManager, "MORTGAGE_DIALOG")
        dialog.setListener(object : VinAgreeDialogFragment.AgreeListener {
            override fun onResult(isMessageRead: Boolean, isClose: Boolean) {
                if (isClose) {
                    finish()
                } else {
                    agreed = false
                    showVinKeyboard()
                    if (isMessageRead) {
                        PrefsUtil.putBoolean(this@MortgageStateActivity, confirmKey, true)
                    }
                }
            }
        })
    }

    private fun setupViews() {
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }
        
        findViewById<TextView>(R.id.right).onClick {
            // The query-records link opens the order list only after LoginManager confirms a
            // login.
            LoginManager.requireLogin(this@MortgageStateActivity) {
                openMyOrders()
            }
        }

        setupVinInput()
        
        findViewById<TextView>(R.id.tv_agreement).onClick {
            startActivity<SimpleWebViewActivity>("url" to agreeUrl)
        }
        
        // The whole row toggles the checkbox, not just the box itself.
        findViewById<LinearLayout>(R.id.lin_check).onClick {
             val cb = findViewById<CheckBox>(R.id.checkbox)
             cb.isChecked = !cb.isChecked
        }
        
        findViewById<TextView>(R.id.maintain_tv).setOnClickListener(maintainClickListener)
        findViewById<ImageView>(R.id.maintain).setOnClickListener(maintainClickListener)

        findViewById<TextView>(R.id.tv_example).onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/carMortgageStatePer?report_type=sample")
        }

        findViewById<TextView>(R.id.sell_submit).onClick {
            // Keyboards are hidden first. Checks then run in order (photo step, VIN presence,
            // length, tip text, server result, plate, status, car type, agreement), and the first
            // failing one toasts and stops.
            releaseHelpers()
            
            if (findViewById<View>(R.id.layout_photo).visibility == View.VISIBLE) {
                showToast("请上传行驶证图片")
                return@onClick
            }

            val vin = findViewById<VinEditText>(R.id.et_vin).getVin()
            if (vin.isEmpty()) {
                showToast("请输入车架号")
                return@onClick
            }
            // The VIN must be exactly 17 characters. It is also refused while the tip text, which
            // checkVin fills from the server message, contains the word tested here.
            if (vin.length != 17 || findViewById<TextView>(R.id.tv_tip).text.contains("正确")) {
                showToast("请输入正确的车架号")
                return@onClick
            }
            // The server result is kept from the last completed check of this text.
            if (vinInvalid) {
                // Retry the check when the previous one failed for lack of network
                if (findViewById<TextView>(R.id.tv_tip).text == "似乎已经断开网络连接") {
                    // Only the network-failure tip triggers a new check. If it succeeds, the
                    // callback clicks submit again to rerun all checks; the toast below still
                    // shows the current tip at once.
                    checkVin(vin) {
                        findViewById<TextView>(R.id.sell_submit).performClick()
                    }
                }
                showToast(findViewById<TextView>(R.id.tv_tip).text.toString())
                return@onClick
            }

            val plate = findViewById<EditText>(R.id.et_car_plate).text.toString()
            if (plate.isEmpty()) {
                showToast("请输入车牌号")
                return@onClick
            }
            if (!CommonUtils.isValidEntry(plate)) {
                showToast("请输入正确的车牌号")
                return@onClick
            }
            // A status is required only when the status row is visible.
            if (findViewById<RelativeLayout>(R.id.rl_state).visibility == View.VISIBLE &&
                mortgageStatus.isEmpty()) {
                showToast("请选择抵押状态")
                return@onClick
            }
            if (carTypeId.isEmpty()) {
                showToast("请选择车辆类型")
                return@onClick
            }
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                showToast("您需要先同意并勾选用户协议")
                return@onClick
            }

            // The VIN is read again when the login callback runs, not captured before login.
            LoginManager.requireLogin(this@MortgageStateActivity) {
                createOrder(findViewById<VinEditText>(R.id.et_vin).getVin())
            }
        }

        findViewById<RelativeLayout>(R.id.rl_state).onClick {
            // The picker opens only after loadConfigs has the lists, either at once from cache or
            // after a successful fetch.
            loadConfigs {
                releaseHelpers()
                val names = ArrayList(mortgageStatuses.map { it.name })
                val tv = findViewById<TextView>(R.id.tv_state)
                PopupHelper.showColorPopup(this@MortgageStateActivity, "选择抵押状态", names, tv.text.toString()) { name ->
                    tv.text = name
                     // Linear search by name, where the first match wins on duplicates. If nothing
                     // matches, the label changes but the id keeps its old value.
                     for (type in mortgageStatuses) {
                         if (type.name == name) {
                             mortgageStatus = type.id
                             break
                         }
                     }
                }.showAtLocation(findViewById<LinearLayout>(R.id.ll_content), Gravity.BOTTOM, 0, 0)
            }
        }

        // Same flow as the status picker, for car types; the chosen id replaces the one
        // preselected by loadConfigs or set by the scanner.
        findViewById<RelativeLayout>(R.id.rl_car_type).onClick {
             loadConfigs {
                 releaseHelpers()
                 val names = ArrayList(carTypes.map { it.name })
                 val tv = findViewById<TextView>(R.id.tv_car_type)
                 PopupHelper.showColorPopup(this@MortgageStateActivity, "选择车辆类型", names, tv.text.toString()) { name ->
                    tv.text = name
                    for (type in carTypes) {
                        if (type.name == name) {
                            carTypeId = type.id
                            break
                        }
                    }
                 }.showAtLocation(findViewById<LinearLayout>(R.id.ll_content), Gravity.BOTTOM, 0, 0)
             }
        }
    }

    /**
     * Called on pause, before popups and scanning, and at the start of submit.
     */
    fun releaseHelpers() {
        vinInputHelper?.hide()
        plateInputHelper?.hidePanel()
    }

    private fun openMyOrders() {
        // Opens the order list, passing the same flag value that the scanner and payment calls
        // use.
        startActivity<MyOrderActivity>("flag" to "28")
    }

    private fun setupVinInput() {
         findViewById<ImageView>(R.id.iv_vin).onClick {
             releaseHelpers()
             // A tracking event is sent with its source before the camera opens.
             Tracker()
                 .putParam("来源", "抵押状态核验")
                 .onEvent("车架号统一识别页-拍行驶证")
             openVinScanner()
         }

         // The format watcher reacts to length. Example: 17 characters start a server check; 10
         // characters set the tip to 10 entered and 7 missing; 0 clears the tip.
         findViewById<VinEditText>(R.id.et_vin).addFormatWatcher(
             VinEditText.FormatTextWatcher(findViewById<VinEditText>(R.id.et_vin), object : SimpleTextWatcher() {
                 override fun afterTextChanged(editable: Editable?) {
                     if (editable == null) return
                     findViewById<ImageView>(R.id.vin_del).setVisible(editable.isNotEmpty())
                     if (editable.length == 17) {
                         findViewById<TextView>(R.id.tv_tip).text = "正在查询，请稍候..."
                         // Empty callback: a check started by typing only updates the tip text and
                         // vinInvalid.
                         checkVin(editable.toString()) {}
                     } else {
                         // The engine row is hidden whenever the VIN is not full length.
                         findViewById<RelativeLayout>(R.id.ll_engine).hide()
                         if (editable.isEmpty()) {
                             findViewById<TextView>(R.id.tv_tip).text = ""
                         } else {
                             findViewById<TextView>(R.id.tv_tip).text =
                                 "已输入" + editable.length + "位，还差" + (17 - editable.length) + "位"
                         }
                     }
                     // Reset after every edit. A check started above finishes later and may set
                     // the flag true again.
                     vinInvalid = false
                 }
             })
         )

         findViewById<ImageView>(R.id.vin_del).onClick {
             findViewById<VinEditText>(R.id.et_vin).setText("")
         }

         // Shows the plate delete icon only while the field has text.
         findViewById<EditText>(R.id.et_car_plate).addTextChangedListener(object : TextWatcher {
             override fun afterTextChanged(s: Editable) {
                 if (s.length > 0) {
                     findViewById<ImageView>(R.id.plate_del).show()
                 } else {
                     findViewById<ImageView>(R.id.plate_del).hide()
                 }
             }

             override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

             override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
         })

         findViewById<ImageView>(R.id.plate_del).onClick {
             findViewById<EditText>(R.id.et_car_plate).setText("")
         }

         // Called last, after the watchers are registered, so a prefilled 17-character VIN runs a
         // server check right away.
         fillFromIntent()
    }

    private fun openVinScanner() {
         // onStart shows the loading dialog, and both onSuccess and onFailure dismiss it.
         VinRecognizer.openVinCamera(this, object : VinRecognizer.VinCallback {
             override fun onSuccess(info: NewVinInfo) {
                 // Success moves from the photo step to the form. That also clears the photo-step
                 // block on submit and allows the clipboard fill.
                 findViewById<View>(R.id.layout_photo).hide()
                 findViewById<View>(R.id.layout_form).show()
                 uploadTaskId = info.getUploadTaskId() ?: ""
                 // Setting the text goes through the VIN watcher, so a 17-character result starts
                 // a server check.
                 findViewById<VinEditText>(R.id.et_vin).setText(info.getVin())
                 findViewById<EditText>(R.id.et_car_plate).setText(info.getPlate_num())
                 val type = info.getCarType()
                 // The recognized car type overrides any preselected or picked one, both its id
                 // and its label.
                 carTypeId = type.id
                 findViewById<TextView>(R.id.tv_car_type).text = type.name
                 loadingDialog.dismiss()
                 vinErrorPicPreview.show(info.getFile()?.absolutePath)
             }

             override fun onFailure(msg: String) {
                 loadingDialog.dismiss()
                 showToast(msg)
             }

             override fun onStart() {
                 loadingDialog.setMessage("正在识别，请稍候...")
                 loadingDialog.show()
             }
         }, "28")
    }

    // ======================== VIN Inputs ========================

    private fun fillFromIntent() {
        // Without an old id the screen starts on the photo step with the form hidden, and tapping
        // the photo area opens the scanner.
        if (oldId.isEmpty()) {
            findViewById<View>(R.id.layout_photo).show()
            findViewById<View>(R.id.layout_form).hide()
            findViewById<View>(R.id.layout_photo).onClick { openVinScanner() }
            return
        }

        findViewById<View>(R.id.layout_photo).hide()
        findViewById<View>(R.id.layout_form).show()
        // Prefilled from the caller's vin and car_number extras.
        findViewById<VinEditText>(R.id.et_vin).setText(intent.getStringExtra("vin"))
        findViewById<EditText>(R.id.et_car_plate).setText(intent.getStringExtra("car_number"))
    }

    override fun onStart() {
        super.onStart()
        // The banner is loaded on every onStart, so it refreshes when the user comes back.
        loadTopBanner()
    }

    override fun onResume() {
        super.onResume()
        // The clipboard fill runs on each resume unless the agreement dialog is still pending.
        if (!agreed) {
            showVinKeyboard()
        }
    }

    private fun showVinKeyboard() {
        // The clipboard is used only once the form is showing, that is when the photo step is
        // GONE.
        if (findViewById<View>(R.id.layout_photo).visibility == View.GONE) {
             ClipboardVinHelper.fillVinFromClipboard(findViewById<VinEditText>(R.id.et_vin), this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Keyboards are hidden whenever the screen leaves the foreground.
        releaseHelpers()
    }

    /**
     * The tip shows the server message. A false status or a failed request sets vinInvalid and
     * shows the photo preview; success clears the flag and runs the callback.
     */
    private fun checkVin(vin: String, callback: () -> Unit) {
        HttpHelper.newRequest(this)
            .addParam("vin", vin)
            .withParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("car_mortgage/check_vin")
            .get(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(message: JsonObject?) {
                    onCheckResult(message)
                }

                private fun onCheckResult(message: JsonObject?) {
                    // A null body shows the preview but leaves the tip and vinInvalid unchanged.
                    if (message == null) {
                        vinErrorPicPreview.display()
                        return
                    }
                    // BaseModel parses status, msg and data from the JSON text.
                    val vinRes = BaseModel(message.toString())

                    findViewById<TextView>(R.id.tv_tip).text = vinRes.msg

                    if (!vinRes.status) {
                        vinInvalid = true
                        vinErrorPicPreview.display()
                        return
                    }
                    vinInvalid = false
                    callback()
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    // Submit compares the tip against this exact text to decide whether to retry
                    // the check.
                    findViewById<TextView>(R.id.tv_tip).text = "似乎已经断开网络连接"
                    vinInvalid = true
                    vinErrorPicPreview.display()
                }
            })
    }

    // ======================== Network ========================

    private fun loadTopBanner() {
        val params = HashMap<String, String>()
        params["position"] = "car_mortgage_top"
        // Only the first banner for this position is used.
        BannerLoader.loadBanners(this, params, success = { banners ->
            val list = banners.car_mortgage_top
            if (!list.isNullOrEmpty()) {
                val bean = list[0]
                findViewById<ImageView>(R.id.iv_head).loadCircleImage(bean.getImage_url())
                // With no link the image is still shown, but no click handler is attached.
                if (StringUtils.isEmpty(bean.getLink())) return@loadBanners
                findViewById<ImageView>(R.id.iv_head).onClick {
                    bean.getEvent()?.oneZhugeTrack()
                    // Routes to the banner link, requiring login when need_login equals 1 and
                    // passing the event value along.
                    RouteBuilder.from(this@MortgageStateActivity)
                        .withUrl(bean.getLink())
                        .routeWithLogin(
                            bean.getNeed_login() == 1,
                            if (bean.getEvent()?.getValue() == null) null else bean.getEvent()?.getValue()
                        )
                }
            }
        })
    }

    private fun createOrder(vin: String) {
        // Submit is disabled while the request is in flight; both the success and failure paths
        // enable it again.
        findViewById<TextView>(R.id.sell_submit).isClickable = false
        loadingDialog.show()
        HttpHelper.newRequest(this)
            .addParam("vin", vin)
            .addParam("car_number", findViewById<EditText>(R.id.et_car_plate).text.toString())
            .addParam("car_type", carTypeId)
            .addParam("mortgage_status", mortgageStatus)
            .addParam("old_order_id", oldId)
            .addParam("upload_task_id", uploadTaskId)
            .withParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("car_mortgage/create_order")
            .post(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(message: JsonObject?) {
                    if (message == null) {
                        // A null body is handled through the same path as a network failure.
                        onFailed(null)
                        return
                    }
                    onCreateResult(message)
                }

                private fun onCreateResult(message: JsonObject) {
                    findViewById<TextView>(R.id.sell_submit).isClickable = true
                    val model = BaseModel(message.toString())
                    
                    // On success the payment screen starts with fields from the response data.
                    // RxKtResult waits for its result, opens the order list, and is bound to this
                    // activity's lifecycle.
                    if (model.status) {
                        val orderData = model.data
                        Tracker()
                            .putParam("来源", "抵押状态核验查询页")
                            .onEvent("进入抵押核验状态支付页")
                        RxKtResult.with(this@MortgageStateActivity)
                            .start(
                                Intent(
                                    this@MortgageStateActivity,
                                    CommonPayActivity::class.java
                                ),
                                "orderId" to JsonUtils.getString2(orderData, "order_id"),
                                "vin" to JsonUtils.getString2(orderData, "vin"),
                                "price" to JsonUtils.getString2(orderData, "price"),
                                "type" to "28"
                            )
                            .subscribe({ openMyOrders() }) { it.printStackTrace() }
                            .bindToActivity(this@MortgageStateActivity)
                    } else {
                        showToast(model.msg)
                    }
                    // The loading dialog closes in both branches.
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
        // cancelActivity runs before super.onDestroy.
        cancelActivity()
        super.onDestroy()
    }
}
