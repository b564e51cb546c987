/*
 * Shows a titled grid of traffic services that acts as a single-choice picker inside a pop-up
 * filter. The caller fills it through the chainable setters setServices, setSelectedServices and
 * setTitle, and each list setter refreshes the grid. Cell binding and item clicks both compare
 * against the first entry of selectedServices, so a non-empty selection must be set before the
 * grid draws or is tapped.
 */
package com.ralrevel.toc.component.traffic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.NoScrollGridView
import com.privetor.data.traffic.TrafficServiceListInfo
import com.ralrevel.toc.util.getColorCompat

class TrafficServicePopSelectListView : FrameLayout {
    /**
     * Backing list for the grid; setServices clears and refills this same instance rather than
     * swapping it.
     */
    private val services = mutableListOf<TrafficServiceListInfo.HomeInfo>()
    /**
     * Only index 0 is read; a click replaces the whole list with the single tapped service.
     */
    private val selectedServices = mutableListOf<TrafficServiceListInfo.HomeInfo>()
    private val titleView: TextView
    private val gridView: NoScrollGridView
    private var listener: OnClickSelectedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_traffic_service_list, this, true)

        titleView = findViewById(R.id.tv_title)

        gridView = findViewById(R.id.gv_more)

        //筛选里的全部服务列表
        val gvAdapter = SimpleListAdapter<TrafficServiceListInfo.HomeInfo>(context, services, R.layout.item_traffic_service)

        // bindGvServiceData is the binder run for each grid cell.
        gridView.adapter = gvAdapter.setConverter(::bindGvServiceData)

        gridView.setOnItemClickListener { parent, view, position, id ->
            val homeInfo = services[position]

            // Tapping the current selection again leaves the list unchanged, but the listener
            // below is still notified.
            if (homeInfo.id != selectedServices[0].id) {
                selectedServices.clear()
                selectedServices.add(homeInfo)
            }

            listener?.onServicesSelected(selectedServices)
        }
    }

    // Highlights the item that matches the first selected service
    private fun bindGvServiceData(holder: ViewHolderHelper, homeInfo: TrafficServiceListInfo.HomeInfo) {
        val gvMoreText = holder.getView(R.id.tx_service_name) as TextView
        gvMoreText.text = homeInfo.name

        // Matching is by id only, so with a selected id of 3 every cell whose id is 3 gets the
        // highlight.
        if (homeInfo.id == selectedServices[0].id) {
            gvMoreText.setTextColor(context.getColorCompat(R.color.orange))
            gvMoreText.setBackgroundResource(R.drawable.button_corners_2dp_solid_ffe0cc)
        } else {
            gvMoreText.setTextColor(context.getColorCompat(R.color.text1))
            gvMoreText.setBackgroundResource(R.drawable.button_2dp_f5f5f5)
        }
    }

    interface OnClickSelectedListener {
        fun onServicesSelected(homeInfo: List<TrafficServiceListInfo.HomeInfo>)
    }

    fun setOnClickSelectedListener(listener:OnClickSelectedListener) {
        this.listener = listener
    }

    fun setServices(services: List<TrafficServiceListInfo.HomeInfo>): TrafficServicePopSelectListView {
        this.services.clear()
        this.services.addAll(services)
        (gridView.adapter as BaseAdapter).notifyDataSetChanged()
        return this
    }

    fun setSelectedServices(selectedServices: List<TrafficServiceListInfo.HomeInfo>): TrafficServicePopSelectListView {
        this.selectedServices.clear()
        this.selectedServices.addAll(selectedServices)

        (gridView.adapter as BaseAdapter).notifyDataSetChanged()
        return this
    }

    fun setTitle(title: CharSequence?): TrafficServicePopSelectListView {
        // Wraps the text in dashes, so Parking becomes - Parking -; a null title shows as - null
        // -.
        this.titleView.text = "- $title -"
        return this
    }

}
