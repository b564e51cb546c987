/*
 * Shows one dealer's home page: a header with the dealer's profile and contact or sharing actions,
 * above a two-column staggered grid of that dealer's car videos. The list is not loaded here but
 * through a CarVideoProvider obtained by dealer id. The activity registers as its observer in
 * onCreate, asks it for first or next pages from the refresh and load-more listeners, takes pages
 * in through onLoadSuccess and onLoadFailed, and unregisters and releases it in onDestroy. Each
 * pull-to-refresh also re-fetches the dealer header over HTTP and rebinds it. Tapping a card opens
 * VideoActivity with the provider's settings and, on return, refills the grid from the provider.
 */
package com.ralrevel.toc.module.find.video

import com.privetor.util.CommonUtils

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.style.StrikethroughSpan
import android.util.DisplayMetrics
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.component.LoadingDialog
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataUtil
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.data.video.DealerInfo
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.MediaPickerDialog
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.VideoCarStats
import com.ralrevel.toc.module.cardetail.CarDetailContactHelper
import com.ralrevel.toc.module.im.ImChatSender
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.listener.VideoListObserver
import com.ralrevel.toc.module.video.listener.CarVideoProvider
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.bindLifecycle
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.replaceFooterLayout
import com.ralrevel.toc.util.setNoDataImageRes
import com.ralrevel.toc.util.setNoDataText
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.branerio.library.RefreshLayout
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener
import com.branerio.result.RxKtResult

import kotlinx.android.synthetic.main.activity_dealer_home.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class DealerHomeActivity : NewBaseActivity(), VideoListObserver {
    /**
     * Falls back to "0" when the launching intent has no dealer_id, so the provider and every
     * request still get a non-null id.
     */
    private val dealerId by lazy {
        intent.getStringExtra("dealer_id") ?: "0"
    }
    /**
     * Lazy, so the provider is looked up on first use with the resolved dealerId; this same
     * instance is the one released in onDestroy.
     */
    private val provider by lazy {
        CarVideoProvider.getOrCreate(dealerId)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_dealer_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 处理状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from Lollipop, hence the version guard.
            window.statusBarColor = Color.parseColor("#ffb700")
        }
        // Registered before refresh() is called, and removed again in onDestroy.
        provider.addObserver(this)
        VideoCarStats.report("5", dealerId)
        refresh()
    }

    override fun onContentReady() {
        loadingDialog = LoadingDialog(this)
        back.onClick {
            finish()
        }
        // Each row is bound by bindListData; the footer, the empty-state image and text, and the
        // network-failure layout are attached in the same chain.
        rl_video_list.setAdapter(RPAdapter<VideoListBean>(this)
            .setLayoutId(R.layout.item_video_sell_car_layout)
            .setConverter(::bindListData))
            .replaceFooterLayout(TopicFooterLayout(this).apply {
                applyLayoutParams(AbsListView.LayoutParams(matchParent, wrapContent))
            })
            .setNoDataImageRes(R.drawable.img_dealer_home_no_data)
            .setNoDataText("当前没有车源哦")
            .setFailureLayout(R.layout.layout_topic_bad_network)
            .setHasFixedSize(false)
            .setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
            .setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    // A pull-to-refresh reloads both halves of the page: the dealer header and the
                    // first page of videos, with true passed to the provider.
                    fetchDealerInfo()
                    provider.loadVideoList(true)
                }
            })
            .setLoadMoreListener(object : LoadMoreListener {
                override fun onLoadMore() {
                    // false asks the provider for the next page; pages arriving with clear false
                    // are appended in onLoadSuccess.
                    provider.loadVideoList(false)
                }
            })
    }

    /**
     * Called by RPAdapter for each bound item; since holders are recycled, each view touched here
     * is set in both branches (shown and hidden, scale type and background) so nothing carries
     * over from a previous item.
     */
    private fun bindListData(holder: ViewHolderHelper, item: VideoListBean, position: Int) {
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        // Two equal columns to match the 2-span staggered grid. For example, a 1080 px screen
        // minus 108 from dip(36) gives 486f per column.
        val width = (displayMetrics.widthPixels - this.dip(36)) / 2f
        val videoInfo = item.videoInfo
        var isHorizontal = false
        // Without both dimensions, the height falls back to wrapContent and the cover is cropped as a
        // portrait.
        val h = if (videoInfo == null || videoInfo.height.isNullOrEmpty() || videoInfo.width.isNullOrEmpty()) {
            wrapContent
        } else {
            // Height over width: a video 720 wide and 1280 high gives about 1.78, so a 486f column
            // yields an 864 px card.
            var scale = NumberUtils.parseFloatOrZero(videoInfo.height) / NumberUtils.parseFloatOrZero(videoInfo.width)
            // Landscape covers (scale below 1) are clamped to a square card: 1280 wide by 720 high
            // gives 0.5625, raised to 1, so the card is 486 px high and the image is letterboxed
            // further down.
            if (scale < 1) {
                scale = 1f
                isHorizontal = true
            }
            (width * scale).toInt()
        }
        // Reuses the card's existing params when it has any and only builds new RecyclerView
        // params otherwise; the height is overwritten either way.
        val lp = (holder.findView<CardView>(R.id.cv_item).layoutParams ?: RecyclerView.LayoutParams(matchParent, h)).apply {
            height = h
        }
        // Assigning the params back is what makes the new height take effect.
        holder.findView<CardView>(R.id.cv_item).layoutParams = lp

        val tv = holder.findView<TextView>(R.id.tv_desc)
        val describe = videoInfo?.desc
        if (describe.isNullOrEmpty()) {
            tv.hide()
        } else {
            tv.show()
            tv.text = describe
        }

        // 城市名(区县名)
        var distName = ""
        val dn = videoInfo?.distName
        if (dn.isNullOrEmpty()) {
            distName = ""
        } else {
            // A district such as Y is wrapped as "(Y)" and appended directly to the city, giving
            // "X(Y)"; with no district the city stands alone.
            distName = "($dn)"
        }
        holder.setText2(R.id.tv_location, videoInfo?.cityName + distName)

        // 新车 老车
        var priceString : String = "指导价"
        var resId = R.drawable.icon_video_list_new_car
        // carType "2" switches both the price label and the corner icon; any other value,
        // including null, keeps the defaults.
        if ("2" == videoInfo?.carType) {
            priceString = "新车价"
            resId = R.drawable.icon_video_list_old_car
        }
        holder.findView<ImageView>(R.id.iv_type).setImageResource(resId)
        holder.setText2(R.id.tv_title, videoInfo?.modelName)
        holder.setText2(R.id.tv_price, "${videoInfo?.price}万")
        // 价格类型
        val type = holder.findView<TextView>(R.id.tv_price_title)
        type.text = priceString
        // 划线显示的参考价
        val modelPrice: String? = videoInfo?.modelPrice
        val tv_model_price = holder.findView<TextView>(R.id.tv_model_price)
        // The struck-through reference price and its label are shown or hidden together, keyed
        // only on modelPrice; the span text is built even when both are hidden.
        tv_model_price.setVisible(!modelPrice.isNullOrEmpty())
        type.setVisible(!modelPrice.isNullOrEmpty())
        SpanTextBuilder()
            .appendSpan("${modelPrice}万", StrikethroughSpan())
            .applyTo(tv_model_price)

        val imageView: ImageView = holder.findView(R.id.iv_video)
        // Landscape items fit inside the square on black, matching the clamped height; portrait
        // items fill the card and are cropped.
        if (isHorizontal) {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            imageView.setBackgroundColor(Color.BLACK)
        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.background = null
        }
        ImageLoader.load(imageView)
            .placeholder(R.color.gray_f5f5f5)
            .error(R.color.gray_f5f5f5)
            .url(videoInfo?.picThumbnailLink)

        // img_report不为空或者order_report不为空就显示
        val ivReport = holder.findView<ImageView>(R.id.iv_report)
        val imgReport = videoInfo?.imgReport
        // The report badge shows when either imgReport or orderReport is non-empty; imgReport is
        // checked first.
        if (imgReport.isNullOrEmpty()) {
            val orderReport = videoInfo?.orderReport
            if (orderReport.isNullOrEmpty()) {
                ivReport.hide()
            } else {
                ivReport.show()
            }
        } else {
            ivReport.show()
        }

        val headView = holder.findView<ImageView>(R.id.iv_head)
        val tvLooks = holder.findView<DrawableTextView>(R.id.dt_count)
        // Owner items show the visit count in place of the uploader's avatar; everyone else's
        // items show the avatar and hide the count.
        if (item.isOwner) {
            headView.hide()
            tvLooks.show()
            tvLooks.text = item.visit_count
        } else {
            headView.show()
            tvLooks.hide()
            headView.loadCircleImageWithError(item.head_img, R.drawable.img_head_portrait_user)
        }

        // Each bind replaces the row's click listener, so position is the one captured at the
        // latest bind.
        holder.getView().setOnClickListener {
            Tracker().putParam("来源", "车商主页").onEvent("进入话题详情页")
            TaskReporter.reportTasks("task_scan")

            val providerMap = HashMap<String, String>().apply {
                // Provider state goes to VideoActivity as strings, with dealer_id taken from
                // provider.dealerId.
                put("dealer_id", provider.dealerId)
                put("is_home", provider.isHome.toString())
                put("city_id", provider.cityId.toString())
                put("page_size", provider.pageSizeParam.toString())
                put("is_home_middle_video", provider.isHomeMiddleVideo.toString())
            }
            // VideoActivity receives the tapped position plus the provider's settings flattened to
            // strings in providerMap.
            RxKtResult.with(this@DealerHomeActivity).start(
                Intent(this, VideoActivity::class.java),
                "position" to position,
                "isVideoSellCar" to true,
                "providerMap" to providerMap
            ).subscribe({
                // On return the grid is refilled from the provider's current list and scrolled to
                // the provider's position rather than the tapped one; the null-checked calls cover
                // the views being gone when the result arrives.
                val list = provider.copyVideoList()
                (rl_video_list?.adapter as? RPAdapter<VideoListBean>)?.setItems(list)
                rl_video_list?.recyclerView?.scrollToPosition(provider.position)
            }, { it.printStackTrace() })
                .bindLifecycle(this)
        }
    }

    /**
     * Starts the list's refresh; onCreate calls it once.
     */
    fun refresh() {
        rl_video_list.refresh()
    }

    private fun fetchDealerInfo() {
        val params = hashMapOf<String, String>()
        params["dealer_id"] = dealerId
        params["tel"] = UserInfoHelper.getUsername()
        params["device_id"] = CommonUtils.getAppInfoByType(CommonUtils.INFO_DEVICE_ID, this)
        // The signature is computed over dealer_id, tel and device_id only, so it has to stay the
        // last put; the common parameters added on the request are not in the map it signs.
        params["sign"] = DataUtil.getSignText(this, params)

        HttpHelper.newRequest(this)
            .params(params)
            .addParams(ApiClient.commonParams())
            .url("video_car/dealer_info")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<DealerInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<DealerInfo>?) {
                    // Only a successful response with non-null data reaches bindDealerInfo; on
                    // failure the header is left as it was and no message is shown.
                    if (HttpHelper.isSuccess(info)) {
                        info!!.data?.also {
                            bindDealerInfo(it)
                        }
                    }
                }
            })
    }

    /**
     * Runs after each successful header fetch, so every click listener here is set again rather
     * than added once. isOwner "0" gets the visitor layout with contact buttons; any other value
     * gets the owner layout.
     */
    private fun bindDealerInfo(dealer: DealerInfo) {
        findViewById<ImageView>(R.id.iv_head).loadCircleImageWithError(dealer.headImg, R.drawable.img_head_portrait_user)
        findViewById<TextView>(R.id.tv_name).text = dealer.nickName
        findViewById<DrawableTextView>(R.id.dt_location).text = dealer.cityInfo

        findViewById<TextView>(R.id.tv_share).setThrottledClickListener {
            VideoCarStats.report("2", dealerId)
            // Only the tracked source differs between visitor and owner; the same shareInfo link,
            // title, image and subtitle are shared either way.
            if ("0" == dealer.isOwner) {
                Tracker().putParam("来源", "非视频创作者页面分享")
                    .onEvent("分享视频发车人主页")
            } else {
                Tracker().putParam("来源", "创作者自己页面分享")
                    .onEvent("分享视频发车人主页")
            }
            ShareUtils.shareWebLinkDefault(this, dealer.shareInfo.link, dealer.shareInfo.title, dealer.shareInfo.img, dealer.shareInfo.subTitle)
        }
        findViewById<TextView>(R.id.tv_sell_car).text = "视频卖车 ${dealer.videoCount}"
        if ("0" == dealer.isOwner) {
            findViewById<TextView>(R.id.tv_share).text = "分享转发"
            findViewById<TextView>(R.id.tv_phone).setThrottledClickListener {
                VideoCarStats.report("3", dealerId)
                Tracker().putParam("来源", "车商主页")
                    .onEvent("联系卖家")
                // The phone button reuses the car-detail contact flow, so the dealer's car fields
                // are packed into a CarBaseInfo for it.
                val carInfo = CarBaseInfo().apply {
                    url = dealer.carUrl
                    id = dealer.carId
                    source_name = dealer.carSourceName
                    car_source = dealer.carSource
                    tel = dealer.dealerTel
                }
                CarDetailContactHelper.contactWithCallback(this, 0, carInfo, loadingDialog)
            }
            // isThirdPartyDealer "1" removes chat entirely; otherwise chat opens an IM session
            // keyed by dealerId.
            if ("1" == dealer.isThirdPartyDealer) {
                findViewById<TextView>(R.id.tv_chat).hide()
            } else {
                findViewById<TextView>(R.id.tv_chat).setThrottledClickListener {
                    VideoCarStats.report("4", dealerId)
                    Tracker().putParam("来源", "车商主页")
                        .onEvent("进入聊天对话")
                    ImChatSender.startDealerChat(dealerId, this)
                }
                findViewById<TextView>(R.id.tv_chat).show()
            }
            findViewById<TextView>(R.id.tv_phone).show()
        } else {
            findViewById<TextView>(R.id.tv_chat).hide()
            findViewById<TextView>(R.id.tv_phone).hide()
            findViewById<TextView>(R.id.tv_share).text = "分享给客户"
            // Owners get a one-page guide under the label dealer_home; with
            // setEverywhereCancelable(false) it is dismissed through the iv_know handler that
            // GuideStepListener wires to controller.remove().
            com.app.hubert.guide.NewbieGuide.with(this).setLabel("dealer_home")
                .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance()
                    .setLayoutRes(R.layout.layout_dealer_home_guide)
                    .setEverywhereCancelable(false)
                    .setOnLayoutInflatedListener(GuideStepListener))
                .show()
            // Posting is offered only when the dealer has a columnId, which is passed on as the
            // category; otherwise the button stays hidden.
            if (dealer.columnId.isNotEmpty()) {
                findViewById<ImageView>(R.id.iv_post_video).show()
                findViewById<ImageView>(R.id.iv_post_video).setThrottledClickListener {
                    Tracker().putParam("来源", "车商主页视频卖车")
                        .onEvent("进入视频发车页面")
                    // Login is required at tap time, and only then does the post flow start.
                    LoginManager.requireLogin(this) {
                        checkAndPostVideo(dealer.columnId)
                    }
                }
            } else {
                findViewById<ImageView>(R.id.iv_post_video).hide()
            }
        }
    }

    private fun checkAndPostVideo(columnId: String) {
        // Network is checked first, so the media picker never opens offline.
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast("网络开小差了，请检查网络！")
            return
        }
        val s = dataLoader.loadMap("video_sell_car_map")
        // A non-empty map stored under video_sell_car_map skips the picker and opens
        // VideoSellCarActivity with an empty path; otherwise the picked media path is passed on.
        if (s.isNotEmpty()) {
            startVideoSellCar("", columnId)
        } else {
            MediaPickerDialog.showMediaPicker(this, findViewById(R.id.iv_post_video)) {
                startVideoSellCar(it, columnId)
            }
        }
    }

    private fun startVideoSellCar(videoPath: String?, category: String) {
        // Only null stops here; an empty string still opens VideoSellCarActivity.
        videoPath ?: return
        RxKtResult.with(this).start(
            Intent(this, VideoSellCarActivity::class.java),
            "videoPath" to videoPath,
            "category" to category)
            .subscribe({
                // After a successful post, the returned city is saved under HomeLeftTopCityName, a
                // REFRESH_VIDEO_LIST event is posted on the default EventBus, and this grid jumps
                // to the top and refreshes.
                val cityName = it.getStringExtra("cityName")
                PrefsUtil.put(this, "HomeLeftTopCityName", cityName)
                EventBus.getDefault().post(EventHolder.EventType.REFRESH_VIDEO_LIST)
                rl_video_list.recyclerView.scrollToPosition(0)
                rl_video_list.refresh()
            }, { it.printStackTrace() })
            .bindLifecycle(this)
    }

    override fun onLoadSuccess(list: List<VideoListBean>, clear: Boolean) {
        // clear true replaces the grid's data and false appends a page; the null-checked calls
        // cover a callback after the views are gone.
        if (clear) {
            rl_video_list?.setData(list)
        } else {
            rl_video_list?.appendData(list)
        }
    }

    override fun onDestroy() {
        // The observer is unregistered before the provider is released, and both happen before
        // super.onDestroy.
        provider.removeObserver(this)
        provider.release()
        super.onDestroy()
    }

    override fun onLoadFailed(msg: String?, firstPage: Boolean) {
        // A failure also shows msg as a toast. msg may be null.
        rl_video_list?.onLoadFailed()
        showToast(msg)
    }
}
