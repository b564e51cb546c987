/*
 * Shows a two-column staggered grid of car-selling videos for the city saved under
 * "HomeLeftTopCityName". Pages come from a CarVideoProvider that reports back through
 * onLoadSuccess and onLoadFailed, and changing the city preference rebinds the list to another
 * provider. For logged-in users a dealer check decides whether the "my video" entry appears and
 * which newbie guide runs. The flags guidePending, pendingPicker and refreshOnDismiss carry intent
 * across async steps such as login, visibility changes and dialogs. The floating button leads
 * through the media picker to VideoSellCarActivity, and that activity's result either refreshes
 * the list or switches the city.
 */
package com.ralrevel.toc.module.find.video

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.event.EventHolder.EventType
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.PrefsUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.video.IsDealerInfo
import com.ralrevel.toc.helper2.*
import com.ralrevel.toc.module.dialog.VideoSellCarDialogFragment
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.listener.CarVideoProvider
import com.ralrevel.toc.module.video.listener.VideoListObserver
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.*
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.fragment_video_sell_car_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

/**
 * 视频卖车列表界面
 */
class VideoSellCarListFragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener, VideoListObserver {

    /**
     * Source of list pages for the current city. It is null until onViewCreated, replaced in
     * bindCity and released in onDestroyView.
     */
    private var provider: CarVideoProvider? = null
    /**
     * Set on the first logged-in visible hint, so the dealer check from setUserVisibleHint runs at
     * most once per fragment instance.
     */
    private var firstLoaded = false
    /**
     * Set when the my-video guide was requested but the list was not on screen. setUserVisibleHint
     * and the VIDEO_SELL_CAR_VISIBLE event consume it; showing the guide or logging out clears it.
     */
    private var guidePending = false
    /**
     * Set when the floating button is tapped while logged out. resumePicker opens the picker once
     * the later dealer check finishes, then clears it.
     */
    private var pendingPicker = false
    /**
     * Set when a publish result comes back for the city already shown. The popup's cancel path
     * then posts REFRESH_VIDEO_LIST once and clears it.
     */
    private var refreshOnDismiss = false
    /**
     * Category from the arguments, or "" when none was stored. It is only forwarded to
     * VideoSellCarActivity.
     */
    private val column: String by lazy { arguments?.getString("category") ?: "" }

    companion object {
        /**
         * Shared by every instance because it lives in the companion object. The guide listeners
         * set it true when a guide is shown and false when it is removed.
         */
        private var visibleFlag = false

        fun setVisibleFlag(visible: Boolean) {
            visibleFlag = visible
        }

        fun isVisibleFlag(): Boolean {
            return visibleFlag
        }

        /**
         * Creates a new instance for the given category.
         */
        fun newInstance(category: String?): VideoSellCarListFragment {
            // The category is stored even when null; getString then returns null and column falls
            // back to "".
            return VideoSellCarListFragment().also {
                it.arguments = Bundle().also {
                    it.putString("category", category)
                }
            }
        }
    }

    /**
     * A refresh replaces the list contents and a later page appends to them. The safe call skips
     * the update when the view no longer exists.
     */
    override fun onLoadSuccess(list: List<VideoListBean>, isRefresh: Boolean) {
        if (isRefresh) {
            rl_video_list?.setData(list)
        } else {
            rl_video_list?.appendData(list)
        }
    }

    /**
     * Switches the list into its failure state and shows the provider's message.
     */
    override fun onLoadFailed(msg: String?, isRefresh: Boolean) {
        rl_video_list?.onLoadFailed()
        showToast(msg)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_video_sell_car_list, null)
    }

    /**
     * Detach and release the old provider before switching, so loads for the previous city can no
     * longer reach this list. The observer is added before loadVideoList so that the refresh result
     * is delivered here.
     */
    private fun bindCity(cityName: String) {
        provider?.removeObserver(this)
        provider?.release()
        provider = CarVideoProvider.getOrCreate(cityId = Data.getCityID(cityName))
        provider?.addObserver(this)
        provider?.loadVideoList(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to "" when there is no context or no saved city.
        val cityName = context?.getPrefString("HomeLeftTopCityName") ?: ""
        bindCity(cityName)
        // The guard prevents a second registration if the view is recreated while this fragment is
        // still subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Lets a city change rebind the provider through onSharedPreferenceChanged. It is
        // unregistered in onDestroyView.
        PrefsUtils.getDefaultPrefs(context).registerOnSharedPreferenceChangeListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        // Becoming hidden does nothing; only becoming visible continues.
        if (!visible) return

        // After 300 ms the fragment may already be detached, so a null activity aborts the work.
        postDelayed2(300) {
            if (activity == null) return@postDelayed2
            if (isLoggedIn()) {
                if (!firstLoaded) {
                    firstLoaded = true
                    // With both flags false, no popup follows and the guides skip their visibility
                    // checks, because isProcess becomes checkVisibility and isFromList in the
                    // guide calls.
                    checkDealer(isFromList = false, isProcess = false)
                }
                if (guidePending) {
                    showMyVideoGuide(isFromList = false, checkVisibility = false)
                }
            } else {
                // Logged-out users only get the post-video guide, with no visibility check.
                showPostVideoGuide(isFromList = false)
            }
        }
    }

    /**
     * Asks the server whether the user is a dealer. isFromList lets the sell popup follow the
     * my-video guide; isProcess makes the guides check that the list is on screen first.
     */
    private fun checkDealer(isFromList: Boolean, isProcess: Boolean) {
        HttpHelper.newRequest(this)
                .params(ApiClient.commonParams())
                .url("video_car/is_dealer")
                .request(object : HttpHelper.ResultCallback<JsonObjectInfo<IsDealerInfo>?>() {
                    override fun onSuccess(result: JsonObjectInfo<IsDealerInfo>?) {
                        // On a failed response or missing data only a pending picker is resumed,
                        // and the entry's visibility stays as it was.
                        if (!HttpHelper.isSuccess(result)) {
                            resumePicker()
                            return
                        }
                        val dealerInfo = result!!.data
                        if (dealerInfo == null) {
                            resumePicker()
                            return
                        }
                        // The user counts as a dealer when isDealer is non-empty and not "0".
                        // Example: "1" shows the entry, while "" or "0" hides it.
                        if (dealerInfo.isDealer.isNotEmpty() && "0" != dealerInfo.isDealer) {
                            ll_my_video.show()
                            iv_my_video_head.loadCircleImageWithError(dealerInfo.headImg, R.drawable.img_head_portrait_user)
                            // The click handler is replaced each time the check succeeds, so it
                            // always opens the latest dealerId.
                            ll_my_video.onClick {
                                Tracker().putParam("来源", "视频卖车列表“我的车源集”").putParam("是否为发车人本人", "是").onEvent("进入视频发车人主页")
                                requireActivity().startActivity<DealerHomeActivity>("dealer_id" to dealerInfo.dealerId)
                            }
                            // This path does not call resumePicker directly; showMyVideoGuide
                            // does, either right away or when the guide is dismissed.
                            showMyVideoGuide(isFromList, isProcess)
                        } else {
                            ll_my_video.hide()
                            // isProcess is passed as isFromList here, so a login-triggered check
                            // only shows the guide when the list is on screen.
                            showPostVideoGuide(isProcess)
                            resumePicker()
                        }
                    }
                })
    }

    /**
     * The flag is cleared before the picker opens, so one tap results in at most one picker.
     */
    private fun resumePicker() {
        if (pendingPicker) {
            pendingPicker = false
            showMediaPicker()
        }
    }

    /**
     * Shows the sell popup only if AppPrefs says it has not been shown and the online config
     * switch is non-empty and not "0".
     */
    private fun showVideoSellPopup() {
        val onlineInfo = DataLoader.getOnlineInfo()
        val videoSell = onlineInfo.videoSell
        val isOpenVideoSellPopup = videoSell?.isOpenVideoSellPopup
        if (AppPrefs.isVideoDialogShown()) return
        if (isOpenVideoSellPopup.isNullOrEmpty().not() && "0" != isOpenVideoSellPopup) {
            val jia = VideoSellCarDialogFragment()
            jia.setSureListener(object : VideoSellCarDialogFragment.ClickSureListener {
                // Confirming goes straight to the media picker, with the same network and
                // saved-map checks as the floating button.
                override fun onSure() {
                    Tracker().putParam("来源", "首次发车后内容优良提示").onEvent("进入视频发车页面")
                    showMediaPicker()
                }
            })
            jia.setCancelListener(object : VideoSellCarDialogFragment.ClickCancelListener {
                // Cancelling refreshes the list if a same-city publish requested it, asks the home
                // page to scroll to its video section, and switches tabs. The host activity must
                // be a NaviActivity for the cast to succeed.
                override fun onCancel() {
                    Tracker().putParam("操作", "“去首页查看”按钮").onEvent("发车后内容优良提示引导")
                    if (refreshOnDismiss) {
                        refreshOnDismiss = false
                        EventBus.getDefault().post(EventType.REFRESH_VIDEO_LIST)
                    }
                    EventBus.getDefault().post(EventType.SCROLL_HOME_MIDDLE_VIDEO)
                    (activity as NaviActivity).switchFragment("HomeFragment")
                }
            })
            jia.show(childFragmentManager, "ACCIDENT_DIALOG")
            // The shown mark is written right after show(), so later calls return early at the
            // AppPrefs check.
            AppPrefs.markVideoDialogShown()
        }
    }

    /**
     * When checkVisibility is set and the Find tab or the list is not visible, the guide is
     * postponed through guidePending instead of being shown.
     */
    private fun showMyVideoGuide(isFromList: Boolean, checkVisibility: Boolean) {
        if (checkVisibility) {
            val currentTag = (activity as NaviActivity).getCurrentFragmentTag()
            if ("FindFragment" != currentTag) {
                guidePending = true
                return
            }
            if (!ViewUtils.isLocallyVisible(rl_video_list)) {
                guidePending = true
                return
            }
        }
        // The pending request counts as handled here, whether the guide is shown or skipped.
        guidePending = false
        // With a positive guide count the guide is skipped, but the flow continues exactly as a
        // dismissal would: optional popup, then picker.
        if (AppPrefs.getMyVideoGuideCount() > 0) {
            if (isFromList) showVideoSellPopup()
            resumePicker()
            return
        }
        AppPrefs.markFirstInDone()
        // The page cannot be cancelled by tapping anywhere, so iv_know is the only way out and it
        // continues the flow.
        NewbieGuide.with(this)
                .setLabel("guide_my_video")
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onRemoved(controller: Controller?) {
                        setVisibleFlag(false)
                    }

                    override fun onShowed(controller: Controller?) {
                        setVisibleFlag(true)
                    }
                })
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.layout_my_video_guide)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener { view, controller ->
                            view.find<View>(R.id.iv_know).onClick {
                                controller.remove()
                                // This mirrors the skip branch above, so both paths end with the
                                // same popup and picker steps.
                                if (isFromList) {
                                    showVideoSellPopup()
                                }
                                resumePicker()
                            }
                        })
                .show()
    }

    /**
     * When isFromList is set and the list is not on screen, this returns without recording
     * anything, unlike showMyVideoGuide, which sets guidePending.
     */
    private fun showPostVideoGuide(isFromList: Boolean) {
        if (isFromList) {
            if ((activity as NaviActivity).getCurrentFragmentTag() != "FindFragment") return
            if (!ViewUtils.isLocallyVisible(rl_video_list)) return
        }
        NewbieGuide.with(this)
                .setLabel("guide_post_video")
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onRemoved(controller: Controller?) {
                        setVisibleFlag(false)
                    }

                    override fun onShowed(controller: Controller?) {
                        setVisibleFlag(true)
                    }
                })
                .addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.layout_post_video_guide)
                        .setEverywhereCancelable(false)
                        .setOnLayoutInflatedListener { view, controller ->
                            view.find<View>(R.id.iv_know).onClick {
                                controller.remove()
                            }
                        })
                .show()
    }

    override fun onViewReady() {
        // Wires the list: the adapter renders each item through bindListData, and refresh and
        // load-more forward to the provider, whose results arrive through the observer callbacks.
        rl_video_list.setAdapter(
                RPAdapter<VideoListBean>(context)
                        .setLayoutId(R.layout.item_video_sell_car_layout)
                        .setConverter(::bindListData)
        ).replaceFooterLayout(TopicFooterLayout(context).apply {
            applyLayoutParams(AbsListView.LayoutParams(matchParent, wrapContent))
        }).setNoDataImageRes(R.drawable.message_default)
                .setNoDataText("暂无数据")
                .setFailureLayout(R.layout.layout_topic_bad_network)
                .setHasFixedSize(false).setLayoutManager(StaggeredGridLayoutManager(2, RecyclerView.VERTICAL))
                .setRefreshListener(com.branerio.library.interfaces.RefreshListener {
                    // true asks for a fresh first page and false for the next page, matching the
                    // isRefresh flag handled in onLoadSuccess.
                    provider?.loadVideoList(true)
                }).setLoadMoreListener(com.branerio.library.interfaces.LoadMoreListener {
                    provider?.loadVideoList(false)
                }).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // When scrolling stops and the entry is shown, it slides back in.
                        if (ll_my_video.visibility == View.VISIBLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            showMyVideoEntry()
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // canAnimateHide stops the hide animation from restarting on every scroll
                        // callback. Only the end of animatorShow sets it true again.
                        if (ll_my_video.visibility == View.VISIBLE && canAnimateHide) {
                            canAnimateHide = false
                            animatorHide.setTarget(ll_my_video)
                            animatorHide.start()
                        }
                    }
                })
        iv_video.onClick {
            Tracker().putParam("来源", "点击视频发车悬浮按钮").onEvent("进入视频发车页面")
            if (isLoggedIn()) {
                showMediaPicker()
            } else {
                // The flag outlives the login screen so that the dealer check after LOGIN_SUCCESSS
                // can open the picker through resumePicker. The callback's onCompleted clears it.
                pendingPicker = true
                LoginManager.startLogin(context, object : ReportableEvent() {
                    override fun onCompleted() {
                        pendingPicker = false
                    }

                    override fun run() {
                    }
                })
            }
        }
    }

    private fun showMediaPicker() {
        // Aborts with a toast when offline.
        if (!CommonUtils.isNetworkAvailable(context!!)) {
            showToast("网络开小差了，请检查网络！")
            return
        }
        val map = dataLoader.loadMap("video_sell_car_map")
        // A non-empty saved map skips the picker and opens the sell screen with an empty path.
        if (map.isNotEmpty()) {
            openVideoSellCar("")
            return
        }
        MediaPickerDialog.showMediaPicker(activity, iv_video) { videoPath ->
            openVideoSellCar(videoPath)
        }
    }

    private fun openVideoSellCar(videoPath: String?) {
        // Only a null path stops here; the empty path from showMediaPicker still opens the screen.
        videoPath ?: return
        activity?.apply {
            // Starts VideoSellCarActivity for a result and receives the city name that was chosen
            // there.
            val subscription = RxKtResult.with(this).start(Intent(this, VideoSellCarActivity::class.java),
                    "videoPath" to videoPath,
                    "category" to column)
                    ?.subscribe({ result ->
                        val selectedCity = result.getStringExtra("cityName")
                        val currentCity = this@VideoSellCarListFragment.context?.getPrefString("HomeLeftTopCityName") ?: ""
                        // If the chosen city matches the shown one, the list refreshes now and
                        // again when the popup is cancelled. Otherwise the preference write
                        // triggers onSharedPreferenceChanged. Example: shown "A", chosen "B" →
                        // write "B" → bindCity("B").
                        if (currentCity == selectedCity) {
                            refreshOnDismiss = true
                            refreshList()
                        } else {
                            this@VideoSellCarListFragment.context?.putPrefString("HomeLeftTopCityName", selectedCity)
                        }
                        // isFromList true lets the sell popup follow the my-video guide after
                        // publishing, with no visibility check.
                        checkDealer(true, false)
                    }, { it.printStackTrace() })
            // Ties the subscription to this fragment's lifecycle.
            subscription?.bindToFragment(this@VideoSellCarListFragment)
        }
    }

    /**
     * Starts true so the first scroll may hide the entry.
     */
    private var canAnimateHide = true

    /**
     * Slides the entry from 0 to 46 dp to the right over 500 ms. The lazy block reads ll_my_video
     * on first use, and the target is set again before each start.
     */
    private val animatorHide by lazy {
        ObjectAnimator
                .ofFloat(ll_my_video, "translationX", 0f, (activity ?: context ?: Car300App.getApp()).dip(46) * 1.0f)
                .setDuration(500)
    }

    /**
     * The reverse slide, from 46 dp back to 0. Its end listener is the only place that sets
     * canAnimateHide to true again.
     */
    private val animatorShow by lazy {
        ObjectAnimator
                .ofFloat(ll_my_video, "translationX", (activity ?: context ?: Car300App.getApp()).dip(46) * 1.0f, 0f)
                .setDuration(500).also {
                    it.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            canAnimateHide = true
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }
                    })
                }
    }

    override fun onSharedPreferenceChanged(shared: SharedPreferences, key: String) {
        // Only the city key matters. A removed key reads as "全国" through the default value.
        when (key) {
            "HomeLeftTopCityName" -> {
                val cityName = shared.getString(key, "全国") ?: ""
                // Jumps to the top before rebinding, so the new city's first page is not shown
                // mid-scroll.
                rl_video_list.recyclerView.scrollToPosition(0)
                bindCity(cityName)
                showMyVideoEntry()
            }
        }
    }

    private fun bindListData(holder: ViewHolderHelper, videoBean: VideoListBean, pos: Int) {
        // Each column is (screen width − 36 dp) / 2. Example: 1080 px at density 3 → (1080 − 108)
        // / 2 = 486 px.
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        val desWidth = (screenWidth - (activity ?: context ?: Car300App.getApp()).dip(36)) / 2.0f
        val info = videoBean.videoInfo
        var fillMode = false
        // The height follows the video's aspect ratio. Example: width 720 and height 1280 give
        // 1.78 × 486 ≈ 864 px. Width 1280 and height 720 give 0.56, which is raised to 1, so the
        // card is 486 px square with fillMode on. Missing sizes use wrapContent.
        val desHeight = if (info != null && info.height.isNullOrEmpty().not() && info.width.isNullOrEmpty().not()) {
            var multi = (info.height.toSafeFloat() / info.width.toSafeFloat())
            if (multi < 1) {
                multi = 1f
                fillMode = true
            }
            (desWidth * multi).toInt()
        } else {
            wrapContent
        }
        val cvItem = holder.getView<CardView>(R.id.cv_item)
        // Existing layout params are reused, and new ones are created only when the view has none.
        cvItem.layoutParams = cvItem.layoutParams?.apply { height = desHeight }
                ?: RecyclerView.LayoutParams(matchParent, desHeight)
        holder.getView<ImageView>(R.id.iv_head).loadCircleImageWithError(videoBean.head_img, R.drawable.img_head_portrait_user)
        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        if (info?.desc.isNullOrEmpty()) {
            tvDesc.hide()
        } else {
            tvDesc.show()
            tvDesc.text = info.desc
        }
        val distName = info?.distName
        // The district is appended in parentheses only when present, for example "City(District)".
        holder.setText(R.id.tv_city, (info?.cityName ?: "null") + if (distName.isNullOrEmpty()) "" else "($distName)")
        var priceText = "指导价"
        // carType "2" changes the price label to "新车价"; every other value keeps "指导价".
        val typeIcon = if ("2" == info?.carType) {
            priceText = "新车价"
            R.drawable.icon_video_list_old_car
        } else {
            R.drawable.icon_video_list_new_car
        }
        holder.getView<ImageView>(R.id.iv_type).setImageResource(typeIcon)
        holder.setText(R.id.tv_name, info?.modelName)
        holder.setText(R.id.tv_price, (info?.price ?: "null") + "万")
        val priceTitle = holder.getView<TextView>(R.id.tv_price_title)
        priceTitle.text = priceText
        val modelPrice = info?.modelPrice
        // The struck-through price and its title are shown only when modelPrice is non-empty. The
        // span text is built either way but then sits in a gone view.
        val guidePrice = holder.getView<TextView>(R.id.tv_model_price).apply {
            visibleOrGone(modelPrice.isNullOrEmpty().not())
            priceTitle.visibleOrGone(modelPrice.isNullOrEmpty().not())
        }
        SpanTextBuilder()
                .appendSpan("${modelPrice}万", StrikethroughSpan())
                .applyTo(guidePrice)

        val imageView = holder.getView<ImageView>(R.id.iv_video_cover).apply {
            // Both branches reset the scale type and background, because recycled holders keep the
            // previous item's settings. Fill mode letterboxes wide videos on black.
            if (fillMode) {
                this.scaleType = ImageView.ScaleType.FIT_CENTER
                this.setBackgroundColor(Color.BLACK)
            } else {
                this.scaleType = ImageView.ScaleType.CENTER_CROP
                this.background = null
            }
        }
        ImageLoader.with(imageView).placeholder(R.color.gray_f5f5f5)
                .error(R.color.gray_f5f5f5).load(info?.picThumbnailLink)
        val imgReport = holder.getView<ImageView>(R.id.iv_report)
        val reportImg = info?.imgReport
        // The report badge shows when either imgReport or orderReport is non-empty.
        if (reportImg.isNullOrEmpty()) {
            with(info?.orderReport) {
                if (isNullOrEmpty()) {
                    imgReport.hide()
                } else {
                    imgReport.show()
                }
            }
        } else {
            imgReport.show()
        }
        // Opens the player at this position. When it returns, the adapter is reloaded from the
        // provider's copy and scrolled to the provider's position, or 0 when there is no provider.
        holder.getView().setOnClickListener {
            Tracker().putParam("来源", "视频卖车").onEvent("进入话题详情页")
            TaskReporter.reportTasks("task_scan")
            val context = context!!
            val observable = RxKtResult.with(context).start(
                    Intent(context, VideoActivity::class.java),
                    "position" to pos,
                    "isVideoSellCar" to true)
            observable.subscribe({
                val data = provider?.copyVideoList()
                (rl_video_list?.adapter as? RPAdapter<VideoListBean>)?.setData(data)
                rl_video_list?.recyclerView?.scrollToPosition(provider?.position ?: 0)
                showMyVideoEntry()
            }, { it.printStackTrace() }).bindToFragment(this)
        }
    }

    override fun onFirstShow() {
        // The first display loads the list and shows the refresh spinner offset 64 dp from the
        // top.
        refreshList()
        rl_video_list.swipeRefreshLayout.apply {
            setProgressViewOffset(true, 0, (activity ?: context ?: Car300App.getApp()).dip(64))
            isRefreshing = true
        }
    }

    override fun onDestroyView() {
        // Tears down what onViewCreated set up: the provider, the preference listener and the
        // EventBus registration.
        provider?.release()
        provider?.removeObserver(this)
        PrefsUtils.getDefaultPrefs(context).unregisterOnSharedPreferenceChangeListener(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread because every branch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: EventType) {
        when (event) {
            EventType.LOGIN_SUCCESSS -> {
                refreshList()
                // isProcess true makes the guides check visibility, because the login can finish
                // while this tab is not shown.
                checkDealer(isFromList = false, isProcess = true)
            }
            EventType.LOGIN_OUT -> {
                refreshList()
                // Logging out hides the dealer entry and drops any postponed guide.
                ll_my_video.hide()
                guidePending = false
            }
            EventType.VIDEO_SELL_CAR_VISIBLE -> {
                // The 300 ms delay gives the list time to become visible. The guide runs only if
                // one was postponed and the list is on screen by then.
                Handler().postDelayed({
                    if (guidePending) {
                        if (ViewUtils.isLocallyVisible(rl_video_list)) {
                            showMyVideoGuide(false, false)
                        }
                    }
                }, 300)
            }
            EventType.REFRESH_VIDEO_LIST -> {
                refreshList()
            }
            else -> {
            }
        }
    }

    private fun refreshList() {
        // Scrolls to the top before refreshing, then slides the entry back in.
        rl_video_list.recyclerView.scrollToPosition(0)
        rl_video_list.refresh()
        showMyVideoEntry()
    }

    private fun showMyVideoEntry() {
        // After 300 ms the entry view may be gone; then nothing runs, otherwise the show animation
        // starts from 46 dp.
        postDelayed2(300) {
            animatorShow.setTarget(ll_my_video ?: return@postDelayed2)
            animatorShow.start()
        }
    }
}
