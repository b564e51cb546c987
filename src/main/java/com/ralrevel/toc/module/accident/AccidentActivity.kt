/*
 * Collects a VIN, an engine number and registration pictures, creates an insurance-record order
 * and opens AccidentPayActivity with its id and price. The VIN can be typed with its own keyboard
 * or filled by VinOcrHelper scanning; the optional vin and engine_no extras prefill both fields.
 * submit checks fields in order and shows the first problem as a toast; only when all pass does
 * createOrder send the request, with one loading dialog covering both the scan and the order
 * request.
 */
package com.ralrevel.toc.module.accident

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.component.query.RegistrationUploadView
import com.ralrevel.toc.keyboard.EngineKeyboardPanel
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.ToastUtil
import com.privetor.data.VinInfo
import org.jetbrains.anko.startActivity

/**
 * 保险查询（出险记录）：填车架号、发动机号、上传行驶证 → 下单 → AccidentPayActivity 支付。
 * 入参 vin、engine_no 非必填（重新查询时带上）
 */
class AccidentActivity : BaseActivity() {

    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accident_vehicle)
        loadingDialog = LoadingDialog(this)
        val vinInput = findViewById<VinEditText>(R.id.et_vin)
        val engineInput = findViewById<EditText>(R.id.engine)
        // Both helpers attach custom input panels to their fields; the instances are not kept
        // here.
        VinKeyboardHelper(this, vinInput)
        EngineKeyboardPanel(this, engineInput)
        findViewById<TextView>(R.id.tv_title).text = "保险查询"
        findViewById<View>(R.id.icon1).setOnClickListener { finish() }
        // No extra listener is passed for the scan tips.
        findViewById<ScanTipsView>(R.id.scan_tips).setup(this, null)
        // A missing extra leaves the field empty.
        vinInput.setText(intent.getStringExtra("vin") ?: "")
        engineInput.setText(intent.getStringExtra("engine_no") ?: "")
        findViewById<View>(R.id.iv_vin).setOnClickListener {
            // The tips are closed before scanning starts.
            findViewById<ScanTipsView>(R.id.scan_tips).dismiss()
            VinOcrHelper.startVinScan(this, "", "", object : VinOcrHelper.ScanCallback {
                override fun onStart() = loadingDialog.show()

                override fun onSuccess(info: VinInfo) {
                    loadingDialog.dismiss()
                    // Only the VIN from the scan is used; other fields of VinInfo are ignored.
                    vinInput.setText(info.vin)
                }

                // The file path of the failed scan is not used.
                override fun onFailure(msg: String, filePath: String) {
                    loadingDialog.dismiss()
                    ToastUtil.show(this@AccidentActivity, msg)
                }
            })
        }
        findViewById<View>(R.id.sell_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        // Spaces are stripped before counting, so "LSV 1234..." is checked by its characters only
        // and must come to exactly 17.
        val vin = findViewById<VinEditText>(R.id.et_vin).text.toString().replace(" ", "")
        val engineNo = findViewById<EditText>(R.id.engine).text.toString().trim()
        val registration = findViewById<RegistrationUploadView>(R.id.registration_view)
        when {
            vin.length != 17 -> ToastUtil.show(this, "请输入完整车架号")
            engineNo.isEmpty() -> ToastUtil.show(this, "请输入发动机号")
            // Submitting waits until the registration upload finishes, so register_pic holds every
            // uploaded picture.
            registration.isUploading() -> ToastUtil.show(this, "行驶证正在上传，请稍候")
            else -> createOrder(vin, engineNo, TextUtils.join(",", registration.getPicsUrl()))
        }
    }

    /**
     * registerPic is the picture URLs joined with commas; with no pictures it is an empty string.
     */
    private fun createOrder(vin: String, engineNo: String, registerPic: String) {
        loadingDialog.show()
        HttpHelper.newRequest(this)
            .addParam("vin", vin)
            .addParam("engine_no", engineNo)
            .addParam("register_pic", registerPic)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("api/inception/order_authorized/insurance_order_create")
            .relativeToRoot()
            .post(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(obj: JsonObject?) {
                    loadingDialog.dismiss()
                    // The response is reparsed through its string form; a null body goes to
                    // BaseModel as a null string.
                    val model = BaseModel(obj?.toString())
                    // A false status shows the server message and opens nothing.
                    if (!model.status) {
                        ToastUtil.show(this@AccidentActivity, model.msg)
                        return
                    }
                    // The tracking event is sent before the pay page opens.
                    Tracker().putParam("来源", "保险查询页面").onEvent("进入保险查询支付页面")
                    // Order id and price are read from data as strings; the VIN is passed along.
                    startActivity<AccidentPayActivity>(
                        "orderId" to JsonUtils.getString2(model.data, "order_id"),
                        "price" to JsonUtils.getString2(model.data, "price"),
                        "vin" to vin
                    )
                }

                override fun onFailed(msg: String?) {
                    loadingDialog.dismiss()
                    ToastUtil.show(this@AccidentActivity, msg)
                }
            })
    }
}
