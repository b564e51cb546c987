/*
 * Supplies the car colour list to the ICache contract: fresh data from the shared DataLoader, a
 * version from its online info, and a fixed storage key.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CarColorCache(val context: Context) : ICache<ArrayList<TwoInfo>> {

    override fun getInfoFromWeb(): ArrayList<TwoInfo>? {
        return DataLoader.getInstance(context).loadCarColor() as ArrayList<TwoInfo>?
    }

    override fun getCacheNewVersion(): Long {
        // Yields -1 when the online info, its cache_version or the car_color field is null.
        return DataLoader.getOnlineInfo()?.cache_version?.car_color ?: -1
    }

    override fun getCacheKey(): String {
        return "carColor"
    }
}
