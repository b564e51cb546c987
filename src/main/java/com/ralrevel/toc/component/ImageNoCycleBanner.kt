/*
 * Shows a non-looping pager of vehicle model images from a VinRecognizeInfo, with a title, a
 * picture count and a row of dot indicators. setBanner binds the first model and fills the pager
 * through a ViewPagerAdapter whose pages are drawn by bindViewData. It also registers a page
 * listener. On each page selection, that listener rebinds the title and count for the chosen
 * model, rebuilds the indicator dots and notifies the optional PageChangeListener.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.privetor.data.vin.VinRecognizeInfo
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.vin.CarNetImageActivity
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.view_img_no_cycle_banner.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivity

class ImageNoCycleBanner(context: Context
                         , attrs: AttributeSet?)
    : FrameLayout(context, attrs) {

    private val rootView = LayoutInflater.from(context)
            .inflate(R.layout.view_img_no_cycle_banner, this, true)

    /**
     * Set directly or through setPageChangeListener; while null, page changes are not reported
     * outside the view.
     */
    var onPageChangeListener: PageChangeListener? = null

    var indicatorImages = ArrayList<ImageView>()

    var indicatorUnselectedResId = R.drawable.vin_dots_unfocused

    var indicatorSelectedResId = R.drawable.vin_dots_focused

    /**
     * Reads modelList[0] directly, so the list must hold at least one model; with exactly one
     * model the indicator row is hidden and no dots are built.
     */
    fun setBanner(b: VinRecognizeInfo) {
        val first = b.modelList[0]
        setModelNum(first)
        bindTitle(first, b.modelList.size)
        rootView.ll_indicator.setVisible(b.modelList.size > 1)
        if (b.modelList.size > 1)
            buildIndicators(b, 0)

        rootView.vp_result.background = null
        rootView.vp_result.adapter = ViewPagerAdapter<VinRecognizeInfo.ModelListInfo>(context)
                .setItems(b.modelList)
                .setLayoutId(R.layout.item_img_pager)
                .setPageBinder(::bindViewData)

        rootView.vp_result.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // With fewer than two models the title and count still update, but the dots are not
            // rebuilt and the external listener is not called.
            override fun onPageSelected(index: Int) {
                val current = b.modelList[index]
                bindTitle(current, b.modelList.size)
                setModelNum(current)
                if (b.modelList.size < 2)
                    return
                buildIndicators(b, index)
                onPageChangeListener?.onPageChanged(index)
            }
        })
    }

    // Binds one page: loads the model image and opens the net picture list on click
    fun bindViewData(v: View, item: VinRecognizeInfo.ModelListInfo, i: Int) {
        val img = v.find<ImageView>(R.id.img)
        ImageLoader.with(img)
                .placeholderRes(R.drawable.img_vin_banner_default)
                .error(ColorDrawable(androidx.core.content.ContextCompat.getColor(context, R.color.gray_e5e5e5)))
                .loadUrl(item.pic)
        // A null netPic does not equal size 0, so only a known-empty list shows the default text;
        // the click handler below treats null as zero and opens nothing.
        if (item.netPic?.size == 0) {
            rootView.tv_default.show()
        }
        img.onClick {
            if ((item.netPic?.size ?: 0) > 0)
                context.startActivity<CarNetImageActivity>(
                        "list" to item.netPic)
        }
    }

    fun setPageChangeListener(onPageChangeListener: PageChangeListener) {
        this.onPageChangeListener = onPageChangeListener
    }

    /**
     * Recreates every dot on each call rather than updating them: the selected dot is 11dp wide,
     * the others 4dp, all 4dp high with 3dp side margins. For example, three models with index 1
     * give widths 4, 11 and 4dp.
     */
    private fun buildIndicators(info: VinRecognizeInfo, index: Int) {
        indicatorImages.clear()
        rootView.ll_indicator.removeAllViews()
        for (i in 0 until info.modelList.size) {
            val iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            var params = LinearLayout.LayoutParams(context.dip(4), context.dip(4))
            if (i == index) {
                iv.setImageResource(indicatorSelectedResId)
                params = LinearLayout.LayoutParams(context.dip(11), context.dip(4))
            } else {
                iv.setImageResource(indicatorUnselectedResId)
            }
            params.leftMargin = context.dip(3)
            params.rightMargin = context.dip(3)
            indicatorImages.add(iv)
            rootView.ll_indicator.addView(iv, params)
        }
    }

    private fun setModelNum(info: VinRecognizeInfo.ModelListInfo) {
        // The picture-count row appears only for more than one picture, though the label text is
        // set either way, e.g. five pictures give "共5张图".
        rootView.ll_result_num.setVisible(info.netPic.size > 1)
        rootView.tv_result_num.text = "共${info.netPic.size}张图"
    }

    private fun bindTitle(current: VinRecognizeInfo.ModelListInfo, size: Int) {
        // A single model has no indicator row, so the title drops the 15dp bottom padding it keeps
        // whenever dots are shown.
        if (size < 2)
            rootView.tv_banner_title.padding = 0
        else
            rootView.tv_banner_title.setPadding(0, 0, 0, context.dip(15))
        rootView.tv_banner_title.text = current.modelName
    }


    /**
     * Receives the newly selected page index, and only when the banner has at least two models.
     */
    interface PageChangeListener {
        fun onPageChanged(position: Int)
    }
}
