/*
 * Cache entry under the "lightSpotConfig" key whose web fetch always returns null.
 */
package com.ralrevel.toc.data.cache

import com.privetor.data.DataLoader
import com.privetor.data.TwoInfo

class LightSpotConfigCache : ICache<ArrayList<TwoInfo>> {
	override fun getCacheKey(): String {
		return "lightSpotConfig"
	}

	override fun getInfoFromWeb(): ArrayList<TwoInfo>? = null

	/**
	 * The version comes from highlight_config, or -1 when online info or any field on the way is
	 * null.
	 */
	override fun getCacheNewVersion(): Long = DataLoader.getOnlineInfo()?.cache_version?.highlight_config
			?: -1L
}
