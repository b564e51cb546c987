/*
 * Handles clicks on the coupon link: records an analytics event with a source label, then opens
 * the query's coupon activity link.
 */
package com.ralrevel.toc.module.home

import android.view.View
import com.privetor.data.home.HomeBuyCarQuery
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.nav.RouteBuilder

class CouponLinkClickListener(private val query: HomeBuyCarQuery) : View.OnClickListener {
    override fun onClick(v: View) {
        AnalyticsTracker.reportKeyValueEvent("进入优途福利券", "来源", "首页买车必查")
        // Navigation starts from the clicked view's own context.
        RouteBuilder.from(v.context).open(query.coupon_activity_link)
    }
}
