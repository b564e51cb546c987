/*
 * Shows a list of new cars for sale, loaded in one request, on the home page, plus a "more" entry
 * that opens the full new-car list. onViewReady installs an RBAdapter whose converter is
 * bindItemView. onFirstShow then fetches page 1 and hands the rows to that adapter. So the view
 * must be ready before a response arrives, or the result is dropped. refreshData reloads only an
 * empty list, while onRefresh always reloads. The city, home-data and no-data callbacks do nothing
 * here.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import android.os.Bundle
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasItems
import com.ralrevel.toc.module.newCar.NewCarListActivity
import com.ralrevel.toc.module.newCar.NewCarSaleDetailActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.common.crypt.Crypt
import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColorResource

class HomeNewCarListFragment : BaseFragment(), HomeV2Callback, Refreshable {

    /**
     * Fetches only when hasItems finds the list empty, so rows already shown are kept rather than
     * requested again.
     */
    override fun refreshData() {
        if (hasItems(rv_list)) {
            //has items, ignore
        } else {
            onFirstShow()
        }
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    override fun onViewReady() {
        // bindItemView fills each row from its NewCarSaleItem.ListInfo. The row layout is
        // item_home_v2_new_car.
        rv_list.adapter = RBAdapter<NewCarSaleItem.ListInfo>(context)
            .setLayoutId(R.layout.item_home_v2_new_car)
            .setConverter(::bindItemView)
        fl_more.setOnClickListener {
            Tracker().putParam("来源", "首页底部新车推荐查看更多")
                .onEvent("进入底价新车列表")
            startActivity<NewCarListActivity>()
        }
    }

    override fun onFirstShow() {
        // Asks for the first page only, with at most 20 rows. The "sign" parameter is whatever
        // Crypt.getEncryptText returns for this context and the string "120".
        HttpHelper.newRequest(this)
            .addParams(ApiClient.commonParams())
            .addParam("page", "1")
            .addParam("page_size", "20")
            .addParam("sign", Crypt.getEncryptText(context, "120"))
            .url("new_car/list")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<NewCarSaleItem>>() {
                override fun onSuccess(result: JsonObjectInfo<NewCarSaleItem>?) {
                    // A failed result or an empty list returns without touching the adapter, so
                    // rows shown before stay in place rather than being cleared.
                    if (!HttpHelper.isSuccess(result)) {
                        return
                    }
                    val list = result?.data?.list
                    if (!list.isNullOrEmpty()) {
                        // The safe cast yields null if the adapter is unset or of another type,
                        // and then the list is dropped. The generic type itself is not checked at
                        // runtime.
                        val adapter = rv_list.adapter as? RBAdapter<NewCarSaleItem.ListInfo>
                        adapter?.setData(list)
                    }
                }
            })
    }

    override fun onRefresh() {
        onFirstShow()
    }

    override fun onCitySelected(cityInfo: CityInfo) {
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
    }

    override fun onNoData() {
    }

    private fun bindItemView(holder: ViewHolderHelper, item: NewCarSaleItem.ListInfo) {
        ImageLoader.with(holder.getView<ImageView>(R.id.iv_car_pic))
            .placeholder(R.drawable.car_default)
            .error(R.drawable.car_default)
            .load(item.getCarPic())
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        // Pinned items get a leading space rendered as the top icon, sized 28 by 14 dp and
        // baseline-aligned, then a space and the model name. In this branch the title is set only
        // when the drawable could be loaded.
        if (item.stick) {
            val icon = context?.let { ContextCompat.getDrawable(it, R.drawable.icon_car_list_top) }
            icon?.setBounds(
                0,
                0,
                context?.dip(28f) ?: 0,
                context?.dip(14f) ?: 0
            )
            if (icon != null) {
                SpanTextBuilder()
                    .appendSpan(" ", ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE))
                    .appendText(" ${item.getModelName()}")
                    .applyTo(tvTitle)
            }
        } else {
            tvTitle.text = item.getModelName()
        }
        holder.setText(R.id.tv_info, item.getLocationInfo())
        val priceAdvise = item.getCarPrice()
        // An empty string or "0" counts as no guide price. For example, "" or "0" shows "暂无指导价"
        // (no guide price) and hides the trend label. "12.5" shows "指导价：12.5万".
        val noAdvice = StringUtils.isEmpty(priceAdvise) || priceAdvise == "0"

        if (noAdvice) {
            holder.setText(R.id.tv_eval_price, "暂无指导价")
        } else {
            holder.setText(R.id.tv_eval_price, "指导价：${priceAdvise}万")
        }
        holder.setText(R.id.tv_price, "${item.getPrice()}万")
        val tvTrend = holder.getView<DrawableTextView>(R.id.tv_change_price)
        // The trend label appears only when a guide price exists. Trend "1" means a markup and
        // shows "加X万". Trend "-1" means a discount and shows "降X万" in green. Both use
        // getReducePrice as X. Any other value removes the icon and shows "原价卖" (sold at the
        // original price).
        when {
            noAdvice -> {
                tvTrend.hide()
            }
            else -> {
                tvTrend.show()
                when (item.getTrend()) {
                    "1" -> {
                        //涨价
                        tvTrend.textColorResource = R.color.yellow_ff6600
                        // The forced context makes this throw if the fragment has no context while
                        // the row is bound.
                        tvTrend.setLeftDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_price_up))
                        tvTrend.setText("加${item.getReducePrice()}万")
                    }
                    "-1" -> {
                        tvTrend.setTextColor(0xFF22C66C.toInt())
                        tvTrend.setLeftDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_price_down))
                        tvTrend.setText("降${item.getReducePrice()}万")
                    }
                    else -> {
                        tvTrend.textColorResource = R.color.text3
                        tvTrend.setLeftDrawable(null)
                        tvTrend.setText("原价卖")
                    }
                }
            }
        }
        holder.setText(R.id.tv_create_time, item.getPublishTime())
        // A tap logs a tracking event with the source and the model name, then opens the detail
        // screen with the car id under "car_id".
        holder.getItemView().setOnClickListener {
            Tracker().putParam("来源", "首页底部新车推荐")
                .putParam("车型名称", item.getModelName())
                .onEvent("进入底价新车详情")
            startActivity<NewCarSaleDetailActivity>("car_id" to item.getCarId())
        }
    }

    /**
     * Only delegates to the base class; no view state of its own is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
