/*
 * Picks the home city as the stored name, else the loader's initial city, else "全国", saves it
 * back, and builds a CityInfo from it.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Context
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.ralrevel.toc.util.StringUtils

fun Context.loadHomeCity(): CityInfo {
    val dataLoader = DataLoader.getInstance(this)
    var cityName = dataLoader.load(this, "HomeLeftTopCityName", "")
    if (StringUtils.isEmpty(cityName)) {
        cityName = dataLoader.getInitCity()
    }
    if (StringUtils.isEmpty(cityName)) {
        cityName = "全国"
    }
    dataLoader.save(this, "HomeLeftTopCityName", cityName)

    return CityInfo().apply {
        setCityName(cityName)
        id = Data.getCityID(cityName)
        // Both province lookups read the id set on the line above, so that assignment must come
        // first.
        provinceName = Data.getCityProvinceName(this.id)
        provinceId = Data.getCityProvinceID(this.id)
    }
}
