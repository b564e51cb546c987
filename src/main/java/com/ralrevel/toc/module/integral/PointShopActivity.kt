/*
 * Runs the points shop screen. It loads shop data on every start, signs the user in automatically
 * when the response says they have not signed in, and fills the header, a horizontal coupon list
 * and a tabbed pager of goods pages. The pager adapter rebuilds its pages from the server's filter
 * list, and each data change re-sizes the tabs and resets per-page observers. Those observers
 * watch each page's list and adjust a minimum height so the scrolling layout fits the selected
 * page. Whether the user has signed in is kept as a Boolean in the tag of the points TextView.
 */
package com.ralrevel.toc.module.integral

import android.content.Intent
import android.database.DataSetObserver
import android.os.Build
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.api.ApiClient
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.PointShopInfo
import com.privetor.data.integral.RegisterInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.UiHelper
import com.ralrevel.toc.component.itemdec.FullItemDecoration
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.branerio.library.RefreshLayout
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_point_shop_2.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PointShopActivity : NewBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_point_shop_2
    }

    override fun onContentReady() {

        initHeader()

        net_hint.setBadReloadClick(View.OnClickListener { reload() })

        tv_register.onClick {
            LoginManager.loginWithAction(this@PointShopActivity,"积分商城签到赚积分按钮") {
                AnalyticsTracker.reportKeyValueEvent("进入签到赚积分页面","来源","积分商城签到赚积分按钮")
                val intent = Intent(this@PointShopActivity, SignInActivity::class.java)
                // The tag holds the sign-in state set by applyInfo or handleSignIn; while it is
                // still unset it counts as false, so the sign-in screen is asked to sign in
                // automatically.
                intent.putExtra("auto_signin", !((tv_point.tag ?: false) as Boolean))
                intent.putExtra("from", "PointShopActivity")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }

        tv_point_detail.onClick {
            LoginManager.loginWithAction(this@PointShopActivity,"积分商城积分明细按钮") {
                AnalyticsTracker.reportKeyValueEvent("进入积分明细","来源","积分商城积分明细按钮")
                startActivity<PointDetailActivity>()
            }
        }
        tv_coupon_detail.onClick {
            LoginManager.requireLogin(this@PointShopActivity) {
                Tracker().putParam("来源","我的优惠券").onEvent("进入我的优惠券")
                startActivity<MyCouponActivity>()
            }
        }
        tv_my_change.onClick {
            LoginManager.loginWithAction(this@PointShopActivity,"积分商城我的兑换按钮") {
                AnalyticsTracker.reportKeyValueEvent("进入我的兑换","来源","积分商城我的兑换按钮")
                startActivity<MyChangeActivity>()
            }
        }

        view_pager_point.adapter = PointPagerAdapter()
        // Re-sizes the tabs each time the page list changes. It either spreads spare screen width
        // across fixed tabs or falls back to scrollable tabs with fixed padding.
        view_pager_point.adapter?.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                tab_layout_point.tabMode = TabLayout.MODE_FIXED
                val width = resources.displayMetrics.widthPixels
                val tabCount = tab_layout_point.tabCount
                // With one tab the divisor below (tabCount * 2 - 2) would be zero, so sizing is
                // skipped for zero or one tab.
                if (tabCount < 2) {
                    return
                }
                var measureWidth = 0
                for (index in 0 until tabCount) {
                    tab_layout_point.getTabAt(index)?.view?.apply {
                        // A zero spec on both axes is UNSPECIFIED, which gives each tab's natural
                        // width.
                        measure(0, 0)
                        measureWidth += measuredWidth
                    }
                }

                // Spare width per tab side, rounded. For example, a width of 1080 px with 3 tabs
                // measuring 600 px in total gives (480 / 4 + 0.5) = 120.
                val averageExtra = ((width - measureWidth) / (tabCount * 2f - 2) + 0.5f).toInt()
                val padding = dip(15)
                // When the spare space is smaller than 15dp of padding, the tabs cannot share the
                // width comfortably, so the strip becomes scrollable instead.
                if (padding > averageExtra) {
                    tab_layout_point.tabMode = TabLayout.MODE_SCROLLABLE
                    for (index in 0 until tabCount) {
                        tab_layout_point.getTabAt(index)?.view?.apply {
                            ViewCompat.setPaddingRelative(this,padding,0,padding,0)
                        }
                    }
                }else {
                    for (index in 0 until tabCount) {
                        tab_layout_point.getTabAt(index)?.view?.apply {
                            val layoutParams = layoutParams
                            // In the example above, each tab becomes its measured width plus 120
                            // px.
                            layoutParams.width = measuredWidth + averageExtra
                        }
                    }
                    view_pager_point.requestLayout()
                }
            }
        })
        tab_layout_point.setupWithViewPager(view_pager_point)
        tab_layout_point.addOnTabSelectedListener(PointShopTabListener())

        rv_coupon_list.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        // Width for about three and a half cards on screen. For example, 1080 / 3.5 + 0.5 gives
        // 309 px.
        val itemWidth = (resources.displayMetrics.widthPixels / 3.5f + 0.5).toInt()
        rv_coupon_list.addItemDecoration(FullItemDecoration(dip(15)))
        rv_coupon_list.adapter = RBAdapter<PointShopInfo.GoodsBean>(this)
                .setLayoutId(R.layout.item_point_shop_coupon)
                .setConverter { holder, data ->
                    val goodsBean = data as PointShopInfo.GoodsBean
                    // Each card's width is forced here, because the item layout's own width is not
                    // used.
                    holder.itemView.layoutParams.width = itemWidth
                    val imageView = holder.getView<ImageView>(R.id.iv_icon)
                    imageView.loadCircleImage(goodsBean.small_pic)
                    holder.setText2(R.id.tv_remain,"还剩${goodsBean.count ?: 0}张")
                    holder.setText2(R.id.tv_coupon_info,goodsBean.name)
                    holder.setText2(R.id.tv_score,goodsBean.cost + "积分")
                    val actionView = holder.getView<TextView>(R.id.tv_action)
                    // Only status 1 shows the orange exchange button. Any other value shows the
                    // grey sold-out style, but the card still opens the detail page when tapped.
                    if (goodsBean.status == 1) {
                        actionView.text = "马上兑"
                        actionView.setBackgroundResource(R.drawable.button_24dp_orange)
                    }else {
                        actionView.text = "已抢光"
                        actionView.setBackgroundResource(R.drawable.button_17dp_cccccc)
                    }
                    holder.itemView.setOnClickListener {
                        AnalyticsTracker.reportKeyValueEvent("进入积分商城商品详情页","来源","积分商城")
                        startActivity<GoodsDetailActivity>("id" to goodsBean.id, "title" to "优惠券详情")
                    }
                }

    }

    /**
     * Reloading in onStart also refreshes the score and sign-in state after returning from the
     * sign-in, detail or exchange screens.
     */
    override fun onStart() {
        super.onStart()
        reload()
    }

    /**
     * Shows the loading state, then fetches the shop info. A failure shows the retry view, which
     * calls this method again.
     */
    private fun reload() {
        net_hint.showLoading()
        HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/market/info")
                .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<PointShopInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<PointShopInfo>?) {
                        handleInfo(info)
                    }

                    override fun onFailed(msg: String?) {
                        net_hint.showBadNetView()
                        showToast(msg)
                    }
                })
    }

    /**
     * Handles the shop response. A failed response shows the retry view. Otherwise it may start a
     * sign-in and then fills the UI.
     */
    private fun handleInfo(info: JsonObjectInfo<PointShopInfo>?) {
        if (!HttpHelper.isSuccess(info)) {
            showToast(info?.msg)
            net_hint.showBadNetView()
            return
        }
        hide(net_hint)
        // Only reached after isSuccess passed, so info is treated as non-null.
        val shopInfo = info!!.getData()
        val userInfo = shopInfo.user_info
        if (userInfo != null && !userInfo.isHas_signin) {
            // The sign-in request runs while applyInfo fills the UI. Its own response later
            // overwrites the points text and sets the tag to true.
            signIn()
        }
        applyInfo(shopInfo)
    }

    private fun initHeader() {
        // 全透明状态栏
        UiHelper.setStatusBarTransparent(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 黑色字体
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        ic_finish.onClick {
            finish()
        }

        // The header spans the transparent status bar plus a 48dp bar. The guideline is moved to
        // the same height so the content starts below it.
        val height = dip(48) + UiHelper.getStatusBarHeight(this)
        rl_header.layoutParams.height = height
        guideline_top.setGuidelineBegin(height)

        // Fades the header from transparent white to opaque white as the app bar collapses, with
        // the fraction clamped to 0..1. For example, an offset of -150 with a 300 px header image
        // gives 0.5, which is a half-opaque white.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val evaluate = ArgbEvaluatorCompat.getInstance().evaluate(
                    max(0f, min(abs(verticalOffset) / iv_head_bg.height.toFloat(), 1f)),
                    0x00ffffff, 0xffffffff.toInt())
            rl_header.setBackgroundColor(evaluate)
        })

        tv_right.onClick {
            // The rules page address is built from the server base URL returned by DataLoader.
            val serviceURL = DataLoader.getServerURL() + "/h5pages/H5pages/scoreRulePer"
            startActivity<SimpleWebViewActivity>("url" to serviceURL)
        }
    }

    /**
     * The request only overrides onSuccess, so a failed sign-in is not reported to the user.
     */
    private fun signIn() {
        HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/User_authorized/signin")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<RegisterInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<RegisterInfo>?) {
                        handleSignIn(info)
                    }
                })
    }

    private fun handleSignIn(info: JsonObjectInfo<RegisterInfo>?) {
        if (!HttpHelper.isSuccess(info)) {
            // do not show toast
            return
        }
        val signIn = info!!.getData()
        tv_point.text = "${signIn.total_score}"
        // Marks the user as signed in, so the sign-in button later opens the sign-in screen
        // without automatic sign-in.
        tv_point.tag = true
        TaskReporter.showToast("${signIn.taskName}\n积分+${signIn.add_score}")
        AnalyticsTracker.reportKeyValueEvent("签到成功","来源","积分商城")
    }

    /**
     * Fills the UI from one shop response. Missing user info shows "--", and missing titles fall
     * back to fixed default text.
     */
    private fun applyInfo(shopInfo: PointShopInfo) {
        if (shopInfo.user_info == null) {
            tv_point.text = "--"
            tv_coupon.text = "--"
        }else {
            val userInfo = shopInfo.user_info!!
            tv_point.text = userInfo.total_score ?: "--"
            tv_coupon.text = userInfo.total_coupon ?: "--"
            // Stores the server's sign-in flag for the sign-in button to read.
            tv_point.tag = userInfo.isHas_signin
        }
        tv_coupon_title.text = shopInfo.coupon_info?.title ?: "积分换优惠券"
        tv_coupon_sub.text = shopInfo.coupon_info?.subTitle ?: "积分越多，实惠越多！"
        tv_point_title.text = shopInfo.goods_info?.title ?: "积分换礼品"
        tv_point_sub.text = shopInfo.goods_info?.subTitle ?: "积分越多，礼品越高级哦~"

        val adapter = rv_coupon_list.adapter as RBAdapter<PointShopInfo.GoodsBean>
        // A missing coupon list is replaced with an empty one, which clears the cards.
        adapter.setData(shopInfo.coupon ?: emptyList<PointShopInfo.GoodsBean>())

        // Set again on each load so the click opens the questionnaire URL from the latest
        // response.
        tv_questionnaire.onClick {
            startActivity<SimpleWebViewActivity>("url" to shopInfo.questionnaire_url)
        }

        val goodsFilterScores = shopInfo.goods_filter_score
        val pagerAdapter = view_pager_point.adapter as PointPagerAdapter
        // Triggers notifyDataSetChanged, which rebuilds the tabs, re-sizes them and resets the
        // page observers.
        pagerAdapter.setGoodsFilterScores(goodsFilterScores)
    }

    /**
     * Builds one goods-list page per filter score. It also keeps the scrolling layout's minimum
     * height matched to the selected page's list through RecyclerView data observers, with one
     * observer per page position.
     */
    private inner class PointPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * Maps a page position to the observer registered on that page's list adapter, so it can
         * be unregistered when the pages change.
         */
        private val observers = SparseArray<PageContentObserver>()
        /**
         * The adapter's own copy of the filter list. It decides the page count, the page titles
         * and each page's argument.
         */
        private val goodsFilterScores = mutableListOf<PointShopInfo.GoodsFilterScore>()

        /**
         * Runs during construction, which happens after the layout is set, so the ViewPager can be
         * found by id here.
         */
        init {
            val listener = object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // A fragment or view that is not created yet is skipped. Its observer is
                    // attached the next time the page is selected or the data changes.
                    val fragment = findFragment(position) ?: return
                    val fragmentView = fragment.view ?: return
                    attachObserver(fragmentView, position)
                    // Height fitting waits while the list fragment is loading. The observer
                    // attached above re-fits the height once that list's data changes.
                    if (fragment is PointListFragment && !fragment.isLoading) {
                        fitRecyclerHeight(fragmentView)
                    }
                }
            }
            findViewById<ViewPager>(R.id.view_pager_point).addOnPageChangeListener(listener)
            registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    // Detaches all old observers before the pages are rebuilt, so stale pages stop
                    // adjusting the height.
                    for (index in 0 until observers.size()) {
                        val fragmentView = findFragment(observers.keyAt(index))?.view ?: continue
                        val adapter = findRefreshLayout(fragmentView)?.getRecyclerView()?.adapter ?: continue
                        try {
                            // RecyclerView adapters throw IllegalStateException when an observer
                            // is not registered. Here the exception is printed and the loop
                            // continues.
                            adapter.unregisterAdapterDataObserver(observers.valueAt(index))
                        } catch (ise: IllegalStateException) {
                            ise.printStackTrace()
                        }
                    }
                    observers.clear()
                    val viewPager = findViewById<ViewPager>(R.id.view_pager_point)
                    // Runs the selection logic again so the current page gets a fresh observer and
                    // height fit after the change.
                    listener.onPageSelected(viewPager.currentItem)
                }
            })
        }

        private fun findFragment(position: Int): androidx.fragment.app.Fragment? {
            // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>",
            // so this finds an existing page without keeping references to it.
            return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager_point}:$position")
        }

        /**
         * try to find refreshLayout
         */
        private fun findRefreshLayout(root: View): RefreshLayout? {
            // Returns null when the page has no view tagged "refreshLayout", and callers then skip
            // that page.
            return root.findViewWithTag("refreshLayout")
        }

        private fun attachObserver(fragmentContent: View, position: Int) {
            val refreshLayout = findRefreshLayout(fragmentContent) ?: return
            // Only one observer is kept per position, so selecting the same page again does not
            // register a second one.
            if (observers.get(position) == null) {
                val observer = PageContentObserver(position)
                observers.put(position, observer)
                val recyclerView = refreshLayout.getRecyclerView()
                try {
                    // Registering the same observer twice throws IllegalStateException, which is
                    // caught and printed here.
                    recyclerView.adapter?.registerAdapterDataObserver(observer)
                } catch (ise: IllegalStateException) {
                    ise.printStackTrace()
                }
            }
        }

        private fun fitRecyclerHeight(fragmentContent: View) {
            val refreshLayout = findRefreshLayout(fragmentContent) ?: return
            val recyclerView = refreshLayout.getRecyclerView()
            // Measuring is posted so it runs after the pending layout pass.
            recyclerView.post {
                recyclerView.measure(0, 0)
                val screenHeight = window.decorView.height
                val spaceHeight = screenHeight - recyclerView.measuredHeight
                Log.i("PointShopActivity", "setMinHeight: ${recyclerView.measuredHeight} ... $spaceHeight")
                // The minimum height is the window height minus the list height, floored at zero.
                // For example, 2000 - 1500 gives 500, and 2000 - 2400 gives 0.
                val minHeight = if (spaceHeight < 0) 0 else spaceHeight
                findViewById<ConstraintLayout>(R.id.constraint).minimumHeight = minHeight
            }
        }

        /**
         * Copies the incoming list so later changes to the caller's list do not affect the pages.
         * Null gives zero pages.
         */
        fun setGoodsFilterScores(goodsFilterScores: List<PointShopInfo.GoodsFilterScore>?) {
            this.goodsFilterScores.clear()
            if (goodsFilterScores != null) {
                this.goodsFilterScores.addAll(goodsFilterScores)
            }
            notifyDataSetChanged()
        }

        /**
         * Called only when no fragment with this position's tag exists yet, so an existing page
         * keeps its old filter argument.
         */
        override fun getItem(position: Int): Fragment =
                PointListFragment.newInstance(goodsFilterScores[position])

        override fun getCount(): Int = goodsFilterScores.size

        override fun getPageTitle(position: Int): CharSequence? = goodsFilterScores[position].title

        /**
         * Re-fits the height when a page's list data changes, but only while that page is the one
         * selected in the pager.
         */
        private inner class PageContentObserver(private val position: Int) : RecyclerView.AdapterDataObserver() {

            override fun onChanged() {
                val currentItem = findViewById<ViewPager>(R.id.view_pager_point).currentItem
                if (currentItem != position) {
                    return
                }
                val fragmentView = findFragment(position)?.view ?: return
                fitRecyclerHeight(fragmentView)
            }
        }
    }

}
