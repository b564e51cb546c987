/*
 * Supplies car level data under the key carLevel, versioned by the all_series_level field rather
 * than one named after the key.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CarLevelCache(val context: Context) : ICache<ArrayList<TwoInfo>> {

    override fun getInfoFromWeb(): ArrayList<TwoInfo>? {
        return DataLoader.getInstance(context).loadCarLevel() as ArrayList<TwoInfo>?
    }

    override fun getCacheNewVersion(): Long {
        // Yields -1 when any link in the online info chain is null.
        return DataLoader.getOnlineInfo()?.cache_version?.all_series_level ?: -1
    }

    override fun getCacheKey(): String = "carLevel"
}
