/*
 * Loads the user's sell-car history and shows it as a list, an empty-state message, or an error
 * with a retry. onFirstShow shows a loading hint, reads the list on the IO dispatcher, then hands
 * the result to renderEmptyView or bindHistoryList. Each row's cancel action opens a confirm
 * dialog. Confirming logs an analytics event and calls requestCancel, which marks that row
 * unavailable and redraws the list once the server answers with code 1.
 */
package com.ralrevel.toc.module.sellcar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.SellCarHistoryAdapter
import com.privetor.api.ApiClient
import com.privetor.component.NetHintView
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarHistoryInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.util.CoroutineScopes
import com.ralrevel.toc.util.hide
import java.text.MessageFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SellCarHisFragment : BaseFragment() {

    override fun createContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.sellcar_history_content, group, false)
    }

    override fun onFirstShow() {
        CoroutineScopes.getFragmentScope(this).launch {
            requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
            // The list is read off the main thread, and the result comes back here on the scope's
            // dispatcher before any view is touched.
            val sellCarRsp = withContext(Dispatchers.IO) {
                DataLoader.getInstance(context).sellCarListByTel
            }
            // If the scope was cancelled during the load, this stops before any view access,
            // because requireView throws once the fragment's view is gone.
            if (!isActive) return@launch
            if (sellCarRsp.isSuccess) {
                requireView().findViewById<NetHintView>(R.id.net_hint).hide()
                // An empty list gets the empty-state stub instead of a list whose footer would
                // read zero records.
                if ((sellCarRsp.data as List<SellCarHistoryInfo>).isEmpty()) {
                    renderEmptyView()
                } else {
                    bindHistoryList(sellCarRsp.data as List<SellCarHistoryInfo>)
                }
            } else {
                showToast(sellCarRsp.message)
                requireView().findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                requireView().findViewById<NetHintView>(R.id.net_hint).setBadReloadClick(object :
                    View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Retry re-runs the whole load, including the loading hint.
                        onFirstShow()
                    }

                })
                return@launch
            }

        }
    }

    private fun renderEmptyView() {
        // Inflating the stub replaces it with its layout, so tv_main and iv_icon can be found only
        // after this call.
        requireView().findViewById<ViewStub>(R.id.vs_no_record).inflate()
        requireView().findViewById<TextView>(R.id.tv_main).text = "您还没有卖车记录呦"
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.my_history_record_default)
    }

    private fun bindHistoryList(list: List<SellCarHistoryInfo>) {
        val adapter = SellCarHistoryAdapter(context, list)
        adapter.setCancelListener(object : SellCarHistoryAdapter.CancelListener {
            override fun onCancel(id: String, position: Int, view: View?) {
                // The dialog captures id and position from the tapped row, and the adapter from
                // this method, so the server reply can update that same row.
                BaseDialogBuilder(activity)
                        .setTitle("是否取消卖车？")
                        .setPositiveText("是")
                        .setNegativeText("否")
                        .setMessage("取消后您将不再收到卖车平台来电。")
                        .setPositiveListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                AnalyticsTracker.reportKeyValueEvent("取消卖车申请", "操作", "成功取消卖车")
                                requestCancel(id, position, adapter)
                            }
                        }).create().show()
            }
        })
        requireView().findViewById<ListView>(R.id.sellcar_history_list).adapter = adapter
        val footView = LayoutInflater.from(activity).inflate(R.layout.record_count, null)
        requireView().findViewById<ListView>(R.id.sellcar_history_list).addFooterView(footView)
        val countView = footView.findViewById<TextView>(R.id.tv_count)
        // The footer count comes from the list as loaded, for example 3 records gives
        // "以上是您近期的3条卖车记录", and it is not updated when a record is cancelled.
        countView.text = MessageFormat.format("以上是您近期的{0}条卖车记录", list.size)
    }

    private fun requestCancel(id: String, position: Int, adapter: SellCarHistoryAdapter) {
        // The record id is sent together with the default parameter set from ApiClient.
        HttpHelper.newRequest(this).addParam("id", id).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .setUrl("sale_car_authorized/cancel_history")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<com.google.gson.JsonElement>>() {
                // A failed request only shows a toast, and the row stays as it was.
                override fun onFailed(msg: String?) {
                    showToast(msg)
                }

                override fun onSuccess(`object`: JsonObjectInfo<com.google.gson.JsonElement>?) {
                    onCancelResult(`object`)
                }

                private fun onCancelResult(info: JsonObjectInfo<*>?) {
                    if (info != null) {
                        // Only code 1 counts as a cancel. Any other code or a null reply leaves
                        // the list unchanged with no message.
                        if (info.code == 1) {
                            // Only mark the row if it still holds the cancelled record
                            val item = adapter.getHistory(position)
                            // The position was captured when the dialog opened, so comparing ids
                            // keeps a changed list from marking the wrong record.
                            if (item.id == id) {
                                item.is_available = false
                                // The adapter redraws its rows from the changed item.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

            })
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
