/*
 * Shows a horizontal list of query buttons from HomeV2Info.buyCarQuery. The section is hidden from
 * onViewReady onward and is shown only when buyCarQuery exists and has at least one button. For
 * more than ten buttons it works out an item width and a scroll range from the screen width before
 * binding. The other callbacks do nothing.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.home.HomeButton
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.component.home.HomeHorizontalListView
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import kotlinx.android.synthetic.main.fragment_home_buy_car_query.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class HomeBuyCarQueryFragment : BaseFragment(), HomeV2Callback {

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_buy_car_query, container, false)
    }

    override fun onViewReady() {
        // Hidden until loaded data shows that there is something to display.
        view.hide()
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        bindQuery(homeInfo)
    }

    override fun onRefresh() {
    }

    override fun onCitySelected(cityInfo: CityInfo) {
    }

    override fun onNoData() {
    }

    private fun bindQuery(info: HomeV2Info) {
        val query = info.buyCarQuery
        if (query == null) {
            view.hide()
            return
        }

        // Title and description are set before the button check, so they are filled even when the
        // section then stays hidden.
        tv_title.setText(query.title)
        tv_desc.setText(query.subTitle)

        val buttons: List<HomeButton>? = query.buttons
        if (buttons == null || buttons.isEmpty()) {
            view.hide()
        } else {
            view.show()
            val buyCarList = view?.findViewById<View>(R.id.buy_car_list) as HomeHorizontalListView<HomeButton>
            val width = resources.displayMetrics.widthPixels
            val count = buttons.size
            var range = 0
            // With ten or fewer buttons, each item fills the parent width and the scroll range
            // stays 0.
            var itemWidth = matchParent
            // The range counts each full screen width as ten items, and the remaining items as
            // ceil(lastRow/2) extra columns of itemWidth. For example, width 1080 and 13 buttons
            // give itemWidth 216, totalRow 1 and lastRow 3, so range = 1080 + 2 × 216 = 1512.
            if (count > 10) {
                itemWidth = width / 5
                val totalRow = count / 10
                val lastRow = count % 10
                range = totalRow * width + ((lastRow / 2 + lastRow % 2) * itemWidth)
            }
            buyCarList.setRange(range)
            // The offset is reset before the new data is bound, so an earlier scroll position does
            // not carry over.
            buyCarList.resetScrollOffset()
            buyCarList.setLayoutRes(R.layout.item_home_buy_car_query).setData(buttons)
                .setBindViewData { item, holder ->
                    // 加载图片
                    ImageLoader.load(holder.findView(R.id.iv_pic)).error(R.drawable.home_func_list_item_icon)
                        .placeholder(R.drawable.home_func_list_item_icon).url(item.icon)
                    val label = holder.findView(R.id.tv_label) as TextView
                    label.text = item.title
                    label.textSize = 11f
                    // Every item gets the width computed above and a height that wraps its
                    // content.
                    holder.itemView.layoutParams.width = itemWidth
                    holder.itemView.layoutParams.height = wrapContent
                    // Clicks are handed to the button's own onClick.
                    holder.itemView.setOnClickListener(item::onClick)
                }.bindData()
        }
        // 一行五列
    }


}
