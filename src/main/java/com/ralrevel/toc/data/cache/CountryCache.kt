/*
 * Cache entry under the "country" key that never fetches from the web and reads its version from
 * online info.
 */
package com.ralrevel.toc.data.cache

import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class CountryCache : ICache<ArrayList<TwoInfo>> {

    override fun getCacheKey(): String = "country"

    override fun getInfoFromWeb(): ArrayList<TwoInfo>? = null

    /**
     * Any null along the chain yields -1.
     */
    override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.country ?: -1L
}
