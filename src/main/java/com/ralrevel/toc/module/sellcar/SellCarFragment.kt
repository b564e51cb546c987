/*
 * Drives a sell-your-car form: the user picks brand and series, first registration date and city,
 * enters a phone number and, when required, a verification code, then submits the form to the
 * platforms offered for that city. All form state lives in one SellCarInfo object. That object is
 * seeded from a city cache, a saved map or the fragment arguments, updated by result-returning
 * selector screens, and finally passed to SellCarHelp.submitSellCar. Choosing a city fetches its
 * channels through loadChannels, and setupCityChannels narrows them by car age into
 * selectedChannels, which backs both the channel grid and the submitted names. The code row and
 * its single countdown timer follow VerCodeHelper, rechecked on resume, on unhide and on each
 * phone edit, while EventBus login and network events refill the phone and reload content.
 */
package com.ralrevel.toc.module.sellcar

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.R
import com.privetor.activity.webview.SellCarSuccessActivity
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.component.DebounceTextWatcher
import com.privetor.data.CityInfo
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.SellCarChannelInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.city.CityDistInfo
import com.privetor.event.EventHolder.EventType
import com.privetor.fragment.BaseFragment
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.privetor.util.UiHelper
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.SellCarCityCache2
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.VerCodeHelper
import com.ralrevel.toc.helper2.YearMonthHelper
import com.ralrevel.toc.module.selector.SellCarCitySelectorActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.fragmentScope
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.isEmptyText
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.throttleClick
import com.ralrevel.toc.util.toast
import com.branerio.result.RxKtResult
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.sell_car_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

import java.util.Calendar

class SellCarFragment : BaseFragment() {

    /**
     * Created lazily by sendCode on first use and reused for every later request; cancelled after
     * a submit and in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    private var evalMode = false
    /**
     * Id of the last city whose channels came back non-empty; loadChannels compares against it to
     * skip repeat fetches.
     */
    private var lastCityId = 0
    /**
     * Image URL of the first top banner; stays null until loadBanner succeeds, and
     * loadBannerContent draws nothing while it is empty.
     */
    private var bannerUrl: String? = null
    /**
     * Key under which saveSellCarInfo stores and restoreSellCarInfo reads the car and date fields
     * through dataLoader.
     */
    private val mapKey = "sellCarInfoMap"
    /**
     * False while the countdown ticks, so updateCodeState keeps the get-code button disabled even
     * for a valid number; set back to true when the countdown finishes or after a submit.
     */
    private var canSendCode = true
    /**
     * Replaced by loadCachedCity when the arguments carry a "sellCarInfo" object; every other step
     * edits this object in place.
     */
    private var sellCarInfo: SellCarInfo = SellCarInfo()

    /**
     * Falls back to "sellCar" without a "from" argument; submitSellCar uses it as the analytics
     * entry name when nothing is stored under "goSell".
     */
    private val comeFrom by lazy { arguments?.getString("from") ?: "sellCar" }
    /**
     * When true, the screen shows a back arrow, skips the saved car map on both save and restore,
     * and reads car fields only from sellCarInfo.
     */
    private val fromSellCarActivity by lazy { arguments?.getBoolean("fromSellCarActivity", false) ?: false }

    /**
     * Full channel list for the current city as last fetched; setupCityChannels filters it into
     * selectedChannels.
     */
    private var channelInfos: ArrayList<SellCarChannelInfo> = arrayListOf()
    /**
     * Channels shown in the grid and submitted; the adapter holds this same list, so it is cleared
     * and refilled in place rather than reassigned.
     */
    private val selectedChannels = arrayListOf<SellCarChannelInfo>()

    /**
     * Lazy, so context is read only when onViewReady first assigns the adapter to the grid.
     */
    private val channelAdapter by lazy {
        object : AbstractListAdapter<SellCarChannelInfo>(context, selectedChannels, R.layout.item_sellcar_channel_b) {
            override fun convert(holder: CommonViewHolder?, info: SellCarChannelInfo?) {
                (holder?.findView(R.id.iv_channel) as ImageView?)?.let {
                    ImageLoader.with(it).placeholderRes(R.drawable.sale_morenpingtai).errorRes(R.drawable.sale_morenpingtai).loadUrl(info?.logo)
                }
                val tvPacket = holder?.findView(R.id.tv_packet) as TextView?
                val cashReturn = info?.cashReturn
                // A cash-return of null, empty or "0" hides the red-packet label; any other value
                // such as "50" shows it with that amount.
                if (cashReturn.isNullOrEmpty() || cashReturn == "0") {
                    tvPacket.hide()
                } else {
                    tvPacket.show()
                    tvPacket?.text = "返红包${cashReturn}元"
                }
            }
        }
    }

    override protected fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflation is delegated to SellCarHelp.createView; the inflater and container arguments
        // go unused.
        return SellCarHelp.createView(this, R.layout.sell_car_fragment)
    }

    override protected fun onViewReady() {
        title.text = "卖车"
        icon2.setImageResource(R.drawable.nav_phone_black)
        icon2.onClick {
            UiHelper.callPhone(activity)
        }

        // Banner height keeps a 240:750 ratio to screen width; the Int product is divided before
        // 0.5 is added, so a 1080-pixel-wide screen gives 259200 / 750 = 345 pixels.
        val mLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (UiHelper.getDisplayMetrics(activity).widthPixels * 240 / 750 + 0.5f).toInt())
        iv_banner.layoutParams = mLayoutParams
        // The same height goes on the banner container, which sits in a LinearLayout and so needs
        // that parent's LayoutParams type.
        val mLayoutParams1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (UiHelper.getDisplayMetrics(activity).widthPixels * 240 / 750 + 0.5f).toInt())
        rl_banner.layoutParams = mLayoutParams1

        tv_answer1.text = "优驾与全国多家大型卖车平台建立了长期友好合作，在您填写车辆信息、勾选卖车平台并成功提交后，卖车平台客服将在20分钟内和您联系。卖车成功后即可拨打" + DataLoader.getTel() + "客服热线申请现金返现红包，申请成功后将在15个工作日内到账。若卖车信息已经在其他平台登记过，则不符合现金红包领取条件。若卖车成功一个月内没有致电客服申请红包，则视为放弃领取现金红包，本活动最终解释权归优驾所有。"
        rl_answer1.onClick {
            toggleAnswer(tv_answer1, iv_arrow1)
        }
        rl_answer2.onClick {
            toggleAnswer(tv_answer2, iv_arrow2)
        }
        rl_answer3.onClick {
            toggleAnswer(tv_answer3, iv_arrow3)
        }
        rl_answer4.onClick {
            toggleAnswer(tv_answer4, iv_arrow4)
        }
        rl_answer5.onClick {
            toggleAnswer(tv_answer5, iv_arrow5)
            // Posted so the scroll runs after the expanded answer is laid out; scrolling at once
            // would stop at the old bottom.
            scroll.post {
                scroll.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
        // Builds the agreement line with a tappable link to the personal-information statement
        // page on the server from DataLoader.
        SpanTextBuilder()
                .appendText("提交代表同意")
                .appendSpan("《个人信息保护声明》",
                        WebLinkSpan(context, DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement", "个人信息保护声明")
                )
                .appendText("，并接受合作商来电服务。").applyToWithLinks(tv_agreement)

        ng_channel.adapter = channelAdapter

        setupViews()
        // The guard keeps a repeated onViewReady from registering twice, which EventBus rejects
        // with an exception; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun setupViews() {
        // Read on each setupViews call and handed to SellCarHelp.submitSellCar as its eval flag.
        evalMode = arguments?.getBoolean("eval", false) ?: false

        if (fromSellCarActivity) {
            icon1.setImageResource(R.drawable.left_arrow)
            icon1.onClick {
                activity?.finish()
            }
            // Shrinks the bottom spacer to 20 dp when the form is hosted by the sell-car activity.
            val layoutParams = bottom.layoutParams
            layoutParams.height = UiHelper.dpToPx(context, 20f)
            bottom.layoutParams = layoutParams
        } else {
            tv_left.text = "卖车记录"
            tv_left.onClick {
                // The history screen is started from the run method of the ReportableEvent handed
                // to LoginManager.startLogin.
                LoginManager.startLogin(activity, object : ReportableEvent() {
                    override fun run() {
                        startActivity(Intent(activity, SellCarHistoryActivity::class.java))
                    }
                }, "点击卖车记录登录")
            }
        }

        // 读取缓存的city,dist
        loadCachedCity()

        // 读取卖车信息
        restoreSellCarInfo()

        // By here loadCachedCity has run before restoreSellCarInfo, because the former may swap in
        // the arguments' SellCarInfo and the latter then fills car fields on whichever object
        // remains.
        edittext_phone.hide() // the layout's phone field of the sell tab
        // The watcher is attached before any setText below, so the prefilled number also passes
        // through it.
        et_tel.addTextChangedListener(object : DebounceTextWatcher(Handler()) {
            override fun afterTextChanged(editable: Editable) {
                super.afterTextChanged(editable)
                if (editable.isNotEmpty()) {
                    iv_cha.show()
                    // tel_ changes only for a number accepted by isValidToken, so a half-typed
                    // number leaves the previous value; submitSellCar reads the field text
                    // instead.
                    if (CommonUtils.isValidToken(editable.toString())) {
                        sellCarInfo.tel_ = editable.toString()
                    }
                } else {
                    iv_cha.hide()
                }
                // Also called for empty text, so clearing the number re-evaluates whether the code
                // row is needed.
                updateCodeState()
            }
        })

        iv_cha.onClick {
            et_tel.setText("")
        }

        // Prefill order: a saved tel_ wins, then the "phone" argument, then the application's
        // deviceId for a logged-in user; otherwise the field stays empty.
        val telInfo = sellCarInfo.tel_
        if (telInfo.isNullOrEmpty()) {
            val phone = arguments?.getString("phone")
            if (!phone.isNullOrEmpty()) {
                et_tel.setText(arguments?.getString("phone"))
            } else {
                if (isLoggedIn()) {
                    et_tel.setText((activity?.application as Car300App?)?.deviceId ?: "")
                }
            }
        } else {
            et_tel.setText(telInfo)
        }

        // Sets the code row and button for the prefilled number without waiting on the text
        // watcher.
        updateCodeState()
        moveCursorToEnd()

        lin_sell_car.onClick {
            // The selector returns its choice as a result Intent; the subscription is handed to
            // bindToFragment with this fragment, and errors are only printed.
            activity?.let { it ->
                RxKtResult.with(it)
                        .start(Intent(it, CarSelectorActivity::class.java), "category" to "default",
                                "carSelectLevel" to Constant.CAR_SELECT_LEVEL_SERIES)
                        ?.subscribe({ intent ->
                            val brandId = intent.getIntExtra("brandId", 0)
                            val seriesId = intent.getIntExtra("seriesId", 0)
                            sellCarInfo.brandId = brandId
                            sellCarInfo.seriesId = seriesId

                            val brandName = intent.getStringExtra("brandName")
                            val seriesName = intent.getStringExtra("series_name")
                            sellCarInfo.brandName = brandName
                            sellCarInfo.seriesName = seriesName
                            // With no brand name only the series is shown, so the text never
                            // starts with a bare "-".
                            if (brandName.isNullOrEmpty()) {
                                tv_sell_car.text = seriesName
                            } else {
                                tv_sell_car.text = "$brandName-$seriesName"
                            }
                            saveSellCarInfo() //缓存车辆信息
                        }, { it.printStackTrace() })?.bindToFragment(this@SellCarFragment)
            }
        }

        lin_age.onClick {
            // The picker is bounded by the minRegYear argument and YearMonthHelper.year, and the
            // result comes back as the "date" extra.
            activity?.let { it ->
                RxKtResult.with(it)
                        .start(Intent(it, DateActivity::class.java), "minRegYear" to 2000, "maxRegYear" to YearMonthHelper.year, "title" to "选择上牌时间", "from" to "sellCar")
                        ?.subscribe({ intent ->
                            val date = intent.getStringExtra("date")
                            tv_age.text = date
                            sellCarInfo.regDate = date
                            saveSellCarInfo()
                            // The car-age filter reads tv_age, so the channel selection is
                            // recomputed whenever the date changes.
                            setupCityChannels()
                        }, { it.printStackTrace() })?.bindToFragment(this@SellCarFragment)
            }
        }

        lin_sell_city.onClick {
            // Sends the current city id only when a district is known, otherwise -1.
            val cityId = if (sellCarInfo.districtInfo != null) sellCarInfo.cityId else -1
            activity?.let { it ->
                RxKtResult.with(it).start(Intent(it, SellCarCitySelectorActivity::class.java), "cityId" to cityId)
                        ?.subscribe({ intent ->
                            val cityInfo = intent.getParcelableExtra<CityInfo>("cityInfo")
                            // A result without a city name is ignored, leaving the previous city
                            // and channels in place.
                            cityInfo?.cityName?.let { cityName ->
                                sellCarInfo.provId = cityInfo.provinceId
                                val id = cityInfo.id
                                sellCarInfo.cityId = id
                                sellCarInfo.cityName = cityName
                                // Asynchronous, and skipped when the id equals lastCityId.
                                loadChannels(id)
                                val districtInfo = intent.getParcelableExtra<DistrictInfo>("districtInfo")
                                sellCarInfo.districtInfo = districtInfo
                                showCityText() // 显示cityName
                                val info = CityDistInfo()
                                info.cityId = id
                                info.cityName = cityName
                                info.provId = cityInfo.provinceId
                                info.distId = districtInfo?.districtId ?: 0
                                info.distName = districtInfo?.districtName
                                // Writes the same key loadCachedCity reads, so a later setupViews
                                // picks this choice up; a missing district is stored with id 0.
                                SellCarCityCache2.saveCityDist(context, "sell_car_city_dist", info)
                            }
                        }, { it.printStackTrace() })?.bindToFragment(this@SellCarFragment)
            }
        }

        tv_phone.onClick {
            et_tel.requestFocus()
            moveCursorToEnd()
            UiHelper.showKeyboard(et_tel)
        }
        sell_submit.throttleClick {
            // Hides the keyboard of whichever view has focus before validation starts.
            activity?.currentFocus?.let { UiHelper.hideKeyboard(it) }
            submitSellCar()
        }
        tv_get_code.throttleClick {
            // sendCode itself disables the button until the request returns or the countdown ends.
            sendCode()
        }
    }

    private fun moveCursorToEnd() {
        val length = et_tel.length()
        // Skips setSelection on an empty field.
        if (length > 0) {
            et_tel.setSelection(length)
        }
    }

    private fun submitSellCar() {
        // Checks run in screen order and stop at the first failure with a toast: network, car,
        // date, city, phone present, phone valid, code while its row is visible, then at least one
        // channel.
        if (!CommonUtils.isNetworkAvailable(context!!)) {
            showToast("网络开小差了，请检查网络！")
            return
        }
        val car = tv_sell_car.text
        if (car?.let { CommonUtils.isNotEmpty(car.toString()) } != true) {
            showToast("请选择品牌和车系")
            return
        }

        val regTime = tv_age.text
        if (regTime.isNullOrEmpty()) {
            showToast("请选择首次上牌时间")
            return
        }

        val city = tv_sell_city.text
        if (city.isNullOrEmpty()) {
            showToast("请选择车辆所在地区")
            return
        }

        // Trims every character up to and including space, so both spaces and control characters
        // go from both ends.
        val tel = et_tel.text.toString().trim { it <= ' ' }
        if (!CommonUtils.isNotEmpty(tel)) {
            showToast("请输入手机号码")
            return
        }
        if (!CommonUtils.isValidToken(tel)) {
            showToast("请输入正确的手机号码")
            return
        }

        val code = et_code.text?.toString() ?: ""
        // The code is required only while its row is visible, which updateCodeState decides.
        if (rl_code.visibility == View.VISIBLE && !CommonUtils.isNotEmpty(code)) {
            showToast("请输入验证码")
            return
        }
        val serverURLS = channelNames()
        if (serverURLS.isEmpty()) {
            showToast("该城市暂无卖车平台")
            return
        }
        // channelNames ends with a comma, so the last character is dropped: "A,B," becomes "A,B";
        // the empty check above ensures there is one to drop.
        sellCarInfo.serverName = serverURLS.substring(0, serverURLS.length - 1)
        AnalyticsTracker.getInstance().trackFillSellInfo(sellCarInfo.brandName, sellCarInfo.seriesName, regTime.toString(), city.toString(), tel, channelAliases())
        net_hint.showLoading("提交中")
        // The string passed to the success callback becomes the success page URL; a failure
        // message is shown as a toast.
        SellCarHelp.submitSellCar(sellCarInfo, tel, evalMode, code, { s ->
            net_hint.hide()
            // "goSell" holds a saved entry source that onHiddenChanged clears on hide; when empty,
            // comeFrom names the analytics event.
            var loadString = dataLoader.load(activity!!, "goSell", "")
            if (CommonUtils.isEmpty(loadString)) {
                loadString = comeFrom
            }
            AnalyticsTracker.getInstance().track(AnalyticsTracker.toEntryEventName(loadString))
            MobclickAgent.onEvent(context, AnalyticsTracker.toUmengEventId(loadString))
            // Resets the code countdown before opening the success screen, so returning to the
            // form allows a fresh code.
            onSubmitted()
            startActivity<SellCarSuccessActivity>("success_url" to s, "city" to city.toString())
        }, { mess ->
            net_hint.hide()
            toast(mess)
        })
    }

    private fun onSubmitted() {
        countDownTimer?.cancel()
        // Puts the code controls back to their initial state, label included.
        canSendCode = true
        tv_get_code.text = "获取验证码"
        et_code.setText("")
        setGetCodeEnabled(true)
    }

    private fun channelNames(): String {
        var channelString = ""
        // Returns "" when nothing is selected, which submitSellCar treats as no platform;
        // otherwise each name plus a comma, e.g. "A,B,".
        if (selectedChannels.size == 0) return ""
        selectedChannels.forEach {
            channelString += it.channelName + ","
        }
        return channelString
    }

    /**
     * Same walk as channelNames but with alias names and no trailing comma, e.g. "a,b"; used only
     * for analytics.
     */
    private fun channelAliases(): String {
        val channelString = StringBuilder()
        if (selectedChannels.size == 0) return ""
        selectedChannels.forEach {
            channelString.append(it.aliasName).append(",")
        }
        if (channelString.isNotEmpty()) channelString.deleteCharAt(channelString.length - 1)
        return channelString.toString()
    }

    private fun loadCachedCity() {
        // Source order: the cached city and district; otherwise a city name stored under
        // "SellCarFragmentA", mapped to ids by Data.getSellCarCityID, plus the district from
        // SellCarHelp.loadDistrictInfo, with a missing district becoming id 0.
        val info = SellCarCityCache2.getCityDist(context, "sell_car_city_dist", CityDistInfo::class.java)
        if (info != null) {
            sellCarInfo.cityId = info.cityId
            sellCarInfo.cityName = info.cityName
            sellCarInfo.provId = info.provId
            sellCarInfo.districtInfo = DistrictInfo(info.distName, info.distId)
        } else {
            val name = dataLoader.load(context, "SellCarFragmentA", null)
            val cityId = Data.getSellCarCityID(name)
            sellCarInfo.cityName = name
            sellCarInfo.updateProvAndCityId(cityId)
            val districtInfo = SellCarHelp.loadDistrictInfo(context!!)
            sellCarInfo.districtInfo = DistrictInfo(districtInfo?.districtName, districtInfo?.districtId ?: 0)
        }
        (arguments?.getSerializable("sellCarInfo") as SellCarInfo?)?.let {
            sellCarInfo = it
        }
    }

    /**
     * Flips one answer between shown and hidden and swaps its arrow icon to match.
     */
    fun toggleAnswer(tvAnswer: TextView, ivArrow: ImageView) {
        if (tvAnswer.visibility == View.VISIBLE) {
            ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan)
            tvAnswer.hide()
        } else {
            ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan)
            tvAnswer.show()
        }
    }

    private fun saveSellCarInfo() {
        // When hosted by the sell-car activity nothing is saved, so that flow leaves the stored
        // form untouched.
        if (fromSellCarActivity) {
            return
        } else {
            // Only car and date fields are stored; the city goes to SellCarCityCache2 and the
            // phone is not saved here.
            dataLoader.saveMap(mapKey, hashMapOf<String, String>().apply {
                put("registerDate", sellCarInfo.regDate)
                put("brandId", sellCarInfo.brandId.toString())
                put("seriesId", sellCarInfo.seriesId.toString())
                put("brandName", sellCarInfo.brandName)
                put("series_name", sellCarInfo.seriesName)
            })
        }
    }

    private fun restoreSellCarInfo() {
        if (fromSellCarActivity) {
            // Fields come straight from sellCarInfo; only the first four characters of the date
            // are shown.
            if (CommonUtils.isNotEmpty(sellCarInfo.brandName) && CommonUtils.isNotEmpty(sellCarInfo.seriesName)) {
                tv_sell_car.text = sellCarInfo.brandName + "-" + sellCarInfo.seriesName
            }
            val regDate = sellCarInfo.regDate
            if (CommonUtils.isNotEmpty(regDate) && regDate.length > 3) {
                tv_age.text = regDate.substring(0, 4)
            }
        } else {
            // The two name checks exclude each other: both names give "brand-series", a series
            // alone gives just the series, and a missing series leaves the field as it was.
            val temp = dataLoader.loadMap(mapKey)
            val brandName = temp["brandName"]
            val series_name = temp["series_name"]
            if (CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(series_name)) {
                tv_sell_car.text = "$brandName-$series_name"
                sellCarInfo.seriesName = series_name
                sellCarInfo.brandName = brandName
            }
            if (!CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(series_name)) {
                tv_sell_car.text = series_name
                sellCarInfo.seriesName = series_name
                sellCarInfo.brandName = brandName
            }
            val regDate = temp["registerDate"]
            // Dates of four characters or fewer are ignored; longer ones are kept whole in
            // sellCarInfo while only the first four characters are shown.
            if (CommonUtils.isNotEmpty(regDate) && regDate!!.length > 3) {
                tv_age.text = regDate.substring(0, 4)
                sellCarInfo.regDate = regDate
            }
            // Ids are restored whether or not the names were present.
            sellCarInfo.brandId = CommonUtils.toInt(temp["brandId"])
            sellCarInfo.seriesId = CommonUtils.toInt(temp["seriesId"])
        }
    }

    fun setupCityChannels() {
        // Rebuilds selectedChannels from channelInfos in place; with no date chosen every channel
        // is kept.
        selectedChannels.clear()
        val dateString = tv_age.text

        if (dateString.isNullOrEmpty()) {
            selectedChannels.addAll(channelInfos)
        } else {
            val curYear = Calendar.getInstance().get(Calendar.YEAR)
            for (i in 0 until channelInfos.size) {
                // A positive carAge is the oldest car the channel accepts: for a car registered 8
                // years before the current year, carAge 8 or more keeps the channel and 7 drops
                // it; zero or below always keeps it.
                val carAge = channelInfos[i].carAge.toInt()
                if (carAge > 0) {
                    // Treats the first four characters of tv_age as the registration year, so the
                    // text must be at least four characters and start with digits.
                    val regDate = dateString.toString().substring(0, 4)
                    if (carAge >= curYear - regDate.toInt()) selectedChannels.add(channelInfos[i])
                } else {
                    selectedChannels.add(channelInfos[i])
                }
            }
        }
        // The adapter wraps selectedChannels itself, so this refresh is enough to redraw the grid.
        channelAdapter.notifyDataSetChanged()
    }

    override fun onFirstShow() {
        loadBanner()
        // Runs once, on first show; onReVisible handles later visits.
        loadCityFromInit()
    }

    private fun loadCityFromInit() {
        fragmentScope().launch {
            // The city list loads on the IO dispatcher, and the code after withContext continues
            // in the launching context, where views are touched.
            val cities = withContext(Dispatchers.IO) { Data.getCities() }
            net_hint.hide()
            // Stops if the scope was cancelled while the list loaded.
            if (!isActive) return@launch
            val initCity = dataLoader.initCity
            // With no city yet, the initial city and district from dataLoader go through
            // SellCarHelp.identifyDistrict; a result lacking a name or a positive id clears the
            // city.
            if (sellCarInfo.cityId <= 0 && CommonUtils.isNotEmpty(initCity)) {
                SellCarHelp.identifyDistrict(initCity, dataLoader.initDis) { city ->
                    if (city != null && CommonUtils.isNotEmpty(city.cityName) && city.cityId > 0) {
                        applyCity(city, cities)
                    } else {
                        clearCity()
                    }
                }
                return@launch
            }
            // Otherwise the city already in sellCarInfo is wrapped and checked against the loaded
            // list, so an id missing from it is cleared.
            val info = CityDistInfo().also {
                it.cityId = sellCarInfo.cityId
                it.cityName = sellCarInfo.cityName
                it.provId = sellCarInfo.provId
                val districtInfo = sellCarInfo.districtInfo
                it.distName = districtInfo?.districtName ?: ""
                it.distId = districtInfo?.districtId ?: 0
            }
            applyCity(info, cities)
        }
    }

    private fun applyCity(info: CityDistInfo, list: List<CityInfo>?) {
        val cityId = info.cityId
        // A city counts only when the list loaded, its id is positive and the list contains that
        // id; anything else falls through to clearCity.
        val hasCity = list != null && cityId > 0 && list.any { it.id == cityId }
        if (hasCity) {
            sellCarInfo.cityName = info.cityName
            sellCarInfo.cityId = cityId
            sellCarInfo.provId = info.provId
            sellCarInfo.districtInfo = DistrictInfo(info.distName, info.distId)
            showCityText()
            loadChannels(cityId)
        } else {
            clearCity()
        }
    }

    private fun clearCity() {
        // Only the text is cleared; sellCarInfo keeps its city fields, and the fixed id below only
        // picks which channels load.
        tv_sell_city.text = ""
        // 默认城市
        loadChannels(11)
    }

    private fun showCityText() {
        val cityName = sellCarInfo.cityName
        val districtInfo = sellCarInfo.districtInfo
        // Shows "City(District)" only for a district with a name and a positive id; a cached
        // district with id 0 shows the city alone.
        if (districtInfo != null && CommonUtils.isNotEmpty(districtInfo.districtName) && districtInfo.districtId > 0) {
            tv_sell_city.text = "$cityName(${districtInfo.districtName})"
        } else {
            tv_sell_city.text = cityName
        }
    }

    override fun onReVisible() {
        // Reloads the banner only if none loaded, always refreshes the count, and asks for
        // channels again, which loadChannels skips for an unchanged city.
        if (isEmptyText(bannerUrl)) loadBanner()
        loadBannerContent()
        loadChannels(sellCarInfo.cityId)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Once "goSell" is cleared, a later submit without a fresh value falls back to
            // comeFrom for analytics.
            dataLoader.save(activity, "goSell", null)
        } else {
            // On becoming visible, whether a code is needed is rechecked and the code row updated
            // in the callback.
            VerCodeHelper.checkNeedCode(context) {
                updateCodeState()
            }
        }
    }

    private fun loadBanner() {
        BannerLoader.loadBanners(
                context, hashMapOf<String, String>().apply {
            put("position", "sale_car_top")
        },
                { bannerInfo ->
                    val banners = bannerInfo.sale_car_top
                    if (banners != null && banners.isNotEmpty()) {
                        val banner = banners[0]
                        // Only the first banner of the list is used.
                        bannerUrl = banner.image_url
                        loadBannerContent()
                        // A banner without a link stays unclickable, though its image and count
                        // still load.
                        if (isEmptyText(banner.link)) return@loadBanners
                        iv_banner.onClick {
                            banner.event?.oneZhugeTrack()
                            val eventValue = banner.event?.value
                            RouteBuilder.from(context!!).url(banner.link).routeWithLogin(banner.need_login == 1, (eventValue == null).select(null, eventValue))
                        }
                    }
                },
                {
                    // On failure the count strip is hidden.
                    ll_number.hide()
                }
        )
    }

    private fun loadBannerContent() {
        // The count appears only after the banner image loads successfully, and nothing is drawn
        // when either the URL or the content is empty.
        SellCarHelp.fetchTotalCount { content ->
            if (!isEmptyText(bannerUrl) && !isEmptyText(content)) {
                ImageLoader.with(iv_banner)
                        .errorRes(R.drawable.banner_moren)
                        .placeholderRes(R.drawable.banner_moren)
                        .onSuccess {
                            ll_number.show()
                            tv_number.text = content
                        }.loadUrl(bannerUrl)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(commonEvent: EventType) {
        // After login, the phone field takes the application's deviceId when one exists, and the
        // cursor moves to its end.
        if (commonEvent == EventType.LOGIN_SUCCESSS) {
            val app = Car300App.instance
            if (app.hasDeviceId()) {
                val deviceId = app.deviceId
                et_tel.setText(deviceId)
            }
            if (et_tel.length() > 0) {
                et_tel.setSelection(et_tel.length())
            }
        }
        // After network recovery, channels are refetched unless lastCityId already matches, and
        // the banner is fetched or only its count refreshed depending on whether a URL exists.
        if (commonEvent == EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
            loadChannels(sellCarInfo.cityId)
            if (CommonUtils.isNotEmpty(bannerUrl)) {
                loadBannerContent()
            } else {
                loadBanner()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume rechecks whether a code is needed and updates the code row from the
        // callback.
        VerCodeHelper.checkNeedCode(context) {
            updateCodeState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onViewReady, and cancels the countdown so no further
        // ticks arrive.
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
    }

    private fun updateCodeState() {
        val tel = et_tel.text?.toString()
        // needVerify gets the current number and whether the row is already visible; the button is
        // enabled only for a valid number while no countdown runs.
        if (VerCodeHelper.needVerify(tel, rl_code.visibility == View.VISIBLE)) {
            showCodeInput()
            setGetCodeEnabled(CommonUtils.isValidToken(et_tel.text?.toString()) && canSendCode)
        } else {
            // Hiding here never cancels a running countdown, so canSendCode stays false until it
            // finishes.
            hideCodeInput(false)
        }
    }

    private fun hideCodeInput(cancelTimer: Boolean) {
        rl_code.visibility = View.GONE
        view_code_line.visibility = View.GONE
        if (cancelTimer) countDownTimer?.cancel()
    }

    private fun showCodeInput() {
        rl_code.visibility = View.VISIBLE
        view_code_line.visibility = View.VISIBLE
    }

    private fun sendCode() {
        // Validates the number before any timer or request is set up.
        if (!CommonUtils.isValidToken(et_tel.text.toString())) {
            showToast("请输入正确的手机号")
            return
        }
        if (countDownTimer == null) {
            // 只生成一次，无限复用
            countDownTimer = context?.let {
                // A 120000 ms countdown with 1000 ms ticks, 120 seconds in all; each tick blocks
                // resending and shows whole seconds left, e.g. 59000 ms shows 59, and the finish
                // re-enables the button with a retry label.
                VerCodeHelper.createTimer(it, 120000L, 1000L, {
                    canSendCode = true
                    countDownTimer?.cancel()
                    tv_get_code.text = "重新获取"
                    setGetCodeEnabled(true)
                }, { millis ->
                    canSendCode = false
                    val sec = millis / 1000
                    tv_get_code.text = "${sec}秒后再试"
                })
            }
        }
        // Disabled before the request so a second tap cannot send twice; only the failure callback
        // or the countdown end enables it again.
        setGetCodeEnabled(false)

        VerCodeHelper.requestVerCode(et_tel.text.toString(), { _, s ->
            if (!CommonUtils.isEmpty(s)) showToast(s)
            // The countdown starts only after the request succeeds, following any message returned
            // with it.
            countDownTimer?.start()
        }, {
            setGetCodeEnabled(true)
            showToast(it)
        })
    }

    /**
     * Enabled makes the button clickable with the active background, disabled makes it unclickable
     * with the inactive one; the default is disabled.
     */
    private fun setGetCodeEnabled(enabled: Boolean = false) {
        tv_get_code.apply {
            if (enabled) {
                isClickable = true
                setBackgroundResource(R.drawable.button_2dp_ff9702)
            } else {
                isClickable = false
                setBackgroundResource(R.drawable.button_2dp_ccc)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    private fun loadChannels(cityId: Int) {
        // Skips the fetch when this city was the last one loaded. lastCityId is set only after a
        // non-empty result, so a city that returned no channels is fetched again next time.
        // Because lastCityId starts at 0, a cityId of 0 is skipped until some city has loaded.
        if (lastCityId == cityId) return
        // The callback replaces channelInfos and shows or hides the channel block; a non-empty
        // result also reruns the car-age filter.
        SellCarHelp.fetchChannelsByCity(cityId.toString()) { channels ->
            if (channels.isNullOrEmpty()) {
                toast("无卖车渠道信息")
                // Once the selection is empty, submitSellCar stops at the "no platform" toast.
                // channelInfos is emptied as well, and lastCityId reset so the previous city is
                // fetched again.
                channelInfos.clear()
                lastCityId = 0
                selectedChannels.clear()
                ll_channel.hide()
            } else {
                lastCityId = cityId
                channelInfos.clear()
                channelInfos.addAll(channels)
                ll_channel.show()
                setupCityChannels()
            }
        }
    }
}
