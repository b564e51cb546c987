package com.ralrevel.toc.module.home.v2

import com.privetor.data.CityInfo
import com.ralrevel.toc.data.home_v2.HomeV2Info

/** 首页子 Fragment 回调 */
interface HomeV2Callback {
    /** 首页数据加载完成 */
    fun onHomeDataLoaded(data: HomeV2Info)

    /** 数据为空 */
    fun onNoData()

    /** 刷新 */
    fun onRefresh()

    /** 城市切换回调 */
    fun onCitySelected(city: CityInfo)
}
