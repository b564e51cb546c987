/*
 * Searches the locally stored quick valuation history and rebuilds a valuation request when a row
 * is tapped. onRefresh runs a LIKE query on assess_history inside anko's doAsync and maps each
 * cursor row to AssessHistoryInfo. On the UI thread it passes the list to showResults, but only
 * while the fragment is added and has a view. The task's Future is kept so that onDestroy can
 * cancel it. The database comes lazily from dataLoader's helper.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.view.View
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.AssessHistoryInfo
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.util.CommonUtils
import com.ralrevel.toc.util.setVisible
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.uiThread
import java.util.concurrent.Future

class QuickAssessSearchListFragment : BaseSearchListFragment<AssessHistoryInfo>() {
    /**
     * Holds the latest background query; each onRefresh overwrites it, so onDestroy cancels only
     * the most recent one.
     */
    private var loadFuture: Future<Unit>? = null

    /**
     * Opened on first access, which happens inside the background block of the first onRefresh.
     */
    private val db by lazy {
        dataLoader.dbHelper.readableDatabase
    }
    override fun getLayoutId(): Int = R.layout.item_quick_assess_his_layout

    override fun convertItem(holder: ViewHolderHelper, item: AssessHistoryInfo, i: Int) {
        // The top divider is visible only on the first row (i == 0).
        holder.findView<View>(R.id.assess_his_top_div).setVisible(i==0)
        holder.setText2(R.id.assess_his_title, item.title)
        holder.setText2(R.id.assess_his_city, item.city)
        // The registration date is shown as year-month followed by "上牌", and the mileage string is
        // followed by "万公里".
        holder.setText2(R.id.assess_his_date, CommonUtils.formatYearMonth(item.regDate) + "上牌")
        holder.setText2(R.id.assess_his_mile, item.mileStr + "万公里")
        holder.setText2(R.id.dealer_buy_price, CommonUtils.formatAmountText(item.price))
        holder.setText2(R.id.dealer_price, CommonUtils.formatAmountText(item.dealerPrice))
        holder.setText2(R.id.assess_his_eval_date, item.assDate)
    }

    override fun onItemSelected(i: Int, item: AssessHistoryInfo) {
        // The stored city name is mapped back to an id, and the province id is derived from that
        // id; the numeric ids are stored as strings.
        val carsCityId = Data.getCityID(item.city)
        val info = BaseAssessInfo()
        info.city = carsCityId.toString()
        info.prov = Data.getCityProvinceID(carsCityId).toString()
        info.brand = item.brandId.toString()
        info.series = item.seriesId.toString()
        info.model = item.modelId.toString()
        info.modelName = item.title
        info.mile = item.mileStr.toString()
        info.seriesName = item.seriesName
        info.regDate = CommonUtils.formatYearMonth(item.regDate)
        // selectSell is true only when the stored type equals "sell".
        startActivity<NewAssessResultActivity>("assessInfo" to info,
                "selectSell" to (item.type == "sell"), "from" to "assessHistory")
    }

    override fun onRefresh() {
        // The first doAsync argument handles exceptions: they are printed and no results are
        // shown.
        loadFuture = doAsync({ it.printStackTrace() }) {
            val hisList = mutableListOf<AssessHistoryInfo>()
            // searchText is bound inside %…%, so "宝马" becomes "%宝马%" and matches a title or
            // seriesName that contains it anywhere. % or _ typed by the user still act as
            // wildcards.
            db.query("assess_history", null, "title LIKE ? or seriesName LIKE ?", arrayOf("%$searchText%", "%$searchText%"), null, null, null).let {
                while (it.moveToNext()) {
                    val info = AssessHistoryInfo()
                    info.assDate = it.getString(it.getColumnIndex("assDate"))
                    info.city = it.getString(it.getColumnIndex("city"))
                    info.regDate = CommonUtils.parseDateLoose(it.getString(it.getColumnIndex("regDate")))
                    info.id = it.getLong(it.getColumnIndex("id"))
                    info.mileStr = it.getString(it.getColumnIndex("mileStr"))
                    info.modelId = it.getInt(it.getColumnIndex("modelId"))
                    info.seriesId = it.getInt(it.getColumnIndex("seriesId"))
                    info.seriesName = it.getString(it.getColumnIndex("seriesName"))
                    info.title = it.getString(it.getColumnIndex("title"))
                    info.price = it.getString(it.getColumnIndex("price"))
                    info.brandId = it.getInt(it.getColumnIndex("brandId"))
                    info.dealerPrice = it.getString(it.getColumnIndex("dealerPrice"))
                    // The assessType column fills the type field that onItemSelected checks.
                    info.type = it.getString(it.getColumnIndex("assessType"))
                    // Inserting at index 0 reverses the cursor order, so the last row returned is
                    // listed first. No ORDER BY is given.
                    hisList.add(0, info)
                }
                it.close()
            }
            uiThread {
                // The result is dropped if the fragment was detached or its view destroyed while
                // the query ran.
                if (isAdded && view != null) {
                    showResults(hisList)
                }
            }
        }
    }
    override fun onDestroy() {
        // Interrupts a pending query; results that still arrive are dropped once the view is gone.
        loadFuture?.cancel(true)
        super.onDestroy()
    }
}
