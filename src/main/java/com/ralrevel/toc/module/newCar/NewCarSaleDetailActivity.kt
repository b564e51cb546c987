/*
 * Shows the detail page for one new-car listing. initData reads the car id from the intent,
 * requestDetail fetches the listing over HTTP, and bindDetail passes the response to helpers that
 * fill the image pager, price block, highlights, complaints and recommendation list. The listing's
 * status decides whether share, chat and call actions get wired and whether images open a gallery.
 * A scroll listener fades the title bar from transparent to white, and a delayed Handler message
 * shows a car popup. EventBus registration in onContentReady is paired with unregistration in
 * onDestroy, and IM events refresh the unread badge.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.util.UiHelper

import android.animation.ArgbEvaluator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.CarImageActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.CommonViewHolder
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.DataLoader
import com.privetor.data.ImgText
import com.privetor.data.JsonObjectInfo
import com.privetor.data.newcar.NewCarDetailInfo
import com.privetor.data.newcar.NewCarSaleItem
import com.ralrevel.toc.data.new_car.NewCarComplain
import com.ralrevel.toc.helper2.ImgTextParser
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.NewCarConfigHelper
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.CarPopupHelper
import com.ralrevel.toc.module.im.ImEvent
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.im.ImChatSender
import com.ralrevel.toc.module.im.ImLoginManager
import com.ralrevel.toc.module.im.SessionActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.privetor.net.HttpHelper
import com.privetor.api.ApiClient
import com.privetor.util.share.ShareUtils
import com.branerio.imui.ui.show
import com.google.android.material.tabs.TabLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_new_car_sale_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.getScreenWidth
import com.ralrevel.toc.util.showToast
import com.ralrevel.toc.util.toIntSafely

class NewCarSaleDetailActivity : NewBaseActivity(), TabLayout.OnTabSelectedListener {

    companion object {
        const val CAR_ID_EXTRA = "car_id"
    }

    /**
     * Message code used both when queuing the delayed popup in scheduleScrollHint and when
     * matching it here; it stays 0.
     */
    private var scrollMessageWhat = 0

    // Shows the car popup once the delayed message arrives
    @SuppressLint("HandlerLeak")
    private val scrollHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Any other queued messages with the same code are dropped first, so the popup shows
            // once even if several were queued.
            if (msg.what == scrollMessageWhat) {
                removeMessages(scrollMessageWhat)
                CarPopupHelper.showPopup(this@NewCarSaleDetailActivity, sv_container, carId, 1, 0)
            }
        }
    }

    /**
     * Empty until initData runs; a missing extra also leaves it empty, so the detail request then
     * sends an empty car_id.
     */
    private var carId: String = ""

    override fun getLayoutResId(): Int = R.layout.activity_new_car_sale_detail

    override fun onContentReady() {
        UiHelper.setStatusBarTransparent(this)
        setupScrollListener()
        v_back.setThrottledClickListener {
            finish()
        }
        // The isRegistered guard keeps a repeated call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun setupScrollListener() {
        // Scroll range over which the bar fades: three quarters of the screen width minus 64dp.
        // For a 1080px screen at density 3 this is 810 - 192 = 618px, so scrollY 309 gives
        // fraction 0.5.
        val scrollDistance = getScreenWidth() / 4f * 3 - dip(64)
        val argbEvaluator = ArgbEvaluator()
        sv_container.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            when {
                // The fraction runs from 0 at the top to 1 at scrollDistance.
                scrollY <= scrollDistance -> updateTitleBar(argbEvaluator, scrollY / scrollDistance)
                // Anything past the threshold pins the bar fully opaque, so a fast fling that
                // skips over scrollDistance still ends on a white bar.
                else -> updateTitleBar(argbEvaluator, 1f)
            }
        })
    }

    /**
     * Only alpha changes between the two colors, so the bar stays white and goes from clear to
     * opaque; below fraction 0.5 the icons stay in their light set.
     */
    private fun updateTitleBar(evaluator: ArgbEvaluator, fraction: Float) {
        val bgColor = evaluator.evaluate(
            fraction,
            Color.parseColor("#00ffffff"), Color.parseColor("#ffffffff")
        ) as Int
        cl_title.setBackgroundColor(bgColor)
        applyIconStyle(fraction < 0.5f)
    }

    /**
     * isDark means the bar behind the icons is still mostly transparent, so white icons are used
     * and light status-bar mode is off; this runs on every scroll event and resets all three
     * images each time.
     */
    private fun applyIconStyle(isDark: Boolean) {
        UiHelper.setLightStatusBarMode(this, !isDark)
        if (isDark) {
            v_back.setImageResource(R.drawable.arrow_white)
            v_c2c.setImageResource(R.drawable.icon_new_car_chat)
            v_share.setImageResource(R.drawable.icon_new_car_share)
        } else {
            v_back.setImageResource(R.drawable.arrow)
            v_c2c.setImageResource(R.drawable.icon_new_car_chat_black)
            v_share.setImageResource(R.drawable.icon_new_car_share_black)
        }
    }

    override fun initData() {
        carId = intent.getStringExtra(CAR_ID_EXTRA) ?: ""
        requestDetail()
    }

    /**
     * Refreshes the badge each time the page comes back to the foreground, in addition to the
     * event-driven refreshes in onIMEvent.
     */
    override fun onStart() {
        super.onStart()
        refreshUnreadBadge()
    }

    private fun requestDetail() {
        val params = hashMapOf<String, String>()
        params["car_id"] = carId
        // The signature is computed over car_id alone, before sign and the common params are added
        // to the request.
        val sign = HttpHelper.signParams(this, params)
        HttpHelper.newRequest(this)
            .addParams(params)
            .addParam("sign", sign)
            .addParams(ApiClient.commonParams())
            .path("new_car/detail")
            .request(object : HttpHelper.ResultCallback<JsonObjectInfo<NewCarDetailInfo>>() {
                override fun onSuccess(resp: JsonObjectInfo<NewCarDetailInfo>?) {
                    // On a failed response, or a successful one with no data, the server message
                    // is toasted and nothing is bound; resp may be null, so the toast text can be
                    // null.
                    if (!HttpHelper.isSuccess(resp)) {
                        showToast(resp?.msg)
                        return
                    }
                    val b = resp?.data
                    if (b == null) {
                        showToast(resp?.msg)
                        return
                    }
                    bindDetail(b)
                }
            })
    }

    /**
     * Status "20" hides share, message and bottom bar and shows the image mask; "-1" toasts and
     * closes the page after 1000 ms. Both skip bindActions, so no click listeners and no popup;
     * every other status gets them. The remaining binding runs for all statuses.
     */
    private fun bindDetail(b: NewCarDetailInfo) {
        var handled = false
        when (b.status) {
            "20" -> {
                v_share.hide()
                rl_msg.hide()
                ll_bottom.hide()
                tv_image_mask.show()
                handled = true
            }
            "-1" -> {
                showToast("该车源已被发布者删除")
                Handler().postDelayed({ finish() }, 1000)
                handled = true
            }
        }
        if (!handled) {
            bindActions(b)
        }
        bindImages(b)
        bindPriceInfo(b)
        val carInfo = b.car_info
        tv_general_color.text = carInfo.general_color
        tv_interior_color.text = carInfo.interior_color
        tv_location.text = carInfo.location
        tv_sale_locations.text = carInfo.sale_locations
        bindHighlights(b)
        tv_car_desc.text = b.desc
        // The check is true both when desc is null (null != false) and when it is empty, hiding
        // the owner section in either case.
        if (b.desc?.isEmpty() != false) {
            owner_say.hide()
        }
        bindComplaints(b)
        bindRecommend(b)
    }

    /**
     * Wires the popup timer and the four action buttons; each listener is throttled against
     * repeated taps.
     */
    private fun bindActions(b: NewCarDetailInfo) {
        scheduleScrollHint(b)
        v_share.setThrottledClickListener {
            Tracker().put("来源", "底价新车页面")
                .track("分享底价新车")
            shareCar(b)
        }
        rl_msg.setThrottledClickListener {
            // openChat is handed to LoginManager.requireLogin as the block to run.
            LoginManager.requireLogin(this) {
                openChat()
            }
        }
        ll_tel.setThrottledClickListener {
            Tracker().put("来源", "底价新车详情页")
                .track("底价新车联系卖家")
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + b.contact_mobile)
            startActivity(intent)
        }
        ll_im.setThrottledClickListener {
            Tracker().put("来源", "底价新车页面")
                .track("进入聊天对话")
            ImChatSender.startChat(carId, b, this)
        }
    }

    /**
     * The config value is in seconds: null or empty gives the 20 s default, and "15" gives 15 *
     * 1000 = 15000 ms.
     */
    private fun scheduleScrollHint(info: NewCarDetailInfo) {
        val mobile = UserInfoHelper.getUsername()
        // No popup is scheduled when isAppReady() returns true and the logged-in username equals
        // the listing's contact mobile.
        if (isAppReady() && mobile == info.contact_mobile) return
        val delaySeconds = DataLoader.getOnlineInfo().che300CarPopupTime
        val delay = if (delaySeconds.isNullOrEmpty()) {
            20 * 1000
        } else {
            delaySeconds.toIntSafely() * 1000
        }
        scrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, delay.toLong())
    }

    /**
     * An empty picture list returns right after clearing the pager, so the video icon, page
     * listener and item click are never set.
     */
    private fun bindImages(info: NewCarDetailInfo) {
        val pic_urls = info.pic_urls
        val images = pic_urls?.list?.toTypedArray() ?: arrayOf()
        imageSwich.setList(images)
        if (images.isEmpty()) return
        val msg = pic_urls?.msg ?: ""
        if (msg.isNotEmpty()) {
            imageSwich.setHintText(msg)
        }
        val videoList = info.videoInfo
        val videoInfo = if (!videoList.isNullOrEmpty()) {
            iv_video.visibility = View.VISIBLE
            videoList[0]
        } else {
            iv_video.visibility = View.GONE
            null
        }
        // Same condition as videoInfo being non-null; captured for the page listener below.
        val hasVideo = videoList?.isNotEmpty() == true
        imageSwich.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The video icon sits on the first page only and is hidden when the user pages
                // away from it.
                iv_video.visibility = if (position == 0 && hasVideo) View.VISIBLE else View.GONE
            }
        })
        // Listings with status "20" or "-1" keep images but get no gallery on tap.
        if (info.status == "20" || info.status == "-1") return
        // With a video present, every position after 0 is shifted by one: tapping position 2 opens
        // the gallery at "3", while position 0 stays "0". The index is passed as a string.
        imageSwich.setItemClick { position ->
            val startIndex = if (videoInfo != null && position > 0) {
                (position + 1).toString()
            } else {
                position.toString()
            }
            startActivity<CarImageActivity>(
                "imgIndex" to startIndex,
                "list" to imageSwich.list,
                "videoInfo" to videoInfo
            )
        }
    }

    /**
     * Inner class so it can reach the activity's dismissProgress and startActivity; it also
     * implements a no-arg function type whose invoke delegates to openSessionList.
     */
    private inner class OpenSessionListAction : () -> Unit {
        override fun invoke() {
            openSessionList()
        }

        fun openSessionList() {
            dismissProgress()
            Tracker().put("来源", "底价新车页面")
                .track("进入聊天列表")
            startActivity<SessionActivity>()
        }
    }

    /**
     * If the IM session is not logged in, a login with stored credentials is started with source
     * "2" and the session list opens from the callback; otherwise it opens directly.
     */
    private fun openChat() {
        val openAction = OpenSessionListAction()
        hideEmptyView()
        if (!ImLoginManager.isLoggedIn(this)) {
            ImLoginManager.loginWithStoredCredentials(
                this,
                ImLoginCallback(openAction),
                this,
                "2"
            )
            return
        }
        openAction.openSessionList()
    }

    /**
     * Both success and failure open the session list; the failure message is ignored.
     */
    private class ImLoginCallback(
        private val action: OpenSessionListAction
    ) : ImLoginManager.LoginListener {
        override fun onSuccess() {
            action.openSessionList()
        }

        override fun onFailure(msg: String) {
            action.openSessionList()
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        // Tab 0 maps to the series list and tab 1 to the price list, matching the order in which
        // bindRecommend adds the tabs.
        val recommendList = when (tab.position) {
            0 -> recommendSeries
            1 -> recommendPrice
            else -> emptyList()
        }
        val adapter = car_sourse_list.adapter
        if (adapter != null) {
            val carAdapter = adapter as RBAdapter<NewCarSaleItem.ListInfo>?
            carAdapter?.setData(recommendList)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    /**
     * Assigned in bindRecommend; reading them earlier throws UninitializedPropertyAccessException,
     * and onTabSelected is only registered after both are set.
     */
    private lateinit var recommendPrice: List<NewCarSaleItem.ListInfo>
    private lateinit var recommendSeries: List<NewCarSaleItem.ListInfo>

    /**
     * sameModelCount holds the size of recommend_price and sameSeriesCount that of
     * recommend_series; with both empty the section is hidden before any adapter is created.
     */
    private fun bindRecommend(info: NewCarDetailInfo) {
        recommendPrice = info.recommend_price
        val sameModelCount = recommendPrice.size
        recommendSeries = info.recommend_series
        val sameSeriesCount = recommendSeries.size
        if (sameModelCount == 0 && sameSeriesCount == 0) {
            ll_car_recommend.hide()
            return
        }
        ll_car_recommend.show()
        // Vertical scrolling is turned off so the list moves with the outer NestedScrollView
        // instead of scrolling on its own.
        car_sourse_list.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean = false
        }
        car_sourse_list.adapter = RBAdapter<NewCarSaleItem.ListInfo>(this)
            .setLayoutId(R.layout.item_new_car)
            .setConverter(::bindViewData)
        // With both lists non-empty, two tabs are shown; otherwise the tab bar is hidden and the
        // single non-empty list goes straight into the adapter.
        when {
            sameModelCount > 0 && sameSeriesCount > 0 -> {
                tab_layout.run {
                    // Clearing old tabs first avoids duplicate tabs if the section is bound again.
                    removeAllTabs()
                    show()
                    // The listener is added before the tabs, so adding the first tab with select
                    // true fires onTabSelected at position 0 and loads the series list.
                    addOnTabSelectedListener(this@NewCarSaleDetailActivity)
                    newTab().also { tab ->
                        tab.text = "同车系"
                        addTab(tab, true)
                    }
                    newTab().also { tab ->
                        tab.text = "同价位"
                        addTab(tab, false)
                    }
                }
            }

            sameModelCount > 0 && sameSeriesCount == 0 -> {
                tab_layout.hide()
                val adapter = car_sourse_list.adapter
                if (adapter != null) {
                    val carAdapter = adapter as RBAdapter<NewCarSaleItem.ListInfo>?
                    carAdapter?.setData(recommendPrice)
                }
            }

            sameModelCount == 0 && sameSeriesCount > 0 -> {
                tab_layout.hide()
                val adapter = car_sourse_list.adapter
                if (adapter != null) {
                    val carAdapter = adapter as RBAdapter<NewCarSaleItem.ListInfo>?
                    carAdapter?.setData(recommendSeries)
                }
            }

            else -> {
                tab_layout.hide()
                val adapter = car_sourse_list.adapter
                if (adapter != null) {
                    val carAdapter = adapter as RBAdapter<NewCarSaleItem.ListInfo>?
                    carAdapter?.setData(emptyList<NewCarSaleItem.ListInfo>())
                }
            }
        }
    }

    /**
     * Each row is filled by NewCarConfigHelper and opens another instance of this page for the
     * tapped car id.
     */
    private fun bindViewData(
        viewHolder: ViewHolderHelper,
        recommend: NewCarSaleItem.ListInfo
    ) {
        NewCarConfigHelper.SaleItemBinder(this).bindItem(viewHolder, recommend)
        viewHolder.view.setThrottledClickListener {
            Tracker().put("来源", "新车详情页推荐")
                .put("车型名称", recommend.modelName)
                .track("进入底价新车详情")
            startActivity<NewCarSaleDetailActivity>("car_id" to recommend.carId)
        }
    }

    /**
     * No parsed items hides the section. When there are more items than two rows of the grid, a
     * collapsed list of at most the first eight items is shown with a toggle. With 4 columns the
     * capacity is 8, so 11 items show 8, a tap shows 11, and another tap shows 8 again.
     */
    private fun bindHighlights(info: NewCarDetailInfo) {
        val data = ArrayList<ImgText>()
        data.addAll(ImgTextParser.parseImgTexts(this, info.highlight_config))
        if (data.size == 0) {
            ll_config.hide()
        } else {
            ll_config.show()
            val rowCapacity = gv_high_lights.numColumns * 2
            val data2 = if (data.size > rowCapacity) {
                ArrayList<ImgText>().apply {
                    for (i in 0 until data.size) {
                        if (i >= 8) break
                        add(data[i])
                    }
                }.also { collapsed ->
                    rl_config.show()
                    rl_config.onClick {
                        val adapter = gv_high_lights.adapter
                                as AbstractListAdapter<ImgText>
                        // The adapter's current count tells which state the grid is in: at or
                        // below the capacity means collapsed, so the tap expands, and the arrow
                        // turns 180 degrees.
                        if (adapter.count <= rowCapacity) {
                            tv_config.text = "收起"
                            iv_config.rotation = 180f
                            adapter.setItems(data)
                        } else {
                            tv_config.text = "展开所有"
                            iv_config.rotation = 0f
                            adapter.setItems(collapsed)
                        }
                    }
                    tv_config.text = "展开所有"
                }
            } else {
                rl_config.hide()
                data
            }
            gv_high_lights.adapter = object : AbstractListAdapter<ImgText>(
                this, data2, R.layout.item_car_light_configure
            ) {
                override fun convert(holder: CommonViewHolder, item: ImgText) {
                    holder.setText(R.id.text, item.text)
                    holder.setImageResource(R.id.img, item.img)
                }
            }
            tv_all_config.setThrottledClickListener {
                // Links to the full configuration page built from the server URL and the listing's
                // model_id.
                val url = "${DataLoader.getServerURL()}/modelConfigure/modelConfigure/for_c?modelId=${info.model_id}"
                startActivity<SimpleWebViewActivity>("url" to url)
            }
        }
    }

    /**
     * An empty guide price shows placeholders and hides the balance parts. Otherwise the guide
     * price is struck through and trend picks the branch: positive gives a markup in orange,
     * negative a drop in green with the down icon, and zero the original-price state. A missing
     * trend or balance falls through to showOriginalPrice at the end.
     */
    private fun bindPriceInfo(c: NewCarDetailInfo) {
        tv_title.text = c.model_name
        tv_whole_sale_price.text = c.price
        tv_guidance_price.text = c.car_price
        tv_publish_time.text = "${c.publish_time}发布"
        dt_more_model.text = "查看${c.seriesName}其他车型"
        dt_more_model.onClick {
            startActivity<SimpleWebViewActivity>("url" to c.seriesUrl)
        }
        val carPrice = c.car_price
        if (carPrice.isNotEmpty()) {
            tv_guidance_price.paint.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            val balance = c.balance
            val trend = c.trend
            if (!(trend.isNullOrEmpty() || balance.isNullOrEmpty())) {
                // Defaults to the markup icon; the zero-trend branch still sets it, but
                // showOriginalPrice has already hidden iv_balance.
                var resId = R.drawable.icon_add_price
                when {
                    trend.toFloat() > 0 -> {
                        tv_balance_status.text = "加价"
                        val color = Color.parseColor("#ff6600")
                        tv_balance.setTextColor(color)
                        tv_balance.text = balance.toString()
                        tv_balance_unit.setTextColor(color)
                    }

                    trend.toFloat() < 0 -> {
                        tv_balance_status.text = "直降"
                        resId = R.drawable.icon_down_price
                        val color = Color.parseColor("#23cd77")
                        tv_balance_unit.setTextColor(color)
                        tv_balance.setTextColor(color)
                        tv_balance.text = balance.toString()
                    }

                    else -> showOriginalPrice()
                }
                iv_balance.setImageResource(resId)
                return
            }
        } else {
            tv_guidance_price.text = "暂无指导价"
            tv_guidance_unit.hide()
            tv_balance.text = "--"
            tv_balance.setTextColor(Color.parseColor("#999999"))
            tv_balance_unit.hide()
            tv_balance_status.hide()
            iv_balance.hide()
            return
        }

        showOriginalPrice()
    }

    /**
     * Shared by the zero-trend case and the missing trend or balance case.
     */
    private fun showOriginalPrice() {
        tv_balance.text = "--"
        tv_balance.setTextColor(Color.parseColor("#999999"))
        tv_balance_status.text = "原价卖"
        tv_balance_unit.hide()
        iv_balance.hide()
    }

    /**
     * Shares the web link and texts that the server sent in share_info.
     */
    private fun shareCar(info: NewCarDetailInfo) {
        val shareInfo = info.share_info
        ShareUtils.shareWebLinkDefault(
            this,
            shareInfo.url,
            shareInfo.title,
            shareInfo.car_pic,
            shareInfo.sub_title
        )
    }

    /**
     * Delivered on the main thread, so the badge views can be updated directly; only session add,
     * login, offline and revoke events trigger a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIMEvent(event: ImEvent) {
        val type = event.type ?: return
        when (type) {
            ImHelper.SessionEventType.ADD_NEW,
            ImHelper.SessionEventType.LOGIN,
            ImHelper.SessionEventType.OFF_LINE,
            ImHelper.SessionEventType.REVOKED -> refreshUnreadBadge()

            else -> Unit
        }
    }

    /**
     * Badge shows the unread count when it is above zero and is hidden at zero.
     */
    private fun refreshUnreadBadge() {
        val unreadNum = ImHelper.getMsgListInfo(this).unreadNum
        if (unreadNum > 0) {
            tv_msg_num.show()
            tv_msg_num.text = unreadNum.toString()
        } else {
            tv_msg_num.hide()
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Drops the pending popup message so it cannot fire after the activity is gone.
        scrollHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The complaint section is only shown and filled when the list is non-empty; an empty or null
     * list leaves it as the layout defines it.
     */
    private fun bindComplaints(info: NewCarDetailInfo?) {
        info ?: return
        val list = info.newCarComplain
        if (list?.isNotEmpty() == true) {
            ll_car_complaint.show()
            flow_layout.adapter = object :
                TagAdapter<NewCarComplain>(list) {
                override fun getView(
                    parent: FlowLayout?,
                    position: Int,
                    t: NewCarComplain?
                ): View {
                    return View.inflate(
                        parent?.context,
                        R.layout.item_new_car_complain,
                        null
                    ).also {
                        it.findViewById<TextView>(R.id.tv_type).text = t?.name
                        // Each tag's description joins the complaint's value and amount with a
                        // space before the count suffix.
                        it.findViewById<TextView>(R.id.tv_desc).text = "${t?.value} ${t?.amount}个"
                    }
                }
            }
            fl_more_complaint.setOnClickListener {
                Tracker().put("来源", "底价新车详情页车主投诉反馈")
                    .track("进入新车车系详情页")
                startActivity<SimpleWebViewActivity>("url" to info.seriesComplainUrl)
            }
        }
    }
}
