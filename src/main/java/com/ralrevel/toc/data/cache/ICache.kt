/*
 * Contract for a cacheable value: its key, an optional web fetch and a version number.
 */
package com.ralrevel.toc.data.cache

import java.io.Serializable

interface ICache<out T: Serializable> {

    /**
     * 获取缓存的key
     */
    fun getCacheKey(): String

    /**
     * 获取网络上的信息
     */
    fun getInfoFromWeb(): T?


    /**
     * 获取缓存的版本号
     */
    fun getCacheNewVersion():Long

}
