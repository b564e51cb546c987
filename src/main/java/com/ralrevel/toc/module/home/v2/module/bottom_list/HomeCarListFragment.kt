/*
 * Loads used-car listings for the saved or chosen city and shows them in a recycler list on the
 * home screen's bottom section. onViewReady installs an RBAdapter whose converter is bindItemView;
 * onFirstShow, onRefresh, refreshData and onCitySelected all end in loadCarList, which fetches on
 * the IO dispatcher and passes the result to that adapter. onViewReady must have run before a load
 * finishes, because loadCarList skips the update when rv_list.adapter is not an RBAdapter. Tapping
 * a row opens CarDetailActivity with the car id and its pinned state.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import android.os.Bundle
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
import com.privetor.data.CarInfo
import com.privetor.data.CityInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.FileUtil
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.module.home.v2.HomeV2AdapterUtils
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.module.applyDefaultSort
import com.ralrevel.toc.module.home.v2.module.loadHomeCity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.CoroutineScopes
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.setVisible

import java.text.MessageFormat

import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class HomeCarListFragment : BaseFragment(), HomeV2Callback, Refreshable {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRefresh() {
        onFirstShow()
    }

    override fun refreshData() {
        // Reloads only when the list has no items, so a filled list is kept; onRefresh reloads
        // every time.
        if (!HomeV2AdapterUtils.hasItems(rv_list)) {
            onFirstShow()
        }
    }

    override fun onCitySelected(cityInfo: CityInfo) {
        loadCarList(cityInfo)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    override fun onViewReady() {
        rv_list.adapter = RBAdapter<CarInfo>(context).setLayoutId(R.layout.value_to_buy_item)
            .setConverter(::bindItemView)
        // The "more" button logs a tracking event and then calls applyDefaultSort on the context,
        // which does nothing if the fragment is detached.
        fl_more.setOnClickListener {
            Tracker().putParam("来源", "首页底部二手车更多推荐").onEvent("浏览淘车页面")
            context?.applyDefaultSort()
        }
    }

    override fun onFirstShow() {
        // Needs an attached context, since the !! throws otherwise; the city comes from
        // loadHomeCity.
        val city = context!!.loadHomeCity()
        loadCarList(city)
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {}

    override fun onNoData() {

    }

    private fun bindItemView(holder: ViewHolderHelper, item: CarInfo) {
        // Cleared on every bind, so a reused row never keeps an earlier background.
        holder.getView<View>(R.id.car_up).background = null

        val ivPic = holder.getView<ImageView>(R.id.iv_favorite)
        ImageLoader.with(ivPic)
            .placeholder(R.drawable.car_default)
            .error(R.drawable.car_default)
            .load(item.picURL)

        // Holds the pinned state as text; the click handler passes it as the "stick" extra.
        val topString: String
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        if (item.stick) {
            topString = "已置顶"
            // sticky cars show a "top" badge in front of the title
            var topDrawable = context?.let { ContextCompat.getDrawable(it, R.drawable.icon_car_list_top) }
            // ImageSpan draws the drawable at its bounds, so they are set to 28 by 14 dp.
            topDrawable?.setBounds(0, 0, context?.dip(28F) ?: 0, context?.dip(14F) ?: 0)
            topDrawable?.let {
                // The first space carries the image span and the second separates the badge from
                // the title.
                SpanTextBuilder()
                    .appendSpan(" ", ImageSpan(it, ImageSpan.ALIGN_BASELINE))
                    .appendText(" " + item.title)
                    .applyTo(tvTitle)
            }
        } else {
            topString = "未置顶"
            tvTitle.text = item.title
        }

        // The evaluated-price row is shown only when the value is non-empty.
        val hasEvalPrice = StringUtils.isNotEmpty(item.evalPrice)
        if (hasEvalPrice) {
            holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", item.evalPrice))
        }
        holder.getView<View>(R.id.ll_eval_price).setVisible(hasEvalPrice)

        // A missing or non-numeric vpr counts as 0, so the row stays hidden; "72.5" shows "72.5%",
        // and "59" hides the row.
        val vprGreaterThan60 = (item.vpr?.toFloatOrNull() ?: 0F) >= 60
        if (vprGreaterThan60) {
            holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", item.vpr))
        }
        holder.getView<View>(R.id.ll_value).setVisible(vprGreaterThan60)

        // The city name is appended as a third segment only when it is present.
        if (StringUtils.isNotEmpty(item.city_name)) {
            holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", item.registerDate, item.miles, item.city_name))
        } else {
            holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里", item.registerDate, item.miles))
        }

        holder.setText(R.id.tv_plat, item.source_name)
        var updateTime = item.updateTime
        if (updateTime != null) {
            // keep only the month-day part of the timestamp
            if (updateTime.length > 10) {
                // Keeps the characters at indices 5 to 9. A value of 10 or fewer characters is
                // shown unchanged, and a null value is passed to setText as is.
                updateTime = updateTime.substring(5, 10)
            }
        }
        holder.setText(R.id.date, updateTime)
        val carPrice = item.carPrice
        // An empty or null price is replaced by "0" before conversion, and the formatted number
        // gets the 万 suffix.
        holder.setText(R.id.tv_price, MessageFormat.format("{0}万", FileUtil.formatSize(NumberUtils.toDoubleSafe(if (StringUtils.isEmpty(carPrice)) "0" else carPrice).toFloat())))

        holder.itemView.setOnClickListener {
            requireActivity().startActivity<CarDetailActivity>(
                    "id" to item.carID,
                    "Judge" to "car_detail_from_home_bottom_recommend",
                    "stick" to topString
            )
        }
    }

    private fun loadCarList(city: CityInfo) {
        CoroutineScopes.getFragmentScope(this).launch {
            // The request runs on the IO dispatcher, with the city and province ids and vprSort
            // set to "desc".
            val restResult = withContext(Dispatchers.IO) {
                val params = HashMap<String, String>()
                params["city"] = "${city.id}"
                params["prov"] = "${city.provinceId}"
                params["vprSort"] = "desc"
                dataLoader.getCarList(params)
            }
            // A failed request leaves the current list unchanged.
            if (!restResult.isSuccess) return@launch
            val data = restResult.data as List<CarInfo>
            // Stops if the coroutine was cancelled while the request ran, before touching rv_list.
            if (!isActive) return@launch
            val adapter = rv_list.adapter as? RBAdapter<CarInfo>
            adapter?.setData(data)
        }
    }
}
