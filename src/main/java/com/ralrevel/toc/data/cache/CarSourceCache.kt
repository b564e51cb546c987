/*
 * Supplies car source data through the ICache contract, loading it from DataLoader and versioning
 * it by the car_source field of the online cache_version.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CarSourceCache(val context: Context) : ICache<ArrayList<TwoInfo>> {

    override fun getInfoFromWeb(): ArrayList<TwoInfo>? {
        // A null loader result passes the nullable cast as null instead of throwing.
        return DataLoader.getInstance(context).loadCarSource() as ArrayList<TwoInfo>?
    }

    override fun getCacheNewVersion(): Long {
        return DataLoader.getOnlineInfo()?.cache_version?.car_source ?: -1
    }

    override fun getCacheKey(): String = "carSource"
}
