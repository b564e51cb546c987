/*
 * Opens the floor-price web view for a ranked car series, passing the series id and name and the
 * calling screen, and adds a complaint tab flag only for LeseRank entries.
 */
package com.ralrevel.toc.module.home.v2.module.new_car

import android.content.Context
import android.content.Intent
import com.ralrevel.toc.data.home_v2.HomePickCar
import com.ralrevel.toc.data.home_v2.HomeRank
import com.ralrevel.toc.helper2.WebLinkHelper

/**
 * 车型排行跳转封装
 */
fun openRankPage(context: Context, rank: HomeRank) {
    val intent = Intent()
    if (rank is HomePickCar.LeseRank) {
        intent.putExtra("h5_tab", "complaint")
    }
    intent.putExtra("series", rank.seriesId)
    intent.putExtra("series_name", rank.seriesName)
    intent.putExtra("last_class_name", "HomeFragment")
    WebLinkHelper.openFloorPriceWebView(context, intent)
}
