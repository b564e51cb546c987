/*
 * Shows a list split into pages: a swipeable pager where each page is a non-scrolling grid of rows
 * × columns items, with a row of indicator images below it and an optional empty view. Callers
 * configure rows, columns, data, item layout, binder and placeholder through chained setters, then
 * call refresh or setData; nothing is built until then. GridPagerAdapter slices the data for each
 * page into an ItemAdapter, which inflates the item layout and passes each item and its Holder to
 * the binder. Page changes reach onPageSelected, which moves the selected indicator to the current
 * page's slot.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * 分页显示列表内容
 * 内部有一个ViewPager，每页是一个RecyclerView
 */
class PagerListView<T> @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    /*行数*/
    private var rows: Int = 2
    /*列数*/
    private var columns: Int = 4

    /**
     * Read live by both adapters, so replacing it only takes effect once the pager recreates its
     * pages.
     */
    private var datas: List<T>? = null
    /**
     * -1 means no layout set; in that case pages get no item adapter and stay empty.
     */
    private var itemLayoutRes = -1
    private var bindViewData: ((T, Holder) -> Unit)? = null
    /**
     * Uses the measuring subclass so the pager, added with WRAP_CONTENT height, takes the height
     * of its tallest page.
     */
    val viewPager: ViewPager = MeasuringViewPager(context)
    private val indicatorLayout: LinearLayout
    private var emptyView: View? = null

    /**
     * Only a holder for margins: left and right are applied to each indicator, while top and
     * bottom become padding on the whole indicator row.
     */
    private var indicatorMargins: ViewGroup.MarginLayoutParams
    /**
     * -1 means no indicator image; rebuildIndicators then adds no indicators at all.
     */
    @DrawableRes
    private var placeholderRes = -1


    init {
        this.orientation = VERTICAL
        addView(viewPager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Stays hidden until refresh, setData or showPager finds non-empty data.
        viewPager.visibility = View.GONE
        indicatorLayout = LinearLayout(context).also {
            it.orientation = HORIZONTAL
        }
        addView(
                indicatorLayout,
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { this.gravity = Gravity.CENTER_HORIZONTAL }
        )
        indicatorMargins = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun setRows(@IntRange(from = 1) rows: Int) = apply {
        this.rows = (rows)
    }

    fun setColumns(@IntRange(from = 1) columns: Int) = apply {
        this.columns = (columns)
    }

    fun setDatas(datas: List<T>?) = apply {
        this.datas = datas
    }

    fun setBindViewData(bindViewData: (T, Holder) -> Unit) = apply {
        this.bindViewData = bindViewData
    }

    fun setItemLayoutRes(@LayoutRes itemLayoutRes: Int) = apply {
        this.itemLayoutRes = itemLayoutRes
    }

    fun setPlaceholderRes(@DrawableRes placeholderRes: Int) = apply {
        this.placeholderRes = placeholderRes
    }

    /**
     * Values are in dp. They only take effect when indicators are next rebuilt.
     */
    fun setIndicatorMargins(left: Float, top: Float, right: Float, bottom: Float) = apply {
        indicatorMargins.leftMargin = dpToPx(left)
        indicatorMargins.topMargin = dpToPx(top)
        indicatorMargins.rightMargin = dpToPx(right)
        indicatorMargins.bottomMargin = dpToPx(bottom)
    }

    /**
     * Builds a fresh adapter from the current settings and tries to stay on the page that was
     * showing.
     */
    fun refresh() {
        emptyView?.visibility = View.GONE
        indicatorLayout.visibility = View.VISIBLE
        if (datas?.isNotEmpty() == true) {
            viewPager.visibility = View.VISIBLE
        }

        // Read before the adapter is replaced, because setting a new adapter can change the
        // current item.
        val page = viewPager.currentItem
        val adapter = GridPagerAdapter()
        viewPager.adapter = adapter
        rebuildIndicators()
        // If the data shrank so that the old page no longer exists (old page 3, new count 2), the
        // pager stays where the new adapter left it.
        if (page <= adapter.count - 1) {
            viewPager.setCurrentItem(page, false)
        }
    }

    /**
     * Drops the listener first so the indicator row is never changed by page events while it is
     * being rebuilt.
     */
    private fun rebuildIndicators() {
        viewPager.removeOnPageChangeListener(this)
        indicatorLayout.removeAllViews()
        if (placeholderRes == -1) return

        val count = viewPager.adapter?.count ?: 0
        // Vertical spacing is applied even when only one page exists and no indicators are drawn.
        indicatorLayout.setPadding(0, indicatorMargins.topMargin, 0, indicatorMargins.bottomMargin)
        // A single page shows no indicators, and the page listener is not re-added in that case.
        if (count <= 1) return
        for (i in 0 until count) {
            val indicatorItem = createIndicatorItem()
            // Exactly one indicator starts selected, which is what onPageSelected depends on.
            indicatorItem.isSelected = i == viewPager.currentItem
            val lp = LinearLayout
                    .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        leftMargin = indicatorMargins.leftMargin
                        rightMargin = indicatorMargins.rightMargin
                    }
            indicatorLayout.addView(indicatorItem, lp)
        }
        viewPager.addOnPageChangeListener(this)
    }


    /**
     * Keeps the existing adapter if there is one. Its POSITION_NONE answer makes the pager rebuild
     * every page from the new list.
     */
    fun setData(newDatas: List<T>?) {
        this.datas = newDatas
        if (viewPager.adapter != null) {
            viewPager.adapter?.notifyDataSetChanged()
            rebuildIndicators()
            showPager()
        } else {
            refresh()
        }
    }

    /**
     * Any previous empty view is removed before the new one is added at the bottom of this layout,
     * hidden.
     */
    fun setEmptyView(view: View?) = apply {
        removeView(emptyView)
        emptyView = view?.also {
            it.visibility = View.GONE
            addView(
                    it,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }

    fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
        viewPager.visibility = View.GONE
        indicatorLayout.visibility = View.GONE
    }

    fun showPager() {
        emptyView?.visibility = View.GONE
        if (datas?.isNotEmpty() == true) viewPager.visibility = View.VISIBLE
        indicatorLayout.visibility = View.VISIBLE
    }

    private fun createIndicatorItem(): View {
        return ImageView(context)
                .also {
                    it.scaleType = ImageView.ScaleType.CENTER_CROP
                    if (placeholderRes != -1) {
                        it.setImageResource(placeholderRes)
                    }
                }
    }


    /**
     * Pages are created on demand by the pager and discarded through destroyItem.
     */
    private inner class GridPagerAdapter : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Rounds up to whole pages. For example, 10 items with 2 rows and 4 columns give 8 per
         * page, and 10 % 8 = 2, so there are 2 pages. An empty list gives 0 pages.
         */
        override fun getCount(): Int {
            val size = datas?.size ?: return 0
            return if (size % (rows * columns) > 0) {
                (size / (rows * columns)) + 1
            } else {
                (size / (rows * columns))
            }
        }

        /**
         * Builds one page as a RecyclerView that shows only its slice of the data.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = RecyclerView(this@PagerListView.context)
            val pageItemCount = rows * columns
            val startIndex = pageItemCount * position
            val items = datas?.let {
                val endIndex = pageItemCount * (position + 1)
                // The last page may be partial. With 10 items and 8 per page, page 1 runs from 8
                // to 16, which is cut back to subList(8, 10).
                val subItems = if (endIndex > it.size) {
                    it.subList(startIndex, it.size)
                } else {
                    it.subList(startIndex, endIndex)
                }
                subItems
            } ?: emptyList()
            if (itemLayoutRes != -1 && bindViewData != null) {
                page.adapter = ItemAdapter(items)
            }
            // Vertical scrolling is disabled so each page is measured and shown at its full grid
            // height inside the pager.
            page.layoutManager = object : GridLayoutManager(this@PagerListView.context, columns) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Treats every page as stale after notifyDataSetChanged, so setData's new list is shown
         * instead of the old slices.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Holds one page's slice. This datas shadows the outer list.
     */
    private inner class ItemAdapter(val datas: List<T>) : RecyclerView.Adapter<Holder>() {
        override fun onBindViewHolder(holder: Holder, position: Int) {
            bindViewData?.invoke(datas[position], holder)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(this@PagerListView.context)
                    .inflate(itemLayoutRes, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Indicators differ only in selection state. Removing the selected one and re-inserting it at
     * index position places it at the current page. For example, with [a*, b, c] and page 2
     * selected, the result is [b, c, a*].
     */
    override fun onPageSelected(position: Int) {
        //将被选中的指示器移动到当前页位置
        for (i in 0 until indicatorLayout.childCount) {
            // This relies on exactly one indicator being selected. It is moved by removing and
            // re-inserting it at the slot of the current page.
            val child = indicatorLayout.getChildAt(i)
            if (child.isSelected) {
                indicatorLayout.removeView(child)
                val newPos = position
                indicatorLayout.addView(child, newPos)
                break
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 4 dp at density 2.0 gives 8.5, which truncates to
     * 8.
     */
    private fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5).toInt()
    }

    /**
     * 缓存已查找过的子View，避免重复findViewById
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Keyed by view id, so each id is looked up in the item view at most once per holder.
         */
        private val views = SparseArray<View>()

        /**
         * The cast to V is not checked, so the caller's type must match the actual view for that
         * id.
         */
        fun <V : View> getView(@IdRes id: Int): V {
            var v = views[id]
            if (v == null) {
                v = itemView.findViewById<View>(id)
                views.put(id, v)
            }
            return v as V
        }

        fun setText(@IdRes id: Int, text: CharSequence): Holder {
            getView<TextView>(id).text = text
            return this
        }
    }

    /**
     * Lets a pager with wrap-content height grow to fit its pages.
     */
    private class MeasuringViewPager : ViewPager {
        constructor(context: Context) : super(context)

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var maxHeight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Each page is measured with unbounded height to get its natural height, and the
                // largest one wins.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val h = child.measuredHeight
                if (h > maxHeight) maxHeight = h
            }

            // With no pages, or pages that are all zero height, the parent's original height spec
            // is used.
            if (maxHeight != 0) {
                super.onMeasure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
                )
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }
}
