/*
 * Supplies the country list, preferring the cache over the server. loadCountries works on a
 * background thread, where getCachedCountries refreshes the shared countries list from the cache.
 * Only if that list is empty does fetchCountries ask the server, wrap each entry in a TwoInfo,
 * store the list in countries and in the cache, and pass it on. The callback gets null when the
 * response fails, lacks data or has an empty list.
 */
package com.ralrevel.toc.helper2

import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.TwoInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.cache.CountryCache
import com.ralrevel.toc.data.cache.CountryInfo
import com.ralrevel.toc.data.cache.ICache
import org.jetbrains.anko.doAsync

object CountryRepository {

    var countries: ArrayList<TwoInfo> = arrayListOf()
    /**
     * Created on the first cache read, so fetchCountries writes to the cache only if that read has
     * already happened.
     */
    private var countryCache: ICache<ArrayList<TwoInfo>>? = null

    /**
     * 在后台线程读取国家列表，缓存为空时从服务器获取，结果通过回调传递
     */
    @JvmStatic
    @JvmOverloads
    fun loadCountries(callback: ((ArrayList<TwoInfo>?) -> Unit)? = null) {
        doAsync {
            val cached = getCachedCountries()
            if (cached.isEmpty()) {
                fetchCountries { result ->
                    callback?.invoke(result)
                }
            } else {
                callback?.invoke(cached)
            }
        }
    }

    @JvmStatic
    private fun getCachedCountries(): ArrayList<TwoInfo> {
        if (countryCache == null) {
            countryCache = CountryCache()
        }
        // The in-memory list serves as the default, and a null result becomes an empty list so
        // loadCountries can test isEmpty.
        countries = CacheHelper.getCachedOrDefault(countries, countryCache!!) ?: arrayListOf()
        return countries
    }

    @JvmStatic
    private fun fetchCountries(callback: (ArrayList<TwoInfo>?) -> Unit) {
        HttpHelper.newRequest(this)
            .params(ApiClient.commonParams())
            .buildUrl("util/car/country")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<CountryInfo>>() {
                override fun onSuccess(o: JsonObjectInfo<CountryInfo>?) {
                    val info = o
                    if (!HttpHelper.isSuccess(info) || info!!.data == null) {
                        callback(null)
                        return
                    }
                    val list = info.data!!.list
                    if (list.isNullOrEmpty()) {
                        callback(null)
                        return
                    }
                    val countryList = arrayListOf<TwoInfo>()
                    for (temp in list) {
                        // Each entry becomes the first value of a TwoInfo, with null as the
                        // second.
                        val two = TwoInfo(temp, null)
                        countryList.add(two)
                    }
                    countries = countryList
                    if (countryCache != null) {
                        CacheHelper.saveCache(countryList, countryCache!!)
                    }
                    callback(countryList)
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    callback(null)
                }
            })
    }
}
