/*
 * Fills a car detail page's basic-information panel from a serialized CarBaseInfo passed in the
 * fragment arguments. onViewCreated reads that object through the lazy property and writes
 * mileage, registration month, city, emission standard, gearbox and displacement, and transfer
 * count into text views. It also lists highlight configuration items in a horizontal RecyclerView,
 * bound through ImgTextConverter. A click on the all-config view builds a BaseAssessInfo from the
 * same data and opens CarConfigureActivity. The host activity must be a CarDetailActivity, which
 * gets the title view 300 ms after the view is created.
 */
package com.ralrevel.toc.module.cardetail

import com.privetor.data.DataLoader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.CarConfigureActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.BaseAssessInfo
import com.privetor.data.CarBaseInfo
import com.privetor.data.ImgText
import com.privetor.fragment.BaseFragment
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.helper2.ImgTextParser
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.util.makeInvisible
import com.ralrevel.toc.util.postDelayed
import com.ralrevel.toc.util.setThrottledClickListener
import com.ralrevel.toc.util.show
import org.jetbrains.anko.startActivity

class CarInformationFragment : BaseFragment() {

    /**
     * Read on first access in onViewCreated; a missing or differently typed "baseInfo" argument
     * gives null, so every later read goes through safe calls.
     */
    private val baseInfo by lazy { arguments?.getSerializable("baseInfo") as? CarBaseInfo }
    /**
     * Assigned in onViewCreated by casting the activity, which throws if the host is not a
     * CarDetailActivity.
     */
    private var host: TextViewCallback? = null

    override fun createContentView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_car_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Mileage is shown in units of ten thousand kilometres, with that unit as the suffix.
        requireView().findViewById<TextView>(R.id.tv_car_mile).text = "${baseInfo?.mile_age}万公里"
        // The registration date is parsed loosely and then re-formatted, so only its year and
        // month are shown.
        val s2 = CommonUtils.formatDateWith(CommonUtils.parseDateLoose(baseInfo?.register_date), "yyyy-MM")
        requireView().findViewById<TextView>(R.id.tv_car_plate_time).text = s2
        // Falls back to the province name when the city name is blank.
        var city = baseInfo?.cityName
        if (CommonUtils.isBlank(city)) {
            city = baseInfo?.provName
        }
        requireView().findViewById<TextView>(R.id.tv_car_city).text = city
        // Persists the city as displayed, including the province fallback, under this fixed key.
        DataLoader.getInstance(requireContext()).saveCity(
            "CarBasicInfoActivityCity", city
        )
        requireView().findViewById<TextView>(R.id.tv_car_out).text =
            baseInfo?.modelInfo?.discharge_standard

        // The manual label stays when the gear type is null, the null string, or any code other
        // than "2" or "3", such as "1".
        var shift = "手动"

        val gearType = baseInfo?.modelInfo?.gear_type
        // A gear type containing "-" is shown as is; codes "2" and "3" mean automatic
        when {
            !CommonUtils.isNullOrNullString(gearType) && gearType!!.contains("-") -> {
                shift = gearType
            }
            !CommonUtils.isNullOrNullString(gearType) && (gearType == "2" || gearType == "3") -> {
                shift = "自动"
            }
        }

        requireView().findViewById<TextView>(R.id.tv_car_rate).text =
            "$shift/${baseInfo?.liter}"
        // The transfer row is shown only when transfer_time is not blank, with the count followed
        // by a times suffix.
        if (!CommonUtils.isBlank(baseInfo?.transfer_time)) {
            show(requireView().findViewById<LinearLayout>(R.id.ll_car_guohu))
            requireView().findViewById<TextView>(R.id.tv_car_guohu).text =
                "${baseInfo?.transfer_time}次"
        } else {
            makeInvisible(requireView().findViewById<LinearLayout>(R.id.ll_car_guohu))
        }

        val imgTexts: ArrayList<ImgText> = arrayListOf()

        val highlightConfigJson = baseInfo?.modelInfo?.highlight_config
        // The highlight_config JSON from the model info is parsed into image-and-text items.
        imgTexts.addAll(ImgTextParser.parseImgTexts(context, highlightConfigJson))

        // With no parsed items, the highlight section and its RecyclerView are left as the layout
        // defines them.
        if (!imgTexts.isEmpty()) {
            show(requireView().findViewById<LinearLayout>(R.id.car_light))
            requireView().findViewById<RecyclerView>(R.id.rv_light).apply {
                layoutManager = LinearLayoutManager(
                    this@CarInformationFragment.context, LinearLayoutManager.HORIZONTAL, false
                )
                adapter = RBAdapter<ImgText>(
                    this@CarInformationFragment.context, imgTexts, R.layout.item_car_light_configure
                ).setConverter(ImgTextConverter)
            }
        }

        requireView().findViewById<TextView>(R.id.all_config).setThrottledClickListener {
            AnalyticsTracker.reportKeyValueEvent(
                "进入亮点配置详情页", "来源", "车源详情页"
            )
            // Carries city, model and mileage as stored, plus the registration month in the same
            // year-month format shown above.
            val baseAssessInfo = BaseAssessInfo()
            baseAssessInfo.city = baseInfo?.city
            baseAssessInfo.model = baseInfo?.model_id
            baseAssessInfo.mile = baseInfo?.mile_age
            baseAssessInfo.regDate = CommonUtils.formatDateWith(
                CommonUtils.parseDateLoose(baseInfo?.register_date),
                "yyyy-MM"
            )
            requireActivity().startActivity<CarConfigureActivity>("info" to baseAssessInfo)
        }
        host = activity as CarDetailActivity
        // After 300 ms the view may already be gone, so the title lookup can pass null to the
        // host.
        postDelayed(300) {
            host!!.onTextClick(this.view?.findViewById<TextView>(R.id.tv_title))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A stateless singleton, so every adapter built here can share it; it binds the item's text
     * and image resource into each row.
     */
    private object ImgTextConverter : ItemConverter<ImgText> {
        override fun convert(holder: ViewHolderHelper, imgText: ImgText) {
            convertImgText(holder, imgText)
        }

        private fun convertImgText(viewHolderHelper: ViewHolderHelper, imgText: ImgText) {
            viewHolderHelper.setText2(butterknife.R.id.text, imgText.text)
            viewHolderHelper.setImageResource(R.id.img, imgText.img)
        }
    }
}
