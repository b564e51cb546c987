/*
 * Runs the maintenance-record query screen. The user enters a 17-character VIN by typing it,
 * pasting it from the clipboard or scanning it, and an optional engine number; the screen then
 * checks whether the vehicle is supported and creates a paid order. The VIN watcher reformats the
 * input into space-separated groups, and once 17 characters are present it calls queryVinSupport.
 * That call sets vinSupported and networkError, and the submit button reads both flags. Submitting
 * requires login, then device registration, then order creation; depending on the server response,
 * it ends in a "previously queried" dialog or in the payment screen, followed by the order list.
 */
package com.ralrevel.toc.module.maintenance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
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
import com.privetor.component.HintFocusListener
import com.privetor.component.LoadingDialog
import com.privetor.data.DataLoader
import com.privetor.data.MtncOrder
import com.privetor.data.TwoInfo
import com.privetor.data.VinInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.net.RxTransformers
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.CommonUtils
import com.privetor.util.ImageUtils
import com.privetor.util.JsonUtils
import com.privetor.util.UiHelper
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.component.query.RegistrationUploadView
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.BusinessInfoHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.VinLicenseHelper
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.keyboard.EngineKeyboardPanel
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.branerio.result.RxActivityResult
import com.google.gson.JsonObject
import com.umeng.analytics.MobclickAgent
import rx.functions.Action1
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Screen state lives in the private fields plus the visibility of the engine-number row. Several
 * methods read that visibility to decide whether an engine number is required.
 */
class MaintenanceQueryActivity : NoFragmentActivity() {
    /** 已展示用户协议弹窗，避免重复弹出 */
    private var agreementShowing = false
    /** 车架号是否查询支持 */
    private var vinSupported: Boolean = false
    /** 车信息 */
    private val carInfo = TwoInfo()
    /**
     * Preference key that records a remembered agreement acceptance; showAgreementDialog reads it
     * and, when set, skips the dialog.
     */
    private val confirmKey = "mainten_has_confirm"
    /**
     * Created in onCreate and reached with `!!` by the scan, query and payment callbacks, so those
     * callbacks depend on onCreate having run first.
     */
    private var vinImageHelper: VinPicPreviewPopup? = null
    /** VIN 查询网络错误 */
    private var networkError: Boolean = false
    /** 用户协议地址 */
    private val agreementUrl = DataLoader.getAggrementURL() + "/activity/privacy_agreement.html"

    /**
     * 是否需要发动机号
     */
    private fun checkEngineNoRequired(): Boolean {
        // This server-side flag forces the engine row to show. When it is false, the VIN support
        // response decides instead.
        return DataLoader.getOnlineInfo().isNeedEngineNo
    }

    /**
     * The input listeners are attached before any text is set, so VinTextWatcher also formats the
     * VIN set from the intent further down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_maintenance_query)
        loadingDialog = LoadingDialog(this)
        setupInputListeners()
        setupRegistrationView()
        setupClickListeners()
        loadBanner()
        setupScanTipsAndText()
        // Shows the agreement dialog only when acceptance was never remembered. While it is open,
        // onResume does not read the clipboard.
        showAgreementDialog()

        setupRaisePriceMsg()

        //接管发动机键盘
        EngineKeyboardPanel(this, findViewById<EditText>(R.id.engine))

        //初始化外界传递过来的vin
        val vin = intent.getStringExtra("")
        // formatVin turns null into an empty string, so a missing extra clears the field instead
        // of failing.
        findViewById<EditText>(R.id.et_vin).setText(formatVin(vin))
        vinImageHelper = VinPicPreviewPopup(findViewById<ImageView>(R.id.iv_head))
        // Clears any licence state left over from earlier use, so needsUpload in submitOrder
        // reflects only this session.
        VinLicenseHelper.reset()
    }

    private fun setupRaisePriceMsg() {
        BusinessInfoHelper.bindBusinessInfo("3", findViewById(R.id.tv_raise_price_msg))
    }

    /**
     * 显示用户协议弹窗
     */
    private fun showAgreementDialog() {
        // A remembered acceptance skips the dialog entirely, and agreementShowing stays false.
        if (PrefsUtil.getBoolean(this@MaintenanceQueryActivity, confirmKey, false)) return
        agreementShowing = true
        val dialogFragment = VinAgreeDialogFragment()
        val bundle = Bundle()
        val texts = hashMapOf("《用户协议》" to agreementUrl)
        bundle.putSerializable("content", texts)
        dialogFragment.arguments = bundle
        dialogFragment.show(supportFragmentManager, "MAINTEN_DIALOG")
        // Choosing exit closes the screen. Otherwise the clipboard is read once here, because
        // onResume skipped that read while the dialog was open.
        dialogFragment.setListener(object : VinAgreeDialogFragment.AgreeListener {
            override fun onResult(remember: Boolean, exit: Boolean) {
                if (exit) {
                    finish()
                    return
                }
                agreementShowing = false
                ClipboardVinHelper.fillVinFromClipboard(findViewById(R.id.et_vin), this@MaintenanceQueryActivity)
                if (remember) {
                    PrefsUtil.putBoolean(this@MaintenanceQueryActivity, confirmKey, true)
                }
            }
        })
    }

    /**
     * 行驶证上传
     */
    private fun setupRegistrationView() {
        // The callback gives the upload view its host activity and toast output; isBusy always
        // reports false after logging an event.
        findViewById<RegistrationUploadView>(R.id.registration_view).setCallback(object : RegistrationUploadView.PhotoCallback {
            override val activity: Activity
                get() = this@MaintenanceQueryActivity

            override fun isBusy(): Boolean {
                Tracker().putParam("","").onEvent("")
                return false
            }

            override fun showToast(msg: String) {
                this@MaintenanceQueryActivity.showToast(msg)
            }
        })
        // Any value other than 1, including a missing mtncOrder, hides the spacer view.
        if (DataLoader.getOnlineInfo().mtncOrder?.registerShow != 1) {
            findViewById<View>(R.id.space).hide()
        }
    }

    /**
     * 回到页面时再次检测剪切板
     */
    override fun onResume() {
        super.onResume()
        // Reads the clipboard on every return to the screen, except while the agreement dialog is
        // still waiting for an answer.
        if (!agreementShowing) {
            ClipboardVinHelper.fillVinFromClipboard(findViewById(R.id.et_vin), this)
        }
    }


    private fun setupScanTipsAndText() {
        findViewById<ScanTipsView>(R.id.scan_tips).setup(this, null)
        // The agreement checkbox starts checked; submission stops with a toast if the user
        // unchecks it.
        findViewById<CheckBox>(R.id.checkbox).isChecked = true

        val builder = SpannableStringBuilder()
        builder.append("一次查询=成功避免")
                .append(UiHelper.buildColoredText("", 0xFFFF6600.toInt(), 20))
                .append("")

        val txtAppend = findViewById<TextView>(R.id.append_text)
        txtAppend.text = builder

        findViewById<View>(R.id.btn_agreemeng).setOnClickListener {
            CommonUtils.openLink(DataLoader.getServerURL() + "", this@MaintenanceQueryActivity, "", false)
        }
    }

    /**
     * 加载顶部banner
     */
    private fun loadBanner() {
        val ids = HashMap<String, String>()
        ids["position"] = "mtnc_query_top"
        // Only the first entry of mtnc_query_top is used. An empty or null list leaves the banner
        // image untouched.
        BannerLoader.loadBanners(this, ids, { bannerInfo: BannerInfo ->
            val top = bannerInfo.mtnc_query_top
            val bannerImg = findViewById<ImageView>(R.id.iv_head)
            // The click handler is added only when the banner has a link; need_login == 1 makes
            // routing go through login first.
            if (top != null && top.size > 0) {
                val banner = top[0]
                val options = ImageUtils.DisplayOptionsFactory
                        .forResource(R.drawable.maintenance_banner_moren)
                ImageUtils.load(banner.image_url, bannerImg, options)
                if (CommonUtils.isNotEmpty(banner.link)) {
                    bannerImg.setOnClickListener {
                        with(banner) {
                            val event = banner.getEvent()
                            // Sends the tracking event and passes its value to routing when the
                            // event is valid; otherwise routes with a null value.
                            if (null != event && event.notNulll()) {
                                event.oneZhugeTrack()
                                RouteBuilder.from(applicationContext).url(link).routeWithLogin(need_login == 1, event.value)
                            } else {
                                RouteBuilder.from(applicationContext).url(link).routeWithLogin(need_login == 1, null)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Sets up the VIN and engine fields, engine-row visibility, keyboards and the intent-supplied
     * VIN.
     */
    private fun setupInputListeners() {
        findViewById<EditText>(R.id.et_vin).addTextChangedListener(VinTextWatcher())
        findViewById<EditText>(R.id.engine).onFocusChangeListener = (HintFocusListener())
        // Shows the engine clear button only when the text is not blank. The watcher is debounced
        // through the activity handler.
        findViewById<EditText>(R.id.engine).addTextChangedListener(object : DebounceTextWatcher(handler) {
            override fun afterTextChanged(s: Editable) {
                findViewById<ImageView>(R.id.engine_del).setVisible(!CommonUtils.isBlank(s.toString()))
            }
        })
        //发动机号是否必填
        if (checkEngineNoRequired()) {
            findViewById<RelativeLayout>(R.id.ll_engine).visibility = View.VISIBLE
            val engineNo = intent.getStringExtra("engine_no")
            if (CommonUtils.isNotEmpty(engineNo)) {
                findViewById<EditText>(R.id.engine).setText(engineNo)
            }
        } else {
            findViewById<RelativeLayout>(R.id.ll_engine).visibility = View.GONE
        }
        // VIN 输入框键盘
        VinKeyboardHelper(this,
                findViewById(R.id.et_vin))
        // Uppercases the intent VIN before formatting it. An empty or missing value leaves the
        // field as it is.
        val vin1 = intent.getStringExtra("")
        //初始化外界传递过来的vin
        if (!TextUtils.isEmpty(vin1)) {
            findViewById<EditText>(R.id.et_vin).setText(formatVin(vin1.toUpperCase()))
        }
        // Replaces any focus listener set on the VIN field before this line.
        findViewById<EditText>(R.id.et_vin).onFocusChangeListener = HintToggleListener
    }

    companion object {

        /**
         * Checks that spaces sit at indices 4, 9 and 14, where formatVin puts them, counting only
         * positions the string reaches. For example, "ABCD" is true, "ABCD E" is true, and "ABCDE"
         * is false. Blank input is false.
         */
        fun isSpacedFormat(vin: String): Boolean {
            if (CommonUtils.isBlank(vin)) return false
            val length = vin.length
            if (length > 4 && vin[4] != ' ') return false
            if (length > 9 && vin[9] != ' ') return false
            return if (length > 14 && vin[14] != ' ') false else true
        }

        /**
         * Removes every space, then inserts one before the 5th, 9th and 13th characters. For
         * example, 17 characters become 20: "ABCDEFGHJKLMNPRST" gives "ABCD EFGH JKLM
         * NPRSTUV"-style groups of 4, 4, 4 and 5.
         */
        fun formatVin(vin: String?): String {
            if (vin == null) return ""
            val str = vin.replace(" ", "")
            val builder = StringBuilder()
            val length = str.length
            for (i in 0 until length) {
                // Because the spaces are inserted while walking the stripped string, they land at
                // output indices 4, 9 and 14.
                if (i == 4 || i == 8 || i == 12) {
                    builder.append(" ")
                }
                builder.append(str[i])
            }
            return builder.toString()
        }
    }

    /**
     * Stores the hint in the view's tag while the field has focus and restores it on blur. This
     * depends on focus being gained before it is lost.
     */
    private object HintToggleListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            val editText = v as EditText
            if (hasFocus) {
                editText.tag = editText.hint.toString()
                editText.hint = ""
            } else {
                editText.hint = editText.tag.toString()
            }
        }
    }

    /**
     * Keeps the VIN field uppercase and grouped, shows how many characters remain, and triggers
     * the support query when 17 characters are present.
     */
    private inner class VinTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            val strInput = s.toString()

            // Rewrites the text only when it is badly spaced or has lowercase letters. setText
            // re-enters this watcher with text that passes both checks, so the recursion stops
            // after one extra pass.
            if (strInput.isNotEmpty() && (!isSpacedFormat(strInput) || CommonUtils.hasLowerCase(strInput))) {
                var toUpperCase = strInput.toUpperCase()
                toUpperCase = formatVin(toUpperCase)
                // The cursor position is saved before setText, because setText moves the cursor.
                val editCursor = findViewById<EditText>(R.id.et_vin).selectionStart
                findViewById<EditText>(R.id.et_vin).setText(toUpperCase)
                // Moves the cursor to the end when the edit just crossed a group boundary or was
                // already at the end. For example, typing the 5th character gives "ABCD E" (length
                // 6) with the cursor at 5, and the cursor moves to 6, past the new space.
                if (toUpperCase.length == 6 && editCursor == 5 ||
                        toUpperCase.length == 11 && editCursor == 10 ||
                        toUpperCase.length == 16 && editCursor == 15 ||
                        editCursor >= toUpperCase.length) {
                    findViewById<EditText>(R.id.et_vin).setSelection(toUpperCase.length)
                } else {
                    findViewById<EditText>(R.id.et_vin).setSelection(editCursor)
                }
                // The re-entered call from setText has already done the tip update and query, so
                // this pass stops here.
                return
            }

            // Counts characters without spaces, so 17 means a full VIN whatever the grouping.
            val vin = strInput.replace(" ".toRegex(), "")
            findViewById<ImageView>(R.id.vin_del).setVisible(s.isNotEmpty())

            // Only an exact count of 17 starts the query. Longer input falls through to the
            // remaining-count tip.
            if (vin.length == 17) {
                //开始查询车型
                queryVinSupport(vin)
                return
            }
            // The tip combines the typed count with the remaining count, 17 - length. For example,
            // 10 typed characters give 10 and 7.
            if (vin.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_tip).text = "" + vin.length + "" + (17 - vin.length) + ""
                findViewById<TextView>(R.id.tv_tip).setTextColor(0xFF666666.toInt())
            } else {
                // With an empty VIN, the tip mentions the engine number only if the engine row is
                // currently visible.
                if (findViewById<RelativeLayout>(R.id.ll_engine).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.tv_tip).text = "需要补充发动机号"
                } else {
                    findViewById<TextView>(R.id.tv_tip).text = ""
                }
            }
        }
    }


    /**
     * Wires every button. The submit handler is throttled and runs checks in order before any
     * network call.
     */
    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }
        findViewById<TextView>(R.id.icon2).onClick {
            MobclickAgent.onEvent(this@MaintenanceQueryActivity, "view_maintenance_record")
            // Login runs before opening the order list with flag "3".
            LoginManager.startLogin(this@MaintenanceQueryActivity, object : ReportableEvent() {
                override fun run() {
                    val intent = Intent()
                    intent.setClass(this@MaintenanceQueryActivity, MyOrderActivity::class.java)
                            .putExtra("flag", "3")
                    startActivity(intent)
                }
            })
        }
        findViewById<ImageView>(R.id.vin_del).onClick { findViewById<EditText>(R.id.et_vin).setText("") }
        findViewById<ImageView>(R.id.engine_del).onClick { findViewById<EditText>(R.id.engine).setText("") }
        // Checks run in this order: full length, VIN support, engine number when its row is shown,
        // agreement checkbox, photo upload. The first failing check shows a toast and stops.
        findViewById<TextView>(R.id.query_submit).setThrottledClickListener {
            val vin = findViewById<EditText>(R.id.et_vin).text.toString().replace(" ", "")
            if (vin.length < 17) {
                showToast("")
                return@setThrottledClickListener
            }
            // After a network failure, submitting repeats the support query instead of proceeding.
            // A plain rejection repeats the tip text as a toast.
            if (!vinSupported) {
                if (networkError) {
                    queryVinSupport(vin)
                } else {
                    showToast(findViewById<TextView>(R.id.tv_tip).text.toString())
                }
                return@setThrottledClickListener
            }
            // The engine number is required whenever its row is visible, whether the row was
            // forced by configuration or revealed by the VIN check.
            if (findViewById<RelativeLayout>(R.id.ll_engine).visibility == View.VISIBLE) {
                if (CommonUtils.isBlank(findViewById<EditText>(R.id.engine).text.toString())) {
                    showToast("请输入发动机号")
                    return@setThrottledClickListener
                }
            }
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                showToast("请同意《用户协议》")
                return@setThrottledClickListener
            }
            if (findViewById<RegistrationUploadView>(R.id.registration_view).isUploading()) {
                showToast("图片正在上传")
                return@setThrottledClickListener
            }
            AnalyticsTracker.getInstance().trackRepairQueryClick()
            MobclickAgent.onEvent(this@MaintenanceQueryActivity, "maintenance_record_check")
            // Runs after login: device registration, then submitOrder(true).
            LoginManager.startLogin(this@MaintenanceQueryActivity, object : ReportableEvent() {
                override fun run() {
                    registerDevice()
                }
            })
        }
        findViewById<TextView>(R.id.tv_agreement).onClick { CommonUtils.openLink(agreementUrl, this@MaintenanceQueryActivity, "", false) }
        findViewById<LinearLayout>(R.id.ll_hide).onClick { findViewById<EditText>(R.id.et_vin).clearFocus() }
        findViewById<LinearLayout>(R.id.lin_check).onClick { findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked }
        findViewById<ImageView>(R.id.maintain).onClick { openVinHelp() }
        findViewById<TextView>(R.id.maintain_tv).onClick { openVinHelp() }
        // Dismisses the scan tip, then starts OCR. Results fill both fields, which also triggers
        // VinTextWatcher on the VIN.
        findViewById<ImageView>(R.id.iv_vin).onClick {

            findViewById<ScanTipsView>(R.id.scan_tips).dismiss()
            Tracker().putParam("","")
                .onEvent("")

            // onStart shows the loading dialog, and each outcome dismisses it.
            VinOcrHelper.startVinScan(this@MaintenanceQueryActivity, "", "", object : VinOcrHelper.ScanCallback {


                override fun onStart() {
                    loadingDialog.setMessage("正在识别，请稍候")
                    loadingDialog.show()
                }

                override fun onSuccess(path: VinInfo) {
                    findViewById<EditText>(R.id.et_vin).setText(path.vin)
                    findViewById<EditText>(R.id.engine).setText(path.engine_num)
                    loadingDialog.dismiss()
                    // The preview appears only when the result carries a file.
                    path.file?.let {
                        vinImageHelper!!.show(it.getAbsolutePath())
                    }
                }

                override fun onFailure(msg: String, file: String) {
                    loadingDialog.dismiss()
                    showToast(msg)
                    //展示识别失败的图片
                    vinImageHelper!!.show(file)
                }


            })
        }

    }

    private fun openVinHelp() {
        CommonUtils.openLink(DataLoader.getServerURL() + "", this@MaintenanceQueryActivity, "车架号在哪找", false)
    }

    /**
     * 注册设备后提交订单
     */
    private fun registerDevice() {
        // A false result stops here with a toast, and no order is created.
        dataLoader.registerDevice(this, object : DataLoader.RegisterCallBack {
            override fun onResult(aBoolean: Boolean) {
                if (aBoolean) {
                    submitOrder(true)
                } else {
                    showToast("网络开小差了，请检查网络！")
                }
            }
        })
    }


    /**
     * 提交订单Order
     */
    private fun submitOrder(checkReport: Boolean) {
        val submit = findViewById<TextView>(R.id.query_submit)
        // The button stays unclickable until either callback restores it, which blocks double
        // submission during the request.
        submit.isClickable = false
        loadingDialog.show()

        val submitMap = HashMap<String, String>()
        submitMap[""] = findViewById<EditText>(R.id.et_vin).text.toString().replace(" ", "")
        submitMap["check_license"] = "1"
        // A first submit sends "1". Resubmitting from the "previously queried" dialog sends "0".
        submitMap["check_report"] = if (checkReport) "1" else "0"
        // The engine number is sent only when its row is visible and the field is not empty.
        if (findViewById<RelativeLayout>(R.id.ll_engine).visibility == View.VISIBLE) {
            if (CommonUtils.isNotEmpty(findViewById<EditText>(R.id.engine).text.toString())) {
                submitMap["engine_no"] = findViewById<EditText>(R.id.engine).text.toString()
            }
        }
        val toString = findViewById<EditText>(R.id.et_vin).text.toString()
        // Attaches the uploaded licence picture path only when VinLicenseHelper says this VIN
        // needs it.
        if (VinLicenseHelper.needsUpload(toString.trim())) {
            submitMap[""] = VinLicenseHelper.getLicenseModel().pic_path
        }
        val path = findViewById<RegistrationUploadView>(R.id.registration_view).getPicsUrl()
        // Sends the registration photo URLs as one comma-separated string; an empty list gives an
        // empty string.
        submitMap["register_pic"] = TextUtils.join(",", path)

        // Runs the request on the IO scheduler and both callbacks on the main thread, because they
        // touch views.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/mtnc_order_create", submitMap)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(Action1<JsonObject> { response ->
                    submit.isClickable = true
                    loadingDialog.dismiss()
                    val baseJson = CommonUtils.parseBaseJson(response.toString())
                    if (baseJson.isStatus) {
                        val order = JsonUtils.fromJson(baseJson.data, MtncOrder::class.java) as MtncOrder
                        // An order for a VIN that was already queried opens the dialog instead of
                        // payment.
                        if (order.isQuered) {
                            showQueriedDialog(order)
                        } else {
                            // Licence state is cleared only on the path that goes to payment.
                            VinLicenseHelper.reset()
                            navigateToPay(order)
                        }
                    } else {
                        showToast(baseJson.msg)
                    }
                }, Action1<Throwable> {
                    submit.isClickable = true
                    loadingDialog.dismiss()
                    showToast(resources.getString(R.string.network_error_new))

                })
    }

    /**
     * 提交订单Order成功后展示dialog  -- 已被查询
     */
    private fun showQueriedDialog(order: MtncOrder) {
        // Not cancelable, so the user must pick a button. The negative button resubmits with
        // checkReport false, and the positive button opens the report URL in a web view.
        BaseDialogBuilder(this)
                .setNegativeText("")
                .setCancelable(false)
                .setNegativeListener(View.OnClickListener {
                    submitOrder(false)
                })
                .setPositiveText("")
                .setPositiveListener(View.OnClickListener {
                    startActivity(Intent(it.context, SimpleWebViewActivity::class.java).putExtra("url", order.getReportUrl()))
                }).setMessage("此车架号已于" + order.updateTime + "查询成功，您可以").create().show()

    }

    /**
     * 跳转到维保支付页面
     */
    private fun navigateToPay(order: MtncOrder) {
        AnalyticsTracker.reportKeyValueEvent("进入维保支付页面", "", "")
        // Opens payment for a result. Any result opens the order list for this order, and errors
        // are only printed.
        val subscribe = RxActivityResult.with(this@MaintenanceQueryActivity).start(Intent(this@MaintenanceQueryActivity, CommonPayActivity::class.java)
                .putExtra("orderId", order.getOrder_id())
                .putExtra("price", order.getPrice())
                .putExtra("", order.getVin())).
                subscribe(Action1<Intent> {
                    startActivity(Intent(this@MaintenanceQueryActivity, MyOrderActivity::class.java)
                            .putExtra("flag", "3")
                            .putExtra("order_id", order.getOrder_id()))
                }, Action1<Throwable> { e ->
                    e.printStackTrace()
                })

        // Ties the result subscription to the activity lifecycle.
        LifecycleScopes.bind(
            subscribe,
            this
        )
        // Schedules the VIN image preview to close as the screen moves on to payment.
        vinImageHelper!!.scheduleDismiss()
    }

    override fun onPause() {
        super.onPause()
        // Clearing focus restores the VIN hint through HintToggleListener.
        findViewById<EditText>(R.id.et_vin).clearFocus()
    }


    //查询车辆是否可以提供服务。
    private fun queryVinSupport(vin: String) {
        // Both flags are reset first, so a submit during the request is treated as unsupported and
        // not as a network error.
        vinSupported = false
        networkError = false
        findViewById<TextView>(R.id.tv_tip).text = "正在查询中，请稍候..."
        findViewById<TextView>(R.id.tv_tip).setTextColor(0xFF666666.toInt())
        val reqParams = HashMap<String, String>()
        reqParams[""] = vin
        reqParams["check_license"] = "1"
        // Sends the VIN with check_license "1"; the transformer handles threading for the
        // callbacks.
        ApiClient.postJson(true, ApiClient.TYPE_APP, "util/Eval/check_vin_support", reqParams)
                .compose(RxTransformers.transformer())
                .subscribe(Action1<JsonObject> { data ->
                    if (!data.getAsJsonPrimitive("status").getAsBoolean()) {
                        vinImageHelper!!.display()
                        //展示 车辆不支持的 ui
                        findViewById<TextView>(R.id.tv_tip).text = data.getAsJsonPrimitive("error").getAsString()
                        findViewById<TextView>(R.id.tv_tip).setTextColor(0xFFFF4433.toInt())
                    } else {
                        vinSupported = true
                        carInfo.main = data.getAsJsonPrimitive("series_name").getAsString()
                        //未强制要求发动机号时，按返回结果决定是否展示发动机号

                        if (!checkEngineNoRequired()) {
                            if (data.getAsJsonPrimitive("need_engine_no").getAsBoolean()) {
                                findViewById<RelativeLayout>(R.id.ll_engine).visibility = View.VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.ll_engine).visibility = View.GONE
                            }
                        }
                        // The tip text is replaced only if the response includes msg; otherwise
                        // the "querying" text stays.
                        if (data.getAsJsonPrimitive("msg") != null) {
                            findViewById<TextView>(R.id.tv_tip).text = data.getAsJsonPrimitive("msg").getAsString()
                            findViewById<TextView>(R.id.tv_tip).setTextColor(0xFF666666.toInt())
                        }
                    }

                }, Action1<Throwable> { throwable ->
                    networkError = true
                    var errorMsg: String?
                    errorMsg = resources.getString(R.string.network_error_new)
                    showToast(errorMsg)
                    vinImageHelper!!.display()
                    findViewById<TextView>(R.id.tv_tip).text = errorMsg
                    findViewById<TextView>(R.id.tv_tip).setTextColor(0xFFFF4433.toInt())
                })
    }

}
