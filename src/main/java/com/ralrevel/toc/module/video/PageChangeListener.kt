package com.ralrevel.toc.module.video

/**
 * VideoLayoutManager 的翻页回调
 */
interface PageChangeListener {
    /** A page settled; isLast when it is the last one loaded. */
    fun onPageSelected(position: Int, isLast: Boolean)

    /** The page left; isNext when the user moved on to the next one. */
    fun onPageReleased(isNext: Boolean, position: Int)
}
