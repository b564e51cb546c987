/*
 * Builds a community screen with three parts: a top banner sized from the screen width, a
 * horizontal tab strip kept in step with a ViewPager of per-category list pages, and a post
 * button. onFirstShow posts to topic/list and fills tabCategory, the single list that drives page
 * count, titles, page fragments, tab items and post-button visibility. Refilling it goes through
 * the pager adapter's notifyDataSetChanged, which also hands the items to the tab strip. EventBus
 * events reload the banner or jump to the video-sell-car tab, but the jump only happens while the
 * companion flag pendingVideoSellCar is true. The post button runs login, then a blacklist check,
 * then loads post categories if needed before opening the editor.
 */
package com.ralrevel.toc.module.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.R
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.data.infomation.CategoryInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.post.PostGetCategorysInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import com.privetor.net.HttpRequests
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.BannerHelper
import com.ralrevel.toc.helper2.BannerImageLoader
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.BlackListChecker
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.PostCategoryLoader
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.find.video.VideoSellCarListFragment
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.post.PostActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.fragment_car_friend.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class CarFriendFragment : BaseFragment() {

    /**
     * Created only while null, so a recreated view gets the same listener instance attached to its
     * new pager.
     */
    private var pageChangeListener: ViewPager.SimpleOnPageChangeListener? = null

    private var bannerList: ArrayList<BannerInfo.BannerBean>? = null
    /**
     * Replaced in full on each successful load; while it is non-empty, onFirstShow treats the data
     * as loaded and returns early.
     */
    private var tabCategory: ArrayList<CategoryInfo> = ArrayList()
    /**
     * Post categories kept after the first fetch; while empty, tapping post fetches them before
     * opening the editor.
     */
    private var categoryList: List<PostGetCategorysInfo> = emptyList()
    /**
     * Lazy, so context must be attached when it is first used, which happens in onViewCreated.
     */
    private val tabAdapter by lazy { CarFriendTabLabAdapter(context!!) }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_car_friend, container, false)
    }

    private fun loadBanner() {
        // A visible banner has already shown data, so later calls, including refresh events, do
        // nothing; only a hidden banner retries.
        if (banner == null) return
        if (banner.visibility == View.VISIBLE) return
        val bannerReq = HashMap<String, String>()
        bannerReq["position"] = "discovery_top"
        BannerLoader.loadBanners(context!!, bannerReq, { bannerInfo ->
            val discovery = bannerInfo.discovery_top
            // A null or empty list leaves the banner hidden, so the next call fetches again.
            if (discovery != null && !discovery.isEmpty()) {
                banner.show()
                bannerList = ArrayList(discovery)
                banner.setImages(discovery).start()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        net_hint.setBadReloadClick(View.OnClickListener { onFirstShow() })


        val windowWidth = context!!.resources.displayMetrics.widthPixels
        // Used only as the Context for dip conversion, falling back to the application instance
        // when the fragment is detached.
        val width = activity ?: context ?: Car300App.instance
        // banner height follows a 690:200 ratio of the width minus 30dp
        val min = ((windowWidth - width.dip(30)) * 1f * 200 / 690).toInt()
        val lp = banner.layoutParams
        lp.height = min
        banner.layoutParams = lp

        BannerHelper.setupBanner(banner, object : BannerImageLoader<BannerInfo.BannerBean>() {
            override fun onItemClick(item: BannerInfo.BannerBean?, bannerView: ImageView) {
                if (item == null) return
                var value: String? = null
                // The analytics event is sent before the link is checked, so a banner without a
                // link still reports its click.
                if (item.event != null && item.event.notNulll()) {
                    value = item.event.value
                    AnalyticsTracker.reportKeyValueEvent(item.event.name, item.event.key, value)

                }
                if (!CommonUtils.isNotEmpty(item.link)) return
                val builder = RouteBuilder.from(context!!)
                        .url(item.link)
                // The event value is passed along with the flag telling whether routing needs a
                // login first.
                builder.routeWithLogin(item.need_login == 1, value)
            }
        })

        recycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycle.adapter = tabAdapter
        tabAdapter.setOnItemClickListener(object : CarFriendTabLabAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Tapping the tab that is already selected reruns onFirstShow on that page's
                // fragment, if the pager has created it.
                if (view_pager.currentItem == position) {
                    findFragmentAt(position)?.onFirstShow()
                }
                view_pager.setCurrentItem(position, false)
                tabAdapter.setSelectedPosition(position)
                val itemWidth = view.width
                val screenWidth = context!!.resources.displayMetrics.widthPixels
                // Centres the tapped tab: with a screen of 1080, an item of 200 and left 700, the
                // strip scrolls 700 - (540 - 100) = 260 px.
                val scrollPx = view.left - (screenWidth / 2 - itemWidth / 2)
                recycle.scrollBy(scrollPx, 0)
            }
        })
        // tabCategory may still be empty here, so the pager starts with zero pages until
        // onFirstShow's response arrives.
        view_pager.adapter = CategoryPagerAdapter(childFragmentManager)

        val currentVersion = CommonUtils.getVersionCode(context)
        // When the app check has not passed, the points icon shows only if the stored version is
        // lower than the current version code.
        if (!AppCheckHelper.isAppCheckPassed) {
            val doVersion = PrefsUtil.getInt(context!!, "car_friend_post_version")
            if (doVersion < currentVersion) {
                iv_send.setImageResource(R.drawable.post_btn_jifen)
            } else {
                iv_send.setImageResource(R.drawable.post_btn)
            }
        } else {
            iv_send.setImageResource(R.drawable.post_btn)
        }
        iv_send.onClick {
            // Saving the current version makes the plain icon stick on later views, once the user
            // has tapped.
            context?.let { PrefsUtil.putInt(it, "car_friend_post_version", currentVersion) }
            iv_send.setImageResource(R.drawable.post_btn)
            LoginManager.startLogin(context, object : ReportableEvent() {
                override fun run() {
                    // The login task is reported only when isSettingOn() returns false.
                    if (!isSettingOn()) TaskReporter.reportTasks("task_login")
                    BlackListChecker.checkBlackList(context, "post_topic") { inBlackList ->
                        if (inBlackList) {
                            requireActivity().startActivity<BlackListActivity>()
                        } else {
                            AnalyticsTracker.reportKeyValueEvent("进入发帖编辑页", "栏目分类", "车友圈列表")
                            if (categoryList.isEmpty()) {//没有缓存分类数据，先去加载
                                loadCategories()
                            } else {
                                openPostActivity()
                            }
                        }
                    }
                }
            }, "车友圈发帖")
        }

        if (pageChangeListener == null) pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A null title becomes the text "null" through Kotlin's nullable toString, so the
                // report still goes out.
                val title = (view_pager.adapter?.getPageTitle(position)).toString()
                AnalyticsTracker.reportKeyValueEvent("资讯栏目", "栏目分类", title)
                val titleSize = tabCategory.size
                // Guards the index because tabCategory can change while pages are still being
                // selected.
                if (position < 0 || titleSize <= position) return
                // The post button is hidden on video and video-sell-car tabs.
                iv_send.setVisible(!tabCategory[position].isVideo && !tabCategory[position].isVideoSellCar)
            }
        }
        view_pager.addOnPageChangeListener(pageChangeListener!!)
    }

    private fun findFragmentAt(position: Int): BaseFragment? {
        // Returns null when no fragment with that tag exists yet or it is not a BaseFragment.
        return childFragmentManager.findFragmentByTag(getSwitcherTag(position)) as? BaseFragment
    }

    // tag FragmentPagerAdapter gives to its page fragments
    private fun getSwitcherTag(id: Int): String {
        // Must match the tag format FragmentPagerAdapter uses, or findFragmentAt finds nothing.
        return "android:switcher:" + view_pager.id + ":" + id
    }

    //加载论坛分类列表
    private fun loadCategories() {
        // A null result means the load failed; only a non-null list is cached and then opens the
        // editor.
        PostCategoryLoader.loadCategories { postCategorysInfo ->
            if (postCategorysInfo == null) {
                showToast("网络开小差了！")
            } else {
                categoryList = postCategorysInfo
                openPostActivity()
            }
        }
    }

    private fun openPostActivity() {
        val size = tabCategory.size
        val pos = view_pager.currentItem
        // If the current page is outside tabCategory, the editor is not opened.
        if (pos < 0 || size <= pos) return
        val bean = tabCategory[view_pager.currentItem]
        // Only isVideo is checked here; the editor receives the cached categories and the current
        // tab's id.
        if (bean.isVideo) return
        val id = bean.id
        requireActivity().startActivity<PostActivity>(
                "categoryList" to categoryList,
                "column_id" to id)
        // Applied right after the start call so the editor slides in from the top.
        activity?.overridePendingTransition(R.anim.down_in, 0)

    }

    private inner class CategoryPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Updates the tab strip first, then lets the pager rebuild from the same tabCategory
         * contents.
         */
        override fun notifyDataSetChanged() {

            if (tabCategory.isEmpty()) {//隐藏
                recycle?.hide()
            } else {
                recycle?.show()
                val adapter = recycle?.adapter as? CarFriendTabLabAdapter
                adapter?.setItems(tabCategory)
            }

            super.notifyDataSetChanged()
        }


        override fun getItem(position: Int): Fragment {
            val cate = tabCategory[position]
            // isVideo is tested first, so a category flagged both ways gets the AAutoListFragment
            // page.
            return if (cate.isVideo) {
                AAutoListFragment.newInstance(cate.id)
            } else if (cate.isVideoSellCar) {
                VideoSellCarListFragment.newInstance(cate.id)
            } else {
                CarFriendListFragment.newInstance(cate.id)
            }
        }

        override fun getCount(): Int {
            return tabCategory.size
        }

        override fun getPageTitle(position: Int): CharSequence? = tabCategory[position].name
    }


    override fun onFirstShow() {
        // Once tabs are loaded, the request is skipped; after a failure the list stays empty, so
        // net_hint's reload click can try again.
        if (tabCategory.isNotEmpty()) {
            return
        }

        loadBanner()

        net_hint.showLoading()

        HttpHelper.newRequest(this)
                .addParam("page", "1")
                .setClient(HttpRequests.getClient())
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParam("module_type", "1")
                .setUrl("topic/list")
                .post(object : HttpHelper.ResultCallback<JsonObjectInfo<InformationInfo>>() {

                    override fun onSuccess(obj: JsonObjectInfo<InformationInfo>) {
                        // A response the helper does not accept as successful goes through
                        // onFailed with the server message.
                        if (!HttpHelper.isSuccess(obj)) {
                            onFailed(obj.msg)
                            return
                        }
                        // Safe calls cover a response that arrives after the view is gone, when
                        // these synthetic views are null.
                        net_hint?.hide()
                        tabCategory.clear()
                        tabCategory.addAll(obj.data.category)
                        val empty = tabCategory.isEmpty()
                        if (!empty) {
                            // Sets the button for the first tab, since a refill does not fire
                            // onPageSelected.
                            iv_send?.setVisible(!tabCategory[0].isVideo && !tabCategory[0].isVideoSellCar)
                        }
                        view_pager?.adapter?.notifyDataSetChanged()
                        // Applies a pending jump to the video-sell-car tab once the tabs exist.
                        selectVideoSellCarTab()
                    }

                    override fun onFailed(msg: String?) {
                        net_hint?.showBadNetView()
                        showToast(msg)
                    }
                })
    }


    /**
     * Delivered on the main thread because both handlers touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(eventType: EventHolder.EventType) {
        when (eventType) {
            EventHolder.EventType.REFRESH_CAR_FRIEND_BANNER -> loadBanner()
            EventHolder.EventType.SHOW_VIDEO_SELL_CAR -> selectVideoSellCarTab()
            else -> {}
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so each view lifetime registers once and
        // unregisters once.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    private fun selectVideoSellCarTab() {
        // Stops when there are no tabs yet or no jump is pending; onFirstShow calls it again after
        // loading.
        if (tabCategory.isEmpty() || !pendingVideoSellCar) return
        val size = tabCategory.size
        for (index in 0 until size) {
            if (tabCategory[index].isVideoSellCar) {
                view_pager.setCurrentItem(index, false)
                tabAdapter.setSelectedPosition(index)
                // The flag clears only when a matching tab is found; otherwise it stays set for a
                // later load.
                pendingVideoSellCar = false
                break
            }
        }
    }

    companion object {
        /**
         * Lives in the companion object, so every instance of this fragment shares it.
         */
        var pendingVideoSellCar: Boolean = false
    }
}
