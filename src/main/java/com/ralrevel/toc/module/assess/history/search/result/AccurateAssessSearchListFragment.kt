/*
 * Searches the server for paid valuation orders whose model name matches the search text, and
 * draws and routes each row by its status code. onRefresh sends searchText as model_name to the
 * fuzzy query endpoint. It passes the returned list to showResults, or a message to showError. The
 * fragment registers with EventBus in onActivityCreated and unregisters in onDestroy, and while
 * registered a PAY_SUCCESS_RESULT event fetches the list again. Tapping a closed order ("-4") can
 * post the item as HISTORY_TO_ACCURATE and return to NaviActivity.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity
import com.privetor.activity.accuratedingjia.AccuratePriceActivity
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.AccurateHistoryInfo
import com.privetor.data.JsonArrayInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.AssessFragment
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

/**
 * 精准估值历史记录搜索
 */
class AccurateAssessSearchListFragment : BaseSearchListFragment<AccurateHistoryInfo.DataBean>() {

    /**
     * Row layout that convertItem fills for each order.
     */
    override fun getLayoutId(): Int = R.layout.item_accurate_assess_search_layout

    /**
     * Hiding tv_requery_status before the when means only status "1" rows show it. Any other
     * status code leaves the status TextView's text and color as they already were.
     */
    override fun convertItem(holder: ViewHolderHelper, item: AccurateHistoryInfo.DataBean, i: Int) {
        holder.setText2(R.id.series_name, item.model_name)

        // 隐藏里程标签
        val milageFlag: View? = holder.findView(R.id.milage_flag)
        // The mileage flag is hidden on every row; findView is treated as possibly returning null
        // here.
        hide(milageFlag)

        holder.setText2(R.id.tv_order, "订单号：" + item.order_id)
        holder.setText2(R.id.datetime,"时    间：" +  CommonUtils.toDotDate(item.update_time))

        val status: TextView = holder.findView(R.id.status) as TextView
        val tv_requery_status: TextView = holder.findView(R.id.tv_requery_status) as TextView
        hide(tv_requery_status)
        when (item.status) {
            "1" -> {
                status.text = "待支付"
                // context!! needs the fragment to be attached while rows are bound.
                status.setTextColor(context!!.getColor(R.color.orange))
                show(tv_requery_status)
            }
            "2" -> {
                status.text = "报告已出"
                status.setTextColor(0xff4bc4fb.toInt())
            }
            "-4" -> {
                status.text = "交易关闭"
                status.setTextColor(context!!.getColor(R.color.text2))
            }
        }
    }

    /**
     * Routes a tap by the same status codes as convertItem; any other status does nothing.
     */
    override fun onItemSelected(i: Int, item: AccurateHistoryInfo.DataBean) {
        // Status "1" opens the pay screen with the order data, and a null params value passes a
        // null extra.
        when (item.status) {
            "1" -> startActivity<AccurateDingJiaPayActivity>("params" to item.params?.toString(),
                "order_id" to item.order_id,
                "price" to item.price,
                "modelName" to item.model_name)
            "2" -> {
                // Status "2" opens the report screen from params alone.
                startActivity<AccuratePriceActivity>("params" to item.params?.toString())
            }
            "-4" -> {
                // Only the positive button has a listener set here.
                BaseDialogBuilder(this.activity)
                        .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                        .setPositiveText("确定")
                        .setNegativeText("取消")
                        .setPositiveListener(View.OnClickListener {
                            // The item is set on the HISTORY_TO_ACCURATE constant's value field
                            // before posting, so subscribers read it from the event object itself.
                            val eventType = EventHolder.EventType.HISTORY_TO_ACCURATE
                            eventType.value = item
                            EventBus.getDefault().post(eventType)
                            AssessFragment.switchToAccurateOnResume = true
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing NaviActivity in the task
                            // has the activities above it finished and receives this intent.
                            val intent = Intent(getActivity(), NaviActivity::class.java)
                                    .putExtra("showFragment", "QuickAssessFragment")
                                    .putExtra("fragment", "QuickAssessFragment")
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            getActivity()!!.startActivity(intent)
                        }).create().show()
            }
        }
    }

    /**
     * Receives every posted EventType on the main thread and ignores all except
     * PAY_SUCCESS_RESULT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccess(event: EventHolder.EventType) {
        if (event != EventHolder.EventType.PAY_SUCCESS_RESULT) return
        onRefresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The isRegistered check keeps a second call from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * The query combines the default ApiClient params with model_name taken from the current
     * searchText.
     */
    override fun onRefresh() {
        HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("model_name", searchText)
                .url("util/eval_authorized/pricing_fuzzy_query")
                .execute(object : HttpHelper.ResultCallback<JsonArrayInfo<AccurateHistoryInfo.DataBean>>() {
                    override fun onSuccess(result: JsonArrayInfo<AccurateHistoryInfo.DataBean>?) {
                        handleResult(result)
                    }

                    private fun handleResult(result: JsonArrayInfo<AccurateHistoryInfo.DataBean>?) {
                        // A response that HttpHelper does not count as a success shows its msg as
                        // the error.
                        if (!HttpHelper.isSuccess(result)) {
                            showError(result!!.msg)
                            return
                        }
                        // Only a successful response reaches showResults, with its data list.
                        showResults(result!!.data)
                    }

                    // Failures where no result arrives report the callback's msg.
                    override fun onFailed(msg: String?) {
                        showError(msg)
                    }

                })
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching this fragment.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
