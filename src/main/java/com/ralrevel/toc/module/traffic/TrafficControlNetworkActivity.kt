/*
 * Shows a city-filtered, paged list of service spots for one selected traffic-service type, with a
 * grid of eight service tiles above it. loadServiceList fetches the service catalog until the grid
 * is built. initServiceGrid then fills the grid from saved history, or from the first seven
 * catalog entries plus a 'more' tile. loadSpotList pages spots for selectedList[0] in the chosen
 * city. Picking a tile, a service in the 'more' panel or a new city restarts at page 1, and
 * onDestroy saves the grid history and selection to shared preferences for the next launch.
 */
package com.ralrevel.toc.module.traffic

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.mapapi.model.LatLng
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.refresh.interfaces.OnLoadMoreListener
import com.privetor.component.refresh.interfaces.OnRefreshListener
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.traffic.TrafficAdressInfo
import com.privetor.data.traffic.TrafficAdressInfo.ListInfo
import com.privetor.data.traffic.TrafficServiceListInfo
import com.privetor.data.traffic.TrafficServiceListInfo.HomeInfo
import com.privetor.data.traffic.TrafficServiceListInfo.ListInfoX
import com.privetor.net.HttpHelper
import com.privetor.api.ApiClient
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.UiHelper
import com.ralrevel.toc.component.traffic.TrafficServicePopSelectListView
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.getResColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.branerio.result.RxKtResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_traffic_control_network.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.text.MessageFormat
import java.util.ArrayList

class TrafficControlNetworkActivity : NoFragmentActivity() {
    /**
     * Last catalog returned by Gov/service_list; its home entries seed the grid and its list
     * groups feed the 'more' panel.
     */
    private var trafficServiceListInfo: TrafficServiceListInfo? = null
    /**
     * Tiles shown in the grid, with a 'more' tile at index 7 when built from the catalog; once
     * non-empty it makes loadServiceList skip the catalog request.
     */
    private var historyList: MutableList<HomeInfo> = ArrayList()
    /**
     * Grid history saved under spServiceListHistory; it is saved even when empty, which removes
     * the key.
     */
    private var serviceList: MutableList<HomeInfo> = ArrayList()
    /**
     * Service groups shown as rows in the 'more' panel.
     */
    private var listInfos: List<ListInfoX> = ArrayList()
    /**
     * Current selection; only element 0 is read, as the service_id for spot requests and for the
     * tile highlight, so it must be non-empty before loadSpotList or any grid binding runs.
     */
    private var selectedList: MutableList<HomeInfo> = ArrayList()
    /**
     * Next page number to request: reset to 1 on refresh, and incremented only after a successful
     * reply that has a list.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffic_control_network)
        icon1.onClick {
            finish()
        }

        //设置所在城市
        var initCity = dataLoader.initCity
        // With no city set, falls back to the stored home city (default '全国'), and to '全国' when
        // Data reports attach "0" for it.
        if (initCity.isNullOrEmpty()) {
            initCity = dataLoader.load(this, "HomeLeftTopCityName", "全国")
            val cityInfo = Data.getCityAndProvId(initCity)
            if (cityInfo.attach == "0") {
                initCity = "全国"
            }
        }
        dt_location.text = initCity
        dt_location.onClick {

            // Opens the city picker for a result; a non-empty cityName replaces the location text
            // and reloads from page 1, while an empty or missing one changes nothing.
            RxKtResult.with(this@TrafficControlNetworkActivity)
                    .start(Intent(this@TrafficControlNetworkActivity, GetAllCityActivity::class.java), "getOnlyNation" to true)
                    .subscribe({
                        val s = (it as Intent).getStringExtra("cityName")
                        if (s.isNullOrEmpty()) return@subscribe
                        dt_location.text = s
                        loadServiceList(true)
                    }, { it.printStackTrace() })
                    .bindToActivity(this@TrafficControlNetworkActivity)
            // The 'more' panel is hidden half a second later, whether or not a city is picked.
            ll_all_list.postDelayed({ ll_all_list.hide() }, 500)
        }


        // Pull-to-refresh goes through loadServiceList(true), so it fetches the catalog first if
        // the grid is not built yet; load-more appends the next page for the same service and
        // city.
        refresh
                .setAdapter(SimpleListAdapter<ListInfo>(this)
                        .setLayoutId(R.layout.item_traffic_adress_list).setConverter(::bindListData)
                )
                .setRefreshEnabled(true)
                .removeFooterView()
                .setEmptyText("没有符合条件的网点")
                .setEmptyImage(R.drawable.img_traffic_none)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadServiceList(true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadServiceList(false)
                    }
                }).reload()
    }

    /**
     * @param view
     * @param text 文本内容为空或者null时，view隐藏
     */
    fun setTextOrHide(view: TextView, text: String?) {
        // Both branches set visibility explicitly, so the view's state depends only on this text
        // and not on what it showed before.
        if (text.isNullOrEmpty()) {
            view.hide()
        } else {
            view.show()
            view.text = text
        }
    }

    /**
     * Binds one spot row: the name always, and the address, hours and distance only when
     * non-blank, plus navigation and dial buttons that capture this row's item.
     */
    private fun bindListData(holder: ViewHolderHelper, list: TrafficAdressInfo.ListInfo) {
        holder.setText(R.id.tv_name, list.name)
        setTextOrHide(holder.getView<TextView>(R.id.tv_address), list.address)
        setTextOrHide(holder.getView<TextView>(R.id.tv_time), list.workHours)
        setTextOrHide(holder.getView<TextView>(R.id.tv_distance), list.distance)

        //点击导航
        holder.getView<FrameLayout>(R.id.fl_navigation).onClick {
            // Navigation needs location on; otherwise the location settings screen opens only if
            // some activity can handle that intent, and if none can, the user is told to enable it
            // by hand.
            if (CommonUtils.isLocationEnabled(this@TrafficControlNetworkActivity)) {
                showNavigationPopup(list)
            } else {
                //到设置中开启定位
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()) {
                    showToast("请打开定位")
                    startActivity(intent)
                } else {
                    showToast("请到系统设置中开启定位")
                }
            }
        }

        //点击拨号
        holder.getView<FrameLayout>(R.id.fl_tel).onClick {
            // Asks before dialing; ACTION_DIAL only fills the dialer with the number, so no call
            // permission is needed, and a missing dialer is caught and reported.
            BaseDialogBuilder(this@TrafficControlNetworkActivity)
                    .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", list.tel))
                    .setTitle("联系电话")
                    .setPositiveListener {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.tel))
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            showToast("未找到系统拨号页面")
                        }
                    }
                    .create().show()
        }
    }

    private fun showNavigationPopup(listInfo: TrafficAdressInfo.ListInfo) {
        val baiDu = LatLng(listInfo.latitude.toDouble(), listInfo.longitude.toDouble())
        val isBaiDuInstall = CommonUtils.isPackageInstalled(this, "com.baidu.BaiduMap")
        val isGaoDeInstall = CommonUtils.isPackageInstalled(this, "com.autonavi.minimap")
        val isTxInstall = CommonUtils.isPackageInstalled(this, "com.tencent.map")


        if (!isBaiDuInstall && !isGaoDeInstall && !isTxInstall) {
            ToastUtil.showToast(this, "未安装地图软件，无法导航")
            return
        }
        // 获取弹窗的布局控件
        val del = LayoutInflater.from(this)
                .inflate(R.layout.pop_map_list, null)
        // The last argument makes the popup focusable; it spans the full width at content height.
        val popupWindow = PopupWindow(del, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val ll_baidu = del.findViewById<LinearLayout>(R.id.ll_baidu)
        val ll_gaode = del.findViewById<LinearLayout>(R.id.ll_gaode)
        val tv_tengxun = del.findViewById<TextView>(R.id.tv_tengxun)
        ll_baidu.setVisible(isBaiDuInstall)
        ll_gaode.setVisible(isGaoDeInstall)
        tv_tengxun.setVisible(isTxInstall)
        //使用com.baidu.BaiduMap跳转百度地图，通过坐标高亮显示位置
        ll_baidu.onClick {
            val intent = Intent()
            // This intent has no action or package, so it is handled by whichever app is
            // registered for the URI scheme.
            intent.data = Uri.parse("baidumap://map/direction?destination=latlng:"
                    + baiDu.latitude + "," + baiDu.longitude + "|name:" + listInfo.name + "&mode=driving")
            startActivity(intent)
        }
        //使用com.autonavi.minimap跳转高德地图，通过坐标高亮显示位置
        ll_gaode.onClick {
            val intent = Intent()
            // This option names the package, so only that app can receive the route request.
            intent.setPackage("com.autonavi.minimap")
            intent.action = "android.intent.action.VIEW"
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse(("androidamap://route?sourceApplication=sampleapp" +
                    "&dlat=" + baiDu.latitude + "&dlon=" + baiDu.longitude +
                    "&dname=" + listInfo.name + "&dev=0&t=0"))
            startActivity(intent)
        }
        //使用com.tencent.map跳转腾讯地图，通过坐标高亮显示位置
        tv_tengxun.onClick {
            val intent = Intent()
            intent.data = Uri.parse("qqmap://map/routeplan?type=drive&to="
                    + listInfo.name + "&tocoord=" + baiDu.latitude + "," + baiDu.longitude + "&policy=1&referer=sampleapp");
            startActivity(intent)
        }

        // The bottom area dismisses the popup; every dismissal, including an outside touch, runs
        // the listener below that restores full window opacity.
        del.findViewById<View>(R.id.pop_bottom_lay).onClick { popupWindow.dismiss() }
        //设置popwindow消失后 activty背景全不变暗
        popupWindow.setOnDismissListener {
            val lp1 = this@TrafficControlNetworkActivity.window.attributes
            lp1.alpha = 1f
            this@TrafficControlNetworkActivity.window.attributes = lp1
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.assess_dialog_anim
        popupWindow.showAtLocation(space, Gravity.BOTTOM, 0, 0)

        //设置背景半透明
        val window = window
        // Dims the activity to 40% opacity while the popup is open; the dismiss listener sets it
        // back to 1.
        val lp2 = window.attributes
        lp2.alpha = 0.4f
        window.attributes = lp2
    }


    /**
     * 服务列表
     *
     * @param refresh 列表刷新成功后设置第一个被选中
     */
    private fun loadServiceList(refresh: Boolean) {
        // Once the grid is built, only the spot list is reloaded. A failed request or an
        // unsuccessful reply hides the grid area and shows the list's network error state.
        if (!historyList.isNullOrEmpty()) {
            loadSpotList(refresh)
            return
        }
        HttpHelper.newRequest(this)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("Gov/service_list")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<TrafficServiceListInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<TrafficServiceListInfo>?) {
                        if (!HttpHelper.isSuccess(obj)) {
                            onFailed(obj!!.msg)
                            return
                        }
                        ll_history.show()
                        space.show()
                        trafficServiceListInfo = obj!!.data
                        initServiceGrid(refresh)
                    }

                    override fun onFailed(msg: String?) {
                        ll_history.hide()
                        space.hide()
                        this@TrafficControlNetworkActivity.refresh.onNetworkError()
                    }

                })
    }

    private fun initServiceGrid(refresh: Boolean) {
        // Saved history takes priority over the catalog.
        serviceList = loadListFromPrefs("spServiceListHistory") as MutableList<HomeInfo>
        if (!serviceList.isNullOrEmpty()) {
            historyList.clear()
            historyList.addAll(serviceList)
        } else {
            val tempHomeList = trafficServiceListInfo!!.home
            // Without saved history the grid needs at least seven catalog home entries. Example:
            // with 10 entries it takes entries 0–6 and appends '更多' with id "0" at index 7, giving
            // eight tiles; with 5 entries the grid is hidden and the network error is shown.
            if (tempHomeList.isEmpty() || tempHomeList.size < 7) {
                ll_history.hide()
                space.hide()
                this@TrafficControlNetworkActivity.refresh.onNetworkError()
                return
            }
            historyList.clear()
            historyList.addAll(tempHomeList.subList(0, 7))
            historyList.add(HomeInfo("0", "更多"))
        }
        listInfos = trafficServiceListInfo!!.list

        // Restores the saved selection; otherwise the first tile becomes the selection, so
        // selectedList[0] exists before loadSpotList and the grid binding read it.
        selectedList = loadListFromPrefs("spServiceListSelected") as MutableList<HomeInfo>
        if (selectedList.isNullOrEmpty()) {
            selectedList.add(historyList[0])
        }
        loadSpotList(refresh)
        //服务网点列表
        gv_service.adapter = SimpleListAdapter<HomeInfo>(this, historyList, R.layout.item_traffic_service).setConverter(::bindGvServiceData)
        // Position 7 is the '更多' tile and opens the panel instead of selecting; tapping the tile
        // that is already selected does nothing.
        gv_service.setOnItemClickListener { _, _, position, _ ->
            if (position == 7) {
                showMorePopup()
                return@setOnItemClickListener
            }
            val clickListInfo = historyList[position]
            if (selectedList[0].id == clickListInfo.id) {
                return@setOnItemClickListener
            }
            selectedList.clear()
            selectedList.add(clickListInfo)
            (gv_service.adapter as BaseAdapter).notifyDataSetChanged()

            loadServiceList(true)
        }
    }

    /**
     * Highlights the tile whose id equals the selection's id and gives all others the plain style,
     * so one rebind after a selection change moves the highlight.
     */
    private fun bindGvServiceData(holder: ViewHolderHelper, spotService: HomeInfo) {
        val id = spotService.id
        val listId = selectedList[0].id
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = spotService.name
        if (id == listId) {
            tvName.setTextColor(this.getResColor(R.color.orange))
            tvName.setBackgroundResource(R.drawable.button_corners_2dp_solid_ffe0cc)
        } else {
            tvName.setTextColor(this.getResColor(R.color.text1))
            tvName.setBackgroundResource(R.drawable.button_2dp_f5f5f5)
        }
    }


    private fun showMorePopup() {
        // Panel height is 80% of (screen height − 100dp). Example: a 1920px screen where 100dp is
        // 300px gives (1920 − 300) × 0.8 = 1296px.
        val popHeight = ((UiHelper.getDisplayMetrics(this).heightPixels - dip(100)).toFloat() * 8 / 10).toInt()
        val lp = ll_more.layoutParams
        lp.height = popHeight
        ll_more.layoutParams = lp

        //点击空白,关闭弹框
        fl_close.onClick {
            ll_all_list.hide()
            ll_all_list.animation = AnimationUtils.loadAnimation(this@TrafficControlNetworkActivity, R.anim.top_out)
        }

        // The adapter is rebuilt on each opening, so the rows always reflect the current listInfos
        // and selectedList.
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = RBAdapter<ListInfoX>(this)
                .setLayoutId(R.layout.item_traffic_pop_list)
                .setItems(listInfos)
                .setConverter { holder, item -> bindPopListItem(holder, item) }

        ll_all_list.show()
        ll_all_list.animation = AnimationUtils.loadAnimation(this, R.anim.top_in)
    }


    /**
     * Binds one service group in the 'more' panel with the current selection marked; a pick closes
     * the panel, and picking the service that is already selected stops there.
     */
    fun bindPopListItem(holder: ViewHolderHelper, item: ListInfoX) {
        val selectListView = holder.getView<TrafficServicePopSelectListView>(R.id.select_list)
        selectListView.setServices(item.list)
                .setSelectedServices(selectedList)
                .setTitle(item.name)
                .setOnClickSelectedListener(object : TrafficServicePopSelectListView.OnClickSelectedListener {
                    override fun onServicesSelected(selected: List<HomeInfo>) {
                        ll_all_list.hide()
                        ll_all_list.animation = AnimationUtils.loadAnimation(this@TrafficControlNetworkActivity, R.anim.top_out)
                        if (selectedList[0].id == selected[0].id) {
                            return//点击相同item return
                        }
                        val gvAdapter = gv_service.adapter as BaseAdapter
                        selectedList.clear()
                        selectedList.addAll(selected)
                        // A service already in the grid only moves the highlight and reloads;
                        // contains compares with HomeInfo.equals.
                        if (historyList.contains(selected[0])) {
                            gvAdapter.notifyDataSetChanged()
                            loadServiceList(true)//点击gv item后才要请求数据
                            return
                        }
                        // A new service goes to the front and the tile now at index 7 is dropped.
                        // Example: tiles [s0..s6, 更多] become [x, s0..s6, 更多], and removing index 7
                        // (s6) leaves [x, s0..s5, 更多], which keeps '更多' at position 7.
                        historyList.add(0, selected[0])
                        historyList.subList(7, 8).clear()

                        // Only this path writes serviceList, so saved history changes only after a
                        // new service is added from the panel.
                        serviceList.clear()
                        serviceList.addAll(historyList)

                        gvAdapter.notifyDataSetChanged()

                        loadServiceList(true)//点击pop item后才要请求数据
                    }
                })
    }


    /**
     * @param refresh 列表刷新成功后设置第一个被选中
     */
    private fun loadSpotList(refresh: Boolean) {
        // A refresh restarts at page 1, shows the spinner and scrolls to the top. The request then
        // sends the page, service_id from selectedList[0] and the city id looked up from the
        // location text.
        if (refresh) {
            page = 1
            this@TrafficControlNetworkActivity.refresh.swipeRefreshLayout.isRefreshing = true
            this@TrafficControlNetworkActivity.refresh.listView.setSelection(0)
        }
        HttpHelper.newRequest(this)
                .addParam("page", "" + page)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParam("service_id", selectedList[0].id)
                .addParam("city", Data.getCityID(dt_location.getText().toString()).toString())
                .setUrl("Gov/spot_list")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<TrafficAdressInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<TrafficAdressInfo>?) {
                        if (!HttpHelper.isSuccess(obj)) {
                            showToast(obj!!.msg)
                            // An unsuccessful reply shows its message and clears the list with an
                            // empty data set.
                            this@TrafficControlNetworkActivity.refresh.setData(ArrayList<ListInfo>())
                            return
                        }
                        // A null list ends the call without advancing the page or changing the
                        // list. Example: a refresh loads page 1 and leaves page at 2, so the next
                        // load-more asks for page 2 and appends its results.
                        val results = obj!!.data.list ?: return
                        page++
                        if (refresh) {
                            this@TrafficControlNetworkActivity.refresh
                                    .setData(results)
                        } else {
                            this@TrafficControlNetworkActivity.refresh
                                    .appendData(results)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // A failed request also clears the list before showing the message.
                        this@TrafficControlNetworkActivity.refresh.setData(ArrayList<ListInfo>())
                        showToast(msg)
                    }
                })
    }

    override fun onDestroy() {
        // Saved here so that initServiceGrid restores the grid and selection on the next launch.
        saveListToPrefs("spServiceListHistory", serviceList)
        saveListToPrefs("spServiceListSelected", selectedList)
        super.onDestroy()
    }

    /**
     * The tag also names the preferences file. A non-empty list is stored as Gson JSON after
     * clearing that file, while an empty or null one removes the key; commit writes synchronously,
     * so both saves finish before super.onDestroy runs.
     */
    fun saveListToPrefs(tag: String, list: List<HomeInfo>?) {
        val editor = this.getSharedPreferences(tag, Context.MODE_PRIVATE).edit()
        if (!list.isNullOrEmpty()) {
            val json = Gson().toJson(list)
            editor.clear()
            editor.putString(tag, json)
            editor.commit()
        } else {
            editor.remove(tag)
            editor.commit()
        }
    }

    /**
     * Returns an empty list when the key is absent, otherwise the list parsed by Gson from the
     * JSON written by saveListToPrefs.
     */
    fun loadListFromPrefs(tag: String): List<HomeInfo> {
        val sharedPreferences = this.getSharedPreferences(tag, Context.MODE_PRIVATE)
        val list = ArrayList<HomeInfo>()
        val jsonData = sharedPreferences.getString(tag, null)

        if (jsonData != null) {
            val results: List<HomeInfo> = Gson().fromJson(jsonData, object : TypeToken<List<HomeInfo>>() {}.type)
            return results
        } else {
            return list
        }
    }
}
