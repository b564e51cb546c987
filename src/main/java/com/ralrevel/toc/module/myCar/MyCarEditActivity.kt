/*
 * Lets the user add or edit a car record: model, first registration date, city and mileage are
 * collected on screen and posted to an edit endpoint, and an edit can also delete the car.
 * bindViewData reads the launching intent and picks the layout; a "carInfo" extra gives the edit
 * layout with a delete button and a fragment in fl_container, and without it the add layout is
 * shown and the container is emptied. Picker screens are started through RxKtResult, and their
 * results fill brandId, seriesId, modelId and the year bounds, which submitEdit sends later. A
 * fragment in fl_container that implements IMyCarSupplement adds VIN, engine and plate values and
 * its own input check.
 */
package com.ralrevel.toc.module.myCar

import com.privetor.util.CommonUtils

import android.app.Activity
import com.privetor.api.ApiClient
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.privetor.activity.BaseActivity
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.LoginActivity
import com.privetor.activity.R
import com.privetor.component.HandlerTextWatcher
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseAssessInfo
import com.privetor.data.BaseModel
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.ModelInfo
import com.privetor.data.VinInfo
import com.privetor.data.mycar.MyCarBasicInfo
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.util.LifecycleScopes
import com.privetor.net.HttpHelper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.activity_my_car_edit.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class MyCarEditActivity : BaseActivity() {
    /**
     * The ids stay 0 until a picker result or prefilled data sets them, and submitEdit sends them
     * as decimal strings.
     */
    private var brandId = 0
    private var seriesId = 0
    private var modelId = 0
    /**
     * Year bounds of the chosen model; they are passed to DateActivity so that it limits the
     * registration years offered.
     */
    private var minRegYear = 0
    private var maxRegYear = 0
    /**
     * MSG_INVALID_INPUT carries the field's current text. The last character is dropped and the cursor is
     * put at the new end, so "12.345" becomes "12.34" with the cursor after the "4". The string
     * must not be empty, or substring throws.
     */
    private val handler = object : Handler() {
        override fun handleMessage(mess: Message) {
            when (mess.what) {
                HandlerTextWatcher.MSG_INVALID_INPUT -> {
                    val string = mess.obj as String
                    xslicheng.setText(string.substring(0, string.length - 1))
                    xslicheng.setSelection(string.length - 1)
                }
            }

        }
    }

    /**
     * setContentView must run before initView, because the synthetic view properties used there
     * are looked up in this inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_car_edit)
        initView()
    }

    private fun initView() {
        // The loading dialog is assigned before any click can reach showLoading, deleteMyCar or
        // submitEdit, which all use it.
        loadingDialog = LoadingDialog(this)
        bindViewData(intent)

        tv_delete.onClick {
            AnalyticsTracker.reportKeyValueEvent("删除我的爱车", "来源", "我的爱车编辑页")
            // The delete request runs only from the positive button of this confirmation dialog.
            BaseDialogBuilder(this@MyCarEditActivity).setMessage("确定要删除此车辆吗？").setNegativeText("取消").setPositiveText("删除")
                    .setPositiveListener(View.OnClickListener { deleteMyCar() }).create().show()
        }

        // The top-left icon goes through the same leave confirmation as the back key.
        icon1.onClick {
            confirmFinish(false)
        }

        // The whole row toggles the agreement checkbox, which validateAndSubmit requires to be
        // checked.
        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }

        ll_qcpinpai.onClick {
            LifecycleScopes.bind(RxKtResult.with(this@MyCarEditActivity)
                    .start(Intent(this@MyCarEditActivity, CarSelectorActivity::class.java), "category" to "assess",
                            "carSelectLevel" to Constant.CAR_SELECT_LEVEL_MODEL)
                    .subscribe({
                        brandId = it.getIntExtra("brandId", 0)
                        // The brand id is also passed to the fragment in fl_container when it
                        // implements IMyCarSupplement; otherwise nothing happens here.
                        getMyCarSupplement()?.setBrandId(brandId.toString())
                        seriesId = it.getIntExtra("seriesId", 0)
                        (it.getSerializableExtra("modelInfo") as ModelInfo).run {
                            modelId = id
                            this@MyCarEditActivity.minRegYear = minRegYear
                            this@MyCarEditActivity.maxRegYear = maxRegYear
                            qcpinpai.text = name
                        }
                        // The date is cleared so that it must be picked again within the new
                        // model's minRegYear to maxRegYear range.
                        spshijian.text = ""
                    }, { it.printStackTrace() }), this@MyCarEditActivity)
        }

        ll_spshijian.onClick {
            // The date picker needs the year bounds, which come only with a chosen model, so an
            // empty model field blocks it.
            if (qcpinpai.length() == 0) {
                showMessage("请先选择车型")
            } else {
                val intent = Intent(this@MyCarEditActivity, DateActivity::class.java)
                LifecycleScopes.bind(RxKtResult.with(this@MyCarEditActivity)
                        .start(intent, "title" to "选择上牌时间", "minRegYear" to minRegYear, "maxRegYear" to maxRegYear)
                        .subscribe({
                            spshijian.text = it.getStringExtra("date")
                        }, { it.printStackTrace() }), this@MyCarEditActivity)
            }
        }

        ll_qccity.onClick {
            // Only the city name is kept; submitEdit later maps this text back to city and
            // province ids.
            LifecycleScopes.bind(RxKtResult.with(this@MyCarEditActivity)
                    .start(Intent(this@MyCarEditActivity, GetAllCityActivity::class.java), "getAll" to false)
                    .subscribe({
                        val cityName = it.getStringExtra("cityName")
                        qccity.text = cityName
                    }, { it.printStackTrace() }), this@MyCarEditActivity)
        }

        tv_agreement.onClick {
            CommonUtils.openLink(DataLoader.getAggrementURL() + "/activity/mycar_agreement.html", this@MyCarEditActivity, "用户协议", false)
        }

        // The watcher is given the handler, and its MSG_INVALID_INPUT messages come back to trim
        // the mileage field.
        xslicheng.addTextChangedListener(HandlerTextWatcher(handler))


        submit.onClick {
            validateAndSubmit()
        }

    }

    /**
     * Called from initView and from onNewIntent. Data from "carInfo" is applied after "baseInfo",
     * so when both are present the ids and texts from carInfo win.
     */
    private fun bindViewData(intent: Intent?) {
        //  home页面跳转
        if (intent?.getBooleanExtra("fromHome", false) == true) {
            val cityName = dataLoader.load(this, "HomeLeftTopCityName", "")
            // The stored home city is shown only when its lookup result has an attach other than
            // "0"; otherwise qccity keeps whatever text it had.
            if (com.privetor.data.Data.getCityAndProvId(cityName).attach != "0") {
                qccity.text = cityName
            }
        } else {
            qccity.text = ""
        }


        if (intent?.getSerializableExtra("baseInfo") != null) {
            setBaseDataFromAssess(intent.getSerializableExtra("baseInfo") as BaseAssessInfo)
        }

        (intent?.getSerializableExtra("carInfo") as? MyCarBasicInfo.CarInfoBean)?.let {
            hide(line)
            ll_submit.setBackgroundColor(colorOf(this, R.color.back));
            show(ll_second)
            hide(layout_do_what)
            show(tv_delete)
            setBaseDataFromMyCar(it)
            // A car with supplement data gets the input fragment, and one without gets the photo
            // fragment. Either way the fragment receives all of the intent's extras.
            val fragment = if (it.hasSupplement()) MyCarInputFragment() else MyCarPhotoFragment()
            fragment.arguments = intent?.extras
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
            scroll_view.setBackgroundColor(colorOf(this, R.color.back));
        }
                ?: run {
                    show(line)
                    ll_submit.setBackgroundColor(colorOf(this, R.color.white));
                    hide(ll_second)
                    show(layout_do_what)
                    hide(tv_delete)
                    scroll_view.setBackgroundColor(colorOf(this, R.color.white))
                    // Removing a leftover fragment makes getMyCarSupplement return null, so
                    // validation skips checkInput and submitEdit sends empty vin, engine_no and
                    // car_number.
                    supportFragmentManager.findFragmentById(R.id.fl_container)?.let {
                        supportFragmentManager.beginTransaction().remove(it).commit()
                    }
                }
    }


    /**
     * The resets run after bindViewData, so model, date, mileage and ids end up blank even if the
     * new intent carried baseInfo or carInfo; only the city and the layout come from the new
     * intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        bindViewData(intent)
        qcpinpai.setText("")
        spshijian.setText("")
        xslicheng.setText("")
        brandId = 0
        seriesId = 0
        modelId = 0
        maxRegYear = 0
        minRegYear = 0
    }

    private fun deleteMyCar() {
        showLoading("删除中...")
        // The request carries only the parameters built by ApiClient.buildParams for TYPE_DEFAULT.
        HttpHelper.newRequest(this).host(ApiClient.getHost(ApiClient.HOST_DELETE))
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("util/user_authorized/delete_mycar")
                .request(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onFailed(error: String?) {
                        loadingDialog.dismiss()
                        ToastUtil.show(this@MyCarEditActivity, error)
                    }

                    override fun onSuccess(s: JsonObjectInfo<JsonElement>?) {
                        loadingDialog.dismiss()
                        // The server message is shown whether or not the status counts as success.
                        ToastUtil.show(this@MyCarEditActivity, s?.msg)
                        if (HttpHelper.isSuccess(s)) {
                            // After a successful delete, this screen is opened again with fromHome
                            // and no carInfo, which gives the add layout with the home city.
                            setResult(Activity.RESULT_OK)
                            startActivity<MyCarEditActivity>("fromHome" to true)
                        }
                    }
                })
    }

    /**
     * Replaces whatever is in fl_container with an input fragment whose arguments are the
     * activity's extras plus the given vinInfo, which may be null.
     */
    fun toggle2Input(info: VinInfo?) {
        val fragment = MyCarInputFragment()
        val bundle = Bundle()
        bundle.putAll(intent.extras)
        bundle.putSerializable("vinInfo", info)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    fun showLoading(msg: String) {
        loadingDialog.setMessage(msg)
        loadingDialog.show()
    }

    /**
     * Returns the current container fragment only when it implements IMyCarSupplement; null means
     * no supplement check and no VIN, engine or plate data.
     */
    private fun getMyCarSupplement(): IMyCarSupplement? {
        val findFragmentById = supportFragmentManager.findFragmentById(R.id.fl_container)
        return (if (findFragmentById is IMyCarSupplement) findFragmentById else null)
    }

    private fun setBaseDataFromAssess(info: BaseAssessInfo) {
        // brand and series go through toInt, while model and city go through NumberUtils.parseInt.
        this.brandId = info.brand.toInt()
        this.seriesId = info.series.toInt()

        // 以0结尾的小数去掉最后两位
        val mile = if (StringUtils.isNotEmpty(info.mile) && info.mile.contains(".") && info.mile.endsWith("0"))
            // For example "12.0" becomes "12"; a null mile becomes "".
            info.mile.substring(0, info.mile.length - 2)
        else info.mile ?: ""
        this.modelId = NumberUtils.parseInt(info.model)
        // The registration date is parsed loosely and then reformatted as a day string for display
        // and submission.
        val date = CommonUtils.formatDay(CommonUtils.parseDateLoose(info.regDate))
        this.maxRegYear = info.maxRegYear.toInt()
        this.minRegYear = info.minRegYear.toInt()

        qcpinpai.text = info.modelName
        spshijian.text = date
        // Unlike setBaseDataFromMyCar, the city name here is looked up from a numeric city id.
        qccity.text = Data.getCityName(NumberUtils.parseInt(info.city))
        xslicheng.setText(mile)
    }

    /**
     * Mirrors setBaseDataFromAssess, but all ids use toInt and the city name is taken straight
     * from the bean.
     */
    private fun setBaseDataFromMyCar(bean: MyCarBasicInfo.CarInfoBean) {
        this.brandId = bean.brand_id.toInt()
        this.seriesId = bean.series_id.toInt()

        val mile = if (StringUtils.isNotEmpty(bean.mile) && bean.mile.contains(".") && bean.mile.endsWith("0"))
            bean.mile.substring(0, bean.mile.length - 2)
        else bean.mile ?: ""
        this.modelId = bean.model_id.toInt()
        val date = CommonUtils.formatDay(CommonUtils.parseDateLoose(bean.reg_date))
        this.maxRegYear = bean.max_reg_year.toInt()
        this.minRegYear = bean.min_reg_year.toInt()

        qcpinpai.text = bean.model_name
        spshijian.text = date
        qccity.text = bean.city_name
        xslicheng.setText(mile)
    }


    /**
     * Checks run in a fixed order, and only the first failure is shown.
     */
    private fun validateAndSubmit() {
        if (qcpinpai.length() == 0) {
            showMessage("请选择车辆型号")
        } else if (qccity.length() == 0) {
            showMessage("请选择所在城市")
        } else if (spshijian.length() == 0) {
            showMessage("请选择首次上牌时间")
        } else if (xslicheng.length() == 0) {
            showMessage("请输入行驶里程")
        } else {
            val miles = CommonUtils.toFloat(xslicheng.text.toString())
            // Mileage must be greater than 0 and less than 100 and must not end in a dot. For
            // example "5" and "0.5" pass, while "100", "0" and "12." are rejected.
            if (miles <= 0 || miles >= 100 || xslicheng.text.toString().endsWith(".")) {
                showMessage(getString(R.string.invalid_miles))
            } else if (!checkbox.isChecked) {
                showMessage("请同意《用户协议》")
            } else {
                val edit = getMyCarSupplement()
                // With no supplement fragment the fragment check is skipped; otherwise the
                // fragment's checkInput decides.
                if (edit == null || edit.checkInput()) {
                    if (isLoggedIn()) {
                        submitEdit()
                    } else {
                        // When logged out, submitEdit runs only once the login screen sends back a
                        // result.
                        LifecycleScopes.bind(RxKtResult.with(this).start(Intent(this, LoginActivity::class.java))
                                .subscribe({
                                    submitEdit()
                                }, { it.printStackTrace() }), this)
                    }
                }

            }
        }
    }


    private fun submitEdit() {
        // The VIN, engine and plate values come from the supplement fragment, and each is sent as
        // "" when there is no fragment or the value is null.
        val submitInfo = getMyCarSupplement()?.getVinInfo()
        val loadingText = "提交中"
        loadingDialog.setMessage(loadingText)
        loadingDialog.show()
        // Submit stays unclickable while the request is in flight, and both callbacks make it
        // clickable again.
        submit.isClickable = false
        HttpHelper.newRequest(this)
                .param("vin", submitInfo?.vin ?: "")
                .param("engine_no", submitInfo?.engine_num ?: "")
                .param("car_number", submitInfo?.plate_num ?: "")
                .param("brand_id", brandId.toString())
                .param("series_id", seriesId.toString())
                .param("model_id", modelId.toString())
                .param("prov_id", Data.getCityProvinceID(Data.getCityID(qccity.text as String)).toString())
                .param("city_id", Data.getCityID(qccity.text as String).toString())
                .param("reg_date", spshijian.text.toString())
                .param("mile", xslicheng.text.toString())
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .host(ApiClient.getHost(ApiClient.HOST_EDIT))
                .path("util/user_authorized/edit_mycar")
                .request(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onFailed(error: String?) {
                        loadingDialog.dismiss()
                        submit.isClickable = true
                        showMessage("提交失败")
                    }

                    override fun onSuccess(entity: JsonObject?) {
                        loadingDialog.dismiss()
                        submit.isClickable = true
                        // The status is read from the JSON text through BaseModel, not from the
                        // HTTP result alone.
                        val baseModel = BaseModel(entity.toString())
                        if (baseModel.status) {
                            AnalyticsTracker.reportKeyValueEvent("我的爱车编辑页点提交", "操作", "点击提交按钮")
                            showMessage("提交成功")
                            startActivity<MyCarActivity>()
                            // After a successful submit, MyCarActivity is opened and this screen
                            // closes without the leave dialog.
                            confirmFinish(true)
                        } else {
                            showMessage("提交失败")
                        }
                    }
                })
    }

    override fun onDestroy() {
        // Ends the subscriptions bound to this activity with LifecycleScopes.bind in the picker
        // and login flows.
        LifecycleScopes.cancelActivity(this)
        super.onDestroy()
    }

    /**
     * true closes at once, as after a successful submit; false first asks, and only the dialog's
     * positive button closes the screen.
     */
    fun confirmFinish(forceFinish: Boolean) {
        if (forceFinish) {
            super.finish()
        } else {
            BaseDialogBuilder(this).setMessage("退出后将不保存已修改的信息。")
                    .setTitle("是否退出编辑")
                    .setPositiveText("是")
                    .setNegativeText("否")
                    .setPositiveListener(View.OnClickListener { super.finish() })
                    .create()
                    .show()
        }
    }

    /**
     * super is not called, so the back key never closes the screen directly and always goes
     * through the leave dialog.
     */
    override fun onBackPressed() {
        confirmFinish(false)
    }

}
