/*
 * Collects a car's license details for a form. Model, city and registration date come back from
 * selector screens started through RxKtResult, and an OCR scan can fill the VIN, engine and plate
 * fields. Mileage, VIN, plate and engine number are also typed into fields that have their own
 * keyboards and watchers. Model and city selections are written into the licenseInfo object, while
 * every other value stays only in its view; extraParams reads from both to build the request map,
 * and getVinInfo reads only the views. validate checks the whole form, while checkInput checks
 * only the optional VIN and plate fields.
 */
package com.ralrevel.toc.module.myCar

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.R
import com.privetor.component.DebounceTextWatcher
import com.privetor.component.DecimalInputWatcher
import com.privetor.component.HintFocusListener
import com.privetor.component.VinEditText
import com.privetor.data.CityInfo
import com.privetor.data.Constant
import com.privetor.data.DataLoader
import com.privetor.data.ModelInfo
import com.privetor.data.VinInfo
import com.privetor.data.mycar.MyCarBasicInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.ClipboardVinHelper
import com.privetor.util.CommonUtils
import com.privetor.util.VinKeyboardHelper
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.keyboard.EngineKeyboardPanel
import com.ralrevel.toc.keyboard.PlateKeyboardPanel
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.selector.CitySelectorActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.getTextValue
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toFloatValue
import com.ralrevel.toc.util.toSafeInt
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.fragment_my_car_info_input.*
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements ValidatableForm and IMyCarSupplement, so the host reads input through validate,
 * checkInput, extraParams, getVinInfo and setBrandId rather than through the views.
 */
class MyCarInputFragment : BaseFragment(), ValidatableForm, IMyCarSupplement {
    /**
     * Holds the selected model and city. It starts empty and is replaced by fillForm when the
     * arguments carry prefilled data.
     */
    private var licenseInfo: DrvingLicenseInfo = DrvingLicenseInfo()
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_my_car_info_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens the car selector at model level with the current brand and series, so it can start
        // from them. Missing names are sent as empty strings because the map holds only non-null
        // values.
        view.findViewById<View>(R.id.ll_model).setOnClickListener {
            val modelInfo = licenseInfo.model_info
            val extraParams: MutableMap<String, String> = HashMap()
            extraParams["brand"] = modelInfo.brandId.toString()
            extraParams["series"] = modelInfo.seriesId.toString()
            extraParams["brandName"] = modelInfo.brandName ?: ""
            extraParams["series_name"] = modelInfo.seriesName ?: ""
            RxKtResult.with(context!!).start(
                Intent(context, CarSelectorActivity::class.java),
                "category" to "default",
                "carSelectLevel" to Constant.CAR_SELECT_LEVEL_MODEL,
                "NewCarSearchMap" to extraParams
            ).subscribe({
                // The result is copied into the same model object that licenseInfo holds, so
                // extraParams sees it. A missing brandId or seriesId extra becomes 0.
                modelInfo.brandId =
                    it.getIntExtra("brandId", 0)
                modelInfo.seriesId =
                    it.getIntExtra("seriesId", 0)
                modelInfo.brandName = it.getStringExtra("brandName")
                modelInfo.seriesName = it.getStringExtra("series_name")

                val info =
                    it.getSerializableExtra("modelInfo") as ModelInfo
                modelInfo.modelId = info.id
                modelInfo.modelName = info.name
                // The year range saved here bounds the date picker opened from ll_date.
                modelInfo.maxRegYear = info.maxRegYear
                modelInfo.minRegYear = info.minRegYear
                tv_model_name.text = modelInfo.modelName
            }, {
                it.printStackTrace()
            }).bindToFragment(this)
        }

        // The result is mapped to its city_info extra and filtered, so a result without one leaves
        // the previous city in place.
        view.findViewById<View>(R.id.ll_city).setOnClickListener {
            RxKtResult.with(context!!).start(
                Intent(context, CitySelectorActivity::class.java),
                "showCountry" to false
            ).map { it.getParcelableExtra<CityInfo>("city_info") }
                .filter { it != null }
                .subscribe({
                    licenseInfo.city_info = it
                    tv_city.text = it.cityName
                }, {
                    it.printStackTrace()
                }).bindToFragment(this)
        }

        view.findViewById<View>(R.id.ll_date).setOnClickListener {
            // The date picker depends on the model's year range, so it stays blocked until a model
            // name is shown.
            if (StringUtils.isEmpty(getTextValue(tv_model_name))) {
                showToast("请先选择车型")
                return@setOnClickListener
            }

            val calendar = Intent(context, DateActivity::class.java)
            val modelInfo = licenseInfo.model_info
            // only limit the selectable years when the model gives a valid range
            if (modelInfo.minRegYear > 0 && modelInfo.maxRegYear >= modelInfo.minRegYear) {
                // For example, a min of 2015 and a max of 2020 are passed on, while a min of 0, or
                // a max below the min, sends no bounds and leaves the picker unrestricted.
                calendar.putExtra("minRegYear", modelInfo.minRegYear)
                calendar.putExtra("maxRegYear", modelInfo.maxRegYear)
            }
            calendar.putExtra("title", "选择上牌时间")
            calendar.putExtra("needShowMore", true)
            RxKtResult.with(context!!).start(calendar)
                .map {
                    it.getStringExtra("date")
                }.subscribe({
                    // The picked date is kept only as the text of tv_date; validate and
                    // extraParams read it back from there.
                    tv_date.text = it
                }, {
                    it.printStackTrace()
                })
                .bindToFragment(this)
        }

        // Attaches a decimal watcher to the mileage field and custom keyboards to the plate,
        // engine and VIN fields. The keyboard panels are created for their side effects and are
        // not kept.
        et_mile.addTextChangedListener(DecimalInputWatcher(et_mile))
        PlateKeyboardPanel(activity!!, et_car)
        EngineKeyboardPanel(activity!!, et_engine)
        VinKeyboardHelper(activity, et_vin)

        // Header text followed by a second span in its own color.
        tv_center_msg.text = SpanTextBuilder("以下为选填项信息")
            .appendSpan("（填写完以下信息可查询违章）", ForegroundColorSpan(0xffff4433.toInt()))

        // After each edit, shows the VIN delete icon only while there is text and reports the
        // characters still missing out of the 17 of a VIN. For example, 12 characters gives "12
        // entered, 5 to go".
        et_vin
            .addFormatWatcher(
                VinEditText.FormatTextWatcher(et_vin,
                    object : SimpleTextWatcher() {
                        override fun afterTextChanged(s: Editable?) {
                            val vin = s?.toString() ?: ""
                            if (StringUtils.isEmpty(vin)) {
                                vin_del.hide()
                            } else {
                                vin_del.show()
                            }
                            val length = vin.length
                            tv_tip.text =
                                "已输入" + length + "位，还差" + (17 - length) + "位"
                            tv_tip.setTextColor(0xff666666.toInt())
                        }
                    })
            )

        et_engine.let { bindClearButton(it, iv_engine_cha) }
        et_car.let { bindClearButton(it, iv_car_cha) }
        et_engine.onFocusChangeListener =
            HintFocusListener()

        // Prefills from licenseInfo, then carInfo, then vinInfo. Each later call replaces
        // licenseInfo again and overwrites the fields it carries, so vinInfo wins over carInfo for
        // the VIN and plate.
        fillForm(arguments?.getParcelable("licenseInfo"))
        // Under MyCarEditActivity: the saved car's VIN and plate, or a scan result under "vinInfo".
        (arguments?.getSerializable("carInfo") as? MyCarBasicInfo.CarInfoBean)?.let {
            fillForm(DrvingLicenseInfo(vin = it.vin, plate_num = it.car_number))
        }
        (arguments?.getSerializable("vinInfo") as? VinInfo)?.let {
            fillForm(DrvingLicenseInfo(vin = it.vin, engine_num = it.engine_num, plate_num = it.plate_num))
        }

        // Starts a camera scan of a driving license. Success sets the VIN and sets engine and
        // plate only when they are non-empty. Both success and failure call notifyEditActivity
        // first.
        iv_vin.onClick {
            Tracker()
                .putParam("来源", "违章查询")
                .onEvent("车架号统一识别页-拍行驶证")
            VinOcrHelper.startVinScan(
                activity!!,
                null,
                "driveLicense",
                object : VinOcrHelper.ScanCallback {
                    override fun onSuccess(result: VinInfo) {
                        this@MyCarInputFragment.notifyEditActivity()
                        et_vin.setText(result.vin)
                        if (!StringUtils.isEmpty(result.engine_num)) {
                            et_engine.setText(result.engine_num)
                        }
                        if (!StringUtils.isEmpty(result.plate_num)) {
                            et_car.setText(result.plate_num)
                        }
                    }

                    override fun onStart() {
                        this@MyCarInputFragment.showMessage("正在识别，请稍候...")
                    }

                    override fun onFailure(msg: String, img_path: String) {
                        this@MyCarInputFragment.notifyEditActivity()
                        showToast("识别失败")
                    }
                })
        }

        // Taps on labels and rows move focus to their field, so the whole row acts as the input
        // target.
        tv_vin.onClick {
            et_vin.requestFocus()
        }

        et_vin.onClick {
            et_vin.requestFocus()
        }

        vin_del.onClick {
            et_vin.setText("")
        }

        rl_engine.onClick {
            et_engine.requestFocus()
        }

        rl_car.onClick {
            et_car.requestFocus()
        }

        // Both the icon and its label open the same help page about where to find the VIN.
        maintain.onClick {
            openVinHelpPage()
        }

        maintain_tv.onClick {
            openVinHelpPage()
        }
    }

    private fun fillForm(licenseInfo: DrvingLicenseInfo?) {
        // A null argument leaves both the form and licenseInfo untouched.
        licenseInfo ?: return
        // Replaces the field, so later selections update this object and extraParams reads from it.
        this.licenseInfo = licenseInfo
        // Only non-empty values are written, so an empty value keeps whatever the view already
        // shows.
        if (StringUtils.isNotEmpty(licenseInfo.model_info.modelName)) {
            tv_model_name.text = licenseInfo.model_info.modelName
        }
        if (StringUtils.isNotEmpty(licenseInfo.city_info.cityName)) {
            tv_city.text = licenseInfo.city_info.cityName
        }
        if (StringUtils.isNotEmpty(licenseInfo.register_date)) {
            tv_date.text = licenseInfo.register_date
        }
        if (StringUtils.isNotEmpty(licenseInfo.default_mile)) {
            et_mile.setText(licenseInfo.default_mile)
        }
        if (StringUtils.isNotEmpty(licenseInfo.vin)) {
            et_vin.setText(licenseInfo.vin)
        }
        if (StringUtils.isNotEmpty(licenseInfo.plate_num)) {
            et_car.setText(licenseInfo.plate_num)
        }
        if (StringUtils.isNotEmpty(licenseInfo.engine_num)) {
            et_engine.setText(licenseInfo.engine_num)
        }
    }

    /**
     * A new map is built on each read. Ids come from licenseInfo, so an unselected model or city
     * sends its default ids. Date and mileage come from the views, the VIN through getVin, and the
     * plate and engine as raw text.
     */
    override val extraParams: HashMap<String, String>? get() {
        val params = HashMap<String, String>()
        val modelInfo = licenseInfo.model_info
        val cityInfo = licenseInfo.city_info
        params["brand_id"] = modelInfo.brandId.toString()
        params["series_id"] = modelInfo.seriesId.toString()
        params["model_id"] = modelInfo.modelId.toString()
        params["prov_id"] = cityInfo.provinceId.toString()
        params["city_id"] = cityInfo.id.toString()
        params["reg_date"] = getTextValue(tv_date)
        params["mile"] = getTextValue(et_mile)
        params["vin"] = et_vin.getVin()
        params["car_number"] = et_car.text.toString()
        params["engine_no"] = et_engine.text.toString()
        return params
    }

    override fun onFirstShow() {}

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast. Model, date,
     * city and a mileage above zero are required; VIN and plate are checked only when filled in.
     */
    override fun validate(): Boolean {
        if (StringUtils.isEmpty(getTextValue(tv_model_name))) {
            showToast("请选择车型")
            return false
        }

        if (StringUtils.isEmpty(getTextValue(tv_date))) {
            showToast("请选择上牌日期")
            return false
        }

        if (StringUtils.isEmpty(getTextValue(tv_city))) {
            showToast("请选择城市")
            return false
        }

        val mile = getTextValue(et_mile)
        if (StringUtils.isEmpty(mile)) {
            showToast("请输入行驶里程")
            return false
        }

        // For example, "0" fails here and "0.5" passes.
        if (toFloatValue(mile) <= 0) {
            showToast("行驶里程必须大于0")
            return false
        }

        // An empty VIN passes. Any non-empty VIN whose length is not 17 fails, for example one
        // with 16 characters.
        if (StringUtils.isNotEmpty(et_vin.getVin()) && et_vin.getVin().length != 17) {
            showToast("请输入正确车架号")
            return false
        }

        // A non-empty plate must pass CommonUtils.isValidEntry.
        if (StringUtils.isNotEmpty(et_car.text.toString()) && !CommonUtils.isValidEntry(et_car.text.toString())) {
            showToast("请输入正确车牌号")
            return false
        }
        return true
    }

    override fun setBrandId(brandId: String) {
        // Changes only brandId; the series and model ids keep their current values.
        licenseInfo.model_info.brandId = brandId.toSafeInt()
    }

    /**
     * The VIN and plate checks of validate: MyCarEditActivity checks model, date, city and mileage
     * in its own fields.
     */
    override fun checkInput(): Boolean {
        if (StringUtils.isNotEmpty(et_vin.getVin()) && et_vin.getVin().length != 17) {
            showToast("请输入正确车架号")
            return false
        }
        if (StringUtils.isNotEmpty(et_car.text.toString()) && !CommonUtils.isValidEntry(et_car.text.toString())) {
            showToast("请输入正确车牌号")
            return false
        }
        return true
    }

    /**
     * Builds a new VinInfo each call from the current view contents, not from licenseInfo.
     */
    override fun getVinInfo(): VinInfo = VinInfo().also {
        it.vin = et_vin.getVin()
        it.engine_num = et_engine.text.toString()
        it.plate_num = et_car.text.toString()
    }

    override fun onResume() {
        super.onResume()
        // On every resume, hands the VIN field and the activity to ClipboardVinHelper.
        ClipboardVinHelper.fillVinFromClipboard(et_vin, activity)
    }

    override fun onPause() {
        super.onPause()
        et_vin.clearFocus()
    }

    // shows the clear icon while the field has text and clears the field when it is tapped
    private fun bindClearButton(
        inputLayout: EditText,
        imageView: ImageView
    ) {
        // Shows the icon for any length above zero and hides it at zero; the else branch is
        // reached only at length 0, so its isEmpty test always holds there.
        inputLayout.addTextChangedListener(object : DebounceTextWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                val len = s!!.length
                if (len > 0) {
                    imageView.show()
                } else if (s.isEmpty()) {
                    imageView.hide()
                }
            }
        })
        // Clearing the text fires the watcher above, which then hides the icon.
        imageView.onClick {
            inputLayout.setText("")
        }
    }

    private fun openVinHelpPage() {
        // The help page URL is built from the server base that DataLoader returns, and the page
        // opens with its own title.
        CommonUtils.openLink(
            DataLoader.getServerURL() + "/h5pages/H5pages/where_vin",
            context,
            "车架号在哪找",
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
