/*
 * Runs the accident-vehicle query screen: the user enters a VIN by custom keyboard, OCR scan,
 * intent extra or clipboard, and may add an engine number, a registration date and registration
 * photos. Once the VIN reaches 17 characters, checkVinOnServer validates it and sets vinNotMatch,
 * which every edit clears again. The submit handler checks local state, requires login, then
 * createOrder posts the order. It then opens CommonPayActivity, and when that returns,
 * openVerificationPage fetches the report URL and shows it in a web view. startAgreeDialog stops
 * onResume from pasting a clipboard VIN while the agreement dialog is still open.
 */
package com.ralrevel.toc.module.accident_vehicle

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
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
import com.privetor.data.VinInfo
import com.privetor.net.HttpHelper
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.JsonUtils
import com.privetor.util.UiHelper
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.component.query.RegistrationUploadView
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.DatePickerPopupFactory
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.keyboard.EngineKeyboardPanel
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.cancelActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.isEmpty
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.showPopupWindow
import com.branerio.result.startActivityWithResult
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_accident_vehicle.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class AccidentVehicleActivity : NoFragmentActivity() {
    // vin输入辅助控制类
    private var vinInputHelper: VinKeyboardHelper? = null

    //引擎输入辅助控制类
    private var engineInputHelper: EngineKeyboardPanel? = null
    //是否已经启动协议弹窗
    private var startAgreeDialog = false
    //vin号验证是否失败
    private var vinNotMatch = false
    //VIN错误图片预览
    private val vinErrorPicPreview by lazy { VinPicPreviewPopup(iv_head as ImageView) }
    //记录已经同意协议
    private val HAS_CONFIRM = "accident_vehicle_has_confirm"

    //协议链接
    private val agreeUrl by lazy { DataLoader.getServerURL()+"" }
    //注册日期
    private var registerDate = ""
    /**
     * Shared by the date picker's result callback, which writes tv_date, and by parseDate, which
     * reads tv_date back to preselect a date, so both sides always use the same pattern.
     */
    private val format by lazy { SimpleDateFormat("") }

    /**
     * The content view must be set before the helpers and listeners, because they reach views
     * through synthetic properties. loadingDialog must be assigned before any scan or order
     * callback calls show or dismiss on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accident_vehicle)
        vinInputHelper = VinKeyboardHelper(this, et_vin)
        engineInputHelper = EngineKeyboardPanel(this, engine)
        loadingDialog = LoadingDialog(this)
        scan_tips.setup(this, null)
        tv_title.text=""
        right.text=""


        // Builds the banner line as a plain prefix, a segment colored 0xFFFF6600 by UiHelper, and
        // a suffix, then sets it on append_text in one assignment.
        val builder = SpannableStringBuilder()
        builder.append("一次查询=成功避免")
        builder.append(UiHelper.buildColoredText("", 0xFFFF6600.toInt(), 20))
        builder.append("")
        findViewById<TextView>(R.id.append_text).text = builder
        bindListeners()
        showAgreementDialog()
    }

    /**
     * Hides both custom keyboard panels so they do not cover popups or stay open in the
     * background; it is called before submit, before the date picker opens, and from onPause.
     */
    private fun releaseHelpers() {
        vinInputHelper?.hide()
        engineInputHelper?.hide()
    }

    /**
     * 展示协议弹窗
     */
    private fun showAgreementDialog() {
        // The dialog is skipped only after a previous agreement was saved in prefs. Closing it
        // without agreeing and without quitting saves nothing, so it appears again on the next
        // launch.
        if (PrefsUtil.getBoolean(this,HAS_CONFIRM,false)) {
            return
        }
        // While this flag is true, onResume skips the clipboard fill; once the dialog returns
        // without quitting, the fill happens in the callback instead.
        startAgreeDialog = true
        val dialogFragment = VinAgreeDialogFragment()
        val bundle = Bundle()
        val map = HashMap<String,String>()
        map.put("《用户协议》",agreeUrl)
        bundle.putSerializable("content",map)
        dialogFragment.arguments = bundle
        dialogFragment.show(supportFragmentManager,"ACCIDENT_VEHICLE_DIALOG")
        dialogFragment.setListener(object : VinAgreeDialogFragment.AgreeListener{
            override fun onResult(agree: Boolean, quit: Boolean) {
                if (quit) {
                    finish()
                } else {
                    startAgreeDialog = false
                    ClipboardVinHelper.fillVinFromClipboard(et_vin, this@AccidentVehicleActivity)
                    if (agree) {
                        PrefsUtil.putBoolean(this@AccidentVehicleActivity,HAS_CONFIRM,true)
                    }
                }

            }

        })
    }

    /**
     * Wires every click and watcher once from onCreate; the VIN and registration setup run here
     * before the submit and date handlers are attached.
     */
    private fun bindListeners() {
        icon1.onClick { finish() }
        right.onClick {
            LoginManager.requireLogin(this@AccidentVehicleActivity) {
                openMyOrdersPage()
            }
        }
        setupRegistrationView()
        setupVinInput()
        tv_agreement.onClick { startActivity<SimpleWebViewActivity>("url" to agreeUrl) }
        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }
        maintain_tv.setOnClickListener(serverUrlClickListener)
        maintain.setOnClickListener(serverUrlClickListener)
        //如何查询
        tv_example.onClick{
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "")
        }
        //点击事件开始查询
        sell_submit.onClick {
            // Checks run in a fixed order: VIN length and tip, then the server VIN result, the
            // engine number, the agreement checkbox, and the photo upload. Only when all of them
            // pass does login run and the order get created.
            releaseHelpers()
            val inputVin = et_vin.vin
            if (inputVin.length != 17 || tv_tip.text.contains("")) {
                showToast("")
                return@onClick
            }
            // When the last check failed on the network, tv_tip holds the network message set in
            // onFailed, so the VIN is checked again. On a valid answer, performClick runs this
            // handler again with vinNotMatch already false. The toast is still shown right away.
            if (vinNotMatch) {
                if (tv_tip.text == "似乎已经断开网络连接") {
                    checkVinOnServer(inputVin) {
                        sell_submit.performClick()
                    }
                }
                showToast("${tv_tip.text}")
                return@onClick
            }
            if (ll_engine.visibility == View.VISIBLE) {
                if (engine.text.isNullOrEmpty()) {
                    showToast("请输入发动机号")
                    return@onClick
                }
            }
            if (!checkbox.isChecked) {
                showToast("请同意《用户协议》")
                return@onClick
            }

            if (registration_view.isUploading()) {
                showToast("图片正在上传")
                return@onClick
            }

            // The VIN is read again inside the login callback, so an edit made during login is the
            // one that gets submitted.
            LoginManager.requireLogin(this@AccidentVehicleActivity) {
                createOrder(et_vin.vin)
            }
        }

       //选择日期
        tv_date.onClick {
            releaseHelpers()
            // The first lambda sets up the picker from year 2000 and preselects today when tv_date
            // is empty, otherwise the date parsed from it. The second lambda shows the chosen date
            // and stores the formatted value in registerDate, which createOrder sends.
            val datePickerPopup = DatePickerPopupFactory.createDatePickerPopup(this@AccidentVehicleActivity,
                    { datePicker ->
                        val dateStr = tv_date.text.toString()
                        datePicker.setDate(Date())
                                .setStartYear(2000)
                                .selectDate(select(isEmpty(dateStr), Date(), parseDate(dateStr)))
                    },

                    { date, formatDate ->
                        tv_date.text = format.format(date)
                        registerDate = formatDate
                    })

            val datePopup = datePickerPopup
            datePopup.showPopupWindow(this@AccidentVehicleActivity, { },
                    ll_content, Gravity.BOTTOM)
        }
    }

    /**
     * Always returns a Date. Empty input gives the current time, and text that format cannot parse
     * is logged and also gives the current time, so the picker never gets a null date.
     */
    fun parseDate(formatTime: String): Date {
        if (isEmpty(formatTime)) {
            return Date()
        }
        return try {
            format.parse(formatTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /**
     * The callback gives the upload view this activity and its toasts. isBusy logs a tracking
     * event and always returns false.
     */
    private fun setupRegistrationView() {
        registration_view.setCallback(object : RegistrationUploadView.PhotoCallback {
            override val activity: Activity get() = this@AccidentVehicleActivity

            override fun showToast(msg: String) {
                this@AccidentVehicleActivity.showToast(msg)
            }

            override fun isBusy(): Boolean {
                Tracker().putParam("", "").onEvent("")
                return false
            }
        })
        val accidentOrder = DataLoader.getOnlineInfo().accidentOrder
        // The spacer stays visible only when the online config has an accidentOrder whose
        // registerShow is exactly 1; a null config or any other value hides it.
        if (accidentOrder == null || accidentOrder.registerShow != 1) hide(space)
    }

    /**
     * 打开订单页面
     */
    private fun openMyOrdersPage() {
        // Uses the same "25" code that createOrder passes as the pay type.
        startActivity<MyOrderActivity>("flag" to "25")
    }

    private fun setupVinInput() {
        iv_vin.onClick {
            scan_tips.dismiss()
            Tracker().putParam("", "").onEvent("")
            // onStart shows the loading dialog. Success fills the VIN and the engine number (null
            // becomes an empty string), and failure shows a toast. Both dismiss the dialog and
            // preview the captured image.
            VinOcrHelper.startVinScan(this@AccidentVehicleActivity, "", "", object : VinOcrHelper.ScanCallback {
                override fun onSuccess(info: VinInfo) {
                    et_vin.setText(info.vin)
                    engine.setText(info.engine_num ?: "")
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

        // Reaching 17 characters starts an asynchronous server check. Shorter input updates the
        // tip text and, when the config needs no engine number, hides the engine row. vinNotMatch
        // is reset on every change, and the check's response may set it again later.
        et_vin.addFormatWatcher(VinEditText.FormatTextWatcher(et_vin, object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                s.apply {
                    vin_del.setVisible(this.isNotEmpty())
                    if (this.length == 17) {
                        tv_tip.text = "正在查询，请稍候..."
                        checkVinOnServer(s.toString()) {}
                    } else if (!DataLoader.getOnlineInfo().isNeedEngineNo) { //为false表示不用输入发动机号
                        hide(ll_engine)
                        if (this.isEmpty())
                            tv_tip.text=""
                        else
                            tv_tip.text = "" + s.length + "" + (17 - s.length) + ""
                    } else {
                        if (this.isEmpty()) {
                            tv_tip.text="需要补充发动机号"
                        } else
                            tv_tip.text="" + s.length + "" + (17 - s.length) + ""
                    }
                    vinNotMatch = false
                }
            }
        }))
        vin_del.onClick { et_vin.setText("") }
        // The watcher is already attached, so a 17-character VIN from the intent starts the server
        // check at once.
        et_vin.setText(intent.getStringExtra(""))
        ll_engine.setVisible(DataLoader.getOnlineInfo().isNeedEngineNo)
        //发动机号输入时显示清除按钮
        engine.addTextChangedListener(object : DebounceTextWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                engine_del.setVisible(s?.isNotEmpty() ?: false)
            }
        })
        engine_del.onClick { engine.setText("") }
        engine.setText(intent.getStringExtra("engine_no") ?: "")
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen reloads the top banner.
        loadTopBanner()
    }

    override fun onResume() {
        super.onResume()
        if (!startAgreeDialog)
            // Skipped while the agreement dialog is pending, so a clipboard VIN is not pasted
            // behind it.
            ClipboardVinHelper.fillVinFromClipboard(et_vin, this)
    }

    override fun onPause() {
        super.onPause()
        // Clearing focus and hiding the panels keeps a custom keyboard from still showing when the
        // user returns.
        et_vin.clearFocus()
        releaseHelpers()
    }

    private fun checkVinOnServer(vin: String, onValid: () -> Unit) {
        // A null body only shows the error preview and leaves the tip and vinNotMatch as they
        // were. Otherwise the server message goes into tv_tip, and the status decides vinNotMatch
        // and whether onValid runs.
        HttpHelper.newRequest(this)
                .addParam("", vin)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("accident/check_vin")
                .get(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(json: JsonObject?) {
                        if (json == null) {
                            vinErrorPicPreview.display()
                            return
                        }
                        val model = BaseModel(json.toString())
                        tv_tip.text = model.msg
                        if (!model.status) {
                            vinNotMatch = true
                            vinErrorPicPreview.display()
                        } else {
                            vinNotMatch = false
                            onValid()
                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        // submit compares tv_tip with this exact text to decide whether to run the
                        // check again.
                        tv_tip.text="似乎已经断开网络连接"
                        vinNotMatch = true
                        vinErrorPicPreview.display()
                    }
                })
    }

    private fun loadTopBanner() {
        // Uses only the first item of a non-empty accident_top list. The image is always loaded,
        // but a click route is attached only when the item has a link, and login is required when
        // need_login is 1.
        BannerLoader.loadBanners(this, hashMapOf("position" to "accident_top"), { bannerInfo ->
            bannerInfo.accident_top?.takeIf { it.isNotEmpty() }?.first()?.apply {
                val bag = iv_head as ImageView
                bag.loadCircleImage(image_url)
                if (isEmpty(link))
                    return@loadBanners
                iv_head.onClick {
                    event?.oneZhugeTrack()
                    RouteBuilder.create(this@AccidentVehicleActivity).url(link)
                            .routeWithLogin(this@apply.need_login ==1, select(event?.value == null, null, event?.value))
                }
            }
        })
    }

    private fun openVerificationPage(orderId: String) {
        // On success, the report opens in a web view that expects an OK result, and when it
        // returns the VIN and date text are cleared. If fetching fails, the order list opens
        // instead.
        AccidentReportFetcher.fetchReportUrl(orderId, { reportUrl ->
            startActivityWithResult<SimpleWebViewActivity>("url" to reportUrl, "needResultOk" to true).subscribe({
                et_vin.setText("")
                tv_date.text=""
            }) { t -> t.printStackTrace() }.bindToActivity(this@AccidentVehicleActivity)
        }, {
            openMyOrdersPage()
        })
    }

    private fun createOrder(vin: String) {
        // Submit is disabled until either callback runs, so repeated taps cannot post the same
        // order twice.
        sell_submit.isClickable = false
        loadingDialog.show()
        HttpHelper.newRequest(this@AccidentVehicleActivity)
                .addParam("", vin)
                .addParam("register_date", registerDate)
                .addParam("register_pic", TextUtils.join(",", registration_view.getPicsUrl()))
                .addParam("engine_no",
                        if (ll_engine.visibility != View.GONE) {
                            if (engine.text == null || engine.text.length == 0) ""
                            else engine.text.toString()
                        } else
                            ""
                )
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("accident/create_order")
                .post(object : HttpHelper.ResultCallback<JsonObject>() {
                    // Both outcomes turn submit back on and dismiss the loading dialog. When
                    // status is true, the returned order id and price start the pay screen, and
                    // its result leads to openVerificationPage.
                    public override fun onSuccess(obj: JsonObject) {
                        sell_submit.isClickable = true
                        val model = BaseModel(obj.toString())
                        if (model.status) {
                            val data = model.data
                            Tracker().putParam("", "事故车查询页面").onEvent("进入事故车查询支付页面") //打统计
                            val orderId = JsonUtils.getString2(data, "order_id")
                            this@AccidentVehicleActivity.startActivityWithResult<CommonPayActivity>("orderId" to orderId, "" to JsonUtils.getString2(data, ""), "price" to JsonUtils.getString2(data, "price"), "type" to "25").subscribe({
                                openVerificationPage(orderId)
                            },
                                    { t -> t.printStackTrace() }).bindToActivity(this@AccidentVehicleActivity)
                            vinErrorPicPreview.scheduleDismiss()
                        } else {
                            showToast(model.msg)
                        }
                        loadingDialog.dismiss()
                    }

                    override fun onFailed(msg: String?) {
                        sell_submit.isClickable = true
                        showToast("似乎已经断开网络连接")
                        loadingDialog.dismiss()
                    }
                })
    }

    /**
     * This property initializer runs when the activity is constructed, before onCreate, so it is
     * already set when bindListeners attaches it to maintain_tv and maintain.
     */
    private val serverUrlClickListener = View.OnClickListener {
        this@AccidentVehicleActivity.startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "")
    }

    override fun onDestroy() {
        cancelActivity()
        super.onDestroy()
    }
}
