/*
 * A vertical block holding a title row, a description, a divider and a grid of items. The builder
 * methods only store values and return this same view. Nothing is shown until finish runs; setData
 * can be called later to swap the list. Both finish and setData hide the whole block when the list
 * is null or empty, and otherwise fill in the texts and the grid.
 */
package com.ralrevel.toc.component.home

import android.content.Context
import android.support.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

class HomeListView<T> : LinearLayout, IHomeListComponent<T> {


  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

  }

  /**
   * Inflates the layout into this view itself and finds its child views, so the view fields below
   * are set before any builder method can use them.
   */
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    orientation = LinearLayout.VERTICAL
    LayoutInflater.from(context).inflate(R.layout.view_layout_home_list, this, true)
    titleView = findViewById(R.id.tv_title) as TextView
    descView = findViewById(R.id.tv_desc1) as TextView
    titleLayout = findViewById(R.id.rl_title) as RelativeLayout
    recyclerView = findViewById(R.id.recyclerView) as RecyclerView
    dividerLine = findViewById(R.id.line) as View
  }

  private var datas: List<T>? = null
  /**
   * Number of grid columns. It is only read when the adapter is built, so changing it later does
   * not affect a grid that already exists.
   */
  private var spanCount: Int = 2
  private var title: CharSequence? = null
  private var desc: CharSequence? = null

  private var converter: ItemConverter<T>? = null
  @LayoutRes
  private  var layoutId = -1

  private val titleView: TextView
  private val descView: TextView
  private val titleLayout: RelativeLayout

  private val recyclerView: RecyclerView
  private val dividerLine: View

  override fun data(datas: List<T>?): HomeListView<T> {
    this.datas = datas
    return this
  }

  override fun spanCount(spanCount: Int): HomeListView<T> {
    this.spanCount = spanCount
    return this
  }

  override fun title(title: CharSequence?): HomeListView<T> {
    this.title = title
    return this
  }

  override fun desc(desc: CharSequence?): HomeListView<T> {
    this.desc = desc
    return this
  }

  override fun bindViewData(converter: ItemConverter<T>?): HomeListView<T> {
    this.converter = converter
    return this
  }

  override fun layout(@LayoutRes layoutId: Int): HomeListView<T> {
    this.layoutId = layoutId
    return this
  }

  /**
   * Applies the stored settings once. For example, data(emptyList()).finish() sets the view to
   * GONE and returns before any text is written.
   */
  override fun finish() {

    if (datas == null || datas!!.isEmpty()) {
      visibility = View.GONE
      return
    } else {
      visibility = View.VISIBLE
      titleView.text = title
      descView.text = desc
      // Only a non-empty title passes show to the title row; a later null or empty title does not
      // hide a row that is already shown.
      if (!title.isNullOrEmpty()) {
        show(titleLayout)
      }
    }
    if (layoutId != -1){
      initAdapter()
    }

  }

  override fun line(): HomeListView<T> {
    show(dividerLine)
    return this
  }

  private fun initAdapter() {
    // Returning false from canScrollVertically stops the grid from scrolling on its own. With
    // spanCount 2, five items take three rows.
    recyclerView.layoutManager = object : GridLayoutManager(context, spanCount) {
      override fun canScrollVertically(): Boolean {
        return false
      }
    }
    recyclerView.adapter = RBAdapter<T>(context, datas, layoutId)
            .setConverter(converter)
  }


  override fun addItemDecoration(decoration: RecyclerView.ItemDecoration?): HomeListView<T>

  {
    if (null != decoration) {
      recyclerView.addItemDecoration(decoration)
    }
    return this
  }

  /**
   * Builds the adapter only when none exists yet, then always passes the new list to it, so
   * repeated calls reuse one adapter.
   */
  override fun setData(data: List<T>?) {
    datas = data
    if (data == null || datas!!.isEmpty()) {
      visibility = View.GONE
      return
    } else {
      visibility = View.VISIBLE
      titleView.text = title
      descView.text = desc
      if (!title.isNullOrEmpty()) {
        show(titleLayout)
      }
    }
    if (null == recyclerView.adapter) {
      initAdapter()
    }
    (recyclerView.adapter as RBAdapter<T>).setData(datas)
  }

  override fun getRecyclerView(): RecyclerView {
    return recyclerView
  }

  override fun getTitleView(): TextView {
    return titleView
  }

  /**
   * Writes the text straight to the view and leaves the stored title alone, so a later finish or
   * setData puts the stored title back.
   */
  fun setTitle(text: String?) {
    titleView.text = text
    if (!text.isNullOrEmpty()) {
      show(titleLayout)
    }
  }

  fun setDesc(text: String?) {
    descView.text = text
  }
}
