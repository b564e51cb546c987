/*
 * Supplies the cities where selling is enabled, taken from the data field of the loader's response
 * and versioned by sell_car_city.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader

class SellCarCityCache(val context: Context) : ICache<ArrayList<CityInfo>> {

    override fun getInfoFromWeb(): ArrayList<CityInfo>? {
        return DataLoader.getInstance(context).sellEnabledCityList.data as ArrayList<CityInfo>?
    }

    override fun getCacheNewVersion(): Long {
        // Version -1 results when the online info or its cache_version is missing.
        return DataLoader.getOnlineInfo()?.cache_version?.sell_car_city ?: -1
    }

    override fun getCacheKey(): String = "sellCarCitys"

}
