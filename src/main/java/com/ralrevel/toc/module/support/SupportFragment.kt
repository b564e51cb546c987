/*
 * Shows a car services page: a request to "util/service/index" is parsed into a SupportInfo, and
 * setViewData spreads it over a banner, a hot service row, a tools grid and a list of common
 * service groups. The banner and hot row sit in a header view, and the tools grid sits in a footer
 * view. Both are built lazily and attached to supportListAdapter, which onViewCreated creates, so
 * they exist before any data arrives. Tapping a common service fetches its detail and opens either
 * a web page or a second list. Banner autoplay follows onStart and onStop.
 */
package com.ralrevel.toc.module.support

import com.privetor.util.UiHelper

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.activity.webview.CalculatorOrLowestPriceActivity
import com.privetor.activity.webview.SimpleWebViewActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.component.ItemColorDecoration
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.support.SupportDetail
import com.privetor.data.support.SupportInfo
import com.privetor.fragment.BaseFragment
import com.privetor.api.HttpRequestUtil
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.helper2.BannerHelper
import com.ralrevel.toc.helper2.BannerImageLoader
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.isBlankText
import com.ralrevel.toc.util.isNotBlankText
import com.ralrevel.toc.util.gson.isWildcard
import com.ralrevel.toc.util.gson.removeWildcards
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.applySchedulers
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.stringOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner

import kotlinx.android.synthetic.main.fragment_support.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

import java.lang.reflect.ParameterizedType

class SupportFragment : BaseFragment() {
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.text = "汽车服务"
        rv_support_list.layoutManager = LinearLayoutManager(context)
        // Each row of the outer list is separated by a 10dp gap drawn in gray_f5f5f5.
        rv_support_list.addItemDecoration(ItemColorDecoration(requireActivity().dip(10), ContextCompat.getColor(context!!, R.color.gray_f5f5f5)))
        // Reading supportListAdapter here builds it, and that also inflates header and tools
        // against rv_support_list, so the list must already be set up at this point.
        rv_support_list.adapter = supportListAdapter
    }

    override fun initViews() {
    }

    override fun onFirstShow() {
        // The request sends cookies. The Rx chain turns the raw response into a BaseModel before
        // parsing the data field.
        HttpRequestUtil.Builder("util/service/index").useCookies(true).get().applySchedulers()
                .map { BaseModel(it) }
                .filter {
                    // A response with a false status shows the bad network view and its message,
                    // and the filter then drops it, so setViewData never runs. A true status hides
                    // that view again.
                    toggleBadNetView(!it.status)
                    if (!it.status) showToast(it.msg)
                    it.status
                }
                .map {
                    // wildcard-only parameterized types are read as their raw type
                    val type = object : TypeToken<SupportInfo>() {}.type
                    val typeToken = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeWildcards()
                    Gson().fromJson<SupportInfo>(it.data, typeToken)
                }.subscribe({
            setViewData(it)
        }) {
            // Transport or parse errors land here: the list is swapped for the reload view and a
            // network error toast is shown.
            toggleBadNetView(true)
            showToastRes(R.string.network_error)
            it.printStackTrace()
        }.bindToFragment(this)
    }

    /**
     * Fills the page from one response. Sections whose field is null are left as they are, and
     * common_service groups with no services are dropped.
     */
    private fun setViewData(result: SupportInfo) {
        result.banner?.let {
            banner.run {
                setImages(result.banner).start()
                val layoutParams = android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (UiHelper.getDisplayMetrics(activity).widthPixels * 240 / 750 + 0.5f).toInt())
                setLayoutParams(layoutParams)
            }
        }
        result.hot_service?.let { hotService ->
            if (hotService.service_list.isNotEmpty()) {
                (header.findViewById(R.id.view_stub) as ViewStub).inflate()
                (header.findViewById(R.id.tv_title) as TextView).text = hotService.service_name
                (header.findViewById(R.id.rv_list) as RecyclerView).apply {
                    // Inset 7.5dp on each side of the three-column hot service grid.
                    setPadding(requireActivity().dip(7.5f), 0, requireActivity().dip(7.5f), 0)
                    // At most three hot services are shown. With five in the list, only the first
                    // three reach the adapter.
                    val dataList = if (hotService.service_list.size > 3) hotService.service_list.take(3) else hotService.service_list
                    layoutManager = CantScrollVerticallyGridLayoutManager(this@SupportFragment.context!!, 3)
                    hotServiceAdapter.setData(dataList)
                    // pad the row with a blank footer cell when fewer than three hot services
                    if (dataList.size < 3) {
                        val itemView = LayoutInflater.from(this@SupportFragment.context).inflate(R.layout.item_support_hot_service, null)
                        (itemView.findViewById(R.id.tv_title) as View).gone()
                        (itemView.findViewById(R.id.tv_sub_title) as View).gone()
                        (itemView.findViewById(R.id.iv_icon) as ImageView).setImageResource(R.drawable.img_support_hot_normal)
                        hotServiceAdapter.addFooter(itemView)
                    }
                    adapter = hotServiceAdapter
                    layoutManager = CantScrollVerticallyGridLayoutManager(this@SupportFragment.context!!, 3)
                }
            }
        }
        (tools.findViewById(R.id.rv_list) as RecyclerView).adapter.run {
            (this as RBAdapter<*>).setData(result.tool_list)
        }
        result.common_service?.let {
            // Null groups and groups whose service_list is empty are removed. For example, [A(2
            // items), null, B(0 items)] becomes [A].
            val filterList = it.filter { it != null && it.service_list.isNotEmpty() }
            supportListAdapter.setData(filterList)
        }

    }

    /**
     * Only one of the list and the reload view is visible at a time. Touching badNetView here
     * inflates its stub on the first call.
     */
    private fun toggleBadNetView(isShow: Boolean) {
        if (isShow) {
            rv_support_list.hide()
            badNetView.show()
        } else {
            badNetView.hide()
            rv_support_list.show()
        }
    }

    /**
     * Each hot service cell shows name, desc and icon, with a fallback drawable for the icon. A
     * tap reports the name and opens item.link in SimpleWebViewActivity.
     */
    private val hotServiceAdapter: RBAdapter<SupportInfo.HotServiceList.HotServiceInfo> by lazy {
        RBAdapter<SupportInfo.HotServiceList.HotServiceInfo>(context).setLayoutId(R.layout.item_support_hot_service).setConverter(ItemConverter<SupportInfo.HotServiceList.HotServiceInfo> {
            holder, item ->
            holder.setText(R.id.tv_title, item.name)
            holder.setText(R.id.tv_sub_title, item.desc)
            holder.getView<ImageView>(R.id.iv_icon).loadImage(item.icon, R.drawable.img_support_hot_error)
            holder.itemView.onClick {
                AnalyticsTracker.reportKeyValueEvent("汽车服务类别","名称",item.name)
                startActivity<SimpleWebViewActivity>("url" to item.link)
            }
        })
    }
    /**
     * The outer list puts header first, then one item_support_layout row per common service group,
     * then tools as the footer.
     */
    private val supportListAdapter: RBAdapter<SupportInfo.CommonServiceList> by lazy {
        RBAdapter<SupportInfo.CommonServiceList>(context).addHeader(header).addFooter(tools).setLayoutId(R.layout.item_support_layout)
                .setConverter(ItemConverter<SupportInfo.CommonServiceList>(this::bandItemDate))
    }

    /**
     * Binds one common service group. A fresh inner adapter is built on every bind, so a recycled
     * holder always shows the current group's services.
     */
    private fun bandItemDate(holder: ViewHolderHelper, item: SupportInfo.CommonServiceList) {
        holder.setText(R.id.tv_title, item.service_name)
        val rvCommonService = holder.getView<RecyclerView>(R.id.rv_list)
        // Recycled holders keep their decorations, so the divider is added only when none exists
        // yet; otherwise dividers would stack on each rebind.
        if (rvCommonService.itemDecorationCount == 0) rvCommonService.addItemDecoration(ItemColorDecoration(requireActivity().dip(0.5f), colorOf(context!!, R.color.gray_e5e5e5)))
        rvCommonService.layoutManager = CantScrollVerticallyGridLayoutManager(context!!, 3)
        rvCommonService.adapter = RBAdapter<SupportInfo.CommonServiceList.CommonServiceInfo>(context)
                .setLayoutId(R.layout.item_support_common_service).setItems(item.service_list)
                .setConverter(ItemConverter<SupportInfo.CommonServiceList.CommonServiceInfo> {
                    holder, info ->
                    val ivHot = holder.getView<ImageView>(R.id.iv_hot)
                    // The hot badge is shown only when the service has a non-blank icon text;
                    // otherwise it is removed from the layout.
                    if (info.icon.isNotBlankText()) {
                        ivHot.show()
                        ivHot.loadImage(info.icon, R.drawable.ic_support_hot)
                    }else ivHot.gone()
                    holder.setText(R.id.tv_title, info.name)
                    holder.setText(R.id.tv_sub_title, info.desc)
                    holder.itemView.onClick {
                        // Passes the service id and name plus the group's service_name to the
                        // detail request.
                        getServiceDetail(info.id,info.name,item.service_name)
                    }
                })

    }


    /**
     * The lazy delegate keeps the inflated view, so the stub is inflated only once. The reload
     * button re-runs the full index request.
     */
    private val badNetView: View by lazy {
        val viewStub = requireView().findViewById(R.id.view_stub_net_error) as ViewStub
        val netErrorView = viewStub.inflate()
        (netErrorView.findViewById(R.id.tv_reload) as View).onClick { onFirstShow() }
        netErrorView
    }

    /**
     * Reuses the common group row layout for the toolbox. addView appends a 15dp gray strip after
     * the layout's own children.
     */
    private val tools: View by lazy {
        val tools = LayoutInflater.from(context).inflate(R.layout.item_support_layout, rv_support_list, false) as ViewGroup
        tools.addView(View(context).apply { setBackgroundColor(colorOf(this@SupportFragment.context!!, R.color.gray_f5f5f5)) },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, requireActivity().dip(15)))
        (tools.findViewById(R.id.tv_title) as TextView).text = "工具箱"
        (tools.findViewById(R.id.rv_list) as RecyclerView).apply {
            addItemDecoration(ItemColorDecoration(requireActivity().dip(0.5f), colorOf(this@SupportFragment.context!!, R.color.gray_e5e5e5)))
            // The adapter starts without items; setViewData supplies tool_list later.
            adapter = RBAdapter<SupportInfo.ToolInfo>(this@SupportFragment.context).let {
                it.setLayoutId(R.layout.item_support_tool).setConverter(ItemConverter<SupportInfo.ToolInfo> { h, item ->
                    h.setText(R.id.tv_text, item.title)
                    h.getView<ImageView>(R.id.iv_icon).loadImage(item.image, R.drawable.img_support_tool_error)
                    h.itemView.onClick { toolsItemClick(item) }
                })
            }
            layoutManager = CantScrollVerticallyGridLayoutManager(this@SupportFragment.context!!, 3)
        }
        tools
    }
    /**
     * Inflated with rv_support_list as parent but not attached, so it gets list layout params. The
     * adapter adds it as a header.
     */
    private val header by lazy {
        LayoutInflater.from(context).inflate(R.layout.item_support_header, rv_support_list, false)
    }

    /**
     * Set up once with an image loader whose click handler opens the banner link.
     */
    private val banner by lazy {
        (header.findViewById(R.id.banner) as Banner).also { BannerHelper.setupBanner(it, object : BannerImageLoader<SupportInfo.BannerInfo>() {
            override fun onItemClick(info: SupportInfo.BannerInfo?, imageView: ImageView) {
                // This returns when info is null, when its link is null, or when the link is
                // blank, because each of those makes the expression something other than false.
                if (info?.link?.isBlankText() != false) return
                AnalyticsTracker.reportKeyValueEvent("服务首页banner", "标题", info!!.link)
                startActivity<SimpleWebViewActivity>("url" to info.link)
            }
        }) }
    }
    /**
     * Reports the tapped service and requests its detail for the current city. A false status is
     * filtered out silently, with no toast, unlike the index request.
     */
    private fun getServiceDetail(id: String, title: String,group:String) {
        AnalyticsTracker.reportKeyValueEvent("汽车服务类别","名称",title)
        HttpRequestUtil.Builder("util/service/detail")
                .param("id", id)
                .param("city", Data.getCityID(dataLoader.initCity).toString())
                .useCookies(true).get()
                .applySchedulers().map { BaseModel(it) }
                .filter { it.status }.map {
                    // wildcard-only parameterized types are read as their raw type
                    val type = object : TypeToken<SupportDetail>() {}.type
                    val typeToken = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeWildcards()
                    Gson().fromJson<SupportDetail>(it.data, typeToken)
                }
                .subscribe({
                    // total_count is compared as the string "1". With exactly one shop as well,
                    // the shop link opens directly; any other case opens the second list with the
                    // whole detail.
                    if (it.total_count == "1" && it.shop_list.size == 1) {
                        startActivity<SimpleWebViewActivity>("url" to it.shop_list[0].link)
                    } else {
                        startActivity<SupportSecondListActivity>("service_detail" to it,"title" to title)
                    }
                }, {
                    // Only errors from the request or parsing reach this toast.
                    showToast(context!!.stringOf(R.string.network_error))
                    it.printStackTrace()
                }).bindToFragment(this)
    }

    private fun toolsItemClick(info: SupportInfo.ToolInfo) {
        // Each tool sends its own android_event_id, and its title is tracked as a tool click.
        MobclickAgent.onEvent(context, info.android_event_id)
        AnalyticsTracker.getInstance().trackToolClick(info.title)
        // Two tool titles also record an extra source event before navigation.
        if ("汽车百科" == info.title) {
            AnalyticsTracker.getInstance().trackEncyclopediaSource("百科")
        }
        if ("贷款计算器" == info.title) {
            AnalyticsTracker.getInstance().trackEnterLoanCalculator("工具服务")
        }
        // This tool opens the calculator page with its protocol as the URL and skips the generic
        // tool event. All other tools go through routeWithLogin, which also receives the login
        // flag.
        if (info.title == "轻卡估值") {
            startActivity<CalculatorOrLowestPriceActivity>("url" to info.protocol, "title" to info.title)
        } else {
            AnalyticsTracker.reportKeyValueEvent("工具服务","名称",info.title)
            RouteBuilder.from(context!!).url(info.protocol).routeWithLogin(info.isNeed_login)
        }
    }


    override fun onStart() {
        super.onStart()
        // Reading banner here can be the first access, which inflates header; onStart runs after
        // onViewCreated, so rv_support_list already exists.
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    /**
     * A grid used for the nested three-column lists. canScrollVertically is false, so vertical
     * scrolling stays with the outer list and these grids never scroll on their own.
     */
    class CantScrollVerticallyGridLayoutManager : GridLayoutManager {
        constructor(context: Context, spanCount: Int) : super(context, spanCount)

        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
