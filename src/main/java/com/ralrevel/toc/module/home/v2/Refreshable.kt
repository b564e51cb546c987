package com.ralrevel.toc.module.home.v2

/** 支持刷新的 Fragment 接口 */
interface Refreshable {
    /**
     * refreshTabAt calls this only on fragments that are added and not detached.
     */
    fun refreshData()
}
