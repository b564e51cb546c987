/*
 * Lists the user's report orders for one series and order type, loads them page by page, and hands
 * the chosen order back to the hosting activity. newInstance stores series_id and order_type in
 * the arguments, which are read lazily. onViewCreated configures the RefreshLayout with an adapter
 * bound by bindListData, and with refresh and load-more listeners that both call loadData.
 * onFirstShow starts the first refresh. loadData sends a signed request for the current page, then
 * replaces or appends the rows and advances page. Tapping a row's status view returns the order in
 * a result Intent and finishes the activity.
 */
package com.ralrevel.toc.module.find.video

import com.privetor.util.CommonUtils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.DataUtil
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.my_report.MyReportListInfo
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.setNoDataImageRes
import com.ralrevel.toc.util.setNoDataText
import com.ralrevel.toc.util.setThrottledClickListener
import com.branerio.library.RefreshLayout
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener

class MyReportListFragment : BaseFragment() {

    companion object {
        fun newInstance(seriesId: String, orderType: String?): MyReportListFragment {
            val fragment = MyReportListFragment()
            val bundle = Bundle()
            bundle.putString("series_id", seriesId)
            bundle.putString("order_type", orderType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val seriesId by lazy {
        // Missing arguments fall back to "" so the request parameters are never null.
        arguments?.getString("series_id") ?: ""
    }

    private val orderType by lazy {
        arguments?.getString("order_type") ?: ""
    }

    /**
     * Holds the next page to request. A refresh resets it to 1 and sends page 1, then success sets
     * it to 2; the following load-more sends 2 and moves it to 3.
     */
    private var page = 1

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_my_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RefreshLayout>(R.id.rl_list).setAdapter(
            RBAdapter<MyReportListInfo.ReportInfo>(context)
                .setLayoutId(R.layout.item_my_report)
                .setConverter(::bindListData)
        )
            .setFailureLayout(R.layout.layout_topic_bad_network)
            .setNoDataImageRes(R.drawable.message_default)
            .setNoDataText("暂无数据")
            .setHasFixedSize(false)
            .setRefreshListener(RefreshListener { loadData(true) })
            .setLoadMoreListener(LoadMoreListener { loadData(false) })
            .setLayoutManager(LinearLayoutManager(context))
    }

    private fun bindListData(holder: ViewHolderHelper, info: MyReportListInfo.ReportInfo) {
        holder.setText(R.id.series_name, info.seriesName)
        holder.setText(R.id.vin, "车架号：" + info.vin)
        holder.setText(R.id.tv_order, "订单号：" + info.orderId)
        holder.setText(R.id.datetime, "时    间：" + CommonUtils.toDotDate(info.updateTime))
        val statusTextView = holder.findView<android.widget.TextView>(R.id.tv_requery_status)
        // The result Intent carries remoteOrderId, not the orderId shown in the row, together with
        // this fragment's orderType and the row's series name.
        statusTextView.setThrottledClickListener {
            val data = Intent().apply {
                putExtra("order_id", info.remoteOrderId)
                putExtra("order_type", orderType)
                putExtra("series_name", info.seriesName)
            }
            // The safe calls make this a no-op when the fragment is no longer attached to an
            // activity.
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

    override fun onFirstShow() {
        requireView().findViewById<RefreshLayout>(R.id.rl_list).refresh()
    }

    private fun loadData(refresh: Boolean) {
        if (refresh) {
            page = 1
        }

        // sign 字段
        val paramsText: MutableMap<String, String> = HashMap()
        // Only series_id, order_type, tel and device_id are put in this map.
        paramsText += "series_id" to seriesId
        paramsText += "order_type" to orderType
        paramsText += "tel" to UserInfoHelper.getUsername()
        val deviceId = CommonUtils.getAppInfoByType(CommonUtils.INFO_DEVICE_ID, context)
        paramsText += "device_id" to deviceId
        // The signature is computed from those four entries before sign is added. page and the
        // common params are added afterwards on the request, so they are outside the signed map.
        val sign = DataUtil.getSignText(context, paramsText)
        paramsText += "sign" to sign

        HttpHelper.newRequest(this)
            .params(paramsText)
            .param("page", page.toString())
            .params(ApiClient.commonParams())
            .path("video_car/order_list")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<MyReportListInfo>>() {
                override fun onSuccess(result: JsonObjectInfo<MyReportListInfo>?) {
                    // An unsuccessful response only shows a toast; the rows stay as they were and
                    // page is not advanced.
                    if (!HttpHelper.isSuccess(result)) {
                        ToastUtil.show(context, result?.msg)
                        return
                    }
                    val list = result!!.data.list
                    // page advances only on a successful response, so after a failed load-more the
                    // next attempt asks for the same page again.
                    page++
                    if (refresh) {
                        // A refresh replaces all rows with page 1; a load-more appends the new
                        // page after the existing rows.
                        requireView().findViewById<RefreshLayout>(R.id.rl_list).setData(list)
                    } else {
                        requireView().findViewById<RefreshLayout>(R.id.rl_list).appendData(list)
                    }
                }

                override fun onFailed(errMsg: String?) {
                    // A transport failure is reported to the list through onLoadFailed, and the
                    // error message is also shown as a toast.
                    requireView().findViewById<RefreshLayout>(R.id.rl_list).onLoadFailed()
                    showToast(errMsg)
                }
            })
    }
}
