/*
 * Shows the user's reports for one series as tabs, one tab per report tag. initData fetches the
 * tag list for the series_id extra and adds it to tagList. setupTabs then installs a ViewPager
 * adapter that creates one MyReportListFragment per tag, passing the series id and that tag's
 * orderType. onContentReady sets the title bar, shows the optional tip and wires the reload button
 * to initData. tagList is the state the adapter reads for titles, items and count, so it must be
 * filled before setupTabs attaches the adapter.
 */
package com.ralrevel.toc.module.find.video

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.my_report.MyReportTagInfo
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.android.material.tabs.TabLayout

class MyReportActivity : NewBaseActivity() {

    /**
     * Read lazily from the launching intent and may be null when the extra is absent; it goes to
     * the tag request unchanged and to the fragments as "" through orEmpty.
     */
    private val seriesId by lazy {
        intent.getStringExtra("series_id")
    }

    private val tagList = arrayListOf<MyReportTagInfo.TagInfo>()

    override fun getLayoutResId(): Int = R.layout.activity_my_report

    override fun onContentReady() {
        setupTitleBar("我的Acme报告", R.drawable.left_arrow, 0)

        val onlineInfo = DataLoader.getOnlineInfo()
        // A null videoSell or orderListTips yields null, which isNullOrEmpty treats like an empty
        // tip, so the tip view is hidden in both cases.
        val tip = onlineInfo.videoSell?.orderListTips
        if (tip.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_tip).hide()
        } else {
            findViewById<TextView>(R.id.tv_tip).show()
            findViewById<TextView>(R.id.tv_tip).text = tip
        }

        findViewById<TextView>(R.id.reload).setOnClickListener {
            initData()
        }
    }

    override fun initData() {
        HttpHelper.newRequest(this)
            .param("series_id", seriesId)
            .params(ApiClient.commonParams())
            .path("video_car/report_tag_list")
            .get(object : HttpHelper.ResultCallback<JsonObjectInfo<MyReportTagInfo>>() {
                override fun onSuccess(result: JsonObjectInfo<MyReportTagInfo>?) {
                    // result?.msg allows for a null result here; in that case the toast gets a
                    // null message, and the network-error layout is shown without touching the
                    // tabs.
                    if (!HttpHelper.isSuccess(result)) {
                        ToastUtil.show(this@MyReportActivity, result?.msg)
                        findViewById<RelativeLayout>(R.id.bad_network).show()
                        return
                    }
                    findViewById<RelativeLayout>(R.id.bad_network).hide()
                    // The !! relies on isSuccess having passed; an empty list shows the no-data
                    // view and builds no tabs.
                    val list = result!!.data.list
                    if (list.isEmpty()) {
                        findViewById<View>(R.id.no_data).show()
                        val tvMain = findViewById<TextView>(R.id.tv_main)
                        tvMain.text = "没有匹配到相关的报告哦"
                        return
                    } else {
                        tagList.addAll(list)
                        setupTabs()
                    }
                }

                override fun onFailed(errMsg: String?) {
                    findViewById<RelativeLayout>(R.id.bad_network).show()
                }
            })
    }

    private fun setupTabs() {
        findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        // Two or three tags split the width equally in fixed mode, so 3 tags get a third each; one
        // tag or four or more are centred and scrollable.
        if (tagList.size > 1 && tagList.size <= 3) {
            findViewById<TabLayout>(R.id.tab_layout).tabGravity = TabLayout.GRAVITY_FILL
            findViewById<TabLayout>(R.id.tab_layout).tabMode = TabLayout.MODE_FIXED
            // tab等分排列
        } else {
            findViewById<TabLayout>(R.id.tab_layout).tabGravity = TabLayout.GRAVITY_CENTER
            findViewById<TabLayout>(R.id.tab_layout).tabMode = TabLayout.MODE_SCROLLABLE
            // 可以滚动
        }
        findViewById<ViewPager>(R.id.view_pager).adapter = ReportPagerAdapter(supportFragmentManager)
        // A limit of size minus one keeps every page alive once created; with 3 tags the limit is
        // 2, so switching tabs never destroys a list fragment.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = tagList.size - 1
        // Tab labels come from getPageTitle, so tab order matches tagList order.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
    }

    private inner class ReportPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence? {
            val info = tagList[position]
            return info?.title
        }

        override fun getItem(position: Int): Fragment {
            val info = tagList[position]
            val orderType = info?.orderType
            // Each page's fragment gets only the series id and the tag's orderType; a null
            // orderType ends up as "" when the fragment reads its arguments.
            return MyReportListFragment.newInstance(seriesId.orEmpty(), orderType)
        }

        override fun getCount(): Int {
            return tagList.size
        }

    }

}
