/*
 * Shows the user's car loan history in a pull-to-refresh list and lets them cancel applications.
 * initData fetches loan/history_list and hands the list to the RefreshLayout. The layout's adapter
 * binds each row with the model name, city and time, a status-dependent cancel button and a
 * horizontal strip of platform icons. Confirming a cancel posts loan/cancel and reloads the list,
 * so rows pick up the server's new status. Pull-to-refresh reruns initData.
 */
package com.ralrevel.toc.module.carloan

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.api.ApiClient
import com.privetor.component.refresh.RefreshLayout
import com.privetor.data.JsonObjectInfo
import com.privetor.data.carloan.CarLoanHistoryInfo
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject

class CarLoanHistoryActivity : NewBaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_car_loan_history

    override fun onContentReady() {
        setupTitleBar("贷款历史", R.drawable.left_arrow, 0)

        val rlList = findViewById<RefreshLayout>(R.id.rl_list)
        // Reading listAdapter here is its first access, which is what builds the lazy adapter.
        rlList.setAdapter(listAdapter)
            .setPageSize(Int.MAX_VALUE)
            .setEmptyImage(R.drawable.img_car_loan_history_no_data)
            .setEmptyText("您还没有贷款记录哟~")

        // Refreshing reruns the same history request; there is no separate refresh path.
        rlList.setRefreshListener { initData() }
    }

    override fun initData() {
        HttpHelper.newRequest(this)
            .params(ApiClient.commonParams())
            .url("loan/history_list")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<CarLoanHistoryInfo>>() {
                override fun onSuccess(obj: JsonObjectInfo<CarLoanHistoryInfo>?) {
                    // A reply that isSuccess rejects goes through onFailed with the server's msg,
                    // which is null when obj is null. It then gets the same error state and toast
                    // as a network failure.
                    if (!HttpHelper.isSuccess(obj)) {
                        onFailed(obj?.msg)
                        return
                    }
                    // Reached only after isSuccess accepted obj; the returned list is handed to
                    // the layout unchanged.
                    val data = obj!!.data
                    val list = data.list
                    findViewById<RefreshLayout>(R.id.rl_list)
                        .setData(list)
                }

                override fun onFailed(msg: String?) {
                    // The list switches to its error state, and the toast shows msg, which may be
                    // null.
                    findViewById<RefreshLayout>(R.id.rl_list).onNetworkError()
                    ToastUtil.show(this@CarLoanHistoryActivity, msg)
                }
            })
    }

    private val listAdapter by lazy {
        SimpleListAdapter<CarLoanHistoryInfo.ListInfo>(this)
            .setLayoutId(R.layout.item_loan_history)
            .setConverter { holder: ViewHolderHelper, item: Any ->
                val info = item as CarLoanHistoryInfo.ListInfo
                holder.getView<TextView>(R.id.tv_applicant).let { carSystemName ->
                    val modelName = info.modelName
                    // The view is hidden when the model name is null or empty, so the row has no
                    // blank line.
                    carSystemName.setVisible(!modelName.isNullOrEmpty())
                    carSystemName.text = modelName
                }

                holder.setText(R.id.tv_application_info, "${info.cityName} ${info.datetime}")

                // Only status "1" gets the orange cancel button, wired to this row's id. Any other
                // status, null included, gets the grey submitted text.
                holder.getView<TextView>(R.id.tv_handle_loan).let { handleLoan ->
                    if ("1" == info.status) {
                        handleLoan.text = "取消贷款"
                        handleLoan.background = resources.getDrawable(R.drawable.button_2dp_orange)
                        handleLoan.setThrottledClickListener { showCancelDialog(info.id) }
                    } else {
                        handleLoan.text = "已提交取消申请"
                        handleLoan.background = resources.getDrawable(R.drawable.button_2dp_ccc)
                        // Rows are recycled, so the listener is cleared here; otherwise a row
                        // reused from a status "1" item would keep opening the cancel dialog.
                        handleLoan.setOnClickListener(null)
                    }
                }

                // A null channel list hides the strip. A non-null list, even an empty one, shows
                // it with a fresh horizontal adapter on every bind.
                holder.getView<RecyclerView>(R.id.rv_plat_list).let { rvList ->
                    info.channels?.let { data ->
                        rvList.show()
                        rvList.layoutManager = LinearLayoutManager(this@CarLoanHistoryActivity, LinearLayoutManager.HORIZONTAL, false)
                        rvList.adapter = RBAdapter<CarLoanHistoryInfo.ListInfo.ChannelsInfo>(this@CarLoanHistoryActivity)
                            .setLayoutId(R.layout.item_car_loan_history_plat)
                            .setItems(data)
                            .setConverter(PlatIconBinder)
                    } ?: rvList.hide()
                }
            }
    }

    // Shows each lending platform's icon in the horizontal channel list
    private object PlatIconBinder : ItemConverter<Any> {
        override fun convert(holder: ViewHolderHelper, item: Any) {
            // The cast assumes the nested adapter only holds ChannelsInfo items, as set by
            // setItems above.
            val channel = item as CarLoanHistoryInfo.ListInfo.ChannelsInfo
            holder.getView<ImageView>(R.id.iv_plat).let {
                it.loadCircleImage(channel.icon)
            }
        }
    }

    /**
     * Nothing is sent unless the positive button is pressed; the negative button has no listener
     * here.
     */
    private fun showCancelDialog(id: String) {
        BaseDialogBuilder(this)
            .setTitle("是否取消贷款申请？")
            .setMessage("取消后，您将不再收到平台来电。")
            .setPositiveText("是")
            .setNegativeText("否")
            .setPositiveListener{
                requestCancelLoan(id)
            }
            .create().show()
    }

    private fun requestCancelLoan(id: String) {
        HttpHelper.newRequest(this)
            .params(ApiClient.commonParams())
            .param("loan_id", id)
            .url("loan/cancel")
            .execute(object : HttpHelper.ResultCallback<JsonObject>() {

                override fun onSuccess(obj: JsonObject?) {
                    Log.i("CarLoanHistory", "Cancel Success")
                    // Reloading refetches the history so the cancelled row's button reflects its
                    // new status.
                    findViewById<RefreshLayout>(R.id.rl_list).reload()
                }

                override fun onFailed(msg: String?) {
                    // On failure the list is left as it was and only the message is shown.
                    ToastUtil.show(this@CarLoanHistoryActivity, msg)
                }
            })
    }
}
