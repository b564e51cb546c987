/*
 * Fills the seller-information panel of a car detail screen from the CarBaseInfo passed in the
 * fragment arguments. It shows the seller description and the dealer block if either is present,
 * and hides the whole view otherwise. When the description expands or collapses, the title
 * TextView goes to an optional expand listener. About 300 ms after setup, the title also goes to
 * the host CarDetailActivity.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.CarBaseInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.callback.TextViewConsumer
import com.ralrevel.toc.component.ExpandableTextView
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.getScreenWidth
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.postDelayed2
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 卖家信息
 */
class CarSellerInformationFragment : BaseFragment() {

    /**
     * Read once, on first access, from the "baseInfo" argument; it is null if that argument is
     * absent or is not a CarBaseInfo.
     */
    private val baseInfo by lazy {
        arguments?.getSerializable("baseInfo") as? CarBaseInfo
    }

    /**
     * Set from the host activity near the end of onViewCreated and used only by the delayed title
     * callback.
     */
    private var detailListener: TextViewCallback? = null

    /**
     * Read when the expand or collapse callback fires, so it may be set at any time before then;
     * while null, those callbacks do nothing.
     */
    private var expandListener: TextViewConsumer? = null

    override fun createContentView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View =
            inflater!!.inflate(R.layout.fragment_seller_infomation, group, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val carDesc = baseInfo?.car_desc
        val sellerInfo = baseInfo?.dealer_info
        // A null description and an empty one are treated the same.
        val descEmpty = carDesc == null || carDesc.isEmpty()
        // With nothing to show, this return skips all wiring: no click handlers, no detailListener
        // and no delayed callback.
        if (descEmpty && sellerInfo == null) {
            view.hide()
            return
        }
        requireView().findViewById<TextView>(R.id.tv_contact).onClick {
            Tracker().putParam("进入来源", "车主说我要优惠").onEvent("联系卖家")
            // baseInfo is non-null here, since a null baseInfo would make both values above null
            // and trigger the early return.
            CarDetailContactHelper.contactWithCallback(activity, 2, baseInfo!!, loadingDialog)
        }
        if (descEmpty) {
            requireView().findViewById<ExpandableTextView>(R.id.etv_desc).hide()
        } else {
            requireView().findViewById<ExpandableTextView>(R.id.etv_desc).show()
            // Text width is the screen width minus 30dp. On a 1080px screen at density 3, that is
            // 1080 - 90 = 990px.
            requireView().findViewById<ExpandableTextView>(R.id.etv_desc).setTextMaxWidth(context!!.getScreenWidth() - (activity ?: context ?: Car300App.instance).dip(30))
            requireView().findViewById<ExpandableTextView>(R.id.etv_desc).setMaxLines(3)
            requireView().findViewById<ExpandableTextView>(R.id.etv_desc).setOriginalText("${baseInfo!!.car_desc}\n" + "联系我时，请说明是在示例平台上看到的。")
            requireView().findViewById<ExpandableTextView>(R.id.etv_desc).setOpenAndCloseCallback(object : ExpandableTextView.OpenCloseCallback {
                // Both expanding and collapsing report the same title view to the expand listener.
                override fun under2over() {
                    expandListener?.let { it.onTextAccept(requireView().findViewById(R.id.tv_title)) }
                }

                override fun over2under() {
                    expandListener?.let { it.onTextAccept(requireView().findViewById(R.id.tv_title)) }
                }
            })
        }
        if (sellerInfo != null) {
            // 商家信息
            requireView().findViewById<LinearLayout>(R.id.seller).show()
            // The certified badge shows only when is_certified is exactly the string "1".
            requireView().findViewById<View>(R.id.certified).setVisible("1" == sellerInfo.is_certified)
            requireView().findViewById<TextView>(R.id.tv_seller_name).text = sellerInfo.dealer_name
            requireView().findViewById<TextView>(R.id.tv_index).text = sellerInfo.dealer_score
            requireView().findViewById<TextView>(R.id.tv_credit).text = sellerInfo.dealer_credit
            requireView().findViewById<TextView>(R.id.tv_sell_num).text = sellerInfo.onsale_count
            requireView().findViewById<TextView>(R.id.tv_address).text = sellerInfo.address
            requireView().findViewById<LinearLayout>(R.id.seller).onClick {
                AnalyticsTracker.getInstance().trackEnterDealerShop("车源详情页")
                MobclickAgent.onEvent(context, "car_detail_store")
                requireActivity().startActivity<SimpleWebViewActivity>(
                        "url" to sellerInfo.detail_url,
                        "title" to "商家店铺")
            }
        }
        // The cast throws ClassCastException if the host activity is not a CarDetailActivity.
        detailListener = activity as CarDetailActivity

        postDelayed2(300L) {
            // The view is looked up again after the delay, so it may be null by then.
            detailListener!!.onTextClick(this.view?.findViewById<TextView>(R.id.tv_title))
        }
    }

    fun setExpandListener(clickExpandListener: TextViewConsumer) {
        this.expandListener = clickExpandListener
    }
}
