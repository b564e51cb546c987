package com.ralrevel.toc.module.home.v2

/** 顶部可见性变化监听 */
interface VisibilityListener {
    /**
     * @param isAtTop 是否位于顶部
     */
    fun onTopVisibilityChanged(isAtTop: Boolean)
}
