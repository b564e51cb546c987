/*
 * Shows a closable banner at the bottom of the sell-assessment report. The banner either invites
 * the user to add the assessed car as their own car or offers a dealer contact. The view builds
 * its own row in code and starts hidden. After XML inflation it asks the host Context for the
 * assessment data, using a method named by a styled attribute and found by reflection. If that
 * works, it requests the user's car from the server. The server reply, a stored counter and the
 * login state decide whether the add-car prompt appears. A private state field lets only show and
 * hide control visibility until the banner has been shown.
 */
package com.ralrevel.toc.module.assess.quick

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseAssessInfo
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.mycar.MyCarBasicInfo
import com.privetor.data.service.CarServiceInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.PrefsUtils
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.data.my_car.ModelInfo
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.myCar.openEditMyCar
import com.ralrevel.toc.module.myCar.openFindFragment
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.StringUtils

import java.lang.reflect.Method
import java.util.HashMap

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class SellAssessBottomView : FrameLayout {
    private var helper: ContextMethodCaller
    /**
     * -1 means neither show nor hide has run yet, 1 means shown, and 0 means closed. The
     * setVisibility override reads this value to decide which outside requests to ignore.
     */
    private var state: Int = -1
    /**
     * Created lazily on the first findCachedView call and emptied by clearCachedViews.
     */
    private var cachedViews: HashMap<Int, View?>? = null
    /**
     * When set, openMyCar uses this instead of the data fetched from the host Context.
     */
    var baseAssessInfo: BaseAssessInfo? = null

    private lateinit var headImageView: ImageView
    private lateinit var textView: TextView
    private lateinit var button: TextView
    private lateinit var close: ImageView

    /**
     * Fetches the user's car for the assessed city. With open true, a successful reply goes
     * straight to openMyCar. Otherwise the reply may show the add-car prompt.
     */
    private fun checkMyCar(open: Boolean = false) {
        HttpHelper.newRequest(this)
                .buildUrl("util/user/mycar")
                .addParam("city", helper.getAssessInfo().city)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<MyCarBasicInfo>>() {
                    override fun onSuccess(result: JsonObjectInfo<MyCarBasicInfo>?) {
                        handleMyCarInfo(result)
                    }

                    fun handleMyCarInfo(result: JsonObjectInfo<MyCarBasicInfo>?) {
                        // A failed reply ends here without showing or opening anything.
                        if (!HttpHelper.isSuccess(result)) return
                        val myCarInfo: MyCarBasicInfo = result!!.data
                        val carInfo = myCarInfo.car_info
                        if (open) {
                            openMyCar(carInfo)
                        } else if (!AppCheckHelper.getAppCheckPassed() && (carInfo == null || !carInfo.boundCar())) {
                            //记录次数，次数小于29且除3余1时显示
                            val times = PrefsUtils.getString3(context, "myCarTimes")
                            // This is reached only when the app check has not passed and no car is
                            // bound. A missing stored value counts as 1, so the first visit shows
                            // the prompt. The counter is saved before the check, so the prompt
                            // appears at counts 1, 4, 7 and so on up to 28. That is ten times in
                            // all, and never after that.
                            val times1 = NumberUtils.parseInt(times ?: "1")
                            PrefsUtils.putString(context, "myCarTimes", (times1 + 1).toString())
                            if (times1 < 29 && times1 % 3 == 1) {
                                showAddCar(carInfo)
                                return
                            }
                        }
                    }
                })
    }

    /**
     * Add-car mode has no picture, so the avatar is hidden and only the text and button are
     * filled.
     */
    private fun showAddCar(car: CarServiceInfo.CarInfoBean?) {
        show()
        headImageView.visibility = View.GONE
        button.text = "立即添加"
        textView.text = "将当前车辆添加为“我的爱车”，实时跟踪价格变化，免费提醒违章信息"
        button.setOnClickListener {
            // The event is reported on every tap, before the login handling runs.
            AnalyticsTracker.reportKeyValueEvent("进入我的爱车页", "来源", "卖车估值报告")
            LoginManager.loginWithAction(context, "卖车估值报告爱车入口", {
                // When getLoginFlag() is false the car info is fetched again with open = true, so
                // openMyCar runs on the fresh result instead of the one captured when the prompt
                // was shown.
                if (!LoginManager.getLoginFlag()) {
                    checkMyCar(true)
                } else {
                    openMyCar(car)
                }
            })
        }
        close.setOnClickListener { hide() }
    }

    /**
     * Calls super so the state check in the override is skipped. Setting state to 0 then blocks
     * later outside requests to make the banner visible.
     */
    private fun hide() {
        super.setVisibility(View.GONE)
        state = 0
    }

    private fun show() {
        // State is set to 1 first, and from then on outside setVisibility calls pass through
        // again.
        state = 1
        super.setVisibility(View.VISIBLE)
    }

    /**
     * Dealer mode shows a round avatar loaded from the dealer icon and turns the button into a
     * call button.
     */
    private fun showDealer(dealer: MyCarBasicInfo.DealerInfo) {
        show()
        headImageView.visibility = View.VISIBLE
        ImageLoader.load(headImageView).setCircle(true).url(dealer.getIcon())
        textView.text = dealer.getText()
        button.text = "立即联系"

        button.setOnClickListener { v ->
            if (StringUtils.isEmpty(dealer.getTel())) return@setOnClickListener
            Tracker()
                    .putParam("来源", "卖车估值报告页底部悬浮框")
                    .putParam("所在城市", Data.getCityName(helper.getAssessInfo().city!!.toInt()))
                    .onEvent("联系人工评估")
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealer.getTel()))
            // On a device with no dialer, ActivityNotFoundException is caught and ignored, so the
            // tap has no visible effect.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
        close.setOnClickListener { v ->
            Tracker()
                    .putParam("来源", "卖车估值报告页底部悬浮框")
                    .onEvent("关闭人工评估")
            hide()
        }
    }

    /**
     * Chains through the two-argument constructor to the three-argument one with defStyle 0.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Index 0 of the view's styleable is read as the name of the host method. It can be null,
        // in which case no method is ever resolved.
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.SellAssessBottomView)
        helper = ContextMethodCaller(this, array.getString(0))
        array.recycle()
        // Hides through super, because the override ignores calls while state is still -1.
        super.setVisibility(View.GONE)
        // The row holds, in order, the close icon, the 32 dp avatar, the text taking the remaining
        // width through weight 1, and the fixed 72 by 30 dp button.
        linearLayout {
            orientation = LinearLayout.HORIZONTAL
            backgroundResource = R.drawable.report_popup_aiche
            gravity = Gravity.CENTER_VERTICAL
            lparams(width = matchParent, height = wrapContent) {
                rightPadding = dip(15)
                verticalMargin = dip(11)
            }
            close = imageView {
                setImageResource(R.drawable.home_popup_close)
            }.lparams(width = dip(12), height = dip(12)) {
                leftMargin = dip(10)
            }
            headImageView = imageView {
                setVisibility(View.GONE)
            }.lparams(width = dip(32), height = dip(32)) {
                leftMargin = dip(10)
            }

            textView = textView {
                textColor = Color.WHITE
                textSize = 12f
            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                leftMargin = dip(10)
            }
            button = textView {
                textColor = Color.WHITE
                textSize = 12f
                backgroundResource = R.drawable.button_15dp_ff6600
                gravity = Gravity.CENTER
            }.lparams(width = dip(72), height = dip(30)) {
                leftMargin = dip(10)
                rightMargin = dip(10)
            }
        }
    }

    /**
     * A bound car opens the find page. Otherwise the edit page opens, prefilled from the
     * assessment.
     */
    private fun openMyCar(carInfo: CarServiceInfo.CarInfoBean?) {
        if (carInfo != null && carInfo.boundCar()) {
            context.openFindFragment()
        } else {
            // getAssessInfo never returns null, so info is always usable, though its fields may be
            // null.
            val info = baseAssessInfo ?: helper.getAssessInfo()

            val drvInfo = DrvingLicenseInfo()

            //行驶证信息
            drvInfo.register_date = info.regDate
            drvInfo.default_mile = info.mile

            //车型信息
            val model = info.model
            // A missing or non-positive model id leaves model_info unset, so brand, series and
            // year range are dropped even when they are present.
            val modelId = if (model != null) NumberUtils.parseInt(model) else 0
            if (modelId > 0) {
                val modelInfo = ModelInfo()
                val brand = info.brand
                modelInfo.brandId = if (brand != null) NumberUtils.parseInt(brand) else 0
                modelInfo.brandName = info.brandName
                val series = info.series
                modelInfo.seriesId = if (series != null) NumberUtils.parseInt(series) else 0
                modelInfo.seriesName = info.seriesName
                modelInfo.modelId = modelId
                modelInfo.modelName = info.modelName
                val maxRegYear = info.maxRegYear
                // A null year string becomes 0.
                modelInfo.maxRegYear = if (maxRegYear != null) NumberUtils.parseInt(maxRegYear) else 0
                val minRegYear = info.minRegYear
                modelInfo.minRegYear = if (minRegYear != null) NumberUtils.parseInt(minRegYear) else 0
                drvInfo.model_info = modelInfo
            }

            //城市信息
            val city = info.city
            val cityId = if (city != null) NumberUtils.parseInt(city) else 0
            // The province is found from the city name, not the id. The city id gives a name
            // through Data.getCityName, Data.getProvId takes that name, and the province id then
            // gives the province name.
            if (cityId > 0) {
                val cityName = Data.getCityName(cityId)
                val provId = Data.getProvId(cityName)
                val provinceName = Data.getProvinceName(provId)
                val cityInfo = CityInfo()
                cityInfo.setId(cityId)
                cityInfo.setProvinceId(provId)
                cityInfo.setProvinceName(provinceName)
                cityInfo.setCityName(cityName)
                drvInfo.city_info = cityInfo
            }
            context.openEditMyCar(drvInfo)
        }
    }

    /**
     * Before the first show or hide, every outside call is dropped. After the user closes the
     * banner, only VISIBLE is dropped, so hosts can still hide it.
     */
    override fun setVisibility(visibility: Int) {
        if (state == -1) return
        if (state == 0 && visibility == View.VISIBLE) return
        super.setVisibility(visibility)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs only when the view is inflated from XML, so a view built in code
        // never loads anything. The load also stops here when the host method is missing or
        // returns no BaseAssessInfo.
        if (helper.invokeMethod() == null) return
        checkMyCar()
    }

    override fun onDetachedFromWindow() {
        // Cancels the requests that were tagged with this view through newRequest(this), before
        // detaching.
        HttpHelper.cancelByTag(this)
        super.onDetachedFromWindow()
    }

    /**
     * Looks a view up by id once and serves it from the map afterwards. A null result is stored
     * but treated as a miss, so it is looked up again on the next call.
     */
    fun findCachedView(resId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap<Int, View?>()
        }
        var view: View? = cachedViews!![resId]
        if (view == null) {
            view = findViewById(resId)
            cachedViews!![resId] = view
        }
        return view
    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    // 通过反射调用宿主 Context 上名为 methodName 的无参方法获取估值信息
    private class ContextMethodCaller(val view: View, val methodName: String?) {
        /**
         * The resolved method and the Context it was found on. Both stay null until resolveMethod
         * succeeds.
         */
        private var model: Method? = null
        private var context: Context? = null

        fun getAssessInfo(): BaseAssessInfo {
            // A failed lookup yields an empty BaseAssessInfo, so callers see null fields rather
            // than a null object.
            return invokeMethod() ?: BaseAssessInfo()
        }

        fun invokeMethod(): BaseAssessInfo? {
            // Resolution is retried on every call until it succeeds, and then the found method is
            // reused.
            if (model == null) {
                resolveMethod(view.context, methodName)
            }
            if (model != null && context != null) {
                try {
                    // A return value of any other type becomes null through the safe cast.
                    return model!!.invoke(context!!) as? BaseAssessInfo
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
            return null
        }

        /**
         * Walks from the view's Context through each baseContext. It takes the first Context whose
         * class has a public no-argument method of that name, and getMethod also finds inherited
         * public methods.
         */
        private fun resolveMethod(context: Context?, methodName: String?) {
            var context = context
            if (TextUtils.isEmpty(methodName)) {
                return
            }

            while (context != null) {
                try {
                    // Restricted contexts are skipped, but the walk continues with their base
                    // context.
                    if (!context.isRestricted()) {
                        val method = context.javaClass.getMethod(methodName!!)
                        if (method != null) {
                            this.model = method
                            this.context = context
                            return
                        }
                    }
                } catch (e: NoSuchMethodException) {
                }

                // A Context that is not a ContextWrapper ends the walk, leaving the method
                // unresolved.
                if (context is ContextWrapper) {
                    context = context.baseContext
                } else {
                    context = null
                }
            }
        }

    }
}
