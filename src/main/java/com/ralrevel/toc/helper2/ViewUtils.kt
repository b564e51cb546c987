/*
 * Helpers for local visibility and for a view's top offset inside one of its ancestors.
 */
package com.ralrevel.toc.helper2

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    fun isLocallyVisible(view: View): Boolean {
        val rect = Rect()
        return view.getLocalVisibleRect(rect)
    }

    //获取这个child相对于parent的top偏移，这个方法会处理好相对关系。若parent中间有别的LinearLayout等等也无所谓
    fun getTopOffsetWithin(child: View, parent: ViewGroup): Int {
        var offsetTop = 0
        var v: View = child
        var p = child.parent
        // Adds the top of each view below parent. Example: child top 10 in a layout at top 50
        // inside parent adds 10 in the loop, then 50 on return, giving 60.
        while (p != null
                && p is ViewGroup
                && p != parent) {
            offsetTop += v.top
            v = p
            p = v.parent
        }
        return offsetTop + v.top
    }
}
