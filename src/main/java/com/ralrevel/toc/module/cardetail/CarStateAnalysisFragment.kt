/*
 * Shows a car condition analysis card on the car detail screen, using the CarBaseInfo passed in
 * the fragment arguments. onViewCreated hides the view when there is no analysis data. Otherwise
 * it fills a coloured summary sentence, five radar entries and an optional owner-feedback line.
 * The contact button logs a tracking event and starts contact through CarDetailContactHelper.
 * After 300 ms the host CarDetailActivity receives the title TextView through onTextClick.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.CarBaseInfo
import com.privetor.data.RadarData
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.component.RadarView
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.getColor
import androidx.core.content.ContextCompat
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.postDelayed2
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show

class CarStateAnalysisFragment : BaseFragment() {
    /**
     * Read lazily on first access; it is null if the argument is missing or is not a CarBaseInfo.
     */
    private val baseInfo: CarBaseInfo? by lazy { arguments?.getSerializable("baseInfo") as? CarBaseInfo }
    private var detailActivity: TextViewCallback? = null
    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_car_state_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val info = baseInfo?.carAnalysis
        // A missing costPer becomes 0, so it counts as empty in the check below and shows as "0%"
        // on the radar.
        val costPer = info?.costPer ?: 0
        // The view is hidden only when all three values are zero, so it is hidden even if mileage
        // or price data exist.
        if (info == null || (info.maintainValue == 0 && costPer == 0 && info.rankCarAge == 0)) {
            hide(view)
            return
        }

        // A costPer of 55 or more suggests viewing and test driving the car; 54 or less suggests
        // asking the seller about condition and price.
        SpanTextBuilder().appendText("当前车辆")
            .appendSpan("性价比" + info.costPerLevel,
                ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.orange)))
            .appendText(
                if (costPer >= 55)
                    "，建议您联系商家看车试驾" else "，建议联系商家询问具体车况车价"
            )
            .applyTo(view.findViewById(R.id.tv_desc))

        val dataList = ArrayList<RadarData>()

        val d1 = RadarData(
            "三年保值率",
            "${info.maintainValue}%",
            "比${info.rankMaintainValue}%的",
            baseInfo?.brand_name,
            "保值",
            NumberUtils.toDouble(info.percentMaintainValue)
        )

        val d2 = RadarData(
            "里程", info.mileage,
            "比${info.rankMileage}%的",
            baseInfo?.series_name,
            "里程短",
            NumberUtils.toDouble(info.percentMileage)
        )
        val d3 = RadarData(
            "性价比",
            "${costPer}%",
            "比${info.rankCostPer}%的",
            baseInfo?.series_name,
            "高",
            NumberUtils.toDouble(info.percentCostPer)
        )

        val d4 = RadarData(
            "车龄", info.carAge,
            "比${info.rankCarAge}%的",
            baseInfo?.series_name,
            "车龄新",
            NumberUtils.toDouble(info.percentCarAge)
        )

        // Without a price rank there is nothing to compare against
        val d5 = RadarData(
            "价格",
            info.price,
            if (info.rankPrice <= 0) "相近车源太少，无法比较" else "比${info.rankPrice}%的",
            if (info.rankPrice <= 0) null else baseInfo?.series_name,
            if (info.rankPrice <= 0) null else "价格低",
            NumberUtils.toDouble(info.percentPrice)
        )


        // The order of adds sets the radar order: value retention, mileage, cost ratio, age,
        // price.
        dataList.add(d1)
        dataList.add(d2)
        dataList.add(d3)
        dataList.add(d4)
        dataList.add(d5)

        view.findViewById<RadarView>(R.id.radar).apply {
            setDataList(dataList)
        }

        // The feedback block is shown only when hasProblem is true; otherwise it keeps the
        // visibility set in the layout.
        if (info.hasProblem) {
            show(view.findViewById<View>(R.id.ll_feedback))
            SpanTextBuilder()
                .appendText("${baseInfo?.model_name} 车主反馈可能出现的最多问题是 ")
                .appendSpan(info.problemContent, ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.orange)))
                .appendText("，建议您在挑车看车过程中注意查看实际车况")
                .applyTo(view.findViewById(R.id.tv_feedback))
        }

        view.findViewById<TextView>(R.id.tv_contact).setThrottledClickListener {
            Tracker().putParam("进入来源", "车源详情车况分析模块联系看车").onEvent("联系卖家")
            // baseInfo is non-null here, because the listener is attached only after the early
            // return has been passed.
            CarDetailContactHelper.contactWithCallback(activity, 4, baseInfo!!, loadingDialog)

        }

        // The cast throws ClassCastException if the host activity is not a CarDetailActivity.
        this.detailActivity = activity as CarDetailActivity

        // When the delay ends, the title is looked up through the fragment's current view, not the
        // view parameter.
        postDelayed2(300) {
            detailActivity!!.onTextClick(this@CarStateAnalysisFragment.view?.findViewById<TextView>(R.id.tv_title))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
