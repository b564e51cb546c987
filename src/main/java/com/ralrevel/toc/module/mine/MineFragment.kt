/*
 * Builds the personal-center screen. It inflates the layout, wires each entry row, and fills the
 * page from a banner request, a promotional image from online config and two server calls: one for
 * name, avatar and subscription badge, one for coupon text, points text and the sign-in icon.
 * onViewCreated binds listeners and registers with EventBus. onFirstShow refreshes login state and
 * banners, onResume refetches the counts, and login events repeat those refreshes. Most rows go
 * through LoginManager first, and OK results from several launched screens call onFirstShow again
 * to reload everything.
 */
package com.ralrevel.toc.module.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privetor.activity.AboutWeActivity
import com.privetor.activity.AdviseActivity
import com.privetor.activity.FavoriteActivity
import com.privetor.activity.MoreActivity
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.activity.SubscriptionActivity
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.api.ApiClient
import com.privetor.data.Constant
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.UserCountBean
import com.privetor.data.UserInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.ImageUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.application.ClientInfo
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.SignHelper
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.setupBanner
import com.ralrevel.toc.module.integral.PointShopActivity
import com.ralrevel.toc.module.integral.SignInActivity
import com.ralrevel.toc.module.message.MessageActivity
import com.ralrevel.toc.module.post.MyPostActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.makeInvisible
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import java.text.MessageFormat
import java.util.HashMap
import java.util.Locale

class MineFragment : BaseFragment() {

    /**
     * Cached result of fetchUserInfo. It stays null until that request succeeds, is handed to the
     * profile editor when present, and is patched from the editor's result in onActivityResult.
     */
    private var userInfo: UserInfo? = null

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They must stay
     * distinct from each other and from Constant.REQUEST_LOGIN, or one branch would catch another
     * screen's result.
     */
    private val requestCodeSubscription = 22
    private val requestCodeSignIn = 23
    private val requestCodeMore = 24
    private val requestCodeLoginAction = 27
    private val requestCodeOther = 31
    private val requestCodeCoupon = 32

    /**
     * Unlike the codes above, a result under this code carries changed profile fields instead of
     * triggering a full reload.
     */
    private val requestCodeEditUser = 40

    /**
     * attachToRoot is false because the fragment framework attaches the returned view itself.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    /**
     * Runs from onViewCreated, so view is non-null for every lookup here. Most rows use the
     * fragment as listener and are dispatched by id in onClick, while the points card and the
     * sign-in icon get their own listeners.
     */
    private fun bindClickListeners() {
        view!!.findViewById<ImageView>(R.id.setting).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.back).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.phone).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.lin_favorite).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.lin_message).setOnClickListener(this)
        // The my-car row and the points card are forced visible only when the app check has not
        // passed; otherwise they keep the layout's default visibility.
        if (!AppCheckHelper.isAppCheckPassed) {
            view!!.findViewById<LinearLayout>(R.id.lin_my_car).show()
        }
        view!!.findViewById<LinearLayout>(R.id.lin_my_car).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.lin_subscription).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.tv_about).setOnClickListener(this)
        val tvAdvise = view!!.findViewById<TextView>(R.id.tv_advise)
        // The label follows the online config as read at bind time, while onClick reads
        // isFeedbackMode again when the row is tapped.
        tvAdvise.text = if (isFeedbackMode) "意见反馈" else "在线客服"
        view!!.findViewById<LinearLayout>(R.id.lin_about_advicer).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.lin_order).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_coupon).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.lin_browse).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_login).setOnClickListener(this)



        view!!.findViewById<ConstraintLayout>(R.id.cl_jifen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val from = "个人中心"
                AnalyticsTracker.reportKeyValueEvent("进入积分商城", "来源", from)
                startActivity<PointShopActivity>()
            }
        })
        if (!AppCheckHelper.isAppCheckPassed) {
            view!!.findViewById<ConstraintLayout>(R.id.cl_jifen).show()
        }
        view!!.findViewById<ImageView>(R.id.ic_qiandao).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // fetchPersonalCenter stores the signed-in flag in this tag. Before that response
                // arrives the tag is null and counts as not signed, so auto_signin is passed as
                // true.
                val hasSign = (v.tag ?: false) as Boolean
                // The run body opens the sign-in page with auto_signin set only when today's
                // sign-in is not yet recorded; the trailing string is the source label passed to
                // LoginManager.
                LoginManager.startLogin(context, object : ReportableEvent() {
                    override fun run() {
                        AnalyticsTracker.reportKeyValueEvent("进入签到赚积分页面", "来源", "个人中心签到按钮")
                        startActivity<SignInActivity>("auto_signin" to !hasSign, "from" to "mineFragment")
                    }
                }, "个人中心签到按钮")
            }
        })
        loadProAd()
        adjustBannerLayout()

        // Registering an already registered subscriber makes EventBus throw, so the check keeps a
        // repeated bind from crashing; onDestroyView undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Banner height keeps a 750:154 ratio to screen width, rounded by adding 0.5 before
     * truncation. For example, 1080 px wide gives 1080 * 154 / 750 = 221.76, plus 0.5 is 222.26,
     * truncated to 222 px.
     */
    private fun adjustBannerLayout() {
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        val h = (screenWidth * 154.0f / 750 + 0.5f).toInt()

        val banner = view!!.findViewById<Banner>(R.id.mine_banner)
        // Reassigning the mutated params through the setter makes the banner request a new layout
        // with the new height.
        view!!.findViewById<Banner>(R.id.mine_banner).layoutParams.height = h
        banner.layoutParams = view!!.findViewById<Banner>(R.id.mine_banner).layoutParams

        val circleIndicator = view?.findViewById<View>(R.id.circleIndicator) as LinearLayout
        // Only the left and bottom padding change, to 23dp and 19dp. The context for dip
        // conversion falls back from activity to context to the application instance.
        circleIndicator.setPadding((activity ?: context ?: Car300App.instance).dip(23),
                circleIndicator.paddingTop,
                circleIndicator.paddingRight,
                (activity ?: context ?: Car300App.instance).dip(19))

        val bannerView = view!!.findViewById<Banner>(R.id.mine_banner)
        bannerView.setupBanner(BannerImageLoader(context), 5).start()
    }

    /**
     * Besides the first showing, this is also called from onActivityResult and openIllegalQuery as
     * a general reload of profile and banners.
     */
    override fun onFirstShow() {
        refreshLoginState()
        loadBannerData()
    }

    /**
     * Asks only for the user_center_top position. The banner is shown and refilled when that list
     * has items and hidden when it is null or empty.
     */
    private fun loadBannerData() {
        val params = HashMap<String, String>()
        params["position"] = "user_center_top"
        BannerLoader.loadBanners(context, params, {
            val list = it.user_center_top
            if (list != null && list.isNotEmpty()) {
                view!!.findViewById<Banner>(R.id.mine_banner).show()
                view!!.findViewById<Banner>(R.id.mine_banner).update(list)
            } else {
                view!!.findViewById<Banner>(R.id.mine_banner).hide()
            }
        })

    }

    /**
     * When logged in, the locally stored username is shown at once if not blank, then
     * fetchUserInfo may replace it with the nickname or mobile. When logged out, the header
     * resets.
     */
    private fun refreshLoginState() {
        if (isLoggedIn) {
            val username = UserInfoHelper.getUsername()
            if (!CommonUtils.isBlank(username)) {
                val tvUser = view!!.findViewById<TextView>(R.id.tv_login)
                tvUser.text = username
            }
            fetchUserInfo()
        } else {
            showLoggedOutState()
        }
    }

    /**
     * Autoplay follows onStart and onStop so the banner does not keep cycling while the fragment
     * is not visible.
     */
    override fun onStart() {
        super.onStart()
        view!!.findViewById<Banner>(R.id.mine_banner).startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<Banner>(R.id.mine_banner).stopAutoPlay()
    }

    /**
     * Counts are refetched on every resume, so coupon and points text stay current after returning
     * from other screens.
     */
    override fun onResume() {
        super.onResume()
        fetchPersonalCenter()
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so views can be touched directly. A user-info
     * refresh reloads only name, avatar and badge, while a login success also reloads the counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: EventHolder.EventType) {
        if (event === EventHolder.EventType.REFRESH_USER_INFO) {
            refreshLoginState()
        } else if (event === EventHolder.EventType.LOGIN_SUCCESSS) {
            refreshLoginState()
            fetchPersonalCenter()
        }
    }

    /**
     * Login state is captured before startLogin so the callback can tell whether a login just
     * happened. In that case onFirstShow reloads profile and banners before routing to the query
     * page.
     */
    private fun openIllegalQuery() {
        val isLoggedIn = this.isLoggedIn
        LoginManager.startLogin(context, object : ReportableEvent() {
            override fun run() {
                if (!isLoggedIn) {
                    onFirstShow()
                }
                RouteBuilder.create(context!!).url("che300://open/native/illege_query").open()
            }

        }, "个人中心我的爱车入口")
    }

    /**
     * An unsuccessful response is ignored, leaving userInfo and the header as they were.
     */
    private fun fetchUserInfo() {
        HttpHelper
                .newRequest(this)
                .buildUrl("util/user_authorized/user_info")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<UserInfo>?>() {
                    override fun onSuccess(info: JsonObjectInfo<UserInfo>?) {
                        onUserInfo(info)
                    }

                    fun onUserInfo(info: JsonObjectInfo<UserInfo>?) {
                        if (!HttpHelper.isSuccess(info)) {
                            return
                        }
                        userInfo = info!!.data
                        updateSubscriptionBadge(userInfo!!)
                    }
                })
    }

    /**
     * makeInvisible keeps the badge's space in the layout, so the row does not shift when the
     * badge toggles.
     */
    private fun updateSubscriptionBadge(userInfo: UserInfo) {
        updateNickAndAvatar(userInfo)
        if (userInfo.subscribe_has_new) {
            view!!.findViewById<View>(R.id.rss_new).show()
        } else {
            view!!.findViewById<View>(R.id.rss_new).makeInvisible()
        }
    }

    /**
     * The nickname wins over the mobile number. If both are empty the label keeps its current
     * text, and the avatar falls back to the default portrait on load error.
     */
    private fun updateNickAndAvatar(userInfo: UserInfo) {
        if (StringUtils.isNotEmpty(userInfo.nick_name)) {
            val tvUser = view!!.findViewById<TextView>(R.id.tv_login)
            tvUser.text = userInfo.nick_name
        } else if (StringUtils.isNotEmpty(userInfo.user_mobile)) {
            val tvUser = view!!.findViewById<TextView>(R.id.tv_login)
            tvUser.text = userInfo.user_mobile
        }

        val mine_login = view!!.findViewById<ImageView>(R.id.mine_login)  //头像
        mine_login.loadCircleImageWithError(userInfo.head_img, R.drawable.img_head_portrait_user)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    /**
     * With no online info the method returns before touching the image, so it keeps its layout
     * visibility and gets no click handler.
     */
    private fun loadProAd() {
        if (DataLoader.getOnlineInfo() == null) {
            return
        }
        val onlineInfo = DataLoader.getOnlineInfo()
        // The image is shown only when an image URL is present, but the click handler below is
        // attached either way, using the link URL read now.
        if (CommonUtils.isNotEmpty(onlineInfo.pro_advertising_image)) {
            ImageUtils.load(DataLoader.getOnlineInfo().pro_advertising_image, view!!.findViewById(R.id.iv_pro))
            view!!.findViewById<ImageView>(R.id.iv_pro).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.iv_pro).visibility = View.GONE
        }
        val url = DataLoader.getOnlineInfo().pro_advertising_url
        view!!.findViewById<ImageView>(R.id.iv_pro).onClick {
            MobclickAgent.onEvent(context, "browse_downloadche300pro_mine")
            AnalyticsTracker.getInstance().trackViewDownloadPro("我的页面底部宣传图")
            startActivity<AdWebviewActivity>("url" to url)
        }
    }

    /**
     * Resets only the header and badge. Coupon and points text are left to fetchPersonalCenter.
     */
    private fun showLoggedOutState() {
        val tvUser = view!!.findViewById<TextView>(R.id.tv_login)
        tvUser.text = "立即登录"
        view!!.findViewById<View>(R.id.rss_new).visibility = View.INVISIBLE
        view!!.findViewById<ImageView>(R.id.mine_login).setImageResource(R.drawable.ic_head_unlogin)
        view!!.findViewById<ImageView>(R.id.ic_qiandao).hide()
    }

    /**
     * True when online info is absent or onlineService is null, empty or "0"; any other value,
     * such as "1", selects the online chat instead of the feedback form.
     */
    private val isFeedbackMode: Boolean
        get() {
            val onlineService = DataLoader.getOnlineInfo()?.onlineService
            return onlineService.isNullOrEmpty() || onlineService == "0"
        }

    /**
     * Each branch that returns handles its own navigation. Only tv_about falls through to the
     * shared startActivity at the end. deviceIdOk is read on every click but only the ll_login
     * branch uses it.
     */
    override fun onClick(v: View) {
        val deviceIdOk = (activity!!.application as Car300App).hasDeviceId()
        val intent = Intent()
        when (v.id) {
            R.id.back -> {
                activity!!.finish()
                return
            }
            R.id.lin_order -> {
                LoginManager.loginWithAction(context, "点击我的订单登录") {
                    AnalyticsTracker.getInstance().trackEnterOrderPage("我的订单")
                    startActivity<MyOrderActivity>()
                }
                return
            }
            R.id.lin_about_advicer -> {
                LoginManager.loginWithAction(context, "点击意见反馈登录") {
                    if (isFeedbackMode) {
                        AnalyticsTracker.getInstance().trackEnterFeedback("我的-意见反馈")
                        startActivity<AdviseActivity>()
                    } else {
                        val from = "个人中心在线客服"
                        Tracker().putParam("来源", from)
                                .onEvent("进入在线客服对话页面")
                        openUdeskChat()
                    }
                }
                return
            }
            R.id.phone -> {
                val from = "个人中心"
                AnalyticsTracker.reportKeyValueEvent("点击联系客服", "来源", from)
                MobclickAgent.onEvent(activity, "click_kefu")
                val dialog = BaseDialogBuilder(activity)
                        .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                        .setTitle("联系我们")
                        .setPositiveListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // no call permission is needed. The catch covers devices with no
                                // app that handles it.
                                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + DataLoader.getTel()))
                                try {
                                    activity!!.startActivity(intent)
                                } catch (e: Exception) {
                                    showToast("未找到系统拨号页面")
                                }
                            }
                        }).create()
                dialog.show()
                return
            }
            // message entry
            R.id.lin_message -> {
                LoginManager.loginWithAction(context, "点击我的消息登录") {
                    AnalyticsTracker.getInstance().trackEnterMessageCenter("个人中心")
                    startActivity<MessageActivity>()
                }
                return
            }
            R.id.lin_favorite -> {
                LoginManager.loginWithAction(context, "点击我的收藏登录") {
                    AnalyticsTracker.getInstance().trackEnterFavoritePage("个人中心")
                    startActivity<FavoriteActivity>()
                }
                return
            }
            R.id.lin_subscription -> {
                LoginManager.loginWithAction(context, "点击我的订阅登录") {
                    AnalyticsTracker.getInstance().trackEnterSubscribePage("个人中心")
                    startActivityForResult<SubscriptionActivity>(requestCodeSubscription)
                }
                return
            }
            // With a device id, the profile editor opens, given the cached userInfo when one has
            // been fetched. Without one, login starts with no follow-up action.
            R.id.ll_login -> {
                if (deviceIdOk) {
                    AnalyticsTracker.reportKeyValueEvent("进入编辑资料页", "来源", "个人中心")
                    if (userInfo == null) {
                        startActivityForResult<EditUserInfoActivity>(requestCodeEditUser)
                    } else {
                        startActivityForResult<EditUserInfoActivity>(requestCodeEditUser, "userInfo" to userInfo!!)
                    }
                } else {
                    LoginManager.startLogin(context, null)
                }
                return
            }
            R.id.lin_my_car -> {
                AnalyticsTracker.reportKeyValueEvent("进入我的爱车页", "来源", "个人中心我的爱车")
                openIllegalQuery()
                return
            }
            R.id.ll_coupon -> {
                LoginManager.loginWithAction(context, "点击我的优惠券登录") {
                    AnalyticsTracker.getInstance().trackEnterCouponPage("个人中心")
                    startActivityForResult<MyCouponActivity>(requestCodeCoupon)
                }
                return
            }
            R.id.lin_browse -> {
                LoginManager.loginWithAction(context, "个人中心我的帖子") {
                    val from = "个人中心"
                    AnalyticsTracker.reportKeyValueEvent("进入个人中心-我的发帖", "来源", from)
                    startActivity<MyPostActivity>()
                }
                return
            }
            // Uses requestCodeMore so an OK result from settings reloads the page through
            // onFirstShow.
            R.id.setting -> {
                intent.setClass(activity, MoreActivity::class.java)
                startActivityForResult(intent, requestCodeMore)
                return
            }
            // No return here: the intent set up in this branch is launched by the startActivity
            // after the when block.
            R.id.tv_about -> {
                intent.setClass(activity, AboutWeActivity::class.java)
            }
        }
        startActivity(intent)
    }

    /**
     * Builds a signed chat URL. The nonce is a hex digest of the current millisecond timestamp,
     * and the signed text joins nonce, timestamp and web_token in that fixed order plus a suffix.
     * The same nonce, timestamp and commonId are repeated in the query so the receiving side can
     * rebuild the signed text.
     */
    private fun openUdeskChat() {
        val timestamp = System.currentTimeMillis().toString()
        val commonId = UserInfoHelper.getCommonId()
        val nonce = CommonUtils.digestHex(timestamp)
        val signSource = "nonce=$nonce&timestamp=$timestamp&web_token=$commonId&YOUR_UDESK_SIGN_KEY"
        val signature = SignHelper.sign(signSource)
        // Locale.ROOT keeps uppercasing independent of the device locale, so letters such as i are
        // not mapped by locale-specific rules.
        val signatureUpper = signature.toUpperCase(Locale.ROOT)
        val versionName = CommonUtils.getVersionName(context)
        val appName = getString(com.qq.e.R.string.app_name)

        startActivity<SimpleWebViewActivity>(
                "url" to
                        "https://your-account.s2.udesk.cn/im_client/?web_plugin_id=YOUR_WEB_PLUGIN_ID&group_id=YOUR_GROUP_ID&c_cf_appName=" + appName +
                                "&c_cf_appVersion=" + versionName +
                                "&c_cf_userAgent=" + ClientInfo.getUserAgent() +
                                "&c_cf_commonId=$commonId&cur_title=$appName" +
                                "&free=noAgent&nonce=$nonce&timestamp=$timestamp&web_token=$commonId&signature=$signatureUpper&encryption_algorithm=SHA256"
        )
    }

    /**
     * Non-OK results are ignored. Most request codes just reload through onFirstShow, and the
     * profile-editor code patches the cached user instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val intent = Intent()
        val activity = activity!!
        if (requestCode == Constant.REQUEST_LOGIN) {
            AnalyticsTracker.getInstance().trackLogin("点击头像登录")
        } else if (requestCode == requestCodeSubscription) {
            onFirstShow()
        } else if (requestCode == requestCodeSignIn) {
            onFirstShow()
        } else if (requestCode == requestCodeLoginAction) {
            onFirstShow()
        } else if (requestCode == requestCodeOther) {
            onFirstShow()
        } else if (requestCode == requestCodeMore) {
            onFirstShow()
        } else if (requestCode == requestCodeCoupon) {
            onFirstShow()
        } else if (requestCode == requestCodeEditUser) {
            // The safe cast gives null when the extra is missing, and then nothing changes. If no
            // user was cached, the header still updates from the returned object.
            val newUserInfo = data?.getSerializableExtra("new_user_info") as UserInfo?
            if (newUserInfo != null) {
                userInfo?.head_img = newUserInfo.head_img
                userInfo?.nick_name = newUserInfo.nick_name
                userInfo?.gender = newUserInfo.gender
                updateNickAndAvatar(newUserInfo)
            }
        } else if (intent.component != null) {
            startActivity(intent)
        }
    }

    /**
     * Reached on every resume and after login. A non-success response is routed to onFailed, so
     * both outcomes leave the coupon, points and sign-in views in a defined state.
     */
    private fun fetchPersonalCenter() {
        val params = ApiClient.buildParams(ApiClient.TYPE_APP)
        HttpHelper.newRequest(activity)
                .params(params)
                .buildUrl("util/user_authorized/personal_center")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<UserCountBean>>() {
                    override fun onSuccess(obj: JsonObjectInfo<UserCountBean>) {
                        onCountInfo(obj)
                    }

                    fun onCountInfo(obj: JsonObjectInfo<UserCountBean>) {
                        if (!HttpHelper.isSuccess(obj)) {
                            onFailed(null)
                            return
                        }
                        val userCountBean = obj.data
                        val tv1 = view!!.findViewById<TextView>(R.id.tv_coupon)
                        tv1.text = userCountBean.coupon_desc
                        val tv2 = view!!.findViewById<TextView>(R.id.tv_jifen_desc)
                        tv2.text = userCountBean.total_score_desc
                        // The icon shows the signed or unsigned drawable, and the tag keeps the
                        // same boolean for the sign-in click handler, which uses it to pick
                        // auto_signin.
                        if (userCountBean.isHas_signin) {
                            view!!.findViewById<ImageView>(R.id.ic_qiandao).setImageResource(R.drawable.icon_jifen_qiandao_s)
                        } else {
                            view!!.findViewById<ImageView>(R.id.ic_qiandao).setImageResource(R.drawable.icon_jifen_qiandao_n)
                        }
                        view!!.findViewById<ImageView>(R.id.ic_qiandao).tag = userCountBean.isHas_signin
                        // The icon is visible only while the app check has not passed, even after
                        // a successful response.
                        view!!.findViewById<ImageView>(R.id.ic_qiandao).setVisible(!AppCheckHelper.isAppCheckPassed)
                    }

                    // Clears both texts and hides the sign-in icon, so values from an earlier
                    // response do not linger.
                    override fun onFailed(msg: String?) {
                        val tv1 = view!!.findViewById<TextView>(R.id.tv_coupon)
                        tv1.text = ""
                        val tv2 = view!!.findViewById<TextView>(R.id.tv_jifen_desc)
                        tv2.text = ""
                        view!!.findViewById<ImageView>(R.id.ic_qiandao).hide()
                    }
                })
    }

    /**
     * Unregisters before the view is torn down so no EventBus event reaches the view lookups after
     * the view is gone; this pairs with the registration in bindClickListeners.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
}
