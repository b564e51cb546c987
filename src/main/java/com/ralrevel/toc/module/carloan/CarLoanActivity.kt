/*
 * Runs the car-owner loan form. The user picks a city, loan channels and, when needed, a car, then
 * enters name, id number and phone, verifies the phone by SMS code and submits a signed request.
 * The selected channels live in channels, and calculateFlags ORs the option flags of every
 * selected channel. updateFormState, showLoanMoney, validateAndSubmitForm and buildSubmitParams
 * all read that mask to decide which rows are shown, checked and sent. onContentReady wires the
 * views and calls reloadAll. Changing the car or the city clears price and reruns loadLoanEval.
 */
package com.ralrevel.toc.module.carloan

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.api.ApiClient
import com.privetor.component.DebounceTextWatcher
import com.privetor.component.DrawableTextView
import com.privetor.component.ItemColorDecoration
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.ModelInfo
import com.privetor.data.VinInfo
import com.privetor.data.carloan.CarLoanIdenifyInfo
import com.privetor.data.carloan.CarloanChannelInfo
import com.privetor.data.carloan.CarloanRecordInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.component.carloan.AutoPollAdapter
import com.ralrevel.toc.component.carloan.AutoPollRecyclerView
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.CarLoanIdentifier
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.RequestSigner
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.VerCodeHelper
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.applySchedulers
import com.ralrevel.toc.util.bindActivity
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.util.getJsonInt
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.ifElse
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.loadRoundedImage
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.subscriptions
import com.ralrevel.toc.util.throttleClick
import com.common.crypt.Crypt
import com.branerio.result.startActivityWithResult
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

import java.io.File
import androidx.core.widget.NestedScrollView
import rx.functions.Action1
import rx.functions.Func1
import com.privetor.activity.BaseActivity
import com.privetor.data.Constant
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.isEmptyString
import com.ralrevel.toc.util.select
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class CarLoanActivity : NewBaseActivity() {
    /**
     * These are the selected channels. A freshly loaded list is added whole, so every channel
     * starts selected. Taps in the adapter then add or remove single items using
     * CarloanChannelInfo equality.
     */
    private val channels = mutableListOf<CarloanChannelInfo>()

    /**
     * These ids are set by the car selector or by the VIN check. modelId stays 0 after a VIN
     * check, which keeps the estimate from loading.
     */
    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    /**
     * The verification-code countdown is built in initCountDown, started by startVerCode and
     * cancelled in onDestroy.
     */
    private var timer: CountDownTimer? = null
    private var subscription: rx.Subscription? = null
    /**
     * This holds the intent price as a Float string, such as "12.5" for 12.5f. It is cleared
     * whenever the car or city changes, so later estimate requests send an empty eval_price.
     */
    private var price = ""
    /**
     * This is false while the countdown ticks. The phone watcher leaves the send button alone
     * until onFinish sets it back to true.
     */
    private var canResend = true
    /**
     * Holds the last shown estimate, or an empty string while "--" is shown. It is appended as the
     * price to the calculator page URL.
     */
    private var loanMoney: String = ""
    private val channelAdapter: RBAdapter<CarloanChannelInfo> by lazy(LazyThreadSafetyMode.NONE) {

        val displayMetrics = resources.displayMetrics
        // Tile size comes from the screen width. On a 1080 px screen, w = (196.36 + 0.5).toInt() =
        // 196 and h = (392 / 3.0 + 0.5).toInt() = 131.
        val w = (displayMetrics.widthPixels / 5.5F + 0.5f).toInt()
        val h = ((w * 2) / 3.0f + 0.5).toInt()
        // The variable is declared before it is assigned so that the converter's click listener
        // can reach its own adapter. The listener runs only after the builder result is stored, so
        // the closing !! holds.
        var adapter: RBAdapter<CarloanChannelInfo>? = null
        adapter = RBAdapter<CarloanChannelInfo>(this)
            .setLayoutId(R.layout.item_carloan_channel)
            .setConverter { holder, item ->
                item as CarloanChannelInfo
                holder.itemView.layoutParams.apply {
                    height = h
                    width = w
                }

                // Selection is read from channels at bind time and captured by the click listener
                // below. notifyDataSetChanged rebinds every item, so the next listener sees the
                // new state.
                val isChecked = channels.contains(item)
                holder.itemView.isSelected = isChecked
                holder.findView<View>(R.id.iv_checked).setVisible(isChecked)
                val img = holder.findView(R.id.iv_channel) as ImageView
                img.loadRoundedImage(item.icon, 6f)

                holder.itemView.setOnClickListener {
                    if (!isChecked) {
                        channels.add(item)
                    } else {
                        channels.remove(item)
                    }
                    adapter?.notifyDataSetChanged()
                    // A changed selection changes the flag mask, so the rows, their values and the
                    // estimate are refreshed.
                    updateFormState()
                }
            }
        adapter!!
    }

    private fun showLoanMoney(money: String = "--") {

        // The estimate box shows only when some selected channel asks for model_id.
        val hasCar = hasFlag(calculateFlags(), "model_id")
        if (!hasCar) {
            findViewById<FrameLayout>(R.id.fl_loan_money).hide()
            return
        }
        val carName = findViewById<TextView>(R.id.tv_car_model).text
        // A car name without a model id hides the box too. The VIN check leaves exactly this
        // state, a series name with modelId 0.
        if (carName.isNotEmpty() && modelId <= 0) {
            findViewById<FrameLayout>(R.id.fl_loan_money).hide()
            return
        }
        findViewById<FrameLayout>(R.id.fl_loan_money).show()

        // The placeholder "--" is displayed but stored as empty, so the calculator link carries no
        // price.
        loanMoney = if (money == "--") {
            ""
        } else money
        val l = money.length
        val i = "$money"
        val ssb = SpannableString(i)
        // Both spans cover the whole text: a 21 dip size and an orange colour. For "8.5" they span
        // characters 0 to 3.
        ssb.setSpan(AbsoluteSizeSpan(21, true), 0, l, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(colorOf(this, R.color.orange)), 0, l, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_loan_money).text = ssb
    }

    override fun onContentReady() {

        setupTitleBar("", R.drawable.left_arrow, R.drawable.icon_salecar_history)
        findViewById<ImageButton>(R.id.icon2).onClick {
            // Opening the history page is wrapped in LoginManager.requireLogin.
            LoginManager.requireLogin(this@CarLoanActivity) {
                Tracker().putParam("", "车主贷款页面").onEvent("进入贷款历史页面")
                startActivity<CarLoanHistoryActivity>()
            }

        }
        loadingDialog = LoadingDialog(this)
        // This non-cancelable dialog is also handed to CarLoanIdentifier below.
        loadingDialog.setCancelable(false)
        // The timer is built here, before setupInputs wires the send-code button that startVerCode
        // uses.
        initCountDown()

        // The city name comes from the intent city_id first, then from the intent city_name, then
        // from the saved home city. The home city is shown only when Data.getCityAndProvId gives
        // an attach other than "0". Otherwise the label stays empty, and loads that need a city
        // skip.
        var cityName = Data.getCityName(intent.getIntExtra("city_id", -1))
        if (StringUtils.isEmpty(cityName)) {
            cityName = intent.getStringExtra("city_name")
        }
        if (StringUtils.isEmpty(cityName)) {
            val homeCityName = dataLoader.load(this, "HomeLeftTopCityName", "")
            val cityResponseBean = Data.getCityAndProvId(homeCityName)
            if (cityResponseBean.attach != "0") {
                findViewById<TextView>(R.id.tv_city).text = homeCityName
            } else {
                findViewById<TextView>(R.id.tv_city).text = ""
            }
        } else {
            findViewById<TextView>(R.id.tv_city).text = cityName

        }
        // Missing intent ids default to 0, which loadLoanEval treats as no car.
        brandId = intent.getIntExtra("brand_id", 0)
        seriesId = intent.getIntExtra("series_id", 0)
        modelId = intent.getIntExtra("model_id", 0)
        val p = intent.getFloatExtra("price", 0f)
        // A missing or non-positive price leaves price empty.
        if (p > 0) {
            price = p.toString()
        }
        findViewById<TextView>(R.id.tv_car_model).text = intent.getStringExtra("model_name")

        findViewById<FrameLayout>(R.id.fl_close).onClick {
            findViewById<LinearLayout>(R.id.ll_pop).hide()
            // Saving the current version code hides the tip until the version code grows, because
            // updateFormState shows it only while the stored value is lower.
            PrefsUtil.putInt(this@CarLoanActivity, "car_loan_last_version", CommonUtils.getVersionCode(this@CarLoanActivity))
        }
        findViewById<RelativeLayout>(R.id.rl_car_model).onClick {
            // The selector opens preset to the current brand and series at model level. Its result
            // replaces all three ids, clears price and reloads the estimate.
            startActivityWithResult<CarSelectorActivity>("NewCarSearchMap" to mapOf("brand" to brandId, "series" to seriesId), "category" to "default",
                    "carSelectLevel" to Constant.CAR_SELECT_LEVEL_MODEL)
                .subscribe({ data: Intent ->
                    brandId = data.getIntExtra("brandId", 0)
                    seriesId = data.getIntExtra("seriesId", 0)
                    val info = data.getSerializableExtra("modelInfo") as ModelInfo
                    modelId = info.id
                    findViewById<TextView>(R.id.tv_car_model).text = info.name
                    price = ""
                    loadLoanEval()
                }, { it.printStackTrace() })
                .bindActivity(this@CarLoanActivity)

        }
        findViewById<ImageView>(R.id.iv_vin).setOnClickListener {
            Tracker().putParam("", "").onEvent("")
            // A recognised VIN goes to checkVehicleSupport, which dismisses the progress in both
            // of its callbacks. A failed scan dismisses it here instead.
            VinOcrHelper.startVinScan(this, null, "",
                object : VinOcrHelper.ScanCallback {
                    override fun onSuccess(vinInfo: VinInfo) {
                        val vin = vinInfo.vin
                        checkVehicleSupport(vin)
                    }

                    override fun onFailure(msg: String, filePath: String) {
                        dismissProgress()
                        showToast(msg)
                    }

                    override fun onStart() {
                        showMessage("识别中，请稍后")
                    }
                }
            )
        }
        findViewById<LinearLayout>(R.id.ll_city).onClick {
            // An empty pick changes nothing. A new city reloads its channels and the estimate,
            // with price cleared.
            startActivityWithResult<GetAllCityActivity>("getAll" to false)
                .subscribe({ data: Intent ->
                    val cityName1 = data.getStringExtra("cityName")
                    if (!cityName1.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_city).text = cityName1
                        loadChannels()
                        price = ""
                        loadLoanEval()
                    }
                }, { it.printStackTrace() })
                .bindActivity(this@CarLoanActivity)

        }

        val cha = findViewById<ImageView>(R.id.iv_identify_del)
        val etIdentify = findViewById<EditText>(R.id.et_identify)
        // Each field gets a debounced watcher that shows its clear icon only while there is text.
        // Tapping the icon empties the field.
        etIdentify.bindClearButton(cha)

        val name = findViewById<ImageView>(R.id.iv_name_cha)
        val etName = findViewById<EditText>(R.id.et_name)
        etName.bindClearButton(name)

        setupInputs()


        findViewById<RecyclerView>(R.id.rl_channel).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Reading channelAdapter here creates the lazy adapter and its tile size.
        findViewById<RecyclerView>(R.id.rl_channel).adapter = channelAdapter
        findViewById<RecyclerView>(R.id.rl_channel).addItemDecoration(LoanChannelItemDec())
        findViewById<ImageView>(R.id.iv_identify).onClick {
            AnalyticsTracker.reportKeyValueEvent("", "", "车主贷款页面")
            // A recognised result fills both the id number field and the name field. The file
            // callback only shows a toast.
            CarLoanIdentifier.identify(
                this@CarLoanActivity, loadingDialog,
                { result: CarLoanIdenifyInfo ->
                    showToast("已识别出结果")
                    findViewById<EditText>(R.id.et_identify).setText(result.idNo)
                    findViewById<EditText>(R.id.et_name).setText(result.name)
                },
                { _: File? ->
                    showToast("")
                }

            )
        }

        SpanTextBuilder()
            .appendText("提交代表同意")
            .appendSpan("《用户协议》", WebLinkSpan(this, DataLoader.getServerURL() + "", ""))
            .appendText("${DataLoader.getTel()}")
            .applyToWithLinks(findViewById<TextView>(R.id.tv_agreement))

        findViewById<TextView>(R.id.tv_submit).throttleClick { validateAndSubmitForm() }
        findViewById<DrawableTextView>(R.id.tv_loan_calculator).setOnClickListener {
            Tracker().putParam("", "").onEvent("")
            // loanMoney is empty when no estimate is shown, so the URL then ends in price= with no
            // value.
            startActivity<SimpleWebViewActivity>("url" to "${DataLoader.getServerURL()}/h5pages/H5pages/calculatorPer?price=$loanMoney")
        }
        // The reload button appears only after a channel load error, and it reruns all four loads.
        findViewById<TextView>(R.id.reload).setOnClickListener { reloadAll() }
        reloadAll()
    }

    private fun initCountDown() {
        // The finish lambda restores the button and canResend. The tick lambda shows the whole
        // seconds left, for example 119600 ms becomes "119".
        val result = VerCodeHelper.createTimer(
            this,
            120000L,
            1000L,
            {
                timer?.cancel()
                canResend = true
                findViewById<TextView>(R.id.tv_get_code).text = ""
                findViewById<TextView>(R.id.tv_get_code).setClickable(true)
                findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.button_2dp_ff9702)

            },
            { millisUntilFinished: Long ->
                canResend = false
                findViewById<TextView>(R.id.tv_get_code).text = "${millisUntilFinished / 1000}"

            }
        )
        timer = result

    }

    /**
     * Sends the VIN with the common params. A supported vehicle puts its series name in the car
     * label and sets brand and series, while modelId is reset to 0. The estimate box then hides,
     * and loadLoanEval stops early until a model is picked.
     */
    private fun checkVehicleSupport(vin: String) {

        HttpHelper.newRequest(this)
            .addParam("", vin)
            .addParams(ApiClient.commonParams())
            .setUrl("util/eval/check_vehicle_support")
            .post(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                override fun onSuccess(res: com.google.gson.JsonObject?) {
                    dismissProgress()
                    // A null response becomes an empty body, and BaseModel's status decides the
                    // outcome.
                    val bean = BaseModel(res?.toString() ?: "")
                    if (!bean.status) {
                        showToast("")
                        return
                    }
                    val data = bean.data
                    val seriesName = data.getJsonString("series_name") ?: ""
                    if (StringUtils.isNotEmpty(seriesName)) {
                        findViewById<TextView>(R.id.tv_car_model).text = seriesName
                        brandId = data.getJsonInt("brand_id")
                        seriesId = data.getJsonInt("series_id")
                        modelId = 0
                        price = ""
                        loadLoanEval()
                    } else {
                        showToast("")
                    }
                }

                override fun onFailed(message: String?) {
                    dismissProgress()
                    showToast("似乎已经断开了网络连接")
                }
            })
    }

    /**
     * The four loads run independently, and each handles its own failure.
     */
    private fun reloadAll() {
        loadBanner()
        loadChannels()
        loadRecords()
        loadLoanEval()
    }

    private fun loadLoanEval() {
        val city = findViewById<TextView>(R.id.tv_city).text.toString()
        // With no model id or no city, the "--" placeholder is shown, and showLoanMoney may hide
        // the box entirely.
        if (modelId <= 0 || StringUtils.isEmpty(city)) {
            showLoanMoney()
            return
        }

        // The city is sent as an id looked up from the label text, and price may be empty.
        val cityId = Data.getCityID(city)
        HttpHelper.newRequest(this)
            .addParam("city", cityId.toString())
            .addParam("model", modelId.toString())
            .addParam("eval_price", price)
            .setUrl("Loan/car_loan_eval")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<com.google.gson.JsonObject>>() {

                override fun onSuccess(res: JsonObjectInfo<com.google.gson.JsonObject>?) {
                    // A non-success response is routed to onFailed, so both failure paths end in
                    // the placeholder.
                    if (!HttpHelper.isSuccess(res)) {
                        onFailed(null)
                        return
                    }
                    val data = res!!.data.toString()
                    // The loan field of data is shown as it comes, for example "8.5".
                    val money = JsonUtils.getString2(data, "loan")
                    showLoanMoney(money)
                }

                override fun onFailed(message: String?) {
                    showLoanMoney()
                }
            })
    }

    /**
     * The checks run top to bottom, and the first miss shows a toast and returns, so one tap shows
     * at most one message. Which fields are required follows the same flag mask that
     * updateFormState uses to show rows.
     */
    private fun validateAndSubmitForm() {
        // This catches the case where no channels were loaded for the city at all. The check just
        // below catches the case where every loaded channel was deselected.
        if (channelAdapter.itemCount == 0) {
            showToast("当前城市暂无平台支持，请切换其他城市")
            return
        }

        if (channels.isEmpty()) {
            showToast("")
            return
        }

        val flags = calculateFlags()

        // The car name is required only when a selected channel asks for model_id.
        if (hasFlag(flags, "model_id")) {
            val modelName = findViewById<TextView>(R.id.tv_car_model).text
            if (modelName.isNullOrEmpty()) {
                showToast("")
                return
            }
        }

        val city = findViewById<TextView>(R.id.tv_city).text
        if (city.isNullOrEmpty()) {
            showToast("请选择所在城市")
            return
        }

        if (hasFlag(flags, "")) {
            if (findViewById<EditText>(R.id.et_identify).text.isNullOrEmpty()) {
                showToast("")
                return
            }
        }

        if (hasFlag(flags, "")) {
            if (!CommonUtils.isValidToken(findViewById<EditText>(R.id.et_identify).text.toString())) {
                showToast("")
                return
            }
        }

        if (hasFlag(flags, "customer_name")) {
            val name = findViewById<EditText>(R.id.et_name).text
            if (name.isNullOrEmpty()) {
                showToast("请输入您的姓名")
                return
            }
        }

        // The phone is always required and must pass CommonUtils.isValidToken.
        val tel = findViewById<EditText>(R.id.et_tel).text
        if (tel.isNullOrEmpty()) {
            showToast("请输入手机号码")
            return
        }

        if (!CommonUtils.isValidToken(findViewById<EditText>(R.id.et_tel).text.toString())) {
            showToast("")
            return
        }

        // The code row is hidden only when the phone equals the logged-in username, so a visible
        // row means a code must be entered.
        if (findViewById<RelativeLayout>(R.id.rl_code).visibility == View.VISIBLE) {
            if (findViewById<EditText>(R.id.et_code).text.isNullOrEmpty()) {
                showToast("")
                return
            }

        }

        submitLoanForm()
    }

    private fun loadBanner() {
        val params = HashMap<String, String>()
        params["position"] = "car_owner_loan_top"
        // Only the first banner is used. Without a link, the image is shown but has no click
        // handler.
        BannerLoader.loadBanners(this, params, {
            val banner = it.getCar_owner_loan_top()
            if (banner.isNullOrEmpty()) return@loadBanners
            val b = banner[0]
            findViewById<ImageView>(R.id.iv_head).loadCircleImage(b.image_url)
            if (StringUtils.isEmpty(b.link)) return@loadBanners
            findViewById<ImageView>(R.id.iv_head).onClick {
                // The banner event is tracked before routing, and need_login == 1 asks the route
                // to require login.
                if (b.event != null)
                    b.event.oneZhugeTrack()

                RouteBuilder.with(this@CarLoanActivity).url(b.link)
                    .routeWithLogin(b.need_login == 1, ifElse(b.event?.value == null, null, b.event?.value))
            }
        })
    }

    private fun buildSubmitParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["contact_tel"] = findViewById<EditText>(R.id.et_tel).text.toString()
        // Both the province id and the city id are derived from the city label text.
        params["prov"] = Data.getCityProvinceID(Data.getCityID(findViewById<TextView>(R.id.tv_city).text as String)).toString()
        params["city"] = Data.getCityID(findViewById<TextView>(R.id.tv_city).text as String).toString()
        params["source"] = "android_loan"
        // Channel names are joined with commas, so selected channels A and B give "A,B".
        params["loan_channels"] = TextUtils.join(",", channels.map { it.channelName })
        params["code"] = findViewById<EditText>(R.id.et_code).text?.toString() ?: ""
        params["api_request_key"] = ""
        params["app_type"] = "android"
        // login is "1" only when the user is signed in and the typed phone equals the username.
        // That is the same case in which the code row is hidden.
        if (isLoggedIn()) {
            val loginTel = UserInfoHelper.getUsername()
            if (loginTel == findViewById<EditText>(R.id.et_tel).text.toString()) {
                params["login"] = "1"
            } else {
                params["login"] = "0"
            }
        } else {
            params["login"] = "0"
        }

        // Optional fields are added under the same flags that made their rows visible.
        val flags = calculateFlags()
        if (hasFlag(flags, "customer_name")) {
            params["customer_name"] = findViewById<EditText>(R.id.et_name).text.toString()
        }

        if (hasFlag(flags, "")) {
            params[""] = findViewById<EditText>(R.id.et_identify).text.toString()
        }

        if (hasFlag(flags, "model_id")) {
            params["brand"] = brandId.toString()
            params["series"] = seriesId.toString()
            params["model"] = modelId.toString()
        }
        return params
    }

    private fun submitLoanForm() {
        val params = buildSubmitParams()
        // The params are serialised, signed and encrypted before the common default params are
        // added. Only these fields are therefore covered by sign.
        val jsonBody = JsonUtils.mapToJson(params)
        val rawSig = RequestSigner.buildSignature(jsonBody)
        val encrypted = Crypt.getEncryptText(this, rawSig)
        HttpHelper.newRequest(this)
            .addParams(params)
            .addParam("sign", encrypted)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .setUrl("loan/add_strict_car_own_loan")
            .post(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                override fun onSuccess(o: com.google.gson.JsonObject?) {

                    // A null body ends with no message.
                    val res = o ?: return
                    val bean = BaseModel(res.toString())
                    if (!bean.status) {
                        if (!bean.msg.isNullOrEmpty())
                            showToast(bean.msg)
                        return
                    }

                    // Success is tracked as soon as status is true, even if data turns out to be
                    // missing below.
                    AnalyticsTracker.reportKeyValueEvent("车主贷款提交成功", "", "车主贷款页面")

                    val data = bean.data ?: run {
                        if (!bean.msg.isNullOrEmpty())
                            showToast(bean.msg)
                        return
                    }
                    val link = data.getJsonString("pingan_link")
                    // Without pingan_link, a non-cancelable dialog with hidden buttons is shown.
                    // With the link, it opens in a web view behind LoginManager.requireLogin.
                    if (link.isNullOrEmpty()) {
                        BaseDialogBuilder(this@CarLoanActivity)
                            .setTitle("")
                            .setMessage("")
                            .hideButtons()
                            .setCancelable(false)
                            .create()
                            .show()
                    } else {
                        LoginManager.requireLogin(this@CarLoanActivity) {
                            startActivity<SimpleWebViewActivity>("url" to link, "title" to "")
                        }
                    }
                }

                override fun onFailed(message: String?) {
                    super.onFailed(message)
                    // A network failure shows HttpHelper's message after the base handling.
                    showToast(message)
                }
            })
    }

    /**
     * Clearing the field through the icon changes the text, so the debounced watcher then hides
     * the icon again.
     */
    private fun EditText.bindClearButton(cleanButton: ImageView) {
        addTextChangedListener(object : DebounceTextWatcher(Handler()) {
            override fun afterTextChanged(editable: Editable?) {
                cleanButton.setVisible(!editable.isNullOrEmpty())
            }
        })

        cleanButton.onClick { this@bindClearButton.setText("") }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the countdown, so its callbacks no longer update this activity's views
        // after it is destroyed.
        timer?.cancel()
    }

    /**
     * The phone watcher drives both the code row and the send button. Empty text hides the clear
     * icon, shows the code row and disables sending. The logged-in username hides the code row.
     * Any other number shows the row and, unless a countdown is running, enables sending only for
     * a valid number.
     */
    private fun setupInputs() {
        val loginTel = UserInfoHelper.getUsername()
        findViewById<EditText>(R.id.et_tel).addTextChangedListener(object : DebounceTextWatcher(Handler()) {
            override fun afterTextChanged(editable: Editable?) {
                if (editable!!.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_cha).hide()
                    findViewById<RelativeLayout>(R.id.rl_code).show()
                    disableSendCode()
                    return
                } else {
                    findViewById<ImageView>(R.id.iv_cha).show()
                }

                if (loginTel == editable.toString()) {
                    findViewById<RelativeLayout>(R.id.rl_code).hide()
                    return
                } else {
                    findViewById<RelativeLayout>(R.id.rl_code).show()
                }

                // While the countdown runs, the button keeps its disabled look until onFinish
                // re-enables it.
                if (!canResend) return

                if (CommonUtils.isValidToken(editable.toString())) {
                    enableSendCode()
                } else {
                    disableSendCode()
                }
            }
        })



        findViewById<ImageView>(R.id.iv_cha).onClick {
            findViewById<EditText>(R.id.et_tel).setText("")
        }
        findViewById<TextView>(R.id.tv_get_code).throttleClick { startVerCode() }


        // Prefilling the username triggers the watcher, which hides the code row. With no
        // username, the row shows and sending starts disabled.
        if (loginTel.isNotEmpty()) {
            findViewById<EditText>(R.id.et_tel).setText(loginTel)
        } else {
            findViewById<RelativeLayout>(R.id.rl_code).show()
            disableSendCode()
        }
    }

    private fun disableSendCode() {
        findViewById<TextView>(R.id.tv_get_code).setClickable(false)
        findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.button_2dp_ccc)
    }

    private fun enableSendCode() {
        findViewById<TextView>(R.id.tv_get_code).setClickable(true)
        findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.button_2dp_ff9702)
    }

    /**
     * Requests a code for the typed phone. Success disables the button and starts the countdown;
     * failure re-enables the button so the user can retry.
     */
    private fun startVerCode() {
        VerCodeHelper.requestVerCode(findViewById<EditText>(R.id.et_tel).text.toString(),
            { _: com.google.gson.JsonObject?, s: String? ->
                if (!CommonUtils.isBlank(s)) {
                    showToast(s)
                }
                disableSendCode()
                timer?.start()
            },
            { s: String? ->
                enableSendCode()
                showToast(s)
            })
    }

    private fun loadChannels() {
        val text = findViewById<TextView>(R.id.tv_city).text.toString()
        var cid = Data.getCityID(text)
        // A city id of 0 is replaced by a second lookup before the request is sent.
        if (cid == 0) {
            cid = Data.getCityID("")
        }
        // The previous channel subscription is removed before the new request is stored in
        // subscription.
        subscriptions().remove(subscription)

        // Shows the empty hint in place of the channel list
        val showNoChannel = {
            findViewById<TextView>(R.id.tv_no_channel).show()
            findViewById<RecyclerView>(R.id.rl_channel).hide()
        }
        val updateNetworkState = { success: Boolean ->
            findViewById<TextView>(R.id.reload).setVisible(!success)
        }

        // A false status or an empty list shows the empty hint and is filtered out, so the success
        // handler does not run. doOnSubscribe first hides the reload button and clears the
        // selection. On success every channel is selected, the form is updated and the adapter
        // gets the list. An error shows the reload button.
        subscription = ApiClient.getJson(true, ApiClient.TYPE_DEFAULT, "loan_channel/channel_options", mutableMapOf("city" to cid.toString()))
            .map { BaseModel(it.toString()) }
            .applySchedulers()
            .filter { model: BaseModel ->
                if (!model.status) {
                    showNoChannel()
                }
                model.status
            }
            .map { model: BaseModel -> model.data }
            .map { data: String? -> data ?: "" }
            .map(ChannelListParser)
            .filter { list: ArrayList<CarloanChannelInfo> ->
                if (list.isEmpty()) {
                    showNoChannel()
                }
                list.isNotEmpty()
            }
            .doOnSubscribe { ->
                updateNetworkState(true)
                // The selection is cleared before data arrives, so a false status or an empty list
                // leaves no channel selected.
                channels.clear()
            }
            .subscribe({ list: ArrayList<CarloanChannelInfo> ->
                channels.addAll(list)
                updateFormState()
                findViewById<TextView>(R.id.tv_no_channel).hide()
                findViewById<RecyclerView>(R.id.rl_channel).show()
                channelAdapter.setData(list)
            }, { error: Throwable ->
                updateNetworkState(false)
                error.printStackTrace()
            })
            .bindActivity(this)
    }

    /**
     * ORs every option flag of every selected channel. For example, options giving 1 and 4 from
     * one channel and 2 from another yield 7, and an empty selection yields 0.
     */
    private fun calculateFlags(): Int {
        var flags = 0
        channels.forEach { c ->
            c.options.forEach { op ->
                val f = CarloanChannelInfo.getFlag(op.name)
                flags = flags or f
            }
        }
        return flags
    }

    @Suppress("SameParameterValue")
    private fun hasFlag(flags: Int, name: String): Boolean {
        val f = CarloanChannelInfo.getFlag(name)
        // In Kotlin, the infix and binds tighter than ==, so this reads as (flags and f) == f. It
        // is true only when every bit of f is set: flags 7 with f 4 is true, flags 3 with f 4 is
        // false, and an f of 0 always passes.
        return flags and f == f
    }

    /**
     * This runs whenever the selection changes. Each optional row is shown only for its flag, and
     * a row that is hidden also loses its value.
     */
    private fun updateFormState() {
        val flags = calculateFlags()
        val hasModelId = hasFlag(flags, "model_id")
        findViewById<RelativeLayout>(R.id.rl_car_model).setVisible(hasModelId)
        if (!hasModelId) {
            findViewById<TextView>(R.id.tv_car_model).text = null
            // Dropping the car resets all three ids, so the loadLoanEval call below shows the
            // placeholder.
            modelId = 0
            brandId = 0
            seriesId = 0
        }

        loadLoanEval()

        val hasCid = hasFlag(flags, "")
        findViewById<RelativeLayout>(R.id.rl_c_id).setVisible(hasCid)
        if (!hasCid) {
            findViewById<EditText>(R.id.et_identify).setText(null)
        }

        // The tip by the id row appears only while that row is shown and the stored version is
        // lower than the app's, which lasts until the user closes it.
        if (hasCid && PrefsUtil.getInt(this, "car_loan_last_version") < CommonUtils.getVersionCode(this)) {
            // The update is posted so it runs after layout, when the row's top is known. topMargin
            // = top − 30 dp, so a top of 600 px at density 3 gives 600 − 90 = 510.
            findViewById<RelativeLayout>(R.id.rl_c_id).post {
                val ll_pop = findViewById<LinearLayout>(R.id.ll_pop)
                ll_pop.show()
                val params = ll_pop.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = findViewById<View>(R.id.rl_c_id).top - (this@CarLoanActivity).dip(30)
                ll_pop.layoutParams = params
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_pop).hide()
        }

        val hasCustomerName = hasFlag(flags, "customer_name")
        findViewById<RelativeLayout>(R.id.rl_name).setVisible(hasCustomerName)
        if (!hasCustomerName) {
            findViewById<EditText>(R.id.et_name).setText(null)
        }
    }

    private fun loadRecords() {

        // Records are fetched with type 1 and the common params. Any failure or an empty list
        // hides the section.
        HttpHelper.newRequest(this)
            .addParam("type", "1")
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .setUrl("buy_car/loan_list")
            .get(object : HttpHelper.ResultCallback<JsonArrayInfo<CarloanRecordInfo>>() {
                override fun onSuccess(res: JsonArrayInfo<CarloanRecordInfo>?) {
                    if (!HttpHelper.isSuccess(res)) {
                        findViewById<LinearLayout>(R.id.ll_record).hide()
                        return
                    }
                    val data = res!!.data

                    if (data.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_record).hide()
                        return
                    } else {
                        findViewById<LinearLayout>(R.id.ll_record).show()

                        // A new adapter is set on every successful load.
                        val autoPollAdapter = AutoPollAdapter(this@CarLoanActivity)
                        findViewById<AutoPollRecyclerView>(R.id.ar_recycleView).layoutManager = LinearLayoutManager(this@CarLoanActivity, LinearLayoutManager.VERTICAL, false)
                        // The spacing decoration is added only once, so repeated reloads do not
                        // stack gaps.
                        if (findViewById<AutoPollRecyclerView>(R.id.ar_recycleView).itemDecorationCount == 0)
                            findViewById<AutoPollRecyclerView>(R.id.ar_recycleView).addItemDecoration(ItemColorDecoration((this@CarLoanActivity).dip(12)))
                        findViewById<AutoPollRecyclerView>(R.id.ar_recycleView).adapter = autoPollAdapter
                        autoPollAdapter.setData(data)
                        findViewById<AutoPollRecyclerView>(R.id.ar_recycleView).startPolling()
                    }
                }

                override fun onFailed(message: String?) {
                    super.onFailed(message)
                    findViewById<LinearLayout>(R.id.ll_record).hide()
                }
            })

    }

    override fun getLayoutResId() = R.layout.activity_carloan


    /**
     * TextWatcher that updates a clear-icon ImageView visibility when text becomes empty / non-empty.
     */
    class ClearIconWatcher(
        private val clearIcon: ImageView,
        handler: Handler
    ) : DebounceTextWatcher(handler) {
        override fun afterTextChanged(s: Editable?) {
             // s!! throws on a null Editable. Otherwise the icon follows whether the text is
             // empty.
             if (s!!.isEmpty()) {
                 clearIcon.hide()
             } else {
                 clearIcon.show()
             }
        }
    }

    /**
     * Click handler that clears the given EditText.
     */
    internal object ClearTextHandler {
        /**
         * Returns a suspend lambda of the shape that Anko's coroutine onClick takes, and it
         * ignores the clicked view.
         */
        fun create(editText: EditText): suspend CoroutineScope.(View?) -> Unit = { _ ->
            editText.setText("")
        }
    }

    /**
     * Side effect used when no channel is available: shows the empty hint and hides the channel list.
     */
    class ChannelEmptyToggle(
        private val activity: CarLoanActivity
    ) : Function1<Boolean, Boolean> {
        override fun invoke(isNotEmpty: Boolean): Boolean {
            // The input is returned unchanged, so the result can serve as an Rx filter value.
            return updateChannelVisibility(isNotEmpty)
        }

        fun updateChannelVisibility(isNotEmpty: Boolean): Boolean {
            val activity = this.activity
            // On false, this shows the empty hint, hides the list and reruns updateFormState.
            if (!isNotEmpty) {
                activity.findViewById<TextView>(R.id.tv_no_channel).show()
                activity.findViewById<RecyclerView>(R.id.rl_channel).hide()
                activity.updateFormState()
            }
            return isNotEmpty
        }
    }

    /**
     * Error action for load errors — prints stack trace and toggles "bad network" UI.
     */
    class LoadErrorHandler(
        private val toggle: NetworkStateToggle
    ) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            handleError(throwable)
        }

        private fun handleError(throwable: Throwable) {
            // A failure swaps scroll_view for bad_network through NetworkStateToggle, then prints
            // the trace.
            toggle.updateNetworkState(false)
            throwable.printStackTrace()
        }
    }

    /**
     * Toggles between the content view and the "bad network" view.
     */
    class NetworkStateToggle(
        private val activity: CarLoanActivity
    ) : Function1<Boolean, Unit> {
        override fun invoke(success: Boolean) {
            updateNetworkState(success)
        }

        fun updateNetworkState(success: Boolean) {
            val activity = this.activity
            if (success) {
                activity.findViewById<NestedScrollView>(R.id.scroll_view).show()
                activity.findViewById<RelativeLayout>(R.id.bad_network).hide()
            } else {
                activity.findViewById<NestedScrollView>(R.id.scroll_view).hide()
                activity.findViewById<RelativeLayout>(R.id.bad_network).show()
            }
        }
    }

    /**
     * Map a JSON response to BaseModel.
     */
    internal object ResponseToModel : Func1<JsonObject, BaseModel> {
        override fun call(`object`: JsonObject): BaseModel {
            return toBaseModel(`object`)
        }

        private fun toBaseModel(`object`: JsonObject): BaseModel {
            // The JsonObject is turned into text and parsed again by BaseModel.
            return BaseModel(`object`.toString())
        }
    }

    /**
     * Pass status to the channel UI toggle and return the status.
     */
    class ChannelStatusFilter(
        private val channelToggle: ChannelEmptyToggle
    ) : Func1<BaseModel, Boolean> {
        override fun call(baseModel: BaseModel): Boolean {
            return filterChannelStatus(baseModel)
        }

        private fun filterChannelStatus(baseModel: BaseModel): Boolean {
            // The status is both the filter result and, when false, the trigger for the empty
            // hint.
            return channelToggle.updateChannelVisibility(baseModel.status)
        }
    }

    /**
     * Extract "channel" field from model data.
     */
    internal object ChannelDataExtractor : Func1<BaseModel, String?> {
        override fun call(baseModel: BaseModel): String? {
            return extractChannel(baseModel)
        }

        private fun extractChannel(baseModel: BaseModel): String? {
            // Reads the channel field from the model's data, and the result may be null.
            return baseModel.data.getJsonString("channel")
        }
    }

    /**
     * Ensure JSON string not empty; default to "[]".
     */
    internal object JsonBracketFixer : Func1<String?, String> {
        override fun call(json: String?): String {
            return fixJsonArray(json)
        }

        private fun fixJsonArray(json: String?): String {
            // select picks "[]" when isEmptyString(json) is true. The !! throws if select yields
            // null.
            return select(isEmptyString(json), "[]", json)!!
        }
    }

    /**
     * Parse a JSON string to ArrayList<CarloanChannelInfo>
     */
    internal object ChannelListParser : Func1<String, ArrayList<CarloanChannelInfo>> {
        override fun call(json: String): ArrayList<CarloanChannelInfo> {
            return parseChannelList(json)
        }

        private fun parseChannelList(json: String): ArrayList<CarloanChannelInfo> {
            // The TypeToken type is resolved through GsonTypes before Gson parses, and the result
            // feeds the empty-list filter in loadChannels.
            val type: Type = object : TypeToken<ArrayList<CarloanChannelInfo>>() {}.type
            val realType: Type = if (type is ParameterizedType && GsonTypes.isParameterized(type)) {
                type.getRawType()
            } else {
                GsonTypes.rawTypeOf(type)
            }
            val result: ArrayList<CarloanChannelInfo> = Gson().fromJson(json, realType)
            return result
        }
    }

    /**
     * Simple function to check non-empty channel list and toggle channel UI accordingly.
     */
    class ChannelListNonEmpty(
        private val toggle: ChannelEmptyToggle
    ) : Func1<ArrayList<CarloanChannelInfo>?, Boolean> {
        override fun call(channels: ArrayList<CarloanChannelInfo>?): Boolean {
            return hasChannels(channels)
        }

        private fun hasChannels(channels: ArrayList<CarloanChannelInfo>?): Boolean {
            // A null list throws on !!. An empty one makes the toggle show the hint and yields
            // false.
            return toggle.updateChannelVisibility(!channels!!.isEmpty())
        }
    }

    /**
     * Error action that prints the stack trace.
     */
    internal object ErrorTraceLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            logThrowable(throwable)
        }

        private fun logThrowable(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Error action that prints the stack trace.
     */
    internal object ErrorTraceLoggerAlt : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            logThrowable(throwable)
        }

        private fun logThrowable(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
