/*
 * Shows the stored search history of one type as tappable tags and lets the user clear it. The
 * type comes from the "search_type" argument and defaults to QUICK. The list is loaded once in
 * onViewCreated and backs the tag adapter. Tapping a tag saves it again, which moves it to the
 * front of storage, and then passes it to listener. The clear button wipes storage and the local
 * list and hides the views.
 */
package com.ralrevel.toc.module.assess.history.search.history

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.component.DrawableTextView
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.module.assess.history.search.AssessSearchCache
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.makeInvisible
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class AssessHisSearchHisFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated and shared with the adapter; the clear handler empties it.
     */
    private lateinit var history: MutableList<String>
    /**
     * Optional; when it is null, a tap only re-saves the term.
     */
    var listener: SearchHistoryListener? = null
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_assess_search_his, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val searchType = arguments?.getInt("search_type", AssessSearchCache.QUICK) ?: AssessSearchCache.QUICK
        history = AssessSearchCache.loadSearchHistory(context!!, searchType).toMutableList()
        // With no history the top frame is hidden and the method returns before the adapter and
        // the clear handler are set.
        if (history.isEmpty()) {
            makeInvisible(requireView().findViewById<FrameLayout>(R.id.fl_top))
            return
        }
        requireView().findViewById<TagFlowLayout>(R.id.flow_layout).adapter = object : TagAdapter<String>(history) {
            override fun getView(parent: FlowLayout?, position: Int, item: String?): View {
                return TextView(context).apply {
                    text = item
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                    setBackgroundResource(R.drawable.shape_assess_his_search_his_item)
                    setPadding(dp(7), dp(5), dp(7), dp(5))
                    setTextColor(0xFF333333.toInt())
                    textSize = 12F
                    onClick {
                        // The save happens before the callback, so storage is reordered but the
                        // tags shown here keep their order.
                        if (StringUtils.isNotEmpty(item)) AssessSearchCache.saveSearch(this@AssessHisSearchHisFragment.context, searchType, item!!)
                        listener?.onSearch(item)
                    }
                    // Leaves 10dp of space to the right of and below each tag.
                    layoutParams = android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also { it: android.view.ViewGroup.MarginLayoutParams ->
                        it.setMargins(0, 0, dp(10), dp(10))
                    }
                }
            }
        }

        requireView().findViewById<DrawableTextView>(R.id.tv_clear).onClick {
            // Storage, the in-memory list and both views are cleared; the adapter is not notified,
            // so hiding the flow layout is what removes the tags from view.
            AssessSearchCache.clearSearchHistory(context!!, searchType)
            history.clear()
            makeInvisible(requireView().findViewById<FrameLayout>(R.id.fl_top))
            makeInvisible(requireView().findViewById<TagFlowLayout>(R.id.flow_layout))
        }
    }

    // dp to px, measured with the activity, else the fragment context, else the application
    private fun dp(value: Int): Int = (activity ?: context ?: Car300App.instance).dip(value)

    override fun onFirstShow() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
