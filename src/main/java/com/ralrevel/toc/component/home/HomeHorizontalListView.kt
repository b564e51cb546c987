/*
 * Shows a caller-supplied list as a grid, with a small track-and-thumb scroll indicator built in
 * code below the RecyclerView. Callers chain setLayoutRes, setData and setBindViewData, optionally
 * call setRange, then call bindData. bindData picks the grid shape and installs a DataAdapter that
 * inflates layoutRes and passes each item and its Holder to the bind callback. While the list
 * scrolls, the listener adds horizontal deltas to scrollOffset and slides the thumb in proportion
 * to range.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class HomeHorizontalListView<T> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val screenWidth = resources.displayMetrics.widthPixels
    private var recyclerView: RecyclerView
    /**
     * Running sum of horizontal scroll deltas in pixels, changed only by onScrolled and
     * resetScrollOffset.
     */
    private var scrollOffset = 0f
    /**
     * Total content width in pixels as set by the caller; if it is no wider than the screen, the
     * indicator is hidden.
     */
    private var range: Int = 0
    private lateinit var frameLayout: FrameLayout
    private lateinit var mainLine: View
    private var data: List<T>? = null
    private var bindViewData: ((T, Holder) -> Unit)? = null
    @LayoutRes
    private var layoutRes: Int = -1
    /**
     * Width forced on each bound item when it is positive; it stays -1, leaving items untouched,
     * until the horizontal case measures it.
     */
    private var itemWidth: Int = 0

    init {
        orientation = VERTICAL
        /**RecyclerView*/
        recyclerView = recyclerView {
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val offset = range - screenWidth
                    if (offset <= 0) {
                        frameLayout.hide()
                        return
                    } else {
                        frameLayout.show()
                    }
                    //设置滚动头大小
                    mainLine.apply {
                        val params = mainLine.layoutParams
                        // Thumb width is the visible share of the track: with screenWidth 1080, a
                        // 126px track and range 2160, it is 1080 * 126 / 2160 = 63.
                        params.width = screenWidth * frameLayout.layoutParams.width / range
                        layoutParams = params
                    }
                    scrollOffset += dx
                    // Fraction of the scrollable distance covered: with offset 1080 and
                    // scrollOffset 540 this is 0.5, so the thumb moves (126 - 63) * 0.5 = 31.5px
                    // to the right.
                    val percent = scrollOffset / offset
                    val transX = (frameLayout.layoutParams.width - mainLine.layoutParams.width) * percent
                    mainLine.translationX = transX
                }
            })
        }
        recyclerView.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        /**HOME 的滚动条*/
        frameLayout = frameLayout {
            background = ContextCompat.getDrawable(context, R.drawable.button_3px_soild_e5e5e5)!!
            mainLine = view {
                background = ContextCompat.getDrawable(context, R.drawable.button_3px_soild_ff6600)!!
            }
            mainLine.layoutParams = FrameLayout.LayoutParams(dip(25), dip(3))
        }
        // The track is 42dp by 3dp, centred under the list with an 8dp gap; the thumb starts 25dp
        // wide until the first scroll resizes it.
        frameLayout.layoutParams = LinearLayout.LayoutParams(dip(42), dip(3)).apply {
            topMargin = dip(8)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        itemWidth = -1
    }

    /**
     * Call this when the list returns to its start, so the accumulated offset again matches the
     * real position.
     */
    fun resetScrollOffset() {
        scrollOffset = 0f
    }

    fun setRange(range: Int) {
        this.range = range
    }

    fun setData(list: List<T>?): HomeHorizontalListView<T> {
        this.data = list
        return this
    }

    fun setBindViewData(bindViewData: ((T, Holder) -> Unit)): HomeHorizontalListView<T> {
        this.bindViewData = bindViewData
        return this
    }

    fun setLayoutRes(@LayoutRes layoutRes: Int): HomeHorizontalListView<T> {
        this.layoutRes = layoutRes
        return this
    }

    /**
     * Hides the whole view for a null or empty list; otherwise it shows the view and replaces the
     * layout manager and the adapter, so layoutRes must already be set for inflation.
     */
    fun bindData() {
        if (data == null || data!!.isEmpty()) {
            this.hide()
        } else {
            this.show()
            // More than ten items use two horizontal rows that scroll sideways; ten or fewer use a
            // five-column grid that does not scroll vertically.
            if (data!!.size > 10) {
                recyclerView.layoutManager = object : GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                //第一次计算item的宽度
                recyclerView.post(object : Runnable {
                    override fun run() {
                        // Posted so the RecyclerView has a measured width; it fits five items
                        // across, rounded to nearest, so 1000 / 5 + 0.5 = 200.5 gives 200, and the
                        // rebind then applies that width.
                        itemWidth = (recyclerView.width / 5.0f + 0.5).toInt()
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                })

            } else {
                recyclerView.layoutManager = object : GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            }
            recyclerView.adapter = DataAdapter(data!!)
        }
    }

    private inner class DataAdapter(val datas: List<T>) : RecyclerView.Adapter<Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            bindViewData?.invoke(datas[position], holder)
            // The width is overridden only once itemWidth is measured; otherwise the inflated
            // layout's own width stands.
            if (itemWidth > 0) {
                holder.itemView.layoutParams.width = itemWidth
            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Caches views by id, so repeated binds skip findViewById.
         */
        private val viewCache: SparseArray<View> = SparseArray()

        fun <V : View> findView(@IdRes id: Int): V {
            var view: View? = viewCache.get(id)
            if (view == null) {
                view = itemView.findViewById(id)
                viewCache.put(id, view)
            }
            // Unchecked cast: the caller's type argument must match the real view class for that
            // id.
            return view as V
        }

        fun setText(@IdRes id: Int, text: CharSequence): Holder {
            findView<TextView>(id).text = text
            return this
        }
    }
}
