/*
 * Collects the details needed to price a car for guaranteed sale (model, first registration date,
 * mileage, city, body color and a driving-license photo), checks them and creates a pricing order.
 * The model fields and the date come from the launching intent and can be replaced through picker
 * activities started with RxKtResult. Those subscriptions are tied to the activity and cancelled
 * in onDestroy. loadCities fills cityInfos and the city text, and the city picker later offers
 * that same list. Taking a photo runs recognizeLicense, which fills checkPhotoBean and hides the
 * upload prompt. The submit check relies on both of these, and createOrder sends the checked
 * values and sends the user on according to the order status the server returns.
 */
package com.ralrevel.toc.module.keepSell

import com.privetor.util.UiHelper

import com.privetor.util.ImageUtils

import com.privetor.util.CommonUtils

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.LimitedCityActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.api.ApiClient
import com.privetor.component.HandlerTextWatcher
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.CityInfo
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.ModelInfo
import com.privetor.data.keepsell.KeepSellCheckPhotoBean
import com.privetor.data.keepsell.KeepSellOrderBean
import com.privetor.data.keepsell.KeepSellOrderListBean
import com.privetor.net.HttpHelper
import com.privetor.net.HttpRequests
import com.privetor.util.AnalyticsTracker
import com.privetor.util.PhotoUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.gson.GsonTypes
import com.branerio.result.RxKtResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 保卖定价
 */
class KeepSellActivity : NoFragmentActivity() {
    /**
     * Set from the launching intent or the model selector. Validation compares it as a string with
     * the brand_id found by license recognition.
     */
    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    /**
     * minRegYear and maxRegYear come from the chosen model and are passed to DateActivity to bound
     * the registration dates it offers.
     */
    private var minRegYear = 0
    private var maxRegYear = 0
    /**
     * The non-null cast in onCreate means it holds a value after creation, and later code
     * dereferences it with !!.
     */
    private var model: ModelInfo? = null
    private var brandName: String? = null
    private var seriesName: String? = null
    private var modelName: String? = null
    private var shdate: String? = null
    /**
     * Holds the popup most recently built by showPickerPopup. The cancel button and item clicks
     * dismiss whichever popup is stored here.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Receives messages from the HandlerTextWatcher on the mileage field. For an invalid input it
     * removes the last typed character, so the text "12a" becomes "12" with the cursor after the
     * "2".
     */
    private inner class MessageHandler : Handler() {
        override fun handleMessage(mess: Message) {
            when (mess.what) {
                // Only MSG_INVALID_INPUT messages are handled; any other code is ignored.
                HandlerTextWatcher.MSG_INVALID_INPUT -> {
                    // obj must be a non-empty String, since an empty one would make substring(0,
                    // -1) throw.
                    val `val` = mess.obj as String
                    findViewById<EditText>(R.id.xslicheng).setText(`val`.substring(0, `val`.length - 1))
                    // The trimmed text has length - 1 characters, so this index puts the cursor at
                    // its end.
                    findViewById<EditText>(R.id.xslicheng).setSelection(`val`.length - 1)
                }
            }
        }
    }

    /**
     * Created with the constructor, so it is bound to the looper of the thread that builds the
     * activity, the main thread. That is why it can edit the EditText directly.
     */
    private val messageHandler = MessageHandler()
    /**
     * The placeholder license image, shown while the recognized photo URL loads into iv_photo.
     */
    private val displayImageOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.uploading_driving_license)

    /**
     * Starts empty and is replaced as a whole by each successful recognition. Validation reads
     * brand_id and city_name from it, and createOrder reads license_pic, vin, car_no, engine_no
     * and vehicle_usage.
     */
    private var checkPhotoBean = KeepSellCheckPhotoBean()

    /**
     * The options shown by the color popup. The chosen entry is copied into sp_color and sent as
     * the color parameter.
     */
    private val carColorList = arrayListOf(
            "米色",
            "白色",
            "灰色",
            "红色",
            "棕色",
            "蓝色",
            "黄色",
            "紫色",
            "黑色",
            "橙色",
            "银色",
            "金色",
            "绿色"
    )
    /**
     * Appended to by loadCities and handed to LimitedCityActivity as the only cities the user may
     * pick from.
     */
    var cityInfos: ArrayList<CityInfo> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_sell)
        setupTitleBar("保卖定价", R.drawable.left_arrow, 0)
        (findViewById<View>(R.id.myTitle) as View).onClick { finish() }
        // Must exist before recognizeLicense runs, since that method shows and dismisses this
        // dialog.
        loadingDialog = LoadingDialog(this@KeepSellActivity)
        //获取车型信息
        brandId = intent.getIntExtra("brandId", 0)
        seriesId = intent.getIntExtra("seriesId", 0)
        // The extra "model" is required, because a missing one makes this non-null cast throw.
        model = intent.getSerializableExtra("model") as ModelInfo
        brandName = intent.getStringExtra("brandName")
        seriesName = intent.getStringExtra("seriesName")
        // The date and mile extras are optional and only prefill their fields when they are
        // non-empty.
        if (com.ralrevel.toc.util.StringUtils.isNotEmpty(intent.getStringExtra("date"))) {
            shdate = intent.getStringExtra("date")
            findViewById<TextView>(R.id.spshijian).text = shdate
        }
        if (com.ralrevel.toc.util.StringUtils.isNotEmpty(intent.getStringExtra("mile"))) {
            findViewById<EditText>(R.id.xslicheng).setText(intent.getStringExtra("mile"))
        }
        modelId = model!!.id
        modelName = model!!.name
        minRegYear = model!!.minRegYear
        maxRegYear = model!!.maxRegYear
        // A non-empty model text is the test, used both here and at submit, for whether a model
        // has been chosen.
        findViewById<TextView>(R.id.qcpinpai).text = model!!.name

        // Runs asynchronously, so the city text and cityInfos may still be empty while the user
        // starts using the screen.
        loadCities()

        findViewById<LinearLayout>(R.id.ll_qcpinpai).onClick {
            // The selector's result uses different extra keys ("modelInfo", "series_name") from
            // the launching intent ("model", "seriesName").
            val subscription = RxKtResult.with(this@KeepSellActivity)
                    .start(Intent(this@KeepSellActivity, CarSelectorActivity::class.java),
                            "category" to "assess",
                            "carSelectLevel" to Constant.CAR_SELECT_LEVEL_MODEL)
                    .subscribe({ intent ->
                        brandId = intent.getIntExtra("brandId", 0)
                        seriesId = intent.getIntExtra("seriesId", 0)
                        model = intent.getSerializableExtra("modelInfo") as ModelInfo
                        brandName = intent.getStringExtra("brandName")
                        seriesName = intent.getStringExtra("series_name")
                        modelId = model!!.id
                        modelName = model!!.name
                        minRegYear = model!!.minRegYear
                        maxRegYear = model!!.maxRegYear

                        findViewById<TextView>(R.id.qcpinpai).text = model?.name
                        // A registration date picked for the previous model may fall outside the
                        // new model's year range, so it is cleared and must be chosen again.
                        findViewById<TextView>(R.id.spshijian).text = ""

                        val backIntent = Intent()
                        backIntent.putExtra("modelInfo", model)
                        backIntent.putExtra("brandId", brandId)
                        backIntent.putExtra("seriesId", seriesId)
                        backIntent.putExtra("brandName", brandName)
                        backIntent.putExtra("series_name", seriesName)
                        // The new selection is sent back with the keys the
                        // selector used, so the caller can update its own state.
                        setResult(RESULT_OK, backIntent)
                    }, { it.printStackTrace() })
            // Binding ties the subscription to this activity, so LifecycleScopes.cancelActivity in
            // onDestroy can dispose of it.
            LifecycleScopes.bind(subscription, this@KeepSellActivity)
        }

        findViewById<LinearLayout>(R.id.ll_spshijian).onClick {
            if (findViewById<TextView>(R.id.qcpinpai).text.isEmpty()) {
                showMessage("请先选择车型")
            } else {
                val subscription = RxKtResult.with(this@KeepSellActivity)
                        .start(Intent(this@KeepSellActivity, DateActivity::class.java),
                                "title" to "选择上牌时间", "minRegYear" to minRegYear, "maxRegYear" to maxRegYear)
                        .subscribe({ intent ->
                            shdate = intent.getStringExtra("date")
                            findViewById<TextView>(R.id.spshijian).text = shdate
                        }, { it.printStackTrace() })
                LifecycleScopes.bind(subscription, this@KeepSellActivity)
            }
        }

        findViewById<LinearLayout>(R.id.ll_qccity).onClick {
            val subscription = RxKtResult.with(this@KeepSellActivity)
                    .start(Intent(this@KeepSellActivity, LimitedCityActivity::class.java),
                            "limitedCities" to cityInfos)
                    .subscribe({ intent ->
                        val cityName: String? = intent.getStringExtra("cityName")
                        // The city text decides the city and province ids sent for recognition and
                        // ordering. It must also equal the recognized city_name, so changing it
                        // after a photo can fail validation.
                        findViewById<TextView>(R.id.qccity).text = cityName
                    }, { it.printStackTrace() })
            LifecycleScopes.bind(subscription, this@KeepSellActivity)
        }

        findViewById<LinearLayout>(R.id.ll_color).onClick {
            // The popup writes the chosen color straight into sp_color.
            showPickerPopup("选择颜色", carColorList, findViewById<View>(R.id.sp_color) as TextView)
        }

        findViewById<RelativeLayout>(R.id.rl_photo).onClick {
            AnalyticsTracker.reportKeyValueEvent("进入拍照行驶证页面", "来源", "保卖定价")
            // A successful capture resets the preview to the placeholder and starts recognition.
            // Failure is only logged, and cancelling does nothing.
            PhotoUtil.takePhoto(this@KeepSellActivity, object : PhotoUtil.Callback {
                override fun onSuccess(file: File) {
                    findViewById<ImageView>(R.id.iv_photo).setImageResource(R.drawable.uploading_driving_license)
                    if (findViewById<LinearLayout>(R.id.ll_photo).visibility == View.GONE) {
                    }
                    recognizeLicense(file)
                    Log.e("wsj", file.absolutePath)
                }

                override fun onFailed(msg: String) {
                    Log.e("wsj", msg)
                }

                override fun onCancel() {

                }
            })
        }

        findViewById<LinearLayout>(R.id.lin_check).onClick {
            // Lets a tap anywhere on the row toggle the agreement checkbox.
            findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked
        }
        // The agreement starts as accepted, so the user has to untick it to be blocked at submit.
        findViewById<CheckBox>(R.id.checkbox).isChecked = true

        findViewById<TextView>(R.id.submit).onClick {
            MobclickAgent.onEvent(this@KeepSellActivity, "baomai_tiaojian_dingjia")
            baomai_tiaojian_dingjia()
        }

        findViewById<TextView>(R.id.tv_agreement).onClick {
            CommonUtils.openLink(DataLoader.getAggrementURL() + "/activity/sell_insurance.html", this@KeepSellActivity, "用户协议", false)
        }

        //监听行驶里程变化
        findViewById<EditText>(R.id.xslicheng).addTextChangedListener(HandlerTextWatcher(messageHandler))
        // Registration is needed for the sticky @Subscribe method, and the guard keeps a second
        // onCreate call from registering twice.
        if (!EventBus.getDefault().isRegistered(this@KeepSellActivity)) {
            EventBus.getDefault().register(this@KeepSellActivity)
        }
    }

    /**
     * Because the event is sticky, a KeepSellOrderListBean posted earlier is delivered as soon as
     * registration happens. The handler only removes it so it is not delivered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun fromOrderList(order: KeepSellOrderListBean) {
        EventBus.getDefault().removeStickyEvent(order)
    }

    //保卖定价按钮
    private fun baomai_tiaojian_dingjia() {
        // The checks run in a fixed order, and the first one that fails shows its message and
        // stops the submit. createOrder is reached only when all of them pass.
        if (findViewById<TextView>(R.id.qcpinpai).text.isEmpty()) {
            showMessage("请选择车辆型号")
            return
        }
        if (findViewById<TextView>(R.id.spshijian).text.isEmpty()) {
            showMessage("请选择首次上牌时间")
            return
        }
        if (findViewById<EditText>(R.id.xslicheng).text.isEmpty()) {
            showMessage("请输入行驶里程")
            return
        }
        val miles = CommonUtils.toFloat(findViewById<EditText>(R.id.xslicheng).text.toString().trim())
        // Accepted mileage is a whole number strictly between 0 and 100. For example "12" passes,
        // while "0", "100" and "abc" fail here, since an unparsable value is not above 0 only if
        // toFloat returns 0 or less for it.
        if (miles <= 0 || miles >= 100) {
            showMessage(getString(R.string.invalid_miles))
            return
        }
        // Refuses decimal input that passes the range check, so "12.5" is rejected here.
        if (findViewById<EditText>(R.id.xslicheng).text.toString().trim().contains(".")) {
            showMessage(getString(R.string.invalid_miles))
            return
        }

        if (findViewById<TextView>(R.id.sp_color).text.isEmpty()) {
            showMessage("请选择车身颜色")
            return
        }
        // ll_photo is hidden only in onLoadStart after a successful recognition, so a visible
        // prompt means no license has been recognized yet.
        if (findViewById<LinearLayout>(R.id.ll_photo).visibility == View.VISIBLE) {
            showMessage("请上传行驶证")
            return
        }
        if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
            showMessage("请同意《用户协议》")
            return
        }
        // Compares as strings: brandId 12 matches brand_id "12". Picking a model of another brand
        // after recognition makes this check fail.
        if ((brandId.toString() != checkPhotoBean.brand_id)) {
            showMessage("行驶证照片与已选择车辆品牌不符，请检查")
            return
        }
        // The selected city must match the city read from the license.
        if (findViewById<TextView>(R.id.qccity).text != checkPhotoBean.city_name) {
            showMessage("行驶证照片与车辆所在城市不符，请检查")
            return
        }
        createOrder()
    }

    //识别行驶证图片
    private fun recognizeLicense(file: File) {
        // The dialog is dismissed on network failure, on an error status, or when the recognized
        // image starts loading.
        loadingDialog.setMessage("正在识别，请稍候...")
        loadingDialog.show()
        // The stored coordinates are read as strings, with "0" used when none are stored.
        val longitude = dataLoader.load(this@KeepSellActivity, "Longitude", "0")
        val latitude = dataLoader.load(this@KeepSellActivity, "Latitude", "0")
        // Builds a multipart form with the photo file, the current brand, series and model ids,
        // and the city and province ids derived from the displayed city name.
        val builder: MultipartBody.Builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_type", "android")
                .addFormDataPart("mch_type", "che300_c2c")
                .addFormDataPart("app_version", CommonUtils.getVersionName(this@KeepSellActivity))
                .addFormDataPart("license_pic", file.name,
                        RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("brand_id", brandId.toString())
                .addFormDataPart("series_id", seriesId.toString())
                .addFormDataPart("model_id", model!!.id.toString())
                .addFormDataPart("city_id", Data.getCityID(findViewById<TextView>(R.id.qccity).text as String).toString())
                .addFormDataPart("prov_id", Data.getCityProvinceID(Data.getCityID(findViewById<TextView>(R.id.qccity).text as String)).toString())
                .addFormDataPart("longitude", longitude)
                .addFormDataPart("latitude", latitude)
        var requestBody: RequestBody = builder.build()

        // enqueue calls back on an OkHttp worker thread, so every UI change below is posted
        // through runOnUiThread.
        HttpRequests.newCall(HttpRequests.buildPostRequest(DataLoader.getServerURL() + "/api/lib/util/license/license_recognize", requestBody))
                .enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("wsj", "error")
                this@KeepSellActivity.runOnUiThread(object : Runnable {
                    public override fun run() {
                        showMessage("网络开小差了，请检查网络！")
                        loadingDialog.dismiss()
                    }
                })
            }

            @Throws(IOException::class)
            public override fun onResponse(call: Call, response: Response) {
                val res: ResponseBody? = response.body()
                // The body is read once here on the worker thread, so it is not parsed on the UI
                // thread.
                val data: String = res!!.string()

                val resCode: BaseModel = BaseModel(data)
                this@KeepSellActivity.runOnUiThread(object : Runnable {
                    public override fun run() {
                        if (resCode.status) {
                            val type = object : TypeToken<KeepSellCheckPhotoBean>() {}.type
                            // For a parameterized type that Gson treats as a wildcard, the raw
                            // type is used. Any other type goes through
                            // GsonTypes.removeTypeWildcards before fromJson.
                            val rawType: Type = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
                                type.rawType
                            } else {
                                GsonTypes.removeTypeWildcards(type)
                            }
                            // Replaces the previous recognition result entirely, including the
                            // brand and city used in validation.
                            checkPhotoBean = Gson().fromJson(resCode.data, rawType)
                            val urlpicFront = checkPhotoBean.license_pic
                            // onLoadStart does the follow-up work: it closes the dialog and hides
                            // the upload prompt. That hidden prompt is what lets submit pass its
                            // photo check. onLoadEnd does nothing.
                            ImageUtils.load(urlpicFront, findViewById<View>(R.id.iv_photo) as ImageView, displayImageOptions,
                                    object : ImageUtils.LoadCallback {
                                        public override fun onLoadStart() {
                                            loadingDialog.dismiss()
                                            hide(findViewById<LinearLayout>(R.id.ll_photo))
                                        }

                                        public override fun onLoadEnd() {

                                        }
                                    })
                        } else {
                            // On a non-success status the server's message is shown, and
                            // checkPhotoBean keeps its previous value.
                            loadingDialog.dismiss()
                            showMessage(resCode.msg)
                        }
                    }
                })
            }
        })
    }

    //创建订单
    private fun createOrder() {
        // The submit button is disabled until the request finishes, to stop duplicate orders. Both
        // callbacks turn it back on.
        findViewById<TextView>(R.id.submit).isClickable = false

        // An empty usage from recognition is sent as the default "非营运".
        var s = checkPhotoBean.vehicle_usage
        if (s.isEmpty()) {
            s = "非营运"
        }
        // The parameters come partly from the form and partly from checkPhotoBean. The city and
        // province ids and the province name are all looked up from the displayed city name.
        HttpHelper.newRequest(this).url("api/inception/order_authorized/ensure_sale_pricing_order_create")
                .host(ApiClient.getHost(ApiClient.INCEPTION_HOST))
                .param("brand_id", brandId.toString())
                .param("series_id", seriesId.toString())
                .param("model_id", modelId.toString())
                .param("brand_name", brandName)
                .param("series_name", seriesName)
                .param("model_name", modelName)
                .param("city_id", Data.getCityID(findViewById<TextView>(R.id.qccity).text as String).toString())
                .param("prov_id", Data.getCityProvinceID(Data.getCityID(findViewById<TextView>(R.id.qccity).text as String)).toString())
                .param("prov_name", Data.getCityProvinceName(Data.getCityID(findViewById<TextView>(R.id.qccity).text as String)))
                .param("city_name", findViewById<TextView>(R.id.qccity).text as String)
                .param("reg_date", findViewById<TextView>(R.id.spshijian).text.toString())
                .param("mileage", findViewById<EditText>(R.id.xslicheng).text.toString())
                .param("color", findViewById<TextView>(R.id.sp_color).text.toString())
                .param("license_pic", checkPhotoBean.license_pic)
                .param("vin", checkPhotoBean.vin)
                .param("car_no", checkPhotoBean.car_no)
                .param("engine_no", checkPhotoBean.engine_no)
                .param("vehicle_usage", s)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .post(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                    override fun onSuccess(obj: com.google.gson.JsonObject) {
                        findViewById<TextView>(R.id.submit).isClickable = true
                        // The JSON object is wrapped in a BaseModel to read status, msg and data.
                        val model = BaseModel(obj.toString())
                        if (model.status) {
                            val type = object : TypeToken<KeepSellOrderBean>() {}.type
                            val rawType: Type = if (type is ParameterizedType && GsonTypes.isWildcard(type)) {
                                type.rawType
                            } else {
                                GsonTypes.removeTypeWildcards(type)
                            }
                            val bean: KeepSellOrderBean = Gson().fromJson(model.data, rawType)
                            // Status "0" means the order is still being evaluated. "1" and "-1" go
                            // to payment, and "2" opens the finished report. Any other status does
                            // nothing.
                            when (bean.status) {
                                "0" -> showMessage("正在评估中，请勿重复提交")
                                "1", "-1" -> {
                                    AnalyticsTracker.reportKeyValueEvent("进入保卖定价支付页", "来源", "条件补充页")
                                    // Hands the order id, price and the form values to the payment
                                    // screen. A result from that screen opens the order list with
                                    // flag "keepSell".
                                    val subscription = RxKtResult.with(this@KeepSellActivity)
                                            .start(Intent(this@KeepSellActivity, KeepSellPayActivity::class.java),
                                                    "orderId" to bean.order_id,
                                                    "price" to bean.price,
                                                    "model_name" to modelName!!,
                                                    "city" to findViewById<TextView>(R.id.qccity).text.toString(),
                                                    "date" to findViewById<TextView>(R.id.spshijian).text.toString(),
                                                    "mile" to findViewById<EditText>(R.id.xslicheng).text.toString())
                                            .subscribe({
                                                startActivity<MyOrderActivity>("flag" to "keepSell")
                                            }, { it.printStackTrace() })
                                    LifecycleScopes.bind(subscription, this@KeepSellActivity)
                                }
                                "2" -> {
                                    CommonUtils.openLink(bean.report_url, this@KeepSellActivity, "保卖定价报告", false)
                                }
                            }
                        } else {
                            showMessage(model.msg)
                        }
                    }

                    override fun onFailed(error: String?) {
                        findViewById<TextView>(R.id.submit).isClickable = true
                        showMessage("似乎已经断开网络连接")
                    }
                })
    }

    /**
     * Shows options d in a grid popup and writes the choice into b. The entry equal to b's current
     * text is drawn as selected.
     */
    private fun showPickerPopup(title: String, d: List<String>, b: TextView) {
        // Hides the soft keyboard, which the mileage field may have opened, before the full-screen
        // popup appears.
        UiHelper.hideKeyboard(b)
        val inflater: LayoutInflater = LayoutInflater.from(this@KeepSellActivity)
        val view: View = inflater.inflate(R.layout.pop_color, null)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.findViewById<View>(R.id.cancel).setOnClickListener { popupWindow!!.dismiss() }
        (view.findViewById<View>(R.id.title) as TextView).text = title

        // A focusable full-screen popup. The transparent background drawable together with
        // setOutsideTouchable makes touches outside the content dismiss it.
        popupWindow = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true)
        popupWindow!!.setOutsideTouchable(true)
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val gridView = view.findViewById<View>(R.id.gv_pop) as GridView
        val adapter = object : AbstractListAdapter<String>(this@KeepSellActivity, d, R.layout.pop_car_color_item) {
            public override fun convert(holder: CommonViewHolder, item: String) {
                var tv_color: TextView = holder.getView(R.id.tv_color) as TextView
                holder.setText(R.id.tv_color, item)
                // An item is highlighted only when b is non-empty and its text equals the item
                // exactly.
                if (CommonUtils.isNotEmpty(b.getText().toString()) && item == b.getText().toString()) {
                    tv_color.setTextColor(getResources().getColor(R.color.orange))
                    tv_color.setBackgroundResource(R.drawable.radiob_new)
                } else {
                    tv_color.setTextColor(getResources().getColor(R.color.text2))
                    tv_color.setBackgroundResource(R.drawable.radio_default)
                }
            }
        }
        gridView.setAdapter(adapter)
        gridView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            public override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking the already selected entry just closes the popup; any other entry is
                // written into b first.
                if (d[position] == b.getText().toString()) {
                    popupWindow!!.dismiss()
                } else {
                    b.text = d[position]
                    popupWindow!!.dismiss()
                }
            }
        })


        //显示PopupWindow
        val rootView = findViewById<View>(R.id.sv_main) as ScrollView
        // Anchored to the main scroll view and placed at the bottom of the window.
        popupWindow!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    //加载有限城市
    private fun loadCities() {
        HttpHelper.newRequest(this).host(ApiClient.getHost(ApiClient.LIB_HOST))
                .url("api/lib/util/city/list_ensure_sale_pricing_city")
                .get(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                    override fun onSuccess(obj: com.google.gson.JsonObject) {
                        var s: String = obj.toString()
                        // A parse error stops the loop, but the cities already added stay in
                        // cityInfos.
                        try {
                            val json: JSONObject = JSONObject(s)
                            val code: Int = json.getInt("code")
                            // Any code other than 1 adds nothing, which leads to the default city
                            // below.
                            if (code == 1) {
                                val data: JSONObject = json.getJSONObject("data")
                                val initial: JSONArray = data.getJSONArray("initial")
                                val group: JSONObject = data.getJSONObject("group")
                                for (i in 0 until initial.length()) {
                                    val initialValue: String = initial.getString(i)
                                    val initialArr: JSONArray = group.getJSONArray(initialValue)
                                    for (j in 0 until initialArr.length()) {
                                        val cityInfo: JSONObject = initialArr.getJSONObject(j)
                                        val cityBean = CityInfo()
                                        cityBean.cityName = cityInfo.getString("name")
                                        cityBean.id = cityInfo.getInt("id")
                                        cityBean.initial = initialValue
                                        cityBean.setProvinceId(cityInfo.getInt("prov"))
                                        // The list is never cleared, so it only stays free of
                                        // duplicates because this runs once, from onCreate.
                                        cityInfos.add(cityBean)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Shows the stored initial city when it is in the list, and otherwise
                        // "南京". The loop writes the default on each entry that doesn't match until
                        // a match overrides it. For the list [A, B] with initial city B, A sets
                        // the default, then B sets "B" and the method returns.
                        if (cityInfos.isNotEmpty()) {
                            for (cityInfo in cityInfos) {
                                if (cityInfo.cityName == DataLoader.getInstance(applicationContext).initCity) {
                                    findViewById<TextView>(R.id.qccity).text = cityInfo.cityName
                                    // Returns from onSuccess, ending the search at the first
                                    // match.
                                    return
                                }
                                findViewById<TextView>(R.id.qccity).text = "南京"
                            }
                        } else {
                            findViewById<TextView>(R.id.qccity).text = "南京"
                        }
                    }

                    override fun onFailed(error: String?) {
                        super.onFailed(error)
                        // On a failed request the default city is shown, and cityInfos stays
                        // empty, so the city picker has nothing to offer.
                        findViewById<TextView>(R.id.qccity).text = "南京"
                    }
                })
    }

    /**
     * Unregisters from EventBus to match the registration in onCreate, and cancels every
     * RxKtResult subscription bound to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this@KeepSellActivity)) {
            EventBus.getDefault().unregister(this@KeepSellActivity)
        }
        LifecycleScopes.cancelActivity(this@KeepSellActivity)
    }
}
