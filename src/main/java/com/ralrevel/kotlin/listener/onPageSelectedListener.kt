/*
 * Adapts ViewPager page-change callbacks to a single lambda: only page selection is forwarded,
 * with its position, while scroll events are ignored.
 */
package com.ralrevel.kotlin.listener

import androidx.viewpager.widget.ViewPager

open class onPageSelectedListener(val selected:(Int)->Unit):ViewPager.OnPageChangeListener{
    override fun onPageScrollStateChanged(status: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        selected(position)
    }
}
