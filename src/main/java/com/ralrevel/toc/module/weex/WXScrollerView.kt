/*
 * A Weex container whose host view is a NestedScrollView wrapping a single FrameLayout, and that
 * FrameLayout is the real view that holds child components. After each global layout of the
 * FrameLayout, a breadth-first search collects the NestedScrollingChild views below it and applies
 * the current nestedScrollable flag to them. The JS method and the nestedScrollable prop store a
 * new flag and apply it at once to the views already collected. The layout listener added in
 * initComponentHostView is removed in destroy.
 */
package com.ralrevel.toc.module.weex

import android.content.Context
import android.os.Build
import android.support.annotation.Keep
import androidx.core.view.NestedScrollingChild
import androidx.core.widget.NestedScrollView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.taobao.weex.WXSDKInstance
import com.taobao.weex.annotation.Component
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.dom.WXDomObject
import com.taobao.weex.ui.component.WXComponentProp
import com.taobao.weex.ui.component.WXVContainer

import java.util.LinkedList

@Keep
@Component(lazyload = false)
class WXScrollerView(instance: WXSDKInstance?, dom: WXDomObject?, parent: WXVContainer<*>?) : WXVContainer<NestedScrollView>(instance, dom, parent), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Because this is a set, repeated searches after each layout never add a view twice. No entry
     * is ever removed, so views that are detached later stay in the set.
     */
    private val nestedScrollList:HashSet<NestedScrollingChild> =  HashSet()
    private var nestedScrollable:Boolean = true
    /**
     * Lazy, so it is built with the component's context on first use, from initComponentHostView
     * or getRealView.
     */
    private val layout:FrameLayout by lazy { FrameLayout(context)}

    override fun onGlobalLayout() {
        findNestScrollingChild(layout)
        Log.i("WXScrollerView", "onGlobalLayout: ${nestedScrollList.size}")
        nestedScrollList.forEach {
            it.isNestedScrollingEnabled = nestedScrollable
        }
    }

    // Breadth-first search for nested scrolling children below root
    private fun findNestScrollingChild(root: View?) {
        if (root != null) {
            val list = LinkedList<View>()
            list.addLast(root)
            while (!list.isEmpty()) {
                val first = list.first
                // The search does not go below a NestedScrollingChild, so scrolling children
                // inside another one are never collected.
                if (first is NestedScrollingChild) {
                    Log.i("WXScrollerView", first.toString())
                    nestedScrollList.add(first)
                } else if (first is ViewGroup) {
                    val childCount = first.getChildCount()
                    for (i in 0 until childCount) list.addLast(first.getChildAt(i))
                }
                // The head is dropped only after its children are queued. For example, a root with
                // children A and B leaves [A, B] for the next rounds.
                list.pollFirst()
            }
        }
    }

    override fun initComponentHostView(context: Context): NestedScrollView {
        Log.i("WXScrollerView", "initComponentHostView: $realView")
        val view = NestedScrollView(context)
        view.isNestedScrollingEnabled = true
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.addView(layout,params)
        layout.viewTreeObserver.addOnGlobalLayoutListener(this)
        return view
    }

    /**
     * Children are placed in the FrameLayout instead of the NestedScrollView, because a
     * NestedScrollView accepts only one direct child.
     */
    override fun getRealView(): ViewGroup = layout

    @JSMethod(uiThread = true)
    fun setNestedScrollable(nestedScrollable: Boolean) {
        this.nestedScrollable = nestedScrollable
        nestedScrollList.forEach {
            it.isNestedScrollingEnabled = this.nestedScrollable
        }
    }

    @WXComponentProp(name = "nestedScrollable")
    fun setNestedScrollable(enable: String) {
        // toBoolean returns true only for "true" in any letter case, and every other text turns
        // nested scrolling off.
        setNestedScrollable(enable.toBoolean())
    }

    override fun destroy() {
        // removeOnGlobalLayoutListener exists only from API 16, so older versions call
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else {
            layout.viewTreeObserver.removeGlobalOnLayoutListener(this)
        }
        super.destroy()
    }
}
