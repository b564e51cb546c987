/*
 * Supplies the hot brand list through the ICache contract under the key hotBrands, versioned by
 * the brand field.
 */
package com.ralrevel.toc.data.cache

import android.content.Context
import com.privetor.data.BrandInfo
import com.privetor.data.DataLoader

class HotBrandCache(val context: Context) : ICache<ArrayList<BrandInfo>> {

    override fun getInfoFromWeb(): ArrayList<BrandInfo>? {
        // Reads the hotBrandInfos property of the shared loader rather than calling a load method;
        // a null value passes the nullable cast as null.
        return DataLoader.getInstance(context).hotBrandInfos as ArrayList<BrandInfo>?
    }

    override fun getCacheNewVersion(): Long {
        return DataLoader.getOnlineInfo()?.cache_version?.brand ?: -1
    }

    override fun getCacheKey(): String = "hotBrands"
}
