/*
 * Shows the detail screen for one used-car listing. onCreate reads the car id, hides the header
 * buttons and bottom bar, and calls loadCarDetail; its parsed response fills carInfo and drives
 * the rest: initContent binds the header views and inserts six section fragments, loan and
 * maintenance-report entries are fetched by separate requests, favorite state is queried, and a
 * delayed popup is queued on handler22. Most handlers read carInfo and return early or show
 * defaults while it is null. Scrolling fades the header and moves a sticky TabLayout whose tabs
 * mirror titleList, which onTextClick fills. Favorites, the compare list stored in preferences
 * under "compare_car_ids", and the report order flow each keep their own state in fields.
 */
package com.ralrevel.toc.module.car_deatil

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.BaseActivity
import com.privetor.activity.CarImageActivity
import com.privetor.activity.CarInfoCmpSelectActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.activity.TipActivity
import com.privetor.net.HttpHelper
import com.privetor.net.AsyncTasks
import com.privetor.component.DrawableTextView
import com.privetor.component.GradationScrollView
import com.privetor.component.ImageSwichView
import com.privetor.component.LoadingDialog
import com.privetor.component.NetHintView
import com.privetor.data.BaseAssessInfo
import com.privetor.data.BaseModel
import com.privetor.data.CarBaseInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.GetFavoriteResultBean
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.MtncOrder
import com.privetor.data.RestResult
import com.privetor.data.LoanInfo
import com.privetor.api.ApiClient
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.FileUtil
import com.privetor.util.JsonUtils
import com.privetor.util.PrefsUtils
import com.privetor.util.UiHelper
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.callback.TextViewConsumer
import com.ralrevel.toc.data.car_detail.MaintenanceReportViewInfo
import com.ralrevel.toc.data.car_detail.TitleInfo
import com.ralrevel.toc.util.bindLifecycle
import com.ralrevel.toc.util.getCompatColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.runDelayed
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toIntOrMax
import com.ralrevel.toc.helper2.CarPopupHelper
import com.ralrevel.toc.helper2.FontCache
import com.ralrevel.toc.helper2.LoginCallback
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.UrlUtils
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.ViewUtils
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.module.cardetail.CarDetailContactHelper
import com.ralrevel.toc.module.cardetail.CarImgListFragment
import com.ralrevel.toc.module.cardetail.CarInformationFragment
import com.ralrevel.toc.module.cardetail.CarRecommendFragment
import com.ralrevel.toc.module.cardetail.CarSellerInformationFragment
import com.ralrevel.toc.module.cardetail.CarStateAnalysisFragment
import com.ralrevel.toc.module.cardetail.MarketSituationFragment
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.home.v2.module.selectTabAt
import com.ralrevel.toc.module.im.ImChatSender
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.tracking.Tracker
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.bean.SHARE_MEDIA
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity is itself the scroll listener, the text callbacks and the tab listener, so the same
 * instance is passed to GradationScrollView, to two section fragments and to the top TabLayout.
 */
class CarDetailActivity : BaseActivity(), GradationScrollView.ScrollListener, TextViewCallback, TextViewConsumer,
    TabLayout.OnTabSelectedListener {
    /**
     * Read from the "id" extra, then replaced by a "carId" or "carID" extra if one exists; the
     * detail, report and order requests use it, and updateCompareCount matches compare entries
     * against it.
     */
    private var carId: String? = null

    /**
     * Message code used only by handler22 and scheduleReminder.
     */
    private val popupMessageWhat = 0

    /**
     * 处理延时弹窗消息
     */
    @SuppressLint("HandlerLeak")
    private val handler22: Handler = object : Handler() {
        // removeMessages drops any other queued popup messages, so if loadCarDetail ran more than
        // once (for example after a reload) and queued several, only the first to fire shows the
        // popup; an empty id is passed while carInfo is null.
        override fun handleMessage(msg: Message) {
            if (msg.what == popupMessageWhat) {
                removeMessages(popupMessageWhat)
                CarPopupHelper.showPopup(
                    this@CarDetailActivity,
                    findViewById(R.id.v_status_bar), carInfo?.id ?: ""
                )
            }
        }
    }
    /**
     * In-memory copy of the compare list persisted as JSON in preferences; replaced by
     * updateCompareCount and created on demand by the compare button.
     */
    private var compareList: ArrayList<CarBaseInfo?>? = null
    /**
     * Section titles with their scroll offsets, kept sorted; entry i always matches tab i of
     * top_tab, because onTextClick rebuilds every tab after each insert.
     */
    private val titleList = ArrayList<TitleInfo>()
    /**
     * Passed through to the detail-view tracking event only.
     */
    private var judge: String? = null
    /**
     * When it equals "fromSub", a subscription tracking event is sent once the car loads.
     */
    private var subFlag: String? = null
    /**
     * State of the maintenance-report entry from loadReportInfo, read by handleShowType; starting
     * at "0" makes clicks do nothing until a response arrives.
     */
    private var showType: String? = "0"
    /**
     * Toast text shown by handleShowType for state "3"; it falls back to a default message while
     * null.
     */
    private var reportTips: String? = null
    /**
     * URL opened by handleShowType for state "2".
     */
    private var reportUrl: String? = null

    /**
     * Null until the detail response parses; most click handlers check it before acting.
     */
    private var carInfo: CarBaseInfo? = null

    /**
     * Taken from the "cityName" field of the success JSON, or "" if that lookup throws; only
     * showLoanEntry reads it.
     */
    private var cityName: String? = null

    /**
     * Decides whether toggleFavorite adds or deletes the favorite; updateFavoriteView writes it
     * before the view changes.
     */
    private var collected: Boolean = false //是否已收藏
    /**
     * Set by toggleFavorite whether or not the request succeeds; onBackPressed then reports
     * RESULT_OK to the caller.
     */
    private var favoriteChanged: Boolean = false //本次操作过程中, 收藏状态有变化
    /**
     * Kept as a field so addComments can close the remark dialog after a successful save.
     */
    private var noteDialog: AlertDialog? = null
    /**
     * Set true just before onScrollChanged calls selectTabAt, so the onTabSelected call that
     * follows does not scroll the page back to the tab's offset.
     */
    private var inSection: Boolean = false

    /**
     * Guards top_tab against having this activity added as a listener more than once.
     */
    private var tabListenerAdded = false

    /**
     * readIntentExtras must run before loadCarDetail because the request path uses carId, and
     * setupViews creates loadingDialog, which later dialogs and requests use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiHelper.setStatusBarTransparent(this)
        setContentView(R.layout.activity_car_detail)
        readIntentExtras()
        setupViews()
        loadCarDetail()
    }

    /**
     * Non-string extras under "carId" or "carID" go through toString, so an Int extra of 123
     * becomes "123"; the loop stops at the first matching key.
     */
    private fun readIntentExtras() {
        val intent = intent
        carId = intent.getStringExtra("id")
        judge = intent.getStringExtra("Judge")
        subFlag = intent.getStringExtra("subFlag")
        val extras = intent.extras
        if (extras != null) {
            for (key in extras.keySet()) {
                if (key == "carId" || key == "carID") {
                    carId = extras[key].toString()
                    break
                }
            }
        }
    }

    /**
     * The compare, share and report icons and the bottom bar start hidden; showHeaderButtons
     * reveals them once the car has loaded.
     */
    private fun setupViews() {
        loadingDialog = LoadingDialog(this)
        findViewById<ImageView>(R.id.compare).visibility = View.GONE
        findViewById<ImageView>(R.id.icon2).visibility = View.GONE
        findViewById<ImageView>(R.id.tip).visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_loan_buy).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.GONE

        findViewById<NetHintView>(R.id.net_hint).setBadReloadClick(this)
        val statusBar = findViewById<View>(R.id.v_status_bar)
        // The status bar was made transparent in onCreate, so this spacer view is sized to the
        // system status bar height to keep content below it.
        statusBar.layoutParams.height = UiHelper.getStatusBarHeight(this)
        bindClickListeners()
    }

    /**
     * 显示购车贷入口
     */
    fun showLoanEntry(b: LoanInfo?) {
        if (b == null) {
            return
        }
        if (b.loan_type != 2) {
            return
        }
        if (b.show != 1) {
            return
        }
        // The city id is computed once, when the entry is shown, while the model, series and brand
        // parameters are read from carInfo at click time.
        val cityId = Data.getCityID(cityName)

        findViewById<LinearLayout>(R.id.ll_loan_buy).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_loan_buy).setOnClickListener {
            val url = b.link
            val fullUrl = UrlUtils.appendParams(
                url,
                Pair("city_name", cityName ?: ""),
                Pair("city_id", cityId.toString()),
                Pair("prov_name", Data.getCityProvinceName(cityId) ?: ""),
                Pair("prov_id", Data.getCityProvinceID(cityId).toString()),
                Pair("model_name", carInfo?.model_name ?: ""),
                Pair("model_id", carInfo?.model_id ?: ""),
                Pair("series_id", carInfo?.series_id ?: ""),
                Pair("brand_id", carInfo?.brand_id ?: "")
            )
            //购车贷上报
            AnalyticsTracker.reportKeyValueEvent(
                "进入购车贷款页面", "来源", "车源详情页购车贷款"
            )
            // The page title comes from the loan type name, and the built URL is opened through
            // RouteBuilder.
            RouteBuilder.with(this).putExtra("old_title", UrlUtils.loanTypeName(b.loan_type)).open(fullUrl)
        }
    }

    /**
     * 加载车源详情
     */
    private fun loadCarDetail() {
        findViewById<NetHintView>(R.id.net_hint).showHint("加载中")
        val search: MutableMap<String, String> = HashMap()
        search["fet"] = "1"
        ApiClient.get(
            false,
            ApiClient.HOST_DEFAULT,
            "app/CarDetail/getInfo/$carId",
            search
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<JsonObject>() {
                override fun onNext(jsonObject: JsonObject?) {
                    // This early return skips the end of onNext, so the bottom bar keeps whatever
                    // visibility it had.
                    if (jsonObject != null && jsonObject.has("failed")) {
                        findViewById<NetHintView>(R.id.net_hint).visibility = View.GONE
                        showToast(jsonObject.get("failed").asString)
                        return
                    }
                    try {
                        // The same serialized string is parsed twice, once into CarBaseInfo and
                        // once as a JSONObject, to read cityName.
                        val json = (jsonObject?.get("success")).toString()
                        carInfo = JsonUtils.fromJson(json, CarBaseInfo::class.java) as CarBaseInfo
                        // The null check on carInfo guards the tracking call only; the field is
                        // tested again below before the content is built.
                        if (subFlag != null && subFlag == "fromSub" && carInfo != null) {
                            AnalyticsTracker.getInstance().trackUserSubscribeRecord(carInfo?.brand_name, carInfo?.series_name)
                        }
                        cityName = try {
                            JSONObject(json).getString("cityName")
                        } catch (e: Exception) {
                            ""
                        }
                        findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.GONE
                        // Everything in this block depends on carInfo; an exception anywhere
                        // inside is printed and the rest of the block is skipped.
                        if (carInfo != null) {
                            initContent()
                            // Loan info is requested only when isLocationEnabled returns false and
                            // the listing does not have isHideLoan set; initContent applies the
                            // same test to the loan fee.
                            if (!CommonUtils.isLocationEnabled(this@CarDetailActivity)) {
                                if (!carInfo!!.isHideLoan) {
                                    loadLoanInfo()
                                }
                            }
                            dataLoader.saveCity("CarBasicInfoActivityCity", carInfo!!.cityName)
                            showHeaderButtons()
                            // The favorite query runs only for a logged-in user, with auto false,
                            // so it only updates the view and never adds the car.
                            if (isLoggedIn()) {
                                checkFavorite(carId, false)
                            }
                            val videoInfo = carInfo!!.videoInfo
                            val hasVideo = videoInfo != null && videoInfo.size > 0
                            val stick = intent.getStringExtra("stick") ?: ""
                            // The two tracking calls differ only in the new-car price argument:
                            // the formatted price with the "万" suffix when newCarPriceBean has
                            // one, otherwise an empty string.
                            if (carInfo!!.newCarPriceBean.price != null) {
                                AnalyticsTracker.getInstance().trackCarDetailView(
                                    carInfo!!.cityName,
                                    carInfo!!.brand_name,
                                    CommonUtils.levelNameFromId(carInfo!!.modelInfo.level),
                                    carInfo!!.series_name,
                                    FileUtil.formatSize(carInfo!!.price.toFloat()) + "万",
                                    FileUtil.formatSize(carInfo!!.newCarPriceBean.price.toFloat()) + "万",
                                    CommonUtils.makerNamesFromIds(carInfo!!.car_source),
                                    CommonUtils.sellerTypeLabel(carInfo!!.seller_type),
                                    judge,
                                    carInfo!!.tel.replace(",", "转"),
                                    carInfo!!.id,
                                    getLoginUserId(),
                                    hasVideo,
                                    stick
                                )
                            } else {
                                AnalyticsTracker.getInstance().trackCarDetailView(
                                    carInfo!!.cityName,
                                    carInfo!!.brand_name,
                                    CommonUtils.levelNameFromId(carInfo!!.modelInfo.level),
                                    carInfo!!.series_name,
                                    FileUtil.formatSize(carInfo!!.price.toFloat()) + "万",
                                    "",
                                    CommonUtils.makerNamesFromIds(carInfo!!.car_source),
                                    CommonUtils.sellerTypeLabel(carInfo!!.seller_type),
                                    judge,
                                    carInfo!!.tel.replace(",", "转"),
                                    carInfo!!.id,
                                    getLoginUserId(),
                                    hasVideo,
                                    stick
                                )
                            }
                            showImPopup()
                            scheduleReminder()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs after both the normal path and a caught exception, but not after the
                    // "failed" return above.
                    findViewById<NetHintView>(R.id.net_hint).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {
                    findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                    findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.GONE
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * 查询维保报告入口信息
     */
    private fun loadReportInfo(carId: String?) {
        if (carId.isNullOrEmpty()) {
            return
        }
        HttpHelper.newRequest(this).param("car_id", carId).url(ApiClient.getHost(ApiClient.HOST_AUTH))
            .url("carDetail/authorized_extrainfo")
            .get(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(obj: JsonObject?) {
                    if (obj == null) {
                        return
                    }
                    val model = BaseModel(obj.toString())
                    if (!model.status) {
                        return
                    }
                    val info = JsonUtils.fromJson(
                        model.data, MaintenanceReportViewInfo::class.java
                    ) as MaintenanceReportViewInfo
                    if (info.mtnc == null) {
                        return
                    }
                    // Every state other than "0" shows the entry; only state "1" puts the price in
                    // the button, so price 39 and button title "Check" give "￥39 Check".
                    showType = info.mtnc.show_type
                    if (showType != "0") {
                        findViewById<RelativeLayout>(R.id.rl_report_query).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_query_title).text = info.mtnc.title
                        findViewById<TextView>(R.id.txt_query_subtitle).text = info.mtnc.sub_title
                        findViewById<Button>(R.id.btn_query_report).text = if (showType == "1")
                            "￥" + info.mtnc.price + " " + info.mtnc.btn_title
                        else
                            info.mtnc.btn_title
                        reportUrl = info.mtnc.report_url
                        reportTips = info.mtnc.tips
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_report_query).visibility = View.GONE
                    }
                }
            })
    }

    /**
     * 检查贷款开关
     */
    private fun loadLoanInfo() {
        val cityId = Data.getCityID(carInfo?.cityName)
        HttpHelper.newRequest(this).url("loan_channel/check_show").url(ApiClient.getHost(ApiClient.HOST_DEFAULT))
            .param("city", cityId.toString()).param("loan_type", "2")
            .get(object : HttpHelper.ResultCallback<JsonArrayInfo<LoanInfo>>() {
                override fun onSuccess(info: JsonArrayInfo<LoanInfo>?) {
                    if (!HttpHelper.isSuccess(info)) {
                        return
                    }
                    val data = info!!.data
                    if (data.size != 1) {
                        return
                    }
                    showLoanEntry(data[0])
                }
            })
    }

    /**
     * Only listings with this car_source value get the reminder, and not when the logged-in user's
     * name equals the listing's tel.
     */
    private fun scheduleReminder() {
        val userName: String? = UserInfoHelper.getUsername()
        if (carInfo?.car_source == "che300_pro") {
            if (isLoggedIn() && userName == carInfo?.tel) {
                return
            }
            //开始弹窗
            val strTime: String = DataLoader.getOnlineInfo().che300CarPopupTime
            // The configured value is in seconds, so "15" gives 15000 ms; an empty value falls
            // back to 20000 ms.
            val mileSecond = if (CommonUtils.isNotEmpty(strTime)) {
                val time: Int = strTime.toIntOrMax()
                (time * 1000L)
            } else {
                20000L
            }
            handler22.sendEmptyMessageDelayed(popupMessageWhat, mileSecond.toLong())
        }
    }

    /**
     * Clearing every pending message stops the popup from firing after the screen is destroyed.
     */
    override fun onDestroy() {
        handler22.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Request code for the compare selection screen; onActivityResult refreshes the badge when
         * it returns.
         */
        private const val compareRequestCode = 12

        /**
         * Extra key under which openPayPage passes the car name text to the pay screen.
         */
        const val carDetailMsgKey = "key_car_detail_msg"

        /**
         * Lives in the companion object, so it is shared by the whole process: once the chat hint
         * has shown on any detail screen, later screens still show the chat button but not the
         * hint.
         */
        private var imPopupEnabled = true
    }

    //聊天气泡弹窗
    private fun showImPopup() {
        if (DataLoader.getOnlineInfo().showIM()
            && carInfo != null
            && carInfo!!.imStatus == 1
        ) {
            val tvIm = findViewById<FrameLayout>(R.id.tv_im)
            tvIm.visibility = View.VISIBLE
            if (!imPopupEnabled) {
                return
            }
            // Posting to the button defers the work until the view has been laid out, so
            // getGlobalVisibleRect returns real screen coordinates.
            findViewById<FrameLayout>(R.id.tv_im).post(Runnable {
                @SuppressLint("InflateParams")
                val contentView = View.inflate(this, R.layout.pop_invite_contact, null) as TextView
                contentView.text = "点击直接在线沟通"
                val pop = PopupWindow(
                    contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, false
                )

                val outRect = Rect()
                //先取得聊天按钮的Rect
                findViewById<FrameLayout>(R.id.tv_im).getGlobalVisibleRect(outRect)
                //显示的坐标位置
                val x = outRect.left
                // The popup is left-aligned with the button and placed 45dp above its top edge,
                // converted to pixels.
                val y = outRect.top - UiHelper.dpToPx(this, 45f)
                pop.showAtLocation(findViewById<FrameLayout>(R.id.tv_im), Gravity.NO_GRAVITY, x, y)
                imPopupEnabled = false
            })
        }
    }

    /**
     * 获取登录用户ID
     */
    fun getLoginUserId(): String? {
        return if (isLoggedIn()) UserInfoHelper.getUserId() else "0"
    }

    /**
     * Runs once per successful detail load; every transaction here uses replace, so a reload swaps
     * in fresh fragments instead of adding a second set.
     */
    private fun initContent() {
        if (!CommonUtils.isLocationEnabled(this) && carInfo?.isHideLoan == false) {
            loadLoanFee()
        }

        bindCarInfo()
        showNewCarPriceLabel()

        findViewById<GradationScrollView>(R.id.scroll).setScrollViewListener(this)

        //车况查询报告
        findViewById<DrawableTextView>(R.id.tv_more_data).onClick {
            MobclickAgent.onEvent(this@CarDetailActivity, "CarDetail_completeReport")
            if (CommonUtils.isNotEmpty(carInfo?.prov) && CommonUtils.isNotEmpty(carInfo?.city)
                && CommonUtils.isNotEmpty(carInfo?.brand_id) && CommonUtils.isNotEmpty(carInfo?.series_id)
                && CommonUtils.isNotEmpty(carInfo?.model_id) && CommonUtils.isNotEmpty(carInfo?.model_name)
                && CommonUtils.isNotEmpty(carInfo?.register_date) && CommonUtils.isNotEmpty(carInfo?.mile_age)
            ) {
                val intent = Intent()
                val assessInfo = BaseAssessInfo()
                assessInfo.city = carInfo?.city
                assessInfo.prov = carInfo?.prov
                assessInfo.brand = carInfo?.brand_id
                assessInfo.brandName = carInfo?.brand_name
                assessInfo.series = carInfo?.series_id
                assessInfo.seriesName = carInfo?.series_name
                assessInfo.model = carInfo?.model_id
                assessInfo.modelName = carInfo?.model_name
                assessInfo.mile = carInfo?.mile_age
                // The register date is parsed loosely and then reformatted to "yyyy-MM".
                assessInfo.regDate =
                    CommonUtils.formatDateWith(CommonUtils.parseDateLoose(carInfo?.register_date), "yyyy-MM")
                assessInfo.minRegYear = carInfo?.modelInfo?.min_reg_year
                assessInfo.maxRegYear = carInfo?.modelInfo?.max_reg_year
                intent.putExtra("assessInfo", assessInfo)
                intent.putExtra("from", "carBaseInfo")
                intent.setClass(this@CarDetailActivity, NewAssessResultActivity::class.java)
                startActivity(intent)
            }
        }

        // Opens the full image viewer for the tapped carousel position; when the listing has a
        // video, the first video entry is passed along with the images.
        findViewById<ImageSwichView>(R.id.imageSwich).setItemClick(object : ImageSwichView.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                if (carInfo != null) {
                    //埋点: 二手车源-进入车源详情图
                    Tracker().put("来源", "车源详情头部图片区进入").track("进入车源详情图")
                    val intent = Intent(this@CarDetailActivity, CarImageActivity::class.java)
                    intent.putExtra("baseInfo", carInfo)
                    intent.putExtra("imgIndex", "" + pos.toString())
                    val videoInfoArr = carInfo?.videoInfo
                    if (videoInfoArr != null && !videoInfoArr.isEmpty()) {
                        // 有视频时图片下标后移一位
                        if (pos > 0) {
                            intent.putExtra("imgIndex", (pos + 1).toString())
                        }
                        //存在视频，增加视频内容
                        val videoInfo = videoInfoArr.get(0)
                        intent.putExtra("videoInfo", videoInfo)
                    }
                    startActivity(intent)
                }
            }
        })

        //询底价
        findViewById<TextView>(R.id.tv_lowest_price).onClick {
            Tracker().put("进入来源", "车源详情头部询底价").track("联系卖家")
            showContactDialog(3)
        }

        //文本前*标记高亮
        SpanTextBuilder()
            .appendSpan("*", ForegroundColorSpan(getCompatColor(R.color.orange)))
            .appendText("交易前，请仔细检查车况，核对车辆证件；")
            .applyTo(findViewById<TextView>(R.id.tv_warn_one))

        SpanTextBuilder()
            .appendSpan("*", ForegroundColorSpan(getCompatColor(R.color.orange)))
            .appendText("交易过程中谨慎支付定金；").applyTo(findViewById<TextView>(R.id.tv_warn_two))

        SpanTextBuilder()
            .appendSpan("*", ForegroundColorSpan(getCompatColor(R.color.orange)))
            .appendText("车300仅展示车源信息，不参与具体交易过程").applyTo(findViewById<TextView>(R.id.tv_warn_three))

        val fl_warn: FrameLayout = findViewById(R.id.fl_warn)
        // Reporting from the warning block requires login before TipActivity opens with the car
        // id.
        fl_warn.setThrottledClickListener {
            LoginManager.requireLogin(this) {
                startActivity<TipActivity>("carId" to carInfo?.id)
            }
        }
        // One bundle carrying carInfo under "baseInfo" is shared as the arguments of all six
        // fragments.
        val bundle = Bundle()
        bundle.putSerializable("baseInfo", carInfo)
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_car_information, CarInformationFragment().apply { arguments = bundle }
        ).commit()
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_car_analysis, CarStateAnalysisFragment().apply { arguments = bundle }
        ).commit()
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_seller_information, CarSellerInformationFragment().apply {
                // The seller fragment and the image-list fragment get this activity as their
                // listener.
                setExpandListener(this@CarDetailActivity)
                arguments = bundle
            }).commit()
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_market_situation, MarketSituationFragment().apply {
                arguments = bundle
            }
        ).commit()
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_car_img_list, CarImgListFragment().apply {
                setClickExpandListener(this@CarDetailActivity)
                arguments = bundle
            }
        ).commit()
        supportFragmentManager.beginTransaction().replace(
            R.id.fl_car_recommend, CarRecommendFragment().apply {
                arguments = bundle
            }
        ).commit()
    }

    /**
     * 加载贷款费用详情
     */
    private fun loadLoanFee() {
        HttpHelper.newRequest(this).url(ApiClient.getHost(ApiClient.HOST_DEFAULT))
            .param("price", (carInfo?.price).toString())
            .url("util/car/loan_fee")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
                override fun onFailed(msg: String) {
                    super.onFailed(msg)
                    findViewById<RelativeLayout>(R.id.ll_payment_by_installment).hide()
                }

                override fun onSuccess(info: JsonObjectInfo<JsonObject>?) {
                    if (!HttpHelper.isSuccess(info)) {
                        findViewById<RelativeLayout>(R.id.ll_payment_by_installment).hide()
                        return
                    }
                    val data = info!!.data.toString()
                    val desc = JsonUtils.getString2(data, "desc")
                    if (CommonUtils.isBlank(desc)) {
                        findViewById<RelativeLayout>(R.id.ll_payment_by_installment).hide()
                        return
                    }
                    findViewById<RelativeLayout>(R.id.ll_payment_by_installment).show()
                    findViewById<TextView?>(R.id.tv_payment_detail)!!.text = desc
                    // Unlike showLoanEntry, the city comes from carInfo.cityName here, and the URL
                    // is built once, before any click.
                    val city = carInfo?.cityName ?: ""
                    val cityId = Data.getCityID(city)
                    val link = JsonUtils.getString2(data, "link")
                    val loanUrl = UrlUtils.appendParams(
                        link,
                        Pair("city_name", city),
                        Pair("city_id", cityId.toString()),
                        Pair("prov_name", Data.getCityProvinceName(cityId) ?: ""),
                        Pair("prov_id", Data.getCityProvinceID(cityId).toString()),
                        Pair("model_name", carInfo?.model_name ?: ""),
                        Pair("model_id", carInfo?.model_id ?: ""),
                        Pair("series_id", carInfo?.series_id ?: ""),
                        Pair("brand_id", carInfo?.brand_id ?: "")
                    )
                    findViewById<TextView>(R.id.tv_loan_apply).onClick {
                        AnalyticsTracker.reportKeyValueEvent("进入购车贷款页面", "来源", "车源详情页首付月供")
                        CommonUtils.openLink(loanUrl, this@CarDetailActivity, "购车贷款", false)
                    }
                    // The calculator link is read once here and opened in the in-app web view on
                    // click.
                    val calculatorUrl = JsonUtils.getString2(data, "calculator_url")
                    findViewById<DrawableTextView>(R.id.dt_calculator).onClick {
                        Tracker().put("来源", "车源详情页").track("进入贷款计算器")
                        startActivity<SimpleWebViewActivity>("url" to calculatorUrl)
                    }
                }
            })
    }


    /**
     * Returns without change when carInfo or its new_car_price_label is missing, leaving the row's
     * layout text in place.
     */
    private fun showNewCarPriceLabel() {
        val info = carInfo ?: return
        val labelInfo: CarBaseInfo.NewCarPriceLabel = info.new_car_price_label ?: return
        val newCarPriceText: TextView = findViewById(R.id.new_car_price)
        // The label text and its price are joined with no separator.
        newCarPriceText.text = labelInfo.getLabel_one() + labelInfo.getLabel_one_price()

        val newCarPriceLayout: RelativeLayout = findViewById(R.id.ll_new_price)
        // The click sends the series and brand ids and names to the floor-price web view.
        newCarPriceLayout.onClick {
            //二手车源-进入本地新车底价车系页
            AnalyticsTracker.reportKeyValueEvent(
                "进入本地新车底价车系页", "来源", "车源详情页"
            )
            AnalyticsTracker.getInstance().trackSeriesPage(
                carInfo?.brand_name,
                carInfo?.series_name, "车源详情-新车最低价"
            )
            MobclickAgent.onEvent(this@CarDetailActivity, "CarDetail_newCarPrice")
            val intent = Intent()
            intent.putExtra("series", carInfo?.series_id)
            intent.putExtra("series_name", carInfo?.series_name)
            intent.putExtra("brand", carInfo?.brand_id)
            intent.putExtra("brandName", carInfo?.brand_name)
            intent.putExtra("last_class_name", "CarBasicInfoActivity")
            WebLinkHelper.openFloorPriceWebView(this@CarDetailActivity, intent)
        }
    }

    /**
     * 加载车源详情各个控件，如图片轮播上视频显示与否、图片高宽比等
     */
    private fun bindCarInfo() {
        findViewById<GradationScrollView>(R.id.scroll).show()

        val picUrls = carInfo?.picUrls
        // The first picture's real size sets the carousel height; with no usable first URL, a 0.62
        // height-to-width ratio is used.
        if (picUrls != null && picUrls.isNotEmpty() && CommonUtils.isNotEmpty(picUrls[0])) {
            loadImageRatio(picUrls[0])
        } else {
            setCarImageRatio(0.62)
        }

        val videoInfoArray = carInfo?.videoInfo
        val hasVideo = videoInfoArray != null && videoInfoArray.size > 0
        findViewById<ImageView>(R.id.iv_video).setVisible(hasVideo)
        findViewById<ImageSwichView>(R.id.imageSwich)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // The video badge shows only on page 0 of a listing with a video and hides on
                // every other page.
                override fun onPageSelected(position: Int) {
                    //在有视频内容时，position下标为0 时显示视频图标；
                    if (hasVideo && position == 0) {
                        findViewById<ImageView>(R.id.iv_video).show()
                    } else {
                        findViewById<ImageView>(R.id.iv_video).hide()
                    }
                }
            })
        findViewById<ImageSwichView>(R.id.imageSwich).setList(picUrls)
        findViewById<TextView>(R.id.name).text = carInfo?.model_name

        // A missing price is formatted as 0.
        val price: String? = FileUtil.formatSize(carInfo?.price?.toFloat() ?: 0f)
        findViewById<TextView>(R.id.price1).text = price
        findViewById<TextView>(R.id.price1).typeface = FontCache.getTypeface(
            this@CarDetailActivity, "font_price.ttf"
        )

        // The assessed price is written only when it is positive; otherwise the view keeps its
        // layout text.
        if ((carInfo?.eval_price ?: 0.0) > 0) {
            findViewById<TextView>(R.id.assess_price).text =
                FileUtil.formatSize(carInfo?.eval_price?.toFloat() ?: 0f) + "万"
        }

        // The update time is reformatted to "MM-dd", followed by the publish suffix.
        findViewById<TextView>(R.id.plate).text =
            CommonUtils.formatDateWith(
                CommonUtils.parseDateLoose(carInfo?.update_time),
                "MM-dd"
            ) + "发布"
        var source: String = CommonUtils.nullToEmptyStr(carInfo?.source_name)
        // A positive fee is appended to the source name, so fee 500 produces the source name
        // followed by "(服务费500元)".
        if ((carInfo?.service_fee ?: 0) > 0) {
            source += "(服务费" + carInfo?.service_fee + "元)"
        }
        findViewById<TextView>(R.id.from_plat).text = source

        //是否认证车商
        if (CommonUtils.isNotEmpty(carInfo?.seller_type)) {
            findViewById<TextView>(R.id.tv_seller).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_seller).text = carInfo?.seller_type
            findViewById<TextView>(R.id.tv_seller).setTextColor(Color.parseColor(carInfo?.seller_color_text))

            val bgDrawable = GradientDrawable()
            bgDrawable.cornerRadius = UiHelper.dpToPxFloat(
                this@CarDetailActivity, 2f
            )
            bgDrawable.setStroke(
                UiHelper.dpToPx(
                    this@CarDetailActivity, 0.5f
                ), Color.parseColor(carInfo?.seller_color_solid)
            )
            findViewById<TextView>(R.id.tv_seller).setBackgroundDrawable(bgDrawable)
        }

        //是否保检
        if (carInfo?.qa_flag == 1) {
            findViewById<TextView>(R.id.tv_bao).visibility = View.VISIBLE
        }

        //是否质检
        if (carInfo?.inspected == 1) {
            findViewById<TextView>(R.id.tv_jian).visibility = View.VISIBLE
        }

        // The listing number row is shown only for a non-blank aux_detail and hidden otherwise.
        if (!CommonUtils.isBlank(carInfo?.aux_detail)) {
            findViewById<RelativeLayout>(R.id.car_source_rl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.car_source_id).text = "编号 " + carInfo?.aux_detail
        } else {
            findViewById<RelativeLayout>(R.id.car_source_rl).visibility = View.GONE
        }
    }

    /**
     * 加载首图尺寸
     */
    private fun loadImageRatio(url: String) {
        Observable.create(Observable.OnSubscribe<BitmapFactory.Options> { subscriber ->
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true
            try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Options are emitted even after a failed download; the width check below then catches
            // the failure.
            subscriber.onNext(options)
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BitmapFactory.Options>() {
                override fun onNext(options: BitmapFactory.Options?) {
                    if (options == null) {
                        return
                    }
                    val bitmapHeight = options.outHeight.toDouble()
                    val bitmapWidth = options.outWidth.toDouble()
                    // For an 800-wide, 600-high image the ratio is 0.75; a portrait 600 by 900
                    // gives 1.5, which is capped at 1.0 below.
                    val ratio = bitmapHeight / bitmapWidth
                    // A width of -1, set by BitmapFactory when decoding fails, or 0, the default
                    // when the stream never opened, skips resizing; the empty onError leaves the
                    // current height.
                    if (options.outWidth != -1 && options.outWidth != 0) {
                        setCarImageRatio(if (ratio > 1) 1.0 else ratio)
                        return
                    }
                    onError(Throwable())
                }

                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }


    /**
     * The height is the screen width times the ratio, truncated: 1080 px at 0.62 gives 669 px. New
     * LinearLayout params replace the old ones, so car_image must sit in a LinearLayout.
     */
    fun setCarImageRatio(ratio: Double) {
        val screenWidth: Int = UiHelper.getDisplayMetrics(this@CarDetailActivity).widthPixels
        val height = (screenWidth * ratio).toInt()
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, height
        )
        findViewById<RelativeLayout>(R.id.car_image).layoutParams = layoutParams
    }

    /**
     * Called only after a successful load; it also refreshes the compare badge from preferences.
     */
    private fun showHeaderButtons() {
        findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.arrow_white)
        findViewById<ImageView>(R.id.icon2).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tip).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.compare).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lin_bottom).visibility = View.VISIBLE
        updateCompareCount()
    }

    /**
     * 查询收藏状态
     */
    private fun checkFavorite(carId: String?, auto: Boolean) {
        AsyncTasks.runInBackground(object : AsyncTasks.AsyncWork<GetFavoriteResultBean> {
            override fun call(): GetFavoriteResultBean {
                return dataLoader.is_collected(carId)
            }

            override fun onResult(response: GetFavoriteResultBean?) {
                if (response != null && response.isSuccess) {
                    // The "exist" flag is compared to "true" ignoring case; with auto set, a car
                    // that is not yet a favorite is added right away.
                    if ("true".equals(response.exist, true)) {
                        updateFavoriteView(true)
                    } else {
                        updateFavoriteView(false)
                        //没有收藏
                        if (auto) {
                            toggleFavorite()
                        }
                    }
                }
            }
        })
    }


    /**
     * collected is written on the calling thread, which may be a background thread from
     * toggleFavorite, while the view update is posted to the main thread.
     */
    private fun updateFavoriteView(favorite: Boolean) {
        collected = favorite
        AsyncTasks.runOnMainThread(Runnable {
            if (favorite) {
                findViewById<TextView>(R.id.tv_like).text = "取消收藏"
                findViewById<ImageView>(R.id.add_like_img).setImageDrawable(
                    resources.getDrawable(R.drawable.collection_selected)
                )
            } else {
                findViewById<TextView>(R.id.tv_like).text = "收藏"
                findViewById<ImageView>(R.id.add_like_img).setImageDrawable(
                    resources.getDrawable(R.drawable.collection_unselected)
                )
            }
        })
    }

    /**
     * favoriteChanged is set before the request, so the caller is told of a change even if the
     * request later fails.
     */
    private fun toggleFavorite() {
        favoriteChanged = true
        loadingDialog.setMessage("提交中")
        loadingDialog.show()

        // The add or delete request runs off the main thread; every branch ends with the loading
        // dialog dismissed, either directly or through showToast5.
        AsyncTasks.execute(Runnable {
            if (!collected) {
                MobclickAgent.onEvent(this@CarDetailActivity, "house_detail")
                AnalyticsTracker.getInstance().trackFavoriteCar(
                    carInfo?.brand_name,
                    CommonUtils.levelNameFromId(carInfo?.modelInfo?.level),
                    carInfo?.series_name,
                    FileUtil.formatSize(carInfo?.price?.toFloat() ?: 0f) + "万",
                    carInfo?.cityName,
                    carInfo?.id,
                    carInfo?.source_name,
                    carInfo?.tel?.replace(",", "转"),
                    getLoginUserId()
                )
                val result = dataLoader.addFavorite(carInfo?.id, carInfo?.tel)
                // A successful add opens the remark dialog; a successful delete only shows a
                // toast.
                if (result.isSuccess) {
                    updateFavoriteView(true)
                    AsyncTasks.runOnMainThread(Runnable {
                        loadingDialog.dismiss()
                        showCollectDialog()
                    })
                } else {
                    showToast5(result.message)
                }
            } else {
                MobclickAgent.onEvent(
                    this@CarDetailActivity, "cancle_house_detail"
                )
                val result = dataLoader.deleteFavorite(carInfo?.id)
                if (result.isSuccess) {
                    updateFavoriteView(false)
                    showToast5("取消收藏")
                } else {
                    showToast5(result.message)
                }
            }
        })
    }

    /**
     * Builds the remark dialog shown after adding a favorite; the save button is active only while
     * the remark text is not empty.
     */
    fun showCollectDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        @SuppressLint("InflateParams")
        val add_like_dialog: View =
            layoutInflater.inflate(R.layout.dialog_add_like, null)
        val numbers: TextView =
            add_like_dialog.findViewById<View?>(R.id.numbers) as TextView

        val write_later: TextView =
            add_like_dialog.findViewById<View?>(R.id.write_later) as TextView

        val remark_completed: TextView = add_like_dialog.findViewById<View?>(R.id.remark_completed) as TextView

        val remark_edit: EditText = add_like_dialog.findViewById<View?>(R.id.remark_edit) as EditText

        builder.setView(add_like_dialog)
        remark_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            /**
             * 更新字数并切换提交按钮状态
             */
            override fun afterTextChanged(s: Editable) {
                // The counter shows the current text length, such as "12" for twelve characters.
                numbers.text = s.length.toString()
                if (s.length == 0) {
                    remark_completed.isClickable = false
                    remark_completed.setTextColor(resources.getColor(R.color.text4))
                } else if (s.length > 0) {
                    remark_completed.isClickable = true
                    remark_completed.setTextColor(resources.getColor(R.color.orange))
                }
            }
        })

        noteDialog = builder.create()
        // The dialog is not shown while the activity is finishing, which avoids showing a window
        // for a closing screen.
        if (!isFinishing) {
            noteDialog?.show()
        }
        remark_completed.setOnClickListener {
            MobclickAgent.onEvent(this@CarDetailActivity, "CarDetail_collect_Noted")
            val remarkText: String = remark_edit.text.toString()
            // Blank text is refused here as well, because whitespace alone leaves the button
            // clickable.
            if (!CommonUtils.isBlank(remarkText)) {
                if (carInfo != null && !CommonUtils.isBlank(carInfo?.id)) {
                    addComments(carInfo?.id ?: "", remarkText)
                }
            } else {
                showToast("备注不能为空")
            }
        }

        //立即提交按钮默认不可用
        remark_completed.isClickable = false

        write_later.setOnClickListener {
            MobclickAgent.onEvent(this@CarDetailActivity, "CarDetail_collect_noNote")
            noteDialog?.dismiss()
        }
    }


    /**
     * Dismisses the loading dialog and posts the toast to the main thread, so the favorite worker
     * can call it.
     */
    private fun showToast5(message: String) {
        loadingDialog.dismiss()
        AsyncTasks.runOnMainThread(Runnable { showToast(message) })
    }

    /**
     * Saves the remark under the car id; on success the dialog closes, and on failure it stays
     * open so the user can retry.
     */
    private fun addComments(favoriteId: String, content: String) {
        AsyncTasks.runInBackground(object : AsyncTasks.AsyncWork<RestResult> {
            override fun call(): RestResult {
                return dataLoader.addFavoriteComments(favoriteId, content)
            }

            override fun onResult(result: RestResult?) {
                if (result != null && result.isSuccess) {
                    if (noteDialog != null) {
                        noteDialog?.dismiss()
                    }
                    showToast(resources.getString(R.string.add_like_comments_success))
                } else {
                    showToast(resources.getString(R.string.add_like_comments_failed))
                }
            }
        })
    }


    /**
     * 绑定点击监听器
     */
    private fun bindClickListeners() {
        findViewById<FrameLayout>(R.id.tv_im).onClick {
            if (carInfo == null) {
                return@onClick
            }
            //埋点: 二手车源-进入聊天对话
            Tracker()
                .put("来源", "底部按钮")
                .track("进入聊天对话")
            ImChatSender.openChat(carInfo, this@CarDetailActivity)
        }

        findViewById<ImageView>(R.id.icon1).onClick {
            onBackPressed()
        }
        findViewById<RelativeLayout>(R.id.header_rl).setOnClickListener(this)
        findViewById<ImageView>(R.id.tip).onClick {
            MobclickAgent.onEvent(
                this@CarDetailActivity, "click_report_button"
            )
            //二手车源-举报
            AnalyticsTracker.reportKeyValueEvent(
                "点击举报按钮", "操作", "操作"
            )
            // Reporting goes through login first; openTipActivity runs only once login succeeds.
            LoginManager.requireLogin(this@CarDetailActivity, object : LoginCallback() {
                override fun onLogin() {
                    openTipActivity()
                }
            })
        }

        // Shares the listing's shared_url, title and picture; the tracking event fires when the
        // share starts.
        findViewById<ImageView>(R.id.icon2).onClick {
            if (carInfo == null) {
                return@onClick
            }
            val title: String? = carInfo?.model_name
            val shareURL: String? = carInfo?.shared_url
            val imageURL: String? = carInfo?.pic_url
            val content: String = "我刚刚在车300二手车看到一款 " + carInfo?.model_name
            //二手车源详情-分享二手车源
            ShareUtils.shareWebLink(
                this@CarDetailActivity, shareURL, title,
                imageURL, content, object : ShareUtils.ShareListener(this@CarDetailActivity) {
                    override fun onStart(shareMedia: SHARE_MEDIA) {
                        super.onStart(shareMedia)
                        Tracker()
                            .put("来源", "二手车源详情页顶部")
                            .track("分享二手车源")
                    }
                }
            )
        }

        findViewById<LinearLayout>(R.id.add_like_ll).onClick {
            //收藏二手车源
            collectAfterLogin()
        }

        findViewById<FrameLayout>(R.id.tv_contact).onClick {
            //车源详情页底部立即联系
            Tracker().put("进入来源", "车源详情底部联系卖家").track("联系卖家")
            MobclickAgent.onEvent(this@CarDetailActivity, "buy_car_from_detail")
            showContactDialog(3)
        }


        // A visible badge means this car is already in the list, because updateCompareCount shows
        // it only then, so the click opens the selection screen instead of adding it again.
        findViewById<ImageView>(R.id.compare).onClick {
            if (compareList == null) {
                compareList = ArrayList()
            }
            val visibility: Int = findViewById<TextView>(R.id.num).visibility
            //已加入车辆数不为空
            if (visibility == View.VISIBLE) {
                //车源对比上报
                AnalyticsTracker.getInstance().trackStartCompare(
                    carInfo?.brand_name, carInfo?.series_name
                )
                MobclickAgent.onEvent(this@CarDetailActivity, "start_compare")
                val intent = Intent(
                    this@CarDetailActivity, CarInfoCmpSelectActivity::class.java
                )
                startActivityForResult(intent, compareRequestCode)
            } else {
                val compareCount: Int = compareList?.size ?: 0
                // The list holds at most 20 cars: with 19 stored, a 20th can be added; with 20,
                // the dialog offers to open the selection screen to delete some.
                if (compareCount > 19) {
                    //提示用户删除某些车辆
                    BaseDialogBuilder(this@CarDetailActivity).setMessage("最多支持添加20款车型")
                        .setTitle("温馨提示").setPositiveText("去删除")
                        .setPositiveListener(View.OnClickListener {
                            val intent = Intent(
                                this@CarDetailActivity, CarInfoCmpSelectActivity::class.java
                            )
                            startActivityForResult(intent, compareRequestCode)
                        }).create().show()
                    return@onClick
                }

                //车源对比加入方式上报
                MobclickAgent.onEvent(this@CarDetailActivity, "add_compare")
                AnalyticsTracker.getInstance().trackAddToCompare(carInfo?.brand_name, carInfo?.series_name)

                // The car goes to the front of the list, and the whole list is written back to
                // preferences as JSON.
                compareList?.add(0, carInfo)
                val compareIds: String = JsonUtils.listToJson(compareList)
                PrefsUtils.putString(
                    this@CarDetailActivity, "compare_car_ids", compareIds
                )
                findViewById<TextView>(R.id.num).visibility = View.VISIBLE
                findViewById<TextView>(R.id.num).text = (compareList?.size).toString() + ""
                //当加入的车源个数大于1，则进入车源对比选择页面
                if ((compareList?.size ?: 0) > 1) {
                    //车源对比上报
                    AnalyticsTracker.getInstance().trackStartCompare(
                        carInfo?.brand_name, carInfo?.series_name
                    )
                    MobclickAgent.onEvent(this@CarDetailActivity, "start_compare")
                    val intent = Intent(
                        this@CarDetailActivity, CarInfoCmpSelectActivity::class.java
                    )
                    startActivityForResult(intent, compareRequestCode)
                }
            }
        }

        // The reload button re-runs the full detail request.
        findViewById<TextView>(R.id.reload).onClick {
            loadCarDetail()
        }
        // The report row and its button share one handler, which decides by showType.
        findViewById<RelativeLayout>(R.id.rl_report_query).setOnClickListener {
            handleShowType()
        }

        //添加点击事件
        findViewById<Button>(R.id.btn_query_report).setOnClickListener { v: View? ->
            handleShowType()
        }
    }

    /**
     * Turns off both report click targets while an order request is pending, so repeated taps
     * cannot start duplicate orders.
     */
    private fun setCompareRequestEnabled(enabled: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_report_query).isClickable = enabled
        findViewById<Button>(R.id.btn_query_report).isClickable = enabled
    }

    /**
     * 按维保报告状态处理点击
     */
    private fun handleShowType() {
        when (showType) {
            "1" -> {
                requestReport()
            }

            "2" -> {
                openWebUrl(reportUrl)
            }

            "3" -> {
                showToast(reportTips ?: "查询中，请稍后在订单列表中查看")
            }

            "0" -> {}
        }
    }

    /**
     * Null or empty URLs are ignored.
     */
    private fun openWebUrl(url: String?) {
        if (url.isNullOrEmpty()) return

        startActivity(
            Intent(this, SimpleWebViewActivity::class.java)
                .putExtra("url", url)
        )
    }

    /**
     * Reloading the report entry on every resume picks up a state change made elsewhere, such as
     * after returning from the pay screen.
     */
    override fun onResume() {
        super.onResume()
        loadReportInfo(carId)
    }

    //点击查询车辆事件
    private fun requestReport() {
        if (carId.isNullOrEmpty()) return
        LoginManager.requireLogin(this, object : LoginCallback() {
            override fun onLogin() {
                setCompareRequestEnabled(false)
                createReportOrder(true)
            }
        })
    }

    /**
     * check_report is "1" on the first request; the result's isQuered flag picks between the
     * already-queried dialog and the pay page, and an unsuccessful status shows the server's
     * message.
     */
    private fun createReportOrder(checkReport: Boolean) {
        val body: MutableMap<String, String> = HashMap()
        body["check_license"] = "1"
        body["check_report"] = if (checkReport) "1" else "0"
        body["order_type"] = "1"
        body["car_id"] = carId!!
        ApiClient.post(
            false,
            ApiClient.HOST_AUTH,
            "api/inception/order_authorized/mtnc_order_create",
            body
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<JsonObject> { jsonObject ->
                setCompareRequestEnabled(true)
                loadingDialog.dismiss()
                val baseJson = CommonUtils.parseBaseJson(jsonObject.toString())
                if (baseJson.isStatus) {
                    val order = JsonUtils.fromJson(baseJson.data, MtncOrder::class.java) as MtncOrder
                    if (order.isQuered) {
                        showReportQueryDialog(order)
                        return@Action1
                    }
                    openPayPage(order)
                } else {
                    showToast(baseJson.msg)
                }
            }, Action1<Throwable> {
                loadingDialog.dismiss()
                showToast(resources.getString(R.string.network_error_new))
                setCompareRequestEnabled(true)
            })
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; the positive button opens the
     * order's report URL.
     */
    private fun showReportQueryDialog(order: MtncOrder) {
        BaseDialogBuilder(this).setNegativeText("暂不查看").setCancelable(false)
            .setNegativeListener(View.OnClickListener {
                createReportOrder(false)
            })
            .setPositiveText("立即查看")
            .setPositiveListener(View.OnClickListener {
                openWebUrl(order.reportUrl)
            })
            .setNegativeListener(View.OnClickListener {
                loadReportInfo(carId)
            })
            .setMessage("此车源维保报告已查询成功，您可以")
            .create().show()
    }

    /**
     * Passes the order id, price, vin and the car name text to the pay screen; when a result
     * arrives, the order list opens with flag "3", errors are ignored, and the subscription is
     * tied to this activity's lifecycle.
     */
    private fun openPayPage(order: MtncOrder) {
        AnalyticsTracker.reportKeyValueEvent("进入维保支付页面", "来源", "车源详情页维保查询")
        val intent = Intent(this, CommonPayActivity::class.java)
        intent.putExtra("orderId", order.order_id)
        intent.putExtra("price", order.price)
        intent.putExtra("vin", order.vin)
        intent.putExtra("key_from_car_detail", true)
        intent.putExtra(carDetailMsgKey, findViewById<TextView>(R.id.name).text.toString())
        val subscribe = com.branerio.result.RxActivityResult.with(this).start(intent).subscribe(Action1<Intent> {
            startActivity(
                Intent(this, MyOrderActivity::class.java).putExtra("flag", "3")
                    .putExtra("order_id", order.order_id)
            )
        }, Action1<Throwable> { })
        subscribe.bindLifecycle(this)
    }

    /**
     * Does nothing until carInfo is loaded; the contact flow is handled by CarDetailContactHelper
     * with the shared loading dialog.
     */
    private fun showContactDialog(type: Int) {
        val info = carInfo ?: return
        CarDetailContactHelper.contactSeller(this, type, info, loadingDialog)
    }

    /**
     * Rebuilds compareList from preferences and shows the badge with the list size only if this
     * car is in the list: 3 stored cars including this one show "3", while 3 cars without it hide
     * the badge.
     */
    private fun updateCompareCount() {
        val json = PrefsUtils.getString3(this, "compare_car_ids")
        var contains = false
        if (!CommonUtils.isEmpty(json)) {
            compareList = JsonUtils.parseList(json, CarBaseInfo::class.java) as ArrayList<CarBaseInfo?>?
            val list = compareList
            if (list != null && list.size > 0) {
                for (i in 0 until list.size) {
                    if (list[i]?.id == carId) {
                        contains = true
                    }
                }
            }
        }
        if (contains) {
            findViewById<TextView>(R.id.num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.num).text = (compareList?.size).toString() + ""
        } else {
            findViewById<TextView>(R.id.num).visibility = View.GONE
            findViewById<TextView>(R.id.num).text = ""
        }
    }

    //收藏车源
    private fun collectAfterLogin() {
        if (carInfo == null) {
            return
        }

        LoginManager.startLogin(
            this,
            object : LoginCallback() {
                override fun onLogin() {
                    if (!wasLoggedIn()) {
                        if (carInfo != null) {
                            checkFavorite(carInfo?.id, true)
                        }
                        return
                    }
                    toggleFavorite()
                }
            }, "车源详情收藏车辆时登录"
        )
    }

    /**
     * Opens the report screen for the loaded car; it is reached only after the login check in the
     * header handler.
     */
    private fun openTipActivity() {
        if (this.carInfo == null) {
            return
        }
        MobclickAgent.onEvent(this, "enter_report") // 点击举报
        AnalyticsTracker.reportKeyValueEvent("进入车源举报", "状态", "成功")
        val intent = Intent(this, TipActivity::class.java)
        intent.putExtra("carId", carInfo?.id)
        startActivity(intent)
    }

    /**
     * Finishes directly, after setting RESULT_OK only when the favorite state was touched on this
     * screen.
     */
    override fun onBackPressed() {
        //如果收藏状态改变了，则通知上一级页面
        if (favoriteChanged) {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * Any result from the compare selection screen refreshes the badge, whatever its result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == compareRequestCode) {
            updateCompareCount()
            return
        }
    }

    /**
     * This pairs with onPageEnd in onStop for page tracking.
     */
    override fun onStart() {
        super.onStart()
        Tracker().onPageStart("二手车源详情")
    }

    /**
     * The page name must be the same string passed to onPageStart for the two calls to match.
     */
    override fun onStop() {
        super.onStop()
        Tracker().onPageEnd("二手车源详情")
    }

    /**
     * topHeight is compared against the scroll offsets in titleList: the tab strip appears once it
     * reaches the first title's offset, and the tab listener is attached the first time that
     * happens.
     */
    override fun onScrollChanged(
        source: GradationScrollView, leftWidth: Int, topHeight: Int, scrollLeft: Int, scrollTop: Int
    ) {
        //title显示状态
        if (titleList.isNotEmpty()) {
            if (topHeight >= titleList[0].scrollY) {
                if (!tabListenerAdded) {
                    tabListenerAdded = true
                    findViewById<TabLayout>(R.id.top_tab).addOnTabSelectedListener(this@CarDetailActivity)
                }
                findViewById<TabLayout>(R.id.top_tab).show()
            } else {
                findViewById<TabLayout>(R.id.top_tab).hide()
            }
            //详情页面滑动显示当前所在标签位置
            for (i in titleList.indices) {
                // A section is current when the position lies within 5dp to 40dp past its title
                // offset; at density 3 and offset 1200, that is 1215 to 1320 px.
                val top = titleList[i].scrollY + dip(5)
                val bottom = titleList[i].scrollY + dip(40)
                if (top > topHeight || bottom < topHeight) {
                    inSection = false
                } else {
                    inSection = true
                    findViewById<TabLayout>(R.id.top_tab).selectTabAt(i)
                }
            }
        }

        //滑动顶Image 渐变隐藏标题栏
        val alpha: Float = Math.max(0.0f, Math.min(topHeight / 500.0f, 1.0f))
        // Below half opacity, the light icons are kept for contrast against the image.
        updateHeaderIcons(alpha < 0.5f)
        val newColor: Int = ArgbEvaluatorCompat.getInstance().evaluate(
            alpha, Color.argb(0, 255, 255, 255), Color.WHITE
        )
        // The header and the status bar spacer get the same colour, blended from transparent white
        // to opaque white.
        findViewById<RelativeLayout>(R.id.header_rl).setBackgroundColor(newColor)
        findViewById<View>(R.id.v_status_bar).setBackgroundColor(newColor)
    }

    /**
     * dark true gives the white icons and turns off light status bar mode; false switches to the
     * dark icon set with light mode on.
     */
    private fun updateHeaderIcons(dark: Boolean) {
        UiHelper.setLightStatusBarMode(this, !dark)
        if (dark) {
            findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.arrow_white)
            findViewById<ImageView>(R.id.compare).setImageResource(R.drawable.car_duibi) //车源对比按钮
            findViewById<ImageView>(R.id.tip).setImageResource(R.drawable.car_warning) //举报图标
            findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.car_share)
        } else {
            findViewById<ImageView>(R.id.icon1).setImageResource(R.drawable.arrow)
            findViewById<ImageView>(R.id.compare).setImageResource(R.drawable.car_duibi_blk) //车源对比按钮
            findViewById<ImageView>(R.id.tip).setImageResource(R.drawable.car_warning_blk) //举报图标
            findViewById<ImageView>(R.id.icon2).setImageResource(R.drawable.car_share_blk)
        }
    }

    /**
     * Records a section title with its scroll offset; duplicates, as decided by TitleInfo's
     * equals, are ignored, and the list is sorted by TitleInfo's ordering.
     */
    override fun onTextClick(v: TextView?) {
        if (v == null) {
            return
        }
        val offset = computeViewOffset(v)
        val titleText = v.text.toString()
        val titleInfo = TitleInfo(titleText, offset, v)
        //已有相同标题则不再添加
        if (titleList.contains(titleInfo)) {
            return
        }
        titleList.add(titleInfo)
        titleList.sort()
        //更新tab
        findViewById<TabLayout>(R.id.top_tab).removeAllTabs()
        for (i in titleList.indices) {
            val titleInfo1 = titleList[i]
            val tab = findViewById<TabLayout>(R.id.top_tab).newTab()
            tab.text = titleInfo1.title
            tab.tag = titleInfo1
            findViewById<TabLayout>(R.id.top_tab).addTab(tab)
        }
    }

    /**
     * When the section starting at v changes height, later titles have moved; after 300 ms the
     * next title's offset is measured again and that shift is added to it and to every later
     * title.
     */
    override fun onTextAccept(v: TextView) {
        val size = titleList.size
        for (i in 0 until size) {
            if (v == titleList[i].view) {
                val index = i + 1
                if (index == titleList.size) {
                    return
                }
                val nextView = titleList[index].view
                //延时重新计算后续标题的位置
                runDelayed(300L) {
                    // If the next title was stored at 2000 and now measures 2300, moreHeight is
                    // 300, and each later title moves down by 300.
                    val moreHeight = computeViewOffset(nextView) - titleList[i + 1].scrollY
                    for (j in i + 1 until titleList.size) {
                        titleList[j].scrollY = titleList[j].scrollY + moreHeight
                    }
                }
                return
            }
        }
    }

    /**
     * Subtracts fixed 48dp and 44dp amounts and the status bar height from the view's top within
     * the scroll view; at density 3 with a 72 px status bar, a top of 3000 px gives 2652.
     */
    private fun computeViewOffset(v: View): Int {
        return ViewUtils.getTopOffsetWithin(
            v, findViewById<GradationScrollView>(R.id.scroll) as ViewGroup
        ) - dip(48) - dip(44) - UiHelper.getStatusBarHeight(this)
    }

    /**
     * Scrolls the page to the tab's stored offset, except when the selection came from
     * onScrollChanged.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (inSection) {
            return
        }
        findViewById<GradationScrollView>(R.id.scroll).scrollTo(
            0, (tab?.tag as TitleInfo).scrollY
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
