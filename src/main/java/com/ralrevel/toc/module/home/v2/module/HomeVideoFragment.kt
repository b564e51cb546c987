/*
 * Shows a horizontal strip of car videos for the chosen city on the home page, with a footer tile
 * that links to more videos and a custom scroll bar under the list. The view starts hidden;
 * onHomeDataLoaded shows or hides it and sets titles and link targets. A CarVideoProvider is
 * created on first show, refresh, city change or certain bus events, and it delivers lists to
 * onLoadSuccess. Each new list re-registers the fragment as a global layout listener, so
 * onGlobalLayout can size the bar thumb and attach one scroll listener that moves it.
 */
package com.ralrevel.toc.module.home.v2.module

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.BaseRefreshAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.CityInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.listener.CarVideoProvider
import com.ralrevel.toc.module.video.listener.VideoListObserver
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.show
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.fragment_home_video.*
import kotlinx.android.synthetic.main.layout_home_video_footer.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import kotlin.math.max
import kotlin.math.min

class HomeVideoFragment : BaseFragment(), ViewTreeObserver.OnGlobalLayoutListener,
    HomeV2Callback, VideoListObserver {

    /**
     * Inflated once per fragment instance without a parent, so the same footer outlives view
     * recreation.
     */
    private val footer by lazy {
        View.inflate(context, R.layout.layout_home_video_footer, null)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_video, container, false)
    }

    fun getTitleView(): View? = tv_title

    override fun onViewReady() {
        view.hide()

        // The footer is a fixed 128dp square with a 15dp right margin; dip falls back from
        // activity to context to the application when the fragment is detached.
        val footerLp = ViewGroup.MarginLayoutParams(
            (activity ?: context ?: Car300App.getApp()).dip(128),
            (activity ?: context ?: Car300App.getApp()).dip(128)
        )
        footerLp.rightMargin =
            (activity ?: context ?: Car300App.getApp()).dip(15)
        footer.layoutParams = footerLp
        // A recreated view reuses the same footer, so it is taken out of the previous list first.
        (footer.parent as? ViewGroup)?.removeView(footer)

        rv_list.addItemDecoration(
            ItemColorDecoration(
                (activity ?: context ?: Car300App.getApp()).dip(8)
            )
        )
        // Items are bound by bindListData, and the footer is appended after the last video.
        rv_list.adapter = RPAdapter<VideoListBean>(context)
            .setLayoutId(R.layout.item_home_video_layout)
            .setConverter(this::bindListData)
            .addFooterView(footer)
        rv_list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // A recreated view has a new RecyclerView without the bar scroll listener, so the flag is
        // reset before the layout listener can run.
        barScrollListenerAdded = false
        rv_list.viewTreeObserver.addOnGlobalLayoutListener(this)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * True once the bar scroll listener is attached to the current rv_list; reset in onViewReady.
     */
    private var barScrollListenerAdded = false

    // Shows a scroll bar under the list whose thumb size and position follow the horizontal scroll
    override fun onGlobalLayout() {
        var range = rv_list.computeHorizontalScrollRange()
        val extent = rv_list.computeHorizontalScrollExtent()
        // Range minus extent is the largest possible scroll offset. At zero or below, every item
        // fits, so the bar is hidden and this listener stays registered to check again on later
        // layouts.
        range -= extent
        if (range <= 0) {
            fl_bar.hide()
            return
        }

        // Once the list overflows, the listener removes itself until new data registers it again.
        // The scroll listener below is only added once per view.
        rv_list.viewTreeObserver.removeOnGlobalLayoutListener(this)
        Log.i("HomeVideoFragment", "computeHorizontalScrollRange: $range")

        fl_bar.show()
        // Deferred so fl_bar.width is read after the bar that was just shown has been laid out.
        rv_list.post {
            val lp = view_line.layoutParams
            // The range here is already reduced by the extent, so the extent is added back. With a
            // 100px bar, an extent of 400 and a range of 600, the thumb is 40px wide.
            lp.width = (fl_bar.width * extent * 1f / (range + extent)).toInt()
            view_line.layoutParams = lp
        }
        if (barScrollListenerAdded) {
            return
        }
        barScrollListenerAdded = true
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The offset over the maximum offset gives 0..1, clamped against overscroll. At
                // offset 300 of 600 with a 100px bar and a 40px thumb, the thumb moves 30px.
                val maxOffset = recyclerView.computeHorizontalScrollRange() -
                    recyclerView.computeHorizontalScrollExtent()
                // Returns early when the content no longer overflows, which avoids dividing by
                // zero.
                if (maxOffset <= 0) return
                val offset = recyclerView.computeHorizontalScrollOffset() * 1f / maxOffset
                val progress = max(0f, min(1f, offset))
                // The distance the thumb can travel is the bar width minus the thumb width.
                val pw = fl_bar.width - view_line.width
                view_line.translationX = pw * progress
            }
        })
    }

    private fun bindListData(
        holder: ViewHolderHelper,
        data: VideoListBean,
        pos: Int
    ) {
        // Only the first item gets a 15dp left margin. Other positions are set back to 0 so that a
        // recycled holder does not keep the margin.
        holder.itemView
            .layoutParams?.run { if (this is ViewGroup.MarginLayoutParams) leftMargin = if (pos == 0) (
            activity ?: context ?: Car300App.getApp()).dip(15) else 0 }
        val ivHead = holder.getView<ImageView>(R.id.iv_head)
        ivHead.loadCircleImageWithError(data.head_img, R.drawable.img_head_portrait_user)

        val video = data.videoInfo
        // The district is added in parentheses only when present, so city "A" with district "B"
        // shows "A(B)".
        val area = if (video?.distName.isNullOrEmpty()) {
            ""
        } else {
            "(${video?.distName})"
        }
        holder.setText(R.id.iIv_title, "${video?.cityName}$area")

        // When carType is not "2", the label stays "指导价" with the new-car icon; "2" switches to
        // "新车价" and the old-car icon.
        var carType = "指导价"
        var icon = R.drawable.icon_video_list_new_car
        if ("2" == video?.carType) {
            carType = "新车价"
            icon = R.drawable.icon_video_list_old_car
        }
        holder.getView<ImageView>(R.id.iv_type).setImageResource(icon)

        holder.setText(R.id.iIv_tag, video?.modelName)
        holder.setText(R.id.iTv_car_info, video?.price.plus("万"))

        val infoTv = holder.getView<TextView>(R.id.iTv_car_info)
        // Builds the price line: the price plus "万" in bold yellow, then the label, then the model
        // price struck through.
        SpanTextBuilder()
            .appendSpan(
                video?.price.plus("万"),
                ForegroundColorSpan(0xFFFFCF33.toInt()),
                StyleSpan(Typeface.BOLD)
            )
            .appendText(" ")
            .appendText(carType)
            .appendText(" ")
            .appendSpan("${video?.modelPrice}万", StrikethroughSpan())
            .applyTo(infoTv)

        val ivCover = holder.getView<RoundedImageView>(R.id.iv_video)
        ivCover.scaleType = ImageView.ScaleType.CENTER_CROP
        ivCover.background = null
        ImageLoader.with(ivCover)
            .placeholder(R.color.gray_f5f5f5)
            .error(R.color.gray_f5f5f5)
            .load(video?.picThumbnailLink)

        val ivReport = holder.getView<ImageView>(R.id.iv_report)
        // The report icon is hidden only when both imgReport and orderReport are empty.
        if (video?.imgReport.isNullOrEmpty() && video?.orderReport.isNullOrEmpty()) {
            ivReport.hide()
        } else {
            ivReport.show()
        }

        holder.itemView.setOnClickListener {
            Tracker()
                .putParam("来源", "首页视频看好车模块")
                .onEvent("进入话题详情页")

            TaskReporter.reportTasks("task_scan")
            // The video screen gets its own query parameters. city_id is "0" when no provider
            // exists yet. The tapped position and a copy of the current list are passed with them.
            val providerMap = hashMapOf<String, String>().apply {
                put("dealer_id", "0")
                put("is_home", "0")
                put("city_id", "${videoPresenter?.cityId ?: 0}")
                put("page_size", "20")
                put("is_home_middle_video", "1")
            }
            requireActivity().startActivity<VideoActivity>(
                "position" to pos,
                "isVideoSellCar" to true,
                "providerMap" to providerMap,
                "homeVideoList" to videoPresenter?.copyVideoList()
            )
        }
    }

    private var videoPresenter: CarVideoProvider? = null
    override fun onFirstShow() {
        // Loads the saved home city; onRefresh and the bus events also come back here, so each of
        // them resets to that city.
        videoPresenter = createPresenter(context!!.loadHomeCity())
    }

    /**
     * The previous provider is detached and released first so that it stops calling back into this
     * fragment. The new one loads its first page of 10 at once.
     */
    private fun createPresenter(city: CityInfo): CarVideoProvider {
        videoPresenter?.removeObserver(this)
        videoPresenter?.release()

        val pre = CarVideoProvider.getOrCreate(cityId = city.id, pageSizeParam = 10)
        pre.addObserver(this)
        pre.loadVideoList(true)
        return pre
    }

    override fun onLoadSuccess(list: List<VideoListBean>, first: Boolean) {
        @Suppress("UNCHECKED_CAST")
        (rv_list?.adapter as? BaseRefreshAdapter<VideoListBean>)?.setData(list)
        // New data can change the scroll range, so the bar is measured again on the next layout.
        rv_list?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        // Removing before adding keeps a single registration when the listener is still attached
        // from an earlier list that never overflowed.
        rv_list?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun onLoadFailed(msg: String?, first: Boolean) {
        view.hide()
    }

    override fun onNoData() {
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        // When appCheck is set, the whole section stays hidden and none of the titles or click
        // handlers are set.
        if (homeInfo.appCheck) {
            view.hide()
            return
        }
        view.show()

        val resp = homeInfo.videoCar
        // Each text falls back to a fixed default when the response or its field is missing.
        tv_title.text = resp?.title ?: "视频看好车"

        tv_sub_title.text = resp?.sub_title_1 ?: "更多视频好车推荐"
        tv_sub_title.onClick {
            Tracker()
                .putParam("来源", "首页“更多视频好车推荐”")
                .onEvent("进入视频卖车列表页")

            // The subtitle and the footer tile both navigate to the same resp link.
            RouteBuilder.create(context!!).navigate(resp?.link)
        }
        footer.tv_content.onClick {
            Tracker()
                .putParam("来源", "首页“查看更多视频好车”")
                .onEvent("进入视频卖车列表页")
            RouteBuilder.create(context!!).navigate(resp?.link)
        }
        footer.tv_content.text = resp?.sub_title_2 ?: "查看更多\n视频好车"
    }

    override fun onRefresh() {
        onFirstShow()
    }

    override fun onCitySelected(cityInfo: CityInfo) {
        // A city change rebuilds the provider for that city rather than the home city.
        videoPresenter = createPresenter(cityInfo)
    }

    /**
     * Balances the EventBus registration made in onViewReady and drops the layout listener from
     * the view being destroyed.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        rv_list.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView()
    }

    /**
     * The provider outlives the view and is released only with the fragment itself.
     */
    override fun onDestroy() {
        videoPresenter?.removeObserver(this)
        videoPresenter?.release()
        super.onDestroy()
    }

    /**
     * Login, logout and video-list refresh events reload the list for the home city on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: EventHolder.EventType) {
        if (event === EventHolder.EventType.LOGIN_SUCCESSS
            || event === EventHolder.EventType.LOGIN_OUT
            || event === EventHolder.EventType.REFRESH_VIDEO_LIST
        ) {
            onFirstShow()
        }
    }
}
