/*
 * Lets the user search cities by keyword and hands the chosen city and district back to the
 * calling activity. Each non-empty edit of the search field sends a query with the trimmed text. A
 * matching response refills cityList, which the recycler adapter displays, or shows the no-results
 * label instead. Tapping a row finishes with RESULT_OK and the two parcelable extras. Cancel
 * finishes without calling setResult, so the caller gets Android's default cancelled result.
 */
package com.ralrevel.toc.module.sellcar

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.city.SellCarSearchCityInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.parseInt
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.showToast
import kotlinx.android.synthetic.main.activity_sell_car_search_city.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SellCarSearchCityActivity : NewBaseActivity() {
    /**
     * Holds the rows from the latest non-empty response for the current keyword, and it is the
     * list passed to the adapter's setItems.
     */
    private val cityList = ArrayList<SellCarSearchCityInfo.ListInfo>()
    override fun getLayoutResId(): Int = R.layout.activity_sell_car_search_city

    override fun onContentReady() {
        tv_cancel.onClick { finish() }

        // Clearing the text fires the watcher with an empty string, which hides the delete icon,
        // label and list.
        iv_del.onClick { et_search.setText("") }

        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable returns here and leaves the views as they are.
                val keywords = s?.toString()?.trim() ?: return
                // Empty input clears the search state instead of querying
                if (keywords.isEmpty()) {
                    iv_del.hide()
                    tv_no_city.hide()
                    rv_list.hide()
                    return
                }

                iv_del.show()
                queryCities(keywords)
            }
        })

        // First access of the lazy adapter, so it is built here.
        rv_list.adapter = adapter
        rv_list.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Lazy, so it is built on first use in onContentReady, after cityList exists.
     */
    private val adapter: RBAdapter<SellCarSearchCityInfo.ListInfo> by lazy {
        RBAdapter<SellCarSearchCityInfo.ListInfo>(this).setLayoutId(R.layout.item_sell_car_search_city).setItems(cityList)
                .setConverter(object : ItemConverter<Any> {
                    override fun convert(holder: ViewHolderHelper, item: Any) {
                        // The converter is typed Any, so this cast throws ClassCastException if
                        // any other item type reaches it.
                        item as SellCarSearchCityInfo.ListInfo
                        holder.setText(R.id.tv_title, item.title)
                        // Return the picked city and district to the caller
                        holder.view.onClick {
                            val cityInfo = CityInfo().apply {
                                cityName = item.cityName
                                id = item.cityId.parseInt()
                                provinceId = item.provId.parseInt()
                            }
                            val distInfo = DistrictInfo(item.distName, item.distId.parseInt())
                            // The caller reads the result under the keys "cityInfo" and
                            // "districtInfo".
                            setResult(Activity.RESULT_OK, Intent().apply {
                                // The Parcelable casts select the putExtra(String, Parcelable)
                                // overload and throw if either type does not implement Parcelable.
                                putExtra("cityInfo", cityInfo as Parcelable)
                                putExtra("districtInfo", distInfo as Parcelable)
                            })
                            finish()
                        }
                    }
                })
    }

    /**
     * Called on every keystroke and never cancels earlier requests, so several can be in flight at
     * once. Only the response whose keyword still equals the field is applied.
     */
    private fun queryCities(keywords: String) {
        HttpHelper.newRequest(this)
                .addParams(ApiClient.commonParams())
                .addParam("keyword", keywords)
                .buildUrl("util/city/city_dist_query").execute(object : HttpHelper.ResultCallback<JsonObjectInfo<SellCarSearchCityInfo>>() {
                    override fun onSuccess(response: JsonObjectInfo<SellCarSearchCityInfo>?) {
                        // Responses for keywords that no longer match the input are ignored.
                        if (et_search.text.toString().trim() != keywords) return
                        if (!HttpHelper.isSuccess(response)) {
                            showToast(response?.msg)
                            return
                        }

                        // Reached only after isSuccess accepted the response.
                        val info = response!!.data
                        val list = info.list
                        // An empty result hides the list but leaves the previous rows in cityList
                        // and the adapter.
                        if (list == null || list.isEmpty()) {
                            tv_no_city.show()
                            rv_list.hide()
                            return
                        }

                        // Refills the list passed to setItems in place, then asks the adapter to
                        // redraw.
                        cityList.clear()
                        cityList.addAll(list)
                        adapter.notifyDataSetChanged()
                        tv_no_city.hide()
                        rv_list.show()
                    }

                    override fun onFailed(msg: String?) {
                        // Failures are toasted even when the keyword is already stale, unlike
                        // successes.
                        showToast(msg)
                    }
                })
    }
}
