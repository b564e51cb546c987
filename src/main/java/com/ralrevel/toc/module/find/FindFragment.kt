/*
 * Hosts the discovery screen: a ViewPager of child fragments tied to a TabLayout, plus a sign-in
 * icon (iv_qiandao) that opens the points shop and can show a bubble popup. When
 * AppCheckHelper.isAppCheckPassed is false, the pager holds CarFriendFragment at 0 and
 * UseCarFragment at 1. Otherwise it holds only UseCarFragment, and the icon, the bubble and page
 * syncing are all skipped. The companion currentPage is shared state: page swipes write it, and
 * onResume and onReVisible read it through updatePagerSelection to move the pager. The bubble is
 * checked on resume and when the fragment is unhidden, and it is closed on hide, on icon click and
 * on destroy.
 */
package com.ralrevel.toc.module.find

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.R
import com.privetor.event.EventHolder.EventType
import com.privetor.fragment.BaseFragment
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.AppPrefs
import com.ralrevel.toc.module.home.v2.module.selectTabAt
import com.ralrevel.toc.module.integral.PointShopActivity
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.fragment_find.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import java.util.Date

class FindFragment : BaseFragment() {

    companion object {
        /**
         * Lives in the companion object, so it is shared across instances. 1 means the car-friend
         * page and 2 the use-car page; any other value leaves the pager untouched.
         */
        var currentPage = 1
    }

    private var popupWindow: PopupWindow? = null
    override fun onFirstShow() {
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_find, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()
        val pagerAdapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        // Both branches end up selecting the use-car tab. It is index 1 when the car-friend page
        // comes before it, and index 0 when it is the only page.
        var selectTab = 0
        if (!AppCheckHelper.isAppCheckPassed) {
            fragments.add(CarFriendFragment())
            titles.add("车友圈")
            selectTab = 1
        }
        fragments.add(UseCarFragment())
        titles.add("用车")

        viewpager!!.adapter = pagerAdapter

        tablayout.addOnTabSelectedListener(FindFragmentTabListener())
        tablayout.setupWithViewPager(viewpager)
        // Selected before the page listener is added, so this first selection leaves currentPage
        // (the page a link chose) for onResume to show.
        tablayout.selectTabAt(selectTab)
        // Maps page index 0 to currentPage 1 and index 1 to currentPage 2. Analytics are reported
        // only when the value actually changes.
        viewpager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when(position){
                    0->{
                        if(currentPage != 1){
                            // VIDEO_SELL_CAR_VISIBLE is posted only while the stored guide count
                            // is zero or below.
                            if (AppPrefs.getMyVideoGuideCount() <= 0) {
                                EventBus.getDefault().post(EventType.VIDEO_SELL_CAR_VISIBLE)
                            }
                            AnalyticsTracker.reportKeyValueEvent("进入发现车友圈", "来源", "发现页tab切换")
                            currentPage = 1
                        }
                    }
                    1->{
                        if(currentPage != 2){
                            AnalyticsTracker.reportKeyValueEvent("进入发现用车页", "来源", "发现页顶部tab切换")
                            currentPage = 2
                        }
                    }
                }

            }
        })
        if (!AppCheckHelper.isAppCheckPassed) {
            iv_qiandao.show()
        }
        iv_qiandao.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View) {
                // Passing true records the current version code, so the bubble stops appearing for
                // this app version.
                dismissPopup(true)
                AnalyticsTracker.reportKeyValueEvent("进入积分商城", "来源", "车友圈")
                // Stores today's day of month, formatted as "dd", under intergral_red_hot_time
                // just before opening the shop.
                PrefsUtil.put(context!!, "intergral_red_hot_time", CommonUtils.formatDateWith(Date(),"dd"))
                startActivity<PointShopActivity>()
            }
        })
    }

    /**
     * Always drops any existing popup first. A new one is shown only if the fragment is visible
     * and not hidden, and the stored car_friend_last_version is below the app version code. For
     * example, stored 120 with current 121 shows the bubble, while 121 with 121 does not.
     */
    private fun showJifenBubble() {
        if (AppCheckHelper.isAppCheckPassed) return
        dismissPopup(false)
        if (!isVisible || isHidden) return
        if (PrefsUtil.getLong(context!!, "car_friend_last_version") >= CommonUtils.getVersionCode(context)) return
        val bubbleTv = ImageView(context)
        bubbleTv.setImageResource(R.drawable.pop_jifen_bubble_find)
        // This local shadows the fragment's context. It prefers the activity, then falls back to
        // the fragment context, then the application instance.
        val context = activity ?: context ?: Car300App.instance
        val popupWindow = PopupWindow(bubbleTv, context.dip(116), context.dip(47), false)
        this.popupWindow = popupWindow
        popupWindow.animationStyle = R.style.pop_fade_in_out
        // Anchors the popup below the sign-in icon, aligned to its end edge, with a 13dp by 3dp
        // offset.
        PopupWindowCompat.showAsDropDown(popupWindow, iv_qiandao, context.dip(13), context.dip(3), Gravity.END)
    }

    /**
     * With saveData true, writes the version code that showJifenBubble compares against. With
     * false, it only closes and forgets the popup.
     */
    private fun dismissPopup(saveData: Boolean) {
        if (AppCheckHelper.isAppCheckPassed) return
        popupWindow?.dismiss()
        if (saveData) context?.let { PrefsUtil.put(it, "car_friend_last_version", CommonUtils.getVersionCode(context)) }
        popupWindow = null
    }

    override fun onResume() {
        super.onResume()
        updatePagerSelection()
        showJifenBubble()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding closes the popup without saving anything. Showing again re-runs all the bubble
        // checks.
        if (hidden) dismissPopup(false)
        else showJifenBubble()
    }

    /**
     * Moves the pager without animation so it matches currentPage. For 1, it posts
     * SHOW_VIDEO_SELL_CAR when CarFriendFragment.pendingVideoSellCar is set, and it always posts
     * REFRESH_CAR_FRIEND_BANNER. For 2, the analytics event is sent before the app-check return,
     * so it fires even when no switch happens.
     */
    private fun updatePagerSelection() {
        when (currentPage) {
            1 -> {
                if (AppCheckHelper.isAppCheckPassed) return
                if (viewpager.currentItem != 0) {
                    viewpager.setCurrentItem(0, false)
                }
                if (CarFriendFragment.pendingVideoSellCar) {
                    EventBus.getDefault().post(EventType.SHOW_VIDEO_SELL_CAR)
                }
                EventBus.getDefault().post(EventType.REFRESH_CAR_FRIEND_BANNER)
            }
            2 -> {
                AnalyticsTracker.reportKeyValueEvent("进入发现服务页", "操作", "进入发现服务页")
                if (AppCheckHelper.isAppCheckPassed) return
                if (viewpager.currentItem != 1) {
                    viewpager.setCurrentItem(1, false)
                }
            }
            else -> {
            }
        }
    }

    override fun onReVisible() {
        updatePagerSelection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Closes any open popup without recording the version.
        dismissPopup(false)
        super.onDestroy()
    }
}
