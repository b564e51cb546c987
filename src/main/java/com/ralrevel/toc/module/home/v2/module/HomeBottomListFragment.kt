/*
 * Hosts the bottom section of the v2 home page, a row of tabs that each swap a child list fragment
 * into fl_content. Home data decides whether the used-car tab exists. onHomeDataLoaded rebuilds
 * the tabs in both the inline TabLayout and a detached sub TabLayout, picks the matching adapter
 * and reopens the tab whose name was saved in preferences. Selecting a tab in either layout calls
 * switchTab, which swaps the fragment, mirrors the selection onto both layouts, saves the tab
 * name, reports user switches and keeps a scroll offset per tab. onViewReady must run before data
 * arrives, because it creates the sub layout that onHomeDataLoaded dereferences.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.component.TabSelectionListener
import com.ralrevel.toc.component.addTabSelectedListener
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.module.home.v2.ChildFragmentUtils
import com.ralrevel.toc.module.home.v2.FragmentTabManager
import com.ralrevel.toc.module.home.v2.HomeV2AdapterUtils
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.findScrollView
import com.ralrevel.toc.module.home.v2.isScrolledToTop
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeCarFriendFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeCarListFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeNewCarListFragment
import com.ralrevel.toc.module.home.v2.module.bottom_list.HomeVideoListFragment
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.android.material.tabs.TabLayout

/**
 * 首页 v2 底部列表容器：承载二手车 / 视频看车 / 新车 / 车友圈 Tab
 */
class HomeBottomListFragment : BaseFragment(), HomeV2Callback {

    /**
     * Used-car tab, inserted at position 0 only while the home data reports a positive car count.
     */
    private val defaultTab = Pair("二手车", "高性价比")
    /**
     * When true, the section stays hidden and every HomeV2Callback method returns without touching
     * the tabs or children.
     */
    private var appCheck = false
    /**
     * Mutable tab list whose order must match the positions used by the active adapter: full is
     * used car, video, new car, car friends; reduced drops the first.
     */
    private val tabItems = arrayListOf(
        Pair("视频看车", "选车更直观"),
        Pair("新车", "全网特价"),
        Pair("车友圈", "车友热帖")
    )

    /**
     * Released and replaced on every data load.
     */
    private var pagerAdapter: TabPagerAdapter? = null

    /**
     * Rebuilds tabs and adapter from scratch on each load, so it can run repeatedly as data
     * refreshes.
     */
    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        appCheck = homeInfo.appCheck
        if (appCheck) return
        // The view was hidden in onViewReady and only becomes visible once real data arrives.
        show(view)
        show(subTabLayout)
        // A missing count is treated as "0". For example "12" gives 12 > 0 and four tabs, while
        // null gives zero and three tabs.
        val carCount = homeInfo.buyCar?.carCount ?: "0"
        val showCarList = NumberUtils.parseInt(carCount) > 0

        if (showCarList) {
            // Pair equality is structural, so the contains check keeps repeated loads from
            // inserting the used-car tab twice.
            if (!tabItems.contains(defaultTab)) tabItems.add(0, defaultTab)
        } else {
            tabItems.remove(defaultTab)
        }

        // 重建两个 TabLayout 的 Tab
        requireView().findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        // Throws if onViewReady has not yet created the sub layout.
        subTabLayout!!.removeAllTabs()
        tabItems.forEach { item ->
            addTabItem(requireView().findViewById<TabLayout>(R.id.tab_layout), item)
            addTabItem(subTabLayout, item)
        }

        // 按是否有二手车选择 adapter，与旧 adapter 不同时释放旧的
        val adapter = if (showCarList) FullTabPagerAdapter(childFragmentManager) else ReducedTabPagerAdapter(childFragmentManager)
        val prev = pagerAdapter
        if (prev != null && prev != adapter) prev.release()
        pagerAdapter = adapter

        // A saved name the current adapter does not know maps to 0. For example "car_list" under
        // the reduced adapter opens the video tab.
        val savedName = PrefsUtil.getString(context!!, "home_bottom_tab_name")
        // Marks the next switch as a restore, so it is not tracked as a user action.
        firstSwitch = true
        switchTab(adapter.getTabPosition(savedName))
        // Cleared again here because switchTab can return early, before it resets the flag itself.
        firstSwitch = false
        // Children are updated after the tab is selected, so a newly created child fragment also
        // receives the data.
        ChildFragmentUtils.getChildHomeFragments(this).forEach { child -> child.onHomeDataLoaded(homeInfo) }
        // Runs after the tabs are rebuilt, so the tab layout height used there reflects the
        // current tabs.
        adjustContentMinHeight()
    }

    override fun onRefresh() {
        if (appCheck) return
        ChildFragmentUtils.getChildHomeFragments(this).forEach { child -> child.onRefresh() }
    }

    override fun onCitySelected(cityInfo: CityInfo) {
        if (appCheck) return
        ChildFragmentUtils.getChildHomeFragments(this).forEach { child -> child.onCitySelected(cityInfo) }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_home_bottom_list_layout, container, false)

    private var subTabLayout: TabLayout? = null

    /** 提供给父级获取副 Tab 布局 */
    fun getSubTabLayout(): View? = subTabLayout

    /** 提供给父级获取 Tab 布局 */
    fun getTabLayout(): View? = view?.findViewById<TabLayout>(R.id.tab_layout)

    override fun onViewReady() {
        hide(view)
        // Inflated without a parent; the parent fragment reads it through getSubTabLayout and
        // places it itself.
        subTabLayout = View.inflate(context, R.layout.layout_home_v2_bottom_list_tab, null) as TabLayout
        hide(subTabLayout)
        // The same handlers go on both layouts. Selecting in either one calls switchTab, and
        // reselecting refreshes that tab's content.
        val bindListener: (TabSelectionListener) -> Unit = { layout ->
            layout.setSelectedListener { switchTab(it?.position ?: 0) }
            layout.setReselectedListener { HomeV2AdapterUtils.refreshTabAt(pagerAdapter, it?.position ?: 0) }
        }
        requireView().findViewById<TabLayout>(R.id.tab_layout).addTabSelectedListener(bindListener)
        subTabLayout!!.addTabSelectedListener(bindListener)
    }

    /** 给 FrameLayout 设置最小高度，让列表内容在父级 ScrollView 中能填满剩余高度 */
    private fun adjustContentMinHeight() {
        val flContent = requireView().findViewById<FrameLayout>(R.id.fl_content)
        // The minimum height is set once and kept across reloads.
        if (flContent.minimumHeight > 0) return
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        // Posted so the heights are read after layout. For example a 1800 px scroll view minus a
        // 120 px tab layout leaves 1680 px for the content.
        tabLayout.post {
            val scrollView = findScrollView() ?: return@post
            val remainingHeight = scrollView.height - requireView().findViewById<TabLayout>(R.id.tab_layout).height
            requireView().findViewById<FrameLayout>(R.id.fl_content).minimumHeight = remainingHeight
        }
    }

    // ==================== Tab 切换核心 ====================

    private val scrollOffsets = IntArray(4)  // 每个 Tab 的滚动偏移
    private var firstSwitch = true  // 首次切换不上报埋点

    /** 切换到指定位置的 Tab */
    private fun switchTab(index: Int) {
        // Does nothing until onHomeDataLoaded has installed an adapter.
        val adapter = pagerAdapter ?: return
        val oldIndex = adapter.getCurrentIndex()
        if (oldIndex == index) return  // 不重复切换

        // 保存当前 Tab 的滚动位置
        val sv = findScrollView()
        // Offsets are saved and restored only while the unshown isScrolledToTop check passes;
        // otherwise the old tab's slot is reset to 0.
        val wasAtTop = sv != null && isScrolledToTop()
        if (oldIndex >= 0 && scrollOffsets.size >= oldIndex) {
            scrollOffsets[oldIndex] = if (wasAtTop) sv!!.scrollY else 0
        }

        // Selecting a position on a layout that already has it selected does not fire the selected
        // listener again, so this mirroring does not loop back into switchTab.
        adapter.selectTab(index)
        requireView().findViewById<TabLayout>(R.id.tab_layout).selectTabAt(index)
        subTabLayout?.let { it.selectTabAt(index) }

        // 保存切换目标 name 到持久化，供下次/重建时恢复
        val name = adapter.getTabName(index)
        // Stores the adapter's internal name, not the label, so the choice survives the switch
        // between full and reduced adapters.
        PrefsUtil.putString(context!!, "home_bottom_tab_name", name)
        // Translates the stored name into the label sent with the tracking event; "car_list" and
        // any unknown name fall to the used-car label.
        val tabName = when(name) {
            "car_video" -> "视频看车"
            "new_car" -> "新车"
            "car_friend" -> "车友圈"
            else -> "二手车"
        }
        // The switch made after each data load only restores the saved tab, so it is not reported
        // as a user switch.
        if (!firstSwitch) {
            Tracker().putParam("标签名称", tabName)
                .onEvent("首页底部推荐标签切换")
        } else {
            firstSwitch = false
        }
        // 恢复切换到的 Tab 的滚动位置
        if (wasAtTop) {
            val restoreY = scrollOffsets[index]
            if (restoreY > 0) {
                // A target beyond the current scroll range means the new tab's content is not laid
                // out yet, so the scroll is applied once on the next global layout and the
                // listener removes itself.
                if (restoreY > sv!!.computeVerticalScrollRange()) {
                    sv.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            sv.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            sv.scrollY = restoreY
                        }
                    })
                } else {
                    sv.scrollY = restoreY
                }
            }
        }
    }

    /** 向 TabLayout 添加一个自定义 Tab */
    private fun addTabItem(layout: TabLayout?, pair: Pair<String, String>) {
        // Lets the nullable sub layout be passed without a check at the call site.
        if (layout == null) return
        val tab = layout.newTab().setCustomView(R.layout.layout_home_v2_tab)
        // Added unselected, so building the tabs does not trigger switchTab; selection happens
        // explicitly afterwards.
        layout.addTab(tab, false)
        tab.customView!!.findViewById<TextView>(R.id.tv_tab).text = pair.first
        tab.customView!!.findViewById<TextView>(R.id.tv_sub_tab).text = pair.second
    }

    override fun onNoData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ==================== 内部 Adapter ====================

    private abstract class TabPagerAdapter(fm: FragmentManager) : FragmentTabManager(fm) {
        /**
         * Maps a persisted tab name to a position; names this adapter does not know must return 0.
         */
        abstract fun getTabPosition(name: String?): Int
        abstract fun getTabName(position: Int): String
    }

    /**
     * Used when a used-car tab exists: used car at 0, then video, new car and car friends.
     */
    private class FullTabPagerAdapter(fm: FragmentManager) : TabPagerAdapter(fm) {
        /**
         * The name-to-position mapping must mirror getTabName, createFragment and the order of
         * tabItems.
         */
        override fun getTabPosition(name: String?): Int = when (name) {
            "car_video" -> 1
            "new_car" -> 2
            "car_friend" -> 3
            else -> 0
        }

        /**
         * Position 0 and any unexpected index create the used-car list.
         */
        override fun createFragment(index: Int): Fragment = when (index) {
            1 -> HomeVideoListFragment()
            2 -> HomeNewCarListFragment()
            3 -> HomeCarFriendFragment()
            else -> HomeCarListFragment()
        }

        /**
         * The same container whose minimum height adjustContentMinHeight sets.
         */
        override fun getTabContainerId(): Int = R.id.fl_content

        override fun getTabName(position: Int) = when (position) {
            1 -> "car_video"
            2 -> "new_car"
            3 -> "car_friend"
            else -> "car_list"
        }
    }

    /**
     * Used when there is no used-car tab, so every position shifts down by one and video becomes
     * position 0.
     */
    private class ReducedTabPagerAdapter(fm: FragmentManager) : TabPagerAdapter(fm) {
        override fun getTabPosition(name: String?): Int = when (name) {
            "new_car" -> 1
            "car_friend" -> 2
            else -> 0
        }

        override fun createFragment(index: Int): Fragment = when (index) {
            1 -> HomeNewCarListFragment()
            2 -> HomeCarFriendFragment()
            else -> HomeVideoListFragment()
        }

        override fun getTabContainerId(): Int = R.id.fl_content

        override fun getTabName(position: Int) = when (position) {
            1 -> "new_car"
            2 -> "car_friend"
            else -> "car_video"
        }
    }
}
