/*
 * Home screen fragment that fetches "home/info" for the selected city and passes the result, or
 * its failure, to every child home fragment through ChildFragmentUtils. In onViewReady it attaches
 * the scroll, preference, EventBus and pull-to-refresh listeners. It also takes views from the
 * "home_car_list" and "home_video" child fragments. The car-list sub-tab view is moved into the
 * fl_top_tab frame, which is shown only after the car list's tab has scrolled out past its place.
 * Preference and EventBus callbacks depend on onViewReady having run and are removed in
 * onDestroyView.
 */
package com.ralrevel.toc.module.home.v2

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.event.EventHolder.EventType
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.PrefsUtils
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.ViewUtils
import com.ralrevel.toc.module.home.v2.module.HomeBottomListFragment
import com.ralrevel.toc.module.home.v2.module.HomeVideoFragment
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setVisible

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeV2Fragment : BaseFragment(), SharedPreferences.OnSharedPreferenceChangeListener, NestedScrollView.OnScrollChangeListener {
    /**
     * These three views are taken from child fragments in onViewReady and stay null if the tagged
     * fragment is absent, which turns off tab pinning or the scroll to the video.
     */
    private var topTabView: View? = null
    private var carListView: View? = null
    private var videoView: View? = null

    /**
     * Told of every hidden-state change, with the same hidden flag.
     */
    private var scrollListener: VisibilityListener? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_v2, container, false)
    }

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (topTabView == null) return
        requireView().findViewById<FrameLayout>(R.id.fl_top_tab).setVisible(isTabPinned(scrollY))
    }

    /**
     * Child fragments are found by tag, so they must already be attached when this runs.
     */
    override fun onViewReady() {
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(this)

        PrefsUtils.getDefaultPrefs(context).registerOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().register(this)

        val fragment = childFragmentManager.findFragmentByTag("home_car_list")
        if (fragment is HomeBottomListFragment) {
            topTabView = fragment.getSubTabLayout()
            requireView().findViewById<FrameLayout>(R.id.fl_top_tab).addView(topTabView)
            carListView = fragment.getTabLayout()
        }

        val videoFragment = childFragmentManager.findFragmentByTag("home_video")
        if (videoFragment is HomeVideoFragment) {
            videoView = videoFragment.getTitleView()
        }

        // The pinned tab frame starts hidden; onScrollChange shows it once isTabPinned is true.
        requireView().findViewById<FrameLayout>(R.id.fl_top_tab).hide()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setColorSchemeResources(R.color.orange)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh just runs the first-show load again.
                this@HomeV2Fragment.onFirstShow()
            }

        })
    }

    /**
     * Pinned once the scroll passes the car list tab's top offset inside the scroll view: with an
     * offset of 800, scrollY 801 pins and 800 does not.
     */
    fun isTabPinned(scrollY: Int): Boolean {
        if (carListView == null) return false
        return scrollY > ViewUtils.getTopOffsetWithin(carListView!!, requireView().findViewById(R.id.scroll_view))
    }

    override fun onFirstShow() {
        loadHomeInfo()
    }

    /**
     * The city ID comes from dataLoader.homeLeftTopCity, and location params are added. Success
     * and failure both stop the refresh spinner before the children are notified.
     */
    private fun loadHomeInfo() {

        //获取信息
        val cityInfo = dataLoader.homeLeftTopCity
        HttpHelper.newRequest(this)
                .addParam("city", Data.getCityID(cityInfo).toString())
                .addParams(ApiClient.buildParams(ApiClient.TYPE_LOCATION))
                .url("home/info")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<HomeV2Info>>() {
                    override fun onSuccess(rst: JsonObjectInfo<HomeV2Info>) {
                        handleSuccess(rst)
                    }

                    override fun onFailed(msg: String?) {

                        val activity = activity
                        // A failure that arrives while detached or while the activity is finishing
                        // is dropped, so no view or toast is touched.
                        if (activity == null || activity.isFinishing) {
                            return
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                        showToast(msg)
                        notifyListenersRefreshFailed()
                    }

                    private fun handleSuccess(rst: JsonObjectInfo<HomeV2Info>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
                        // A response that arrives but is not a success goes to onFailed with a
                        // null message, so children still get onNoData.
                        if (!HttpHelper.isSuccess(rst)) {
                            onFailed(null)
                        } else {
                            val homeV2Info = rst.data
                            // Stores the app-check flag from the response, then passes the data to
                            // each child.
                            AppCheckHelper.setAppCheckPassed(homeV2Info.appCheck)
                            notifyHomeInfoChanged(homeV2Info)
                        }
                    }
                })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        scrollListener?.onTopVisibilityChanged(hidden)
    }

    fun setScrollListener(scrollListener: VisibilityListener) {
        this.scrollListener = scrollListener
    }

    /**
     * Only the left-top city key is handled. It reloads home info, then builds a CityInfo from the
     * stored name, which defaults to "全国". Its main part is parsed as the province ID and its
     * attach part as the city ID.
     */
    override fun onSharedPreferenceChanged(shared: SharedPreferences, key: String) {
        when (key) {
            "HomeLeftTopCityName" -> {
                loadHomeInfo()
                val cityName = shared.getString(key, "全国")
                val city = CityInfo()
                city.cityName = cityName
                val provinceAndCityId = Data.getCityAndProvId(cityName)
                city.provinceId = NumberUtils.parseInt(provinceAndCityId.main)
                city.id = NumberUtils.parseInt(provinceAndCityId.attach)
                city.provinceName = Data.getProvinceName(city.provinceId)
                notifyCityChanged(city)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventType) {
        when (event) {
            EventType.SCROLL_HOME_MIDDLE_VIDEO -> {
                if (videoView == null) return
                // Scrolls so the video title sits 400 pixels below the top edge: a title offset of
                // 1500 scrolls to 1100.
                requireView().findViewById<NestedScrollView>(R.id.scroll_view).scrollTo(0, ViewUtils.getTopOffsetWithin(videoView!!, requireView().findViewById(R.id.scroll_view)) - 400)
            }
            EventType.NEWWORK_RECOVER_4HOMEFRAGMENT -> {
                // After network recovery, home info is fetched again and each child is asked to
                // refresh.
                loadHomeInfo()
                notifyListenersNetworkRecovered()
            }
            else -> Unit
        }
    }

    private fun notifyListenersNetworkRecovered() {
        ChildFragmentUtils.getChildHomeFragments(this).forEach { it.onRefresh() }
    }

    private fun notifyCityChanged(city: CityInfo) {
        ChildFragmentUtils.getChildHomeFragments(this).forEach { it.onCitySelected(city) }
    }

    private fun notifyHomeInfoChanged(data: HomeV2Info) {
        ChildFragmentUtils.getChildHomeFragments(this).forEach { it.onHomeDataLoaded(data) }
    }

    private fun notifyListenersRefreshFailed() {
        ChildFragmentUtils.getChildHomeFragments(this).forEach { it.onNoData() }
    }

    override fun onDestroyView() {
        // Undoes the registrations from onViewReady, so no preference or event callback reaches
        // requireView after the view is gone.
        PrefsUtils.getDefaultPrefs(context).unregisterOnSharedPreferenceChangeListener(this)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
