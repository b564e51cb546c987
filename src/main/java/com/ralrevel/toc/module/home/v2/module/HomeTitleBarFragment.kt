/*
 * Shows the home screen's title bar: a city label, a search box, a photo-identify icon, a
 * message-center entry with an unread badge, and a personal-center icon. The host screen drives
 * the city label through the HomeV2Callback methods, while onViewReady wires every click handler,
 * picks the colour theme and registers a local broadcast receiver. That receiver is released in
 * onDestroyView; EventBus is registered in onStart and released in onStop. Local broadcasts, IM
 * events, onRefresh and onStart all recompute the badge through updateMessageBadge.
 */
package com.ralrevel.toc.module.home.v2.module

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewSearchActivity
import com.privetor.activity.R
import com.privetor.component.DrawableTextView
import com.privetor.data.CarSearchInfo
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.search.CarIdentifyBean
import com.privetor.fragment.BaseFragment
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.im.ImEvent
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.message.MessageActivity
import com.ralrevel.toc.module.message.MsgCategoryLoader
import com.ralrevel.toc.module.mine.MineActivity
import com.ralrevel.toc.module.search.CarIdentifyActivity
import com.ralrevel.toc.module.newCar.NewCarListActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.branerio.result.ActivityResultHelper
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Implements HomeV2Callback so the host screen can push home-data and city-selection results into
 * the title bar.
 */
class HomeTitleBarFragment : BaseFragment(), HomeV2Callback {

    /**
     * In this class, onCitySelected makes the city label unclickable, and only this method and
     * onNoData make it clickable again. So after a city is chosen, the picker stays locked until
     * the host reports either data or no data.
     */
    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        val tvCity = requireView().findViewById<DrawableTextView>(R.id.tv_city)
        tvCity.isClickable = true
    }

    override fun onNoData() {
        val tvCity = requireView().findViewById<DrawableTextView>(R.id.tv_city)
        tvCity.isClickable = true
    }

    //更新消息小红点
    override fun onRefresh() {
        updateMessageBadge()
    }

    /**
     * Shows the chosen city's name right away and blocks further taps until a load result arrives.
     */
    override fun onCitySelected(cityInfo: CityInfo) {
        val tvCity = requireView().findViewById<DrawableTextView>(R.id.tv_city)
        tvCity.text = cityInfo.cityName
        tvCity.isClickable = false
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_titlebar, container, false)
    }

    override fun onViewReady() {
        // The label starts from the stored home city.
        val city = requireContext().loadHomeCity()
        val tvCity = requireView().findViewById<DrawableTextView>(R.id.tv_city)
        tvCity.text = city.cityName
        // 注册消息接收者
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).registerReceiver(
            msgReceiver, IntentFilter("com.privetor.BORADCAST_NEW_MSG").apply {
                // One receiver serves both the new-message and read-message actions.
                addAction("com.privetor.BORADCAST_READ_MSG")
            }
        )

        // Opens the city picker for a result. A returned cityName is tracked and saved under
        // "HomeLeftTopCityName". This handler never changes the label text; in this class only
        // onCitySelected and onViewReady do. If the fragment has no context, the tap does nothing.
        tvCity.setOnClickListener {
            //点击定位行为界面
            AnalyticsTracker.reportKeyValueEvent("进入城市选择器", "来源", "首页定位")
            MobclickAgent.onEvent(baseActivity, "click_local_shouye")
            ActivityResultHelper.with(context ?: return@setOnClickListener).start<Intent>(
                Intent(context, GetAllCityActivity::class.java)
            )?.subscribe({ intent ->
                val cityName = intent?.getStringExtra("cityName")
                if (cityName != null) {
                    Tracker().putParam("城市名称", cityName).onEvent("切换城市")
                    dataLoader.save(activity, "HomeLeftTopCityName", cityName)
                }
            }, { })?.bindToFragment(this)
        }

        val ivPhoto = requireView().findViewById<ImageView>(R.id.iv_photo)
        // Camera and storage permissions are requested together. Only permit() is overridden, so
        // nothing here reacts to a refusal. After permission is granted, the identify screen's
        // result goes to handleCarIdentify.
        ivPhoto.setOnClickListener {
            //首页搜索框界面 - 选择照片
            PermissionRequest.with(
                activity,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .request(object : PermissionCallback {
                    override fun permit() {
                        AnalyticsTracker.reportKeyValueEvent("进入拍照识车页面", "来源", "首页icon")
                        ActivityResultHelper.with(context ?: return).start<Intent>(
                            Intent(context, CarIdentifyActivity::class.java)
                        )?.subscribe({ handleCarIdentify(it) }, { })?.bindToFragment(this@HomeTitleBarFragment)
                    }

                })
        }

        val tvSearch = requireView().findViewById<DrawableTextView>(R.id.tv_search)
        // Opens the search screen with category=buy and last_class_name=home, and passes its
        // result to openSearchResult.
        tvSearch.setOnClickListener {
            //首页搜索框
            AnalyticsTracker.reportKeyValueEvent("进入搜索页面", "来源", "首页")
            ActivityResultHelper.with(context ?: return@setOnClickListener).start<Intent>(
                Intent(context, NewSearchActivity::class.java),
                "category" to "buy", "last_class_name" to "home"
            )?.subscribe({ openSearchResult(it) }, { })?.bindToFragment(this)
        }

        val rlMess = requireView().findViewById<RelativeLayout>(R.id.rl_mess)
        rlMess.setOnClickListener {
            //消息中心点击事件
            LoginManager.loginWithAction(context, "点击我的消息登陆") {
                MobclickAgent.onEvent(activity, "home_message_center")
                AnalyticsTracker.getInstance().trackEnterMessageCenter("首页")
                AnkoInternals.internalStartActivity(requireActivity(), MessageActivity::class.java, emptyArray())
            }
        }

        //我的
        val ivMine = requireView().findViewById<ImageView>(R.id.iv_mine)
        ivMine.setOnClickListener {
            // A safe cast. If the host is not a NaviActivity, the popup dismissal is skipped and
            // the rest still runs.
            val naviActivity = activity as? NaviActivity
            naviActivity?.dismissUserCenterPopup(true)
            AnalyticsTracker.getInstance().trackEnterMyPage("首页个人中心icon")
            MobclickAgent.onEvent(context, "click_my_icon")
            AnkoInternals.internalStartActivity(requireActivity(), MineActivity::class.java, emptyArray())
            activity?.overridePendingTransition(com.dranotia.photoalbum.R.anim.left_in, com.dranotia.photoalbum.R.anim.right_out)
        }

        val textWhite = Color.parseColor("#ffffff")
        val textBlack = Color.parseColor("#000000")
        // With showHomeA, the header is orange with white text and a white search box, and the
        // badge shows orange text. Otherwise the header is white with black text and a grey search
        // box, and the badge shows white text. onResume picks the avatar icon that matches each
        // theme.
        if (DataLoader.getOnlineInfo().showHomeA()) {
            val textOrange = Color.parseColor("#ff6600")
            requireView().findViewById<RelativeLayout>(R.id.rl_head).setBackgroundColor(textOrange)

            requireView().findViewById<TextView>(R.id.tv_mine).setTextColor(textWhite)
            requireView().findViewById<TextView>(R.id.tv_mess).setTextColor(textWhite)

            requireView().findViewById<android.widget.LinearLayout>(R.id.ll_search)
                .setBackgroundResource(R.drawable.button_4dp_white)

            requireView().findViewById<ImageView>(R.id.iv_mess).setImageResource(R.drawable.home_v2_msg)

            requireView().findViewById<android.widget.TextView>(R.id.tv_mess_count)
                .setBackgroundResource(R.drawable.home_v2_msg_count)
            requireView().findViewById<android.widget.TextView>(R.id.tv_mess_count).setTextColor(textOrange)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_head).setBackgroundColor(textWhite)

            requireView().findViewById<TextView>(R.id.tv_mine).setTextColor(textBlack)
            requireView().findViewById<TextView>(R.id.tv_mess).setTextColor(textBlack)

            requireView().findViewById<android.widget.LinearLayout>(R.id.ll_search)
                .setBackgroundResource(R.drawable.button_4dp_f5f5f5)

            requireView().findViewById<ImageView>(R.id.iv_mess).setImageResource(R.drawable.home_v2_msg_black)

            requireView().findViewById<android.widget.TextView>(R.id.tv_mess_count)
                .setBackgroundResource(R.drawable.home_v2_msg_count_orange)
            requireView().findViewById<android.widget.TextView>(R.id.tv_mess_count).setTextColor(textWhite)
        }
    }

    internal fun openSearchResult(intent: Intent) {
        // The search screen's map is passed on after price is blanked and from_home_search is set
        // to "true".
        val map = intent.getSerializableExtra("NewCarSearchMap") as java.util.HashMap<String, String>
        map["price"] = ""
        map["from_home_search"] = "true"
        Tracker().putParam("操作", "首页搜索车源结果页").onEvent("首页搜索结果页")
        // If the fragment has lost its context by the time the result arrives, no list screen
        // opens.
        context?.let {
            AnkoInternals.internalStartActivity(it, NewCarListActivity::class.java, arrayOf("NewCarSearchMap" to map))
        }
    }

    internal fun handleCarIdentify(intent: Intent) {
        // Returns without action when the result has no "caiIdentify" bean. Otherwise the
        // identified brand and series are stored in the search history under "default". They are
        // then passed to the car list in the same map shape the search path uses, with brand,
        // series, series_name, brandName and a blank price.
        val searchBean = intent.getSerializableExtra("caiIdentify") as CarIdentifyBean? ?: return
        val carSearchInfo = CarSearchInfo()
        carSearchInfo.brandId = searchBean.brand_id
        carSearchInfo.seriesId = searchBean.series_id
        carSearchInfo.title = searchBean.series_name
        carSearchInfo.brand_name = searchBean.brand_name
        carSearchInfo.series_name = searchBean.series_name
        //将搜索记录加入历史
        dataLoader.addSearchInfo(carSearchInfo, "default")

        val brandid = carSearchInfo.brandId
        val seriesid = carSearchInfo.seriesId
        val map = hashMapOf<String, String>()
        map["brand"] = brandid
        map["series"] = seriesid
        map["series_name"] = carSearchInfo.series_name
        map["brandName"] = carSearchInfo.brand_name
        map["price"] = ""
        context?.let {
            AnkoInternals.internalStartActivity(it, NewCarListActivity::class.java, arrayOf("NewCarSearchMap" to map))
        }
    }


    override fun onStart() {
        super.onStart()
        // The isRegistered check prevents a second register call, which EventBus rejects. It pairs
        // with the guarded unregister in onStop, so IM events arrive only while the fragment is
        // started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //更新消息小红点
        if (isLoggedIn()) {
            updateMessageBadge()
        } else {
            // A logged-out user never triggers a message query; the badge is simply hidden.
            requireView().findViewById<TextView>(R.id.tv_mess_count).hide()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a login or logout made on another screen updates the avatar on
        // return. The white logged-in icon goes with the orange header.
        if (isLoggedIn()) {
            //如果已登录，则更换显示我的头像icon
            if (DataLoader.getOnlineInfo().showHomeA()) {
                requireView().findViewById<ImageView>(R.id.iv_mine).setImageResource(R.drawable.home_head_one_login_white)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_mine).setImageResource(R.drawable.home_head_one_login)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_mine).setImageResource(R.drawable.home_head_one)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread, so the badge views can be touched directly. Only ADD_NEW
     * session events refresh the badge; every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(im: ImEvent) {
        //更新消息小红点
        when (im.type) {
            ImHelper.SessionEventType.ADD_NEW -> updateMessageBadge()
            else -> Unit
        }
    }

    private fun updateMessageBadge() {
        // The error callback is empty, so a failed load leaves the badge as it was.
        MsgCategoryLoader.loadCategories({
            // The callback can run after the fragment has lost its context or view; returning here
            // keeps requireContext and requireView from throwing.
            if (context == null || view == null) return@loadCategories
            val mMsgCategory = it
            // Total unread is the category count (0 when the result is null) plus the IM unread
            // count. For example, 4 + 7 = 11 shows "11", and 120 shows "99+".
            val unreadNum = (mMsgCategory?.getUnreadNum() ?: 0) + ImHelper.getMsgListInfo(requireContext(), false).unreadNum
            if (unreadNum <= 0) {
                requireView().findViewById<TextView>(R.id.tv_mess_count).hide()
            } else {
                requireView().findViewById<TextView>(R.id.tv_mess_count).show()
                val tvMessCount = requireView().findViewById<TextView>(R.id.tv_mess_count)
                tvMessCount.text = if (unreadNum > 99) "99+" else unreadNum.toString()
                requireView().findViewById<TextView>(R.id.tv_mess_count)?.let { textView ->
                    val lp = textView.layoutParams as ViewGroup.MarginLayoutParams
                    // The right margin is 8dp for a single digit and 5dp for two digits or "99+".
                    // For example, 3 gets 8dp and 11 gets 5dp. The context used for the dp
                    // conversion falls back from the activity to the context to the app.
                    val margin = (activity ?: context ?: Car300App.getApp()).dip(
                        if (unreadNum in 1..9) 8f else 5f
                    )
                    lp.rightMargin = margin
                    textView.layoutParams = lp
                }
            }
        }, { })
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewReady, so the receiver lives only as long as the
        // view. requireActivity throws if the fragment is already detached.
        LocalBroadcastManager.getInstance(requireActivity().applicationContext).unregisterReceiver(msgReceiver)
        super.onDestroyView()
    }

    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // The receiver compares the "BORADCAST_EXTRA_TYPE" extra, not intent.action, against
            // the two action strings. It refreshes the badge only when the user is logged in.
            val action = intent?.getStringExtra("BORADCAST_EXTRA_TYPE")
            if (("com.privetor.BORADCAST_NEW_MSG" == action || "com.privetor.BORADCAST_READ_MSG" == action)
                && isLoggedIn()
            ) {
                updateMessageBadge()
            }
        }
    }

}
