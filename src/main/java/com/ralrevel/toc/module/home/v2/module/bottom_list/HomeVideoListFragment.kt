/*
 * Shows a two-column staggered grid of car videos for the home page's bottom tab, loaded through a
 * CarVideoProvider for the selected city. loadVideosForCity swaps providers: it detaches and
 * releases the old one, then creates one for the city and subscribes this fragment as its
 * observer. onLoadSuccess hands the results to the RPAdapter, whose converter bindListData sizes
 * each card from the video's aspect ratio and fills its labels. A card click passes the provider's
 * parameters to VideoActivity so the player can rebuild the same list. First show, refresh and
 * city selection all lead to loadVideosForCity, while refreshData skips the reload if the grid
 * already has items.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import com.ralrevel.toc.module.home.v2.hasItems
import android.os.Bundle
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.BaseRefreshAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.home.v2.HomeV2AdapterUtils
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.video.listener.CarVideoProvider
import com.ralrevel.toc.module.video.listener.VideoListObserver
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.Router
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toSafeFloat
import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.wrapContent

class HomeVideoListFragment : BaseFragment(), HomeV2Callback, Refreshable, VideoListObserver {

    /**
     * Null until the first load; it is replaced on every city change and read again by the card
     * click handler.
     */
    private var presenter: CarVideoProvider? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    override fun initViews() {
        // A 15dp empty header that spaces the first row from the top of the list.
        val dummyHeader = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, dip(15))
        }
        // The fallback chain activity, context, then the application means dip() always has a
        // context to resolve density from.
        rv_list.setPadding(
            (activity ?: context ?: Car300App.getApp()).dip(7.5f), 0,
            (activity ?: context ?: Car300App.getApp()).dip(7.5f), 0)
        // Vertical scrolling is turned off for the grid itself, so it takes no scroll gestures of
        // its own.
        rv_list.layoutManager = object : StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            override fun canScrollVertically(): Boolean = false
        }

        rv_list.adapter = RPAdapter<VideoListBean>(context)
            .setLayoutId(R.layout.item_video_sell_car_layout)
            .setConverter(::bindListData)
            .addHeaderView(dummyHeader)

        fl_more.setOnClickListener {
            Tracker().putParam("来源", "首页底部视频看车标签底部“查看更多”")
                .onEvent("进入视频卖车列表页")
            // context!! throws if the click arrives after the fragment is detached.
            RouteBuilder.with(context!!).open(Router.toNativeUrl("sell_car_video"))
        }

        // Appends a 0.5dp line-coloured view inside fl_more, drawn as a thin divider.
        View(context).apply {
            setBackgroundResource(R.color.line)
        }.let {
            fl_more.addView(it, ViewGroup.LayoutParams(matchParent, (activity ?: context ?: Car300App.getApp()).dip(0.5f)))
        }

    }

    /**
     * The old provider's observer is removed before release, so its callbacks cannot reach this
     * fragment after the swap; a null or empty city name is passed straight to Data.getCityID.
     */
    private fun loadVideosForCity(cityName: String?) {
        presenter?.removeObserver(this)
        presenter?.release()
        presenter = CarVideoProvider.getOrCreate(cityId = Data.getCityID(cityName), pageSizeParam = 10)
        presenter?.addObserver(this)
        presenter?.loadVideoList(true)
    }

    override fun onFirstShow() {
        // Falls back to an empty city name when there is no context to read preferences from.
        loadVideosForCity(context?.let { PrefsUtil.getString(it, "HomeLeftTopCityName") } ?: "")
    }

    /**
     * isRefresh is ignored, so each successful load replaces the whole data set.
     */
    override fun onLoadSuccess(data: List<VideoListBean>, isRefresh: Boolean) {
        (rv_list.adapter as? BaseRefreshAdapter<*>)?.setData(data)
    }

    private fun bindListData(holder: ViewHolderHelper, bean: VideoListBean, position: Int) {
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        // Card width is the screen width less 36dp, split over two columns; on a 1080px screen at
        // density 3 that is (1080 - 108) / 2 = 486px.
        val imageWidth = (screenWidth - (activity ?: context ?: Car300App.getApp()).dip(36)) / 2f
        var hideLogo = false
        val picHeight = bean.videoInfo?.let {
            if (it.height.isNullOrEmpty() || it.width.isNullOrEmpty()) {
                wrapContent
            } else {
                // Portrait example: height 1920, width 1080 gives 1.78, so the card is about 864px
                // tall at 486px wide; landscape 720/1280 = 0.56 is clamped to 1, giving a 486px
                // square and hideLogo = true.
                var ratio = it.height.toSafeFloat() / it.width.toSafeFloat()
                // 1: 背景黑色；0: 背景完全填充
                hideLogo = if (ratio < 1) {
                    ratio = 1f
                    true
                } else {
                    false
                }
                (imageWidth * ratio).toInt()
            }
        } ?: wrapContent

        // The card keeps wrapContent height when videoInfo is missing or either dimension is
        // empty.
        val iv: CardView = holder.getView<CardView>(R.id.cv_item)
        val lp = iv.layoutParams
        lp?.height = picHeight
        iv.layoutParams = lp
        holder.getView<ImageView>(R.id.iv_head)
            .loadCircleImageWithError(bean.head_img, R.drawable.img_head_portrait_user)
        val tvDesc = holder.getView<TextView>(R.id.tv_desc)
        if (bean.videoInfo?.desc.isNullOrEmpty()) {
            tvDesc.hide()
        } else {
            tvDesc.show()
            tvDesc.text = bean.videoInfo.desc
        }

        val distName = if (bean.videoInfo?.distName.isNullOrEmpty()) "" else "(${bean.videoInfo.distName})"
        holder.setText2(R.id.tv_identify, "${bean.videoInfo?.cityName}$distName")

        var typeTitle = "指导价"
        var iconRes = R.drawable.icon_video_list_new_car
        // Only carType "2" switches the title text and icon; any other value, or null, keeps the
        // defaults.
        if ("2" == bean.videoInfo?.carType) {
            typeTitle = "新车价"
            iconRes = R.drawable.icon_video_list_old_car
        }
        holder.getView<ImageView>(R.id.iv_type).setImageResource(iconRes)
        holder.setText2(R.id.tv_model_name, bean.videoInfo?.modelName)
        holder.setText2(R.id.tv_model_price1, "${bean.videoInfo?.price}万")

        val priceTitle = holder.getView<TextView>(R.id.tv_price_title)
        priceTitle.text = typeTitle
        val modelPrice = bean.videoInfo?.modelPrice
        val tvModelPrice = holder.getView<TextView>(R.id.tv_model_price)
        // Both the struck-through price and its title are hidden together when modelPrice is
        // empty, though the span text is still set.
        setVisible(tvModelPrice, !modelPrice.isNullOrEmpty())
        setVisible(priceTitle, !modelPrice.isNullOrEmpty())
        SpanTextBuilder()
            .appendSpan("${modelPrice}万", StrikethroughSpan())
            .applyTo(tvModelPrice)

        val iconImg = holder.getView<ImageView>(R.id.iv_video)
        // Clamped landscape videos are fitted whole on a black background; taller ones fill the
        // card by cropping.
        if (hideLogo) {
            iconImg.scaleType = ImageView.ScaleType.FIT_CENTER
            iconImg.setBackgroundColor(android.graphics.Color.BLACK)
        } else {
            iconImg.scaleType = ImageView.ScaleType.CENTER_CROP
            iconImg.background = null
        }
        ImageLoader.with(iconImg).placeholder(R.color.gray_f5f5f5).error(R.color.gray_f5f5f5).load(bean.videoInfo?.picThumbnailLink)

        // 报告
        val ivReport = holder.getView<ImageView>(R.id.iv_report)
        // The report icon shows when either imgReport or orderReport has a value.
        if (bean.videoInfo?.imgReport.isNullOrEmpty() && (bean.videoInfo?.orderReport ?: "").isNullOrEmpty()) {
            ivReport.hide()
        } else {
            ivReport.show()
        }
        holder.getView().setOnClickListener {
            Tracker().putParam("来源", "首页底部标签视频看车").onEvent("进入话题详情页")
            TaskReporter.reportTasks("task_scan")
            val providerMap = hashMapOf<String, String>()
            // When no provider exists, defaults are used: dealer "0", is_home 1, the city from
            // saved preferences and page size 10.
            providerMap["dealer_id"] = presenter?.dealerId ?: "0"
            providerMap["is_home"] = (presenter?.isHome ?: 1).toString()
            providerMap["city_id"] = (presenter?.cityId
                ?: Data.getCityID(context?.let { PrefsUtil.getString(it, "HomeLeftTopCityName") })).toString()
            providerMap["page_size"] = (presenter?.pageSizeParam ?: 10).toString()
            providerMap["is_home_middle_video"] = "${presenter?.isHomeMiddleVideo}"
            // position is the adapter position handed to the converter, passed on as the video to
            // open.
            startActivity<VideoActivity>("position" to position,
                    "isVideoSellCar" to true,
                    "providerMap" to providerMap
                )
        }
    }

    /**
     * Unlike refreshData, this reloads unconditionally.
     */
    override fun onRefresh() {
        onFirstShow()
    }

    override fun onCitySelected(city: CityInfo) {
        loadVideosForCity(city.cityName)
    }

    /**
     * These callbacks are deliberately empty.
     */
    override fun onHomeDataLoaded(data: HomeV2Info) {
    }

    override fun onNoData() {
    }

    override fun onLoadFailed(error: String?, isRefresh: Boolean) {
    }

    override fun refreshData() {
        // Avoids reloading when the grid already shows items; only an empty grid triggers a fresh
        // load.
        if (HomeV2AdapterUtils.hasItems(rv_list)) {
            return
        }
        onFirstShow()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
