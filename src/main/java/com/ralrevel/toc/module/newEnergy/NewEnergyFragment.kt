/*
 * Shows the new-energy home screen: a series list under a header that holds quick-pick price,
 * mileage and brand filters plus a grid of link buttons. green_car/top fills the header grids and
 * green_car/brand_series fills the list, and both rerun on first show, on pull-to-refresh and on a
 * network-recovered event. The series list is served first from a SharedPreferences cache keyed to
 * the app version code, then replaced by the network result, which is cached in turn. When the
 * header has nearly scrolled away, a letter slide bar appears, filled from the cached initials,
 * and it jumps the list to the touched letter's section.
 */
package com.ralrevel.toc.module.newEnergy

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.api.ApiClient
import com.privetor.component.SlideBar
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.newEnergy.NewEnergyButtonInfo
import com.privetor.data.newEnergy.NewEnergyListInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.RequestSigner
import com.ralrevel.toc.helper2.WebLinkHelper
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.fromJson
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toJson
import com.common.crypt.Crypt
import kotlinx.android.synthetic.main.fragment_new_energy.*
import kotlinx.android.synthetic.main.head_fragment_new_energy.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

/**
 * 新能源首页
 */
class NewEnergyFragment : BaseFragment() {
    /**
     * Holds the series JSON and the version code it was written under. It is assigned in
     * onViewCreated, so readCache and writeCache depend on that having run.
     */
    private lateinit var cacheSp: SharedPreferences

    /**
     * The last series list delivered, from cache or network. It starts empty so the adapter can be
     * built before any load finishes.
     */
    private var seriesList: List<NewEnergyListInfo.ListsInfo> = emptyList()

    /**
     * Inflated once per fragment instance and reused as the ListView header. Its quick-pick, brand
     * and button views are wired in onViewReady.
     */
    private val headView by lazy {
        View.inflate(context, R.layout.head_fragment_new_energy, null)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_new_energy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cacheSp = context!!.getSharedPreferences("new_energy_sp_cache", Context.MODE_PRIVATE)
        // Guarded so a repeated onViewCreated on the same instance does not register twice;
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewReady() {

        initPriceViews()
        initMileViews()

        swipeRefresh.setColorSchemeResources(R.color.orange)
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onFirstShow()
            }

        })

        //更多条件
        headView.more_condition.onClick {
            Tracker().putParam("条件", "更多条件").onEvent("新能源-快捷选车")
            startActivity<ConditionSelectCarActivity>()
        }
        // Passing false for isSelectable keeps the header out of item clicks. List positions still
        // count this one header, which the item handlers subtract.
        lv_series.addHeaderView(headView, null, false)
        val newEnergyAdapter = NewEnergySeriesAdapter(this, seriesList)
        lv_series.adapter = newEnergyAdapter
        // position includes header rows, so headCount is subtracted before asking the series
        // adapter. With one header, tapping the first series row gives position 1 and adapter
        // index 0.
        lv_series.setOnItemClickListener { parent, view, position, id ->
            val headCount = lv_series.headerViewsCount
            val seriesAdapter = findSeriesAdapter()
            val item = seriesAdapter.getItem(position - headCount)
            // Only ListsInfo items open the floor-price page; null and String items are ignored.
            if (item == null || item is String) return@setOnItemClickListener
            seriesAdapter.notifyDataSetChanged()
            val seriesInfo = item as NewEnergyListInfo.ListsInfo
            val intent = Intent()
            intent.putExtra("series", seriesInfo.seriesId)
            intent.putExtra("series_name", seriesInfo.seriesName)
            intent.putExtra("brand", seriesInfo.brandId)
            intent.putExtra("brandName", seriesInfo.brandName)
            WebLinkHelper.openFloorPriceWebView(activity, intent)
            Tracker().putParam("来源", "新能源-车系列表选择器").onEvent("进入本地新车底价车系页")
        }
        lv_series.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // headView.top turns negative as the header scrolls up. With a 300px header and
                // dip(20) equal to 60px at 3x density, the bar shows once the header has moved
                // 240px or more.
                val abs = Math.abs(headView.top)
                val height = headView.height
                val ctx: Context = activity ?: context ?: Car300App.getApp()
                if (abs >= height - ctx.dip(20)) {
                    // The early return means letters are read from the cache and set only when the
                    // bar turns visible, not on every scroll callback.
                    if (slideBar.visibility == View.VISIBLE) return
                    slideBar.show()
                    // Letters come from the cached series data. Without a valid cache, the bar
                    // keeps whatever letters it already had.
                    readCache()?.initial?.let {
                        slideBar.letters = it.toTypedArray()
                    }
                    slideBar.invalidate()
                } else {
                    if (slideBar.visibility == View.VISIBLE) {
                        slideBar.hide()
                    }

                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

        })
        // Both down and move jump the list. getSectionPosition gives an adapter index, so
        // headCount is added to turn it into a ListView position.
        slideBar.setOnTouchLetterChangeListenner(object : SlideBar.OnTouchLetterChangeListener {
            override fun onTouchLetterChanged(event: MotionEvent, letter: String) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        val position = findSeriesAdapter().getSectionPosition(letter)
                        val headCount = lv_series.headerViewsCount
                        lv_series.setSelection(position + headCount)
                    }
                }
            }
        })
    }


    /**
     * loadSeriesList may deliver cached data synchronously, before either request answers.
     */
    override fun onFirstShow() {
        loadSeriesList()
        loadTopData()
    }

    private fun initPriceViews() {
        onPriceClick(headView.price_one)
        onPriceClick(headView.price_two)
        onPriceClick(headView.price_three)
        onPriceClick(headView.price_four)
    }

    private fun onPriceClick(c: TextView) {
        // The label's own text is passed as selectedPrice, so the displayed text is what the
        // condition screen receives.
        c.onClick {
            Tracker().putParam("条件", c.text.toString()).onEvent("新能源-快捷选车")
            startActivity<ConditionSelectCarActivity>("selectedPrice" to c.text)
        }
    }

    private fun initMileViews() {
        onMileClick(headView.mile_one)
        onMileClick(headView.mile_two)
        onMileClick(headView.mile_three)
        onMileClick(headView.mile_four)
    }

    private fun onMileClick(c: TextView) {
        c.onClick {
            Tracker().putParam("条件", c.text.toString()).onEvent("新能源-快捷选车")
            // Same pattern as the price labels, with the label text sent as selectedMile.
            startActivity<ConditionSelectCarActivity>("selectedMile" to c.text)
        }
    }

    private fun loadTopData() {
        // The spinner is started here and cleared by either callback. The series load never
        // touches it.
        if (!swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = true
        // The city id comes from the stored HomeLeftTopCityName value, which falls back to 全国 when
        // nothing is stored.
        HttpHelper.newRequest(this).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("city", Data.getCityID(DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "全国")).toString())
                .setUrl("green_car/top").get(object : HttpHelper.ResultCallback<JsonObjectInfo<NewEnergyButtonInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<NewEnergyButtonInfo>?) {
                        // The ?. leaves the spinner alone when the synthetic view lookup returns
                        // null, since the response can arrive after the view is gone.
                        swipeRefresh?.isRefreshing = false
                        // An unsuccessful response leaves both grids hidden behind their default
                        // placeholder views.
                        if (!HttpHelper.isSuccess(info)) return
                        val data = info!!.data
                        showButtons(data.buttons)
                        showBrands(data.hotBrands)
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        // Nothing is updated when the activity is finishing or swipeRefresh no
                        // longer resolves to a view.
                        val isFinishing = this@NewEnergyFragment.activity?.isFinishing ?: false
                        val updateView = swipeRefresh == null
                        if (isFinishing || updateView) {
                            return
                        } else {
                            swipeRefresh.isRefreshing = false
                        }
                    }
                })
    }

    private fun showBrands(hotBrands: List<NewEnergyButtonInfo.HotBrandsInfo>?) {
        // A null or empty list keeps ll_brand_default showing and the brand grid hidden.
        if (hotBrands == null || hotBrands.isEmpty()) return
        val gv = headView.gv_brand
        gv.adapter = SimpleListAdapter<NewEnergyButtonInfo.HotBrandsInfo>(activity,
                hotBrands, R.layout.item_new_energy_brand_button).setConverter(HotBrandConverter)
        // The listener captures this response's list, so grid positions index straight into
        // hotBrands. A later response replaces both the adapter and the listener.
        gv.setOnItemClickListener { parent, view, position, id ->
            val hotBrandsInfo = hotBrands[position]
            Tracker().putParam("条件", hotBrandsInfo.brandName).onEvent("新能源-快捷选车")
            startActivity<ConditionSelectCarActivity>("brand_id" to hotBrandsInfo.brandId, "brand_name" to hotBrandsInfo.brandName)
        }
        headView.ll_brand_default.hide()
        gv.show()
    }


    private fun showButtons(buttons: List<NewEnergyButtonInfo.ButtonsInfo>?) {
        if (buttons == null || buttons.isEmpty()) return
        val gv = headView.gv_icon
        gv.adapter = SimpleListAdapter<NewEnergyButtonInfo.ButtonsInfo>(activity, buttons,
                R.layout.item_new_car_buttons).setConverter(ButtonConverter)
        gv.setOnItemClickListener { parent, view, position, id ->
            val info = buttons[position]
            val event = info.event
            // needLogin equal to 1 routes through the login gate and passes the event's value
            // along. When an event is present, it also runs its own tracking call.
            RouteBuilder.create(context!!).setLink(info.link).routeWithLogin(info.needLogin == 1, event?.value)
            if (event != null) {
                event.oneZhugeTrack()
            }
        }
        headView.ll_default.hide()
        gv.show()
    }


    private fun loadSeriesList() {
        // These params are serialized to JSON, signed by RequestSigner and encrypted into the sign
        // parameter. api_request_key is also sent as its own parameter next to the default API
        // params.
        val params = HashMap<String, String>()
        params["app_type"] = "android"
        params["api_request_key"] = "YOUR_API_REQUEST_KEY"
        params["prd_version"] = "337"

        val builder = HttpHelper.newRequest(this).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("api_request_key", "YOUR_API_REQUEST_KEY")
                .addParam("sign", Crypt.getEncryptText(context, RequestSigner.buildSignature(JsonUtils.mapToJson(params))))
                .setUrl("green_car/brand_series")
        // This onSuccess can run twice: once synchronously with the cached list, then again with
        // the network list.
        loadWithCache(builder, object : HttpHelper.ResultCallback<JsonObjectInfo<NewEnergyListInfo>>() {
            override fun onSuccess(info: JsonObjectInfo<NewEnergyListInfo>?) {
                val data = info!!.data
                val lists = data.lists
                // The adapter is reached through findSeriesAdapter because lv_series.adapter
                // returns the header wrapper, not the series adapter.
                seriesList = lists
                findSeriesAdapter().updateData(seriesList)
            }
        })
    }


    /**
     * Once a header is added, ListView wraps the set adapter in a HeaderViewListAdapter, so the
     * series adapter is unwrapped whenever the header count is non-zero.
     */
    private fun findSeriesAdapter(): NewEnergySeriesAdapter {
        val headViewCount = lv_series.headerViewsCount
        val adapter = if (headViewCount == 0) {
            lv_series.adapter as NewEnergySeriesAdapter
        } else {
            val wrapAdapter = lv_series.adapter as HeaderViewListAdapter
            wrapAdapter.wrappedAdapter as NewEnergySeriesAdapter
        }
        return adapter
    }


    /**
     * Cached data is wrapped with code 1 so it looks like a successful response. The network
     * result is cached before it is forwarded, and a failed or unsuccessful request leaves the
     * cached list on screen.
     */
    private fun loadWithCache(builder: HttpHelper.RequestBuilder, callback: HttpHelper.ResultCallback<JsonObjectInfo<NewEnergyListInfo>>) {
        val cache = readCache()
        if (cache != null) {
            val data = JsonObjectInfo<NewEnergyListInfo>()
            data.code = 1
            data.data = cache
            callback.onSuccess(data)
        }
        builder.get(object : HttpHelper.ResultCallback<JsonObjectInfo<NewEnergyListInfo>>() {
            override fun onSuccess(info: JsonObjectInfo<NewEnergyListInfo>?) {
                if (!HttpHelper.isSuccess(info)) return
                writeCache(info!!.data)
                callback.onSuccess(info)
            }
        })
    }

    /*
    * 写入json到SharedPreferences中
    * */
    private fun writeCache(sources: NewEnergyListInfo?) {
        // The version code is stored with the JSON so that readCache rejects data written under a
        // different app version.
        cacheSp.edit().putLong("energy_version", CommonUtils.getVersionCode(context).toLong())
                .putString("energy_json_cache", sources?.toJson() ?: "")
                .apply()
    }

    /*
    * 从SharedPreferences中读取json
    * */
    private fun readCache(): NewEnergyListInfo? {
        // Any mismatch, including a missing version stored as -1, returns null. After an app
        // update, the series list and slide-bar letters wait for the network.
        val cacheVersion = cacheSp.getLong("energy_version", -1)
        val versionCode = CommonUtils.getVersionCode(context)
        if (cacheVersion != versionCode.toLong()) {
            return null
        }

        // A missing JSON string yields null, just like a version mismatch.
        return cacheSp.getString("energy_json_cache", null)?.fromJson(NewEnergyListInfo::class.java)
    }


    /**
     * Runs on the main thread. It reloads only on the network-recovered event, and only while the
     * fragment still has a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(commonEvent: EventHolder.EventType) {
        if (commonEvent == EventHolder.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
            if (view == null) return
            onFirstShow()
        }
    }

    /**
     * Unregistering in onDestroy rather than onDestroyView keeps the subscription across view
     * recreation, and the view check in onUserEvent covers the time without a view.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
